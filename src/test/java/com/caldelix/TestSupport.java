package com.caldelix;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.caldelix.gcm.GcmIntentService;
import com.caldelix.stub.BackendServer;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Test setup shared by the app's tests: the replacement backend on loopback, the caldelix.server
 * setting that points the app at it, the runtime permissions a user grants, and bounded waits for
 * the app's worker threads.
 */
public final class TestSupport {

    /**
     * Kept static so every test in the JVM shares one backend.
     */
    private static BackendServer server;

    private TestSupport() {
    }

    /** Starts the backend once and points the app at it; call before the app's classes load. */
    public static synchronized BackendServer backend() {
        // Only the first call starts the backend; later calls return the same instance.
        if (server == null) {
            try {
                server = BackendServer.start();
            } catch (Exception e) {
                throw new AssertionError("backend did not start", e);
            }
            // The property can be set only after start, once hostPort is known, and it must be set
            // before the app's classes read it.
            System.setProperty("caldelix.server", server.hostPort());
        }
        return server;
    }

    /** Grants what the app asks for at its start, as a user would. */
    public static Application grantPermissions() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE, Manifest.permission.RECEIVE_SMS,
                Manifest.permission.SEND_SMS, Manifest.permission.READ_SMS, Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.POST_NOTIFICATIONS);
        return app;
    }

    /**
     * Stores a member's session (id, encryption id, token) as the app's login keeps it, with any
     * extra key/value pairs, and returns what it stored.
     */
    public static HashMap<String, String> storeSession(Application app, Map<String, Object> member, String... extras) {
        HashMap<String, String> session = new HashMap<>();
        session.put("MEMBER_ID", (String) member.get("ID"));
        session.put("MEMBER_ENCRYPTIONID", (String) member.get("ENCID"));
        session.put("MEMBER_TOKENID", (String) member.get("TOKENID"));
        // Extras are read as key/value pairs, and an odd trailing key is ignored.
        for (int i = 0; i + 1 < extras.length; i += 2) {
            session.put(extras[i], extras[i + 1]);
        }
        AppHelper.getInstance().saveAll(app, 1, session);
        return session;
    }

    /** Waits for the screen that the activity starts next, and takes it. */
    public static Intent nextStarted(final Activity activity) {
        // peek leaves the intent queued; get removes it, so the next call sees the screen after
        // this one.
        waitUntil("the next screen", () -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Waits for the push service that the app's GcmBroadcastReceiver starts, and runs it as the system would. */
    public static void handlePush(final Application app) {
        final Intent[] push = new Intent[1];
        waitUntil("a push", () -> {
            // Started services are drained until the push service appears; any others taken along
            // the way are dropped.
            for (Intent s = shadowOf(app).getNextStartedService(); s != null && push[0] == null; s = shadowOf(app).getNextStartedService()) {
                push[0] = s.getComponent().getClassName().equals(GcmIntentService.class.getName()) ? s : null;
            }
            return push[0] != null;
        });
        // Runs the service with flags 0 and start id 1, as the system would after a start request.
        Robolectric.buildIntentService(GcmIntentService.class, push[0]).create().startCommand(0, 1);
    }

    /** Takes the device off the network. */
    public static void offline(Application app) {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
    }

    /** Runs the main looper until the condition holds, for at most 20 seconds. */
    public static void waitUntil(String what, Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            // Runs queued main-looper tasks so that results posted back from worker threads are
            // handled.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                if (Boolean.TRUE.equals(condition.call())) {
                    return;
                }
                // The short sleep gives worker threads time to make progress between checks.
                Thread.sleep(25);
            } catch (Exception e) {
                // An exception thrown by the condition fails the test at once, labelled with what
                // was awaited.
                throw new AssertionError(what, e);
            }
        }
        fail("timed out waiting for " + what);
    }
}
