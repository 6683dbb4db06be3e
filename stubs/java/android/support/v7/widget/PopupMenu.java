// Stand-in for appcompat-v7's android.support.v7.widget.PopupMenu.
package android.support.v7.widget;

import android.content.Context;
import android.view.View;

/**
 * Stand-in for appcompat-v7's android.support.v7.widget.PopupMenu, on the framework PopupMenu
 * (getMenuInflater, getMenu, setOnMenuItemClickListener, show and OnMenuItemClickListener come from it).
 */
public class PopupMenu extends android.widget.PopupMenu {

    public PopupMenu(Context context, View anchor) {
        super(context, anchor);
    }
}
