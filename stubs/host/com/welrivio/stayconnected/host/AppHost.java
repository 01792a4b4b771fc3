// The start command (see README): starts the district service stand-in, launches the real
// MainActivity in Robolectric (the host), optionally picks a district by name in the picker as a
// user would (-Ddistrict=...), then prints what the screen shows and saves it as PNGs in target/.
package com.welrivio.stayconnected.host;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;

import com.welrivio.stayconnected.R;
import com.welrivio.stayconnected.activities.MainActivity;
import com.welrivio.stayconnected.data.District;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost {
    @Test
    public void start() throws Exception {
        Host.districtService();
        Host.startProcess();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.settle(3000);

        String name = System.getProperty("district", "");
        if (!name.isEmpty()) {
            Dialog picker = ShadowDialog.getLatestDialog();
            ListView list = picker == null || !picker.isShowing() ? null : picker.findViewById(R.id.district_list);
            int position = -1;
            for (int i = 0; list != null && i < list.getCount(); i++) {
                if (((District) list.getItemAtPosition(i)).getName().equalsIgnoreCase(name)) position = i;
            }
            if (position < 0) throw new IllegalArgumentException("No district named \"" + name + "\" in the picker");
            list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
            Host.settle(5000);
        }

        ActionBar bar = activity.getSupportActionBar();
        System.out.println("Title:    " + (bar.isShowing() ? bar.getTitle() : "(action bar hidden)"));
        System.out.println("Subtitle: " + (bar.isShowing() ? bar.getSubtitle() : ""));
        print("Screen", activity.getWindow().getDecorView(), "target/screen.png");

        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) print("Dialog", dialog.getWindow().getDecorView(), "target/dialog.png");
    }

    private static void print(String what, View root, String png) throws Exception {
        Host.savePng(root, png);
        List<String> texts = new ArrayList<>();
        Host.visibleTexts(root, texts);
        System.out.println(what + " (saved as " + png + "):");
        for (String text : texts) System.out.println("  " + text.replace('\n', ' '));
    }
}
