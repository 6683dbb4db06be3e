/*
 * Receives push message broadcasts, logs the incoming intent, and forwards that same intent,
 * retargeted at GcmIntentService in this package, through startWakefulService so a wake lock is
 * held until the service releases it.
 */
package com.caldelix.gcm;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.caldelix.AppHelper;

public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            AppHelper.getInstance().logError("XXXGCMPUSHXXX", intent.toString());
            ComponentName comp = new ComponentName(context.getPackageName(), GcmIntentService.class.getName());
            // setComponent changes the received intent in place and returns it, so the service
            // gets the original extras; any exception is only reported to analytics.
            startWakefulService(context, (intent.setComponent(comp)));
            setResultCode(Activity.RESULT_OK);

        } catch (RuntimeException e) {
            AppHelper.getInstance().reportAnalytics(context, 1, e, "GcmBroadcastReceiver/RuntimeException", new String[0]);
        }catch (Exception e) {
            AppHelper.getInstance().reportAnalytics(context, 1, e, "GcmBroadcastReceiver/GeneralException", new String[0]);
        }
    }
}
