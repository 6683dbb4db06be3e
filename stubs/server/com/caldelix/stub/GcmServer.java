// Stand-in for the Google Cloud Messaging server: a push to a member's registered token reaches the app as the
// system delivers it, the com.google.android.c2dm.intent.RECEIVE broadcast to the app's package.
package com.caldelix.stub;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The device here is the app that runs in this JVM (Robolectric's application), so a push to a token goes to it.
 * The data fields are the ones GcmIntentService reads: type, message, partnerid, partnerimage, Title.
 */
public class GcmServer {
    private final BackendServer server;

    GcmServer(BackendServer server) { this.server = server; }

    /** A notification the backend wrote for its owner: its type, text and partner, with the partner's photo. */
    void notification(Map<String, Object> n) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("type", n.get("NOTIFICATIONTYPE"));
        data.put("message", n.get("NOTIFICATIONMESSAGE"));
        data.put("partnerid", n.get("PARTNERID"));
        Map<String, Object> partner = server.state.member(ChatSocket.str(n.get("PARTNERID")));
        List<String> photos = partner == null ? null : server.state.photoIds(partner);
        data.put("partnerimage", photos == null || photos.isEmpty() ? "" : server.photoUrl(photos.get(0)));
        push(ChatSocket.str(n.get("MEMBER")), data);
    }

    /** A chat message that found no open socket: the chatrecive payload's type, text, sender, photo and name. */
    void chat(String memberId, Map<String, Object> payload) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("type", payload.get("notificationtype"));
        data.put("message", payload.get("message"));
        data.put("partnerid", payload.get("userid"));
        data.put("partnerimage", payload.get("partnerimage"));
        data.put("Title", payload.get("partnername"));
        push(memberId, data);
    }

    /** Sends the data to the member's token from module 14 (GCMID); a member without one gets no push. */
    private void push(String memberId, Map<String, Object> data) {
        Map<String, Object> m = server.state.member(memberId);
        // Only whether GCMID is empty matters here, since any token reaches the one app in this
        // JVM, whereas GCM delivers only to the device that registered that token.
        if (m == null || ChatSocket.str(m.get("GCMID")).isEmpty()) return;
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName()).addCategory(app.getPackageName());
        for (Map.Entry<String, Object> e : data.entrySet()) intent.putExtra(e.getKey(), ChatSocket.str(e.getValue()));
        new Handler(Looper.getMainLooper()).post(() -> app.sendBroadcast(intent));
    }
}
