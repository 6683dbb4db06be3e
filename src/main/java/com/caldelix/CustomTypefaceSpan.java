/*
 * A TypefaceSpan that draws its text in a given Typeface object instead of a family name.
 * Measuring and drawing both go through applyTypeface, so the measured width matches the drawn
 * text.
 */
package com.caldelix;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;

public class CustomTypefaceSpan extends TypefaceSpan{

    private final Typeface typeface;

    public CustomTypefaceSpan(String family, Typeface type) {
        super(family);
        this.typeface = type;
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        applyTypeface(paint, typeface);
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        applyTypeface(paint, typeface);
    }

    private static void applyTypeface(Paint paint, Typeface tf) {
        int oldStyle;
        Typeface old = paint.getTypeface();
        if (old == null) {
            oldStyle = 0;
        } else {
            oldStyle = old.getStyle();
        }

        // Keeps the styles the current paint has that tf lacks. For example, an old BOLD_ITALIC
        // (3) with tf NORMAL (0) gives 3, so fake bold and a slant are both applied; old BOLD with
        // tf BOLD gives 0.
        int need = oldStyle & ~tf.getStyle();
        if ((need & Typeface.BOLD) != 0) {
            paint.setFakeBoldText(true);
        }
        if ((need & Typeface.ITALIC) != 0) {
            paint.setTextSkewX(-0.25f);
        }
        paint.setTypeface(tf);
    }

}
