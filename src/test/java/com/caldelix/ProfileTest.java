/*
 * Exercises profile screens against a stub backend: the member's own profile, a single member's
 * profile opened from a list, the prev/next Viewprofilepager opened from a list row, and the daily
 * InfinitePagerActivity. setUp stores a male member with one photo as the session. Helpers create
 * female partners with photos, put them on the decide-later list with increasing timestamps, and
 * read the backend's action tables under the state's lock. Each action is checked both on screen
 * (result codes, started activities, the page shown next) and on the backend, where it lands
 * asynchronously and is awaited.
 */
package com.caldelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.caldelix.Mod_Chat.ChatActivity;
import com.caldelix.Mod_EditProfile.EditProfileActivity;
import com.caldelix.Mod_EnlargePhoto.EnlargePhotoActivity;
import com.caldelix.Mod_Listall.ListallActivity;
import com.caldelix.Mod_Matches.MyHomeActivity;
import com.caldelix.Mod_Misc.ReportAbuse;
import com.caldelix.Mod_PrevNext.InfinitePagerActivity;
import com.caldelix.Mod_PrevNext.Viewprofilepager;
import com.caldelix.stub.BackendServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPopupMenu;

/** The own profile, a member's profile, the prev/next pager and the daily pager. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    private BackendServer server;
    private Application app;
    private Map<String, Object> mine;
    private String me;
    /**
     * Timestamps for decide-later entries. later() increments it for each entry, so every new
     * entry is strictly newer than the last.
     */
    private long clock = System.currentTimeMillis();

    @Before
    public void setUp() {
        server = TestSupport.backend();
        app = TestSupport.grantPermissions();
        mine = server.state.newMember();
        me = (String) mine.get("ID");
        mine.put("NAME", "Vikram Rao");
        mine.put("GENDER", "M");
        server.state.addPhoto(mine, null);
        TestSupport.storeSession(app, mine, "MEMBER_GENDER", "M");
    }

    private String partner(String name) {
        Map<String, Object> m = server.state.newMember();
        m.put("NAME", name);
        m.put("AGE", "26");
        m.put("GENDER", "F");
        // A mutable list, so code that updates the member's tags can change it.
        m.put("TAGIDS", new ArrayList<>(Arrays.asList("1", "11", "21", "31")));
        server.state.addPhoto(m, null);
        return (String) m.get("ID");
    }

    /** Puts the partner on this member's decide-later list, newest first. */
    private String later(String name) {
        String id = partner(name);
        synchronized (server.state) {
            // The backend's maps are also read by its server threads, so writes go under the same
            // lock that acted() takes.
            server.state.later.computeIfAbsent(me, k -> new LinkedHashMap<>()).put(id, clock++);
        }
        return id;
    }

    /**
     * True when the member has a row for that partner in the given action table, such as likes,
     * skips or later.
     */
    private boolean acted(Map<String, Map<String, Long>> table, String partner) {
        synchronized (server.state) {
            return table.get(me) != null && table.get(me).containsKey(partner);
        }
    }

    /**
     * Sends a raw touch down and up at (1,1) with one timestamp. This reaches handlers that listen
     * to touch events, which performClick would skip.
     */
    private static void tap(View button) {
        long t = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    /**
     * Opens the overflow through nav_more and checks that the item is visible. It then calls the
     * popup's own click listener with that item, since Robolectric does not click popup items
     * itself.
     */
    private static void menu(View root, int item) {
        root.findViewById(R.id.nav_more).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        assertTrue(popup.getMenu().findItem(item).isVisible());
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
    }

    private static void shows(final Activity screen, final String name) {
        TestSupport.waitUntil(name + "'s profile",
                () -> name.equals(((TextView) screen.findViewById(R.id.member_name)).getText().toString()));
    }

    /** The pager page that shows the member, once its own profile has loaded. */
    private static View page(final ViewGroup pager, final String name) {
        // A one-element array carries the found view out of the lambda, which can only capture
        // effectively final locals.
        final View[] found = new View[1];
        TestSupport.waitUntil("the page of " + name, () -> {
            for (int i = 0; i < pager.getChildCount(); i++) {
                TextView shown = (TextView) pager.getChildAt(i).findViewById(R.id.member_name);
                // The child whose left edge equals the pager's scroll offset is the page on
                // screen. Neighbouring pages kept off screen are skipped even if they show the
                // same name.
                if (shown != null && name.equals(shown.getText().toString()) && pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                    found[0] = pager.getChildAt(i);
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /**
     * Takes started intents off the queue until one targets the screen. Any intents before it are
     * discarded, so a later call cannot find them. Throws if none matches.
     */
    private Intent started(Activity from, Class<?> screen) {
        for (Intent i = shadowOf(from).getNextStartedActivity(); i != null; i = shadowOf(from).getNextStartedActivity()) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(screen.getName())) {
                return i;
            }
        }
        throw new AssertionError(screen.getSimpleName() + " was not started");
    }

    /**
     * Opens a member's profile as a VP page, coming from list code `list` at row `position`. A
     * skip hands that position back as REMOVEPOSITION.
     */
    private MyHomeActivity profile(String partner, String list, String position) {
        Intent in = new Intent(app, MyHomeActivity.class).putExtra("PARTNER_ID_FROM_INTENT_EXTRA", partner)
                .putExtra("FROM_PAGE_FROM_INTENT_EXTRA", "VP").putExtra("TO_PAGE_FROM_INTENT_EXTRA", "VP")
                .putExtra("FROM_ACTIVITY", list).putExtra("LIST_POSITION", position);
        return Robolectric.buildActivity(MyHomeActivity.class, in).setup().get();
    }

    /** The decide-later list and the pager opened from its row. */
    private ActivityController<Viewprofilepager> pagerFromRow(ListallActivity list, int row) {
        final ListView rows = (ListView) list.findViewById(R.id.MessageList);
        // Waits until at least three rows exist, not counting footer views.
        TestSupport.waitUntil("the rows", () -> rows.getAdapter() != null && rows.getAdapter().getCount() - rows.getFooterViewsCount() >= 3);
        // A fresh view for the row is built from the adapter and its top area clicked. The
        // Viewprofilepager that starts is then built from the intent it recorded.
        rows.getAdapter().getView(row, null, rows).findViewById(R.id.list_top_view).performClick();
        return Robolectric.buildActivity(Viewprofilepager.class, started(list, Viewprofilepager.class)).setup();
    }

    private ActivityController<ListallActivity> laterList() {
        // PageShow "3" opens the decide-later list used by later().
        Intent in = new Intent(app, ListallActivity.class).putExtra("PageShow", "3").putExtra("PageFrom", "Menu");
        return Robolectric.buildActivity(ListallActivity.class, in).setup();
    }

    @Test
    public void ownProfileComesFromTheBackendThenFromTheCacheAndItsMenuOpensTheEditHub() {
        Intent self = new Intent(app, MyHomeActivity.class).putExtra("PARTNER_ID_FROM_INTENT_EXTRA", me)
                .putExtra("FROM_PAGE_FROM_INTENT_EXTRA", "SELFPROFILE").putExtra("TO_PAGE_FROM_INTENT_EXTRA", "VP");
        shows(Robolectric.buildActivity(MyHomeActivity.class, self).setup().get(), "Vikram Rao");
        mine.put("NAME", "Vikram Renamed");
        // The name is changed on the backend, but a second open must still show the old name, read
        // from the cache.
        MyHomeActivity cached = Robolectric.buildActivity(MyHomeActivity.class, self).setup().get();
        shows(cached, "Vikram Rao");
        menu(cached.getWindow().getDecorView(), R.id.editProfile);
        started(cached, EditProfileActivity.class);
    }

    @Test
    public void aMembersProfileRecordsItsActionAndReturnsTheRowOrOpensTheChat() {
        String admirer = partner("Asha Menon");
        server.state.like(admirer, me);
        Intent in = new Intent(app, ListallActivity.class).putExtra("PageShow", "2").putExtra("PageFrom", "Menu");
        ListallActivity likedMe = Robolectric.buildActivity(ListallActivity.class, in).setup().get();
        final ListView rows = (ListView) likedMe.findViewById(R.id.MessageList);
        // PageShow "2" lists members who liked this member; exactly one row is expected.
        TestSupport.waitUntil("the admirer", () -> rows.getAdapter() != null && rows.getAdapter().getCount() - rows.getFooterViewsCount() == 1);
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.member_cta).performClick();
        MyHomeActivity liked = Robolectric.buildActivity(MyHomeActivity.class, started(likedMe, MyHomeActivity.class)).setup().get();
        shows(liked, "Asha Menon");
        // Liking back an admirer must open the chat with them, finish the profile and record a
        // match.
        tap(liked.findViewById(R.id.like_btnFM));
        assertEquals(admirer, started(liked, ChatActivity.class).getStringExtra("PartnerId"));
        assertTrue(liked.isFinishing());
        TestSupport.waitUntil("the match", () -> server.state.matched(me, admirer));

        String pending = later("Bina Das");
        MyHomeActivity skipped = profile(pending, "3", "4");
        shows(skipped, "Bina Das");
        tap(skipped.findViewById(R.id.ignore_btnFM));
        // A skip from a list profile returns RESULT_OK with REMOVEPOSITION equal to the
        // LIST_POSITION it was opened with, "4" here.
        assertEquals(Activity.RESULT_OK, shadowOf(skipped).getResultCode());
        assertEquals("4", shadowOf(skipped).getResultIntent().getStringExtra("REMOVEPOSITION"));
        TestSupport.waitUntil("the skip", () -> acted(server.state.skips, pending));

        String giver = partner("Chitra Pal");
        Map<String, Object> rose = new LinkedHashMap<>();
        rose.put("FROM", giver);
        rose.put("TO", me);
        rose.put("GIFTID", "1");
        rose.put("GIFTMESSAGE", "Hello");
        // The gift is written straight into the backend's sent gifts, locked like the other
        // writes.
        synchronized (server.state) {
            server.state.giftsSent.add(rose);
        }
        MyHomeActivity gift = profile(giver, "1", "2");
        shows(gift, "Chitra Pal");
        assertEquals("Chitra Pal has gifted you a Rose & says", ((TextView) gift.findViewById(R.id.gifttextid)).getText().toString());
        // Accepting the gift must return RESULT_OK and record a like for the giver.
        gift.findViewById(R.id.actionlikebtn1).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(gift).getResultCode());
        TestSupport.waitUntil("the accepted gift", () -> acted(server.state.likes, giver));

        MyHomeActivity reported = profile(partner("Deepa Roy"), "3", "0");
        shows(reported, "Deepa Roy");
        menu(reported.getWindow().getDecorView(), R.id.action_report);
        started(reported, ReportAbuse.class);
    }

    @Test
    public void thePagerOpensOnTheTappedRowSwipesInListOrderAndAnActionShowsTheNext() {
        // Entries are newest first, so the rows read third, second, first. Row 1 therefore opens
        // on the second partner, and item 2 is the first.
        String first = later("Asha Menon"), second = later("Bina Das"), third = later("Chitra Pal");
        ActivityController<ListallActivity> list = laterList();
        Viewprofilepager pager = pagerFromRow(list.get(), 1).get();
        ViewPager pages = (ViewPager) pager.findViewById(R.id.viewprofilepager);
        assertEquals(1, pages.getCurrentItem());
        page(pages, "Bina Das");
        pages.setCurrentItem(2, false);
        page(pages, "Asha Menon");
        pages.setCurrentItem(1, false);
        // Liking the second partner must move the pager on to the first partner. The navigation
        // history then holds the ids of the other two, third before first.
        tap(page(pages, "Bina Das").findViewById(R.id.like_btnFM));
        TestSupport.waitUntil("the like", () -> acted(server.state.likes, second));
        page(pages, "Asha Menon");
        assertEquals(Arrays.asList(Integer.valueOf(third), Integer.valueOf(first)), AppHelper.navigationHistory);
        // Resuming the list must drop the liked row, leaving two.
        list.pause().resume();
        ListView rows = (ListView) list.get().findViewById(R.id.MessageList);
        assertEquals(2, rows.getAdapter().getCount() - rows.getFooterViewsCount());
    }

    @Test
    public void reportAndGiftFromAPagerProfileAdvanceAndThePhotoEnlargesThatMember() {
        String first = later("Asha Menon"), second = later("Bina Das"), third = later("Chitra Pal");
        Viewprofilepager pager = pagerFromRow(laterList().get(), 1).get();
        ViewPager pages = (ViewPager) pager.findViewById(R.id.viewprofilepager);
        // Item 0 is the third partner. A gift and a report each advance the pager once they return
        // RESULT_OK: third, then second, then first.
        pages.setCurrentItem(0, false);
        tap(page(pages, "Chitra Pal").findViewById(R.id.gift_btnFM));
        Intent gift = started(pager, SendGift.class);
        assertEquals(third, gift.getStringExtra("PartnerId"));
        shadowOf(pager).receiveResult(gift, Activity.RESULT_OK, new Intent());
        View next = page(pages, "Bina Das");
        menu(next, R.id.action_report);
        Intent report = started(pager, ReportAbuse.class);
        assertEquals(second, report.getStringExtra("PARTNERID"));
        shadowOf(pager).receiveResult(report, Activity.RESULT_OK, new Intent());
        page(pages, "Asha Menon").findViewById(R.id.profilePic).performClick();
        Intent photos = started(pager, EnlargePhotoActivity.class);
        assertEquals(first, photos.getStringExtra("PartnerId"));
        // Tapping the photo must open the enlarged view for the member on that page, with that
        // member's single photo.
        assertEquals(1, photos.getStringArrayListExtra("PartnerImageDetails").size());
        assertTrue(photos.getStringArrayListExtra("PartnerImageDetails").get(0).contains("m" + first + "_"));
    }

    @Test
    public void aZeroFacebookCountIsFetchedAndItsLoadingDialogCloses() {
        String shy = later("Gita Bose");
        server.state.member(shy).put("FBFRIENDS", 0);
        later("Hema Iyer");
        later("Isha Gupta");
        // The three later() calls in order make the rows newest first, so row 2 is the member
        // whose Facebook count is 0.
        ViewPager pages = (ViewPager) pagerFromRow(laterList().get(), 2).get().findViewById(R.id.viewprofilepager);
        page(pages, "Gita Bose").findViewById(R.id.icn_fb).performClick();
        final android.app.Dialog loading = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(loading instanceof android.app.ProgressDialog);
        TestSupport.waitUntil("the loading dialog to close", () -> !loading.isShowing());
        // A zero count is still fetched: a ProgressDialog shows and closes, and another dialog is
        // left showing.
        assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aLikedMePagerRebuiltByTheSystemKeepsItsPagesAndAPageMadeOfflineActsOnceOnline() {
        String[] admirers = {partner("Asha Menon"), partner("Bina Das"), partner("Chitra Pal")};
        synchronized (server.state) {
            for (String admirer : admirers) server.state.likes.computeIfAbsent(admirer, k -> new LinkedHashMap<>()).put(me, clock++);
        }
        Intent in = new Intent(app, ListallActivity.class).putExtra("PageShow", "2").putExtra("PageFrom", "Menu");
        ActivityController<Viewprofilepager> pager = pagerFromRow(Robolectric.buildActivity(ListallActivity.class, in).setup().get(), 1);
        // recreate() rebuilds the activity as the system would, and the pager must return to the
        // same member.
        pager.recreate();
        page((ViewPager) pager.get().findViewById(R.id.viewprofilepager), "Bina Das");
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // The network is removed only while the activity is rebuilt and restored before acting.
        // The page built offline must still record decide-later once online.
        TestSupport.offline(app);
        pager.recreate();
        shadowOf(connectivity).setActiveNetworkInfo(network);
        ViewPager pages = (ViewPager) pager.get().findViewById(R.id.viewprofilepager);
        TestSupport.waitUntil("the pages", () -> pages.getChildCount() == 3);
        for (int i = 0; i < pages.getChildCount(); i++) {
            // Only the on-screen page is acted on, so the action applies to the partner at row 1.
            if (pages.getChildAt(i).getLeft() == pages.getScrollX()) menu(pages.getChildAt(i), R.id.action_decidelater);
        }
        TestSupport.waitUntil("the decide later", () -> acted(server.state.later, admirers[1]));
    }

    @Test
    public void theDailyPagerRecordsEachCardAndClosesWhenTheListIsDone() {
        String first = later("Esha Jain"), second = later("Farah Khan");
        final InfinitePagerActivity daily = Robolectric.buildActivity(InfinitePagerActivity.class).setup().get();
        TestSupport.waitUntil("the cards", () -> daily.findViewById(R.id.pager) != null);
        final ViewPager cards = (ViewPager) daily.findViewById(R.id.pager);
        // Two entries newest first give the card order second, first. Liking one leaves one card,
        // and skipping the last card finishes the activity.
        assertEquals(2, cards.getAdapter().getCount());
        assertTrue(((TextView) daily.findViewById(R.id.headercont)).getText().length() > 0);
        page(cards, "Farah Khan").findViewById(R.id.actionlikebtnpager).performClick();
        TestSupport.waitUntil("the like", () -> acted(server.state.likes, second));
        assertEquals(1, cards.getAdapter().getCount());
        assertFalse(daily.isFinishing());
        page(cards, "Esha Jain").findViewById(R.id.actionignorebtnpager).performClick();
        assertTrue(daily.isFinishing());
        TestSupport.waitUntil("the skip", () -> acted(server.state.skips, first));
    }

    @Test
    public void theDailyPagerSwipedBackFromItsSecondWindowShowsTheFirstWindowsLastCard() {
        // Adding Card 13 first and Card 0 last makes the newest-first order Card 0 to Card 13.
        for (int i = 13; i >= 0; i--) later("Card " + i);
        final InfinitePagerActivity daily = Robolectric.buildActivity(InfinitePagerActivity.class).setup().get();
        TestSupport.waitUntil("the cards", () -> daily.findViewById(R.id.pager) != null);
        final ViewPager cards = (ViewPager) daily.findViewById(R.id.pager);
        // Item 4 shows Card 4. In the window that follows, item 1 is Card 5. Swiping back to item
        // 0 must show Card 4 again with the current item reset to 4, and item 3 of that window is
        // Card 3.
        cards.setCurrentItem(4, false);
        page(cards, "Card 4");
        cards.setCurrentItem(1, false);
        page(cards, "Card 5");
        cards.setCurrentItem(0, false);
        page(cards, "Card 4");
        assertEquals(4, cards.getCurrentItem());
        cards.setCurrentItem(3, false);
        page(cards, "Card 3");
    }
}
