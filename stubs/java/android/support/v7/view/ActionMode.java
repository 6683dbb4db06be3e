// Stand-in for appcompat-v7's android.support.v7.view.ActionMode.
package android.support.v7.view;

import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

/** Stand-in for appcompat-v7's android.support.v7.view.ActionMode (started by f.startSupportActionMode). */
public abstract class ActionMode {

    public abstract MenuInflater getMenuInflater();

    public abstract void finish();

    /** Stand-in for ActionMode.Callback. */
    public interface Callback {
        boolean onCreateActionMode(ActionMode mode, Menu menu);

        boolean onPrepareActionMode(ActionMode mode, Menu menu);

        boolean onActionItemClicked(ActionMode mode, MenuItem item);

        void onDestroyActionMode(ActionMode mode);
    }
}
