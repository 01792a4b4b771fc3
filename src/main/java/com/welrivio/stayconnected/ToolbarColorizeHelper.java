/*
 * Tints a Toolbar's navigation button, action item icons, title, subtitle and overflow icon with
 * one color through a SRC_ATOP color filter. Action item drawables are tinted in a Runnable posted
 * to each view, so the change is deferred to that view's message queue. The overflow icon is found
 * later: a global layout listener on the activity's decor view searches for the view whose content
 * description matches the overflow description. After it tints the first match, the listener
 * removes itself. Listeners are removed by the old or new API depending on the SDK level.
 */
package com.welrivio.stayconnected;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.appcompat.view.menu.ActionMenuItemView;
import androidx.appcompat.widget.ActionMenuView;
import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;

public class ToolbarColorizeHelper
{
   /**
    * SRC_ATOP keeps each drawable's alpha shape but replaces its color. Steps 3 and 4 sit inside
    * the child loop, so they run once per child.
    */
   public static void colorizeToolbar(Toolbar toolbar, int toolbarIconsColor, Activity activity) {
      final PorterDuffColorFilter colorFilter
              = new PorterDuffColorFilter(toolbarIconsColor, PorterDuff.Mode.SRC_ATOP);

      for(int i = 0; i < toolbar.getChildCount(); i++) {
         final View v = toolbar.getChildAt(i);

         //Step 1 : Changing the color of back button (or open drawer button).
         if(v instanceof ImageButton) {
            //Action Bar back button
            ((ImageButton)v).getDrawable().setColorFilter(colorFilter);
         }

         if(v instanceof ActionMenuView) {
            for(int j = 0; j < ((ActionMenuView)v).getChildCount(); j++) {

               //Step 2: Changing the color of any ActionMenuViews - icons that
               //are not back button, nor text, nor overflow menu icon.
               final View innerView = ((ActionMenuView)v).getChildAt(j);

               if(innerView instanceof ActionMenuItemView) {
                  // Compound drawables come as four slots (left, top, right, bottom), and empty
                  // slots are null.
                  int drawablesCount = ((ActionMenuItemView)innerView).getCompoundDrawables().length;
                  for(int k = 0; k < drawablesCount; k++) {
                     if(((ActionMenuItemView)innerView).getCompoundDrawables()[k] != null) {
                        // The index is copied to a final local so the anonymous Runnable can
                        // capture it.
                        final int finalK = k;

                        //Set the color filter later by adding it to the view's message queue.
                        innerView.post(new Runnable() {
                           @Override
                           public void run() {
                              ((ActionMenuItemView) innerView).getCompoundDrawables()[finalK].setColorFilter(colorFilter);
                           }
                        });
                     }
                  }
               }
            }
         }

         //Step 3: Changing the color of title and subtitle.
         toolbar.setTitleTextColor(toolbarIconsColor);
         toolbar.setSubtitleTextColor(toolbarIconsColor);

         //Step 4: Changing the color of the overflow menu icon.
         setOverflowButtonColor(activity, colorFilter);
      }
   }

   private static void setOverflowButtonColor(final Activity activity, final PorterDuffColorFilter colorFilter) {
      // The overflow button has no fixed id here, so it is found through the appcompat overflow
      // content description.
      final String overflowDescription = activity.getString(R.string.abc_action_menu_overflow_description);
      final ViewGroup decorView = (ViewGroup)activity.getWindow().getDecorView();
      final ViewTreeObserver viewTreeObserver = decorView.getViewTreeObserver();

      // The listener runs on every layout pass until the overflow view exists, which may be after
      // the menu is inflated.
      viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
         @Override
         public void onGlobalLayout() {

            final ArrayList<View> outViews = new ArrayList<View>();

            decorView.findViewsWithText(outViews, overflowDescription,
                    View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);

            if(outViews.isEmpty()) {
               return;
            }

            // Takes the first match and assumes it is an ImageView.
            ImageView overflow = (ImageView) outViews.get(0);
            overflow.setColorFilter(colorFilter);
            // Removing itself after a successful tint stops the listener from running on later
            // layouts.
            removeOnGlobalLayoutListener(decorView, this);
         }
      });
   }

   private static void removeOnGlobalLayoutListener(View v, ViewTreeObserver.OnGlobalLayoutListener listener) {
      // Before API 16 only the older removeGlobalOnLayoutListener name exists.
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
         v.getViewTreeObserver().removeGlobalOnLayoutListener(listener);
      } else {
         v.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
      }
   }
}
