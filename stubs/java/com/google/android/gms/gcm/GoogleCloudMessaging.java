// Stand-in for Google Cloud Messaging's GoogleCloudMessaging.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

import java.io.IOException;

/**
 * Stand-in for Google Cloud Messaging's GoogleCloudMessaging: registration gives a token made
 * from the app and the sender id; a message's type is its "message_type" extra, or "gcm".
 */
public class GoogleCloudMessaging {

    public static final String MESSAGE_TYPE_MESSAGE = "gcm";

    private final Context context;

    private GoogleCloudMessaging(Context context) {
        this.context = context;
    }

    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging(context.getApplicationContext() != null ? context.getApplicationContext() : context);
    }

    /**
     * Made locally with no network call, unlike GCM registration.
     */
    public String register(String... senderIds) throws IOException {
        String key = context.getPackageName() + ":" + String.join(",", senderIds);
        return "gcm-" + Integer.toHexString(key.hashCode());
    }

    public String getMessageType(Intent intent) {
        String type = intent.getStringExtra("message_type");
        return type != null ? type : MESSAGE_TYPE_MESSAGE;
    }
}
