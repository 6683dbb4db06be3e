/*
 * Robolectric tests that drive the app's settings, info pages, feedback, rating, referral, report,
 * block, gift and promotion screens against a stub backend. They check both what the user sees and
 * what the backend recorded. Most tests log a member in through login, which seeds the backend's
 * state and runs MainActivity until it starts the next screen. Activities are then built and
 * clicked directly, and started activities, results and toasts are read from Robolectric shadows.
 * Background requests are awaited by polling the backend's state under its lock. The helpers
 * setting and pref read a flag from the backend and from local preferences, so a test can compare
 * the two sides.
 */
package com.caldelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupMenu;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toolbar;

import com.caldelix.Mod_EditProfile.EditProfileActivity;
import com.caldelix.Mod_EditProfile.MyPreferenceActivity;
import com.caldelix.Mod_Listall.ListallActivity;
import com.caldelix.Mod_Matches.MyHomeActivity;
import com.caldelix.Mod_Misc.AboutAppActivity;
import com.caldelix.Mod_Misc.FeedBack;
import com.caldelix.Mod_Misc.RatePopupActivity;
import com.caldelix.Mod_Misc.ReferandEarn;
import com.caldelix.Mod_Misc.ReportAbuse;
import com.caldelix.Mod_Misc.WebAppInterface;
import com.caldelix.Mod_Settings.SettingNotifications;
import com.caldelix.Mod_Settings.SettingsActivity;
import com.caldelix.Mod_Settings.SettingsPrivacy;
import com.caldelix.Mod_Settings.ShowMyprofile;
import com.caldelix.gcm.GcmIntentService;
import com.caldelix.httpservice.OverrideResultReceiver;
import com.caldelix.stub.BackendServer;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Settings, pages, feedback, rating, referral, reporting, blocking, gifts and promotions. */
@RunWith(RobolectricTestRunner.class)
public class MiscTest {

    /**
     * Both fields are replaced in setUp before every test, so members and flags from one test do
     * not reach the next through them.
     */
    private BackendServer server;
    private Application app;

    @Before
    public void setUp() {
        server = TestSupport.backend();
        app = TestSupport.grantPermissions();
    }

    /** A member of our own with a photo and a tag, logged in through the app's start; returns it. */
    private Map<String, Object> login(String gender) {
        // The member is seeded in the backend's state before the session is stored, so
        // MainActivity finds a logged-in member that already exists on the server side.
        Map<String, Object> me = server.state.newMember();
        me.put("NAME", "Kavya Menon");
        me.put("AGE", "27");
        me.put("GENDER", gender);
        me.put("MOBILEVERIFIED", "1");
        server.state.tagIds(me).add("1");
        server.state.addPhoto(me, null);
        // The session must be stored before MainActivity is built; building it first would run the
        // start without a logged-in member.
        TestSupport.storeSession(app, me);
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // MainActivity starts its next screen only after its own background work, so the test
        // polls with peek, which leaves the intent queued.
        TestSupport.waitUntil("the login", () -> shadowOf(main).peekNextStartedActivity() != null);
        // getNextStartedActivity takes the intent off the queue, and the member map keeps it under
        // HOME so a test can later build the home screen from it.
        me.put("HOME", shadowOf(main).getNextStartedActivity());
        return me;
    }

    @SuppressWarnings("unchecked")
    private String setting(Map<String, Object> member, String key) {
        // The member map lives in the backend's shared state, so the read is done while holding
        // the same monitor the other state reads in this class use.
        synchronized (server.state) {
            return ((Map<String, String>) member.get("SETTINGS")).get(key);
        }
    }

    /**
     * Reads the locally stored value through AppHelper, passing 1 as given, so it can be compared
     * with the backend's copy from setting.
     */
    private String pref(String key) {
        return AppHelper.getInstance().getStringValue(app, 1, key);
    }

    /**
     * Reads the whole response body as UTF-8 from the stub's HTTP server, to prove that a URL
     * handed to a WebView really serves the expected page.
     */
    private static String fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static String title(Activity activity) {
        // The title is read from the toolbar with id app_bar, so this only works on screens whose
        // layout has that toolbar.
        return ((Toolbar) activity.findViewById(R.id.app_bar)).getTitle().toString();
    }

    @Test
    public void settingsRowsOpenTheirScreensAndOfflineEachRefuses() {
        login("M");
        SettingsActivity hub = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // The three arrays are parallel and indexed together. Each extra is written as key=value
        // and split on '=', so "TYPE=3" checks that getStringExtra("TYPE") returns "3". A null
        // entry means no extra is checked for that row.
        int[] rows = {R.id.set_edit_profile, R.id.set_my_profile, R.id.set_notifications, R.id.set_my_privacy,
                R.id.set_about_app, R.id.set_faq, R.id.set_terms, R.id.account_settings};
        Class<?>[] screens = {EditProfileActivity.class, MyPreferenceActivity.class, SettingNotifications.class, SettingsPrivacy.class,
                AboutAppActivity.class, AboutAppActivity.class, AboutAppActivity.class, SettingsPrivacy.class};
        String[] extras = {null, null, null, "SettingsFlag=0", "TYPE=1", "TYPE=3", "TYPE=2", "SettingsFlag=1"};
        for (int i = 0; i < rows.length; i++) {
            hub.findViewById(rows[i]).performClick();
            // getNextStartedActivity consumes the intent, so each pass of the loop sees only what
            // its own click started.
            Intent next = shadowOf(hub).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            if (extras[i] != null) {
                assertEquals(extras[i].split("=")[1], next.getStringExtra(extras[i].split("=")[0]));
            }
        }
        TestSupport.offline(app);
        for (int row : rows) {
            // The toast record is cleared before each click, so the assertion below cannot pass on
            // a toast left over from an earlier row.
            ShadowToast.reset();
            hub.findViewById(row).performClick();
            assertNull(shadowOf(hub).getNextStartedActivity());
            assertEquals(app.getString(R.string.connect_internet), ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void notificationSwitchesShowTheStoredFlagsAndAToggleIsKept() {
        Map<String, Object> me = login("F");
        SettingNotifications screen = Robolectric.buildActivity(SettingNotifications.class).setup().get();
        SwitchCompat like = (SwitchCompat) screen.findViewById(R.id.set_notificationlike);
        SwitchCompat daily = (SwitchCompat) screen.findViewById(R.id.set_notificationonceinaday);
        // Starting state for this member: likes on, the once-a-day switch off but still shown.
        assertTrue(like.isChecked());
        assertFalse(daily.isChecked());
        assertEquals(View.VISIBLE, daily.getVisibility());

        like.performClick();
        // The local preference changes at once, while the backend copy arrives later, which is why
        // only the backend side is awaited.
        assertEquals("0", pref("NOTIFICATIONLIKE"));
        TestSupport.waitUntil("module 31 to store the like flag", () -> "0".equals(setting(me, "NOTIFICATIONLIKE")));
        // The once-a-day key is still null on the backend, so toggling one switch sent only that
        // switch's flag.
        assertNull(setting(me, "NOTIFICATIONCEINADAY"));
    }

    @Test
    public void offlineEveryNotificationSwitchFlipsBack() {
        login("F");
        SettingNotifications screen = Robolectric.buildActivity(SettingNotifications.class).setup().get();
        TestSupport.offline(app);
        for (int id : new int[]{R.id.set_notificationlike, R.id.set_notificationmutual, R.id.set_notificationsound,
                R.id.set_notificationchat, R.id.set_notificationonceinaday}) {
            SwitchCompat toggle = (SwitchCompat) screen.findViewById(id);
            boolean was = toggle.isChecked();
            toggle.performClick();
            // Offline, each switch must end in the state it had before the click, so a click never
            // leaves the UI out of step with the backend.
            assertEquals(was, toggle.isChecked());
        }
        // After every switch has been tried offline, the once-a-day preference still holds "0".
        assertEquals("0", pref("NOTIFICATIONCEINADAY"));
        assertEquals(app.getString(R.string.connect_internet), ShadowToast.getTextOfLatestToast());
    }

    private SettingsPrivacy privacy() {
        // Opens the privacy screen with SettingsFlag "0", the same extra the settings hub's
        // privacy row sends.
        return Robolectric.buildActivity(SettingsPrivacy.class, new Intent(app, SettingsPrivacy.class).putExtra("SettingsFlag", "0")).setup().get();
    }

    @Test
    public void privacySwitchesChangeOnlyTheirOwnFlagAndHidingFromWomenIsConfirmed() {
        Map<String, Object> me = login("F");
        SettingsPrivacy screen = privacy();
        SwitchCompat mask = (SwitchCompat) screen.findViewById(R.id.setting_maskname);
        SwitchCompat women = (SwitchCompat) screen.findViewById(R.id.setting_hideMeFemale);
        mask.performClick();
        TestSupport.waitUntil("module 31 to store the mask flag", () -> "1".equals(setting(me, "NOTIFICATIONMASKNAME")));
        // Masking the name leaves the hide-from-women flag at "0" locally and absent on the
        // backend.
        assertEquals("0", pref("NOTIFICATIONHIDEMEFEMALE"));
        assertNull(setting(me, "NOTIFICATIONHIDEMEFEMALE"));

        // The hide-from-women switch appears only after settings_more is tapped.
        screen.findViewById(R.id.settings_more).performClick();
        assertEquals(View.VISIBLE, women.getVisibility());
        women.performClick();
        // This switch does not send its flag at once; it opens ShowMyprofile for a result, and the
        // backend still has no value for it, as the next check shows.
        IntentForResult confirm = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(ShowMyprofile.class.getName(), confirm.intent.getComponent().getClassName());
        assertNull(setting(me, "NOTIFICATIONHIDEMEFEMALE"));
        ShowMyprofile dialog = Robolectric.buildActivity(ShowMyprofile.class, confirm.intent).setup().get();
        dialog.findViewById(R.id.hideyes).performClick();
        // Robolectric does not pass results between separately built activities, so the test hands
        // the dialog's result code and intent back to the privacy screen itself.
        shadowOf(screen).receiveResult(confirm.intent, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
        TestSupport.waitUntil("module 31 to store the hide flag", () -> "1".equals(setting(me, "NOTIFICATIONHIDEMEFEMALE")));
        // The earlier mask flag is still "1" and the Facebook-hide flag was never sent, so
        // confirming one flag changed no other.
        assertEquals("1", setting(me, "NOTIFICATIONMASKNAME"));
        assertNull(setting(me, "NOTIFICATIONHIDEFB"));
        assertEquals("1", pref("NOTIFICATIONMASKNAME"));
        assertEquals("0", pref("NOTIFICATIONHIDEFB"));
    }

    @Test
    public void answeringNoToHidingFromWomenTurnsTheSwitchOffAgain() {
        Map<String, Object> me = login("F");
        SettingsPrivacy screen = privacy();
        SwitchCompat women = (SwitchCompat) screen.findViewById(R.id.setting_hideMeFemale);
        screen.findViewById(R.id.settings_more).performClick();
        women.performClick();
        IntentForResult confirm = shadowOf(screen).getNextStartedActivityForResult();
        ShowMyprofile dialog = Robolectric.buildActivity(ShowMyprofile.class, confirm.intent).setup().get();
        // Backing out of the dialog is the no answer; the dialog's result is still passed back as
        // with yes.
        dialog.onBackPressed();
        shadowOf(screen).receiveResult(confirm.intent, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
        // On no, the switch turns off again and "0" is both stored locally and sent to the
        // backend.
        assertFalse(women.isChecked());
        assertEquals("0", pref("NOTIFICATIONHIDEMEFEMALE"));
        TestSupport.waitUntil("module 31 to store the flag off", () -> "0".equals(setting(me, "NOTIFICATIONHIDEMEFEMALE")));
    }

    @Test
    public void aSecondVisitShowsHidingFromWomenOnTheFirstTap() {
        login("F");
        // The first screen instance only opens the extra options; the check is on a second, fresh
        // instance.
        privacy().findViewById(R.id.settings_more).performClick();
        SettingsPrivacy again = privacy();
        again.findViewById(R.id.settings_more).performClick();
        assertEquals(View.VISIBLE, again.findViewById(R.id.setting_hideMeFemale).getVisibility());
    }

    @Test
    public void aboutFaqAndTermsShowTheBackendsPageWithItsTitle() throws Exception {
        login("M");
        SettingsActivity hub = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        int[] rows = {R.id.set_about_app, R.id.set_faq, R.id.set_terms};
        // Parallel arrays: the title each row's page must show, the path its WebView loads, and a
        // fragment of the HTML the stub serves there.
        String[] titles = {app.getString(R.string.title_activity_about_app), "FAQs", "Terms & Conditions"};
        String[] pages = {"/aboutus.html", "/faq.html", "/termsconditions.html"};
        String[] served = {"<title>About us</title>", "<title>FAQ</title>", "<title>Terms and conditions</title>"};
        for (int i = 0; i < rows.length; i++) {
            hub.findViewById(rows[i]).performClick();
            AboutAppActivity page = Robolectric.buildActivity(AboutAppActivity.class, shadowOf(hub).getNextStartedActivity()).setup().get();
            assertEquals(titles[i], title(page));
            String url = shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl();
            // The page URL is built from the stub's host and port, so the WebView is pointed at
            // the test backend rather than at a fixed host.
            assertEquals("http://" + server.hostPort() + pages[i], url);
            // Fetching the URL proves the stub actually serves the page, not only that the WebView
            // was given the address.
            assertTrue(fetch(url).contains(served[i]));
        }
    }

    @Test
    public void feedbackRefusesEmptyShortAndLongTextAndSendsGoodText() {
        Map<String, Object> me = login("M");
        FeedBack form = Robolectric.buildActivity(FeedBack.class, new Intent(app, FeedBack.class).putExtra("fedtype", "1")).setup().get();
        assertEquals(app.getString(R.string.feedback_how_was), ((TextView) form.findViewById(R.id.feedback_header_txt)).getText().toString());
        EditText text = (EditText) form.findViewById(R.id.feedback_edt);
        // Blanks only, two letters, and 251 characters (251 NUL chars turned into 'x'). Each is
        // paired with the error toast at the same index in errors.
        String[] inputs = {"   ", "hi", new String(new char[251]).replace('\0', 'x')};
        int[] errors = {R.string.feedback_error, R.string.feedback_error_minimum, R.string.feedback_error_maximum};
        for (int i = 0; i < inputs.length; i++) {
            text.setText(inputs[i]);
            form.findViewById(R.id.feedback_btn).performClick();
            assertEquals(app.getString(errors[i]), ShadowToast.getTextOfLatestToast());
            // Each refused input leaves the form open, so the user can fix the text.
            assertFalse(form.isFinishing());
        }
        // Padded with spaces; the backend check below expects the trimmed text, and with fedtype
        // "1" no RATINGS value is stored.
        text.setText("  The matches are great  ");
        form.findViewById(R.id.feedback_btn).performClick();
        assertEquals(app.getString(R.string.feedback_success), ShadowToast.getTextOfLatestToast());
        assertTrue(form.isFinishing());
        TestSupport.waitUntil("module 29 to keep the feedback", () -> {
            synchronized (server.state) {
                for (Map<String, Object> f : server.state.feedback) {
                    if (me.get("ID").equals(f.get("MEMBERID")) && "The matches are great".equals(f.get("FEEDBACK"))
                            && "Kavya Menon".equals(f.get("NAME")) && f.get("RATINGS") == null) {
                        return true;
                    }
                }
                return false;
            }
        });
    }

    @Test
    public void rateStarsSetTheLabelAndGoodRatingsOpenTheStoreLowOnesTheFeedbackForm() {
        RatePopupActivity low = Robolectric.buildActivity(RatePopupActivity.class).setup().get();
        ((RatingBar) low.findViewById(R.id.rating_bar)).setRating(2);
        assertEquals("Needs Improvement", ((TextView) low.findViewById(R.id.rate_label)).getText().toString());
        low.findViewById(R.id.rate_button).performClick();
        Intent feedback = shadowOf(low).getNextStartedActivity();
        assertEquals(FeedBack.class.getName(), feedback.getComponent().getClassName());
        // A low rating goes to the feedback form with fedtype "2" and the rating as a double
        // extra, marks RATEDAPP as "1" locally and closes the popup.
        assertEquals("2", feedback.getStringExtra("fedtype"));
        assertEquals(2.0, feedback.getDoubleExtra("ratevalue", 0), 0.001);
        assertEquals("1", pref("RATEDAPP"));
        assertTrue(low.isFinishing());
        FeedBack form = Robolectric.buildActivity(FeedBack.class, feedback).setup().get();
        assertEquals(app.getString(R.string.feedback_tell_us), ((TextView) form.findViewById(R.id.feedback_header_txt)).getText().toString());
        ((EditText) form.findViewById(R.id.feedback_edt)).setText("Too few matches nearby");
        form.findViewById(R.id.feedback_btn).performClick();
        TestSupport.waitUntil("module 29 to keep the rating", () -> {
            synchronized (server.state) {
                for (Map<String, Object> f : server.state.feedback) {
                    // The rating reaches the backend as "2.0", the double from the extra written
                    // as text.
                    if ("Too few matches nearby".equals(f.get("FEEDBACK")) && "2.0".equals(f.get("RATINGS"))) {
                        return true;
                    }
                }
                return false;
            }
        });

        RatePopupActivity good = Robolectric.buildActivity(RatePopupActivity.class).setup().get();
        ((RatingBar) good.findViewById(R.id.rating_bar)).setRating(4);
        assertEquals("Good", ((TextView) good.findViewById(R.id.rate_label)).getText().toString());
        good.findViewById(R.id.rate_button).performClick();
        Intent store = shadowOf(good).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.caldelix", store.getDataString());

        RatePopupActivity later = Robolectric.buildActivity(RatePopupActivity.class).setup().get();
        // Later closes the popup without starting any screen.
        later.findViewById(R.id.text_later).performClick();
        assertTrue(later.isFinishing());
        assertNull(shadowOf(later).getNextStartedActivity());
    }

    @Test
    public void referAndEarnLoadsTheReferralPageAndItsShareCopyAndTermsWork() throws Exception {
        Map<String, Object> me = login("M");
        ReferandEarn screen = Robolectric.buildActivity(ReferandEarn.class).setup().get();
        WebView web = (WebView) screen.findViewById(R.id.webView);
        String url = shadowOf(web).getLastLoadedUrl();
        // The referral page URL carries the member's ID as MemberId, on the stub's host.
        assertEquals("http://" + server.hostPort() + "/invite/Referandearn.php?MemberId=" + me.get("ID"), url);
        String page = fetch(url);
        String code = (String) me.get("PROMOCODE");
        // The served page calls into a JavaScript interface named Android, so the test calls that
        // interface object directly instead of running the page's script.
        assertTrue(page.contains("Android.copyInviteCode('" + code + "')"));
        assertTrue(page.contains("Android.showtermsandcondition()"));

        WebAppInterface js = (WebAppInterface) shadowOf(web).getJavascriptInterface("Android");
        // The share text is wrapped in a chooser intent; the text inside differs from the argument
        // only in its tail, as asserted below.
        js.showInvite("Join me, code " + code + " #~#");
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent first = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Join me, code " + code + " e", first.getStringExtra(Intent.EXTRA_TEXT));

        js.copyInviteCode(code);
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // Copying puts the code as the first clip item and shows a toast.
        assertEquals(code, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Text copied", ShadowToast.getTextOfLatestToast());

        // The terms link opens AboutAppActivity with TYPE "2", the same screen and extra as the
        // settings hub's terms row.
        js.showtermsandcondition();
        Intent terms = shadowOf(screen).getNextStartedActivity();
        assertEquals(AboutAppActivity.class.getName(), terms.getComponent().getClassName());
        assertEquals("2", terms.getStringExtra("TYPE"));
    }

    @Test
    public void reportingTheShownMatchSendsTheReasonAndOkShowsTheNextMatch() {
        Map<String, Object> me = login("M");
        Intent homeIntent = (Intent) me.get("HOME");
        assertEquals(MyHomeActivity.class.getName(), homeIntent.getComponent().getClassName());
        MyHomeActivity home = Robolectric.buildActivity(MyHomeActivity.class, homeIntent).setup().get();
        // partnerId is a private field, read by reflection; it stays null until home has a match
        // on screen.
        TestSupport.waitUntil("a match on screen", () -> ReflectionHelpers.getField(home, "partnerId") != null);
        String shown = ReflectionHelpers.getField(home, "partnerId");
        home.findViewById(R.id.nav_more).performClick();
        PopupMenu menu = ReflectionHelpers.getField(home, "navMenu");
        // The report entry is triggered through the popup's menu as if it had been tapped.
        menu.getMenu().performIdentifierAction(R.id.action_report, 0);
        IntentForResult report = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(ReportAbuse.class.getName(), report.intent.getComponent().getClassName());
        assertEquals(shown, report.intent.getStringExtra("PARTNERID"));

        ReportAbuse dialog = Robolectric.buildActivity(ReportAbuse.class, report.intent).setup().get();
        dialog.findViewById(R.id.otherreason).performClick();
        EditText other = (EditText) dialog.findViewById(R.id.othertext);
        other.setText("bad");
        dialog.findViewById(R.id.reportconfirm).performClick();
        // A four-letter reason is refused with an error set on the text field itself, not a toast.
        assertEquals(app.getString(R.string.reason_error_minimum), other.getError().toString());
        // okbtn is absent until a report is sent, so null here shows nothing went out.
        assertNull(dialog.findViewById(R.id.okbtn));

        other.setText("Uses someone else's photos");
        dialog.findViewById(R.id.reportconfirm).performClick();
        TestSupport.waitUntil("module 30 to keep the report", () -> {
            synchronized (server.state) {
                for (Map<String, Object> r : server.state.reports) {
                    if (shown.equals(r.get("REPORTID")) && "Uses someone else's photos".equals(r.get("REPORTREASON"))) {
                        return true;
                    }
                }
                return false;
            }
        });
        // okbtn exists now that the report was sent, and tapping it finishes the dialog with
        // RESULT_OK.
        dialog.findViewById(R.id.okbtn).performClick();
        assertTrue(dialog.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());
        shadowOf(home).receiveResult(report.intent, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
        // Once home receives the OK result it moves on, so the shown partner ID changes.
        assertNotEquals(shown, ReflectionHelpers.getField(home, "partnerId"));
    }

    @Test
    public void blockingRecordsTheBlockAndCloseOpensTheConversationList() {
        Map<String, Object> me = login("M");
        Map<String, Object> partner = server.state.newMember();
        String pid = (String) partner.get("ID");
        SettingsActivity host = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // The block dialog is shown over any activity given as host; the receiver is passed a
        // plain Handler.
        AppHelper.getInstance().showBlockDialog(host, pid, "Asha", new OverrideResultReceiver(new Handler()));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.blockconfirm).performClick();
        // The blocked partner's name is formatted into the member_blocked string for the toast.
        assertEquals(String.format(app.getString(R.string.member_blocked), "Asha"), ShadowToast.getTextOfLatestToast());
        TestSupport.waitUntil("module 13 to record the block", () -> {
            synchronized (server.state) {
                return server.state.has(server.state.blocks, (String) me.get("ID"), pid);
            }
        });
        // Earlier starts are cleared at app level, so the next read sees only what the cancel
        // button starts.
        shadowOf(app).clearNextStartedActivities();
        dialog.findViewById(R.id.blockcancel).performClick();
        // The cancel button opens the conversation list with PageShow "10" and finishes the host
        // screen.
        Intent list = shadowOf(app).getNextStartedActivity();
        assertEquals(ListallActivity.class.getName(), list.getComponent().getClassName());
        assertEquals("10", list.getStringExtra("PageShow"));
        assertTrue(host.isFinishing());
    }

    private SendGift openGifts(Map<String, Object> partner) {
        // The partner's ID, name, photo URL and source page are passed as extras, the photo URL
        // pointing at the stub.
        Intent intent = new Intent(app, SendGift.class).putExtra("PartnerId", (String) partner.get("ID"))
                .putExtra("PartnerName", "Asha").putExtra("PartnerImage", server.photoUrl("m101_a")).putExtra("FromPage", "MATCHES");
        SendGift screen = Robolectric.buildActivity(SendGift.class, intent).setup().get();
        // The grid and its adapter are set only after the gift list loads, so both must be
        // non-null before a test can pick a gift.
        TestSupport.waitUntil("the gift list", () -> screen.giftGrid != null && screen.giftGrid.getAdapter() != null);
        return screen;
    }

    private void pick(SendGift screen, String name) {
        GridView grid = (GridView) screen.findViewById(R.id.giftgrid);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // The position is found from giftList, which assumes the list and the grid's adapter
            // are in the same order.
            if (name.equals(screen.giftList.get(i).get("GIFTNAME"))) {
                grid.performItemClick(null, i, i);
                return;
            }
        }
        // A missing gift name fails the test with that name, not with an index error.
        throw new AssertionError("no gift " + name);
    }

    @Test
    public void aGiftWithAMessageMovesCreditsAndThePartnerSeesIt() {
        Map<String, Object> me = login("M");
        Map<String, Object> partner = server.state.newMember();
        SendGift screen = openGifts(partner);
        // The seeded member starts with 50 credits, and the stub offers 3 gifts.
        assertEquals("Your credits: 50", ((TextView) screen.findViewById(R.id.availablepoint)).getText().toString());
        assertEquals(3, ((GridView) screen.findViewById(R.id.giftgrid)).getAdapter().getCount());
        pick(screen, "Teddy");
        EditText message = (EditText) screen.findViewById(R.id.gift_message);
        // Sixty characters are typed but only 50 are kept, and the counter then reads "0 / 50 "
        // (left over, with a trailing space).
        message.setText(new String(new char[60]).replace('\0', 'a'));
        assertEquals(50, message.getText().length());
        assertEquals("0 / 50 ", ((TextView) screen.findViewById(R.id.gift_count)).getText().toString());
        message.setText("For you");
        screen.findViewById(R.id.sendgiftbtn).performClick();
        TestSupport.waitUntil("the gift to be sent", screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        synchronized (server.state) {
            // The balance falls from 50 to 25, so the gift just sent cost 25 credits here.
            assertEquals(25, server.state.credits(me));
            // The latest entry in giftsSent is the gift this test just sent.
            Map<String, Object> sent = server.state.giftsSent.get(server.state.giftsSent.size() - 1);
            assertEquals(me.get("ID"), sent.get("FROM"));
            assertEquals(partner.get("ID"), sent.get("TO"));
            assertEquals("For you", sent.get("GIFTMESSAGE"));
            boolean told = false;
            for (Map<String, Object> n : server.state.notifications) {
                // The partner must have a notification of type "12" from this member; |= keeps the
                // flag true once any entry matches.
                told |= partner.get("ID").equals(n.get("MEMBER")) && me.get("ID").equals(n.get("PARTNERID")) && "12".equals(n.get("NOTIFICATIONTYPE"));
            }
            assertTrue(told);
        }
    }

    @Test
    public void aGiftBeyondTheBalanceShowsTheBackendsMessageAndStays() {
        Map<String, Object> me = login("M");
        synchronized (server.state) {
            // The balance is set under the state's lock, and 5 credits is too few for the gift
            // picked below.
            me.put("CREDITS", 5);
        }
        SendGift screen = openGifts(server.state.newMember());
        assertEquals("Your credits: 5", ((TextView) screen.findViewById(R.id.availablepoint)).getText().toString());
        pick(screen, "Chocolate");
        screen.findViewById(R.id.sendgiftbtn).performClick();
        // The refusal text comes from the backend and is shown verbatim as a toast.
        TestSupport.waitUntil("the refusal", () -> "You do not have enough credits for this gift".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(screen.isFinishing());
        synchronized (server.state) {
            // A refused gift leaves both the screen open and the balance unchanged.
            assertEquals(5, server.state.credits(me));
        }
    }

    @Test
    public void aPromotionPushOpensItsPageAndBackOpensHome() throws Exception {
        login("M");
        String promo = "http://" + server.hostPort() + "/promotion.html";
        // The push carries type and landingtype "999", an empty partner ID, the promotion URL on
        // the stub and a photo URL.
        Intent push = new Intent().putExtra("type", "999").putExtra("message", "Double credits today").putExtra("contenttitle", "Offer")
                .putExtra("landingtype", "999").putExtra("landingurl", promo).putExtra("partnerid", "")
                .putExtra("bigimageurl", server.photoUrl("m101_a"));
        // The service is created and then given the push through startCommand, as the system would
        // deliver it.
        Robolectric.buildIntentService(GcmIntentService.class, push).create().startCommand(0, 1);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        TestSupport.waitUntil("the promotion notification", () -> !shadowOf(manager).getAllNotifications().isEmpty());
        Notification shown = shadowOf(manager).getAllNotifications().get(0);
        // The screen the notification opens is read from the intent saved in its PendingIntent.
        Intent open = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(PromotionWebView.class.getName(), open.getComponent().getClassName());
        PromotionWebView page = Robolectric.buildActivity(PromotionWebView.class, open).setup().get();
        assertEquals(promo, shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
        assertTrue(fetch(promo).startsWith("<!DOCTYPE html>"));
        // Back on the promotion page finishes it and opens the home screen.
        page.onBackPressed();
        assertTrue(page.isFinishing());
        assertEquals(MyHomeActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }
}
