/*
 * Lays three views of fixed size into a TagFlowLayout exactly 100 pixels wide under Robolectric,
 * then checks where the row wraps and how tall the layout measures.
 */
package com.caldelix.views;

import static org.junit.Assert.assertEquals;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The tag layout that About You and the interests screen fill. */
@RunWith(RobolectricTestRunner.class)
public class TagFlowLayoutTest {

    @Test
    public void aTagThatDoesNotFitStartsANewRowBelowTheTallestOfTheRow() {
        TagFlowLayout tags = new TagFlowLayout(RuntimeEnvironment.getApplication());
        int[][] sizes = {{40, 20}, {40, 30}, {30, 20}};
        for (final int[] size : sizes) {
            // Each view reports its fixed size from onMeasure whatever spec it gets, so only the
            // layout decides the positions.
            View tag = new View(RuntimeEnvironment.getApplication()) {
                @Override
                protected void onMeasure(int widthSpec, int heightSpec) {
                    setMeasuredDimension(size[0], size[1]);
                }
            };
            tags.addView(tag, new TagFlowLayout.TagFlowLayoutParams(10, 5));
        }
        tags.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        tags.layout(0, 0, 100, tags.getMeasuredHeight());
        // The second tag's left of 50 is 40 + 10. The third tag would start at 50 + 40 + 10 = 100
        // and end at 130, past 100, so it wraps to left 0 at top 30 + 5, below the 30-high second
        // tag. The asserted height of 60 is 35 + 20 + 5.
        assertEquals(50, tags.getChildAt(1).getLeft());
        assertEquals(0, tags.getChildAt(2).getLeft());
        assertEquals(35, tags.getChildAt(2).getTop());
        assertEquals(60, tags.getMeasuredHeight());
    }
}
