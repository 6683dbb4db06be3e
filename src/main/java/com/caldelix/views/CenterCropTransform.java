// Picasso transformation that scales a photo to cover width x height and crops it, anchored at the given edge.
package com.caldelix.views;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.squareup.picasso.Transformation;

/** Picasso transformation that scales a photo to cover width x height and crops it, anchored at the given edge. */
public class CenterCropTransform implements Transformation {

    /** Where the crop window is anchored vertically. */
    public enum CropPosition {
        TOP
    }

    private final int width;
    private final int height;
    private final CropPosition position;

    public CenterCropTransform(int width, int height, CropPosition position) {
        this.width = width;
        this.height = height;
        this.position = position;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        // A non-positive target size returns the source as-is, and it is not recycled.
        if (width <= 0 || height <= 0) {
            return source;
        }
        // The larger ratio covers both sides. For example, a 400x200 photo into 100x100 gives
        // scale 0.5 and 200x100, so dx = -50 crops 50 px on each side.
        float scale = Math.max((float) width / source.getWidth(), (float) height / source.getHeight());
        float dx = (width - source.getWidth() * scale) / 2f;
        // TOP keeps the upper edge of the photo (faces) in the window.
        float dy = position == CropPosition.TOP ? 0f : (height - source.getHeight() * scale) / 2f;
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        matrix.postTranslate(dx, dy);
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(source, matrix, new Paint(Paint.FILTER_BITMAP_FLAG));
        // Picasso expects the source to be recycled when a new bitmap is returned.
        source.recycle();
        return result;
    }

    @Override
    public String key() {
        // Every parameter is part of the cache key, so bitmaps of another size or anchor are not
        // reused.
        return "centercrop(" + width + "x" + height + "," + position + ")";
    }
}
