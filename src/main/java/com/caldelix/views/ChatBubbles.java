// Picasso transformation for the avatar of an anonymous chat partner: blurred, then cropped to a circle.
package com.caldelix.views;

import android.content.Context;
import android.graphics.Bitmap;

import com.squareup.picasso.Transformation;

/**
 * Picasso transformation for the avatar of an anonymous chat partner: the photo is blurred
 * beyond recognition and then cropped to the same circle as the other avatars.
 */
public class ChatBubbles implements Transformation {

    private final int radius;

    public ChatBubbles(Context context) {
        // Blur radius in pixels, scaled with the screen density.
        radius = Math.max(1, (int) (8 * context.getResources().getDisplayMetrics().density));
    }

    @Override
    public Bitmap transform(Bitmap source) {
        int w = source.getWidth();
        int h = source.getHeight();
        // Holds w*h ints, plus a second array per pass, on top of the bitmaps.
        int[] pixels = new int[w * h];
        source.getPixels(pixels, 0, w, 0, 0, w, h);
        // Two box-blur passes per axis approximate a gaussian blur.
        for (int pass = 0; pass < 2; pass++) {
            pixels = boxBlur(pixels, w, h, radius, true);
            pixels = boxBlur(pixels, w, h, radius, false);
        }
        Bitmap blurred = Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
        source.recycle();
        // The circle crop comes after the blur, so the blurred edge is cut off cleanly.
        // ChatViewHelper recycles the blurred bitmap.
        return new ChatViewHelper().transform(blurred);
    }

    private static int[] boxBlur(int[] in, int w, int h, int r, boolean horizontal) {
        int[] out = new int[in.length];
        int lines = horizontal ? h : w;
        int len = horizontal ? w : h;
        for (int line = 0; line < lines; line++) {
            for (int i = 0; i < len; i++) {
                int a = 0, red = 0, g = 0, b = 0, n = 0;
                // The window is clipped at the edges, so n counts only pixels inside it. Each
                // output pixel reads up to 2r+1 inputs.
                for (int k = Math.max(0, i - r); k <= Math.min(len - 1, i + r); k++) {
                    int p = horizontal ? in[line * w + k] : in[k * w + line];
                    a += (p >>> 24);
                    red += (p >> 16) & 0xff;
                    g += (p >> 8) & 0xff;
                    b += p & 0xff;
                    n++;
                }
                int idx = horizontal ? line * w + i : i * w + line;
                // n is at least 1 because the window always holds position i. Each channel average
                // stays within 0..255.
                out[idx] = ((a / n) << 24) | ((red / n) << 16) | ((g / n) << 8) | (b / n);
            }
        }
        return out;
    }

    @Override
    public String key() {
        // The radius is in the key because it depends on screen density.
        return "anonymousblur(" + radius + ")";
    }
}
