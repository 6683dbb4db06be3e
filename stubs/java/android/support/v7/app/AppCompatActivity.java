// Stand-in for appcompat-v7's AppCompatActivity.
package android.support.v7.app;

import android.support.v4.app.FragmentActivity;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

/**
 * Stand-in for appcompat-v7's AppCompatActivity: a support-v4 FragmentActivity whose support
 * action bar is the framework one on the given Toolbar.
 */
public class AppCompatActivity extends FragmentActivity {

    private ActionBar supportActionBar;

    public void setSupportActionBar(Toolbar toolbar) {
        setActionBar(toolbar);
    }

    public ActionBar getSupportActionBar() {
        if (supportActionBar == null) {
            supportActionBar = new ActionBar(this);
        }
        return supportActionBar;
    }

    /** startSupportActionMode(Callback), carried by the framework action mode. */
    public ActionMode startSupportActionMode(final ActionMode.Callback callback) {
        // Every callback gets this one wrapper, and its framework mode is set at each call. Unlike
        // appcompat's ActionMode, the wrapper offers only getMenuInflater and finish.
        final FrameworkMode mode = new FrameworkMode();
        android.view.ActionMode started = startActionMode(new android.view.ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(android.view.ActionMode m, Menu menu) {
                mode.mode = m;
                return callback.onCreateActionMode(mode, menu);
            }

            @Override
            public boolean onPrepareActionMode(android.view.ActionMode m, Menu menu) {
                mode.mode = m;
                return callback.onPrepareActionMode(mode, menu);
            }

            @Override
            public boolean onActionItemClicked(android.view.ActionMode m, MenuItem item) {
                mode.mode = m;
                return callback.onActionItemClicked(mode, item);
            }

            @Override
            public void onDestroyActionMode(android.view.ActionMode m) {
                callback.onDestroyActionMode(mode);
            }
        });
        return started == null ? null : mode;
    }

    private static class FrameworkMode extends ActionMode {
        android.view.ActionMode mode;

        @Override
        public MenuInflater getMenuInflater() {
            return mode.getMenuInflater();
        }

        @Override
        public void finish() {
            mode.finish();
        }
    }
}
