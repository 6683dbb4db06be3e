// PagerAdapter wrapper for an endless pager: reports a very large count for the wrapped adapter.
package com.caldelix.views.infinitepager;

import android.support.v4.view.PagerAdapter;
import android.view.View;

/** PagerAdapter wrapper for an endless pager: reports a very large count for the wrapped adapter (the pager screen builds it and keeps its own adapter). */
public class InfiniteAdapterWrapper extends PagerAdapter {

    private final PagerAdapter adapter;

    public InfiniteAdapterWrapper(PagerAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public int getCount() {
        // An empty wrapped adapter gives an empty pager; any other count becomes Integer.MAX_VALUE
        // pages.
        return adapter.getCount() == 0 ? 0 : Integer.MAX_VALUE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Pages are the wrapped adapter's objects, so its own view-to-object test decides.
        return adapter.isViewFromObject(view, object);
    }
}
