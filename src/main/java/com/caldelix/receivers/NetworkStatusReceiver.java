package com.caldelix.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.caldelix.AppHelper;
import com.caldelix.BoundService;
import com.caldelix.MainActivity;
import com.caldelix.Mod_Matches.MyHomeActivity;

public class NetworkStatusReceiver extends BroadcastReceiver {
    /**
     * Both are static, so their state survives across broadcasts. wasConnected starts as the state
     * at registration, so only a later change (not the initial sticky broadcast) is a transition.
     */
    public static boolean wasConnected;
    public static boolean isConnected;
    private static NetworkStatusReceiver registered;

    /** Registers one receiver for the process: from SDK 24 on, manifest receivers no longer get
     *  CONNECTIVITY_CHANGE. Called by MainActivity. */
    public static void register(Context context) {
        if (registered == null) {
            wasConnected = AppHelper.getInstance().isNetworkAvailable(context);
            registered = new NetworkStatusReceiver();
            context.getApplicationContext().registerReceiver(registered, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        try {
            BoundService boundService = BoundService.getInstance();
            isConnected = AppHelper.getInstance().isNetworkAvailable(context);
            if (isConnected) {

                // Reconnects only on an offline-to-online change, so repeated connected broadcasts
                // do nothing.
                if (wasConnected != isConnected) {
                    AppHelper
                            .getInstance()
                            .logError("XXXNETWORKRECEIVERMainActivityXXX",
                                    String.valueOf(MainActivity.instance instanceof MainActivity));

                    AppHelper
                            .getInstance()
                            .logError("XXXNETWORKRECEIVERMyHomeActivityXXX",
                                    String.valueOf(MyHomeActivity.currentInstance instanceof MyHomeActivity));
                    // The order matters: a live MainActivity re-logs in first. The socket is
                    // reconnected only when the home screen is alive.
                    if (MainActivity.instance != null) {
                        MainActivity.instance.loginWithStoredSession();
                    } else if (MainActivity.instance == null & MyHomeActivity.currentInstance == null) {
                        // no screen is open, nothing to reconnect
                    } else if (boundService != null) {
                        boundService.connectSocket();
                    } else {
                        // Starts the service when a screen exists but no service instance does.
                        AppHelper.getInstance().ensureBoundService(context, new String[0]);
                    }

                }
            } else {
                if (boundService != null) {
                    boundService.disconnectSocket();
                }
            }

            // Runs after the branches, so the next broadcast compares against this one. It is
            // skipped if an exception is thrown above.
            wasConnected = isConnected;

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
