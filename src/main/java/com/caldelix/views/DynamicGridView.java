// GridView of the photo picker with an edit (reorder) mode flag.
package com.caldelix.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * GridView of the photo picker with an edit (reorder) mode. The screen only asks whether edit mode
 * is on and leaves it on back; nothing in the app enters it, so the grid behaves as a plain grid.
 */
public class DynamicGridView extends GridView {

    private boolean editMode = false;

    public DynamicGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isEditMode() {
        return editMode;
    }

    /**
     * Clears edit mode and redraws the visible cells; when edit mode is already off, calling it
     * only redraws.
     */
    public void stopEditMode() {
        editMode = false;
        invalidateViews();
    }
}
