/*
 * Runs the app's background parts under Robolectric against a stub backend: setUp takes the
 * backend and the application from TestSupport, member() builds a member with a stored session,
 * and each test then drives receivers, services or activities directly. The tests then poll with
 * TestSupport.waitUntil until the backend state or a shadow shows the result. Static counters in
 * AppHelper and events left on the backend are reset where a test relies on them.
 */
package com.caldelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.TextView;
import android.widget.Toolbar;

import com.caldelix.Mod_Matches.MyHomeActivity;
import com.caldelix.Mod_Settings.SettingNotifications;
import com.caldelix.Mod_Settings.SettingsActivity;
import com.caldelix.gcm.GcmBroadcastReceiver;
import com.caldelix.gcm.GcmIntentService;
import com.caldelix.receivers.CustomReceiver;
import com.caldelix.stub.BackendServer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Push registration and push notifications, install reminders, network changes and the install referrer. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundTest {

    /**
     * Stub backend; tests read and change its state maps directly and lock on state while removing
     * events.
     */
    private BackendServer server;
    private Application app;

    @Before
    public void setUp() {
        server = TestSupport.backend();
        app = TestSupport.grantPermissions();
    }

    /** A registered member (photo, phone, tags) whose stored session logs in to home. */
    private Map<String, Object> member() {
        Map<String, Object> member = server.state.newMember();
        server.state.addPhoto(member, null);
        member.put("MOBILEVERIFIED", "1");
        // Copies the tag ids of member "201" into the new member's list in place, so the member
        // has tags.
        server.state.tagIds(member).addAll(server.state.tagIds(server.state.member("201")));
        TestSupport.storeSession(app, member);
        return member;
    }

    private void home(final Activity main) {
        // peekNextStartedActivity leaves the intent in place while polling; getNextStartedActivity
        // then takes it for the check.
        TestSupport.waitUntil("the home screen", () -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(MyHomeActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theLoginSendsThePushTokenWithModule14() {
        final Map<String, Object> member = member();
        home(Robolectric.buildActivity(MainActivity.class).setup().get());
        // The "" + concatenation turns a missing or non-string GCMID into text; the wait ends once
        // the backend holds a token, which must equal the one stored locally under GCMREGID.
        TestSupport.waitUntil("the token on the backend", () -> !"".equals("" + member.getOrDefault("GCMID", "")));
        assertEquals(member.get("GCMID"), AppHelper.getInstance().getStringValue(app, 1, "GCMREGID"));
    }

    @Test
    public void aPushPostsANotificationThatOpensItsScreenUnlessTurnedOff() throws Exception {
        member();
        final NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        push("Priya likes you");
        TestSupport.waitUntil("the notification", () -> shadowOf(manager).getAllNotifications().size() == 1);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals(AppHelper.getInstance().buildNotificationIntent(app, "101", "", "1").getComponent(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent());

        // With NOTIFICATIONLIKE set to "0", the second push must post nothing; the sleep gives any
        // posting from it time before the count is read.
        AppHelper.getInstance().saveString(app, 1, "NOTIFICATIONLIKE", "0");
        push("Ananya likes you");
        Thread.sleep(500);
        TestSupport.waitUntil("the looper", () -> true);
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
    }

    private void push(String message) throws Exception {
        // Delivers a type 1 push for partner 101 to the receiver, takes the service intent it
        // started, and runs onHandleIntent by reflection because it is protected; the work then
        // runs on the test thread.
        new GcmBroadcastReceiver().onReceive(app, new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("type", "1").putExtra("message", message).putExtra("partnerid", "101").putExtra("partnerimage", ""));
        Intent started = shadowOf(app).getNextStartedService();
        GcmIntentService service = Robolectric.buildIntentService(GcmIntentService.class, started).create().get();
        java.lang.reflect.Method handle = GcmIntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
        handle.setAccessible(true);
        handle.invoke(service, started);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aLikeAtTheBackendIsPushedUnderTheShownNameAndRaisesTheBellOnTheOpenHomeScreen() {
        final Map<String, Object> member = member();
        // notificationCounter is static and shared across tests, so it starts from 0 here.
        AppHelper.notificationCounter = 0;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Home is built from the intent MainActivity started, so it opens with the extras the
        // login gives it.
        final MyHomeActivity home = Robolectric.buildActivity(MyHomeActivity.class, TestSupport.nextStarted(main)).setup().get();
        TestSupport.waitUntil("the token on the backend", () -> !"".equals("" + member.getOrDefault("GCMID", "")));
        Map<String, Object> zoya = server.state.newMember();
        zoya.put("NAME", "Zoya Khan");
        ((Map<String, String>) zoya.get("SETTINGS")).put("NOTIFICATIONMASKNAME", "1"); // she hides her name
        server.state.like((String) zoya.get("ID"), (String) member.get("ID"));
        TestSupport.handlePush(app);
        final NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        TestSupport.waitUntil("the notification", () -> shadowOf(manager).size() == 1);
        assertEquals("Zoya K. likes you.", String.valueOf(shadowOf(manager).getAllNotifications().get(0).tickerText));
        // Reads the count in the bell's action view of the app bar menu; it must reach "1" while
        // home is open.
        TestSupport.waitUntil("the bell", () -> "1".equals(((TextView) ((Toolbar) home.findViewById(R.id.app_bar)).getMenu()
                .findItem(R.id.myMatchesNotification).getActionView().findViewById(R.id.notify_cnt)).getText().toString()));
    }

    /** The install service with a "day" of 200 ms; the backend forgets earlier tests' reminders. */
    private InstallService installService() throws Exception {
        // Module 54 events left by earlier tests are removed under the state lock, so reminders()
        // counts only this test's.
        synchronized (server.state) {
            server.state.events.removeIf(e -> Integer.valueOf(54).equals(e.get("module")));
        }
        InstallService service = Robolectric.buildService(InstallService.class).create().get();
        // Sets the timing fields by reflection to 200, 200, 800 and 1400 ms, which the reminders
        // then report as their intervals.
        for (String[] f : new String[][]{{"dayMillis", "200"}, {"elapsedMillis", "200"}, {"fourDaysMillis", "800"}, {"weekMillis", "1400"}}) {
            Field field = InstallService.class.getDeclaredField(f[0]);
            field.setAccessible(true);
            field.setInt(service, Integer.parseInt(f[1]));
        }
        return service;
    }

    /** The intervals of the install reminders (module 54) the backend got. */
    private List<Object> reminders() {
        List<Object> intervals = new ArrayList<>();
        // Iterates over a copy so events added from another thread during the loop cannot break
        // the iteration.
        for (Map<String, Object> e : new ArrayList<>(server.state.events)) {
            if (Integer.valueOf(54).equals(e.get("module"))) intervals.add(e.get("TIMEINTERVAL"));
        }
        return intervals;
    }

    @Test
    public void installRemindersGoOnDaysOneFourAndSevenAndStopAtLogin() throws Exception {
        // no GCM id stored yet: each reminder registers first, on another thread
        InstallService service = installService();
        service.onStartCommand(new Intent(app, InstallService.class), 0, 1);
        TestSupport.waitUntil("three reminders", () -> reminders().size() == 3);
        // The three reminders carry the scaled day one, day four and day seven intervals, in that
        // order.
        assertEquals("[200, 800, 1400]", reminders().toString());

        member();
        home(Robolectric.buildActivity(MainActivity.class).setup().get());
        // A login must stop the install service, so the app records a stopped service.
        assertNotNull(shadowOf(app).getNextStoppedService());
    }

    @Test
    public void aSecondStartCommandLeavesOneReminderTimerWhichTheLoginStops() throws Exception {
        AppHelper.getInstance().saveString(app, 1, "GCMREGID", "stored-token"); // reminders send at once
        InstallService service = installService();
        service.onStartCommand(new Intent(app, InstallService.class), 0, 1);
        // A second start with id 2; the 2 s sleep is longer than the 1400 ms week, so a timer of
        // the first start that survived the stop would send more than one reminder.
        service.onStartCommand(new Intent(app, InstallService.class), 0, 2);
        AppHelper.getInstance().stopInstallService(app);
        Thread.sleep(2000);
        TestSupport.waitUntil("the looper", () -> true);
        Thread.sleep(500);
        // at most the day-one reminder that the restart's first tick may send
        assertTrue(reminders().toString(), reminders().size() <= 1);
    }

    @Test
    public void theStatusTimersOfEveryStartStopWhenTheServiceIsDestroyed() throws Exception {
        // The controller lets the same service be started twice and then destroyed.
        org.robolectric.android.controller.ServiceController<BoundService> controller = Robolectric.buildService(BoundService.class).create();
        Field interval = BoundService.class.getDeclaredField("updateFlagInterval");
        interval.setAccessible(true);
        // 200 ms status interval, so the 1 s sleep below spans about five ticks.
        interval.setInt(controller.get(), 200);
        controller.startCommand(0, 1).startCommand(0, 2).destroy();
        // Cleared after destroy; if it is still "" after the sleep, no timer of either start wrote
        // it again.
        AppHelper.getInstance().saveString(app, 1, "APPOPENED", "");
        Thread.sleep(1000);
        assertEquals("", AppHelper.getInstance().getStringValue(app, 1, "APPOPENED"));
    }

    @Test
    public void aScreenReportsTheAppOpenOnResumeAndClosedOnDestroy() {
        final Map<String, Object> member = member();
        Robolectric.buildService(BoundService.class).create();
        org.robolectric.android.controller.ActivityController<SettingsActivity> screen = Robolectric.buildActivity(SettingsActivity.class).setup();
        // Setting up one screen must report the app as open ("1") to the backend.
        TestSupport.waitUntil("the open status on the backend", () -> "1".equals(member.get("APPOPENED")));
        // back from a second screen: this one resumes before the second is destroyed
        screen.pause();
        org.robolectric.android.controller.ActivityController<SettingNotifications> second = Robolectric.buildActivity(SettingNotifications.class).setup();
        screen.stop();
        // The backend value is cleared so that a new open report can be seen.
        member.put("APPOPENED", "");
        second.pause();
        // The first screen resumes before the second is destroyed; the local value must stay "1",
        // so the second's destroy did not report the app closed.
        screen.restart().start().resume();
        second.stop().destroy();
        assertEquals("1", AppHelper.getInstance().getStringValue(app, 1, "APPOPENED"));
        TestSupport.waitUntil("the open status again", () -> "1".equals(member.get("APPOPENED")));
        screen.pause().stop().destroy();
        // Only after the last screen is destroyed does the backend get "0".
        TestSupport.waitUntil("the closed status on the backend", () -> "0".equals(member.get("APPOPENED")));
        assertEquals("0", AppHelper.getInstance().getStringValue(app, 1, "APPOPENED"));
    }

    @Test
    public void comingBackOnlineLogsInFromTheIntroScreen() {
        member();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The network is down before MainActivity starts, so no login may happen.
        shadowOf(connectivity.getActiveNetworkInfo()).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // the system tells of the loss too (the receiver may be registered by an earlier test's start)
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(main).peekNextStartedActivity());

        // Restoring the connection and broadcasting the change must log in and open home.
        shadowOf(connectivity.getActiveNetworkInfo()).setConnectionStatus(NetworkInfo.State.CONNECTED);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        home(main);
    }

    @Test
    public void theInstallReferrerIsStoredAndAnEmptyOneKeepsIt() {
        // The first referrer is stored under UTMSOURCE; the second, empty one must not overwrite
        // it.
        new CustomReceiver().onReceive(app, new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=campaign"));
        new CustomReceiver().onReceive(app, new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", ""));
        assertEquals("utm_source=campaign", AppHelper.getInstance().getStringValue(app, 1, "UTMSOURCE"));
    }
}
