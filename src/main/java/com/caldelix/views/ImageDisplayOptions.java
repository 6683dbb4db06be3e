// Picasso transformation for photo thumbnails: rounded corners of the given radius, inset by a margin.
package com.caldelix.views;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

/** Picasso transformation for photo thumbnails: rounded corners of the given radius, inset by a margin. */
public class ImageDisplayOptions implements Transformation {

    private final int radius;
    private final int margin;

    public ImageDisplayOptions(int radius, int margin) {
        this.radius = radius;
        this.margin = margin;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        // The output keeps the source size; in ARGB_8888 everything outside the rounded rectangle,
        // margin included, stays transparent.
        Bitmap result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        canvas.drawRoundRect(new RectF(margin, margin, source.getWidth() - margin, source.getHeight() - margin),
                radius, radius, paint);
        // Picasso expects the source to be recycled when a different bitmap is returned, so source
        // must not be touched after this.
        source.recycle();
        return result;
    }

    @Override
    public String key() {
        // Picasso caches transformed images by this key, so it has to change whenever radius or
        // margin does.
        return "rounded(radius=" + radius + ", margin=" + margin + ")";
    }
}
