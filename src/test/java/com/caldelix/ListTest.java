/*
 * Drives the list screens and the notification screen against the replacement backend, with a
 * freshly made member signed in for each test. Test data goes straight into server.state, such as
 * members, likes, messages and notifications. Each screen is then built with Robolectric, and the
 * test polls through TestSupport.waitUntil until the list's adapter reflects that data. Every
 * member made by newMember gets a one-colour PNG photo, so a row's image can be tied to its member
 * by reading one pixel. The helpers rows and position read the adapter with any header and footer
 * views left out of the count.
 */
package com.caldelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.caldelix.Mod_Chat.ChatActivity;
import com.caldelix.Mod_Listall.ListallActivity;
import com.caldelix.Mod_Listall.NotificationActivity;
import com.caldelix.stub.BackendServer;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The lists and the notifications. */
@RunWith(RobolectricTestRunner.class)
public class ListTest {

    private BackendServer server;
    private Application app;
    private String me;

    /**
     * Runs before every test: each test gets its own new member, whose ID becomes me and whose
     * session is stored, so the screens act as that member.
     */
    @Before
    public void setUp() {
        server = TestSupport.backend();
        app = TestSupport.grantPermissions();
        Map<String, Object> mine = server.state.newMember();
        me = (String) mine.get("ID");
        TestSupport.storeSession(app, mine);
    }

    /** Each member's photo is a PNG of a colour of its own. */
    private static int colour(String member) {
        // The member ID is parsed as a decimal int and multiplied, the low 24 bits are kept as RGB
        // and the alpha is forced to opaque. For ID "2" that is 2 * 0x3b5d1f = 0x76ba3e, giving
        // 0xff76ba3e. If the product overflows, the mask still keeps a fixed low 24 bits.
        return 0xff000000 | (Integer.parseInt(member) * 0x3b5d1f & 0xffffff);
    }

    /**
     * Makes an 8 by 8 bitmap filled with the member's colour, PNG-encodes it and stores it as the
     * member's photo, then returns the ID.
     */
    private String newMember() {
        Map<String, Object> member = server.state.newMember();
        Bitmap photo = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        photo.eraseColor(colour((String) member.get("ID")));
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        photo.compress(Bitmap.CompressFormat.PNG, 100, png);
        server.state.addPhoto(member, png.toByteArray());
        return (String) member.get("ID");
    }

    private static int rows(ListView list) {
        // A null adapter counts as 0 rows. Otherwise header and footer views are subtracted,
        // because the count a ListView reports includes them; for example, 20 items plus one
        // footer report 21 and give 20.
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getFooterViewsCount() - list.getHeaderViewsCount();
    }

    /**
     * Linear scan that returns the first row whose item belongs to the member, or -1. Index i goes
     * straight to getItem, so the indices match items only while the list has no header views.
     */
    private static int position(ListView list, String member) {
        for (int i = 0; i < rows(list); i++) {
            if (member.equals(((com.caldelix.Mod_Listall.NotificationItem) list.getAdapter().getItem(i)).getMemberId())) {
                return i;
            }
        }
        return -1;
    }

    /** True when each of the list's rows shows its member_icon, holding its own member's photo. */
    private static boolean photosShown(ListView list, View[] rows) {
        for (int i = 0; i < rows.length; i++) {
            ImageView icon = (ImageView) rows[i].findViewById(R.id.member_icon);
            String member = ((com.caldelix.Mod_Listall.NotificationItem) list.getAdapter().getItem(i)).getMemberId();
            // A row with a hidden icon, or with a drawable that is not a bitmap (no image yet, or
            // a different kind of drawable), fails at once.
            if (icon.getVisibility() != View.VISIBLE || !(icon.getDrawable() instanceof BitmapDrawable)) {
                return false;
            }
            Bitmap photo = ((BitmapDrawable) icon.getDrawable()).getBitmap();
            // Only the centre pixel is compared, (4, 4) for these 8 by 8 photos. A row showing
            // another member's photo, or an image left from a reused row, fails.
            if (photo.getPixel(photo.getWidth() / 2, photo.getHeight() / 2) != colour(member)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Measures exactly 480 by 800 and lays the view out, so getWidth and getHeight become
     * non-zero; an unlaid view reports 0 for both.
     */
    private static void layOut(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
    }

    private ListallActivity list(String pageShow) {
        // PageShow picks the list: in these tests "10" gives the conversations, "2" the members
        // who liked this member and "1" the members this member liked.
        Intent intent = new Intent(app, ListallActivity.class).putExtra("PageShow", pageShow).putExtra("PageFrom", "Menu");
        return Robolectric.buildActivity(ListallActivity.class, intent).setup().get();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aConversationOpensItsChatAndALikedByRowIsLikedBackAndLeaves() {
        String partner = newMember(), admirer = newMember(), other = newMember(), gone = newMember();
        server.state.like(me, partner);
        server.state.like(partner, me);
        // This member wrote first and is then marked DELETED, so their conversation row is drawn
        // in its left-member form.
        server.state.addMessage(gone, me, "Bye", "0", "", "0", "l-" + gone);
        server.state.member(gone).put("DELETED", "1");
        server.state.addMessage(partner, me, "Hi there", "0", "", "0", "l-" + partner);
        server.state.like(admirer, me);
        server.state.like(other, me);

        ListallActivity conversations = list("10");
        final ListView chats = (ListView) conversations.findViewById(R.id.MessageList);
        // Exactly two conversations are expected, the left member's and the partner's, because the
        // one-way likes from the other two members open no conversation.
        TestSupport.waitUntil("the conversations", () -> rows(chats) == 2);
        // the view of the row of a member who left (a cross, no message or time) drawn again for a live conversation
        View row = chats.getAdapter().getView(position(chats, partner), chats.getAdapter().getView(position(chats, gone), null, chats), chats);
        // The left member's row view is passed as the convertView for the live conversation. These
        // asserts check that binding puts back everything the left-member form changed: the
        // message and time are visible again, member_age has no right-hand drawable and its width
        // is back to WRAP_CONTENT.
        assertEquals(View.VISIBLE, row.findViewById(R.id.linear_message).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.member_time).getVisibility());
        assertEquals(null, ((android.widget.TextView) row.findViewById(R.id.member_age)).getCompoundDrawables()[2]);
        assertEquals(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, row.findViewById(R.id.member_age).getLayoutParams().width);
        // A tap on the row's top area starts the chat with the partner, with DISPLAY_TOP set to
        // "OFF".
        row.findViewById(R.id.list_top_view).performClick();
        Intent chat = shadowOf(conversations).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(partner, chat.getStringExtra("PartnerId"));
        assertEquals("OFF", chat.getStringExtra("DISPLAY_TOP"));

        ListallActivity likedBy = list("2");
        final ListView likes = (ListView) likedBy.findViewById(R.id.MessageList);
        TestSupport.waitUntil("the admirers", () -> position(likes, admirer) >= 0 && position(likes, other) >= 0);
        // every row bound afresh with its photo out of Picasso's memory cache, so the photos arrive after the last row is bound
        final View[] bound = new View[rows(likes)];
        // Invalidating every row's photo URL forces Picasso to load each one again rather than
        // take it from memory while the row is bound.
        for (int i = 0; i < bound.length; i++) {
            Picasso.with(likedBy).invalidate(((com.caldelix.Mod_Listall.NotificationItem) likes.getAdapter().getItem(i)).getPhotoUrl());
        }
        for (int i = 0; i < bound.length; i++) {
            // A null convertView gives a new view for each row, so every row is bound on its own.
            bound[i] = likes.getAdapter().getView(i, null, likes);
        }
        // Picasso hands finished loads to the main thread in batches, 200 ms apart on the looper clock
        TestSupport.waitUntil("each row's own photo", () -> {
            // Advances the main looper's clock 200 ms on each poll, so Picasso's batched
            // deliveries reach the ImageViews.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return photosShown(likes, bound);
        });
        int before = rows(likes);
        // A tap on the admirer row's like button sends a like back, which makes a match on the
        // server.
        likes.getAdapter().getView(position(likes, admirer), null, likes).findViewById(R.id.member_cta_like).performClick();
        TestSupport.waitUntil("the like back", () -> server.state.matched(me, admirer));
        // The row is removed from the local list at once: one row fewer, and the admirer can no
        // longer be found.
        assertEquals(before - 1, rows(likes));
        assertEquals(-1, position(likes, admirer));
        // The match also starts a screen for the admirer, which gets the admirer's ID in
        // PartnerId.
        assertEquals(admirer, shadowOf(likedBy).getNextStartedActivity().getStringExtra("PartnerId"));

        // A fresh liked-by list loaded from the server still shows the other admirer but no longer
        // the matched one.
        final ListView again = (ListView) list("2").findViewById(R.id.MessageList);
        TestSupport.waitUntil("the other admirer", () -> position(again, other) >= 0);
        assertEquals(-1, position(again, admirer));
    }

    @Test
    public void aLikedByRowShowsItsLikeButtonAndViewProfileLink() {
        String admirer = newMember();
        server.state.like(admirer, me);

        ListallActivity likedBy = list("2");
        final ListView likes = (ListView) likedBy.findViewById(R.id.MessageList);
        TestSupport.waitUntil("the admirer", () -> position(likes, admirer) >= 0);
        View row = likes.getAdapter().getView(position(likes, admirer), null, likes);
        // The row must be laid out first; without layout both widths stay 0 whatever the buttons'
        // visibility.
        layOut(row);
        assertTrue(row.findViewById(R.id.member_cta_like).getWidth() > 0);
        View viewProfile = row.findViewById(R.id.member_cta);
        assertTrue(viewProfile.getWidth() > 0);
        // View profile starts a screen with the admirer's ID under PARTNER_ID_FROM_INTENT_EXTRA.
        viewProfile.performClick();
        assertEquals(admirer, shadowOf(likedBy).getNextStartedActivity().getStringExtra("PARTNER_ID_FROM_INTENT_EXTRA"));
    }

    @Test
    public void anEmptyListSaysSoAndRetryLoadsTheFirstPage() {
        ListallActivity likes = list("1");
        final View empty = likes.findViewById(R.id.list_no_records);
        TestSupport.waitUntil("the empty text", () -> empty.getVisibility() == View.VISIBLE);
        assertEquals("You have not liked anyone yet.", ((android.widget.TextView) empty).getText().toString());
        // Laying out the whole window checks that the empty text takes real height and is not
        // collapsed.
        layOut(likes.getWindow().getDecorView());
        assertTrue(empty.getHeight() > 0);

        String liked = newMember();
        // The like is added only after the empty page has loaded, so the single row can come only
        // from the reload that retry starts.
        server.state.like(me, liked);
        likes.findViewById(R.id.tabtoretry).performClick();
        final ListView list = (ListView) likes.findViewById(R.id.MessageList);
        TestSupport.waitUntil("the first page again", () -> rows(list) == 1);
    }

    @Test
    public void anEmptyListHasNoLoadMoreFooter() {
        ListallActivity later = list("3");
        final View empty = later.findViewById(R.id.list_no_records);
        TestSupport.waitUntil("the empty text", () -> empty.getVisibility() == View.VISIBLE);
        // An empty list must carry no load-more footer, both in this list and on the notification
        // screen below.
        assertEquals(0, ((ListView) later.findViewById(R.id.MessageList)).getFooterViewsCount());

        NotificationActivity notifications = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        final android.widget.TextView none = (android.widget.TextView) notifications.findViewById(R.id.noti_list_no_records);
        TestSupport.waitUntil("the notifications' empty text", () -> none.getVisibility() == View.VISIBLE);
        assertEquals("No records found.", none.getText().toString());
        assertEquals(0, ((ListView) notifications.findViewById(R.id.notificationListView)).getFooterViewsCount());
    }

    @Test
    public void notificationsPageOnceAndAnUnreadOneIsMarkedReadAndOpensItsScreen() {
        String partner = newMember();
        // 45 older notifications and one newest, 46 in all; the screen is expected to show 21,
        // then 41, then all 46.
        for (int i = 0; i < 45; i++) {
            server.state.notify(me, partner, "3", "Member " + i + " sent you a message.");
        }
        Map<String, Object> newest = server.state.notify(me, partner, "3", "Rahul sent you a message.");

        NotificationActivity screen = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        final ListView list = (ListView) screen.findViewById(R.id.notificationListView);
        TestSupport.waitUntil("the first page", () -> rows(list) == 21);
        // a user scroll to the end asks for the next page, once
        shadowOf(list).getOnScrollListener().onScrollStateChanged(list, android.widget.AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
        // First visible 15 plus 7 visible reaches the end of the first page. The same call is made
        // twice, and the duplicate must not ask for a second page.
        shadowOf(list).getOnScrollListener().onScroll(list, 15, 7, list.getAdapter().getCount());
        shadowOf(list).getOnScrollListener().onScroll(list, 15, 7, list.getAdapter().getCount());
        TestSupport.waitUntil("the second page", () -> rows(list) == 41);
        // the list's requests run one after another: once this marker runs, a second request has answered
        final boolean[] drained = new boolean[1];
        // SERIAL_EXECUTOR runs tasks in the order they were queued, so this marker runs only after
        // any page request queued before it.
        android.os.AsyncTask.SERIAL_EXECUTOR.execute(() -> drained[0] = true);
        TestSupport.waitUntil("the requests", () -> drained[0]);
        // Idling the main looper delivers any result those requests posted, so 41 here shows that
        // the duplicate scroll fetched nothing more.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(41, rows(list));
        // 35 plus 7 reaches the end of the second page and asks for the last five.
        shadowOf(list).getOnScrollListener().onScroll(list, 35, 7, list.getAdapter().getCount());
        TestSupport.waitUntil("the last page", () -> rows(list) == 46);

        int position = -1;
        for (int i = 0; i < rows(list); i++) {
            // Reads the screen's static notification array. The loop does not break, so the last
            // matching index wins.
            if (NotificationActivity.notification_Array_obj.get(i).getId().equals(newest.get("NOTIFICATIONID"))) {
                position = i;
            }
        }
        assertTrue(position >= 0);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
        // newest is the backend's own map, so its status turning to "1" shows that the click
        // marked the notification read on the server.
        TestSupport.waitUntil("read on the backend", () -> "1".equals(newest.get("NOTIFICATIONSTATUS")));
        // This notification's type "3" makes the click open the chat with the sender.
        Intent chat = shadowOf(screen).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(partner, chat.getStringExtra("PartnerId"));
    }
}
