/*
 * Drives the profile-editing screens under Robolectric against the backend object from
 * TestSupport.backend(), and checks both what the screens show and what the backend's state
 * records after each action. setUp seeds a member with profile fields, three photos, three tag ids
 * and a stored session. Each test then reaches its screen the way a user would: it builds a
 * starting activity, clicks a view, idles the main looper and opens the started intent as the
 * expected class. Replies that arrive off the main thread are awaited with TestSupport.waitUntil
 * on a condition the test can observe. Private fields of screens are read by reflection, and some
 * tests hold AsyncTask work through ShadowPausedAsyncTask's executor override to control the order
 * in which replies land.
 */
package com.caldelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.caldelix.Mod_EditProfile.DeleteAccount;
import com.caldelix.Mod_EditProfile.EditPhotoNew;
import com.caldelix.Mod_EditProfile.EditProfileActivity;
import com.caldelix.Mod_EditProfile.IdentityBadge;
import com.caldelix.Mod_EditProfile.InterestActivity;
import com.caldelix.Mod_EditProfile.MyPreferenceActivity;
import com.caldelix.Mod_EditProfile.PersonalActivity;
import com.caldelix.Mod_EditProfile.ProfessionalBadge;
import com.caldelix.Mod_EditProfile.TrustBadgeHome;
import com.caldelix.Mod_Matches.MyHomeActivity;
import com.caldelix.Mod_Settings.SettingsActivity;
import com.caldelix.Mod_Settings.SettingsPrivacy;
import com.caldelix.database.PreferenceDao;
import com.caldelix.stub.BackendServer;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** Edit profile (hub, photos, personal details, interests), partner preferences, trust badges, logout and delete. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditProfileTest {

    /**
     * Reassigned in every setUp; tests seed its state before opening a screen and read it
     * afterwards to see what the screen sent.
     */
    private BackendServer server;
    private Application app;
    /**
     * The seeded member's field map, shared with the backend state. Tests read NAME, ID or TOKENID
     * from it to see what a request changed, and put "DELETED" into it to make later requests
     * fail.
     */
    private Map<String, Object> member;

    /**
     * Runs before each test, so every test starts from the same member, the same three photos, the
     * same three tags and a session whose main photo is slot 0.
     */
    @Before
    public void setUp() throws Exception {
        server = TestSupport.backend();
        app = TestSupport.grantPermissions();
        member = server.state.newMember();
        // Key/value pairs copied into the member map; later assertions depend on several of them,
        // such as NAME on the personal screen and BIO on the interests screen.
        String[][] profile = {{"NAME", "Meera Nair"}, {"GENDER", "F"}, {"AGE", "27"}, {"MARITALSTATUS", "Never Married"},
                {"HEIGHT", "5ft 4in"}, {"MOTHERTONGUE", "Hindi"}, {"RELIGION", "Hindu"}, {"CASTE", "Nair"},
                {"EDUCATIONDETAILS", "B.Com"}, {"OCCUPATIONDETAILS", "Accountant"}, {"INCOMEDETAILS", "Rs. 5 - 10 Lakh"},
                {"STATE", "Maharashtra"}, {"CITY", "Mumbai"}, {"COUNTRYSELECTED", "India"}, {"BIO", "Books and tea."}};
        for (String[] p : profile) {
            member.put(p[0], p[1]);
        }
        // Three photos with null content give photoIds three entries, which is why the hub test
        // expects three statuses and the gallery request carries length 3.
        for (int i = 0; i < 3; i++) {
            server.state.addPhoto(member, null);
        }
        // Every entry of the status list the state returns is overwritten in place with "1".
        List<String> statuses = server.state.statuses(member);
        for (int i = 0; i < statuses.size(); i++) {
            statuses.set(i, "1");
        }
        // Tag ids 1, 11 and 21; the interests test deselects 11 and adds 2 and 32, ending at 1, 2,
        // 21 and 32.
        server.state.tagIds(member).add("1");
        server.state.tagIds(member).add("11");
        server.state.tagIds(member).add("21");
        // The session's MEMBER_PHOTOMAIN is the backend URL of photo slot 0, the value the
        // main-photo tests compare against after a change or a refusal.
        TestSupport.storeSession(app, member, "MEMBER_PHOTOMAIN", server.photoUrl(server.state.photoIds(member).get(0)));
    }

    // ---- helpers ----

    private static Object field(Object object, String name) throws Exception {
        // getDeclaredField looks only at fields declared on the runtime class itself, not
        // inherited ones, so the name must be declared on the screen's own class; setAccessible
        // lets private fields be read.
        Field f = object.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(object);
    }

    /**
     * Runs every task queued on the main looper, so work posted by a click, including starting an
     * activity, has happened before the test looks at the result.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Idles first so an activity started from posted work is recorded; returns null when nothing
     * was started, which makes open fail on getComponent.
     */
    private Intent next(Activity activity) {
        idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Drops the started-for-result records left by earlier screens. */
    private static void drain(Activity activity) {
        // Each call removes one recorded request; the loop stops once none is left, so the next
        // read returns only a request made after this point.
        while (shadowOf(activity).getNextStartedActivityForResult() != null) {
            // drop
        }
    }

    /**
     * Checks that the intent targets the expected class, then builds the activity with that intent
     * and runs it through setup() to the resumed state.
     */
    private <T extends Activity> T open(Class<T> type, Intent intent) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private EditProfileActivity loadedHub() throws Exception {
        // The hub is reached through the settings row, so it receives the same intent the settings
        // screen builds.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.set_edit_profile).performClick();
        final EditProfileActivity hub = open(EditProfileActivity.class, next(settings));
        // The hidden progress view is the sign that the profile reply has been applied; rows
        // clicked earlier could open editors with no data.
        TestSupport.waitUntil("the profile", () -> hub.findViewById(R.id.loading_progress).getVisibility() == View.GONE);
        return hub;
    }

    /** Picks the drawer entry with this text in a picker screen. */
    private static void pick(Activity activity, String text) {
        // Idles so the drawer's adapter holds its entries before they are scanned.
        idle();
        ListView list = (ListView) activity.findViewById(R.id.right_drawer);
        // Compares the text with each adapter item by equals, so items must be strings matching
        // the text exactly; the first match is clicked and the looper idled so the choice is
        // applied.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (text.equals(list.getAdapter().getItem(i))) {
                list.performItemClick(null, i, 0);
                idle();
                return;
            }
        }
        // Fails the test with the missing entry's text when no item matches.
        throw new AssertionError("no entry " + text);
    }

    /**
     * Writes a 300 by 300 single-colour JPEG at quality 80 into the cache directory; reusing a
     * name overwrites the earlier file.
     */
    private File jpeg(String name) throws Exception {
        File file = new File(app.getCacheDir(), name);
        Bitmap bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff336699);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        }
        return file;
    }

    /** A landscape JPEG whose orientation tag says to turn it 270 degrees. */
    private File turnedJpeg(String name) throws Exception {
        File file = new File(app.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // 300 wide by 200 high; turned by 270 degrees it becomes 200 by 300, which the upload
            // test detects as height greater than width.
            Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
        }
        ExifInterface exif = new ExifInterface(file.getAbsolutePath());
        // setAttribute takes a string, so the integer constant is concatenated onto an empty
        // string.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, "" + ExifInterface.ORIENTATION_ROTATE_270);
        // Rewrites the file with the new tag; without this the orientation would not be on disk.
        exif.saveAttributes();
        return file;
    }

    /**
     * Read from the backend each time, so after a swap or delete it returns the URL now at that
     * slot; a slot past the end throws IndexOutOfBoundsException.
     */
    private String photoUrl(int slot) {
        return server.photoUrl(server.state.photoIds(member).get(slot));
    }

    /** An action mode the photo screen's callback can finish. */
    private static class Mode extends android.support.v7.view.ActionMode {
        /**
         * Returns no inflater and ignores finish, so the screen's callback can end its action mode
         * without a real action bar behind it.
         */
        @Override
        public android.view.MenuInflater getMenuInflater() {
            return null;
        }

        @Override
        public void finish() {
        }
    }

    /**
     * Reads the screen's private actionModeCallback and passes it a menu item carrying the id, the
     * same path a tap on the contextual action takes. Photos must already be selected by clicking
     * their tiles.
     */
    private static void menu(EditPhotoNew screen, int item) throws Exception {
        android.support.v7.view.ActionMode.Callback callback = (android.support.v7.view.ActionMode.Callback) field(screen, "actionModeCallback");
        callback.onActionItemClicked(new Mode(), new RoboMenuItem(item));
    }

    /** Opens the photo screen from the edit profile hub. */
    private EditPhotoNew photoScreen() throws Exception {
        // Reaches the photo screen through the loaded hub, so its intent carries the photo list
        // the hub built from the profile reply.
        EditProfileActivity hub = loadedHub();
        hub.findViewById(R.id.edit_profile_photo_link).performClick();
        return open(EditPhotoNew.class, next(hub));
    }

    /** Taps add photo, then Gallery, and returns the gallery request. */
    private static ShadowActivity.IntentForResult galleryRequest(EditPhotoNew screen) {
        // Clears older requests so the one returned below is the gallery request and not a
        // leftover.
        drain(screen);
        // The add button opens a dialog whose Gallery entry starts the request read below.
        screen.findViewById(R.id.edit_photo_submit).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).findViewById(R.id.photo_Gallery).performClick();
        // Null when the Gallery entry started nothing.
        return shadowOf(screen).getNextStartedActivityForResult();
    }

    // ---- edit profile ----

    @Test
    public void hubLoadsTheProfileAndItsRowsOpenTheEditors() throws Exception {
        // Each row click is followed by next(hub), which both idles and consumes that row's
        // intent, so each check sees only the latest start.
        EditProfileActivity hub = loadedHub();
        hub.findViewById(R.id.edit_profile_photo_link).performClick();
        Intent photos = next(hub);
        assertEquals(EditPhotoNew.class.getName(), photos.getComponent().getClassName());
        // The first URL passed to the photo screen is slot 0's backend URL, the same order the
        // backend holds.
        assertEquals(photoUrl(0), photos.getStringArrayListExtra("INTENTDATA").get(0));
        assertEquals(3, photos.getStringArrayListExtra("PROFILESTATUSDATA").size());
        hub.findViewById(R.id.edit_profile_personal_link).performClick();
        // The personal row passes a HashMap of profile fields; its NAME must be the seeded value.
        assertEquals("Meera Nair", ((HashMap<?, ?>) next(hub).getSerializableExtra("INTENTDATA")).get("NAME"));
        hub.findViewById(R.id.edit_profile_interests_link).performClick();
        assertEquals(InterestActivity.class.getName(), next(hub).getComponent().getClassName());
        hub.findViewById(R.id.edit_profile_trust_link).performClick();
        assertEquals(TrustBadgeHome.class.getName(), next(hub).getComponent().getClassName());
        // The public profile link opens the member's own profile marked SELFPROFILE and finishes
        // the hub.
        hub.findViewById(R.id.view_public_profile).performClick();
        Intent own = next(hub);
        assertEquals(MyHomeActivity.class.getName(), own.getComponent().getClassName());
        assertEquals("SELFPROFILE", own.getStringExtra("FROM_PAGE_FROM_INTENT_EXTRA"));
        assertTrue(hub.isFinishing());
    }

    @Test
    public void photosUploadSwapDeleteAndMakeMainReachTheBackend() throws Exception {
        final EditPhotoNew screen = photoScreen();

        // gallery upload: Pending with a spinner until the backend's URL replaces the local file
        ShadowActivity.IntentForResult gallery = galleryRequest(screen);
        // The gallery request's length is the number of photos already shown: 3 with the seeded
        // photos.
        assertEquals(3, gallery.intent.getIntExtra("length", 0));
        // The picker result carries its files as a string array under all_path; the turned JPEG
        // tests that orientation is applied before upload.
        Intent picked = new Intent().putExtra("all_path", new String[]{turnedJpeg("gallery.jpg").getAbsolutePath()});
        shadowOf(screen).receiveResult(gallery.intent, Activity.RESULT_OK, picked);
        // The new photo takes slot 3, after slots 0 to 2, and shows Pending as soon as the result
        // arrives.
        assertEquals("Pending", ((TextView) screen.findViewById(R.id.img_3_status)).getText().toString());
        // The screen's own list, read once; later reads see its updates because the same object is
        // kept.
        final List<?> urls = (List<?>) field(screen, "photoUrls");
        TestSupport.waitUntil("the upload reply", () -> !urls.get(3).toString().startsWith("file://"));
        assertEquals(4, server.state.photoIds(member).size());
        assertEquals(photoUrl(3), urls.get(3));
        // The bytes the backend stored for the new id; decoding them shows whether the rotation
        // happened before sending.
        byte[] uploaded = server.state.photos.get(server.state.photoIds(member).get(3));
        Bitmap upright = BitmapFactory.decodeByteArray(uploaded, 0, uploaded.length);
        // 300 by 200 turned 270 degrees gives 200 wide by 300 high.
        assertTrue(upright.getHeight() > upright.getWidth()); // turned as its tag says

        // swap photos 1 and 2, then delete photo 3: module 53 keeps this order and drops the rest
        String first = photoUrl(1), second = photoUrl(2);
        // Clicking two tiles selects both; the swap action then acts on that pair.
        screen.findViewById(R.id.img_1).performClick();
        screen.findViewById(R.id.img_2).performClick();
        menu(screen, R.id.action_swap_photo);
        TestSupport.waitUntil("the new order", () -> photoUrl(1).equals(second) && photoUrl(2).equals(first));
        // Selects only slot 3, the photo uploaded above, so after the delete the backend is back
        // to three photos.
        screen.findViewById(R.id.img_3).performClick();
        menu(screen, R.id.action_del_photo);
        TestSupport.waitUntil("the delete", () -> server.state.photoIds(member).size() == 3);

        // make photo 2 the main one: crop, upload, and the side menu's photo follows
        String oldMain = photoUrl(0);
        screen.findViewById(R.id.img_2).performClick();
        // Clears older requests so the next one seen is the crop request started by the edit
        // action.
        drain(screen);
        menu(screen, R.id.action_edit_photo);
        TestSupport.waitUntil("the crop screen", () -> shadowOf(screen).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult crop = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(6709, crop.requestCode);
        // The crop result names its output file through EXTRA_OUTPUT, a file URI of a fresh JPEG.
        Intent cropped = new Intent().putExtra(MediaStore.EXTRA_OUTPUT, android.net.Uri.fromFile(jpeg("1cropped")));
        shadowOf(screen).receiveResult(crop.intent, Activity.RESULT_OK, cropped);
        TestSupport.waitUntil("the new main photo", () -> !urls.get(0).toString().startsWith("file://") && urls.size() == 3);
        // The session's main photo follows the new slot 0 URL.
        assertEquals(photoUrl(0), AppHelper.getInstance().getStringValue(app, 1, "MEMBER_PHOTOMAIN"));
        assertEquals(oldMain, photoUrl(2));
        // The private upload counter returns to 0 once every upload reply is handled.
        assertEquals(0, (int) (Integer) field(screen, "pendingUploads"));
    }

    @Test
    public void photosPickedTogetherKeepTheirSlotsWhenTheLastSlotArrivesFirst() throws Exception {
        final EditPhotoNew screen = photoScreen();
        ShadowActivity.IntentForResult gallery = galleryRequest(screen);
        String[] picked = {jpeg("d.jpg").getAbsolutePath(), jpeg("e.jpg").getAbsolutePath(), jpeg("f.jpg").getAbsolutePath()};
        final List<Runnable> uploads = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(uploads::add);
        shadowOf(screen).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().putExtra("all_path", picked));
        ShadowPausedAsyncTask.overrideExecutor(null);
        assertEquals(3, uploads.size());
        // Runs the held uploads one at a time on their own threads, each joined before the next,
        // so slot 5's request reaches the backend first and slot 3's last.
        for (int i = 2; i >= 0; i--) { // slots 5, 4, 3 reach the backend in that order
            Thread upload = new Thread(uploads.get(i));
            upload.start();
            upload.join();
        }
        final List<?> urls = (List<?>) field(screen, "photoUrls");
        TestSupport.waitUntil("the upload replies", () -> !urls.toString().contains("file://"));
        List<String> backend = new ArrayList<>();
        // Slots 0 to 5 read from the backend; the screen's list must match it element by element,
        // so each reply went to the slot its file was picked for despite the reversed arrival.
        for (int slot = 0; slot < 6; slot++) {
            backend.add(photoUrl(slot));
        }
        assertEquals(backend, urls);
    }

    @Test
    public void theTwentiethPhotoIsUploadedAndThenTheCapHolds() throws Exception {
        // Brings the member to 19 photos so a single upload reaches 20.
        while (server.state.photoIds(member).size() < 19) {
            server.state.addPhoto(member, null);
        }
        EditProfileActivity hub = loadedHub();
        hub.findViewById(R.id.edit_profile_photo_link).performClick();
        final EditPhotoNew screen = open(EditPhotoNew.class, next(hub));
        screen.uploadPhotoFile("file://" + jpeg("twentieth.jpg").getAbsolutePath());
        final List<?> urls = (List<?>) field(screen, "photoUrls");
        // The list grows to 20 at once and slot 19 changes from its local URL when the reply
        // lands.
        TestSupport.waitUntil("the upload reply", () -> urls.size() == 20 && !urls.get(19).toString().startsWith("file://"));
        assertEquals(20, server.state.photoIds(member).size());

        // With 20 photos the add button shows the photo_reached_max toast instead of opening the
        // dialog.
        screen.findViewById(R.id.edit_photo_submit).performClick();
        assertEquals(app.getString(R.string.photo_reached_max), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void thePhotoScreenKeepsItsListAcrossARotation() throws Exception {
        EditProfileActivity hub = loadedHub();
        hub.findViewById(R.id.edit_profile_photo_link).performClick();
        // Kept as a controller so the same screen can be recreated below as on a rotation.
        ActivityController<EditPhotoNew> controller = Robolectric.buildActivity(EditPhotoNew.class, next(hub)).setup();
        controller.get().findViewById(R.id.img_2).performClick();
        // Deletes the photo at slot 2, leaving two.
        menu(controller.get(), R.id.action_del_photo);
        // recreate replaces the activity instance; get() afterwards returns the new one, so the
        // list read below comes from whatever the screen saved and restored.
        controller.recreate();
        List<?> urls = (List<?>) field(controller.get(), "photoUrls");
        assertEquals(2, urls.size());
        assertEquals(photoUrl(0), urls.get(0));
    }

    @Test
    public void anEmptyPhotoScreenOffersTheAddTileAndReturnsNoPhotos() throws Exception {
        // Removes every photo and status so the screen opens with nothing to show.
        server.state.photoIds(member).clear();
        server.state.statuses(member).clear();
        EditPhotoNew screen = photoScreen();
        // With no photos, tile 0 is the add tile and opens the same dialog as the add button.
        screen.findViewById(R.id.img_0).performClick();
        assertNotNull(((AlertDialog) ShadowAlertDialog.getLatestDialog()).findViewById(R.id.photo_Gallery));
        screen.onBackPressed();
        // Leaving with back returns an empty INTENTDATA list rather than a missing extra.
        assertEquals(new ArrayList<String>(), shadowOf(screen).getResultIntent().getStringArrayListExtra("INTENTDATA"));
    }

    @Test
    public void aRefusedMainPhotoChangePutsThePhotosBack() throws Exception {
        final EditPhotoNew screen = photoScreen();
        List<?> urls = (List<?>) field(screen, "photoUrls");
        // A copy taken before the failed change, to compare with the live list afterwards.
        List<Object> before = new ArrayList<>(urls);
        String main = AppHelper.getInstance().getStringValue(app, 1, "MEMBER_PHOTOMAIN");
        screen.findViewById(R.id.img_2).performClick();
        // Clears older requests so the crop request is the next one read.
        drain(screen);
        menu(screen, R.id.action_edit_photo);
        TestSupport.waitUntil("the crop screen", () -> shadowOf(screen).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult crop = shadowOf(screen).getNextStartedActivityForResult();
        // Set after the crop screen opens, so only the upload that follows is refused.
        member.put("DELETED", "1"); // the account is gone on the server: module 7 answers an error
        shadowOf(screen).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, android.net.Uri.fromFile(jpeg("1cropped"))));
        // The private idle flag is the screen's sign that the reply has been handled.
        TestSupport.waitUntil("the reply", () -> (Boolean) field(screen, "idle"));
        // The live list equals the copy, so slots changed for the attempt were put back.
        assertEquals(before, urls);
        assertEquals(0, (int) (Integer) field(screen, "pendingUploads"));
        assertEquals(main, AppHelper.getInstance().getStringValue(app, 1, "MEMBER_PHOTOMAIN"));
    }

    @Test
    public void personalDetailsSaveSendsModule7AndTheHubGetsTheNewValues() throws Exception {
        EditProfileActivity hub = loadedHub();
        hub.findViewById(R.id.edit_profile_personal_link).performClick();
        Intent request = next(hub);
        final PersonalActivity screen = open(PersonalActivity.class, request);
        // The screen's public educations list fills from a reply; pickers opened before it could
        // be empty.
        TestSupport.waitUntil("the option lists", () -> screen.educations != null);
        screen.findViewById(R.id.edit_name).performClick();
        ((EditText) screen.findViewById(R.id.edit_name_text)).setText("Meera N");
        screen.findViewById(R.id.edit_height).performClick();
        pick(screen, "5ft 6in");
        screen.findViewById(R.id.edit_education).performClick();
        // Choosing Others makes the free-text education field take the typed value.
        pick(screen, "Others");
        ((EditText) screen.findViewById(R.id.edit_education_text)).setText("Diploma in Design");
        screen.findViewById(R.id.edit_state).performClick();
        pick(screen, "Karnataka");
        screen.findViewById(R.id.edit_city).performClick();
        // Picking a state asks for its cities; the city row is opened only once they have arrived.
        TestSupport.waitUntil("the cities", () -> screen.cities != null && screen.cities.containsValue("Bengaluru"));
        screen.findViewById(R.id.edit_city).performClick();
        screen.findViewById(R.id.edit_city).performClick();
        pick(screen, "Bengaluru");
        screen.findViewById(R.id.save_personal_details).performClick();
        // The screen finishes only after a successful save reply.
        TestSupport.waitUntil("the save", () -> screen.isFinishing());

        // The backend member map holds the new name, height and city.
        assertEquals("Meera N", member.get("NAME"));
        assertEquals("5ft 6in", member.get("HEIGHT"));
        assertEquals("Bengaluru", member.get("CITY"));
        Intent result = shadowOf(screen).getResultIntent();
        HashMap<?, ?> values = (HashMap<?, ?>) result.getSerializableExtra("INTENTDATA");
        // The free-text education comes back to the caller under EDUCATIONDETAILSTXT.
        assertEquals("Diploma in Design", values.get("EDUCATIONDETAILSTXT"));
        // Spaces are removed on both sides, so only the order and the comma matter:
        // Bengaluru,Karnataka.
        assertEquals("Bengaluru, Karnataka".replace(" ", ""), AppHelper.getInstance().getStringValue(app, 1, "MEMBER_LOCATION").replace(" ", ""));

        // Feeding the result back to the hub and reopening the personal row shows the hub keeps
        // the returned values, not the ones first loaded.
        shadowOf(hub).receiveResult(request, Activity.RESULT_OK, result);
        idle();
        hub.findViewById(R.id.edit_profile_personal_link).performClick();
        assertEquals("Meera N", ((HashMap<?, ?>) next(hub).getSerializableExtra("INTENTDATA")).get("NAME"));
    }

    @Test
    public void personalDetailsOpenedOfflineSaveOnceTheNetworkIsBack() throws Exception {
        EditProfileActivity hub = loadedHub();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the network can be restored after the screen opens offline.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        TestSupport.offline(app);
        hub.findViewById(R.id.edit_profile_personal_link).performClick();
        final PersonalActivity screen = open(PersonalActivity.class, next(hub));
        // The network is back before the save, so the save must reach the backend even though the
        // screen started without it.
        shadowOf(connectivity).setActiveNetworkInfo(network);
        screen.findViewById(R.id.edit_name).performClick();
        ((EditText) screen.findViewById(R.id.edit_name_text)).setText("Meera K");
        screen.findViewById(R.id.save_personal_details).performClick();
        TestSupport.waitUntil("the save", () -> screen.isFinishing());
        assertEquals("Meera K", member.get("NAME"));
    }

    @Test
    public void theMotherTonguePickerOpenedBeforeTheListsFillsWhenTheyArrive() throws Exception {
        EditProfileActivity hub = loadedHub();
        hub.findViewById(R.id.edit_profile_personal_link).performClick();
        Intent request = next(hub);
        // Collects the screen's background tasks while it opens so none of its lists can arrive
        // first.
        final List<Runnable> held = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        PersonalActivity screen = open(PersonalActivity.class, request);
        idle();
        ShadowPausedAsyncTask.overrideExecutor(null);
        // The mother tongue picker opens while the lists are still held.
        screen.findViewById(R.id.edit_mother).performClick();
        // Runs the held tasks on new threads without waiting; the drawer must fill once they
        // answer.
        for (Runnable task : held) {
            new Thread(task).start();
        }
        final ListView list = (ListView) screen.findViewById(R.id.right_drawer);
        TestSupport.waitUntil("the mother tongues", () -> list.getAdapter().getCount() > 0);
    }

    @Test
    public void interestsNeedThreeTagsAndSaveTheIds() throws Exception {
        EditProfileActivity hub = loadedHub();
        hub.findViewById(R.id.edit_profile_interests_link).performClick();
        Intent request = next(hub);
        final InterestActivity screen = open(InterestActivity.class, request);
        List<TextView> tags = new ArrayList<>();
        // Gathers every tagged TextView under the container; tags are compared as id strings
        // below.
        collectTags(screen.findViewById(R.id.layout_container), tags);
        TextView selected = null;
        for (TextView tag : tags) {
            if ("11".equals(tag.getTag())) {
                selected = tag;
            }
        }
        // Deselects 11, leaving two selected tags.
        selected.performClick();
        screen.findViewById(R.id.save_button).performClick();
        // Two tags are refused with the tags_error toast, so saving needs at least three.
        assertEquals(app.getString(R.string.tags_error), ShadowToast.getTextOfLatestToast());

        // Adds 2 and 32, giving four tags: 1, 2, 21 and 32.
        for (TextView tag : tags) {
            if ("2".equals(tag.getTag()) || "32".equals(tag.getTag())) {
                tag.performClick();
            }
        }
        screen.findViewById(R.id.save_button).performClick();
        TestSupport.waitUntil("the save", () -> screen.isFinishing());
        // The backend holds exactly four ids, so 11 was removed and no id was added twice.
        assertEquals(4, server.state.tagIds(member).size());
        assertTrue(server.state.tagIds(member).containsAll(java.util.Arrays.asList("1", "2", "21", "32")));
        Intent result = shadowOf(screen).getResultIntent();
        shadowOf(hub).receiveResult(request, Activity.RESULT_OK, result);
        idle();
        hub.findViewById(R.id.edit_profile_interests_link).performClick();
        // The hub passes the tag names joined with "~"; four parts and no "~~" means no empty name
        // sits between them.
        String names = (String) ((HashMap<?, ?>) next(hub).getSerializableExtra("PERSONALINFORMATION")).get("TAGS");
        assertEquals(4, names.split("~").length);
        assertFalse(names.contains("~~"));
    }

    @Test
    public void interestsGetTheWholeBioAndARefusedSaveStaysOpen() throws Exception {
        // A bio with a comma, to check the interests screen receives it whole.
        member.put("BIO", "Books, tea and rain.");
        EditProfileActivity hub = loadedHub();
        hub.findViewById(R.id.edit_profile_interests_link).performClick();
        Intent request = next(hub);
        assertEquals("Books, tea and rain.", request.getStringExtra("BIO"));
        final InterestActivity screen = open(InterestActivity.class, request);
        // Set after the screen opens so only the save is refused.
        member.put("DELETED", "1"); // the account is gone on the server: module 7 answers an error
        screen.findViewById(R.id.save_button).performClick();
        // The save button shows again once the reply is handled.
        TestSupport.waitUntil("the reply", () -> screen.findViewById(R.id.save_button).getVisibility() == View.VISIBLE);
        assertFalse(screen.isFinishing());
        assertEquals("Member not found", ShadowToast.getTextOfLatestToast());
    }

    private static void collectTags(View view, List<TextView> out) {
        // Depth-first walk: any TextView carrying a tag is collected, and every ViewGroup's
        // children are visited in order.
        if (view instanceof TextView && view.getTag() != null) {
            out.add((TextView) view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTags(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    // ---- partner preferences ----

    private MyPreferenceActivity preferencesFromSettings() {
        // Opens the preference screen through the settings row, the same way a user reaches it.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.set_my_profile).performClick();
        return open(MyPreferenceActivity.class, next(settings));
    }

    private static String shown(Activity activity, int id) {
        // Only the first line of the text is compared, trimmed, so anything shown on later lines
        // of the same view is ignored.
        return ((TextView) activity.findViewById(id)).getText().toString().split("\n")[0].trim();
    }

    @Test
    public void preferencesShowWhatModule37AndTheCacheHold() {
        // Preferences the backend returns for this member's ID; education is left out to check the
        // default.
        Map<String, Object> saved = new LinkedHashMap<>();
        saved.put("STAGE", "24");
        saved.put("ENDAGE", "30");
        saved.put("RELIGION", "Hindu");
        saved.put("STATE", "Maharashtra");
        saved.put("CITY", "Pune");
        server.state.preferences.put((String) member.get("ID"), saved);
        final MyPreferenceActivity screen = preferencesFromSettings();
        // The city arriving is the sign the reply has been applied.
        TestSupport.waitUntil("the saved preferences", () -> shown(screen, R.id.pref_city).equals("Pune"));
        assertEquals("24", shown(screen, R.id.pref_age_from));
        assertEquals("Hindu", shown(screen, R.id.pref_religion));
        // A preference with no saved value shows the pref_any text.
        assertEquals(app.getString(R.string.pref_any), shown(screen, R.id.pref_education));

        // Offline, a screen built straight from an intent still shows the saved age and city, so
        // they must come from what the first load kept on the device.
        TestSupport.offline(app);
        Intent mailer = new Intent(app, MyPreferenceActivity.class);
        MyPreferenceActivity cached = Robolectric.buildActivity(MyPreferenceActivity.class, mailer).setup().get();
        assertEquals("30", shown(cached, R.id.pref_age_to));
        assertEquals("Pune", shown(cached, R.id.pref_city));
    }

    @Test
    public void preferencesChangeAndSaveToTheBackendAndTheCache() {
        final MyPreferenceActivity screen = preferencesFromSettings();
        // Both public option lists fill from replies; picking needs them.
        TestSupport.waitUntil("the option lists", () -> screen.heights != null && screen.states != null);
        screen.findViewById(R.id.pref_age_from).performClick();
        pick(screen, "22");
        screen.findViewById(R.id.pref_age_to).performClick();
        pick(screen, "29");
        screen.findViewById(R.id.pref_height_from).performClick();
        // Heights are picked by label at positions 2 and 6; the backend then stores "2" and "6",
        // the positions rather than the labels.
        pick(screen, screen.heights.get(2));
        screen.findViewById(R.id.pref_height_to).performClick();
        pick(screen, screen.heights.get(6));
        screen.findViewById(R.id.pref_religion).performClick();
        pick(screen, "Hindu");
        screen.findViewById(R.id.pref_mother).performClick();
        pick(screen, "Tamil");
        screen.findViewById(R.id.pref_education).performClick();
        pick(screen, "MBA");
        screen.findViewById(R.id.pref_state).performClick();
        pick(screen, "Karnataka");
        // Picking a state asks for its cities; the city picker waits for them.
        TestSupport.waitUntil("the cities", () -> screen.cities != null && screen.cities.containsValue("Bengaluru"));
        screen.findViewById(R.id.pref_city).performClick();
        pick(screen, "Bengaluru");
        screen.findViewById(R.id.save_preference).performClick();
        TestSupport.waitUntil("the save", () -> screen.isFinishing());

        // What the save sent to the backend, keyed by member ID.
        Map<String, Object> stored = server.state.preferences.get(member.get("ID"));
        assertEquals("22", stored.get("STAGE"));
        assertEquals("29", stored.get("ENDAGE"));
        assertEquals("2", stored.get("STHEIGHT"));
        assertEquals("6", stored.get("ENDHEIGHT"));
        assertEquals("Tamil", stored.get("MOTHERTONGUE"));
        assertEquals("MBA", stored.get("EDUCATION"));
        assertEquals("Bengaluru", stored.get("CITY"));
        // The local cache row for this member; STAGE comes back as an integer and STATE is kept
        // there too.
        Cursor cache = new PreferenceDao(app).query((String) member.get("ID"));
        assertTrue(cache.moveToFirst());
        assertEquals(22, cache.getInt(cache.getColumnIndex("STAGE")));
        assertEquals("Karnataka", cache.getString(cache.getColumnIndex("STATE")));
        cache.close();

        MyPreferenceActivity again = preferencesFromSettings();
        // Offline, saving is refused with the connect_internet toast.
        TestSupport.offline(app);
        again.findViewById(R.id.save_preference).performClick();
        assertEquals(app.getString(R.string.connect_internet), ShadowToast.getTextOfLatestToast());
    }

    // ---- trust badges, logout, delete ----

    private TrustBadgeHome trustHome(Activity from, int row) {
        from.findViewById(row).performClick();
        final TrustBadgeHome home = open(TrustBadgeHome.class, next(from));
        // The upload view can be found only once the badge states have been applied.
        TestSupport.waitUntil("the badge states", () -> home.findViewById(R.id.identityupload) != null);
        return home;
    }

    /** Takes a photo for a badge screen, crops it in CropImage and waits for the module 27 reply. */
    private void photoCropUpload(Activity screen, String pendingKey) throws Exception {
        // Registers an app for ACTION_IMAGE_CAPTURE so the badge screen finds a camera to start.
        android.content.pm.ResolveInfo cameraApp = new android.content.pm.ResolveInfo();
        cameraApp.activityInfo = new android.content.pm.ActivityInfo();
        cameraApp.activityInfo.packageName = "com.example.camera";
        cameraApp.activityInfo.name = "com.example.camera.Capture";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), cameraApp);
        drain(screen);
        screen.findViewById(R.id.takephoto).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The camera is asked to write to the EXTRA_OUTPUT path; a fresh JPEG is moved there as if
        // it had taken the picture.
        File shot = new File(((android.net.Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        jpeg("shot.jpg").renameTo(shot);
        // A null data intent, so the screen must read the picture from the path it chose.
        shadowOf(screen).receiveResult(camera.intent, Activity.RESULT_OK, null);
        final CropImage crop = open(CropImage.class, next(screen));
        // The crop button shows once the picture has loaded.
        TestSupport.waitUntil("the image to crop", () -> crop.findViewById(R.id.cropaction).getVisibility() == View.VISIBLE);
        crop.findViewById(R.id.cropaction).performClick();
        // The pending key is set as soon as the crop is accepted and cleared when the upload reply
        // lands.
        assertFalse(AppHelper.getInstance().getStringValue(app, 1, pendingKey).isEmpty());
        TestSupport.waitUntil("the upload reply", () -> AppHelper.getInstance().getStringValue(app, 1, pendingKey).isEmpty());
    }

    private void confirmDelete(Activity screen) {
        // The delete button opens a dialog that must be confirmed with its positive button.
        screen.findViewById(R.id.deletebadge).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void trustHomeShowsTheBadgeStatesOfModule28() throws Exception {
        // One identity document under key 3/2, with status 0 and no level.
        Map<String, Object> pan = new LinkedHashMap<>();
        pan.put("STATUS", 0);
        pan.put("URL", server.photoUrl("doc_pan"));
        pan.put("LEVEL", "");
        Map<String, Map<String, Object>> docs = new LinkedHashMap<>();
        docs.put("3/2", pan);
        server.state.badges.put((String) member.get("ID"), docs);
        TrustBadgeHome home = trustHome(loadedHub(), R.id.edit_profile_trust_link);
        assertEquals(app.getString(R.string.tb_home_uploaded), ((TextView) home.findViewById(R.id.identity_label)).getText().toString());
        assertEquals(app.getString(R.string.pan_card), ((TextView) home.findViewById(R.id.uploadedidentitybadge)).getText().toString());
        assertEquals(app.getString(R.string.tb_home_education), ((TextView) home.findViewById(R.id.education_label)).getText().toString());
        // The identity image is drawn from R.drawable.id_v.
        assertEquals(R.drawable.id_v, shadowOf(((android.widget.ImageView) home.findViewById(R.id.identityimg)).getDrawable()).getCreatedFromResId());
        assertEquals(View.GONE, home.findViewById(R.id.socailbadgeduploaded).getVisibility());
        home.findViewById(R.id.identitybadgeduploaded).performClick();
        Intent shown = next(home);
        assertEquals("1", shown.getStringExtra("IDENTITYVERIFIED"));
        // The option number passed is "2", the second part of the key seeded above.
        assertEquals("2", shown.getStringExtra("IDENTITYOPTIONNUM"));
    }

    @Test
    public void identityBadgeUploadsAfterACropAndDeletes() throws Exception {
        TrustBadgeHome home = trustHome(loadedHub(), R.id.edit_profile_trust_link);
        home.findViewById(R.id.identityupload).performClick();
        IdentityBadge screen = open(IdentityBadge.class, next(home));
        drain(screen);
        screen.findViewById(R.id.fromgallery).performClick();
        // Choosing a source before an identity type starts nothing.
        assertNull(shadowOf(screen).getNextStartedActivityForResult());
        Spinner types = (Spinner) screen.findViewById(R.id.identitylistspn);
        idle();
        // Position 4 is the passport; the upload that follows is stored under key 3/4.
        types.setSelection(4);
        idle();
        assertEquals(app.getString(R.string.passport), ((TextView) screen.findViewById(R.id.selectedidentity)).getText().toString());
        photoCropUpload(screen, "IDENTITYLOAD");
        Map<String, Object> doc = server.state.badges.get(member.get("ID")).get("3/4");
        assertNotNull(doc);

        // Back from the badge screen starts a new trust home, which is opened and waited on like
        // the first.
        screen.onBackPressed();
        TrustBadgeHome again = open(TrustBadgeHome.class, next(screen));
        TestSupport.waitUntil("the badge states", () -> again.findViewById(R.id.identityupload) != null);
        again.findViewById(R.id.identitybadgeduploaded).performClick();
        IdentityBadge uploaded = open(IdentityBadge.class, next(again));
        assertEquals(app.getString(R.string.passport), ((TextView) uploaded.findViewById(R.id.uploadedprofessionaltype)).getText().toString());
        confirmDelete(uploaded);
        TestSupport.waitUntil("the delete", () -> server.state.badges.get(member.get("ID")).get("3/4") == null);
    }

    @Test
    public void educationBadgeUploadsTheLevelAndDeletes() throws Exception {
        TrustBadgeHome home = trustHome(loadedHub(), R.id.edit_profile_trust_link);
        home.findViewById(R.id.professinalupload).performClick();
        ProfessionalBadge screen = open(ProfessionalBadge.class, next(home));
        ((EditText) screen.findViewById(R.id.selectedprofessional)).setText("Masters");
        photoCropUpload(screen, "EDULOAD");
        Map<String, Object> doc = server.state.badges.get(member.get("ID")).get("2/1");
        assertEquals("Masters", doc.get("LEVEL"));
        assertEquals("Masters", ((TextView) screen.findViewById(R.id.uploadedprofessionaltype)).getText().toString());
        confirmDelete(screen);
        TestSupport.waitUntil("the delete", () -> server.state.badges.get(member.get("ID")).get("2/1") == null);
    }

    private DeleteAccount accountAction(int row) {
        // SettingsFlag "1" makes the privacy screen show the logout and delete rows.
        Intent account = new Intent(app, SettingsPrivacy.class).putExtra("SettingsFlag", "1");
        SettingsPrivacy settings = Robolectric.buildActivity(SettingsPrivacy.class, account).setup().get();
        settings.findViewById(row).performClick();
        return open(DeleteAccount.class, next(settings));
    }

    @Test
    public void logoutClearsTheSessionAndLeavesNothingBehindTheIntro() {
        final String token = (String) member.get("TOKENID");
        DeleteAccount screen = accountAction(R.id.set_logout);
        // Logout needs only the yes button; it starts the intro with CLEAR_TASK and NEW_TASK so no
        // earlier screen stays under it.
        screen.findViewById(R.id.deleteyes).performClick();
        Intent intro = next(screen);
        assertEquals(MainActivity.class.getName(), intro.getComponent().getClassName());
        assertTrue((intro.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0 && (intro.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertTrue(AppHelper.getInstance().getStringValue(app, 1, "MEMBER_ID").isEmpty());
        // The backend replaces the member's TOKENID once the logout request arrives.
        TestSupport.waitUntil("module 24", () -> !token.equals(member.get("TOKENID")));
    }

    @Test
    public void deleteAccountNeedsAReasonAndRemovesTheMember() {
        final String id = (String) member.get("ID");
        DeleteAccount screen = accountAction(R.id.set_delete);
        screen.findViewById(R.id.deleteyes).performClick();
        screen.findViewById(R.id.deleteconfirm).performClick();
        // Confirming with no reason chosen shows the reason_choose toast.
        assertEquals(app.getString(R.string.reason_choose), ShadowToast.getTextOfLatestToast());
        ((RadioButton) screen.findViewById(R.id.otherreason)).setChecked(true);
        ((EditText) screen.findViewById(R.id.othertext)).setText("abc");
        screen.findViewById(R.id.deleteconfirm).performClick();
        // A three-letter other reason is refused with an error on the field.
        assertNotNull(((EditText) screen.findViewById(R.id.othertext)).getError());
        ((EditText) screen.findViewById(R.id.othertext)).setText("Found someone here");
        screen.findViewById(R.id.deleteconfirm).performClick();
        // The intro starts only after the delete reply, so the test waits for a started activity.
        TestSupport.waitUntil("module 25", () -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent intro = shadowOf(screen).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intro.getComponent().getClassName());
        assertTrue((intro.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        // The backend no longer has the member, and the session's MEMBER_ID is empty.
        assertNull(server.state.member(id));
        assertTrue(AppHelper.getInstance().getStringValue(app, 1, "MEMBER_ID").isEmpty());
    }

    @Test
    public void aRefusedDeleteKeepsTheSession() {
        final DeleteAccount screen = accountAction(R.id.set_delete);
        screen.findViewById(R.id.deleteyes).performClick();
        ((RadioButton) screen.findViewById(R.id.otherreason)).setChecked(true);
        ((EditText) screen.findViewById(R.id.othertext)).setText("Found someone here");
        member.put("DELETED", "1"); // the account is gone on the server: module 25 answers an error
        // Creates the caldelix database so the end of the test can show a refused delete leaves it
        // in place.
        app.openOrCreateDatabase("caldelix", 0, null).close();
        screen.findViewById(R.id.deleteconfirm).performClick();
        // The delete buttons show again once the error reply is handled, with no screen started
        // and the session kept.
        TestSupport.waitUntil("module 25", () -> screen.findViewById(R.id.deletebuttons).getVisibility() == View.VISIBLE);
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertEquals(member.get("ID"), AppHelper.getInstance().getStringValue(app, 1, "MEMBER_ID"));
        assertEquals("Member not found", ShadowToast.getTextOfLatestToast());
        assertTrue(app.getDatabasePath("caldelix").exists());
    }
}
