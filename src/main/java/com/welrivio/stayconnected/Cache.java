package com.welrivio.stayconnected;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.welrivio.stayconnected.service.DotNetDateTimeAdapter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

import org.joda.time.DateTime;

/**
 * Web service responses kept as JSON files in the app's files folder, one per cache key, so they
 * survive restarts and can be shown before the network answers.
 */
public class Cache {
    /**
     * DateTime fields go through DotNetDateTimeAdapter both when a file is written and when it is
     * read, so the stored form reads back as the same value.
     */
    private static final Gson sGson = new GsonBuilder().registerTypeAdapter(DateTime.class, new DotNetDateTimeAdapter()).create();

    /**
     * The key goes into the file name as it stands; key "news" is stored as "cache-news.json".
     */
    private static File getFile(String key) {
        return new File(App.getAppContext().getFilesDir(), "cache-" + key + ".json");
    }

    /**
     * Returns null when nothing is cached under the key or the file cannot be read.
     */
    public static synchronized <T> T get(String key, Class<T> classType) {
        File file = getFile(key);
        if (!file.exists()) return null;

        try (Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
            return sGson.fromJson(reader, classType);
        } catch (IOException | RuntimeException ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * A failure is only logged. A partly written file may stay behind, and get then returns null
     * for it.
     */
    public static synchronized void write(String key, Object object) {
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(getFile(key)), StandardCharsets.UTF_8)) {
            sGson.toJson(object, writer);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Keys with no file are skipped without error, because the delete result is ignored.
     */
    public static synchronized void deleteAll(String[] keys) {
        for (String key : keys) getFile(key).delete();
    }
}
