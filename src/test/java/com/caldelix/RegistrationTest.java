/*
 * Drives each registration screen in Robolectric against the loopback backend from TestSupport.
 * The tests read and change that backend's member maps directly, both to set up a case and to
 * check what a screen sent. The first test starts from a fresh Facebook login and fills in the
 * form. Each later test stores a session for a new member who is already at some step, and resume
 * lets MainActivity route to that step while asserting the route. Each screen is then driven by
 * clicks, and its started intent is checked and, where needed, used to build the next activity.
 */
package com.caldelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.caldelix.Mod_Matches.MyHomeActivity;
import com.caldelix.Mod_Registration.AboutYou;
import com.caldelix.Mod_Registration.AddPhotoActivity;
import com.caldelix.Mod_Registration.MobileVerificationAuto;
import com.caldelix.Mod_Registration.RegistrationActivity;
import com.caldelix.receivers.BinarySMSReceiver;
import com.caldelix.stub.BackendServer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Registration from the login to the home screen: form, photos, phone check and About You. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {

    /**
     * One backend, started once by TestSupport and shared by every test, so members left behind by
     * one test are still there in the next.
     */
    private BackendServer server;
    private Application app;

    @Before
    public void setUp() {
        // The backend comes first because starting it sets the caldelix.server property that
        // points the app at the loopback server.
        server = TestSupport.backend();
        app = TestSupport.grantPermissions();
    }

    /**
     * Waits for the activity's next started intent, asserts that it targets the expected class,
     * and returns it so the caller can build that screen from it.
     */
    private Intent nextStarted(final Activity activity, Class<?> expected) {
        Intent next = TestSupport.nextStarted(activity);
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return next;
    }

    /** A new member part-way through registration, logged in from the app's start with a stored session. */
    private <T extends Activity> T resume(Map<String, Object> member, Class<T> step) {
        // The stored session makes MainActivity log in by itself and start the member's current
        // step; the intent it started is what builds the requested activity, so the step is
        // reached the same way the app reaches it.
        TestSupport.storeSession(app, member);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        return Robolectric.buildActivity(step, nextStarted(main, step)).setup().get();
    }

    /**
     * Fills a field by setting its text, without opening its picker.
     */
    private static void pick(Activity activity, int id, String value) {
        ((TextView) activity.findViewById(id)).setText(value);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void theFormValidatesInOrderAndCreatesTheAccount() {
        // A state name added under key "99" before the form loads, so the form's state list holds
        // it and the drawer pick can be checked against the saved member.
        String longState = "Andaman and Nicobar Islands";
        ((Map<String, Object>) server.state.options.get("STATELIST")).put("99", longState);
        // Any earlier account with the sample Facebook id is marked deleted, and the session is
        // cleared. Together these make the login below treat the user as new and send them to the
        // form, not to a stored step.
        Map<String, Object> old = server.state.memberByFbid((String) server.state.facebookSample.get("FBID"), null);
        if (old != null) {
            old.put("DELETED", "1");
        }
        AppHelper.getInstance().clearSession(app);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.login_button_fb).performClick();
        final RegistrationActivity form = Robolectric.buildActivity(RegistrationActivity.class, nextStarted(main, RegistrationActivity.class)).setup().get();
        // The picker lists arrive asynchronously; the form cannot be filled until heights is set.
        TestSupport.waitUntil("the picker lists", () -> form.heights != null);

        ((EditText) form.findViewById(R.id.edit_name)).setText("");
        form.findViewById(R.id.buttonCreateAccount).performClick();
        assertNotNull(((EditText) form.findViewById(R.id.edit_name)).getError());
        ((EditText) form.findViewById(R.id.edit_name)).setText("Sam Sample");
        form.findViewById(R.id.buttonCreateAccount).performClick();
        assertNotNull(((TextView) form.findViewById(R.id.height)).getError());

        // Index 10 and index 1 are just valid entries of the loaded lists; any entry would pass
        // validation.
        pick(form, R.id.height, form.heights.get(10));
        pick(form, R.id.marital_status, "Never Married");
        pick(form, R.id.mother_tongue, form.motherTongues.values().iterator().next());
        pick(form, R.id.religion_name, form.religions.values().iterator().next());
        pick(form, R.id.education_name, form.educations.get(1));
        pick(form, R.id.occupation_name, form.occupations.get(1));
        pick(form, R.id.state_name, form.states.values().iterator().next());
        // The state field is filled first, then chosen again through its drawer at the index of
        // the added long name. The saved STATE equal to that name shows that the drawer choice
        // replaces the typed text.
        form.findViewById(R.id.state_name).performClick();
        ListView drawer = (ListView) form.findViewById(R.id.right_drawer);
        drawer.performItemClick(null, new ArrayList<>(form.states.values()).indexOf(longState), 0);
        pick(form, R.id.city_name, "Pune");
        form.findViewById(R.id.buttonCreateAccount).performClick();
        // A complete form creates the account and opens the photo step, carrying the Facebook
        // photo data, which includes src_big entries.
        Intent photos = nextStarted(form, AddPhotoActivity.class);
        assertTrue(photos.getStringExtra("fbphotodata").contains("src_big"));
        String memberId = AppHelper.getInstance().getStringValue(app, 1, "MEMBER_ID");
        assertEquals("Sam Sample", server.state.member(memberId).get("NAME"));
        assertEquals(longState, server.state.member(memberId).get("STATE"));
    }

    @Test
    public void addingPhotosUploadsThemAndOpensThePhoneCheck() {
        // Two Facebook photos whose src and src_big both point at the backend's fbphoto path, so
        // the photo screen lists them and can upload them from loopback; the button label counts
        // them as "(2)".
        Map<String, Object> member = server.state.newMember();
        String base = server.baseUrl() + "fbphoto/";
        member.put("FBPHOTO", "[{\"src\":\"" + base + "fb1.jpg\",\"src_big\":\"" + base + "fb1.jpg\"},{\"src\":\"" + base + "fb2.jpg\",\"src_big\":\"" + base + "fb2.jpg\"}]");
        AddPhotoActivity photos = resume(member, AddPhotoActivity.class);
        assertEquals("Add Selected (2)", ((TextView) photos.findViewById(R.id.fb_ad_btn)).getText().toString());

        // A second click right after the first must not start a second screen: after the phone
        // check is taken, no further intent is queued.
        photos.findViewById(R.id.fb_ad_btn).performClick();
        photos.findViewById(R.id.fb_ad_btn).performClick();
        nextStarted(photos, MobileVerificationAuto.class);
        TestSupport.waitUntil("the upload", () -> server.state.photoIds(member).size() == 2);
        assertNull(shadowOf(photos).getNextStartedActivity());
    }

    @Test
    public void thePhoneCheckRefusesABadNumberAndVerifiesAGoodOne() throws Exception {
        Map<String, Object> member = server.state.newMember();
        // With a photo on record, the stored-session login routes past the photo step to the phone
        // check.
        server.state.addPhoto(member, null);
        final MobileVerificationAuto phone = resume(member, MobileVerificationAuto.class);
        ((EditText) phone.findViewById(R.id.mobile_number)).setText("98765");
        phone.findViewById(R.id.sms_verify_btn).performClick();
        assertNotNull(((EditText) phone.findViewById(R.id.mobile_number)).getError());
        assertEquals("", member.get("MOBILE"));

        ((EditText) phone.findViewById(R.id.mobile_number)).setText("9876543210");
        phone.findViewById(R.id.sms_verify_btn).performClick();
        TestSupport.waitUntil("the PIN SMS", () -> ((TextView) phone.findViewById(R.id.mobile_status)).getText().length() > 0);
        assertEquals("0", member.get("MOBILEVERIFIED"));

        // the SMS arrives: the receiver asks the server to verify the number
        Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED");
        // The extra holds a one-element pdus array of raw PDU bytes, which is how an incoming SMS
        // broadcast carries its message.
        sms.putExtra("pdus", new Object[]{hex("07911326040000F0040B911346610089F60000208062917314080CC8F71D14969741F977FD07")});
        new BinarySMSReceiver().onReceive(app, sms);
        nextStarted(phone, AboutYou.class);
        assertEquals("1", member.get("MOBILEVERIFIED"));
        // Verification updates both the backend member and the stored session, then finishes the
        // phone screen once About You is started.
        assertEquals("1", AppHelper.getInstance().getStringValue(app, 1, "MEMBER_MOBILEVERIFIED"));
        assertTrue(phone.isFinishing());
    }

    @Test
    public void aboutYouNeedsThreeTagsAndOpensHome() {
        // A member with a photo and a verified number resumes straight into About You.
        Map<String, Object> member = server.state.newMember();
        server.state.addPhoto(member, null);
        member.put("MOBILEVERIFIED", "1");
        final AboutYou about = resume(member, AboutYou.class);
        // The save button is looked up as a sign that the tag screen has loaded.
        TestSupport.waitUntil("the tags", () -> about.findViewById(R.id.save_button) != null);
        List<View> tags = new ArrayList<>();
        // Tags are collected in layout order, so indices 0 to 2 are the first three tags on the
        // screen.
        collectTags(about.getWindow().getDecorView(), tags);
        tags.get(0).performClick();
        tags.get(1).performClick();
        about.findViewById(R.id.save_button).performClick();
        assertEquals(about.getString(R.string.tags_error), ShadowToast.getTextOfLatestToast());

        tags.get(2).performClick();
        member.put("DELETED", "1"); // the backend refuses the save
        about.findViewById(R.id.save_button).performClick();
        // While the backend refuses, the save button becomes visible again and no screen is
        // started; clearing DELETED then lets the same three tags save, open home with
        // STARTSERVICE "1" and store exactly three tag ids.
        TestSupport.waitUntil("the refusal", () -> about.findViewById(R.id.save_button).getVisibility() == View.VISIBLE);
        assertNull(shadowOf(about).getNextStartedActivity());
        member.put("DELETED", "0");
        about.findViewById(R.id.save_button).performClick();
        assertEquals("1", nextStarted(about, MyHomeActivity.class).getStringExtra("STARTSERVICE"));
        assertEquals(3, server.state.tagIds(member).size());
    }

    @Test
    public void aboutYouOpenedOfflineSaysSoAndLoadsTheTagsWhenItComesBack() {
        Map<String, Object> member = server.state.newMember();
        server.state.addPhoto(member, null);
        member.put("MOBILEVERIFIED", "1");
        TestSupport.storeSession(app, member);
        // The current network is kept so it can be restored after the activity has been created
        // offline.
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        TestSupport.offline(app);
        ActivityController<AboutYou> controller = Robolectric.buildActivity(AboutYou.class).setup();
        assertEquals(app.getString(R.string.connect_internet), ShadowToast.getTextOfLatestToast());
        shadowOf(connectivity).setActiveNetworkInfo(network);
        // Going through pause and resume while back online is what makes the tags load; before
        // that, only the offline toast was shown.
        controller.pause().resume();
        final AboutYou about = controller.get();
        TestSupport.waitUntil("the tags", () -> about.findViewById(R.id.save_button) != null);
    }

    /**
     * Depth-first walk that collects every TextView carrying a String tag and a click listener,
     * which is how the tag chips are picked out from the rest of the screen.
     */
    private static void collectTags(View view, List<View> out) {
        if (view instanceof TextView && view.getTag() instanceof String && view.hasOnClickListeners()) {
            out.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTags(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /**
     * Turns each pair of hex digits into one byte: "7F" gives 127 and "80" gives -128 after the
     * cast. With an odd length, the last digit is dropped because length / 2 rounds down.
     */
    private static byte[] hex(String s) {
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        }
        return b;
    }
}
