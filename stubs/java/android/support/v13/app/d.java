// Stand-in for support-v13's FragmentStatePagerAdapter (obfuscated name d).
package android.support.v13.app;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for support-v13's FragmentStatePagerAdapter (obfuscated name {@code d}): a support-v4
 * PagerAdapter whose pages are framework fragments, added when shown and removed when dropped.
 * {@code a(int)} = getItem, {@code b()} = getCount, {@code c(int)} = getPageTitle.
 */
public abstract class d extends PagerAdapter {

    private final FragmentManager fragmentManager;
    private FragmentTransaction transaction;
    private Fragment primaryItem;

    public d(FragmentManager fm) {
        fragmentManager = fm;
    }

    /** getItem(int). */
    public abstract Fragment a(int position);

    /** getCount(). */
    public abstract int b();

    /** getPageTitle(int). */
    public CharSequence c(int position) {
        return null;
    }

    @Override
    public int getCount() {
        return b();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return c(position);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = a(position);
        if (transaction == null) {
            transaction = fragmentManager.beginTransaction();
        }
        fragment.setMenuVisibility(false);
        fragment.setUserVisibleHint(false);
        transaction.add(container.getId(), fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (transaction == null) {
            transaction = fragmentManager.beginTransaction();
        }
        transaction.remove((Fragment) object);
        if (object == primaryItem) {
            primaryItem = null;
        }
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        if (fragment != primaryItem) {
            if (primaryItem != null) {
                primaryItem.setMenuVisibility(false);
                primaryItem.setUserVisibleHint(false);
            }
            if (fragment != null) {
                fragment.setMenuVisibility(true);
                fragment.setUserVisibleHint(true);
            }
            primaryItem = fragment;
        }
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (transaction != null) {
            transaction.commitAllowingStateLoss();
            transaction = null;
            fragmentManager.executePendingTransactions();
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((Fragment) object).getView() == view;
    }
}
