// ViewGroup that lays its children (interest tags) out left to right and wraps to a new line when a row is full.
package com.caldelix.views;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/** ViewGroup that lays its children (interest tags) out left to right and wraps to a new line when a row is full. */
public class TagFlowLayout extends ViewGroup {

    /** Layout params of a tag: wrap-content size with the horizontal and vertical spacing after it. */
    public static class TagFlowLayoutParams extends ViewGroup.LayoutParams {
        /**
         * Width of the gap left after this tag before the next tag in the same row; layout params
         * of any other type count as 0 (see hSpacing).
         */
        final int horizontalSpacing;
        /**
         * Added to this tag's height when the row height is taken, so each row is as tall as its
         * tallest height plus spacing, the last row included.
         */
        final int verticalSpacing;

        public TagFlowLayoutParams(int horizontalSpacing, int verticalSpacing) {
            super(WRAP_CONTENT, WRAP_CONTENT);
            this.horizontalSpacing = horizontalSpacing;
            this.verticalSpacing = verticalSpacing;
        }
    }

    public TagFlowLayout(Context context) {
        super(context);
    }

    private static int hSpacing(View child) {
        LayoutParams lp = child.getLayoutParams();
        return lp instanceof TagFlowLayoutParams ? ((TagFlowLayoutParams) lp).horizontalSpacing : 0;
    }

    private static int vSpacing(View child) {
        LayoutParams lp = child.getLayoutParams();
        return lp instanceof TagFlowLayoutParams ? ((TagFlowLayoutParams) lp).verticalSpacing : 0;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int maxWidth = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
                : MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int x = 0, y = 0, rowHeight = 0, usedWidth = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            // Each child is measured against the parent's spec minus the padding, so a
            // WRAP_CONTENT tag is capped at the inner width when the spec is AT_MOST or EXACTLY.
            child.measure(getChildMeasureSpec(widthMeasureSpec, getPaddingLeft() + getPaddingRight(), child.getLayoutParams().width),
                    getChildMeasureSpec(heightMeasureSpec, getPaddingTop() + getPaddingBottom(), child.getLayoutParams().height));
            int cw = child.getMeasuredWidth();
            int ch = child.getMeasuredHeight();
            // A row wraps only when it already holds a tag (x > 0), so a tag wider than maxWidth
            // takes a row of its own rather than leaving an empty row. Example: maxWidth 300, tags
            // 120 wide with 10 spacing go at x 0 and 130 (x becomes 260), and the third would end
            // at 380, so it starts a new row at y = rowHeight.
            if (x > 0 && x + cw > maxWidth) {
                x = 0;
                y += rowHeight;
                rowHeight = 0;
            }
            // Taken before the spacing is added, so the spacing after the last tag of a row does
            // not widen the view.
            usedWidth = Math.max(usedWidth, x + cw);
            x += cw + hSpacing(child);
            rowHeight = Math.max(rowHeight, ch + vSpacing(child));
        }
        // resolveSize keeps the content size within the parent's spec: an EXACTLY spec wins and
        // AT_MOST caps it.
        int width = resolveSize(usedWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int height = resolveSize(y + rowHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The same wrap rule as onMeasure is repeated here over the final bounds; if the two loops
        // disagree, tags are placed in rows the measured height did not allow for.
        int maxWidth = r - l - getPaddingLeft() - getPaddingRight();
        int x = 0, y = 0, rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int cw = child.getMeasuredWidth();
            int ch = child.getMeasuredHeight();
            if (x > 0 && x + cw > maxWidth) {
                x = 0;
                y += rowHeight;
                rowHeight = 0;
            }
            // Positions are offset by the left and top padding, which the row arithmetic leaves
            // out.
            child.layout(getPaddingLeft() + x, getPaddingTop() + y, getPaddingLeft() + x + cw, getPaddingTop() + y + ch);
            x += cw + hSpacing(child);
            rowHeight = Math.max(rowHeight, ch + vSpacing(child));
        }
    }
}
