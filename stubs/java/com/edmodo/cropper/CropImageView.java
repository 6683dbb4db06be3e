// Stand-in for the edmodo cropper's CropImageView.
package com.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * Stand-in for the edmodo cropper's CropImageView: shows a bitmap with a crop window that can be
 * moved (drag inside) and resized (drag a corner), optionally at a fixed aspect ratio, and
 * returns the part of the bitmap inside the window from getCroppedImage().
 */
public class CropImageView extends ImageView {

    private static final float MIN_SIZE = 32f;

    private Bitmap bitmap;
    private int aspectX = 1;
    private int aspectY = 1;
    private boolean fixedAspectRatio;
    private int guidelines = 1;
    /** The crop window in bitmap coordinates. */
    private final RectF crop = new RectF();

    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint guidelinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint shadePaint = new Paint();

    private int dragCorner = -1; // -1 none, 0..3 corners (tl, tr, bl, br), 4 move
    private float lastX, lastY;

    public CropImageView(Context context) {
        super(context);
        setAdjustViewBounds(true);
        setScaleType(ScaleType.FIT_CENTER);
        float density = getResources().getDisplayMetrics().density;
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(0xAAFFFFFF);
        borderPaint.setStrokeWidth(3 * density);
        guidelinePaint.setStyle(Paint.Style.STROKE);
        guidelinePaint.setColor(0x66FFFFFF);
        guidelinePaint.setStrokeWidth(1 * density);
        shadePaint.setColor(0xB0000000);
    }

    public void setAspectRatio(int aspectRatioX, int aspectRatioY) {
        // Zero or negative values are stored here, and they make a fixed ratio behave as free,
        // unlike the edmodo cropper, which throws IllegalArgumentException for them.
        aspectX = aspectRatioX;
        aspectY = aspectRatioY;
        resetCropWindow();
    }

    /** 0 = never, 1 = while touching, 2 = always. */
    public void setGuidelines(int guidelinesMode) {
        guidelines = guidelinesMode;
        invalidate();
    }

    public void setFixedAspectRatio(boolean fixed) {
        fixedAspectRatio = fixed;
        resetCropWindow();
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        bitmap = bm;
        resetCropWindow();
    }

    public Bitmap getCroppedImage() {
        if (bitmap == null) {
            return null;
        }
        int left = Math.max(0, Math.round(crop.left));
        int top = Math.max(0, Math.round(crop.top));
        int right = Math.min(bitmap.getWidth(), Math.round(crop.right));
        int bottom = Math.min(bitmap.getHeight(), Math.round(crop.bottom));
        return Bitmap.createBitmap(bitmap, left, top, Math.max(1, right - left), Math.max(1, bottom - top));
    }

    /** The whole bitmap, or with a fixed ratio the largest centred window of that ratio. */
    private void resetCropWindow() {
        if (bitmap == null) {
            return;
        }
        float w = bitmap.getWidth();
        float h = bitmap.getHeight();
        if (fixedAspectRatio && aspectX > 0 && aspectY > 0) {
            float ratio = (float) aspectX / aspectY;
            float cw = Math.min(w, h * ratio);
            float ch = cw / ratio;
            crop.set((w - cw) / 2, (h - ch) / 2, (w + cw) / 2, (h + ch) / 2);
        } else {
            // The window starts as the whole bitmap here, unlike the edmodo cropper, which starts
            // it 10% inside each image edge.
            crop.set(0, 0, w, h);
        }
        invalidate();
    }

    private Matrix bitmapToView() {
        Matrix m = new Matrix(getImageMatrix());
        m.postTranslate(getPaddingLeft(), getPaddingTop());
        return m;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null) {
            return;
        }
        RectF image = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        RectF window = new RectF(crop);
        Matrix m = bitmapToView();
        m.mapRect(image);
        m.mapRect(window);
        canvas.drawRect(image.left, image.top, image.right, window.top, shadePaint);
        canvas.drawRect(image.left, window.bottom, image.right, image.bottom, shadePaint);
        canvas.drawRect(image.left, window.top, window.left, window.bottom, shadePaint);
        canvas.drawRect(window.right, window.top, image.right, window.bottom, shadePaint);
        if (guidelines == 2 || (guidelines == 1 && dragCorner >= 0)) {
            for (int i = 1; i < 3; i++) {
                float x = window.left + window.width() * i / 3;
                float y = window.top + window.height() * i / 3;
                canvas.drawLine(x, window.top, x, window.bottom, guidelinePaint);
                canvas.drawLine(window.left, y, window.right, y, guidelinePaint);
            }
        }
        canvas.drawRect(window, borderPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return false;
        }
        Matrix inverse = new Matrix();
        bitmapToView().invert(inverse);
        float[] p = {event.getX(), event.getY()};
        inverse.mapPoints(p);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragCorner = hit(p[0], p[1], inverse.mapRadius(24 * getResources().getDisplayMetrics().density));
                if (dragCorner < 0) {
                    return false;
                }
                getParent().requestDisallowInterceptTouchEvent(true);
                lastX = p[0];
                lastY = p[1];
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragCorner == 4) {
                    move(p[0] - lastX, p[1] - lastY);
                } else if (dragCorner >= 0) {
                    resize(p[0], p[1]);
                }
                lastX = p[0];
                lastY = p[1];
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragCorner = -1;
                getParent().requestDisallowInterceptTouchEvent(false);
                invalidate();
                return true;
        }
        return false;
    }

    /**
     * Only the four corners and the inside can be grabbed here, unlike the edmodo cropper, where
     * each side can also be dragged on its own.
     */
    private int hit(float x, float y, float slop) {
        float[][] corners = {{crop.left, crop.top}, {crop.right, crop.top}, {crop.left, crop.bottom}, {crop.right, crop.bottom}};
        for (int i = 0; i < 4; i++) {
            if (Math.abs(x - corners[i][0]) <= slop && Math.abs(y - corners[i][1]) <= slop) {
                return i;
            }
        }
        return crop.contains(x, y) ? 4 : -1;
    }

    private void move(float dx, float dy) {
        dx = Math.max(-crop.left, Math.min(bitmap.getWidth() - crop.right, dx));
        dy = Math.max(-crop.top, Math.min(bitmap.getHeight() - crop.bottom, dy));
        crop.offset(dx, dy);
    }

    /** Moves the dragged corner to (x, y); the opposite corner stays put. */
    private void resize(float x, float y) {
        boolean left = dragCorner == 0 || dragCorner == 2;
        boolean top = dragCorner == 0 || dragCorner == 1;
        float anchorX = left ? crop.right : crop.left;
        float anchorY = top ? crop.bottom : crop.top;
        float maxW = left ? anchorX : bitmap.getWidth() - anchorX;
        float maxH = top ? anchorY : bitmap.getHeight() - anchorY;
        float w = Math.max(MIN_SIZE, Math.min(maxW, Math.abs(x - anchorX)));
        float h = Math.max(MIN_SIZE, Math.min(maxH, Math.abs(y - anchorY)));
        if (fixedAspectRatio && aspectX > 0 && aspectY > 0) {
            float ratio = (float) aspectX / aspectY;
            w = Math.min(w, h * ratio);
            w = Math.min(Math.min(maxW, maxH * ratio), Math.max(w, MIN_SIZE));
            h = w / ratio;
        }
        crop.set(left ? anchorX - w : anchorX, top ? anchorY - h : anchorY,
                left ? anchorX : anchorX + w, top ? anchorY : anchorY + h);
    }
}
