/*
 * Runs the launch screen: a four-page intro carousel that advances on per-page timers, and the
 * start of two login paths that both end in the same server call handled by onResult. If three
 * stored member values are all non-empty, the screen swaps the Facebook button for a spinner and
 * sends those values with REQTYPE "1". Otherwise the button starts a Facebook login, whose success
 * handler gathers the profile, friend count and photos on a background thread and sends them with
 * REQTYPE "2". onResult reads the REQTYPE field of the parsed reply to choose a branch, and
 * routeAfterLogin saves the member data and opens the next screen based on the account's state.
 * The spinner's visibility records which path is pending when a permission prompt returns.
 */
package com.caldelix;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;

import com.crashlytics.android.Crashlytics;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphRequestBatch;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.caldelix.Mod_Matches.MyHomeActivity;
import com.caldelix.Mod_Misc.AboutAppActivity;
import com.caldelix.Mod_Registration.AboutYou;
import com.caldelix.Mod_Registration.AddPhotoActivity;
import com.caldelix.Mod_Registration.MobileVerificationAuto;
import com.caldelix.Mod_Registration.RegistrationActivity;
import com.caldelix.config.AppConfig;
import com.caldelix.config.GcmRegistration;
import com.caldelix.httpservice.ApiRequestTask;
import com.caldelix.httpservice.ApiUrl;
import com.caldelix.httpservice.OverrideResultReceiver;
import com.caldelix.httpservice.RequestParamsBuilder;
import com.caldelix.receivers.NetworkStatusReceiver;
import com.caldelix.response.ApiResponse;
import com.caldelix.response.ResponseParser;

import io.fabric.sdk.android.Fabric;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is the listener of its own OverrideResultReceiver, so every API reply started in
 * this class comes back through onResult.
 */
public class MainActivity extends Activity implements OverrideResultReceiver.ResultListener {

    /**
     * Read permissions passed to LoginManager by login(). The Graph fields requested in onSuccess
     * rely on several of them, and onSuccess handles a declined permission by asking again for
     * only the declined set.
     */
    private List facebookPermissions = new ArrayList<String>(Arrays.asList("email", "user_likes", "user_birthday", "user_photos", "user_location", "user_education_history", "user_work_history", "user_religion_politics", "user_friends", "user_relationships"));
    /**
     * Set in onCreate and reset to null in onDestroy.
     */
    public static MainActivity instance;
    private Context context;
    /**
     * One dot per intro page, built in onCreate. Both the initial setup and onPageSelected leave
     * exactly one dot showing the selected drawable.
     */
    private ImageView[] dots;
    private ViewPager _pager;
    private LinearLayout _linear;
    private IntroPagerAdapter _pageAdapter;
    CallbackManager callbackManager;
    private Timer timer;
    /**
     * Filled by the Facebook request thread, then sent as FBDATA and passed on to the registration
     * and photo screens. On the stored-session path it stays an empty object.
     */
    private JSONObject fbData = new JSONObject();
    String email;
    /**
     * Created in onCreate on the main thread, so runnables posted to it from the Facebook thread
     * run on the main looper. It is also handed to the result receiver and to GCM registration.
     */
    private Handler handler;
    private OverrideResultReceiver resultReceiver;
    /**
     * Shared blocking dialog. Its message switches between the Facebook text and the
     * profile-loading text, depending on which reply onResult is handling.
     */
    ProgressDialog progress;
    private boolean loginPending = Boolean.FALSE;
    /**
     * Intro page layouts in carousel order. The adapter's count, the number of dots and the
     * wrap-around in startAutoSlide all come from this array's length.
     */
    private int[] pageLayouts = {R.layout.welcomemain, R.layout.welcomefirst, R.layout.welcomesecond, R.layout.welcomethird};
    /**
     * Delay in milliseconds before leaving each page, indexed by the page being shown, so it must
     * be as long as pageLayouts. The first page waits 3.5 s and the others 6.5 s.
     */
    private int[] pageTimeDelay = {3500, 6500, 6500, 6500};
    /**
     * Index of the current page. The page-change listener and the timer task both write it on the
     * main thread, and startAutoSlide uses it to pick the next delay.
     */
    private Integer pageCounter = 0;

    /**
     * Crash reporting and the Facebook SDK are set up first because the session checks and login
     * callback below use them. After that come the intro pager, the stored-session check, the two
     * button listeners, campaign tracking and finally the Facebook login callback.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        Fabric.with(this, new Crashlytics());

        FacebookSdk.sdkInitialize(getApplicationContext());

        Intent intent = getIntent();
        String action = intent.getAction();
        String data = intent.getDataString();
        // A VIEW intent's data string is kept in AppConfig.mailerLink for later screens. Any other
        // launch action leaves that field unchanged.
        if (Intent.ACTION_VIEW.equals(action)) {
            AppConfig.mailerLink = data;
        }
        context = this;
        AppHelper.getInstance().getKeyHash(this);
        AppHelper.getInstance().ensureInstallService(context);
        NetworkStatusReceiver.register(context);
        instance = this;

        // Non-cancelable, so the back key cannot close it while a login call is in flight.
        // onResult and routeAfterLogin close it.
        progress = new ProgressDialog(this);
        progress.setCancelable(Boolean.FALSE);
        progress.setMessage("Connecting to Facebook");

        // Window features must be requested before setContentView, or the framework throws, so
        // these two calls stay ahead of it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_main);

        //Intro thing
        try {
            // The whole pager setup is guarded, so a failure here is reported to analytics and the
            // login part of the screen still gets wired up below.
            _pageAdapter = new IntroPagerAdapter(context);
            _pager = (ViewPager) findViewById(R.id.pager);

            _linear = (LinearLayout) findViewById(R.id.viewPagerCountDots);
            // Sized from the adapter, so the four layouts give four dots in the row, each at least
            // 12 dp square with 1 dp padding on every side.
            dots = new ImageView[_pageAdapter.getCount()];
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

            for (int i = 0; i < _pageAdapter.getCount(); i++) {
                dots[i] = new ImageView(this);
                dots[i].setMinimumWidth(AppHelper.getInstance().dpToPx(context, 12.0F));
                dots[i].setMinimumHeight(AppHelper.getInstance().dpToPx(context, 12.0F));
                dots[i].setPadding(AppHelper.getInstance().dpToPx(context, 1.0F), AppHelper.getInstance().dpToPx(context, 1.0F), AppHelper.getInstance().dpToPx(context, 1.0F), AppHelper.getInstance().dpToPx(context, 1.0F));
                dots[i].setImageResource(R.drawable.splash_circle_grey_default);

                _linear.addView(dots[i], params);
            }

            _pager.setAdapter(_pageAdapter);
            _pager.setPageTransformer(true, new CarouselPageTransformer());
            _pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                // Runs on every selection, whether by swipe or by the timer. All dots are reset to
                // grey and the chosen one is marked. pageCounter follows the page, so a manual
                // swipe changes where auto-advance continues from.
                @Override
                public void onPageSelected(int position) {
                    AppHelper.getInstance().reportAnalytics(context, 3, null, "FlashScreenCarouselAll");
                    for (int i = 0; i < _pageAdapter.getCount(); i++) {
                        dots[i].setImageResource(R.drawable.splash_circle_grey_default);
                    }
                    dots[position].setImageResource(R.drawable.splash_circle_grey_selected);
                    pageCounter = position;
                    // Restarting here, with the new page's delay, is what keeps the single-shot
                    // timer from startAutoSlide running page after page. A null timer is left
                    // alone.
                    if (timer != null) {
                        timer.cancel();
                        timer.purge();
                        timer = null;
                        startAutoSlide();
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });
            // pageCounter starts at 0, so the first dot is marked and the pager opens on the first
            // layout without animation.
            dots[pageCounter].setImageResource(R.drawable.splash_circle_grey_selected);
            _pager.setCurrentItem(pageCounter, Boolean.FALSE);

        } catch (Exception e) {
            AppHelper.getInstance().reportAnalytics(context, 1, e, "CaldelixApp/MainActivity/onCreate(Bundle)/pagerSection/Exception/while dialog show");
        }
        AppHelper.getInstance().applyFont(context, getWindow().getDecorView().getRootView());
        View login_fb = findViewById(R.id.login_button_fb);
        ProgressBar progressBar = (ProgressBar) findViewById(R.id.button_progress);
        handler = new Handler();
        // The receiver is tied to the main-thread handler and reports to this activity's onResult.
        resultReceiver = new OverrideResultReceiver(handler);
        resultReceiver.setListener(this);
        ArrayList<String> headers = new ArrayList<>(Arrays.asList("MEMBER_ID", "MEMBER_ENCRYPTIONID", "MEMBER_TOKENID"));
        // Reads the three session values from store 1. They are written by routeAfterLogin after a
        // successful Facebook login, so all three being non-empty means an earlier login left a
        // session.
        HashMap<String, String> storedData = AppHelper.getInstance().getStrings(context, 1, headers);
        if ((!storedData.get("MEMBER_ID").isEmpty()) && (!storedData.get("MEMBER_ENCRYPTIONID").isEmpty()) && (!storedData.get("MEMBER_TOKENID").isEmpty())) {
            // Hiding the button and showing the spinner marks the stored-session path as pending.
            // loginWithStoredSession and onRequestPermissionsResult both check this spinner's
            // visibility.
            login_fb.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            // On Android 6 and later, runtime permissions are asked first. A status of 1 lets the
            // session login start at once, and any other status starts nothing here.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                int permissionStatus = AppHelper.getInstance().requestPermissionsFor(context, "MAIN");
                if (permissionStatus == 1) {
                    loginWithStoredSession();
                }
            } else {
                loginWithStoredSession();
            }
        }
        findViewById(R.id.regtermsandcond).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppHelper.getInstance().isNetworkAvailable(context)) {
                    AppHelper.getInstance().reportAnalytics(context, 3, null, "FlashScreenTerms");
                    Intent i = new Intent(context, AboutAppActivity.class);
                    // The terms screen is opened with TYPE "2", and only when a network is
                    // available. Otherwise a toast asks the user to connect.
                    i.putExtra("TYPE", "2");
                    startActivity(i);
                    overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);
                    progress.dismiss();
                } else {
                    AppHelper.getInstance().showToast(context, getString(R.string.connect_internet));
                }
            }
        });
        login_fb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppHelper.getInstance().reportAnalytics(context, 3, null, "FlashScreenLoginBtn");
                // Same permission gate as for the stored session, but it leads to a full Facebook
                // login.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    int permissionStatus = AppHelper.getInstance().requestPermissionsFor(context, "MAIN");
                    if (permissionStatus == 1) {
                        login();
                    }
                } else {
                    login();
                }
            }
        });
        AppHelper.getInstance().reportAnalytics(context, 2, null, "Splash Screen");
        //Installation Campaign tracking
        String utmsource = AppHelper.getInstance().getStringValue(context, 1, "UTMSOURCE");
        // The campaign source saved under UTMSOURCE is reported only when it is present and
        // non-empty.
        if (utmsource != null && !utmsource.isEmpty()) {
            AppHelper.getInstance().reportAnalytics(context, 3, null, "InstallationCampaign", utmsource);
        }
        // Created before registerCallback, which ties the login callbacks below to this manager.
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // A login that declined any permission asks again for exactly the declined ones.
                // It also shows one explanatory dialog, checked in the order email, relationships,
                // friends, so declining both user_friends and email shows only the email dialog.
                // Other declined permissions get the re-prompt without a dialog.
                if (loginResult.getAccessToken().getDeclinedPermissions().size() > 0) {
                    LoginManager.getInstance().logInWithReadPermissions((Activity) context, loginResult.getAccessToken().getDeclinedPermissions());
                    if (loginResult.getAccessToken().getDeclinedPermissions().contains("email")) {
                        AppHelper.getInstance().showStyledDialog(context, getString(R.string.fb_email_required), new String[]{"FROMSPLASH", "39"});
                    } else if (loginResult.getAccessToken().getDeclinedPermissions().contains("user_relationships")) {
                        AppHelper.getInstance().showStyledDialog(context, getString(R.string.fb_maritalstatus_required), new String[]{"FROMSPLASH", "39"});
                    } else if (loginResult.getAccessToken().getDeclinedPermissions().contains("user_friends")) {
                        AppHelper.getInstance().showStyledDialog(context, getString(R.string.fb_userfriends_required), new String[]{"FROMSPLASH", "39"});
                    }
                } else {
                    // With nothing declined, a live token starts data collection. A missing or
                    // expired token falls back to a fresh login().
                    if (AccessToken.getCurrentAccessToken() != null && !AccessToken.getCurrentAccessToken().isExpired()) {
                        try {
                            // The dialog is shown only while the activity is not finishing, since
                            // showing a dialog on a finishing activity can fail.
                            if (!((Activity) context).isFinishing()) {
                                progress.show();
                                AppHelper.getInstance().logError("LLLD", progress.toString());
                            }
                        } catch (Exception e) {
                            AppHelper.getInstance().reportAnalytics(context, 1, e, "CaldelixApp/MainActivity/onCreate(Bundle)/openActiveSession/Exception/while dialog show");
                        }
                        // The Graph batch runs with executeAndWait, which blocks until both
                        // replies arrive, so it runs on a separate thread named FBREQUEST instead
                        // of the main thread.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // The callbacks are empty because the results are read from the
                                // list that executeAndWait returns. Response 0 is this me request
                                // and response 1 is the friends request.
                                GraphRequest request = GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
                                    @Override
                                    public void onCompleted(JSONObject object, GraphResponse response) {

                                    }
                                });
                                Bundle parameters = new Bundle();
                                // Asks for the profile fields that are copied into me_info below,
                                // plus the first album with up to 20 photos and their image sizes.
                                parameters.putString("fields", "id,birthday,email,name,religion,relationship_status,gender,location{location{city,state,country}},education,work,languages,albums.limit(1){id,photos.limit(20){images}}");
                                request.setParameters(parameters);

                                GraphRequest request_friends_count = GraphRequest.newMyFriendsRequest(AccessToken.getCurrentAccessToken(), new GraphRequest.GraphJSONArrayCallback() {
                                    @Override
                                    public void onCompleted(JSONArray jsonArray, GraphResponse response) {
                                    }
                                });
                                Bundle parameters2 = new Bundle();
                                // A limit of 0 returns no friend entries. Only the summary's
                                // total_count, read below, is used.
                                parameters2.putString("limit", "0");
                                request_friends_count.setParameters(parameters2);

                                GraphRequestBatch batch = new GraphRequestBatch(
                                        request,
                                        request_friends_count
                                );
                                List<GraphResponse> responses = batch.executeAndWait();
                                try {
                                    // me_picture starts as an empty array, so it stays empty when
                                    // no album comes back. The token, its expiry in epoch
                                    // milliseconds and the granted permission set as text are
                                    // stored alongside it.
                                    fbData.put("me_picture", new JSONArray());
                                    fbData.put("me_info", new JSONArray());
                                    fbData.put("fb_accesstoken", AccessToken.getCurrentAccessToken().getToken());
                                    fbData.put("fb_acctknexpdate", Long.toString(AccessToken.getCurrentAccessToken().getExpires().getTime()));
                                    fbData.put("fb_permission", AccessToken.getCurrentAccessToken().getPermissions().toString());
                                    JSONObject me_info = new JSONObject();
                                    // Every missing field gets a fallback: an empty string for
                                    // scalar fields and the text "[]" for education, work and
                                    // languages. Location falls back to null, and org.json's put
                                    // with a null value removes the key, so current_location is
                                    // then absent.
                                    me_info.put("uid", responses.get(0).getJSONObject().has("id") ? responses.get(0).getJSONObject().get("id") : "");
                                    // A friends reply without its summary gives an empty count.
                                    me_info.put("friend_count", responses.get(1).getJSONObject().has("summary") ? responses.get(1).getJSONObject().getJSONObject("summary").get("total_count") : "");
                                    me_info.put("birthday_date", responses.get(0).getJSONObject().has("birthday") ? responses.get(0).getJSONObject().get("birthday") : "");
                                    me_info.put("email", responses.get(0).getJSONObject().has("email") ? responses.get(0).getJSONObject().get("email") : "");
                                    me_info.put("name", responses.get(0).getJSONObject().has("name") ? responses.get(0).getJSONObject().get("name") : "");
                                    me_info.put("religion", responses.get(0).getJSONObject().has("religion") ? responses.get(0).getJSONObject().get("religion") : "");
                                    me_info.put("relationship_status", responses.get(0).getJSONObject().has("relationship_status") ? responses.get(0).getJSONObject().get("relationship_status") : "");
                                    me_info.put("sex", responses.get(0).getJSONObject().has("gender") ? responses.get(0).getJSONObject().get("gender") : "");
                                    me_info.put("current_location", responses.get(0).getJSONObject().has("location") ? responses.get(0).getJSONObject().get("location") : null);
                                    me_info.put("education", responses.get(0).getJSONObject().has("education") ? responses.get(0).getJSONObject().get("education") : "[]");
                                    me_info.put("work", responses.get(0).getJSONObject().has("work") ? responses.get(0).getJSONObject().get("work") : "[]");
                                    me_info.put("languages", responses.get(0).getJSONObject().has("languages") ? responses.get(0).getJSONObject().get("languages") : "[]");
                                    fbData.put("me_info", me_info);
                                    // Each photo becomes a pid plus two URLs: src_big from the
                                    // first entry of its images array and src from the last. A
                                    // photo with a single image entry gets the same URL in both.
                                    if (responses.get(0).getJSONObject().has("albums") && responses.get(0).getJSONObject().getJSONObject("albums").getJSONArray("data").length() > 0) {
                                        JSONArray photosJsonArray = new JSONArray();
                                        // Reads only the first album in the data array. An empty
                                        // album list leaves me_picture empty.
                                        JSONArray photos_data = responses.get(0).getJSONObject().getJSONObject("albums").getJSONArray("data").getJSONObject(0).getJSONObject("photos").getJSONArray("data");
                                        for (int i = 0; i < photos_data.length(); i++) {
                                            JSONObject photoJsonObject = new JSONObject();
                                            JSONArray images_data = photos_data.getJSONObject(i).getJSONArray("images");
                                            photoJsonObject.put("src_big", images_data.getJSONObject(0).get("source"));
                                            photoJsonObject.put("src", images_data.getJSONObject(images_data.length() - 1).get("source"));
                                            photoJsonObject.put("pid", photos_data.getJSONObject(i).getString("id"));
                                            photosJsonArray.put(photoJsonObject);
                                        }
                                        fbData.put("me_picture", photosJsonArray);
                                    }
                                    // getString coerces a numeric friend count to text, and the
                                    // empty-string fallbacks become empty parameters rather than
                                    // errors.
                                    if (AppHelper.getInstance().isNetworkAvailable(context)) {
                                        HashMap<String, String> requestParams = new HashMap<String, String>();
                                        requestParams.put("REQTYPE", "2");
                                        requestParams.put("FBACCESSTOKEN", AccessToken.getCurrentAccessToken().getToken());
                                        requestParams.put("FBACCTKNEXPDATE", Long.toString(AccessToken.getCurrentAccessToken().getExpires().getTime()));
                                        requestParams.put("FBPERMISSION", AccessToken.getCurrentAccessToken().getPermissions().toString());
                                        requestParams.put("FBID", fbData.getJSONObject("me_info").getString("uid"));
                                        requestParams.put("FBEMAIL", fbData.getJSONObject("me_info").getString("email"));
                                        requestParams.put("FBFRIENDSCOUNT", fbData.getJSONObject("me_info").getString("friend_count"));
                                        requestParams.put("FBDATA", fbData.toString());
                                        email = fbData.getJSONObject("me_info").getString("email");
                                        // Posted to the main-thread handler, so the request task
                                        // is created and executed on the main thread rather than
                                        // on FBREQUEST.
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                ApiUrl apiUrl = new ApiUrl(1);
                                                // Request code 1 matches the only case handled in
                                                // onResult.
                                                new ApiRequestTask(context, RequestParamsBuilder.buildParams(context, 1, requestParams), 1, resultReceiver, apiUrl.appendEndpoint(1)).execute(AppConfig.postMethod);
                                            }
                                        });
                                    } else {
                                        AppHelper.getInstance().showToast(context, getResources().getString(R.string.connect_internet));
                                        AppHelper.getInstance().logError("NETWORK", "network not available");
                                    }
                                    // The dialog is shown again from the UI thread, because
                                    // dialogs may only be touched there.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (!((Activity) context).isFinishing()) {
                                                progress.show();
                                                AppHelper.getInstance().logError("LLLD", progress.toString());
                                            }
                                        }
                                    });
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }, "FBREQUEST").start();
                    } else {
                        login();
                    }
                }
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(FacebookException exception) {
            }
        });


    }

    /**
     * Request code 123 resumes the permission-gated login from onCreate. Any other code goes to
     * the base class.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 123: {
                boolean denyApp = false;
                // Any single permission that was not granted sends the user to the settings
                // dialog. When every permission is granted, a stored session (spinner shown by
                // onCreate) logs in with it; otherwise a full Facebook login starts.
                for (int a = 0; a < permissions.length; a++) {
                    // grantResults is read at the same index as permissions. An empty permissions
                    // array leaves denyApp false, so the login continues.
                    if (grantResults[a] != PackageManager.PERMISSION_GRANTED) {
                        denyApp = true;
                        break;
                    }
                }
                if (denyApp == true) {
                    AppHelper.getInstance().showPermissionSettingsDialog(context);
                } else if (findViewById(R.id.button_progress).getVisibility() == View.VISIBLE) {
                    loginWithStoredSession();
                } else {
                    login();
                }
                break;
            }
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    /**
     * Shrinks and fades pages near the centre and leaves positions outside [-1, 1] untouched. For
     * position 0.1, scaleFactor is max(0.85, 0.9) = 0.9, and both margins are 5% of the page size.
     * translationX is then -0.05·width + 0.025·height, and alpha is 0.5 + (0.05 / 0.15)·0.5 ≈
     * 0.67. From |position| 0.15 onward the scale stays at 0.85 and alpha at 0.5.
     */
    public class CarouselPageTransformer implements ViewPager.PageTransformer {
        @Override
        public void transformPage(View page, float position) {

            int pageWidth = page.getWidth();
            int pageHeight = page.getHeight();

            if (position < -1) { // [-Infinity,-1)
                // This page is way off-screen to the left.

            } else if (position <= 1) { // [-1,1]
                // Modify the default slide transition to shrink the page as well
                float scaleFactor = Math.max(0.85f, 1 - Math.abs(position));
                float vertMargin = pageHeight * (1 - scaleFactor) / 2;
                float horzMargin = pageWidth * (1 - scaleFactor) / 2;
                // Pages left and right of centre are shifted by the same amount in opposite
                // directions.
                if (position < 0) {
                    page.setTranslationX(horzMargin - vertMargin / 2);
                } else {
                    page.setTranslationX(-horzMargin + vertMargin / 2);
                }

                // Scale the page down (between 0.85 and 1)
                page.setScaleX(scaleFactor);
                page.setScaleY(scaleFactor);

                // Fade the page relative to its size.
                page.setAlpha(0.50f + (scaleFactor - 0.85f) / (1 - 0.85f) * (1 - 0.50f));

            } else { // (1,+Infinity]
                // This page is way off-screen to the right.
            }
        }
    }


    /**
     * Starts the Facebook login with the full permission list when a network is available. The
     * outcome reaches the callback registered in onCreate through onActivityResult. Without a
     * network it only shows a toast and logs.
     */
    public void login() {
        if (AppHelper.getInstance().isNetworkAvailable(context)) {
            LoginManager.getInstance().logInWithReadPermissions((Activity) context, facebookPermissions);
        } else {
            AppHelper.getInstance().showToast(context, getResources().getString(R.string.connect_internet));
            AppHelper.getInstance().logError("NETWORK", "network not available");
        }
    }

    /**
     * Acts only while the spinner is visible, that is, while the stored-session path is pending.
     * It re-reads the three stored values and, unlike onCreate, treats null as missing. Any
     * missing value falls back to a Facebook login. Otherwise the values are sent with REQTYPE
     * "1", and the reply reaches onResult under request code 1.
     */
    public void loginWithStoredSession() {
        View buttonProgress = findViewById(R.id.button_progress);
        if (buttonProgress.getVisibility() == View.VISIBLE) {
            ArrayList<String> headers = new ArrayList<>(Arrays.asList("MEMBER_ID", "MEMBER_ENCRYPTIONID", "MEMBER_TOKENID"));
            HashMap<String, String> storedData = AppHelper.getInstance().getStrings(context, 1, headers);
            if (storedData.get("MEMBER_ID") == null || storedData.get("MEMBER_ID").isEmpty() || storedData.get("MEMBER_ENCRYPTIONID") == null || storedData.get("MEMBER_ENCRYPTIONID").isEmpty() || storedData.get("MEMBER_TOKENID") == null || storedData.get("MEMBER_TOKENID").isEmpty()) {
                login();
            } else {
                final HashMap<String, String> requestParams = new HashMap<>();
                requestParams.put("MEMBERID", storedData.get("MEMBER_ID"));
                requestParams.put("ENCID", storedData.get("MEMBER_ENCRYPTIONID"));
                requestParams.put("TOKENID", storedData.get("MEMBER_TOKENID"));
                requestParams.put("REQTYPE", "1");
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        ApiUrl apiUrl = new ApiUrl(1);
                        new ApiRequestTask(context, RequestParamsBuilder.buildParams(context, 1, requestParams), 1, resultReceiver, apiUrl.appendEndpoint(1)).execute(AppConfig.postMethod);
                    }
                });
            }
        }
    }

    /**
     * The timer is cancelled but the field keeps it. onResume then replaces it with a new timer,
     * and the page-change listener, seeing a non-null timer, still restarts the slide.
     */
    @Override
    public void onPause() {
        if (timer != null) {
            timer.cancel();
            timer.purge();
        }

        super.onPause();
    }

    /**
     * Forwarding the result is what delivers the Facebook login outcome to the callback registered
     * in onCreate.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Returns true without inflating anything, so the menu has no items.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    /**
     * Inflates one layout from pageLayouts per position, applies the app font and uses the view
     * itself as the page key. That is why isViewFromObject compares identity.
     */
    class IntroPagerAdapter extends PagerAdapter {
        Context context;
        LayoutInflater inflater;

        public IntroPagerAdapter(Context context) {
            this.context = context;
            this.inflater = (LayoutInflater) this.context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return pageLayouts.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View v = inflater.inflate(pageLayouts[position], container, false);
            AppHelper.getInstance().applyFont(context, v);
            container.addView(v);
            return v;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The cast requires every intro layout's root to be a ScrollView. Any other root type
            // would throw ClassCastException when the pager discards that page.
            container.removeView((ScrollView) object);
        }
    }

    /**
     * Hides any dialog left showing and starts a fresh timer for the current page's delay, so
     * returning to the screen resumes the carousel where it stopped.
     */
    @Override
    protected void onResume() {
        progress.hide();
        startAutoSlide();
        super.onResume();
    }

    /**
     * Schedules one task to run after pageTimeDelay[pageCounter] milliseconds. The task moves to
     * the main thread, advances pageCounter and wraps it after the last page (4 becomes 0), then
     * shows that page. The resulting onPageSelected starts the next timer. For example, opening on
     * page 0 waits 3500 ms and moves to page 1, which then waits 6500 ms.
     */
    private void startAutoSlide() {
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    public void run() {
                        AppHelper.getInstance().reportAnalytics(context, 3, null, "FlashScreenCarouselAuto");
                        pageCounter++;
                        if (pageCounter >= _pageAdapter.getCount()) {
                            pageCounter = 0;
                        }
                        _pager.setCurrentItem(pageCounter, Boolean.FALSE);
                    }
                });
            }
        }, pageTimeDelay[pageCounter]);
    }

    /**
     * Only request code 1 is handled. The reply is parsed as an ApiResponse, and its REQTYPE picks
     * the branch: "2" for the Facebook login, "1" for the stored session. A null parse result, or
     * an exception not caught inside, hides the dialog if it is showing and otherwise clears the
     * stored session.
     */
    @Override
    public void onResult(int requestCode, Bundle resultData) {
        String apiResponse = resultData.getString(AppConfig.apiOutputKey);
        // The response carries session tokens, so only its size is logged
        AppHelper.getInstance().logError("APIRESULT", "received " + apiResponse.length() + " chars");
        // The parser reads from a stream, so the reply text is wrapped in a byte stream.
        ByteArrayInputStream inputStream = new ByteArrayInputStream(apiResponse.getBytes());
        ResponseParser responseParser = new ResponseParser();
        switch (requestCode) {
            case 1:
                try {
                    ApiResponse responseField = (ApiResponse) responseParser.ObjParser(inputStream, 1);
                    if (responseField != null) {
                        if (responseField.REQTYPE.equals("2")) {
                            if (!((Activity) context).isFinishing()) {
                                progress.setMessage("Connecting to Facebook");
                                progress.show();
                            }
                            // On code 1, the reply's token, encryption id and member id become the
                            // three stored session values, which later launches send on the
                            // stored-session path.
                            if (responseField.RESPONSECODE == 1) {
                                final HashMap<String, String> memDetails = new HashMap<>();
                                memDetails.put("MEMBER_TOKENID", responseField.TOKENID);
                                memDetails.put("MEMBER_ENCRYPTIONID", responseField.ENCRYPTIONID);
                                memDetails.put("MEMBER_ID", responseField.MEMBERID);
                                routeAfterLogin(memDetails, responseField);
                            } else {
                                if (responseField.RESPONSECODE == 32) {
                                    // Code 32 opens registration with the Facebook data and the
                                    // prefill map. A dialog with the server message is shown
                                    // instead if the prefill data has an empty marital status with
                                    // its error flag set to "1", or if the date-of-birth error
                                    // flag is "1".
                                    if (responseField.PREFILLDATA != null && ((responseField.PREFILLDATA.get("MARITALSTATUS").isEmpty() && responseField.PREFILLDATA.get("MARIALSTATUSSHOWERR").equals("1")) || responseField.PREFILLDATA.get("DOBSHOWERR").equals("1"))) {
                                        AppHelper.getInstance().showStyledDialog(context, responseField.MESSAGE, new String[]{"FROMSPLASH", "34"});
                                    } else {
                                        Intent intent = new Intent(context, RegistrationActivity.class);
                                        intent.putExtra("fbdata", fbData.toString());
                                        intent.putExtra("PREFILLDATA", responseField.PREFILLDATA);
                                        startActivity(intent);
                                        overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);
                                        finish();
                                    }
                                    progress.dismiss();
                                } else if (responseField.RESPONSECODE == 33 || responseField.RESPONSECODE == 34 || responseField.RESPONSECODE == 36) {
                                    progress.dismiss();
                                    AppHelper.getInstance().showStyledDialog(context, responseField.MESSAGE, new String[]{"FROMSPLASH", Integer.toString(responseField.RESPONSECODE)});
                                } else if (responseField.RESPONSECODE == 35) {
                                    progress.dismiss();
                                }
                            }
                        } else if (responseField.REQTYPE.equals("1")) {
                            if (!((Activity) context).isFinishing()) {
                                progress.setMessage("Loading profiles...");
                                progress.show();
                            }
                            try {
                                // Any code other than 1 is thrown with the server message, so the
                                // catch below clears the stored session, shows that message and
                                // brings the login button back in place of the spinner.
                                if (responseField.RESPONSECODE == 1) {
                                    HashMap<String, String> details = new HashMap<>();
                                    // This branch passes an empty map, so no new session values
                                    // are put into it. routeAfterLogin adds only profile fields
                                    // before saving.
                                    routeAfterLogin(details, responseField);
                                } else {
                                    throw (new Exception(responseField.MESSAGE));
                                }
                            } catch (Exception e) {
                                AppHelper.getInstance().reportAnalytics(context, 1, e, "CaldelixApp/MainActivity/onReceiveResult/Exception/while login from local storage");
                                AppHelper.getInstance().clearSession(context);
                                AppHelper.getInstance().showToast(context, e.getMessage());
                                progress.hide();
                                findViewById(R.id.login_button_fb).setVisibility(View.VISIBLE);
                                findViewById(R.id.button_progress).setVisibility(View.GONE);
                            }
                        }
                    } else {
                        // A null parse result hides a visible dialog, or clears the stored session
                        // when no dialog is showing.
                        if (progress.isShowing()) {
                            progress.hide();
                        } else {
                            AppHelper.getInstance().clearSession(context);
                        }
                    }
                } catch (Exception e) {
                    AppHelper.getInstance().reportAnalytics(context, 1, e, "CaldelixApp/MainActivity/onReceiveResult/Exception/while using jackson parser");
                    if (progress.isShowing()) {
                        progress.hide();
                    } else {
                        AppHelper.getInstance().clearSession(context);
                    }
                }
                break;
        }
    }

    /**
     * Saves the reply's profile and notification fields into store 1 and resets six optional keys.
     * It then updates AppHelper's static status fields, calls GcmRegistration, opens one screen
     * and finishes this one. The removed keys are written back only when the reply carries a
     * usable value, so a stale value from an earlier login does not survive. For example,
     * MEMBERDILSEXPIRY "0" leaves that key removed, while any other non-empty value is saved.
     * CREDITSPOPUP is removed with no write-back.
     */
    private void routeAfterLogin(HashMap<String, String> memDetails, ApiResponse responseField) {
        memDetails.put("MEMBER_NAME", responseField.MEMBERNAME);
        memDetails.put("MEMBER_SHORTNAME", responseField.MEMBERSHORTNAME);
        memDetails.put("MEMBER_LOCATION", responseField.MEMBERLOCATION);
        memDetails.put("MEMBER_PHOTOMAIN", responseField.MEMBERPHOTOMAIN);
        memDetails.put("MEMBER_AGE", responseField.MEMBERAGE);
        memDetails.put("MEMBER_GENDER", responseField.MEMBERGENDER);
        memDetails.put("MEMBER_MOBILEVERIFIED", responseField.MOBILEVERIFIED);
        memDetails.put("MEMBER_PHOTOAVAILABLE", responseField.PHOTOAVAILABLE);
        memDetails.put("MEMBER_AVAILCREDITS", responseField.MEMBERAVAILCREDITS);
        memDetails.put("REG_CREDITS", responseField.MEMBERREGCREDITS);
        memDetails.put("MEMBER_PROMOCODE", responseField.MEMBERPROMOCODE);
        memDetails.put("NOTIFICATIONLIKE", responseField.NOTIFICATIONLIKE);
        memDetails.put("NOTIFICATIONSOUND", responseField.NOTIFICATIONSOUND);
        memDetails.put("NOTIFICATIONMUTUAL", responseField.NOTIFICATIONMUTUAL);
        memDetails.put("NOTIFICATIONDAILY", responseField.NOTIFICATIONDAILY);
        memDetails.put("NOTIFICATIONMATCHES", responseField.NOTIFICATIONMATCHES);
        memDetails.put("NOTIFICATIONCHAT", responseField.NOTIFICATIONCHAT);
        memDetails.put("NOTIFICATIONMASKNAME", responseField.NOTIFICATIONMASKNAME);
        memDetails.put("NOTIFICATIONHIDEFB", responseField.NOTIFICATIONHIDEFB);
        memDetails.put("MEMBERLOGINDATE", responseField.MEMBERLOGINDATE);
        memDetails.put("NOTIFICATIONHIDEMEFEMALE", responseField.NOTIFICATIONHIDEMEFEMALE);
        memDetails.put("NOTIFICATIONCEINADAY", responseField.NOTIFICATIONCEINADAY);
        // APPOPENED and DONTSHOWTIPS get these fixed values on every login, whatever the reply
        // contains.
        memDetails.put("APPOPENED", "1");
        memDetails.put("DONTSHOWTIPS", "0");
        memDetails.put("LIKESRECEIVEDCNT", responseField.MEMBERLIKESRECEIVEDCOUNT);
        memDetails.put("MEMBERDILSCOUNT", responseField.MEMBERDILSCOUNT);
        memDetails.put("MEMBERDILSLEFT", responseField.MEMBERDILSLEFT);
        AppHelper.getInstance().saveAll(context, 1, memDetails);
        AppHelper.getInstance().removeKey(context, 1, "CREDITSPOPUP");
        AppHelper.getInstance().removeKey(context, 1, "MEMBERDILSEXPIRY");
        AppHelper.getInstance().removeKey(context, 1, "MEMBERDILSEXPIRY_VALUE");
        AppHelper.getInstance().removeKey(context, 1, "PAIDSTATUS");
        AppHelper.getInstance().removeKey(context, 1, "MEMBERDILSRENEW");
        AppHelper.getInstance().removeKey(context, 1, "FASTERRESPONSE");
        AppHelper.validatedStatus = responseField.VALIDATED;
        AppHelper.photoAvailable = responseField.PHOTOAVAILABLE;
        AppHelper.lastStatus = responseField.TOTALCREDITS;
        AppHelper.lastCode = responseField.REFERALCREDITS;
        new GcmRegistration().registerWithActivity(this, handler);
        // A like count that is non-empty and not "0" sets MENUTOGGLE to "0". Otherwise MENUTOGGLE
        // keeps its earlier value.
        if (responseField.MEMBERLIKESRECEIVEDCOUNT != null && (!responseField.MEMBERLIKESRECEIVEDCOUNT.equals("0") && !responseField.MEMBERLIKESRECEIVEDCOUNT.equals(""))) {
            AppHelper.getInstance().saveString(context, 1, "MENUTOGGLE", "0");
        }
        if (responseField.MEMBERDILSEXPIRY != null && (!responseField.MEMBERDILSEXPIRY.equals("0") && !responseField.MEMBERDILSEXPIRY.equals(""))) {
            AppHelper.getInstance().saveString(context, 1, "MEMBERDILSEXPIRY", responseField.MEMBERDILSEXPIRY);
            AppHelper.getInstance().saveString(context, 1, "MEMBERDILSEXPIRY_VALUE", responseField.MEMBERDILSEXPIRY_VALUE);
        }
        if (responseField.PAIDSTATUS != null && (!responseField.PAIDSTATUS.equals(""))) {
            AppHelper.getInstance().saveString(context, 1, "PAIDSTATUS", responseField.PAIDSTATUS);
        }
        if (responseField.MEMBERDILSRENEW != null && (!responseField.MEMBERDILSRENEW.equals("") && !responseField.MEMBERDILSRENEW.equals("0"))) {
            AppHelper.getInstance().saveString(context, 1, "MEMBERDILSRENEW", responseField.MEMBERDILSRENEW);
        }
        if (responseField.FASTERRESPONSE != null && (!responseField.FASTERRESPONSE.equals(""))) {
            AppHelper.getInstance().saveString(context, 1, "FASTERRESPONSE", responseField.FASTERRESPONSE);
        }
        // The order of checks matters. The first needs both photo and mobile to be "0" with empty
        // TAGS, the second only mobile "0" with empty TAGS, and the third only empty TAGS. So a
        // member with no photo, a verified mobile and empty TAGS goes to AboutYou, and only a
        // non-empty TAGS reaches the home screen.
        if (responseField.PHOTOAVAILABLE.equals("0") && responseField.MOBILEVERIFIED.equals("0") && responseField.TAGS.isEmpty()) {
            Intent intent = new Intent(context, AddPhotoActivity.class);
            String fbPhotoData = "";
            try {
                // After a Facebook login, me_picture always exists, so even no photos gives the
                // text "[]" and the fallback is not used. On the stored-session path fbData is
                // empty, so fbPhotoData stays "" and MEMBERFBPHOTO from the reply is sent instead.
                // The finally block adds the extra even if reading fails.
                fbPhotoData = fbData.has("me_picture") ? fbData.get("me_picture").toString() : "";
            } catch (Exception e) {
                AppHelper.getInstance().reportAnalytics(context, 1, e, "CaldelixApp/MainActivity/_routeToAfterLoginPage/Exception/while get me_picture");
            } finally {
                intent.putExtra("fbphotodata", fbPhotoData.isEmpty() ? responseField.MEMBERFBPHOTO : fbPhotoData);
            }
            intent.putExtra("bio", "");
            startActivity(intent);
        } else if (responseField.MOBILEVERIFIED.equals("0") && responseField.TAGS.isEmpty()) {
            Intent intent = new Intent(context, MobileVerificationAuto.class);
            startActivity(intent);
        } else if (responseField.TAGS.isEmpty()) {
            Intent intent = new Intent(context, AboutYou.class);
            startActivity(intent);

        } else {
            // When a member id is present, the bound service is started and the install service
            // stopped before the home screen opens.
            if (responseField.MEMBERID != null) {
                AppHelper.getInstance().ensureBoundService(context);
                AppHelper.getInstance().stopInstallService(context);
            }
            Intent intent = new Intent(context, MyHomeActivity.class);
            // NEWAPIAVAILABLE is passed as text. The version extras are added only when it equals
            // 1.
            intent.putExtra("NEWAPIAVAILABLE", Integer.valueOf(responseField.NEWAPIAVAILABLE).toString());
            intent.putExtra("COACHMARK", "SHOW");
            if (responseField.NEWAPIAVAILABLE == 1) {
                intent.putExtra("NEWAPIVERSION", responseField.APIVERSION);
                intent.putExtra("VERSIONDETAILS", responseField.VERSIONDETAILS);
            }
            intent.putExtra("INTERMEDIATE", responseField.INTERMEDIATEPAGEPROMO);
            intent.putExtra("SHOWINTERMEDIATE", responseField.SHOWINTERMEDIATEPAGEPROMO);
            AppHelper.getInstance().logError("animation", responseField.ANIMPROMO + "-" + responseField.SHOWANIMPROMO);
            intent.putExtra("ANIMPROMO", responseField.ANIMPROMO);
            intent.putExtra("SHOWANIMPROMO", responseField.SHOWANIMPROMO);
            startActivity(intent);
        }
        // Every branch above opens exactly one screen, and this screen then animates out, finishes
        // and closes its dialog.
        overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);
        finish();
        progress.dismiss();
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Dismisses the dialog so its window is not left attached to a destroyed activity, and clears
     * the static instance.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        instance = null;
        if (progress != null) {
            progress.dismiss();
        }
        System.gc();
    }
}
