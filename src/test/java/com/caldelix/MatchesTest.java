/*
 * Drives the home match feed: the cards, the actions on them, what the screen does when it starts
 * with various intent extras, and the enlarged-photo screen. Each test's members live in a city
 * named after the signed-in member's ID, so only that test's women reach the feed. The helper
 * started gathers the activity starts recorded by Robolectric into the shared starts list, so a
 * start waited for later is not lost while another screen's start is being looked for. Backend
 * effects are checked by polling server.state, with acted reading its per-member tables while
 * holding the state's lock.
 */
package com.caldelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.caldelix.Mod_Chat.ChatActivity;
import com.caldelix.Mod_EnlargePhoto.EnlargePhotoActivity;
import com.caldelix.Mod_Matches.Intermediatepage;
import com.caldelix.Mod_Matches.MatchifiedPop;
import com.caldelix.Mod_Matches.MyHomeActivity;
import com.caldelix.Mod_Matches.PromoPopup;
import com.caldelix.Mod_Misc.RatePopupActivity;
import com.caldelix.Mod_Misc.ReportAbuse;
import com.caldelix.stub.BackendServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;

/** The home match feed, its start-up extras and the enlarged photos. */
@RunWith(RobolectricTestRunner.class)
public class MatchesTest {

    private BackendServer server;
    private Application app;
    private String me;
    private String city;

    /**
     * Before each test, the member gets a name, gender M, a city unique to this run and one photo,
     * and the city is also set as the match preference. The session stores the gender and name as
     * well.
     */
    @Before
    public void setUp() {
        server = TestSupport.backend();
        app = TestSupport.grantPermissions();
        Map<String, Object> mine = server.state.newMember();
        me = (String) mine.get("ID");
        city = "Feedtown" + me;
        mine.put("NAME", "Vikram Rao");
        mine.put("GENDER", "M");
        mine.put("CITY", city);
        server.state.addPhoto(mine, null);
        Map<String, Object> pref = new LinkedHashMap<>();
        pref.put("CITY", city);
        server.state.preferences.put(me, pref);
        TestSupport.storeSession(app, mine, "MEMBER_GENDER", "M", "MEMBER_NAME", "Vikram Rao");
        // Both are static, so they are reset here to keep coach-mark and status state from an
        // earlier test out of this one.
        MyHomeActivity.coachmarkState = 0;
        AppHelper.lastStatus = "0";
    }

    /** A woman in this member's city, so only this test's members reach the feed. */
    private String partner(String name) {
        Map<String, Object> m = server.state.newMember();
        m.put("NAME", name);
        m.put("AGE", "27");
        m.put("GENDER", "F");
        m.put("CITY", city);
        // Two photos per partner, which is why the enlarged-photo screen counts 2.
        server.state.addPhoto(m, null);
        server.state.addPhoto(m, null);
        return (String) m.get("ID");
    }

    /**
     * Polls until the card's member_name shows the given name, which is how each test waits for
     * the feed to reach a card.
     */
    private static void card(final Activity home, final String name) {
        TestSupport.waitUntil("the card of " + name,
                () -> name.equals(((TextView) home.findViewById(R.id.member_name)).getText().toString()));
    }

    private static void tap(View button) {
        tap(button, 1, 1);
    }

    /**
     * Sends a down and an up at the same moment and point, in the view's own coordinates, so the
     * view's touch handling runs rather than a direct performClick.
     */
    private static void tap(View view, float x, float y) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
    }

    /**
     * Opens the overflow with nav_more, takes the latest PopupMenu and calls its item listener
     * directly with the chosen item.
     */
    private static void menu(Activity home, int item) {
        home.findViewById(R.id.nav_more).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
    }

    private final List<Intent> starts = new ArrayList<>();

    /** The oldest not yet taken start of that screen, from the activity or from the application. */
    private Intent started(Activity from, Class<?> screen) {
        List<Intent> newest = new ArrayList<>();
        // Robolectric gives the newest start first. Inserting each at index 0 reverses that, so
        // starts stays ordered oldest first.
        for (Intent i = shadowOf(from).getNextStartedActivity(); i != null; i = shadowOf(from).getNextStartedActivity()) {
            newest.add(0, i);
        }
        starts.addAll(newest);
        for (Intent i : starts) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(screen.getName())) {
                // Removing during the for-each is followed at once by return, so the iteration
                // never continues after the change. null means no matching start has been
                // recorded.
                starts.remove(i);
                return i;
            }
        }
        return null;
    }

    private boolean acted(Map<String, Map<String, Long>> table, String partner) {
        // The backend's threads change these tables, so they are read under the same lock. A
        // member with no table yet counts as not acted.
        synchronized (server.state) {
            return table.get(me) != null && table.get(me).containsKey(partner);
        }
    }

    @Test
    public void theFeedRecordsEachActionAdvancesAndEndsWithNoNewMatches() {
        // The feed is expected to show the five partners in the order they were made. Because the
        // first one already liked this member, liking her back makes a match.
        String admirer = partner("Asha Menon");
        server.state.like(admirer, me);
        server.state.member(admirer).put("TRUSTBADGESTATUS", "6");
        String skipped = partner("Bina Das");
        String later = partner("Chitra Pal");
        String reported = partner("Deepa Roy");
        String gifted = partner("Esha Jain");
        final MyHomeActivity home = Robolectric.buildActivity(MyHomeActivity.class).setup().get();

        card(home, "Asha Menon");
        // Only the part before the first comma is compared, since the rest of the age line may
        // hold more.
        assertEquals("27 years", ((TextView) home.findViewById(R.id.member_age)).getText().toString().split(",")[0]);
        tap(home.findViewById(R.id.like_btnFM));
        // Liking an admirer starts the match popup for her, and its say-hello button starts the
        // chat.
        Intent match = started(home, MatchifiedPop.class);
        assertEquals(admirer, match.getStringExtra("PartnerId"));
        MatchifiedPop popup = Robolectric.buildActivity(MatchifiedPop.class, match).setup().get();
        popup.findViewById(R.id.sayhello).performClick();
        assertEquals(admirer, started(popup, ChatActivity.class).getStringExtra("PartnerId"));
        TestSupport.waitUntil("the match", () -> server.state.matched(me, admirer));

        card(home, "Bina Das");
        // her badges are not lit, and a tap on them says nothing of the verified card before
        android.app.AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        home.findViewById(R.id.icn_identy_1).performClick();
        home.findViewById(R.id.icn_education_1).performClick();
        // The same dialog object means that tapping the unlit badges opened no new dialog.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() == before);
        tap(home.findViewById(R.id.ignore_btnFM));
        TestSupport.waitUntil("the skip", () -> acted(server.state.skips, skipped));
        card(home, "Chitra Pal");
        menu(home, R.id.action_decidelater);
        TestSupport.waitUntil("the decide later", () -> acted(server.state.later, later));

        card(home, "Deepa Roy");
        menu(home, R.id.action_report);
        Intent report = started(home, ReportAbuse.class);
        assertEquals(reported, report.getStringExtra("PARTNERID"));
        // Returning RESULT_OK from the report screen moves the feed on to the next card, and the
        // gift screen below does the same.
        shadowOf(home).receiveResult(report, Activity.RESULT_OK, new Intent());
        card(home, "Esha Jain");
        tap(home.findViewById(R.id.gift_btnFM));
        Intent gift = started(home, SendGift.class);
        assertEquals(gifted, gift.getStringExtra("PartnerId"));
        shadowOf(home).receiveResult(gift, Activity.RESULT_OK, new Intent());

        final TextView state = (TextView) home.findViewById(R.id.cardviewloadingfindmatchestext);
        // The string resource holds HTML, so it is rendered to plain text before being compared
        // with the TextView.
        final String none = Html.fromHtml(home.getString(R.string.No_new_matches)).toString();
        TestSupport.waitUntil("no new matches", () -> state.isShown() && none.equals(state.getText().toString()));
    }

    @Test
    public void aCardShowsOccupationAloneAndTheEmptyFeedShowsNoNewMatchesOnTop() {
        server.state.member(partner("Farah Khan")).put("OCCUPATIONDETAILS", "Architect");
        final MyHomeActivity home = Robolectric.buildActivity(MyHomeActivity.class).setup().get();
        card(home, "Farah Khan");
        assertTrue(home.findViewById(R.id.member_occupation).isShown());
        tap(home.findViewById(R.id.ignore_btnFM));
        // With its only card skipped, the feed shows the no-new-matches state, and cardviewcirc is
        // its retry.
        final View retry = home.findViewById(R.id.cardviewcirc);
        TestSupport.waitUntil("no new matches and its retry", () -> retry.isShown());
        partner("Gauri Sen");
        int[] spot = new int[2];
        retry.getLocationInWindow(spot);
        // The tap goes through the decor view at the retry's window centre, so whatever view lies
        // on top there gets it. It must load the new card, not open a photo.
        tap(home.getWindow().getDecorView(), spot[0] + retry.getWidth() / 2, spot[1] + retry.getHeight() / 2);
        assertNull(started(home, EnlargePhotoActivity.class));
        card(home, "Gauri Sen");
    }

    @Test
    public void homeOpenedOfflineShowsItsOfflinePanelWhoseRetryLoadsTheCardsOnceOnline() {
        partner("Hema Iyer");
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The connected network is saved before going offline and restored before retry, so the
        // retry finds the network up.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        TestSupport.offline(app);
        MyHomeActivity home = Robolectric.buildActivity(MyHomeActivity.class).setup().get();
        View retry = home.findViewById(R.id.tabtoretry);
        assertTrue(retry.isShown());
        shadowOf(connectivity).setActiveNetworkInfo(network);
        retry.performClick();
        assertFalse(retry.isShown());
        card(home, "Hema Iyer");
    }

    @Test
    public void startUpExtrasShowTheirDialogsPagesAndPopupsOnce() {
        partner("Gita Bose");
        AppHelper helper = AppHelper.getInstance();
        // Both flags are already set, so the promo popup and the rate popup are due when home
        // starts.
        helper.saveString(app, 1, "POPUP_PROMOAMT_CREDITED", "1");
        helper.saveString(app, 1, "RATEAPPCNT", "1");
        // Together, these extras ask for the update dialog, for the intermediate page named SPRING
        // and for showing it.
        Intent in = new Intent(app, MyHomeActivity.class).putExtra("NEWAPIAVAILABLE", "1").putExtra("VERSIONDETAILS", "Faster chat")
                .putExtra("NEWAPIVERSION", "2.0").putExtra("INTERMEDIATE", "SPRING").putExtra("SHOWINTERMEDIATE", "1");
        final MyHomeActivity home = Robolectric.buildActivity(MyHomeActivity.class, in).setup().get();
        android.app.AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(update.isShowing());
        update.findViewById(R.id.remindmelater).performClick();
        assertFalse(update.isShowing());
        Intent web = started(home, Intermediatepage.class);
        assertEquals("SPRING", web.getStringExtra("INTERMEDIATE"));
        assertTrue(started(home, RatePopupActivity.class) != null);
        card(home, "Gita Bose");

        Intent promo = started(home, PromoPopup.class);
        assertEquals("AMT_CREDITED", promo.getStringExtra("KEY"));
        PromoPopup later = Robolectric.buildActivity(PromoPopup.class, promo).setup().get();
        later.findViewById(R.id.promopopup_container).findViewWithTag("LATER").performClick();
        assertTrue(later.isFinishing());
        assertFalse(helper.showPromoIfDue(app, "AMT_CREDITED"));
        // Backdating the time by 25 hours, 90,000,000 ms, makes the promo due again. Right after
        // LATER it was not due.
        helper.saveString(app, 1, "POPUP_PROMOAMT_CREDITED_TIME", "" + (System.currentTimeMillis() - 25 * 3600 * 1000L));
        assertTrue(helper.showPromoIfDue(app, "AMT_CREDITED"));
        PromoPopup rate = Robolectric.buildActivity(PromoPopup.class, promo).setup().get();
        rate.findViewById(R.id.promopopup_container).findViewWithTag("RATENOW").performClick();
        // RATENOW clears the stored time to "", and the promo is not due after that.
        assertEquals("", helper.getStringValue(app, 1, "POPUP_PROMOAMT_CREDITED_TIME"));
        assertFalse(helper.showPromoIfDue(app, "AMT_CREDITED"));

        Intermediatepage page = Robolectric.buildActivity(Intermediatepage.class, web).setup().get();
        android.webkit.WebView view = (android.webkit.WebView) page.findViewById(R.id.webView);
        // The page loads a URL carrying the member's gender, the promo name and the member's ID,
        // and registers a JavaScript interface named Android.
        assertTrue(shadowOf(view).getLastLoadedUrl().contains("/invite/Webviewintermediate.php?MemberGender=M&Promo=SPRING&Memberid=" + me));
        assertTrue(shadowOf(view).getJavascriptInterface("Android") != null);
        page.findViewById(R.id.button).performClick();
        assertTrue(page.isFinishing());
        // A second home started with the same extras opens neither the intermediate page nor a new
        // update dialog.
        assertNull(started(Robolectric.buildActivity(MyHomeActivity.class, in).setup().get(), Intermediatepage.class));
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() == update);

        Intent coach = new Intent(app, MyHomeActivity.class).putExtra("COACHMARK", "SHOW");
        MyHomeActivity first = Robolectric.buildActivity(MyHomeActivity.class, coach).setup().get();
        card(first, "Gita Bose");
        // The coach marks start only after a delay, so the looper clock is moved on two seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("MYMATCHES", started(first, CoachMarks.class).getStringExtra("TYPE"));
        // Once the displayed flag for MYMATCHES is saved, the same start shows no coach marks.
        helper.saveString(app, 1, "CM_DISPLAYED_MYMATCHES_New", "1");
        MyHomeActivity second = Robolectric.buildActivity(MyHomeActivity.class, coach).setup().get();
        card(second, "Gita Bose");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(started(second, CoachMarks.class));
    }

    @Test
    public void aProfileViewDoesNotTurnLaterCardsIntoOwnProfileMode() {
        String viewed = partner("Isha Gupta");
        Intent own = new Intent(app, MyHomeActivity.class).putExtra("PARTNER_ID_FROM_INTENT_EXTRA", me)
                .putExtra("FROM_PAGE_FROM_INTENT_EXTRA", "VP").putExtra("TO_PAGE_FROM_INTENT_EXTRA", "VP");
        // The member's own profile is opened first and then another member's. The plain home after
        // them must still treat cards as other members' cards.
        card(Robolectric.buildActivity(MyHomeActivity.class, own).setup().get(), "Vikram Rao");
        Intent profile = new Intent(app, MyHomeActivity.class).putExtra("PARTNER_ID_FROM_INTENT_EXTRA", viewed)
                .putExtra("FROM_PAGE_FROM_INTENT_EXTRA", "VP").putExtra("TO_PAGE_FROM_INTENT_EXTRA", "VP");
        card(Robolectric.buildActivity(MyHomeActivity.class, profile).setup().get(), "Isha Gupta");
        MyHomeActivity home = Robolectric.buildActivity(MyHomeActivity.class).setup().get();
        card(home, "Isha Gupta");
        home.findViewById(R.id.icn_fb).performClick();
        // The dialog's text must be the tbfbstr string filled with "120" for the card's member.
        assertEquals(home.getString(R.string.tbfbstr, "120"),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void photosEnlargeFromACardOrFromTheIdWithTheirCounter() {
        String partner = partner("Hema Iyer");
        final MyHomeActivity home = Robolectric.buildActivity(MyHomeActivity.class).setup().get();
        card(home, "Hema Iyer");
        home.findViewById(R.id.profilePic).performClick();
        Intent fromCard = started(home, EnlargePhotoActivity.class);
        assertEquals(partner, fromCard.getStringExtra("PartnerId"));
        // From a card, the partner's two photo details travel in the intent itself.
        assertEquals(2, fromCard.getStringArrayListExtra("PartnerImageDetails").size());
        EnlargePhotoActivity photos = Robolectric.buildActivity(EnlargePhotoActivity.class, fromCard).setup().get();
        assertEquals("1 of 2 Photo(s)", ((TextView) photos.findViewById(R.id.list_records_more)).getText().toString());
        assertEquals(2, ((ViewPager) photos.findViewById(R.id.view_pager)).getAdapter().getCount());
        photos.onBackPressed();
        assertTrue(photos.isFinishing());

        final EnlargePhotoActivity byId = Robolectric.buildActivity(EnlargePhotoActivity.class,
                new Intent(app, EnlargePhotoActivity.class).putExtra("PartnerId", partner)).setup().get();
        final TextView counter = (TextView) byId.findViewById(R.id.list_records_more);
        TestSupport.waitUntil("the fetched photos", () -> "1 of 2 Photo(s)".equals(counter.getText().toString()));
        assertEquals(2, ((ViewPager) byId.findViewById(R.id.view_pager)).getAdapter().getCount());
    }
}
