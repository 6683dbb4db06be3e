// ScrollView whose first content view (the header photo) scrolls at half speed, a parallax effect.
package com.caldelix.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

/** ScrollView whose first content view (the header photo) scrolls at half speed, a parallax effect. */
public class ParallaxScrollView extends ScrollView {

    public ParallaxScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Only the first child of the first content group moves; with no content group, or an
        // empty one, scrolling leaves everything in place.
        if (getChildCount() > 0 && getChildAt(0) instanceof ViewGroup) {
            ViewGroup content = (ViewGroup) getChildAt(0);
            if (content.getChildCount() > 0) {
                View header = content.getChildAt(0);
                // Half the scroll offset: scrolled 400 px, the header shifts down 200 px and so
                // appears to rise at half speed.
                header.setTranslationY(t / 2f);
            }
        }
    }
}
