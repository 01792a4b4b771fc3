package com.welrivio.stayconnected;

import android.graphics.Bitmap;

/**
 * Blurs a copy of a bitmap with a box blur run twice in each direction; the source is left as it is.
 */
public class BlurImage {
    /**
     * @param scale  size of the copy relative to the source (1 keeps the size)
     * @param radius how many pixels on each side are averaged; below 1 the copy is returned unblurred
     */
    public static Bitmap fastblur(Bitmap source, float scale, int radius) {
        // Math.max(1, ...) keeps a very small scale from asking for a bitmap with no width or
        // height. For example, 40 px at scale 0.5 gives 20 px, and 1 px at scale 0.1 still gives 1
        // px.
        int width = Math.max(1, Math.round(source.getWidth() * scale));
        int height = Math.max(1, Math.round(source.getHeight() * scale));
        // The copy is a mutable ARGB_8888 bitmap, so setPixels below can write to it and each int
        // holds 8-bit alpha, red, green and blue as boxBlur reads them.
        Bitmap bitmap = Bitmap.createScaledBitmap(source, width, height, true).copy(Bitmap.Config.ARGB_8888, true);

        if (radius < 1) return bitmap;

        int[] pixels = new int[width * height];
        int[] buffer = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);

        // The horizontal pass writes into buffer and the vertical pass writes back into pixels, so
        // pixels holds the result after every round. Two rounds with radius r spread a pixel at
        // most 2r away.
        for (int pass = 0; pass < 2; pass++) {
            boxBlur(pixels, buffer, width, height, radius, 1, width);
            boxBlur(buffer, pixels, height, width, radius, width, 1);
        }

        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    /**
     * Averages each pixel with its neighbours along one direction: lines of length `length` start
     * `lineStep` apart and their pixels lie `step` apart. Edge pixels are repeated past the ends.
     */
    private static void boxBlur(int[] in, int[] out, int length, int lines, int radius, int step, int lineStep) {
        // With radius 5, each output averages 11 pixels. Every channel sum stays within 255 *
        // window, so each quotient fits in 8 bits.
        int window = radius * 2 + 1;

        for (int line = 0; line < lines; line++) {
            int start = line * lineStep;
            int a = 0, r = 0, g = 0, b = 0;

            // Primes the sums with the window centred on pixel 0; positions before the start count
            // as copies of pixel 0.
            for (int i = -radius; i <= radius; i++) {
                int p = in[start + clamp(i, length) * step];
                a += p >>> 24; r += (p >> 16) & 0xff; g += (p >> 8) & 0xff; b += p & 0xff;
            }

            for (int i = 0; i < length; i++) {
                out[start + i * step] = ((a / window) << 24) | ((r / window) << 16) | ((g / window) << 8) | (b / window);

                // Slides the window one pixel forward after writing the current output: it adds
                // the pixel that enters and drops the one that leaves, with both clamped to the
                // line.
                int add = in[start + clamp(i + radius + 1, length) * step];
                int remove = in[start + clamp(i - radius, length) * step];
                a += (add >>> 24) - (remove >>> 24);
                r += ((add >> 16) & 0xff) - ((remove >> 16) & 0xff);
                g += ((add >> 8) & 0xff) - ((remove >> 8) & 0xff);
                b += (add & 0xff) - (remove & 0xff);
            }
        }
    }

    private static int clamp(int i, int length) {
        return i < 0 ? 0 : (i >= length ? length - 1 : i);
    }
}
