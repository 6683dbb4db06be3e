/*
 * Tests the drawer screens under Robolectric against a stub backend. member() creates a member
 * liked by one other member and stores their session; login() starts MainActivity, optionally with
 * a link intent, and returns the activity it starts. started() drains the app's started activities
 * to find one of a given class. The tests check the side menu rows, the toolbar bell and chat
 * counts fed by a push and a socket broadcast, the mailer link codes, and the menu of a drawer
 * screen.
 */
package com.caldelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;
import android.widget.Toolbar;

import com.caldelix.Mod_Chat.ChatActivity;
import com.caldelix.Mod_EditProfile.TrustBadgeHome;
import com.caldelix.Mod_Listall.ListallActivity;
import com.caldelix.Mod_Listall.NotificationActivity;
import com.caldelix.Mod_Matches.MyHomeActivity;
import com.caldelix.Mod_Settings.SettingNotifications;
import com.caldelix.Mod_Settings.SettingsActivity;
import com.caldelix.gcm.GcmIntentService;
import com.caldelix.stub.BackendServer;

import java.time.Duration;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The side menu, the toolbar of the drawer screens and the mailer links. */
@RunWith(RobolectricTestRunner.class)
public class CoreTest {

    private BackendServer server;
    private Application app;

    @Before
    public void setUp() {
        server = TestSupport.backend();
        app = TestSupport.grantPermissions();
    }

    /** A member of our own, liked by one other, with a stored session. */
    private Map<String, Object> member() {
        Map<String, Object> me = server.state.newMember();
        me.put("NAME", "Meenakshi Sundaram Iyer");
        me.put("AGE", "29");
        me.put("LOCATION", "Pune");
        me.put("GENDER", "F");
        me.put("MOBILEVERIFIED", "1");
        server.state.tagIds(me).add("1");
        // One other new member likes this member, which gives the likes-received badge its count
        // of 1.
        server.state.like((String) server.state.newMember().get("ID"), (String) me.get("ID"));
        TestSupport.storeSession(app, me);
        return me;
    }

    /** The app's start logs the stored session in; returns the screen it opens next. */
    private Intent login(Intent start) {
        // start may be null for a plain launch or carry a mailer link.
        final MainActivity main = Robolectric.buildActivity(MainActivity.class, start).setup().get();
        TestSupport.waitUntil("the login", () -> shadowOf(main).peekNextStartedActivity() != null);
        return shadowOf(main).getNextStartedActivity();
    }

    private Intent started(String className) {
        // Idles the main looper 250 ms so delayed starts happen; intents of other classes found
        // before the match are consumed and lost.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        for (Intent next = shadowOf(app).getNextStartedActivity(); next != null; next = shadowOf(app).getNextStartedActivity()) {
            if (next.getComponent() != null && next.getComponent().getClassName().equals(className)) {
                return next;
            }
        }
        return null;
    }

    @Test
    public void sideMenuShowsTheMemberAndOpensEachRow() {
        Map<String, Object> me = member();
        login(null);
        SettingsActivity screen = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // The name is cut to its first 16 characters, "Meenakshi Sundar", followed by "...".
        assertEquals("Meenakshi Sundar...", ((TextView) screen.findViewById(R.id.lp_member_name)).getText().toString());
        // The location line joins AGE and LOCATION as "29, Pune".
        assertEquals("29, Pune", ((TextView) screen.findViewById(R.id.lp_member_location)).getText().toString());
        TextView badge = (TextView) screen.findViewById(R.id.member_likereceived);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("1", badge.getText().toString());

        View rows = screen.findViewById(R.id.lp_list_item);
        rows.findViewWithTag("likes_received").performClick();
        // Likes received opens the list with PageShow "2" and connections with "10"; the chat
        // button below also uses "10".
        assertEquals("2", started(ListallActivity.class.getName()).getStringExtra("PageShow"));
        rows.findViewWithTag("connections").performClick();
        assertEquals("10", started(ListallActivity.class.getName()).getStringExtra("PageShow"));
        rows.findViewWithTag("more").performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        // The "more" row reveals the rate and feedback rows.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.lp_rate).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.lp_feedback).getVisibility());

        screen.findViewById(R.id.editphotolink).performClick();
        Intent own = started(MyHomeActivity.class.getName());
        // The own-photo link opens MyHomeActivity for the member's own id with the SELFPROFILE
        // page.
        assertEquals(me.get("ID"), own.getStringExtra("PARTNER_ID_FROM_INTENT_EXTRA"));
        assertEquals("SELFPROFILE", own.getStringExtra("FROM_PAGE_FROM_INTENT_EXTRA"));
    }

    @Test
    public void toolbarCountsRiseWithPushAndSocketAndResetWhenOpened() {
        member();
        login(null);
        // These counters and pendingIds are static, so they are reset before the push and the
        // socket event are counted.
        AppHelper.notificationCounter = 0;
        AppHelper.conversationCount = 0;
        AppHelper.pendingIds.clear();
        Intent push = new Intent().putExtra("type", "1").putExtra("message", "Someone liked you").putExtra("partnerid", "201");
        // A type 1 push run through GcmIntentService must raise notificationCounter to 1 and post
        // one notification.
        Robolectric.buildIntentService(GcmIntentService.class, push).create().startCommand(0, 1);
        TestSupport.waitUntil("the push to count", () -> AppHelper.notificationCounter == 1);
        final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        TestSupport.waitUntil("the push notification", () -> shadowOf(notifications).size() == 1);
        // setPackage limits the chat broadcast to this app's receivers; the NOTIFY payload must
        // raise conversationCount and post a second notification.
        app.sendBroadcast(new Intent("com.caldelix.intent.action.CHAT_RECEIVED").setPackage(app.getPackageName())
                .putExtra("event", "chatrecive")
                .putExtra("data", "{\"type\":\"NOTIFY\",\"userid\":\"201\",\"message\":\"Hi\",\"msgtype\":\"0\","
                        + "\"notificationtype\":\"2\",\"partnerimage\":\"\",\"partnername\":\"Rahul\"}"));
        TestSupport.waitUntil("the socket event to count", () -> AppHelper.conversationCount == 1);
        TestSupport.waitUntil("the chat notification", () -> shadowOf(notifications).size() == 2);

        SettingsActivity screen = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        Toolbar toolbar = (Toolbar) screen.findViewById(R.id.app_bar);
        assertEquals(screen.getString(R.string.title_activity_settings), toolbar.getTitle().toString());
        Menu menu = toolbar.getMenu();
        View bell = menu.findItem(R.id.myMatchesNotification).getActionView();
        View chats = menu.findItem(R.id.myMatchesChat).getActionView();
        assertEquals("1", ((TextView) bell.findViewById(R.id.notify_cnt)).getText().toString());
        assertEquals("1", ((TextView) chats.findViewById(R.id.conversation_cnt)).getText().toString());

        // Tapping the bell opens NotificationActivity and resets its counter to 0.
        bell.findViewById(R.id.myMatchesNotificationLayout).performClick();
        assertEquals(NotificationActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertEquals(0, AppHelper.notificationCounter);
        // Tapping the chat count opens the connections list from the menu and clears both the
        // count and pendingIds.
        chats.findViewById(R.id.myMatchesConveratioNotificationLayout).performClick();
        Intent list = shadowOf(screen).getNextStartedActivity();
        assertEquals("10", list.getStringExtra("PageShow"));
        assertEquals("Menu", list.getStringExtra("PageFrom"));
        assertEquals(0, AppHelper.conversationCount);
        assertTrue(AppHelper.pendingIds.isEmpty());

        // A received like shows the notice icon until the hamburger is tapped once; that tap opens the drawer.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof android.widget.ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        assertEquals("1", AppHelper.getInstance().getStringValue(app, 1, "MENUTOGGLE"));
        // The drawer slides in while the window is drawn (DrawerLayout settles in computeScroll).
        android.graphics.Canvas canvas = new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(480, 800, android.graphics.Bitmap.Config.ARGB_8888));
        // 60 frames of 16 ms, each drawn, let the drawer finish sliding before it is checked.
        for (int frame = 0; frame < 60; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            screen.getWindow().getDecorView().draw(canvas);
        }
        assertTrue(screen.drawerLayout.isDrawerOpen(android.view.Gravity.LEFT));
    }

    @Test
    public void mailerLinksOpenTheScreensTheirCodesName() {
        String id = (String) member().get("ID");
        // The link code LB with the member's id must lead, after login and home's create, to the
        // likes-received list (PageShow "2").
        Intent home = login(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.app-host.example/?L=LB&M=" + id)));
        MyHomeActivity homeScreen = Robolectric.buildActivity(MyHomeActivity.class, home).create().get();
        Intent likedBy = started(ListallActivity.class.getName());
        assertNotNull(likedBy);
        assertEquals("2", likedBy.getStringExtra("PageShow"));

        // TB opens TrustBadgeHome, CP with P=201 opens a chat with partner 201, and NL with M=201,
        // not the stored member's id, starts nothing.
        AppHelper.getInstance().handleMailerLink(homeScreen, "http://www.app-host.example/?L=TB&M=" + id);
        assertEquals(TrustBadgeHome.class.getName(), shadowOf(homeScreen).getNextStartedActivity().getComponent().getClassName());
        AppHelper.getInstance().handleMailerLink(homeScreen, "http://www.app-host.example/?L=CP&M=" + id + "&P=201");
        Intent chat = shadowOf(homeScreen).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("201", chat.getStringExtra("PartnerId"));
        AppHelper.getInstance().handleMailerLink(homeScreen, "http://www.app-host.example/?L=NL&M=201");
        assertNull(shadowOf(homeScreen).getNextStartedActivity());
    }

    @Test
    public void aDrawerScreenKeepsItsMenuAfterAScreenWithoutDrawerOpened() {
        member();
        login(null);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Another screen is opened after the settings screen; rebuilding the settings menu
        // afterwards must still give the bell and a visible chat item.
        Robolectric.buildActivity(SettingNotifications.class).setup();
        settings.invalidateOptionsMenu();
        shadowOf(Looper.getMainLooper()).idle();
        Menu menu = ((Toolbar) settings.findViewById(R.id.app_bar)).getMenu();
        assertNotNull(menu.findItem(R.id.myMatchesNotification));
        assertTrue(menu.findItem(R.id.myMatchesChat).isVisible());
    }
}
