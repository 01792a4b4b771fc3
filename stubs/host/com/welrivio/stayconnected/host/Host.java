// The host's part, which Android itself does on a device and Robolectric leaves to its caller:
// creating the manifest's content providers at start, running the services the app starts, and
// letting time pass on the main looper. Also reads the screen back (texts, PNG). Used by AppHost
// (the start command) and by the tests.
package com.welrivio.stayconnected.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.squareup.picasso.PicassoProvider;
import com.welrivio.districtservice.DistrictService;

import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public final class Host {
    private static DistrictService sService;

    private Host() {
    }

    /** The district service on the port the app's district list URL names, started once per JVM. */
    public static synchronized DistrictService districtService() throws IOException {
        if (sService == null) {
            sService = new DistrictService(8091);
            sService.start();
        }
        return sService;
    }

    /** What Android does when the app's process starts: creates the manifest's providers. */
    public static void startProcess() {
        Robolectric.setupContentProvider(PicassoProvider.class, "com.welrivio.stayconnected.com.squareup.picasso");
    }

    /** Runs each service the app started since the last call, as Android would. */
    @SuppressWarnings("unchecked")
    public static void runStartedServices() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            try {
                Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
                if (IntentService.class.isAssignableFrom(type)) {
                    Robolectric.buildIntentService((Class<? extends IntentService>) type, intent).create().handleIntent().destroy();
                } else {
                    Robolectric.buildService(type, intent).create().startCommand(0, 1).destroy();
                }
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * Lets time pass in steps of 50 ms (main looper, delayed posts, started services, network
     * threads) until the condition holds; false when it still fails after timeoutMs.
     */
    public static boolean waitFor(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            runStartedServices();
            if (condition.getAsBoolean()) return true;
            if (System.currentTimeMillis() > end) return false;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
    }

    /** Lets time pass for about the given real time. */
    public static void settle(long ms) {
        waitFor(() -> false, ms);
    }

    /** The texts of the visible TextViews (buttons included) under the view, in layout order. */
    public static void visibleTexts(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) visibleTexts(group.getChildAt(i), out);
        }
    }

    /** Lays the window's view out at 480x800 and saves what it draws as a PNG. */
    public static void savePng(View root, String file) throws IOException {
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
