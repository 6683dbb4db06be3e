package com.caldelix.Mod_PrevNext;

/**
 * Listener for notifying the activity
 */
interface PagerActionListener {
    /**
     * An extra of "finish" closes the pager; other values refresh it.
     */
    void onPageAction(int page, String fromActivity, String extra);
}
