/*
 * Draws a 40×40 image, black on the left half and white on the right, and blurs it with radius 5.
 * It checks that the source is unchanged, that the border column turns grey, that pixels farther
 * from the border than the blur can reach keep their colour, and that a scale of one half halves
 * the height.
 */
package com.welrivio.stayconnected;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Needs real pixels, so not with the app: a sandbox of its own cannot share the service's port. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BlurImageTest {
    @Test
    public void theBlurSoftensACopyAndLeavesTheSourceAsItIs() {
        Bitmap source = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        source.eraseColor(Color.BLACK);
        for (int y = 0; y < 40; y++) for (int x = 20; x < 40; x++) source.setPixel(x, y, Color.WHITE);

        Bitmap blurred = BlurImage.fastblur(source, 1f, 5);

        assertEquals(Color.BLACK, source.getPixel(19, 7));
        assertEquals(Color.WHITE, source.getPixel(20, 7));
        // Column 19 sits next to the white half, so averaging it with its neighbours gives a red
        // value strictly between black and white.
        int edge = Color.red(blurred.getPixel(19, 7));
        assertTrue(edge > 0 && edge < 255);
        // Columns 0 and 39 are more than 10 pixels, two passes of radius 5, from the border, so no
        // white or black reaches them and they keep their exact colours.
        assertEquals(Color.BLACK, blurred.getPixel(0, 7));
        assertEquals(Color.WHITE, blurred.getPixel(39, 7));
        // 40 × 0.5 rounds to 20.
        assertEquals(20, BlurImage.fastblur(source, 0.5f, 5).getHeight());
    }
}
