/*
 * Drives the chat screen end to end against a stub backend, with the app as one member and a raw
 * socket.io 0.9 client as the other. setUp creates two members who like each other and stores one
 * as the app's session. It then lets MainActivity log in and bring up BoundService, and connects
 * the partner's client. Each test either acts on the app's screens and waits for the event the
 * partner's client collects in otherGot, or emits events as the partner and waits for the app's
 * screens, notifications and backend state to change. The helpers read rows through the static
 * ChatActivity.adapter, so they see only the chat opened last. Socket traffic arrives on other
 * threads, so every check that depends on it goes through TestSupport.waitUntil.
 */
package com.caldelix.Mod_Chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.caldelix.AppHelper;
import com.caldelix.BoundService;
import com.caldelix.MainActivity;
import com.caldelix.Mod_Matches.MyHomeActivity;
import com.caldelix.Mod_Settings.SettingNotifications;
import com.caldelix.R;
import com.caldelix.TestSupport;
import com.caldelix.stub.BackendServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URI;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Chat between two members: the app as one member, the app's own socket client as the other. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    private BackendServer server;
    private Application app;
    private String me, partner;
    private OtherMember other;
    /**
     * Holds each event the partner's client received as {event name, first argument as text}.
     * onMessage adds to it on the websocket's reader thread while the test thread reads it, hence
     * the synchronized wrapper.
     */
    private final List<String[]> otherGot = Collections.synchronizedList(new ArrayList<String[]>());

    @Before
    public void setUp() throws Exception {
        server = TestSupport.backend();
        app = TestSupport.grantPermissions();
        if (BoundService.getInstance() != null) {
            // a service left by an earlier test belongs to that test's application
            BoundService.getInstance().onDestroy();
        }
        // The app's member is marked mobile-verified and given tag id "1". The partner only gets a
        // name, which the history test later expects in the toolbar.
        Map<String, Object> mine = server.state.newMember(), theirs = server.state.newMember();
        mine.put("MOBILEVERIFIED", "1");
        theirs.put("NAME", "Rahul Menon");
        server.state.tagIds(mine).add("1");
        me = (String) mine.get("ID");
        partner = (String) theirs.get("ID");
        // Likes are recorded in both directions on the backend before the app logs in.
        server.state.like(me, partner);
        server.state.like(partner, me);
        TestSupport.storeSession(app, mine);
        // The app's start logs in and starts the chat service
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Login runs asynchronously; it counts as done once MainActivity has started its next
        // screen.
        TestSupport.waitUntil("the login", () -> shadowOf(main).peekNextStartedActivity() != null);
        // Robolectric only records startService calls without running them. If the app has not
        // created the service itself, the queued BoundService intent is created and started here
        // by hand. Other queued service intents are taken off the queue and ignored.
        if (BoundService.getInstance() == null) {
            for (Intent s = shadowOf(app).getNextStartedService(); s != null; s = shadowOf(app).getNextStartedService()) {
                if (s.getComponent().getClassName().equals(BoundService.class.getName())) {
                    Robolectric.buildService(BoundService.class, s).create().startCommand(0, 1);
                }
            }
        }
        // The partner connects only after the app, then announces itself with loginentry, carrying
        // its id and display name.
        other = new OtherMember();
        other.emit("loginentry", new JSONObject().put("userid", partner).put("membername", theirs.get("NAME")));
    }

    @After
    public void tearDown() {
        // Only the partner's websocket is closed here; the app's BoundService is torn down at the
        // start of the next setUp instead.
        other.close();
    }

    /** The other member's app on its own socket.io 0.9 connection (handshake, then the websocket). */
    private class OtherMember extends WebSocketClient {
        /**
         * The websocket URL carries the session id from an HTTP handshake made first.
         * connectBlocking waits until the socket is open, so emit can be called as soon as the
         * constructor returns.
         */
        OtherMember() throws Exception {
            super(URI.create("ws://" + server.hostPort() + "/socket.io/1/websocket/" + handshake()));
            connectBlocking();
        }

        @Override
        public void onMessage(String text) {
            // A socket.io 0.9 frame is type:id:endpoint:data. Limiting the split to four parts
            // keeps any colons inside the JSON data in packet[3].
            String[] packet = text.split(":", 4);
            try {
                // Type 5 is an event frame. Only its name and the first element of args are kept,
                // turned into text so find can match substrings of it.
                if (packet[0].equals("5")) {
                    JSONObject event = new JSONObject(packet[3]);
                    otherGot.add(new String[]{event.getString("name"), event.getJSONArray("args").get(0).toString()});
                } else if (packet[0].equals("2")) {
                    send("2::");
                }
            } catch (Exception e) {
                // A frame that fails to parse is stored under the name "garbage" rather than
                // thrown on the websocket thread. find matches it only if a caller looks for that
                // name.
                otherGot.add(new String[]{"garbage", text});
            }
        }

        /**
         * Sends an event frame with empty id and endpoint and a one-element args array, the same
         * frame shape onMessage parses.
         */
        void emit(String event, Object arg) throws Exception {
            send("5:::" + new JSONObject().put("name", event).put("args", new JSONArray().put(arg)));
        }

        /**
         * WebSocketClient declares these callbacks abstract; the partner's client needs nothing
         * from them.
         */
        @Override
        public void onOpen(ServerHandshake handshake) { }

        @Override
        public void onClose(int code, String reason, boolean remote) { }

        @Override
        public void onError(Exception ex) { }
    }

    /**
     * The socket.io 0.9 handshake body is colon-separated with the session id first, so
     * split(":")[0] is that id. The \A delimiter makes Scanner return the whole stream as one
     * token.
     */
    private String handshake() throws Exception {
        InputStream in = new URL("http://" + server.hostPort() + "/socket.io/1/").openStream();
        String body = new java.util.Scanner(in, "UTF-8").useDelimiter("\\A").next();
        in.close();
        return body.split(":")[0];
    }

    /**
     * Opens the chat with the partner's id and an empty image. It then waits until BoundService's
     * static socket client is connected and partnerName is filled. partnerName is static, so a
     * chat opened earlier in the same test can already satisfy that second wait.
     */
    private ActivityController<ChatActivity> openChat() {
        Intent intent = new Intent(app, ChatActivity.class).putExtra("PartnerId", partner).putExtra("PartnerImage", "");
        ActivityController<ChatActivity> chat = Robolectric.buildActivity(ChatActivity.class, intent).setup();
        TestSupport.waitUntil("the app's socket", () -> BoundService.socketClient != null && BoundService.socketClient.isConnected());
        TestSupport.waitUntil("the partner's name", () -> !ChatActivity.partnerName.isEmpty());
        return chat;
    }

    /**
     * Assumes the list has at least one row; the newest row is the last index.
     */
    private ChatMessage last() {
        return (ChatMessage) ChatActivity.adapter.getItem(ChatActivity.adapter.getCount() - 1);
    }

    private boolean shows(String text) {
        return times(text) > 0;
    }

    /**
     * Returns the first row whose content matches, or -1. String.valueOf turns a null content into
     * "null" rather than throwing.
     */
    private int indexOf(String text) {
        for (int i = 0; i < ChatActivity.adapter.getCount(); i++) {
            if (String.valueOf(((ChatMessage) ChatActivity.adapter.getItem(i)).content).equals(text)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Counts every matching row, so a message delivered twice but merged into one row gives 1.
     */
    private int times(String text) {
        int shown = 0;
        for (int i = 0; i < ChatActivity.adapter.getCount(); i++) {
            if (String.valueOf(((ChatMessage) ChatActivity.adapter.getItem(i)).content).equals(text)) {
                shown++;
            }
        }
        return shown;
    }

    /**
     * Waits for a matching event, then looks it up again to return it. The first matching event
     * wins, so the part should be unique among the events received in that test.
     */
    private String otherReceived(final String event, final String part) {
        TestSupport.waitUntil("the other member to get " + event + " " + part, () -> find(event, part) != null);
        return find(event, part);
    }

    /**
     * Iterating a synchronizedList is not atomic on its own, so the list's lock is held for the
     * whole loop.
     */
    private String find(String event, String part) {
        synchronized (otherGot) {
            for (String[] got : otherGot) {
                if (got[0].equals(event) && got[1].contains(part)) {
                    return got[1];
                }
            }
        }
        return null;
    }

    /**
     * Builds the sendmsg payload as the partner sends it: from partner to me, iceid "0", anonymous
     * "0". The nanoTime suffix keeps tmpuniqid distinct even when the same text is sent twice.
     */
    private JSONObject fromOther(String text, String type) throws Exception {
        return new JSONObject().put("userid", partner).put("rid", me).put("message", text).put("msgtype", type).put("iceid", "0")
                .put("tmpuniqid", partner + "-" + System.nanoTime()).put("anonymous", "0");
    }

    @Test
    public void openingAChatShowsTheHistoryThePartnerAndTheOnlineState() {
        // A message stored on the server before the chat opens must come back as history.
        server.state.addMessage(partner, me, "Hello from before", "0", "", "0", "old-" + partner);
        ChatActivity chat = openChat().get();
        String name = (String) server.state.member(partner).get("NAME");
        TestSupport.waitUntil("the partner's name", () -> name.equals(ChatActivity.partnerName));
        assertEquals(name, ((android.widget.Toolbar) chat.findViewById(R.id.app_bar)).getTitle().toString());
        TestSupport.waitUntil("the history", () -> shows("Hello from before"));
        // The status line becomes visible with the online text because the partner's socket is
        // connected at this point.
        final TextView status = (TextView) chat.findViewById(R.id.chat_status);
        TestSupport.waitUntil("the online state", () -> status.getVisibility() == View.VISIBLE);
        assertEquals(chat.getString(R.string.chat_online), status.getText().toString());
    }

    @Test
    public void messagesCrossBothWaysWithTicksTypingAndANotificationWhenClosed() throws Exception {
        ActivityController<ChatActivity> controller = openChat();
        ChatActivity chat = controller.get();
        ((EditText) chat.findViewById(R.id.chat_input)).setText("Are you free on Sunday?");
        chat.findViewById(R.id.chat_send).performClick();
        // A row starts at status "0". It becomes "1" once the server acknowledges it, and "2"
        // after the partner emits delivered with the msguniqid the server put into the relayed
        // message.
        final ChatMessage sent = last();
        assertEquals("0", sent.status);
        String relayed = otherReceived("chatrecive", "Are you free on Sunday?");
        TestSupport.waitUntil("the ack tick", () -> "1".equals(sent.status));
        other.emit("delivered", new JSONObject(relayed).getString("msguniqid"));
        TestSupport.waitUntil("the delivered tick", () -> "2".equals(sent.status));

        other.emit("sendmsg", fromOther("Yes, after lunch", "0"));
        TestSupport.waitUntil("the reply to appear", () -> shows("Yes, after lunch"));
        other.emit("typing", new JSONObject().put("userid", partner).put("rid", me));
        final View typing = chat.findViewById(R.id.chat_typing);
        TestSupport.waitUntil("typing", () -> typing.getVisibility() == View.VISIBLE);

        // After pause and stop the chat counts as closed, so the next message must post a
        // notification and stay out of the list.
        controller.pause().stop();
        final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notifications may already exist from the earlier messages, so the count is compared
        // against this snapshot.
        final int before = shadowOf(notifications).size();
        other.emit("sendmsg", fromOther("See you then", "0"));
        TestSupport.waitUntil("a notification", () -> shadowOf(notifications).size() > before);
        assertFalse(shows("See you then"));
        // The "Notification sound" switch in Settings reaches the phone through the posted notification's channel.
        for (final String text : new String[]{"Bring an umbrella", "And a coat"}) {
            // Each pass clicks the switch once, so the two passes cover both of its states. Every
            // message from the partner uses the partner's id as the notification id, so the latest
            // message replaces the earlier one and getNotification finds it. The check is that the
            // channel carries a sound exactly when the switch is checked.
            ActivityController<SettingNotifications> settings = Robolectric.buildActivity(SettingNotifications.class).setup();
            final CompoundButton sound = (CompoundButton) settings.get().findViewById(R.id.set_notificationsound);
            sound.performClick();
            settings.pause().stop();
            other.emit("sendmsg", fromOther(text, "0"));
            TestSupport.waitUntil("the notification", () -> String.valueOf(shadowOf(notifications).getNotification(Integer.parseInt(partner)).tickerText).contains(text));
            String channel = shadowOf(notifications).getNotification(Integer.parseInt(partner)).getChannelId();
            assertEquals(sound.isChecked(), notifications.getNotificationChannel(channel).getSound() != null);
        }
    }

    @Test
    public void theTenMinuteStatusUpdateKeepsTheOpenChatReceiving() throws Exception {
        openChat();
        BoundService service = BoundService.getInstance();
        // Reflection lowers updateFlagInterval to 300 so the periodic status update fires within
        // the wait instead of ten minutes later.
        java.lang.reflect.Field interval = BoundService.class.getDeclaredField("updateFlagInterval");
        interval.setAccessible(true);
        interval.setInt(service, 300);
        // The update replaces BoundService's static socket client, which is detected by reference
        // against the client captured before it.
        final Object live = BoundService.socketClient;
        service.onStartCommand(new Intent(app, BoundService.class), 0, 2);
        TestSupport.waitUntil("the status update", () -> BoundService.socketClient != live);
        // Cancelling the timer stops further updates from swapping the socket while the last
        // message is in flight.
        service.timer.cancel();
        other.emit("sendmsg", fromOther("Still there?", "0"));
        TestSupport.waitUntil("the message", () -> shows("Still there?"));
    }

    /** The partner writes while the app has no socket: the push, its notification tapped, and the chat screen it asks for. */
    private Intent chatFromPush(String text) throws Exception {
        // The home screen first sends a push token, saved as GCMID, and then drops the socket.
        // Both waits are needed so the partner's next message goes out as a push and not over the
        // socket.
        Robolectric.buildActivity(MyHomeActivity.class).setup();
        TestSupport.waitUntil("the push token", () -> !"".equals("" + server.state.member(me).getOrDefault("GCMID", "")));
        TestSupport.waitUntil("the home screen to drop the socket", () -> BoundService.socketClient == null && !server.chat.isOnline(me));
        other.emit("sendmsg", fromOther(text, "0"));
        TestSupport.handlePush(app);
        final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        TestSupport.waitUntil("the chat notification", () -> shadowOf(notifications).size() == 1);
        // The notification's PendingIntent is unwrapped to its saved intent and handed to
        // MyHomeActivity, as a tap would. The activity that MyHomeActivity starts is returned.
        Intent tapped = shadowOf(shadowOf(notifications).getAllNotifications().get(0).contentIntent).getSavedIntent();
        Robolectric.buildActivity(MyHomeActivity.class, tapped).setup();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void aMessageToAMemberWithNoSocketIsPushedAndItsNotificationOpensTheChat() throws Exception {
        Intent chat = chatFromPush("Are you at home?");
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(partner, chat.getStringExtra("PartnerId"));
    }

    @Test
    public void aPushedMessageShowsOnceInTheChatItsNotificationOpens() throws Exception {
        Robolectric.buildActivity(ChatActivity.class, chatFromPush("Did you get my message?")).setup();
        // The wait requires both the app's socket and the backend's online flag before checking,
        // so the app's reply has had a route to the partner.
        TestSupport.waitUntil("the app's socket", () -> BoundService.socketClient != null && BoundService.socketClient.isConnected() && server.chat.isOnline(me));
        // The app's acknowledgement reaches the partner as a chatrecive carrying DELIVERED.
        otherReceived("chatrecive", "DELIVERED");
        // The pushed copy and the copy from the socket must merge into a single row.
        assertEquals(1, times("Did you get my message?"));
    }

    /** The socket's copy of a stored message, as BoundService hands it to ChatReceiveReceiver. */
    private void overSocket(Map<String, Object> msg) throws Exception {
        // The broadcast goes to the app's own package with the event name and the server's
        // chatPayload for the stored message. Idling the main looper runs the receiver before this
        // method returns.
        app.sendBroadcast(new Intent("com.caldelix.intent.action.CHAT_RECEIVED").setPackage(app.getPackageName())
                .putExtra("event", "chatrecive").putExtra("data", new JSONObject(server.chat.chatPayload(msg)).toString()));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aMessageThatArrivesTwiceShowsOnceAndOneTheSocketLostComesFromTheHistory() throws Exception {
        // Epoch seconds, the unit the stored messages' time field is set in here.
        long now = System.currentTimeMillis() / 1000;
        Map<String, Object> before = server.state.addMessage(partner, me, "Hello from before", "0", "0", "0", partner + "-1");
        before.put("time", "" + (now - 120));
        // "before" is also inserted into the local ChatDatabase, so the app already holds it
        // before any history is fetched.
        new ChatDatabase(app).insertMessageWithStatus(partner, partner, "Hello from before", "0", (String) before.get("_id"), partner + "-1", (String) before.get("time"), "0", "1", "");
        Map<String, Object> twice = server.state.addMessage(partner, me, "Are you there?", "0", "0", "0", partner + "-2");
        Map<String, Object> lost = server.state.addMessage(partner, me, "I wrote while you were away", "0", "0", "0", partner + "-3");
        lost.put("time", "" + (now - 60)); // written before "twice", taken by her other phone
        for (Map<String, Object> handedOut : new Map[]{before, twice, lost}) {
            handedOut.put("status", "1"); // the socket has handed each out; only "twice" reaches the app that way
        }
        // The first delivery, with no chat open, must post exactly one notification.
        overSocket(twice);
        final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        TestSupport.waitUntil("the chat notification", () -> shadowOf(notifications).size() == 1);
        // The pending-action count for the partner and the conversation count are captured after
        // the first delivery; the repeated delivery below must change neither.
        int pending = MyHomeActivity.pendingActionMap.get(Integer.parseInt(partner)), conversations = AppHelper.conversationCount;
        overSocket(twice); // handed out again on a login while the chat is closed
        assertEquals(pending, (int) MyHomeActivity.pendingActionMap.get(Integer.parseInt(partner)));
        assertEquals(conversations, AppHelper.conversationCount);
        // Opening the chat fetches history from the server, which brings in "lost" even though the
        // socket never handed it to the app.
        openChat();
        TestSupport.waitUntil("the history", () -> shows("I wrote while you were away"));
        // A third delivery while the chat is open still leaves one row. before and lost were
        // backdated by 120 and 60 seconds, so they must be listed ahead of twice.
        overSocket(twice);
        assertEquals(1, times("Are you there?"));
        assertTrue(indexOf("Hello from before") < indexOf("I wrote while you were away") && indexOf("I wrote while you were away") < indexOf("Are you there?"));
        // The notification's RemoteViews are inflated to read the text it shows, which must be
        // twice's.
        View posted = shadowOf(notifications).getAllNotifications().get(0).contentView.apply(app, null);
        assertEquals("Are you there?", ((TextView) posted.findViewById(R.id.text)).getText().toString());
        // The local table must hold exactly one row for twice's msguniqid after three deliveries.
        assertEquals(1, DatabaseUtils.queryNumEntries(app.openOrCreateDatabase("caldelix", 0, null), "matchifychat", "msguniqid=?", new String[]{partner + "-2"}));
    }

    @Test
    public void anIcebreakerPickIsSentAsThatQuestion() throws Exception {
        ChatActivity chat = openChat().get();
        chat.findViewById(R.id.chat_icebreaker).performClick();
        Intent open = shadowOf(chat).getNextStartedActivity();
        assertEquals(ShareQuest.class.getName(), open.getComponent().getClassName());
        final ShareQuest quest = Robolectric.buildActivity(ShareQuest.class, open).setup().get();
        // The question list loads asynchronously; the wait ends once its adapter has at least one
        // item.
        TestSupport.waitUntil("the react questions", () -> {
            ListView list = (ListView) quest.findViewById(R.id.questionList);
            return list != null && list.getAdapter() != null && list.getAdapter().getCount() > 0;
        });
        ListView list = (ListView) quest.findViewById(R.id.questionList);
        // performItemClick is given a null view when the list has no laid-out children yet; the
        // pick is decided by position 0.
        list.performItemClick(list.getChildCount() > 0 ? list.getChildAt(0) : null, 0, 0);
        assertTrue(quest.isFinishing());
        Intent picked = shadowOf(quest).getResultIntent();
        assertEquals("2", picked.getStringExtra("MSGTYPE"));
        // The pick is handed back to the chat as if ShareQuest had returned. The partner must then
        // receive a message of type "2" carrying the picked question text and its ICEID.
        shadowOf(chat).receiveResult(open, Activity.RESULT_OK, picked);
        String relayed = otherReceived("chatrecive", picked.getStringExtra("QUESTION"));
        assertEquals("2", new JSONObject(relayed).getString("msgtype"));
        assertEquals(picked.getStringExtra("ICEID"), new JSONObject(relayed).getString("iceid"));
    }

    @Test
    public void anonymousChatAndARevealRequestWithItsAnswer() throws Exception {
        ChatActivity chat = openChat().get();
        // The anonymous menu item opens the popup with SOURCE "ANOON". Answering yes returns FLAG
        // true and stores "2" under the partner's _ANOCHAT key.
        shadowOf(chat).clickMenuItem(R.id.chat_anonymous);
        Intent ask = shadowOf(chat).getNextStartedActivity();
        assertEquals("ANOON", ask.getStringExtra("SOURCE"));
        AnonymousChatPopup popup = Robolectric.buildActivity(AnonymousChatPopup.class, ask).setup().get();
        popup.findViewById(R.id.Anonymous_turnon_yes).performClick();
        assertTrue(shadowOf(popup).getResultIntent().getBooleanExtra("FLAG", false));
        assertEquals("2", AppHelper.getInstance().getStringValue(app, 1, partner + "_ANOCHAT"));

        // The reveal item opens the popup with SOURCE "ANOREVEALREQ"; sending it relays a REVEAL
        // event with anonymousflag "1".
        shadowOf(chat).clickMenuItem(R.id.chat_reveal);
        Intent reveal = shadowOf(chat).getNextStartedActivity();
        assertEquals("ANOREVEALREQ", reveal.getStringExtra("SOURCE"));
        popup = Robolectric.buildActivity(AnonymousChatPopup.class, reveal).setup().get();
        popup.findViewById(R.id.Anonymous_reveal_send).performClick();
        assertEquals("REVEAL", new JSONObject(otherReceived("chatrecive", "\"anonymousflag\":\"1\"")).getString("type"));

        // The partner answers with flag 4. The app shows getRevealMessage("4") as a toast and
        // stores "4" for the chat.
        other.emit("revealanonymous", new JSONObject().put("userid", partner).put("rid", me).put("anonymousflag", 4).put("partnerimage", ""));
        TestSupport.waitUntil("the answer", () -> ChatActivity.getRevealMessage("4").equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("4", AppHelper.getInstance().getStringValue(app, 1, partner + "_ANOCHAT"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aRevealWhileTheChatIsClosedIsNotifiedUnderTheShownName() throws Exception {
        ((Map<String, String>) server.state.member(partner).get("SETTINGS")).put("NOTIFICATIONMASKNAME", "1"); // he hides his name
        // The chat is opened, to bring up the socket, and then stopped, so the reveal must be
        // notified rather than shown in the chat.
        openChat().pause().stop();
        TestSupport.waitUntil("the app's socket", () -> server.chat.isOnline(me));
        other.emit("revealanonymous", new JSONObject().put("userid", partner).put("rid", me).put("anonymousflag", 1).put("partnerimage", ""));
        final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        TestSupport.waitUntil("the reveal notification", () -> shadowOf(notifications).size() == 1);
        View shown = shadowOf(notifications).getAllNotifications().get(0).contentView.apply(app, null);
        // The notification title must be the masked form of the partner's name, not the full name.
        assertEquals("Rahul M.", ((TextView) shown.findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void anonymousChatStaysOnWhenTheChatIsOpenedAgain() throws Exception {
        ChatActivity chat = openChat().get();
        shadowOf(chat).clickMenuItem(R.id.chat_anonymous);
        Robolectric.buildActivity(AnonymousChatPopup.class, shadowOf(chat).getNextStartedActivity()).setup().get()
                .findViewById(R.id.Anonymous_turnon_yes).performClick();
        ((EditText) chat.findViewById(R.id.chat_input)).setText("Guess who");
        chat.findViewById(R.id.chat_send).performClick();
        otherReceived("chatrecive", "Guess who");

        // A second ChatActivity is built from scratch. The flag it sends must still be "2", read
        // back from what the first one stored.
        ChatActivity again = openChat().get();
        ((EditText) again.findViewById(R.id.chat_input)).setText("Still me");
        again.findViewById(R.id.chat_send).performClick();
        assertEquals("2", new JSONObject(otherReceived("chatrecive", "Still me")).getString("anonymousflag"));
    }

    @Test
    public void turningAnonymousChatOffHoldsWhenTheChatIsOpenedAgain() throws Exception {
        // The backend starts this pair as anonymous "2", so turning anonymous off through the
        // popup's no button must send a REVEAL with flag "0".
        server.state.setAnonymous(me, partner, "2");
        ActivityController<ChatActivity> first = openChat();
        shadowOf(first.get()).clickMenuItem(R.id.chat_anonymous);
        Robolectric.buildActivity(AnonymousChatPopup.class, shadowOf(first.get()).getNextStartedActivity()).setup().get()
                .findViewById(R.id.Anonymous_turnon_no).performClick();
        assertEquals("0", new JSONObject(otherReceived("chatrecive", "REVEAL")).getString("anonymousflag"));
        first.pause().stop().destroy();

        final ChatActivity again = openChat().get();
        // The toolbar showing the partner's full name marks the chat's details as loaded, so the
        // stored anonymous state has been read before sending.
        TestSupport.waitUntil("the chat's details", () -> "Rahul Menon".equals(String.valueOf(((android.widget.Toolbar) again.findViewById(R.id.app_bar)).getTitle())));
        ((EditText) again.findViewById(R.id.chat_input)).setText("Just me");
        again.findViewById(R.id.chat_send).performClick();
        assertEquals("0", new JSONObject(otherReceived("chatrecive", "Just me")).getString("anonymousflag"));
    }

    @Test
    public void aPhotoFromTheCameraIsUploadedSentAndEnlargedOnTap() throws Exception {
        final ChatActivity chat = openChat().get();
        // A small real JPEG, so the byte count from the server can be compared with what was
        // uploaded.
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        chat.findViewById(R.id.chat_camera).performClick();
        Intent camera = shadowOf(chat).getNextStartedActivity();
        assertEquals(CameraDisplayActivity.class.getName(), camera.getComponent().getClassName());
        // The camera screen is never run. Its image is placed in the static pendingImage, and the
        // result is delivered with null data.
        CameraDisplayActivity.pendingImage = jpeg.toByteArray();
        shadowOf(chat).receiveResult(camera, Activity.RESULT_OK, null);
        String relayed = otherReceived("chatrecive", "chatimgget?_id=");
        String message = new JSONObject(relayed).getString("message");
        // The URL is taken from message by dropping its first and last characters. The loop counts
        // every byte served, which must match the JPEG's size.
        HttpURLConnection get = (HttpURLConnection) new URL(message.substring(1, message.length() - 1)).openConnection();
        assertEquals(200, get.getResponseCode());
        InputStream in = get.getInputStream();
        int size = 0;
        while (in.read() >= 0) {
            size++;
        }
        assertEquals(jpeg.size(), size);

        ListView list = (ListView) chat.findViewById(R.id.chat_list);
        // A fresh view for the last row is built from the adapter so its image can be tapped
        // without layout. The tap must show the full-photo layout and hide the chat screen.
        View row = ChatActivity.adapter.getView(ChatActivity.adapter.getCount() - 1, null, list);
        row.findViewById(R.id.image_text).performClick();
        assertEquals(View.VISIBLE, chat.findViewById(R.id.chat_photo_fulllayout).getVisibility());
        assertEquals(View.GONE, chat.findViewById(R.id.chat_screen).getVisibility());
    }

    @Test
    public void blockingFromTheChatIsRecordedShownAndKeepsThePartnersMessagesOut() throws Exception {
        ChatActivity chat = openChat().get();
        shadowOf(chat).clickMenuItem(R.id.chat_block);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        // Confirming in the dialog records the block on the backend asynchronously, hence the
        // wait.
        dialog.findViewById(R.id.blockconfirm).performClick();
        TestSupport.waitUntil("the block to be recorded", () -> server.state.has(server.state.blocks, me, partner));

        ChatActivity again = openChat().get();
        final TextView status = (TextView) again.findViewById(R.id.chat_status);
        TestSupport.waitUntil("the blocked state", () -> again.getString(R.string.chat_blocked).equals(status.getText().toString()));
        // A chat reopened after the block must show the blocked state and keep send disabled.
        assertFalse(again.findViewById(R.id.chat_send).isEnabled());

        other.emit("sendmsg", fromOther("Please unblock me", "0"));
        // The oppmemberstatus round trip gives the server a point after the earlier sendmsg. Once
        // blockstatus arrives, the conversation is checked to have stored nothing.
        other.emit("oppmemberstatus", new JSONObject().put("userid", partner).put("rid", me));
        otherReceived("oppmemberstatus", "blockstatus");
        assertTrue(server.state.conversation(me, partner).isEmpty());
    }

    @Test
    public void theOpenChatTurnsBlockedOnceTheBlockIsRecorded() {
        // Here the block is made from the chat already open. It must turn blocked in place, with
        // input, send, icebreaker and camera all disabled.
        final ChatActivity chat = openChat().get();
        shadowOf(chat).clickMenuItem(R.id.chat_block);
        ShadowDialog.getLatestDialog().findViewById(R.id.blockconfirm).performClick();
        final TextView status = (TextView) chat.findViewById(R.id.chat_status);
        TestSupport.waitUntil("the blocked state", () -> chat.getString(R.string.chat_blocked).equals(status.getText().toString()));
        assertFalse(chat.findViewById(R.id.chat_input).isEnabled());
        assertFalse(chat.findViewById(R.id.chat_send).isEnabled());
        assertFalse(chat.findViewById(R.id.chat_icebreaker).isEnabled());
        assertFalse(chat.findViewById(R.id.chat_camera).isEnabled());
    }
}
