/*
 * Reads and writes app settings in the default SharedPreferences: the selected district, the
 * district and school lists, notification read flags and first-run flags. Lists and districts are
 * stored as JSON strings through Gson or District's own serializer. The selected district drives
 * the website base URL used to build image URLs. When the build is custom, a bundled settings.json
 * asset overrides the stored district. The class also formats event dates and times, computes
 * SHA-1 hex digests, refreshes the district from the web service at most daily, and shows a school
 * picker dialog.
 */
package com.welrivio.stayconnected;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.text.format.DateUtils;
import android.util.Log;
import android.util.SparseArray;
import android.widget.Button;
import android.widget.ProgressBar;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welrivio.stayconnected.data.District;
import com.welrivio.stayconnected.data.EventData;
import com.welrivio.stayconnected.data.School;
import com.welrivio.stayconnected.fragments.PreferencesFragment;
import com.welrivio.stayconnected.service.IWebServiceCallback;
import com.welrivio.stayconnected.service.WebService;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.LocalDate;
import org.joda.time.LocalTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class Common {
   /**
    * Key names for the default SharedPreferences; per-notification keys are built separately in
    * setNotificationRead and getNotificationRead.
    */
   public static class PreferenceKeys {
      public static String IsFirstRun = "is-first-run";
      public static String GCMRegistrationComplete = "gcm-registration-complete";
      public static String GCMRegistrationId = "gcm-registration-id";
      public static String District = "selected-district";
      public static String AllDistricts = "all-districts";
      public static String DistrictLastUpdate = "district-last-update";
      public static String UpdatedToV2Notifications = "updated-to-v2-notifications";
   }

   private static DateTimeFormatter TimeFormatter = DateTimeFormat.forPattern("h:mm a");
   public static DateTimeFormatter DateFormatter = DateTimeFormat.forPattern("MM/dd/yyyy");
   private static DateTimeFormatter DateTimeFormatter = DateTimeFormat.forPattern("MM/dd/yyyy h:mm a");

   /**
    * A null value removes the key, so a later readPreference returns the caller's default instead
    * of a stored string.
    */
   public static void savePreference(String key, String value)
   {
      SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(App.getAppContext());
      SharedPreferences.Editor edit = prefs.edit();

      if (value == null)
         edit.remove(key);
      else
         edit.putString(key, value);

      edit.apply();
   }

   public static String readPreference(String key, String defaultValue) {
      SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(App.getAppContext());
      return prefs.getString(key, defaultValue);
   }

   /**
    * The long overloads are used only for the district update timestamp.
    */
   private static void savePreference(String key, long value) {
      SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(App.getAppContext());
      SharedPreferences.Editor edit = prefs.edit();

      edit.putLong(key, value);
      edit.apply();
   }

   private static long readPreference(String key, long defaultValue) {
      SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(App.getAppContext());
      return prefs.getLong(key, defaultValue);
   }

   /**
    * The default "true" makes a fresh install count as a first run; parseBoolean maps any text
    * other than a case-insensitive "true" to false.
    */
   public static boolean isFirstRun() {
      String value = Common.readPreference(PreferenceKeys.IsFirstRun, "true");
      return Boolean.parseBoolean(value);
   }

   public static void setIsFirstRun(boolean value) {
      Common.savePreference(PreferenceKeys.IsFirstRun, value ? "true" : "false");
   }

   public static void setSelectedDistrict(District district) {
      String districtJson = district.serialize();
      savePreference(Common.PreferenceKeys.District, districtJson);
   }

   /**
    * In a custom build the settings.json asset wins; if it can't be opened, the stored district is
    * used; with neither, the result is null.
    */
   public static District getSelectedDistrict() {
      String districtJson = null;

      if (isCustom())
         districtJson = loadSettingsFromAssets();

      // prioritize settings.json data
      if (districtJson == null)
         districtJson = Common.readPreference(Common.PreferenceKeys.District, null);

      if (districtJson != null)
         return District.create(districtJson);

      return null;
   }

   /**
    * Any IOException, including a missing asset, yields null so the caller falls back to
    * preferences; the buffer is sized from available().
    */
   private static String loadSettingsFromAssets() {
      try {
         InputStream is = App.getAppContext().getAssets().open("settings.json");

         int size = is.available();

         byte[] buffer = new byte[size];

         is.read(buffer);

         is.close();

         return new String(buffer, "UTF-8");
      } catch (IOException ex) {
         return null;
      }
   }

   /**
    * Returns null when no district is selected.
    */
   public static String getBaseWebsiteUrl() {
      District district = getSelectedDistrict();
      if (district != null)
         return district.getUrl();

      return null;
   }

   /**
    * Only spaces are escaped; for example "a b.jpg" becomes base + "/docs/_full_a%20b.jpg".
    */
   public static String getNewsImageUrl(String fileNameFull) {
      String url = getBaseWebsiteUrl() + "/docs/_full_" + fileNameFull;

      return url.replace(" ", "%20");
   }

   /**
    * Null input gives null; otherwise the relative path is appended to the district URL with
    * spaces escaped.
    */
   public static String getSchoolImageUrl(String imgUrl) {
      return imgUrl == null ? null : (getBaseWebsiteUrl() + imgUrl).replace(" ", "%20");
   }

   public static String formatDate(DateTime date) {
      return date.toString(DateFormatter);
   }

   /**
    * withZone makes the formatter convert the instant into the device's default zone before
    * printing, so the DateTime's own zone does not affect the text.
    */
   public static String formatDateTimeToLocalFromUtc(DateTime date) {
      DateTimeFormatter localFormatter = DateTimeFormatter.withZone(DateTimeZone.getDefault());
      return date.toString(localFormatter);
   }

   public static String getStaffImageUrl(String imgUrl) {
      return imgUrl == null ? null : (getBaseWebsiteUrl() + imgUrl).replace(" ", "%20");
   }

   /**
    * Uses the 0.299/0.587/0.114 luma weights; white gives luma 1, contrast 0 and black text, while
    * pure blue (0,0,255) gives luma 0.114, contrast 0.886 and white. Alpha is always opaque.
    */
   public static int getContrastingColor(int color) {
      double contrast = 1 - ((0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255);

      int c = contrast < 0.5 ? 0x00 : 0xff;

      return Color.argb(0xff, c, c, c);
   }

   /**
    * Midnight stands for "no time". The branch order matters because earlier tests consume the
    * both-midnight cases: for example, midnight to 3:30 PM gives "Ends @ 3:30 PM", and 9:00 AM to
    * 9:00 AM gives "9:00 AM".
    */
   public static String formatEventDateTime(LocalDate startDate, LocalDate endDate, LocalTime startTime, LocalTime endTime) {
      String dateTimeValue;

      if (startTime.equals(LocalTime.MIDNIGHT) && endTime.equals(LocalTime.MIDNIGHT) && endDate.minusDays(1).equals(startDate))
         dateTimeValue = "All Day";
      else if (startTime.equals(LocalTime.MIDNIGHT) && endTime.equals(LocalTime.MIDNIGHT))
         dateTimeValue = String.format("%s - %s", startDate.toString(DateFormatter), endDate.toString(DateFormatter));
      else if (startTime.equals(endTime))
         dateTimeValue = String.format("%s", startTime.toString(TimeFormatter));
      else if (!startTime.equals(LocalTime.MIDNIGHT) && endTime.equals(LocalTime.MIDNIGHT))
         dateTimeValue = String.format("%s", startTime.toString(TimeFormatter));
      else if (startTime.equals(LocalTime.MIDNIGHT) && !endTime.equals(LocalTime.MIDNIGHT))
         dateTimeValue = String.format("Ends @ %s", endTime.toString(TimeFormatter));
      else
         dateTimeValue = String.format("%s - %s", startTime.toString(TimeFormatter), endTime.toString(TimeFormatter));

      return dateTimeValue;
   }

   /**
    * Requires a non-null start date; a missing start or end time becomes midnight and a missing
    * end date becomes the start date, which feeds the midnight-as-no-time convention below.
    */
   public static String formatEventDateTimeIncludeDate(EventData data) {
      boolean hasStartTime = data.getStartTime() != null;
      boolean hasEndDate = data.getEndDate() != null;
      boolean hasEndTime = data.getEndTime() != null;

      LocalDate startDate = data.getStartDate().toLocalDate();
      LocalTime startTime = hasStartTime ? data.getStartTime().toLocalTime() : LocalTime.MIDNIGHT;
      LocalTime endTime = hasEndTime ? data.getEndTime().toLocalTime() : LocalTime.MIDNIGHT;
      LocalDate endDate = hasEndDate ? data.getEndDate().toLocalDate() : startDate;

      return formatEventDateTimeIncludeDate(startDate, endDate, startTime, endTime);
   }

   private static String formatEventDateTimeIncludeDate(LocalDate startDate, LocalDate endDate, LocalTime startTime, LocalTime endTime) {
      String dateTimeValue;

      // Both times at midnight with the end exactly one day after the start is treated as a single
      // all-day event.
      if (startTime.equals(LocalTime.MIDNIGHT) && endTime.equals(LocalTime.MIDNIGHT) && endDate.minusDays(1).equals(startDate))
         dateTimeValue = String.format("%s All Day", startDate.toString(DateFormatter));
      else if (startTime.equals(LocalTime.MIDNIGHT) && endTime.equals(LocalTime.MIDNIGHT))
         dateTimeValue = String.format("%s - %s", startDate.toString(DateFormatter), endDate.toString(DateFormatter));
      else if (startTime.equals(endTime))
         dateTimeValue = String.format("%s %s", startDate.toString(DateFormatter), startTime.toString(TimeFormatter));
      else if (!startTime.equals(LocalTime.MIDNIGHT) && endTime.equals(LocalTime.MIDNIGHT))
         dateTimeValue = String.format("%s %s", startDate.toString(DateFormatter), startTime.toString(TimeFormatter));
      else if (startTime.equals(LocalTime.MIDNIGHT) && !endTime.equals(LocalTime.MIDNIGHT))
         dateTimeValue = String.format("%s Ends @ %s", startDate.toString(DateFormatter), endTime.toString(TimeFormatter));
      else if (!startDate.equals(endDate) || startTime.equals(LocalTime.MIDNIGHT) || endTime.equals(LocalTime.MIDNIGHT))
         dateTimeValue = String.format("%s %s - %s %s", startDate.toString(DateFormatter), startTime.toString(TimeFormatter), endDate.toString(DateFormatter), endTime.toString(TimeFormatter));
      else
         dateTimeValue = String.format("%s %s - %s", startDate.toString(DateFormatter), startTime.toString(TimeFormatter), endTime.toString(TimeFormatter));

      return dateTimeValue;
   }

   /**
    * Emits two lowercase hex digits per byte, high nibble first; the do-while runs twice as
    * two_halfs goes 0 then 1. For example, 0xAF gives "af".
    */
   private static String convertToHex(byte[] data) {
      StringBuilder buf = new StringBuilder();
      for (byte aData : data) {
         // The byte is sign-extended when it is promoted to int, so the mask keeps only the four
         // bits that were shifted down.
         int halfByte = (aData >>> 4) & 0x0F;
         int two_halfs = 0;
         do {
            if ((0 <= halfByte) && (halfByte <= 9))
               buf.append((char) ('0' + halfByte));
            else
               buf.append((char) ('a' + (halfByte - 10)));
            halfByte = aData & 0x0F;
         } while (two_halfs++ < 1);
      }
      return buf.toString();
   }

   /**
    * Hashes the ISO-8859-1 bytes of the text and returns 40 hex characters; it throws
    * NoSuchAlgorithmException if the platform has no SHA-1.
    */
   public static String SHA1(String text)
           throws NoSuchAlgorithmException, UnsupportedEncodingException {
      MessageDigest md = MessageDigest.getInstance("SHA-1");
      md.update(text.getBytes("iso-8859-1"), 0, text.length());
      byte[] sha1hash = md.digest();
      return convertToHex(sha1hash);
   }

   /**
    * Stores the whole map as a single JSON string under AllDistricts.
    */
   public static void setDistricts(Map<String, District> data) {
      Gson gson = new Gson();
      String json = gson.toJson(data);
      savePreference(PreferenceKeys.AllDistricts, json);
   }

   /**
    * Each notification id gets its own key; an id never marked reads as false.
    */
   public static void setNotificationRead(int id, boolean read) {
      Common.savePreference("notification-" + id, Boolean.toString(read));
   }

   public static boolean getNotificationRead(int id) {
      String value = Common.readPreference("notification-" + id, "false");

      return Boolean.parseBoolean(value);
   }

   /**
    * True only when the is_custom string resource is "true", compared without regard to case.
    */
   public static boolean isCustom() {
      return Boolean.valueOf(App.getAppContext().getResources().getString(R.string.is_custom));
   }

   public static void saveAllSchoolList(List<School> list) {
      SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(App.getAppContext());
      SharedPreferences.Editor edit = prefs.edit();
      Gson gson = new Gson();

      String json = gson.toJson(list);

      edit.putString(PreferencesFragment.ALL_SCHOOLS_PREFS_KEY, json);
      edit.apply();
   }

   /**
    * Returns a new empty list when nothing is stored; the TypeToken keeps the element type that
    * erasure would otherwise lose, so Gson builds School objects.
    */
   public static List<School> getAllSchools() {
      SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(App.getAppContext());
      String schoolsJson = prefs.getString(PreferencesFragment.ALL_SCHOOLS_PREFS_KEY, null);

      if (schoolsJson == null) return new ArrayList<>();

      Gson gson = new Gson();
      Type token = new TypeToken<ArrayList<School>>() {}.getType();

      return gson.fromJson(schoolsJson, token);
   }

   public static void saveSelectedSchools(List<School> list) {
      SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(App.getAppContext());
      SharedPreferences.Editor edit = prefs.edit();
      Gson gson = new Gson();

      String json = gson.toJson(list);

      edit.putString(PreferencesFragment.SCHOOLS_PREFS_KEY, json);
      edit.apply();
   }

   /**
    * Same storage pattern as getAllSchools, but under the selected-schools key.
    */
   public static List<School> getSelectedSchools() {
      SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(App.getAppContext());
      String schoolsJson = prefs.getString(PreferencesFragment.SCHOOLS_PREFS_KEY, null);

      if (schoolsJson == null) return new ArrayList<>();

      Gson gson = new Gson();
      Type token = new TypeToken<ArrayList<School>>() {}.getType();

      return gson.fromJson(schoolsJson, token);
   }

   /**
    * Unlike the string flags above, this flag is stored as a real boolean, so it must be read with
    * getBoolean.
    */
   public static boolean isUpdatedToV2Notifications() {
      SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(App.getAppContext());
      return prefs.getBoolean(PreferenceKeys.UpdatedToV2Notifications, false);
   }

   public static void setIsUpdatedToV2Notifications(boolean value) {
      SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(App.getAppContext());
      SharedPreferences.Editor edit = prefs.edit();

      edit.putBoolean(PreferenceKeys.UpdatedToV2Notifications, value);
      edit.apply();
   }

   /**
    *  Refreshes the stored district info from the web service at most once every 24 hours,
    *  unless the selected district is custom.
    */
   public static void updateDistrictInfo() {
      // Captured as final so the callback can match the fresh list against the same district id.
      final District district = getSelectedDistrict();
      if (district == null || district.isCustom()) return;

      // A missing timestamp defaults to 0, which makes the elapsed hours huge, so the first call
      // always fetches.
      long lastUpdate = readPreference(PreferenceKeys.DistrictLastUpdate, 0);
      long currentTime = System.currentTimeMillis();
      double hoursSinceUpdate = (double) (currentTime - lastUpdate) / DateUtils.HOUR_IN_MILLIS;

      Log.d(App.getTag(), hoursSinceUpdate + " hours since last update.");
      // For example, 5 hours since the last update returns here, while 30 hours goes on to fetch.
      if (hoursSinceUpdate < 24) return;

      WebService.getDistricts(new IWebServiceCallback<District[]>() {
         @Override
         public void onResponse(District[] districts) {
            if (districts != null && districts.length > 0) {
               for (District agency : districts) {
                  if (agency.getId().equals(district.getId())) {
                     Log.d(App.getTag(), "District updated to: " + agency.getName());
                     setSelectedDistrict(agency);
                     // The timestamp is saved only when the district is found in the response, so
                     // an empty result, no match or an error leaves it unchanged and the next call
                     // fetches again.
                     savePreference(PreferenceKeys.DistrictLastUpdate, System.currentTimeMillis());
                     break;
                  }
               }
            }
         }

         @Override
         public ProgressBar getProgressbar() {
            // Returning null for the progress bar and retry button runs the fetch with no UI.
            return null;
         }

         @Override
         public Button getRetryButton() {
            return null;
         }

         @Override
         public void onErrorResponse() {}
      });
   }

   public static AlertDialog showSchoolSelectionDialog(Context context, final boolean includeNonSchoolItems,
                                                       final DialogInterface.OnClickListener listener) {

      // The list shows fixed entries first: "All Schools" at 0, and "District" at 1 when
      // includeNonSchoolItems is set; schools follow after indexOffset.
      List<School> schools = getAllSchools();
      int indexOffset = includeNonSchoolItems ? 2 : 1;
      String[] schoolNames = new String[schools.size() + indexOffset];

      // For example, with includeNonSchoolItems and 3 schools the array has 5 slots, and school i
      // goes to slot i + 2.
      for (int i = 0; i < schoolNames.length - indexOffset; i++)
         schoolNames[i + indexOffset] = schools.get(i).getName();

      schoolNames[0] = "All Schools";

      if (includeNonSchoolItems)
         schoolNames[1] = "District";

      AlertDialog.Builder builder = new AlertDialog.Builder(context);
      builder.setTitle("Select School");
      builder.setItems(schoolNames, new DialogInterface.OnClickListener() {
         @Override
         public void onClick(DialogInterface dialog, int which) {
            // -1 = all schools, -2 = district, otherwise the selected school's id
            if (which == 0)
               which = -1;

            if (which == 1 && includeNonSchoolItems)
               which = -2;

            // Any remaining positive index maps back to a school. With the offset at 2, tapping 3
            // gives schools.get(1).getId(); with the offset at 1, tapping 1 gives
            // schools.get(0).getId().
            if (which > 0)
               which = schools.get(which - indexOffset).getId();

            if (listener != null)
               listener.onClick(dialog, which);
         }
      });

      // The dialog is already shown when it is returned, so callers only keep it for dismissal.
      AlertDialog dialog = builder.create();
      dialog.show();
      return dialog;
   }

   /**
    * trim strips characters up to U+0020, so "  " counts as empty.
    */
   public static boolean isNullOrWhitespace(String value) {
      return value == null || value.trim().equals("");
   }

   public static boolean isNullOrWhitespace(CharSequence value) {
      return value == null || value.toString().trim().equals("");
   }

   /**
    * Null in gives null out; keys are dropped and values keep the SparseArray's ascending-key
    * order.
    */
   public static <C> List<C> asList(SparseArray<C> sparseArray) {
      if (sparseArray == null) return null;
      List<C> arrayList = new ArrayList<C>(sparseArray.size());
      for (int i = 0; i < sparseArray.size(); i++)
         arrayList.add(sparseArray.valueAt(i));
      return arrayList;
   }
}
