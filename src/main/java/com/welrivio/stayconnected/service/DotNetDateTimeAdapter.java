/*
 * Gson adapter between Joda DateTime and the "/Date(millis)/" string form. Reading takes the first
 * signed integer in the string as UTC epoch milliseconds, and writing produces that same form.
 */
package com.welrivio.stayconnected.service;

import android.text.TextUtils;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class DotNetDateTimeAdapter extends TypeAdapter<DateTime>
{
    @Override
    public DateTime read(JsonReader in) throws IOException { if (in.peek() == JsonToken.NULL) { in.nextNull(); return null; }
        // Keeps only the first run of digits and any minus sign before it, so
        // "/Date(1500000000000+0200)/" gives 1500000000000 and the offset is dropped. A string
        // with no digits comes back unchanged, fails parseLong, and yields null.
        String millis = in.nextString().replaceAll("^\\D*?(-?\\d+).*$", "$1"); 
        if (!TextUtils.isEmpty(millis))
        {
            try
            {
                return new DateTime(Long.parseLong(millis), DateTimeZone.UTC);
            }
            catch (NumberFormatException nfe)
            {
                return null;
            }
        }
        return null;
    }

    @Override
    public void write(JsonWriter out, DateTime dateTime) throws IOException {
        if (dateTime == null) { out.nullValue(); return; }
        out.value("/Date(" + dateTime.getMillis() + ")/");
    }
}
