// Stand-in for appcompat-v7's android.support.v7.app.ActionBarDrawerToggle.
package android.support.v7.app;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

/**
 * Stand-in for appcompat-v7's ActionBarDrawerToggle: the drawer listener that ties a support-v4
 * DrawerLayout to the Toolbar's navigation button.
 */
public class ActionBarDrawerToggle implements DrawerLayout.DrawerListener {

    private final Activity activity;
    private final DrawerLayout drawerLayout;
    private final Toolbar toolbar;
    private final int openDescription;
    private final int closeDescription;
    private boolean drawerIndicatorEnabled = true;
    private int homeAsUpIndicator;
    private View.OnClickListener toolbarNavigationClickListener;
    private final Drawable drawerIndicator;

    public ActionBarDrawerToggle(Activity activity, DrawerLayout drawerLayout, Toolbar toolbar,
                                 int openDrawerContentDescRes, int closeDrawerContentDescRes) {
        this.activity = activity;
        this.drawerLayout = drawerLayout;
        this.toolbar = toolbar;
        this.openDescription = openDrawerContentDescRes;
        this.closeDescription = closeDrawerContentDescRes;
        this.drawerIndicator = new BarsDrawable(activity.getResources().getDisplayMetrics().density);
        if (toolbar != null) {
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (drawerIndicatorEnabled) {
                        toggle();
                    } else if (toolbarNavigationClickListener != null) {
                        toolbarNavigationClickListener.onClick(v);
                    }
                }
            });
        }
    }

    public void setDrawerIndicatorEnabled(boolean enable) {
        drawerIndicatorEnabled = enable;
        syncState();
    }

    /** The icon shown while the drawer indicator is off. */
    public void setHomeAsUpIndicator(int resId) {
        homeAsUpIndicator = resId;
        syncState();
    }

    /** Shows the indicator that matches the drawer. */
    public void syncState() {
        boolean open = drawerLayout.isDrawerOpen(GravityCompat.START);
        Drawable icon = null;
        if (drawerIndicatorEnabled) {
            icon = drawerIndicator;
        } else if (homeAsUpIndicator != 0) {
            icon = activity.getResources().getDrawable(homeAsUpIndicator, activity.getTheme());
        }
        CharSequence description = activity.getString(open ? closeDescription : openDescription);
        if (toolbar != null) {
            if (icon != null) {
                toolbar.setNavigationIcon(icon);
            }
            toolbar.setNavigationContentDescription(description);
        } else if (activity.getActionBar() != null) {
            if (icon != null) {
                activity.getActionBar().setHomeAsUpIndicator(icon);
            }
            activity.getActionBar().setHomeActionContentDescription(description);
        }
    }

    public void setToolbarNavigationClickListener(View.OnClickListener listener) {
        toolbarNavigationClickListener = listener;
    }

    public void onConfigurationChanged(Configuration newConfig) {
        syncState();
    }

    /** Opens or closes the drawer for the home item while the drawer indicator is on. */
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item != null && item.getItemId() == android.R.id.home && drawerIndicatorEnabled) {
            toggle();
            return true;
        }
        return false;
    }

    /**
     * Ignores the drawer lock mode, unlike appcompat, which does not close a drawer locked open or
     * open one locked closed.
     */
    private void toggle() {
        if (drawerLayout.isDrawerVisible(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            drawerLayout.openDrawer(GravityCompat.START);
        }
    }

    /**
     * Empty here, so the icon stays still while the drawer is dragged, unlike appcompat, whose
     * drawer arrow follows slideOffset.
     */
    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {
    }

    /** Called when the drawer has opened; a subclass that overrides it without super skips the sync. */
    @Override
    public void onDrawerOpened(View drawerView) {
        syncState();
    }

    /** Called when the drawer has closed; a subclass that overrides it without super skips the sync. */
    @Override
    public void onDrawerClosed(View drawerView) {
        syncState();
    }

    @Override
    public void onDrawerStateChanged(int newState) {
    }

    /** The drawer indicator: three white bars. */
    private static class BarsDrawable extends Drawable {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final float density;

        BarsDrawable(float density) {
            this.density = density;
            paint.setColor(0xFFFFFFFF);
        }

        @Override
        public void draw(Canvas canvas) {
            android.graphics.Rect b = getBounds();
            float barHeight = 2 * density;
            float left = b.left + 3 * density;
            float right = b.right - 3 * density;
            for (int i = 0; i < 3; i++) {
                float top = b.top + b.height() * (i + 1) / 4f - barHeight / 2;
                canvas.drawRect(left, top, right, top + barHeight, paint);
            }
        }

        @Override
        public int getIntrinsicWidth() {
            return (int) (24 * density);
        }

        @Override
        public int getIntrinsicHeight() {
            return (int) (24 * density);
        }

        @Override
        public void setAlpha(int alpha) {
            paint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            paint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
