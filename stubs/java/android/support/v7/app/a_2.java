// Stand-in for appcompat-v7's ActionBar (obfuscated name a_2), returned by f.c().
package android.support.v7.app;

import android.app.ActionBar;
import android.app.Activity;

/**
 * Stand-in for appcompat-v7's ActionBar (obfuscated name {@code a_2}), as returned by
 * {@code f.c()}: it passes each call to the activity's framework action bar.
 */
public class a_2 {

    private final Activity activity;

    a_2(Activity activity) {
        this.activity = activity;
    }

    /** setDisplayHomeAsUpEnabled(boolean). */
    public void a(boolean showHomeAsUp) {
        ActionBar bar = activity.getActionBar();
        if (bar != null) {
            bar.setDisplayHomeAsUpEnabled(showHomeAsUp);
        }
    }

    /** setHomeButtonEnabled(boolean). */
    public void b(boolean enabled) {
        ActionBar bar = activity.getActionBar();
        if (bar != null) {
            bar.setHomeButtonEnabled(enabled);
        }
    }

    /** setTitle(CharSequence). */
    public void a(CharSequence title) {
        ActionBar bar = activity.getActionBar();
        if (bar != null) {
            bar.setTitle(title);
        } else {
            activity.setTitle(title);
        }
    }
}
