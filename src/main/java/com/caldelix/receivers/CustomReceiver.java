/*
 * Stores a non-null, non-empty "referrer" string extra under the key UTMSOURCE through
 * AppHelper.saveAll. A missing or empty referrer leaves the stored value untouched.
 */
package com.caldelix.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.caldelix.AppHelper;

import java.util.HashMap;

public class CustomReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, Intent i) {
        String referrer = i.getStringExtra("referrer");
        if(referrer!=null&&!referrer.equals("")) {
            HashMap<String, String> map = new HashMap<>();
            map.put("UTMSOURCE", referrer);
            AppHelper.getInstance().saveAll(context, 1, map);
        }
    }
}
