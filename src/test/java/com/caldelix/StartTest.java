/*
 * Checks the app's start screen in Robolectric against the shared loopback backend: the intro
 * carousel and its dots, the terms link online and offline, and where a Facebook login or a stored
 * session leads. Login cases are set up by changing backend member maps or the Facebook sample
 * account, then starting a fresh MainActivity and checking the intent it starts. Accounts that use
 * the sample Facebook id are marked deleted before a fresh login, because the backend persists
 * across tests.
 */
package com.caldelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.caldelix.Mod_Matches.MyHomeActivity;
import com.caldelix.Mod_Misc.AboutAppActivity;
import com.caldelix.Mod_Registration.AddPhotoActivity;
import com.caldelix.Mod_Registration.RegistrationActivity;
import com.caldelix.stub.BackendServer;
import com.facebook.SampleAccount;

import java.lang.reflect.Field;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The app's start: the intro screen, the Facebook login and the stored-session login. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private BackendServer server;
    private Application app;

    @Before
    public void setUp() {
        server = TestSupport.backend();
        app = TestSupport.grantPermissions();
    }

    private MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * The backend member tied to the sample Facebook id, or null if there is none.
     */
    private Map<String, Object> sampleAccount() {
        return server.state.memberByFbid((String) server.state.facebookSample.get("FBID"), null);
    }

    @Test
    public void introDotsFollowTheAutoSlideAndTheTermsLinkOpensTheTermsPage() {
        MainActivity activity = start();
        final ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        // Four intro pages. Once the auto-slide reaches page 1, dot 1 must show the selected
        // drawable and dot 0 the default one.
        assertEquals(4, pager.getAdapter().getCount());
        TestSupport.waitUntil("the carousel to advance", () -> pager.getCurrentItem() == 1);
        LinearLayout dots = (LinearLayout) activity.findViewById(R.id.viewPagerCountDots);
        assertEquals(R.drawable.splash_circle_grey_selected,
                shadowOf(((ImageView) dots.getChildAt(1)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.splash_circle_grey_default,
                shadowOf(((ImageView) dots.getChildAt(0)).getDrawable()).getCreatedFromResId());

        // The terms link opens AboutAppActivity with TYPE "2", and its web view loads
        // termsconditions.html from the backend's host. Offline, the same click only shows the
        // connect-internet toast.
        activity.findViewById(R.id.regtermsandcond).performClick();
        Intent terms = shadowOf(activity).getNextStartedActivity();
        assertEquals(AboutAppActivity.class.getName(), terms.getComponent().getClassName());
        assertEquals("2", terms.getStringExtra("TYPE"));
        AboutAppActivity page = Robolectric.buildActivity(AboutAppActivity.class, terms).setup().get();
        WebView web = findWebView(page.getWindow().getDecorView());
        assertEquals("http://" + server.hostPort() + "/termsconditions.html", shadowOf(web).getLastLoadedUrl());

        TestSupport.offline(app);
        activity.findViewById(R.id.regtermsandcond).performClick();
        assertEquals(app.getString(R.string.connect_internet), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Depth-first search of the view tree; returns the first WebView found, or null when there is
     * none.
     */
    private static WebView findWebView(android.view.View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                WebView found = findWebView(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void facebookLoginSendsANewMemberToRegistrationAndAKnownOneToItsStep() {
        Map<String, Object> old = sampleAccount();
        if (old != null) {
            old.put("DELETED", "1");
        }
        MainActivity activity = start();
        activity.findViewById(R.id.login_button_fb).performClick();
        Intent registration = TestSupport.nextStarted(activity);
        assertEquals(RegistrationActivity.class.getName(), registration.getComponent().getClassName());
        assertTrue(registration.getStringExtra("fbdata").contains((String) server.state.facebookSample.get("NAME")));
        assertNotNull(registration.getSerializableExtra("PREFILLDATA"));

        // A member with the sample Facebook id but an unverified number logs in to the photo step,
        // and the login stores that member's id in the session.
        Map<String, Object> member = server.state.newMember();
        member.put("FBID", server.state.facebookSample.get("FBID"));
        member.put("MOBILEVERIFIED", "0");
        activity = start();
        activity.findViewById(R.id.login_button_fb).performClick();
        assertEquals(AddPhotoActivity.class.getName(), TestSupport.nextStarted(activity).getComponent().getClassName());
        assertEquals(member.get("ID"), AppHelper.getInstance().getStringValue(app, 1, "MEMBER_ID"));

        member.put("LOCKED", "1");
        // The session stored by the previous login is cleared so the start does not log in by
        // itself, and the button click reaches the locked check.
        AppHelper.getInstance().clearSession(app);
        activity = start();
        activity.findViewById(R.id.login_button_fb).performClick();
        TestSupport.waitUntil("the locked dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // The account is marked deleted so that a later sample login in the shared backend is
        // treated as new.
        member.put("DELETED", "1");
    }

    @Test
    public void aFacebookAccountWithoutAlbumsReachesRegistration() throws Exception {
        Map<String, Object> old = sampleAccount();
        if (old != null) {
            old.put("DELETED", "1");
        }
        // The static account JSON is read by reflection after userId() is called, and its albums
        // are swapped for an empty array. The removed albums are put back at the end for the other
        // tests.
        Field field = SampleAccount.class.getDeclaredField("account");
        field.setAccessible(true);
        SampleAccount.userId();
        JSONObject account = (JSONObject) field.get(null);
        Object albums = account.remove("albums");
        account.put("albums", new JSONArray());
        MainActivity activity = start();
        activity.findViewById(R.id.login_button_fb).performClick();
        assertEquals(RegistrationActivity.class.getName(), TestSupport.nextStarted(activity).getComponent().getClassName());
        account.put("albums", albums);
    }

    @Test
    public void aStoredSessionLogsInByItself() {
        // A stored session for a preset member goes straight to home, and the member's name is
        // saved into the session.
        TestSupport.storeSession(app, server.state.member("201"));
        MainActivity activity = start();
        assertEquals(MyHomeActivity.class.getName(), TestSupport.nextStarted(activity).getComponent().getClassName());
        assertEquals("Rahul Verma", AppHelper.getInstance().getStringValue(app, 1, "MEMBER_NAME"));
    }

    @Test
    public void aRefusedStoredSessionIsClearedAndTheLoginButtonComesBack() {
        Map<String, Object> member = server.state.newMember();
        TestSupport.storeSession(app, member);
        member.put("DELETED", "1");
        final MainActivity refused = start();
        // While the stored session is being checked, the login button is hidden. When the backend
        // refuses, the session is cleared, no screen is started, the button returns and the
        // progress view is hidden.
        assertEquals(View.GONE, refused.findViewById(R.id.login_button_fb).getVisibility());
        TestSupport.waitUntil("the session to be cleared", () -> AppHelper.getInstance().getStringValue(app, 1, "MEMBER_ID").isEmpty());
        assertTrue(shadowOf(refused).peekNextStartedActivity() == null);
        assertEquals(View.VISIBLE, refused.findViewById(R.id.login_button_fb).getVisibility());
        assertEquals(View.GONE, refused.findViewById(R.id.button_progress).getVisibility());
    }

    @Test
    public void referralCreditsAreAnnouncedAtTheFirstLoginAfterTheyAreEarned() {
        Map<String, Object> inviter = server.state.newMember();
        // Credits of "10" show up in lastStatus at the next login and drop to "0" at the one
        // after, so they are announced only once.
        inviter.put("REFERALCREDITS", "10");
        TestSupport.storeSession(app, inviter);
        TestSupport.nextStarted(start());
        assertEquals("10", AppHelper.lastStatus);
        TestSupport.nextStarted(start());
        assertEquals("0", AppHelper.lastStatus);
    }
}
