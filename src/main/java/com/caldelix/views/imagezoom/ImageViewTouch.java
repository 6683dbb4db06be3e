// Zoomable ImageView for the enlarged photo pager: pinch to zoom, drag to pan, double tap to zoom in or back.
package com.caldelix.views.imagezoom;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/** Zoomable ImageView for the enlarged photo pager: pinch to zoom, drag to pan, double tap to zoom in or back. */
public class ImageViewTouch extends ImageView {

    /**
     * Upper bound on the user zoom held in suppMatrix; onScale clamps the lower bound at 1, the
     * fitted size.
     */
    private static final float MAX_ZOOM = 4f;

    /**
     * Only FIT_TO_SCREEN makes resetMatrix fit the image; for any other value baseMatrix stays the
     * identity.
     */
    private ImageZoomTypes.DisplayType displayType = ImageZoomTypes.DisplayType.FIT_TO_SCREEN;
    /**
     * baseMatrix fits the image to the view, suppMatrix holds the user's zoom and pan, and
     * drawMatrix is rebuilt from both in applyMatrix.
     */
    private final Matrix baseMatrix = new Matrix();
    private final Matrix suppMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;

    public ImageViewTouch(Context context) {
        super(context);
        // MATRIX scale type is needed for setImageMatrix in applyMatrix to take effect.
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scale = getScale();
                float factor = detector.getScaleFactor();
                // The target zoom is clamped to [1, MAX_ZOOM], and the post factor is taken
                // relative to the current scale. Example: scale 3.5 with factor 1.5 gives 5.25,
                // clamped to 4, so the post factor is 4 / 3.5 ≈ 1.14.
                float target = Math.max(1f, Math.min(MAX_ZOOM, scale * factor));
                postScale(target / scale, detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // A drag pans only while zoomed; at scale 1 it is ignored, and the gesture is
                // still consumed.
                if (getScale() > 1f) {
                    suppMatrix.postTranslate(-distanceX, -distanceY);
                    applyMatrix();
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                float scale = getScale();
                // A zoomed image goes back to scale 1 about the tap point; otherwise it zooms to
                // 2.
                float target = scale > 1f ? 1f : Math.min(MAX_ZOOM, 2f);
                postScale(target / scale, e.getX(), e.getY());
                return true;
            }
        });
    }

    public void setDisplayType(ImageZoomTypes.DisplayType type) {
        displayType = type;
        resetMatrix();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // The fit depends on both the drawable and the view size, so each change rebuilds it and
        // drops any zoom.
        resetMatrix();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        resetMatrix();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Both detectors see every event, and returning true keeps the whole gesture in this view.
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // While zoomed, keep the pager from taking the drag.
        if (getParent() != null) {
            // The parent may intercept only at scale 1 with a single pointer; a pinch or a zoomed
            // drag stays here.
            getParent().requestDisallowInterceptTouchEvent(getScale() > 1f || event.getPointerCount() > 1);
        }
        return true;
    }

    private float getScale() {
        float[] values = new float[9];
        suppMatrix.getValues(values);
        // Zoom is uniform, so the X scale of suppMatrix stands for the zoom; translations do not
        // change it.
        return values[Matrix.MSCALE_X];
    }

    private void postScale(float factor, float fx, float fy) {
        suppMatrix.postScale(factor, factor, fx, fy);
        applyMatrix();
    }

    /** Fits the image into the view according to the display type and drops any zoom. */
    private void resetMatrix() {
        Drawable d = getDrawable();
        baseMatrix.reset();
        suppMatrix.reset();
        // With no drawable, an unmeasured view or a drawable with no intrinsic size, baseMatrix
        // stays the identity.
        if (d != null && getWidth() > 0 && getHeight() > 0 && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0
                && displayType == ImageZoomTypes.DisplayType.FIT_TO_SCREEN) {
            baseMatrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
                    new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        }
        applyMatrix();
    }

    /** Keeps the zoomed image over the view (centred when smaller) and shows it. */
    private void applyMatrix() {
        Drawable d = getDrawable();
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(suppMatrix);
        if (d != null) {
            RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            drawMatrix.mapRect(rect);
            float dx = 0, dy = 0;
            // A narrower image is centred. Example: a view 1080 wide and an image mapped 800 wide
            // at left 100 give dx = 140 − 100 = 40. A wider image only has its gap at either edge
            // closed.
            if (rect.width() <= getWidth()) {
                dx = (getWidth() - rect.width()) / 2f - rect.left;
            } else if (rect.left > 0) {
                dx = -rect.left;
            } else if (rect.right < getWidth()) {
                dx = getWidth() - rect.right;
            }
            if (rect.height() <= getHeight()) {
                dy = (getHeight() - rect.height()) / 2f - rect.top;
            } else if (rect.top > 0) {
                dy = -rect.top;
            } else if (rect.bottom < getHeight()) {
                dy = getHeight() - rect.bottom;
            }
            // The correction goes into suppMatrix too, so the next gesture starts from the
            // corrected position.
            suppMatrix.postTranslate(dx, dy);
            drawMatrix.postTranslate(dx, dy);
        }
        setImageMatrix(drawMatrix);
    }
}
