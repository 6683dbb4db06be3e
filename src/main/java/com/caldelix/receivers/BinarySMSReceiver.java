/*
 * Handles an incoming SMS broadcast by rebuilding the message from its PDUs and, if the
 * auto-verification screen's static instance is set, starting server verification. Each PDU's
 * user-data bytes are appended to one string as characters. An OverrideResultReceiver is tied to a
 * Handler on the thread running onReceive, with this receiver as its listener.
 */
package com.caldelix.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.SmsMessage;

import com.caldelix.Mod_Registration.MobileVerificationAuto;
import com.caldelix.httpservice.OverrideResultReceiver;

public class BinarySMSReceiver extends BroadcastReceiver implements
        OverrideResultReceiver.ResultListener {

    @Override
    public void onReceive(Context context, Intent intent) {
        // ---get the SMS message passed in---
        Bundle bundle = intent.getExtras();
        SmsMessage[] msgs = null;
        Handler handler = new android.os.Handler();
        OverrideResultReceiver mReceiver = new OverrideResultReceiver(handler);
        mReceiver.setListener(this);
        String str = "";
        if (bundle != null) {
            // ---retrieve the SMS message received---
            Object[] pdus = (Object[]) bundle.get("pdus");
            msgs = new SmsMessage[pdus.length];
            for (int i = 0; i < msgs.length; i++) {
                msgs[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
                byte[] data = msgs[i].getUserData();
                for (int j = 0; j < data.length; j++) {
                    str += Character.toString((char) data[j]);
                }
            }
            // Verification starts without looking at the message text, once for each broadcast
            // that carries a bundle, and only while the static instance is non-null.
            if (MobileVerificationAuto.instance != null) {
                MobileVerificationAuto.instance.startServerVerification();
            }
        }
    }

    @Override
    public void onResult(int i, Bundle bundle) {

    }
}
