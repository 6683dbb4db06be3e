// Stand-in for the design library's android.support.design.widget.TabLayout.
package android.support.design.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the design library's TabLayout: a row of clickable tab labels. Obfuscated members
 * as the code calls them: {@code a()} = newTab, {@code a(c_2)} = addTab, {@code c_2} = Tab,
 * {@code a_2} = OnTabSelectedListener, {@code d} = TabLayoutOnPageChangeListener.
 */
public class TabLayout extends LinearLayout {

    public static final int GRAVITY_FILL = 0;

    private final List<c_2> tabs = new ArrayList<c_2>();
    private c_2 selectedTab;
    private a_2 listener;
    private int tabGravity = GRAVITY_FILL;

    public TabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /** newTab(). */
    public c_2 a() {
        return new c_2(this);
    }

    /** addTab(Tab): the first tab added is selected. */
    public void a(c_2 tab) {
        tab.position = tabs.size();
        tabs.add(tab);
        addView(tab.view, tabLayoutParams());
        if (selectedTab == null) {
            select(tab);
        } else {
            tab.updateView(false);
        }
    }

    public void setTabGravity(int gravity) {
        tabGravity = gravity;
        for (c_2 tab : tabs) {
            tab.view.setLayoutParams(tabLayoutParams());
        }
    }

    public void setOnTabSelectedListener(a_2 onTabSelectedListener) {
        listener = onTabSelectedListener;
    }

    private LayoutParams tabLayoutParams() {
        return tabGravity == GRAVITY_FILL
                ? new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f)
                : new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
    }

    void select(c_2 tab) {
        if (tab == selectedTab) {
            if (listener != null) {
                listener.c(tab);
            }
            return;
        }
        c_2 previous = selectedTab;
        selectedTab = tab;
        if (previous != null) {
            previous.updateView(false);
            if (listener != null) {
                listener.b(previous);
            }
        }
        tab.updateView(true);
        if (listener != null) {
            listener.a(tab);
        }
    }

    /** Stand-in for TabLayout.Tab. */
    public static class c_2 {
        final TextView view;
        int position = -1;

        c_2(final TabLayout parent) {
            view = new TextView(parent.getContext());
            view.setGravity(Gravity.CENTER);
            int pad = (int) (12 * parent.getResources().getDisplayMetrics().density);
            view.setPadding(pad, pad, pad, pad);
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    parent.select(c_2.this);
                }
            });
        }

        /** setText(CharSequence). */
        public c_2 a(CharSequence text) {
            view.setText(text);
            return this;
        }

        /** getPosition(). */
        public int c() {
            return position;
        }

        void updateView(boolean selected) {
            view.setSelected(selected);
            view.setTypeface(null, selected ? Typeface.BOLD : Typeface.NORMAL);
            view.setTextColor(selected ? 0xFF1976D2 : 0xFF616161);
        }
    }

    /** Stand-in for TabLayout.OnTabSelectedListener: a = selected, b = unselected, c = reselected. */
    public interface a_2 {
        void a(c_2 tab);

        void b(c_2 tab);

        void c(c_2 tab);
    }

    /** Stand-in for TabLayout.TabLayoutOnPageChangeListener: selects the tab of the shown page. */
    public static class d implements ViewPager.OnPageChangeListener {
        private final TabLayout tabLayout;

        public d(TabLayout tabLayout) {
            this.tabLayout = tabLayout;
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            if (position >= 0 && position < tabLayout.tabs.size()) {
                tabLayout.select(tabLayout.tabs.get(position));
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }
}
