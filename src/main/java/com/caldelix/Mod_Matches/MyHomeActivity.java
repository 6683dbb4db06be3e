package com.caldelix.Mod_Matches;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.SpannableString;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.caldelix.AppHelper;
import com.caldelix.BaseActivity;
import com.caldelix.BoundService;
import com.caldelix.CustomTypefaceSpan;
import com.caldelix.Mod_Chat.ChatActivity;
import com.caldelix.Mod_EditProfile.EditProfileActivity;
import com.caldelix.Mod_EnlargePhoto.EnlargePhotoActivity;
import com.caldelix.Mod_Listall.ListallActivity;
import com.caldelix.Mod_Misc.ReportAbuse;
import com.caldelix.Mod_PrevNext.InfinitePagerActivity;
import com.caldelix.R;
import com.caldelix.SendGift;
import com.caldelix.config.AppConfig;
import com.caldelix.database.ProfileDao;
import com.caldelix.httpservice.ApiRequestTask;
import com.caldelix.httpservice.ApiUrl;
import com.caldelix.httpservice.OverrideResultReceiver;
import com.caldelix.httpservice.RequestParamsBuilder;
import com.caldelix.response.FacebookFriendsResponse;
import com.caldelix.response.MatchesResponse;
import com.caldelix.response.ProfileResponse;
import com.caldelix.response.ResponseParser;
import com.caldelix.views.CenterCropTransform;
import com.caldelix.views.ChatViewHelper;
import com.caldelix.views.CircularImageView;
import com.caldelix.views.ParallaxScrollView;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Gets server replies two ways: the OverrideResultReceiver listener delivers typed replies to
 * onResult(int, Bundle), while the ResultCallback onResult(String, String) only logs. The activity
 * is also the click and touch listener for the profile controls and the like, skip, gift and chat
 * buttons.
 */
public class MyHomeActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener, com.caldelix.ApiRequestTask.ResultCallback, OverrideResultReceiver.ResultListener {

    // Views
    TextView photoCountText, nameText, ageText, locationText, bioText, motherTongueText, religionText, heightText, educationText, occupationText, friendsText;
    TextView likeViewProfileText, giftTitleText, giftMessageText;
    TextView findMatchesText;
    TextView incomeText, sportsTagsText, musicTagsText, foodTagsText, lifestyleTagsText;

    LinearLayout giftButtonLayout, likeButtonLayout, ignoreButtonLayout, viewGiftLayout, retryLayout, educationContainer,
            fbInterestSection, fbCommonFriendsSection, chatButtonLayout, incomeContainer;
    LinearLayout sportsTagsContainer;
    LinearLayout musicTagsContainer;
    LinearLayout foodTagsContainer;
    LinearLayout lifestyleTagsContainer;
    LinearLayout bottomActionContainer;

    RelativeLayout profilePhotoLayout;
    RelativeLayout fullContentLayout;
    RelativeLayout giftLayout;
    RelativeLayout actionsLayout;
    RelativeLayout giftRelLayout;
    RelativeLayout chatRelLayout;

    RelativeLayout likeSkipLayout;
    RelativeLayout likeSkipMaleLayout;

    /**
     * These fields describe the profile now on screen. bindProfileValues overwrites them for each
     * new profile and bindProfileViews and updateActionButtons read them, so a new profile field
     * has to be set in the first and drawn in the second.
     */
    String partnerAge, partnerLocation, partnerBio, partnerBioValidated, partnerMotherTongue, partnerReligion, partnerHeight, partnerEducation,
            partnerOccupation, partnerPhotoCount, partnerMutualFriendsCount, partnerFriendsCount, partnerLikesCount, partnerTags,
            partnerTrustBadgeStatus, partnerMaritalStatus, partnerIncome,partnerSportsTags,partnerMusicTags,
            partnerFoodTags, partnerLifestyleTags, partnerScores;

    /**
     * When "1", every like path opens MatchifiedPop before sending the like. bindProfileValues
     * sets it to "" when the profile has no MATCHIFIEDPOPUP entry, so it is non-null after any
     * bind.
     */
    String matchifiedPopupFlag;

    ArrayList<HashMap<String, String>> partnerLikesList;
    ArrayList<HashMap<String, String>> partnerMutualFriendsList;

    Button likeButton, ignoreButton;

    ImageButton ignoreBtn, chatBtn, likeBtn, giftBtn, ignoreBtnFM, giftBtnFM, likeBtnFM;
    ImageView navMoreIcon, profileImage, identityIcon, educationIcon, fbIcon, memberIcon;
    ImageView memberIconSecond;
    ImageView giftIcon, upArrowIcon, downArrowIcon;
    ParallaxScrollView parallaxScroll;
    HorizontalScrollView interestList;
    HorizontalScrollView commonFriendsList;

    FrameLayout rootFrame;

    int screenWidth;
    int screenHeight;

    Animation scaleAnim;

    ProgressDialog progressDialog;

    // Flags
    static boolean firstLoad = Boolean.TRUE;
    public static boolean pendingRefresh = Boolean.FALSE;
    public static boolean updateDialogShown = Boolean.FALSE;

    /**
     * Static so the coach-mark state is shared across instances. onCreate resets animationDone to
     * 0, and the end of a profile's slide-in animation sets it back to 1.
     */
    static public int coachmarkState = 0, animationDone = 0;
    /**
     * newMatchesPending 1 adds PPEMPTY=1 to matches requests. matchesLoadPending starts at 1 and
     * is cleared by a type 17 reply; the 25 s timeout checks it. matchesLoadState 0 makes the next
     * type 17 reply replace matchesMap, while 1 makes it merge. Any scrollStep other than 1 blocks
     * scrolling. viewProfileMode becomes 1 on single-profile pages.
     */
    int newMatchesPending = 0, matchesLoadPending = 1, matchesLoadState = 0, scrollStep = 1, viewProfileMode = 0;
    /**
     * Stops a second top-up request for matches while one is pending. showNextMatch sets it, and
     * every type 17 reply clears it.
     */
    Boolean moreRequested = Boolean.FALSE;
    /**
     * sourcePage copies fromPage on single-profile pages. The value "chatlistall" swaps the report
     * item for the block dialog and leaves only the chat button.
     */
    String sourcePage = "", fromPage, apiExtra, toPage, partnerIdExtra, fromActivity, listPosition, excludedStatus, navTo, animPromo;
    /**
     * Sent as APITYPE of the matches request. showProfileCard picks "2" when API_FROM_INTENT_EXTRA
     * is present; an empty result under "2" falls back to "1" with a toast.
     */
    String apiType = "1";

    String fbFriendsCount = "";
    String partnerId, partnerImage, partnerName, partnerValidated, partnerPhotoAvailable, partnerGiftedStatus, partnerGiftName, partnerGiftImageUrl, partnerGiftMessage, partnerValidatedMessage,showAnimPromo;
    /**
     * Both become 1 after an action, and likeActionTaken only after a like. onBackPressed reads
     * them to decide between opening chat, returning RESULT_OK to the list, or a plain back.
     */
    int partnerActionStatus, actionTaken = 0, likeActionTaken = 0;
    LinearLayout cardViewHolder;
    public HashMap<String, ArrayList<String>> photoDetails;
    String memberGender;

    // MY MATCHES MODEL
    MatchesResponse matchesResponse;
    /**
     * Keyed by partner id. Because it is a LinkedHashMap, showNextMatch takes the first remaining
     * key in insertion order, and merged replies add their new ids behind the ones already queued.
     */
    LinkedHashMap<String, ProfileResponse> matchesMap;

    /**
     * Static, so the photo URL list of the most recently bound profile can be read from outside.
     * Every bindProfileValues call replaces it with a new list.
     */
    public static ArrayList<String> partnerImageUrls;
    /**
     * Ids acted on since this instance was created. showNextMatch appends them to the REMAINID
     * list sent with top-up requests.
     */
    ArrayList<String> actedPartnerIds = new ArrayList<>();
    public static HashMap<Integer, Integer> pendingActionMap = new HashMap<>();
    private HashMap<String, String> memberInfo;

    /**
     * Set in onCreate and cleared in onDestroy, so it is null once the activity is gone.
     */
    public static MyHomeActivity currentInstance;
    public static String savedState = "";
    /**
     * Static and shared by all instances. It is 1 while the member views their own profile, which
     * turns on the ProfileDao cache reads and writes. fetchMatchesList and the self branch of
     * onBackPressed set it back to 0.
     */
    public static int selfProfileMode = 0;

    /**
     * True for 2000 ms after the first back press on the feed; a second press inside that window
     * leaves the activity.
     */
    boolean backPressedOnce = false;
    Context context;

    private BroadcastReceiver refreshReceiver;
    /**
     * Requests are posted through this handler. It is created in onCreate and replaced, together
     * with resultReceiver, in fetchMatchesList and fetchProfile.
     */
    private Handler workHandler;

    /**
     * Each API task gets the current receiver. Its listener is this activity, so every reply lands
     * in onResult(int, Bundle).
     */
    private OverrideResultReceiver resultReceiver;

    /**
     * Kept so the 25 s timeout can cancel matchesTask and onDestroy can cancel both. The tasks
     * started by sendAction and fetchFacebookFriends are not stored.
     */
    ApiRequestTask matchesTask, profileTask;
    /**
     * Created only for SELFPROFILE and VP pages, and null on the feed.
     */
    ProfileDao profileDb;

    Switch flagSwitch;
    PopupMenu navMenu;
    Menu menuItems;
    LinearLayout viewProfileLayout, viewProfileLoading;
    ImageView loadingMemberPhoto, loadingCircleImage, cardCircleImage;
    private Animation rotateAnim;
    Animation slideAnim, pressDownAnim, pressUpAnim;
    View placeholderView;
    /**
     * Runs the 25 s no-matches timeout posted by scheduleNoMatchTimeout.
     */
    final Handler delayHandler = new Handler();

    /**
     * Does nothing when the drawer layout inherited from BaseActivity is null; called after a
     * NAVTO redirect.
     */
    public void closeNavDrawer() {
        if (drawerLayout != null) drawerLayout.closeDrawer(Gravity.START);
    }

    /**
     * 1 while the profile shows normally and 2 while the gift panel is up. It decides whether
     * tapping the photo enlarges it or slides the panel down, and whether the full content layout
     * stays clickable.
     */
    private int viewMode = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every helper call uses context; initLayoutState sets it again to the same activity.
        context = MyHomeActivity.this;
        currentInstance = this;
        setContentView(R.layout.activity_my_home);
        AppHelper.getInstance().applyFont(context, getWindow().getDecorView().getRootView());
        Intent fromIntent = getIntent();
        fromPage = fromIntent.getStringExtra("FROM_PAGE_FROM_INTENT_EXTRA");
        apiExtra = fromIntent.getStringExtra("API_FROM_INTENT_EXTRA");
        toPage = fromIntent.getStringExtra("TO_PAGE_FROM_INTENT_EXTRA");
        partnerIdExtra = fromIntent.getStringExtra("PARTNER_ID_FROM_INTENT_EXTRA");
        fromActivity = fromIntent.getStringExtra("FROM_ACTIVITY");
        listPosition = fromIntent.getStringExtra("LIST_POSITION");
        animPromo = fromIntent.getStringExtra("ANIMPROMO");
        showAnimPromo = fromIntent.getStringExtra("SHOWANIMPROMO");
        navTo = fromIntent.getStringExtra("NAVTO");
        this.memberGender = AppHelper.getInstance().getStringValue(this.context, 1, "MEMBER_GENDER");

        // Single-profile pages (VP, SELFPROFILE) get action bar mode 0 and skip the home prompts.
        // Anything else, including a null FROM_PAGE, counts as the feed: it gets mode 1 and runs
        // the promo, like-by-date, update, reward and rate prompts before redirectToLogin.
        String title = resolveTitle();
        if (fromPage != null && (fromPage.equals("VP") || fromPage.equals("SELFPROFILE"))) {
            setupActionBar(title, 0);
        } else {
            setupActionBar(title, 1);
            showIntermediatePromo();
            handleLikeByDate();
            handleUpdatePrompt();
            handlePromoRewards();
            handleRateAppPrompt();
            AppHelper.getInstance().redirectToLogin(context);
        }

        // Only the presence of STARTSERVICE matters; its value is not read.
        if (getIntent().hasExtra("STARTSERVICE"))
            AppHelper.getInstance().ensureBoundService(context);
        // Reset on each creation so coach marks wait for this instance's own slide-in animation.
        animationDone = 0;
        workHandler = new Handler();
        // The listener is attached here, before any request is made, so replies to the first
        // request already reach this activity.
        resultReceiver = new OverrideResultReceiver(workHandler);
        resultReceiver.setListener(this);
        // profileDb exists for SELFPROFILE and for VP, which turns into self mode for the member's
        // own id; the paths that use it run only while selfProfileMode is 1.
        if (fromPage != null && (fromPage.equals("SELFPROFILE") || fromPage.equals("VP")))
            profileDb = new ProfileDao(context);
        // Has to run before setupOptionsMenu. Through showProfileCard it reaches
        // initViewReferences, where navMoreIcon, the popup's anchor, is looked up; that lookup
        // happens only when the network is available.
        initLayoutState();
        // After navigating, NAVTO is removed and the intent is replaced, so later reads of
        // getIntent() do not navigate again.
        if (getIntent().hasExtra("NAVTO")) {
            fromIntent.putExtra("FromActivity", "1");
            AppHelper.getInstance().navigateTo(this, fromIntent.getStringExtra("NAVTO"), fromIntent);
            fromIntent.removeExtra("NAVTO");
            setIntent(fromIntent);
            closeNavDrawer();
        }
        // The mailer link is handled once and then cleared in AppConfig, so a later creation does
        // not open it again.
        if (!AppConfig.mailerLink.equals("")) {
            AppHelper.getInstance().handleMailerLink(context, AppConfig.mailerLink);
            AppConfig.mailerLink = "";
        }
        setupOptionsMenu();

        // Returning true consumes the touch and so blocks scrolling whenever scrollStep is not 1.
        // showGiftPanel and gift status 3 raise scrollStep; only slideGiftPanelDown resets it to
        // 1.
        findViewById(R.id.parallaxScrollView).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return scrollStep!= 1;
            }
        });
    }

    /**
     * Opens Intermediatepage at most once per distinct INTERMEDIATE value, and only when
     * SHOWINTERMEDIATE is "1". Example: extras "A" and "1" with "B" stored. The stored value
     * becomes "A" and INTERPAGESETTED goes to "0" and then "1" as the page opens. A later launch
     * with "A" finds "1" and skips the page.
     */
    private void showIntermediatePromo() {
        if (getIntent().getStringExtra("INTERMEDIATE") != null && !getIntent().getStringExtra("INTERMEDIATE").equals("") && getIntent().getStringExtra("SHOWINTERMEDIATE").equals("1")) {
            String intermediate = getIntent().getStringExtra("INTERMEDIATE");
            // A changed promo value resets the shown marker, so the new value gets its one
            // showing.
            if (!AppHelper.getInstance().getStringValue(context, 1, "INTERMEDIATEPROMO").equals((intermediate)))
            {
                AppHelper.getInstance().saveString(context, 1, "INTERMEDIATEPROMO", intermediate);
                AppHelper.getInstance().saveString(context, 1, "INTERPAGESETTED", "0");
            }
            if (AppHelper.getInstance().getStringValue(context, 1, "INTERPAGESETTED").equals("0")) {
                AppHelper.getInstance().saveString(context, 1, "INTERPAGESETTED", "1");
                Intent i = new Intent(context, Intermediatepage.class);
                i.putExtra("INTERMEDIATE", intermediate);
                startActivity(i);
            }
        }

    }

    /**
     * Opens InfinitePagerActivity once at least N whole days have passed since the stored
     * LIKEBYDATE, then stores today. N is 1 when MEMBER_GENDER is "M" and 7 otherwise. The first
     * run only stores today.
     */
    private void handleLikeByDate() {
        try {
            String sdate = AppHelper.getInstance().getStringValue(context, 1, "LIKEBYDATE");
            // Stored and parsed with the same pattern, so the parsed date is midnight of the
            // stored day.
            SimpleDateFormat sdf = new SimpleDateFormat("y-M-dd");
            String currentDate = sdf.format(new Date());
            if (!sdate.equals("")) {
                Date date = sdf.parse(sdate);
                // diff is in milliseconds, and dividing by 86,400,000 gives whole days rounded
                // down. Example: stored yesterday, now 10:00, so diff is 34 h and gives 1 day.
                // That is enough for "M" (1) but not for any other gender (7).
                long diff = new Date().getTime() - date.getTime();
                int noOfDays = AppHelper.getInstance().getStringValue(context, 1, "MEMBER_GENDER").equals("M") ? 1 : 7;
                if (diff / (24 * 60 * 60 * 1000) >= noOfDays) {
                    startActivity(new Intent(context, InfinitePagerActivity.class));
                    AppHelper.getInstance().saveString(context, 1, "LIKEBYDATE", currentDate);
                }
            } else {
                AppHelper.getInstance().saveString(context, 1, "LIKEBYDATE", currentDate);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Shows the update dialog when NEWAPIAVAILABLE is "1", unless REMINDMEUPDATETIME equals
     * today's date formatted as "d-M-y". The static updateDialogShown records that it was shown.
     */
    private void handleUpdatePrompt() {
        if (getIntent().getStringExtra("NEWAPIAVAILABLE") != null && getIntent().getStringExtra("NEWAPIAVAILABLE").equals("1")) {
            AppHelper.getInstance().reportAnalytics(context, 3, null, "PopUp_Update");
            // A null stored reminder counts as no reminder, and the dialog is shown.
            if (AppHelper.getInstance().getStringValue(context, 1, "REMINDMEUPDATETIME") != null) {
                if(!AppHelper.getInstance().getStringValue(context, 1, "REMINDMEUPDATETIME").equals(new SimpleDateFormat("d-M-y").format(new Date()))) {
                    AppHelper.getInstance().showUpdateDialog(context,getIntent().getStringExtra("VERSIONDETAILS"),getIntent().getStringExtra("NEWAPIVERSION"));
                    updateDialogShown = Boolean.TRUE;
                }
            } else {
                AppHelper.getInstance().showUpdateDialog(context,getIntent().getStringExtra("VERSIONDETAILS"),getIntent().getStringExtra("NEWAPIVERSION"));
                updateDialogShown = Boolean.TRUE;
            }
        }
    }

    /**
     * When POPUP_PROMOREG_FIRSTTIME is "1", shows the reward payment dialog with
     * POPUP_GOTREWARD_FIRSTTIME. The flag is then stored as "2" so the dialog does not repeat.
     */
    private void handlePromoRewards() {
        String promo = AppHelper.getInstance().getStringValue(context, 1, "POPUP_PROMOREG_FIRSTTIME");
        if (promo != null && promo.equals("1")) {
            String reward = AppHelper.getInstance().getStringValue(context, 1, "POPUP_GOTREWARD_FIRSTTIME");
            AppHelper.getInstance().getStringValue(context, 1, "POPUP_INVITEREWARD_FIRSTTIME");
            AppHelper.getInstance().showPaymentDialog(context, reward, "", "2");
            AppHelper.getInstance().saveString(context, 1, "POPUP_PROMOREG_FIRSTTIME", "2");
        }
        // Independently, a dialog with AppHelper.lastStatus appears whenever both lastStatus and
        // lastCode are set and the status is not "0".
        if (AppHelper.lastStatus != null && AppHelper.lastCode != null && !"0".equals(AppHelper.lastStatus)) {
            AppHelper.getInstance().showPaymentDialog(context, AppHelper.lastStatus, "", "3");
        }
    }

    /**
     * RATEAPPCNT holds a deadline in epoch milliseconds. The first run sets it to now plus
     * rateAppIntervalDays days. Once the deadline has passed and RATEDAPP is not "1", the
     * "rateapp" screen opens and the deadline moves forward by the same interval. Example: an
     * interval of 3 places it 259,200,000 ms ahead; the trailing 1000L makes that last product a
     * long.
     */
    private void handleRateAppPrompt() {
        if (AppHelper.getInstance().getStringValue(context, 1, "RATEAPPCNT").isEmpty())
            AppHelper.getInstance().saveString(context, 1, "RATEAPPCNT", String.valueOf(new Date().getTime() + AppConfig.rateAppIntervalDays * 24 * 60 * 60 * 1000L));
        if (!AppHelper.getInstance().getStringValue(context, 1, "RATEDAPP").equals("1")) {
            if (Long.parseLong(AppHelper.getInstance().getStringValue(context, 1, "RATEAPPCNT")) < new Date().getTime()) {
                AppHelper.getInstance().navigateTo((Activity) context, "rateapp", null);
                AppHelper.getInstance().saveString(context, 1, "RATEAPPCNT", String.valueOf(new Date().getTime() + AppConfig.rateAppIntervalDays * 24 * 60 * 60 * 1000L));
            }
        }
    }

    /**
     * Builds the popup menu from menu_matchesnewscreen and re-titles its three items in the
     * Neris-Light font, using a span over the whole title. updateMenuVisibility decides later
     * which of them show.
     */
    private void setupOptionsMenu() {
        navMenu = new PopupMenu(context, navMoreIcon);
        navMenu.getMenuInflater().inflate(R.menu.menu_matchesnewscreen, navMenu.getMenu());
        menuItems = navMenu.getMenu();
        Typeface neris_font = Typeface.createFromAsset(getAssets(), "fonts/Neris-Light.ttf");
        CustomTypefaceSpan neris_font_span = new CustomTypefaceSpan("", neris_font);
        int[] ids = {R.id.action_decidelater, R.id.action_report, R.id.editProfile};
        for (int id : ids) {
            SpannableString mNewTitle = new SpannableString(menuItems.findItem(id).getTitle());
            mNewTitle.setSpan(neris_font_span, 0, mNewTitle.length(), 0);
            menuItems.findItem(id).setTitle(mNewTitle);
        }
        // Refreshes the action bar menu, which is separate from this popup.
        invalidateOptionsMenu();
    }

    /**
     * Picks the title by page. SELFPROFILE gets viewmyprofile. VP gets the title of the list it
     * came from (fromActivity "1", "2", "3", "4", "7" or "Chatlist"), or "View Profile" for any
     * other or null value. The feed gets the matches title. Example: VP with fromActivity "3"
     * yields title_activity_viewlater.
     */
    private String resolveTitle() {
        String title;
        if (fromPage != null && fromPage.equals("SELFPROFILE")) {
            title = getResources().getString(R.string.viewmyprofile);
        } else if (fromPage != null && fromPage.equals("VP")) {
            if (fromActivity != null) {
                if (fromActivity.equals("1"))
                    title = getResources().getString(R.string.title_activity_likes);
                else if (fromActivity.equals("2"))
                    title = getResources().getString(R.string.title_activity_likes_recived);
                else if (fromActivity.equals("3"))
                    title = getResources().getString(R.string.title_activity_viewlater);
                else if (fromActivity.equals("4"))
                    title = getResources().getString(R.string.title_activity_ignore);
                else if (fromActivity.equals("7"))
                    title = getResources().getString(R.string.title_activity_connection);
                else if (fromActivity.equals("Chatlist"))
                    title = getResources().getString(R.string.title_activity_chat_recived);
                else
                    title = "View Profile";
            } else {
                title = "View Profile";
            }
        } else {
            title = getResources().getString(R.string.title_activity_mymatches);
        }
        return title;
    }

    /**
     * Replaces the intent so getIntent() sees the new extras, and acts on NAVTO the same way
     * onCreate does. Fields such as fromPage and partnerIdExtra keep the values read in onCreate.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        Bundle extras = intent.getExtras();
        if (extras != null && extras.containsKey("NAVTO")) {
            intent.putExtra("FromActivity", "1");
            AppHelper.getInstance().navigateTo(this, intent.getStringExtra("NAVTO"), intent);
            intent.removeExtra("NAVTO");
            setIntent(intent);
            closeNavDrawer();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * All three items are hidden first so nothing from an earlier state stays visible. VP then
     * shows report, SELFPROFILE shows edit profile, and the feed shows report and decide later.
     */
    public void updateMenuVisibility() {
        menuItems.findItem(R.id.action_report).setVisible(false);
        menuItems.findItem(R.id.action_decidelater).setVisible(false);
        menuItems.findItem(R.id.editProfile).setVisible(false);

        if (fromPage != null && fromPage.equals("VP")) {
            menuItems.findItem(R.id.action_report).setVisible(true);
        } else if (fromPage != null && fromPage.equals("SELFPROFILE")) {
            menuItems.findItem(R.id.editProfile).setVisible(true);

        } else {
            menuItems.findItem(R.id.action_report).setVisible(true);
            menuItems.findItem(R.id.action_decidelater).setVisible(true);
        }
    }

    @Override
    public void onStart() {
        // A new receiver is made on each start and registered for the notification broadcast; any
        // such broadcast only refreshes the options menu. onStop unregisters it.
        refreshReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                AppHelper.getInstance().logError("XXXBRXXX", "com.caldelix.receivernotification");
                invalidateOptionsMenu();
            }
        };
        registerReceiver(refreshReceiver, new IntentFilter("com.caldelix.receivernotification"));
        super.onStart();
    }

    @Override
    public void onStop() {
        // Must stay paired with the registration in onStart, since unregisterReceiver throws for a
        // receiver that is not registered.
        unregisterReceiver(refreshReceiver);
        super.onStop();

    }

    @Override
    public void onBackPressed() {
        // toPage "VP" means the page was opened from a list. The branches below choose between
        // opening chat, returning RESULT_OK so the list can drop the row, and a plain back.
        if (toPage != null && toPage.equals("VP")) {
            if (fromActivity != null) {
                // A like from the likes-received list ("2") moves straight to chat. It counts the
                // move in likeToChatCount, removes the row at listPosition from ListallActivity,
                // opens ChatActivity and finishes.
                if (fromActivity.equals("2") && actionTaken == 1 && likeActionTaken == 1) {
                    AppHelper.likeToChatCount += 1;
                    if (listPosition != null && !listPosition.isEmpty())
                        ListallActivity.removeItem(Integer.parseInt(listPosition));
                    Intent intent = new Intent(context, ChatActivity.class);
                    intent.putExtra("PartnerId", partnerIdExtra);
                    context.startActivity(intent);
                    finish();
                    overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);
                } else if (actionTaken == 1) {
                    Intent returnIntent = new Intent(context, ListallActivity.class);
                    returnIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    returnIntent.putExtra("PageShow", fromActivity);
                    if (listPosition != null && !listPosition.isEmpty())
                        returnIntent.putExtra("REMOVEPOSITION", listPosition);
                    setResult(RESULT_OK, returnIntent);
                    finish();
                    overridePendingTransition(R.anim.left_slide_in, R.anim.left_slide_out);
                } else {
                    super.onBackPressed();
                    finish();
                    overridePendingTransition(R.anim.left_slide_in, R.anim.left_slide_out);
                }
            } else {
                // Without fromActivity, only a like returns the result. In self mode,
                // selfProfileMode is reset to 0 first so later screens stop using the ProfileDao
                // cache.
                if (actionTaken == 1 && likeActionTaken == 1) {
                    Intent returnIntent = new Intent(context, ListallActivity.class);
                    returnIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    returnIntent.putExtra("PageShow", fromActivity);
                    if (listPosition != null && !listPosition.isEmpty())
                        returnIntent.putExtra("REMOVEPOSITION", listPosition);
                    setResult(RESULT_OK, returnIntent);
                    finish();
                    overridePendingTransition(R.anim.left_slide_in, R.anim.left_slide_out);
                } else if (selfProfileMode == 1) {
                    updateMenuVisibility();
                    selfProfileMode = 0;
                    super.onBackPressed();
                    finish();
                    overridePendingTransition(R.anim.left_slide_in, R.anim.left_slide_out);
                } else {
                    super.onBackPressed();
                    finish();
                    overridePendingTransition(R.anim.left_slide_in, R.anim.left_slide_out);
                }
            }
        } else {
            // On the feed, back needs two presses within 2000 ms; the first press only shows a
            // toast and starts the reset timer.
            if (backPressedOnce) {
                super.onBackPressed();
                overridePendingTransition(R.anim.left_slide_in, R.anim.left_slide_out);
            } else {
                backPressedOnce = true;
                AppHelper.getInstance().showToast(context, "Press Back again to exit");
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        backPressedOnce = false;
                    }
                }, 2000);
            }
        }
    }

    /**
     * Only logs; the activity's replies are handled in onResult(int, Bundle).
     */
    @Override
    public void onResult(String response, String type) {
        AppHelper.getInstance().logError("UPRESPONSE", response);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultcode, Intent data) {
        switch (resultcode) {
            case RESULT_OK:
                // Mirrors the FLAG extra on flagSwitch; a missing extra counts as true.
                if (requestCode == 1000) {
                    if (data.getBooleanExtra("FLAG", true)) {
                        flagSwitch.setChecked(true);
                    } else {
                        flagSwitch.setChecked(false);
                    }
                } else if (requestCode == 10000) {
                    showNextMatch();
                } else if (requestCode == 10001) {
                    AppHelper.isRefreshing = false;
                    findViewById(R.id.gift_btnnew).setVisibility(View.GONE);
                    findViewById(R.id.gift_btnnew).clearAnimation();
                    findViewById(R.id.gift_btnFMdrw).setVisibility(View.GONE);
                    findViewById(R.id.gift_btnFMdrw).clearAnimation();
                    showNextMatch();
                } else if (requestCode == 10002) {
                    likeActionTaken = 1;
                    actionTaken = 1;
                    onBackPressed();
                }
                break;
            case RESULT_CANCELED:
                // Cancelling the 10001 gift flow also stops the pulse, but the same match stays on
                // screen.
                if (requestCode == 10001) {
                    AppHelper.isRefreshing = false;
                    findViewById(R.id.gift_btnnew).setVisibility(View.GONE);
                    findViewById(R.id.gift_btnnew).clearAnimation();
                    findViewById(R.id.gift_btnFMdrw).setVisibility(View.GONE);
                    findViewById(R.id.gift_btnFMdrw).clearAnimation();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        // Pending requests are cancelled before teardown so their replies do not touch destroyed
        // views.
        if (matchesTask != null && !matchesTask.isCancelled()) matchesTask.cancel(true);
        if (profileTask != null && !profileTask.isCancelled()) profileTask.cancel(true);
        super.onDestroy();

        // App status "0" is sent only when BoundService has an instance and BaseActivity's
        // isResumed flag is false.
        if (BoundService.getInstance() != null && !isResumed)
            BoundService.getInstance().updateAppStatus(AppHelper.getInstance().getStringValue(MyHomeActivity.this.context, 1, "MEMBER_ID"), "0");
        currentInstance = null;
        AppHelper.getInstance().logError("XXXACTIVITYXXX", "Activity stopped");
        System.gc();
    }

    /**
     * Used by populateFbList to inflate rows; set in initLayoutState.
     */
    private LayoutInflater inflater;

    private void initLayoutState() {
        inflater = getLayoutInflater();
        context = MyHomeActivity.this;
        screenWidth = getWindowManager().getDefaultDisplay().getWidth();
        screenHeight = getWindowManager().getDefaultDisplay().getHeight();

        viewProfileLoading = (LinearLayout) findViewById(R.id.viewProfileLayoutLoading);
        cardViewHolder = (LinearLayout) findViewById(R.id.cardViewProbHolder);
        viewProfileLayout = (LinearLayout) findViewById(R.id.view_profile_layout);
        retryLayout = (LinearLayout) findViewById(R.id.tabtoretry);
        giftButtonLayout= (LinearLayout)findViewById(R.id.actiongiftbtn);
        retryLayout.setOnClickListener(this);
        giftButtonLayout.setOnClickListener(this);

        giftButtonLayout.setVisibility(View.GONE);
        // Adds every member id stored under LIST_ALL_MEMBER_ID_KEY to AppHelper.processedKeys each
        // time the activity is created.
        for(String keys:AppHelper.getInstance().getStringSet(context, "LIST_ALL_MEMBER_ID_KEY")){
            AppHelper.processedKeys.add(keys);
        }
        // With network, the loading card and first request start at once. Without it, only the
        // retry layout shows; tapping it (tabtoretry) calls showProfileCard once the network is
        // back.
        if (AppHelper.getInstance().isNetworkAvailable(context)) {
            showProfileCard();
        } else {
            cardViewHolder.setVisibility(View.GONE);
            viewProfileLoading.setVisibility(View.GONE);
            viewProfileLayout.setVisibility(View.GONE);
            retryLayout.setVisibility(View.VISIBLE);
        }

        // Fonts are applied again after showProfileCard has set up the card views.
        AppHelper.getInstance().applyFont(context, getWindow().getDecorView().getRootView());
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // In viewMode 1, opens EnlargePhotoActivity with the photo count and partnerImageUrls;
            // without network it only shows a toast. In viewMode 2 the tap slides the gift panel
            // down instead.
            case R.id.profilePic:
                if (viewMode == 1) {
                    if (AppHelper.getInstance().isNetworkAvailable(context)) {
                        AppHelper.getInstance().reportAnalytics(context, 3, null, "ViewProfileEvent1");
                        Intent intent = new Intent(context, EnlargePhotoActivity.class);

                        try {
                            if (fromPage != null)
                                intent.putExtra("FromPageIndicator", fromPage);
                        } catch (Exception e) {
                        }

                        intent.putExtra("PartnerId", partnerId);
                        intent.putExtra("PartnerImageCount", partnerPhotoCount);
                        intent.putStringArrayListExtra("PartnerImageDetails", partnerImageUrls);
                        context.startActivity(intent);
                        ((Activity) context).overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);
                    } else {
                        AppHelper.getInstance().showToast(context, getString(R.string.connect_internet));
                    }
                } else {
                    slideGiftPanelDown();
                }
                break;

            // Keeps the full content clickable only while no gift panel is up.
            case R.id.vpfullcontent:
                if (viewMode == 1) fullContentLayout.setClickable(true);
                else fullContentLayout.setClickable(false);
                break;

            case R.id.actionignorebtn:
            case R.id.actionignorebtn1:
                sendAction("2");
                break;

            // When VALIDATED or PHOTOAVAILABLE is "3", "4" or "5", the stored validation message
            // is shown in the "REJECTED" dialog instead. Otherwise SendGift opens with request
            // code 10002, whose OK result is handled as a like in onActivityResult.
            case R.id.actiongiftbtn:
                if (AppHelper.getInstance().isNetworkAvailable(context)) {
                    if (partnerValidated == null) partnerValidated = "";
                    if (partnerPhotoAvailable == null) partnerPhotoAvailable = "";

                    if (partnerValidated.equals("3") || partnerValidated.equals("4") || partnerValidated.equals("5") || partnerPhotoAvailable.equals("3") || partnerPhotoAvailable.equals("4") || partnerPhotoAvailable.equals("5")) {
                        AppHelper.getInstance().showStyledDialog(context, partnerValidatedMessage, "FROMVP", "REJECTED");
                    }else{
                        AppHelper.getInstance().reportAnalytics(context, 3, null, "SendGiftMatches");
                        Intent intent = new Intent(context, SendGift.class);
                        intent.putExtra("PartnerId", partnerId);
                        intent.putExtra("PartnerImage", partnerImage);
                        intent.putExtra("PartnerName", partnerName);
                        intent.putExtra("FromPage", "MATCHES");
                        startActivityForResult(intent, 10002);
                        overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);
                    }
                } else {
                    AppHelper.getInstance().showToast(context, getString(R.string.connect_internet));
                }
                break;

            // The member icon, the view-gift control and the up arrow all open the gift panel.
            case R.id.member_icon:
            case R.id.actionviewgift:
            case R.id.aniup:
                showGiftPanel();
                break;
            // With the matchified flag "1", the popup opens first and the like is still sent right
            // after.
            case R.id.actionlikebtn:
                if(matchifiedPopupFlag != null && matchifiedPopupFlag.equals("1")) {
                    Intent intent = new Intent(context, MatchifiedPop.class);
                    intent.putExtra("PartnerId", partnerId);
                    intent.putExtra("PartnerImage", partnerImage);
                    intent.putExtra("PartnerName", partnerName);
                    intent.putExtra("PartnerAge",partnerAge);
                    startActivity(intent);
                }
                sendAction("1");
                break;
            // The like button inside the gift panel also sets giftSent, so sendAction adds GIFT=1.
            // Nothing in this class sets giftSent back to false, so later actions in this instance
            // carry GIFT=1 too.
            case R.id.actionlikebtn1:
                AppHelper.getInstance().reportAnalytics(context, 3, null, "View_Gift_Accept");
                if(matchifiedPopupFlag != null && matchifiedPopupFlag.equals("1")) {
                    Intent intent = new Intent(context, MatchifiedPop.class);
                    intent.putExtra("PartnerId", partnerId);
                    intent.putExtra("PartnerImage", partnerImage);
                    intent.putExtra("PartnerName", partnerName);
                    intent.putExtra("PartnerAge",partnerAge);
                    startActivity(intent);
                }
                if(!this.giftSent) this.giftSent = true;
                sendAction("1");
                break;

            case R.id.anidown:
                slideGiftPanelDown();
                break;
            case R.id.tabtoretry:
                // Retries the whole card flow only when the network is available; otherwise it
                // shows a toast.
                if (AppHelper.getInstance().isNetworkAvailable(context)) showProfileCard();
                else AppHelper.getInstance().showToast(context, getString(R.string.connect_internet));
                break;
            default:
                break;
        }
    }

    /**
     * Once true, sendAction sends GIFT=1 and picks the gift-specific analytics event for ignores.
     */
    boolean giftSent = false;

    /**
     * Resets the card visibility and view references, then branches. The feed goes to
     * fetchMatchesList; single-profile pages set partnerId from the intent and load that profile
     * from the cache or the server.
     */
    public void showProfileCard() {
        cardViewHolder.setVisibility(View.VISIBLE);
        viewProfileLoading.setVisibility(View.VISIBLE);
        viewProfileLayout.setVisibility(View.VISIBLE);
        retryLayout.setVisibility(View.GONE);
        // setupCardView must come before the self check below, because it loads memberInfo, which
        // that check reads.
        setupCardView(placeholderView);
        initViewReferences(placeholderView);
        if (apiExtra != null) apiType = "2";
        else apiType = "1";

        if (fromPage == null || (!fromPage.equals("VP") && !fromPage.equals("SELFPROFILE"))) {
            fetchMatchesList();
            return;
        }

        viewProfileMode = 1;
        partnerId = partnerIdExtra;
        if (fromPage != null) sourcePage = fromPage;

        // A VP page opened on the member's own id also counts as self mode, so it uses the same
        // cache.
        if ((fromPage != null && fromPage.equals("SELFPROFILE")) || memberInfo.get("MEMBER_ID").equals(partnerId)) {
            selfProfileMode = 1;
        } else if (fromPage != null && fromPage.equals("VP")) {
            selfProfileMode = 0;
        } else selfProfileMode = 0;

        // Self mode first reads the cached profile row that onResult writes for type 5 replies.
        // With no row it fetches from the server, and that reply writes the row for next time.
        if(selfProfileMode == 1) {
            Cursor cursor = this.profileDb.queryProfile(partnerId);
            if (cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    ProfileResponse profileResponseObj = new ProfileResponse();
                    profileResponseObj.PROFILEINFO = new HashMap<>();
                    profileResponseObj.PROFILEINFO.put("NAME", cursor.getString(cursor.getColumnIndex("NAME")));
                    profileResponseObj.PROFILEINFO.put("GENDER", cursor.getString(cursor.getColumnIndex("GENDER")));
                    profileResponseObj.PROFILEINFO.put("AGE", cursor.getString(cursor.getColumnIndex("AGE")));
                    profileResponseObj.PROFILEINFO.put("OCCUPATIONDETAILS", cursor.getString(cursor.getColumnIndex("OCCUPATIONDETAILS")));
                    profileResponseObj.PROFILEINFO.put("BIO", cursor.getString(cursor.getColumnIndex("BIO")));
                    profileResponseObj.PROFILEINFO.put("COUNTRYSELECTED", cursor.getString(cursor.getColumnIndex("COUNTRYSELECTED")));
                    profileResponseObj.PROFILEINFO.put("MARITALSTATUS", cursor.getString(cursor.getColumnIndex("MARITALSTATUS")));
                    profileResponseObj.PROFILEINFO.put("MOTHERTONGUE", cursor.getString(cursor.getColumnIndex("MOTHERTONGUE")));
                    profileResponseObj.PROFILEINFO.put("RELIGION", cursor.getString(cursor.getColumnIndex("RELIGION")));
                    profileResponseObj.PROFILEINFO.put("CASTE", cursor.getString(cursor.getColumnIndex("CASTE")));
                    profileResponseObj.PROFILEINFO.put("EDUCATIONDETAILS", cursor.getString(cursor.getColumnIndex("EDUCATIONDETAILS")));
                    profileResponseObj.PROFILEINFO.put("HEIGHT", cursor.getString(cursor.getColumnIndex("HEIGHT")));
                    profileResponseObj.PROFILEINFO.put("INCMS", cursor.getString(cursor.getColumnIndex("INCMS")));
                    profileResponseObj.PROFILEINFO.put("TIMECREATED", cursor.getString(cursor.getColumnIndex("TIMECREATED")));
                    profileResponseObj.PROFILEINFO.put("TAGS", cursor.getString(cursor.getColumnIndex("TAGS")));
                    profileResponseObj.PROFILEINFO.put("TRUSTBADGESTATUS", cursor.getString(cursor.getColumnIndex("TRUSTBADGESTATUS")));
                    profileResponseObj.PROFILEINFO.put("CASTEOTHERS", cursor.getString(cursor.getColumnIndex("CASTEOTHERS")));
                    profileResponseObj.PROFILEINFO.put("EDUCATIONDETAILSOTHERS", cursor.getString(cursor.getColumnIndex("EDUCATIONDETAILSOTHERS")));
                    profileResponseObj.PROFILEINFO.put("OCCUPATIONDETAILSOTHERS", cursor.getString(cursor.getColumnIndex("OCCUPATIONDETAILSOTHERS")));
                    profileResponseObj.PROFILEINFO.put("STATE", cursor.getString(cursor.getColumnIndex("STATE")));
                    profileResponseObj.PROFILEINFO.put("CITY", cursor.getString(cursor.getColumnIndex("CITY")));
                    profileResponseObj.PROFILEINFO.put("TOTALFBFRIENDS", cursor.getString(cursor.getColumnIndex("TOTALFBFRIENDS")));
                    profileResponseObj.PROFILEINFO.put("TOTALFBLIKES", cursor.getString(cursor.getColumnIndex("TOTALFBLIKES")));
                    profileResponseObj.PROFILEINFO.put("INCOMEDETAILS", cursor.getString(cursor.getColumnIndex("INCOMEDETAILS")));
                    profileResponseObj.PROFILEINFO.put("BIOVALIDATED", cursor.getString(cursor.getColumnIndex("BIOVALIDATED")));
                    profileResponseObj.PROFILEINFO.put("LOCATION", cursor.getString(cursor.getColumnIndex("LOCATION")));
                    // Counts are stored as strings and parsed back. Only the first photo is cached
                    // and PHOTODETAILS is left null, so a cached profile yields an empty
                    // partnerImageUrls.
                    profileResponseObj.TOTALPROFILEPHOTO = Integer.valueOf(cursor.getString(cursor.getColumnIndex("TOTALPROFILEPHOTO")));
                    profileResponseObj.PROFILEPHOTO = new ArrayList<>();
                    profileResponseObj.PROFILEPHOTO.add(0, cursor.getString(cursor.getColumnIndex("PROFILEPHOTO")));
                    profileResponseObj.MEMBERMUTUALFRIENDSCOUNT = Integer.valueOf(cursor.getString(cursor.getColumnIndex("MEMBERMUTUALFRIENDSCOUNT")));
                    profileResponseObj.MEMBERFRIENDSCOUNT = cursor.getString(cursor.getColumnIndex("MEMBERFRIENDSCOUNT"));
                    profileResponseObj.MEMBERLIKESCOUNT = Integer.valueOf(cursor.getString(cursor.getColumnIndex("MEMBERLIKESCOUNT")));
                    profileResponseObj.TAGSINFO = new HashMap<>();
                    profileResponseObj.TAGSINFO.put("SPORTS",  cursor.getString(cursor.getColumnIndex("TAG_SPORTS")));
                    profileResponseObj.TAGSINFO.put("MUSIC",  cursor.getString(cursor.getColumnIndex("TAG_MUSIC")));
                    profileResponseObj.TAGSINFO.put("FOOD",  cursor.getString(cursor.getColumnIndex("TAG_FOOD")));
                    // The TAG_LIFESTYLE column maps back to the long TAGSINFO key that
                    // bindProfileValues reads.
                    profileResponseObj.TAGSINFO.put("LIFESTYLE, HOBBIES & INTERESTS",  cursor.getString(cursor.getColumnIndex("TAG_LIFESTYLE")));
                    cursor.close();

                    // The cached likes rows rebuild MEMBERLIKESLIST; no mutual friends list is
                    // rebuilt from the cache.
                    Cursor likesCursor = this.profileDb.queryLikes(partnerId);
                    if (likesCursor.getCount() > 0) {
                        if (likesCursor.moveToFirst()) {
                            profileResponseObj.MEMBERLIKESLIST = new ArrayList<>();
                            // Walks every likes row from the first, turning each into an
                            // id/page/picture map as populateFbList expects.
                            while (!likesCursor.isAfterLast()) {
                                HashMap<String, String> tmp = new HashMap<>();
                                tmp.put("id", likesCursor.getString(likesCursor.getColumnIndex("id")));
                                tmp.put("page", likesCursor.getString(likesCursor.getColumnIndex("page")));
                                tmp.put("picture", likesCursor.getString(likesCursor.getColumnIndex("picture")));
                                profileResponseObj.MEMBERLIKESLIST.add(tmp);
                                likesCursor.moveToNext();
                            }
                        }
                        likesCursor.close();
                    }
                    bindProfileValues(profileResponseObj);
                }
                else {
                    fetchProfile();
                }
            } else {
                fetchProfile();
            }
        } else {
            // Fetch profile data from server
            fetchProfile();
        }
    }

    /**
     * Requests the matches list (type 17). The optional first argument is a remaining-ids string,
     * which is saved under REMAINIDLIST and sent as REMAINID. Offline, the method does nothing and
     * no timeout is scheduled.
     */
    private void fetchMatchesList( String... xids) {
        setTitle(getResources().getString(R.string.title_activity_mymatches));
        selfProfileMode = 0;

        if (AppHelper.getInstance().isNetworkAvailable(context)) {
            workHandler = new Handler();
            resultReceiver = new OverrideResultReceiver(workHandler);
            resultReceiver.setListener(this);
            final HashMap<String, String> params = new HashMap<>();
            params.put("APITYPE", apiType);
            if (xids.length > 0) {
                // The ids string is the toString of an ArrayList. Example: ids "12" and "34" are
                // sent as "[12, 34]".
                AppHelper.getInstance().saveString(context, 1, "REMAINIDLIST", xids[0]);
                params.put("REMAINID", AppHelper.getInstance().getStringValue(context, 1, "REMAINIDLIST"));
            }
            if (newMatchesPending == 1) params.put("PPEMPTY", "1");
            // matchesTask is assigned only when this runnable runs; scheduleNoMatchTimeout reads
            // it 25 s later to cancel it.
            workHandler.post(new Runnable() {
                @Override
                public void run() {
                    ApiUrl appURLObject = new ApiUrl(1);
                    matchesTask = new ApiRequestTask(MyHomeActivity.this.context, RequestParamsBuilder.buildParams(context, 17, params), 17, resultReceiver, appURLObject.appendEndpoint(17));
                    matchesTask.execute(AppConfig.postMethod);
                }
            });
            scheduleNoMatchTimeout();
        }
    }

    /**
     * After 25,000 ms, if no type 17 reply has cleared matchesLoadPending, cancels matchesTask,
     * stops the spinner and shows the tappable circle with No_new_matches; the circle's click
     * retries. Nothing in this class sets matchesLoadPending back to 1, so timeouts after the
     * first reply change nothing.
     */
    private void scheduleNoMatchTimeout() {
        delayHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (matchesLoadPending == 1) {
                    matchesTask.cancel(true);
                    loadingCircleImage.clearAnimation();
                    loadingCircleImage.setVisibility(View.GONE);
                    cardCircleImage.setVisibility(View.VISIBLE);
                    findMatchesText.setText(R.string.No_new_matches);
                }
            }
        }, 25000);
    }

    @Override
    public void onResult(int apiType, Bundle resultData) {
        // The raw reply sits in the bundle under AppConfig.apiOutputKey and is wrapped in a stream
        // for ResponseParser. The branches follow the request type: 5 profile, 13 action, 17
        // matches, 51 Facebook friends. Each branch catches and reports its own failures.
        String rawResponse = resultData.getString(AppConfig.apiOutputKey);
        ByteArrayInputStream bais = new ByteArrayInputStream(rawResponse.getBytes());
        ResponseParser responseParser = new ResponseParser();
        switch (apiType) {
            case 5:
                try {
                    ProfileResponse profileResponseObj = (ProfileResponse) responseParser.ObjParser(bais, 5);
                    // Only profile replies with APITYPE 2 are bound; others are dropped silently.
                    if (profileResponseObj != null && profileResponseObj.APITYPE == 2) {
                        partnerValidated = profileResponseObj.VALIDATED;
                        partnerPhotoAvailable = profileResponseObj.PHOTOAVAILABLE;
                        partnerScores = profileResponseObj.SCORES;
                        // Copies the validation values into the AppHelper statics, so other
                        // screens see the same gating values.
                        AppHelper.validatedStatus = partnerValidated;
                        AppHelper.photoAvailable = partnerPhotoAvailable;
                        partnerValidatedMessage = AppHelper.validatedMessage;
                        // In self mode the reply is written to ProfileDao, column by column,
                        // mirroring what showProfileCard reads back. Missing tag groups are stored
                        // as "".
                        if (selfProfileMode == 1) {
                            ContentValues values = new ContentValues();
                            values.put("MEMBERID", AppHelper.getInstance().getStringValue(context, 1, "MEMBER_ID"));
                            values.put("NAME", profileResponseObj.PROFILEINFO.get("NAME"));
                            values.put("GENDER", profileResponseObj.PROFILEINFO.get("GENDER"));
                            values.put("AGE", profileResponseObj.PROFILEINFO.get("AGE"));
                            values.put("OCCUPATIONDETAILS", profileResponseObj.PROFILEINFO.get("OCCUPATIONDETAILS"));
                            values.put("BIO", profileResponseObj.PROFILEINFO.get("BIO"));
                            values.put("COUNTRYSELECTED", profileResponseObj.PROFILEINFO.get("COUNTRYSELECTED"));
                            values.put("MARITALSTATUS", profileResponseObj.PROFILEINFO.get("MARITALSTATUS"));
                            values.put("MOTHERTONGUE", profileResponseObj.PROFILEINFO.get("MOTHERTONGUE"));
                            values.put("RELIGION", profileResponseObj.PROFILEINFO.get("RELIGION"));
                            values.put("CASTE", profileResponseObj.PROFILEINFO.get("CASTE"));
                            values.put("EDUCATIONDETAILS", profileResponseObj.PROFILEINFO.get("EDUCATIONDETAILS"));
                            values.put("HEIGHT", profileResponseObj.PROFILEINFO.get("HEIGHT"));
                            values.put("INCMS", profileResponseObj.PROFILEINFO.get("INCMS"));
                            values.put("TIMECREATED", profileResponseObj.PROFILEINFO.get("TIMECREATED"));
                            values.put("TAGS", profileResponseObj.PROFILEINFO.get("TAGS"));
                            values.put("TRUSTBADGESTATUS", profileResponseObj.PROFILEINFO.get("TRUSTBADGESTATUS"));
                            values.put("CASTEOTHERS", profileResponseObj.PROFILEINFO.get("CASTEOTHERS"));
                            values.put("EDUCATIONDETAILSOTHERS", profileResponseObj.PROFILEINFO.get("EDUCATIONDETAILSOTHERS"));
                            values.put("OCCUPATIONDETAILSOTHERS", profileResponseObj.PROFILEINFO.get("OCCUPATIONDETAILSOTHERS"));
                            values.put("STATE", profileResponseObj.PROFILEINFO.get("STATE"));
                            values.put("CITY", profileResponseObj.PROFILEINFO.get("CITY"));
                            values.put("TOTALFBFRIENDS", profileResponseObj.PROFILEINFO.get("TOTALFBFRIENDS"));
                            values.put("TOTALFBLIKES", profileResponseObj.PROFILEINFO.get("TOTALFBLIKES"));
                            values.put("INCOMEDETAILS", profileResponseObj.PROFILEINFO.get("INCOMEDETAILS"));
                            values.put("BIOVALIDATED", profileResponseObj.PROFILEINFO.get("BIOVALIDATED"));
                            values.put("LOCATION", profileResponseObj.PROFILEINFO.get("LOCATION"));
                            values.put("TOTALPROFILEPHOTO", profileResponseObj.TOTALPROFILEPHOTO);
                            values.put("PROFILEPHOTO", profileResponseObj.PROFILEPHOTO.get(0));
                            values.put("MEMBERMUTUALFRIENDSCOUNT", profileResponseObj.MEMBERMUTUALFRIENDSCOUNT);
                            values.put("MEMBERFRIENDSCOUNT", profileResponseObj.MEMBERFRIENDSCOUNT);
                            values.put("MEMBERLIKESCOUNT", profileResponseObj.MEMBERLIKESCOUNT);
                            values.put("TAG_SPORTS",  (profileResponseObj.TAGSINFO != null && profileResponseObj.TAGSINFO.get("SPORTS") != null)?profileResponseObj.TAGSINFO.get("SPORTS") : "");
                            values.put("TAG_MUSIC",  (profileResponseObj.TAGSINFO != null && profileResponseObj.TAGSINFO.get("MUSIC") != null)?profileResponseObj.TAGSINFO.get("MUSIC") : "");
                            values.put("TAG_FOOD",  (profileResponseObj.TAGSINFO != null && profileResponseObj.TAGSINFO.get("FOOD") != null)?profileResponseObj.TAGSINFO.get("FOOD") : "");
                            values.put("TAG_LIFESTYLE", (profileResponseObj.TAGSINFO != null && profileResponseObj.TAGSINFO.get("LIFESTYLE, HOBBIES & INTERESTS")!= null)?profileResponseObj.TAGSINFO.get("LIFESTYLE, HOBBIES & INTERESTS"):"");
                            this.profileDb.insertProfile(values);
                        }
                        bindProfileValues(profileResponseObj);
                    }
                } catch (Exception e) {
                    AppHelper.getInstance().reportAnalytics(context, 1, e, "CaldelixApp/ViewProfileFragment/onReceiveResult/Exception/while using jackson parser");
                }
                break;
            case 13:
                try {
                    // An action reply only runs the slide transition; the next match was already
                    // shown when the action was sent.
                    overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);
                } catch (Exception e) {
                    AppHelper.getInstance().reportAnalytics(context, 1, e, "CaldelixApp/ViewProfileFragment/onReceiveResult/Exception/while using jackson parser");
                }
                break;
            case 17:
                try {
                    // Any matches reply clears both flags, which disarms the timeout and allows
                    // the next top-up.
                    matchesLoadPending = 0;
                    moreRequested = Boolean.FALSE;
                    this.matchesResponse = (MatchesResponse) responseParser.ObjParser(bais, 17);
                    // An empty reply that answers the PPEMPTY retry ends the search: the spinner
                    // stops and the circle shows No_new_matches.
                    if (this.matchesResponse != null && this.matchesResponse.TOTALMATCHES == 0 && this.newMatchesPending == 1) {
                        this.newMatchesPending = 0;
                        loadingCircleImage.clearAnimation();
                        loadingCircleImage.setVisibility(View.GONE);
                        cardCircleImage.setVisibility(View.VISIBLE);
                        findMatchesText.setText(Html.fromHtml(getResources().getString(R.string.No_new_matches)));
                    } else if (this.matchesResponse != null && this.matchesResponse.TOTALMATCHES > 0) {
                        // First load: the reply becomes the whole queue, its validation values are
                        // stored, and the first match is shown.
                        if (this.matchesLoadState == 0) {
                            AppHelper.getInstance().logError("DEBUGDUPPORF-res", matchesResponse.MATCHES.keySet().toString());
                            this.matchesMap = this.matchesResponse.MATCHES;
                            this.partnerValidated = this.matchesResponse.VALIDATED;
                            this.partnerPhotoAvailable = this.matchesResponse.PHOTOAVAILABLE;
                            this.partnerValidatedMessage = this.matchesResponse.VALIDATEDMESSAGE;
                            this.partnerScores = this.matchesResponse.SCORES;
                            AppHelper.validatedStatus = partnerValidated;
                            AppHelper.photoAvailable = partnerPhotoAvailable;
                            AppHelper.validatedMessage = partnerValidatedMessage;
                            showNextMatch();
                        } else {//on Buffered API request
                            // Buffered top-up: the partner on screen is dropped from the reply so
                            // it is not queued again. putAll keeps queued ids in place and appends
                            // new ones behind them.
                            this.matchesResponse.MATCHES.keySet().remove(this.partnerId);
                            if (this.matchesMap != null)
                                this.matchesMap.putAll(this.matchesResponse.MATCHES);
                            else {
                                loadingCircleImage.clearAnimation();
                                loadingCircleImage.setVisibility(View.GONE);
                                cardCircleImage.setVisibility(View.VISIBLE);
                            }
                        }
                    } else {
                        // An empty reply under APITYPE "2" falls back once to "1" and asks again.
                        if (this.apiType.equals("2")) {
                            this.apiType = "1";
                            AppHelper.getInstance().showToast(context, getResources().getString(R.string.no_new_matches));
                            AppHelper.getInstance().reportAnalytics(context, 3, null, "NONEWMATCHES");
                            this.fetchMatchesList( new String[0]);
                            return;
                        }
                        // Otherwise newMatchesPending is set and an immediate PPEMPTY=1 request is
                        // sent with a fresh timeout. Example: the first reply is empty, so the
                        // flag goes to 1 and the retry is sent; if the retry also returns zero
                        // matches, the first branch above shows No_new_matches and clears the
                        // flag.
                        this.newMatchesPending = 1;
                        if (this.newMatchesPending == 1) {
                            findMatchesText.setText(R.string.more_matches);
                            HashMap<String, String> params = new HashMap<>();
                            params.put("APITYPE", this.apiType);
                            params.put("PPEMPTY", "1");
                            ApiUrl appURLObject = new ApiUrl(1);
                            this.matchesTask = new ApiRequestTask(this.context, RequestParamsBuilder.buildParams(this.context, 17, params), 17, this.resultReceiver, appURLObject.appendEndpoint(17));
                            this.findMatchesText.setText(R.string.interesting_people);
                            this.matchesTask.execute(AppConfig.postMethod);
                            this.scheduleNoMatchTimeout();
                        } else {
                            loadingCircleImage.clearAnimation();
                            loadingCircleImage.setVisibility(View.GONE);
                            cardCircleImage.setVisibility(View.VISIBLE);
                            findMatchesText.setText(Html.fromHtml(getResources().getString(R.string.No_new_matches)));

                        }
                        AppHelper.getInstance().reportAnalytics(context, 3, null, "NOMATCHES");
                    }
                } catch (Exception e) {
                    AppHelper.getInstance().reportAnalytics(context, 1, e, "CaldelixApp/ViewProfileFragment/onReceiveResult/Exception/while using jackson parser");
                }
                break;
            case 51:
                try {
                    // Closes the blocking dialog opened by fetchFacebookFriends before parsing, so
                    // a parse failure does not leave it open.
                    progressDialog.dismiss();
                    FacebookFriendsResponse facebookFriendsObj = (FacebookFriendsResponse) responseParser.ObjParser(bais, 51);
                    this.fbFriendsCount = facebookFriendsObj.FBTOTALFRIENDSCOUNT;
                    // Self mode uses the self-worded string; both strings are filled with the
                    // friends count from the reply.
                    int messageId = selfProfileMode == 1 ? R.string.tbfbstr_self : R.string.tbfbstr;

                    String fbstr = String.format(getString(messageId), this.fbFriendsCount);

                    AppHelper.getInstance().showStyledDialog(MyHomeActivity.this.context, fbstr, "FROMVP", "Facebook");
                } catch (Exception e) {
                    AppHelper.getInstance().reportAnalytics(context, 1, e, "CaldelixApp/ViewProfileFragment/onReceiveResult/Exception/while using jackson parser");
                }
                break;
            default:
                break;
        }
    }

    /**
     * Shows the first queued match, removes it from the queue and tops the queue up when it runs
     * low. Example: a first load of 7 leaves 6 after one show, which is no request; the next show
     * leaves 5, which sends one REMAINID request and sets matchesLoadState to 1. A first load of 3
     * leaves 2, which is below 5 while the state is still 0, so it also requests.
     */
    private void showNextMatch() {
        try {
            if (this.matchesMap != null && this.matchesMap.size() > 0) {
                // The id list is taken before the shown id is removed, so the REMAINID string
                // still includes the partner now on screen.
                ArrayList<String> matchesList = new ArrayList<>(this.matchesMap.keySet());
                this.partnerId = matchesList.get(0);
                bindProfileValues(matchesMap.get(partnerId));

                this.matchesMap.remove(this.partnerId);
                if (this.actedPartnerIds.size() > 0)
                    matchesList.addAll(this.actedPartnerIds);
                AppHelper.getInstance().logError("MEMBERIDLISTREMAIN",matchesList.toString());
                // A request goes out when exactly 5 remain, or when fewer than 5 remain on the
                // first load. moreRequested keeps the request to one until a type 17 reply clears
                // it.
                if ((this.matchesMap != null && this.matchesMap.size() == 5) || (this.matchesLoadState == 0 && this.matchesMap != null && this.matchesMap.size() < 5)) {
                    if (this.moreRequested == Boolean.FALSE) {
                        this.moreRequested = Boolean.TRUE;
                        this.fetchMatchesList( matchesList.toString());
                    }
                    this.matchesLoadState = 1;
                }
            } else {
                // An empty queue under APITYPE "2" falls back to "1". matchesLoadState returns to
                // 0 so the next reply replaces the queue, and the loading card shows again.
                if (apiType.equals("2")) {
                    apiType = "1";
                    AppHelper.getInstance().showToast(context, getResources().getString(R.string.no_new_matches));
                    this.fetchMatchesList( new String[0]);
                }
                this.matchesLoadState = 0;
                this.cardViewHolder.setVisibility(View.VISIBLE);
            }
            // After each call the REG_FIRSTTIME promo is checked, and AMT_CREDITED only when that
            // one was not shown.
            if (!AppHelper.getInstance().showPromoIfDue(context, "REG_FIRSTTIME")) {
                AppHelper.getInstance().showPromoIfDue(context, "AMT_CREDITED");
            }
        } catch (Exception e) {
            // Failures are reported without the exception object and leave the current view as it
            // is.
            AppHelper.getInstance().reportAnalytics(context, 1, null, "MyHomeActivity/constructMatchValues");
        }
    }

    /**
     * Runs on every showProfileCard call, so the view lookups and listeners are set again each
     * time the card flow restarts.
     */
    private void initViewReferences(View view) {
        nameText = (TextView) findViewById(R.id.member_name);
        ageText = (TextView) findViewById(R.id.member_age);
        locationText = (TextView) findViewById(R.id.member_location);
        bioText = (TextView) findViewById(R.id.member_info);
        motherTongueText = (TextView) findViewById(R.id.member_mothertongue);
        religionText = (TextView) findViewById(R.id.member_religion);
        heightText = (TextView) findViewById(R.id.member_height);
        educationText = (TextView) findViewById(R.id.member_education);
        occupationText = (TextView) findViewById(R.id.member_occupation);
        photoCountText = (TextView) findViewById(R.id.viewprofilephotocount);
        friendsText = (TextView) findViewById(R.id.friendstxt);

        profileImage = (ImageView) findViewById(R.id.profilePic);
        identityIcon = (ImageView) findViewById(R.id.icn_identy_1);
        educationIcon = (ImageView) findViewById(R.id.icn_education_1);
        fbIcon = (ImageView) findViewById(R.id.icn_fb);

        fbInterestSection = (LinearLayout) findViewById(R.id.fbinterestsection);
        fbInterestSection = (LinearLayout) findViewById(R.id.fbinterestsection);
        fbCommonFriendsSection = (LinearLayout) findViewById(R.id.fbcommonfriendsection);
        educationContainer = (LinearLayout) findViewById(R.id.education_container);

        likeButtonLayout = (LinearLayout) findViewById(R.id.actionlikebtn);
        ignoreButtonLayout = (LinearLayout) findViewById(R.id.actionignorebtn);
        viewGiftLayout = (LinearLayout) findViewById(R.id.actionviewgift);

        likeButton = (Button) findViewById(R.id.actionlikebtn1);
        ignoreButton = (Button) findViewById(R.id.actionignorebtn1);

        chatButtonLayout = (LinearLayout) findViewById(R.id.actionchatbtn);

        rootFrame = (FrameLayout) findViewById(R.id.matchesvproot);
        parallaxScroll = (ParallaxScrollView) findViewById(R.id.parallaxScrollView);
        profilePhotoLayout = (RelativeLayout) findViewById(R.id.profilephoto);
        fullContentLayout = (RelativeLayout) findViewById(R.id.vpfullcontent);
        actionsLayout = (RelativeLayout) findViewById(R.id.xyz);
        giftLayout = (RelativeLayout) findViewById(R.id.vpfullGift);
        upArrowIcon = (ImageView) findViewById(R.id.aniup);

        arrowFrame = (LinearLayout) findViewById(R.id.arrowframe);
        downArrowIcon = (ImageView) findViewById(R.id.anidown);
        likeViewProfileText = (TextView) findViewById(R.id.like_viewprofile);
        bottomActionContainer = (LinearLayout) findViewById(R.id.bottomactioncontainer);

        memberIcon = (ImageView) findViewById(R.id.member_icon);
         memberIconSecond = (ImageView)findViewById(R.id.member_icon1);
        giftIcon = (ImageView) findViewById(R.id.gift_icon);
        giftTitleText = (TextView) findViewById(R.id.gifttextid);
        giftMessageText = (TextView) findViewById(R.id.gifttextmessage);

        interestList = (HorizontalScrollView) findViewById(R.id.interestlist);
        commonFriendsList = (HorizontalScrollView) findViewById(R.id.commonfriendslist);

        incomeContainer = (LinearLayout) findViewById(R.id.income_container);
        incomeText = (TextView) findViewById(R.id.member_income);

        sportsTagsContainer = (LinearLayout) findViewById(R.id.tags_sports_container);
        sportsTagsText = (TextView) findViewById(R.id.member_sports_tags);

        foodTagsContainer = (LinearLayout) findViewById(R.id.tags_food_container);
        foodTagsText = (TextView) findViewById(R.id.member_food_tags);

        musicTagsContainer= (LinearLayout)findViewById(R.id.tags_music_container);
        musicTagsText = (TextView) findViewById(R.id.member_music_tags);

        lifestyleTagsContainer= (LinearLayout)findViewById(R.id.tags_lifestyle_container);
        lifestyleTagsText = (TextView) findViewById(R.id.member_lifestyle_tags);

        likeSkipLayout = (RelativeLayout) findViewById(R.id.like_skip_imagebtn);
        likeSkipMaleLayout = (RelativeLayout) findViewById(R.id.like_skip_ImageBtnForMale);
        chatRelLayout = (RelativeLayout) findViewById(R.id.rel_chat);
        giftRelLayout = (RelativeLayout) findViewById(R.id.rel_gift);

        ignoreBtn = (ImageButton) findViewById(R.id.ignore_btn);
        giftBtn = (ImageButton) findViewById(R.id.gift_btn);
        chatBtn = (ImageButton) findViewById(R.id.chat_btn);
        likeBtn = (ImageButton) findViewById(R.id.like_btn);
        ignoreBtnFM = (ImageButton) findViewById(R.id.ignore_btnFM);
        giftBtnFM = (ImageButton) findViewById(R.id.gift_btnFM);
        likeBtnFM = (ImageButton) findViewById(R.id.like_btnFM);

        // Shrinks a pressed button to 70% around its centre over 200 ms. fillAfter keeps it shrunk
        // until pressUpAnim scales it back from 0.7 to 1.0.
        pressDownAnim= new ScaleAnimation(1.0f,0.7f,1.0f,0.7f,Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);
        pressDownAnim.setDuration(200);
        pressDownAnim.setFillAfter(true);

        pressUpAnim= new ScaleAnimation(0.7f,1.0f,0.7f,1.0f,Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);
        pressUpAnim.setDuration(200);
        pressUpAnim.setFillAfter(true);

        // The seven image buttons act through onTouch rather than onClick: press-down animates and
        // release performs the action.
        chatBtn.setOnTouchListener(this);
        giftBtn.setOnTouchListener(this);
        likeBtn.setOnTouchListener(this);
        ignoreBtn.setOnTouchListener(this);
        ignoreBtnFM.setOnTouchListener(this);
        giftBtnFM.setOnTouchListener(this);
        likeBtnFM.setOnTouchListener(this);

        // In self mode, the friends label uses the plain friends string.
        if (selfProfileMode == 1) friendsText.setText(R.string.friends);

        // Stays hidden until bindProfileViews has a profile to show.
        parallaxScroll.setVisibility(View.GONE);

        fullContentLayout.setOnClickListener(this);
        profileImage.setOnClickListener(this);
        likeButtonLayout.setOnClickListener(this);
        likeButton.setOnClickListener(this);
        ignoreButtonLayout.setOnClickListener(this);
        ignoreButton.setOnClickListener(this);
        giftTitleText.setOnClickListener(this);
        upArrowIcon.setOnClickListener(this);
        viewGiftLayout.setOnClickListener(this);
        downArrowIcon.setOnClickListener(this);
        memberIcon.setOnClickListener(this);

        // Opens chat with the current partner's id and image; without network it only shows a
        // toast.
        chatButtonLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (AppHelper.getInstance().isNetworkAvailable(context)) {
                    Intent intent = new Intent(context, ChatActivity.class);
                    intent.putExtra("PartnerId", partnerId);
                    intent.putExtra("PartnerImage", partnerImage);
                    startActivity(intent);
                    overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);
                } else {
                    AppHelper.getInstance().showToast(context, getResources().getString(R.string.connect_internet));
                }
            }
        });

        navMoreIcon = (ImageView) findViewById(R.id.nav_more);
        // updateMenuVisibility runs before each showing, and the item listener is attached on
        // every tap. Every item needs network. Decide later sends action "3". Report opens the
        // block dialog from chatlistall, or otherwise ReportAbuse with code 10000. Edit profile
        // opens the editor.
        navMoreIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateMenuVisibility();
                navMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        if (AppHelper.getInstance().isNetworkAvailable(context)) {
                            switch (item.getItemId()) {
                                case R.id.action_decidelater:
                                    sendAction("3");
                                    break;
                                case R.id.action_report:
                                    AppHelper.getInstance().reportAnalytics(context, 3, null, "Report User");
                                    if (sourcePage.equals("chatlistall")) {
                                        AppHelper.getInstance().showBlockDialog(context, partnerId, partnerName, resultReceiver);
                                    } else {
                                        Intent intent = new Intent(context, ReportAbuse.class);
                                        intent.putExtra("PARTNERID", partnerId);
                                        startActivityForResult(intent, 10000);
                                    }
                                    break;
                                case R.id.editProfile:
                                    AppHelper.getInstance().reportAnalytics(context, 3, null, "EditProfileLink3");
                                    Intent editintent = new Intent(context, EditProfileActivity.class);
                                    startActivity(editintent);
                                    overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);
                                    break;
                                default:
                                    break;
                            }
                        } else
                            AppHelper.getInstance().showToast(context, getResources().getString(R.string.connect_internet));
                        return true;
                    }
                });
                navMenu.show();
            }
        });
    }

    /**
     * Sets up the loading card: the spinning circle, the member's own photo and the static circle
     * that retries the search.
     */
    private void setupCardView(final View customView) {
        cardViewHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Consumes clicks on the card holder
            }
        });

        rotateAnim = AnimationUtils.loadAnimation(context, R.anim.circlerotate);
        loadingMemberPhoto = (ImageView) findViewById(R.id.cardviewloadingmemberphoto);
        findMatchesText = (TextView) findViewById(R.id.cardviewloadingfindmatchestext);
        cardCircleImage = (ImageView) findViewById(R.id.cardviewcirc);
        loadingCircleImage = (ImageView) findViewById(R.id.cardviewloadingcircleanim);
        loadingCircleImage.setAnimation(rotateAnim);

        // memberInfo is loaded here. showProfileCard reads MEMBER_ID from it, and the education
        // badge dialog reads MEMBER_GENDER.
        memberInfo = AppHelper.getInstance().getStrings(context, 1, new ArrayList<String>(Arrays.asList(new String[]{"MEMBER_ID", "MEMBER_GENDER", "MEMBER_PHOTOMAIN"})));
        String displImage = memberInfo.get("MEMBER_PHOTOMAIN");
        if (!displImage.isEmpty()) {
            if (displImage.substring(0, 4).equals("file")) {
                Picasso.with(context).load(new File(displImage.replace("file://", ""))).transform(new ChatViewHelper()).into(loadingMemberPhoto);
            } else Picasso.with(context).load(displImage).transform(new ChatViewHelper()).into(loadingMemberPhoto);
        }

        // Restarts the spinner and asks for matches again with no remaining-ids list.
        cardCircleImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (AppHelper.getInstance().isNetworkAvailable(context)) {
                    loadingCircleImage.setAnimation(rotateAnim);
                    loadingCircleImage.setVisibility(View.VISIBLE);
                    cardCircleImage.setVisibility(View.GONE);
                    findMatchesText.setText(R.string.more_matches);
                    fetchMatchesList( new String[0]);
                } else {
                    AppHelper.getInstance().showToast(context, getString(R.string.connect_internet));
                }

            }
        });
    }

    /**
     * Copies a ProfileResponse into the partner fields, then calls bindProfileViews to draw them.
     * Missing map values mostly become "" so the drawing code can call equals on them.
     */
    private void bindProfileValues(ProfileResponse prof) {
        try {
            if (prof.PROFILEPHOTO != null && !prof.PROFILEPHOTO.isEmpty()) {
                partnerImage = prof.PROFILEPHOTO.get(0);
            } else partnerImage = "";
            this.matchifiedPopupFlag = prof.PROFILEINFO.get("MATCHIFIEDPOPUP") != null ? prof.PROFILEINFO.get("MATCHIFIEDPOPUP") : "";
            if (prof.PROFILEINFO.get("NAME") != null) {
                partnerName = prof.PROFILEINFO.get("NAME");
                // Any name containing "?" is replaced by "xxxx" before display.
                if(this.partnerName.contains("?")){
                    this.partnerName= "xxxx";
                }
            }else{
                partnerName= "";
            }
            // Age, location, bio and bio validation are copied as they are and may stay null;
            // bindProfileViews checks location and bio for null.
            partnerAge = prof.PROFILEINFO.get("AGE");
            partnerLocation = prof.PROFILEINFO.get("LOCATION");
            partnerBio = prof.PROFILEINFO.get("BIO");
            partnerBioValidated = prof.PROFILEINFO.get("BIOVALIDATED");
            partnerMotherTongue = prof.PROFILEINFO.get("MOTHERTONGUE") != null && !prof.PROFILEINFO.get("MOTHERTONGUE").equals("") ? prof.PROFILEINFO.get("MOTHERTONGUE") : "";
            partnerReligion = prof.PROFILEINFO.get("RELIGION") != null ? prof.PROFILEINFO.get("RELIGION") : "";
            partnerHeight = prof.PROFILEINFO.get("HEIGHT") != null ? prof.PROFILEINFO.get("HEIGHT") : "";
            partnerEducation = prof.PROFILEINFO.get("EDUCATIONDETAILS") != null ? prof.PROFILEINFO.get("EDUCATIONDETAILS") : "";
            partnerOccupation = prof.PROFILEINFO.get("OCCUPATIONDETAILS") != null ? prof.PROFILEINFO.get("OCCUPATIONDETAILS") : "";
            // The int counts become strings here; the friends count already arrives as a string.
            partnerPhotoCount = Integer.toString(prof.TOTALPROFILEPHOTO);
            partnerFriendsCount = prof.MEMBERFRIENDSCOUNT;
            partnerMutualFriendsCount = Integer.toString(prof.MEMBERMUTUALFRIENDSCOUNT);
            partnerLikesCount = Integer.toString(prof.MEMBERLIKESCOUNT);
            partnerTags = prof.PROFILEINFO.get("TAGS") != null ? prof.PROFILEINFO.get("TAGS") : "";
            partnerTrustBadgeStatus = prof.PROFILEINFO.get("TRUSTBADGESTATUS") != null ? prof.PROFILEINFO.get("TRUSTBADGESTATUS") : "";
            partnerLikesList = prof.MEMBERLIKESLIST;
            partnerMutualFriendsList = prof.MEMBERMUTUALFRIENDSLIST;
            partnerActionStatus = prof.ACTIONSTAT;
            photoDetails = prof.PHOTODETAILS;
            partnerMaritalStatus = prof.PROFILEINFO.get("MARITALSTATUS") != null ? prof.PROFILEINFO.get("MARITALSTATUS") : "";
            partnerIncome = (prof.PROFILEINFO.get("INCOMEDETAILS") != null && prof.PROFILEINFO.get("INCOMEDETAILS") != "")? prof.PROFILEINFO.get("INCOMEDETAILS") : "";

            partnerSportsTags  =  (prof.TAGSINFO != null && prof.TAGSINFO.get("SPORTS") != null)? prof.TAGSINFO.get("SPORTS"): "";
            partnerMusicTags =  (prof.TAGSINFO != null && prof.TAGSINFO.get("MUSIC") != null)? prof.TAGSINFO.get("MUSIC"): "";
            partnerFoodTags =  (prof.TAGSINFO != null && prof.TAGSINFO.get("FOOD") != null)? prof.TAGSINFO.get("FOOD"): "";
            partnerLifestyleTags  =  (prof.TAGSINFO != null && prof.TAGSINFO.get("LIFESTYLE, HOBBIES & INTERESTS") != null)? prof.TAGSINFO.get("LIFESTYLE, HOBBIES & INTERESTS") : "";

            partnerGiftedStatus = prof.GIFTEDSTATUS;
            partnerGiftImageUrl = prof.GIFTIMAGEURL;
            partnerGiftName = prof.GIFTNAME;
            partnerGiftMessage = prof.GIFTMESSAGE;
            // Only values under the "PHOTOURL" key are collected. Example: {"PHOTOURL": [a, b],
            // other: [c]} gives [a, b].
            partnerImageUrls = new ArrayList<>();
            if (this.photoDetails != null) {
                for (Map.Entry<String,ArrayList<String>> part : this.photoDetails.entrySet()) {
                    String key = part.getKey();
                    for (String imageUrl : part.getValue()) {
                        if (key.equals("PHOTOURL"))
                            partnerImageUrls.add(imageUrl);
                    }
                }
            }
            bindProfileViews();
        } catch (Exception e) {
            // A failure is reported, and the fields set before it keep their new values.
            AppHelper.getInstance().reportAnalytics(context, 1, e, "CaldelixApp/MatchesVPFragment/constructVPValues/Exception/while assigning values");
        }
    }

    /**
     * Shows a non-cancellable progress dialog and requests the partner's Facebook friend count
     * (type 51) through the current handler and receiver. onResult case 51 dismisses the dialog.
     */
    private void fetchFacebookFriends() {
        if (AppHelper.getInstance().isNetworkAvailable(context)) {
            this.progressDialog = new ProgressDialog(this.context);
            this.progressDialog.setCancelable(false);
            this.progressDialog.setMessage("Loading...");
            this.progressDialog.show();
            final HashMap params = new HashMap();
            params.put("PARTNERID", this.partnerId);
            this.workHandler.post(new Runnable() {
                @Override
                public void run() {
                    ApiUrl appURLObject = new ApiUrl(1);
                    new ApiRequestTask(MyHomeActivity.this.context, RequestParamsBuilder.buildParams(MyHomeActivity.this.context, 51, params), 51, MyHomeActivity.this.resultReceiver, appURLObject.appendEndpoint(51)).execute(new String[]{AppConfig.postMethod});
                }
            });
        } else AppHelper.getInstance().showToast(context, getResources().getString(R.string.connect_internet));
    }

    private void bindProfileViews() {
        // Cleared so a friends count fetched for the previous partner is not reused.
        this.fbFriendsCount = "";

        this.parallaxScroll.setVisibility(View.VISIBLE);
        if (this.partnerImage != null && ! this.partnerImage.equals("")) {
            this.profileImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // The photo is sized as a square of the screen width and cropped from the top.
            RelativeLayout.LayoutParams layParams = new RelativeLayout.LayoutParams(this.screenWidth, this.screenWidth);
            this.profileImage.setLayoutParams(layParams);
            Picasso.with(this.context).load(this.partnerImage).transform(new CenterCropTransform(this.screenWidth, this.screenWidth, CenterCropTransform.CropPosition.TOP)).into(this.profileImage);
        } else {
            this.profileImage.setImageResource(R.drawable.contact_picture_placeholder);
        }

        this.nameText.setText(this.partnerName);
        // Marital status, when set, follows the formatted age after a comma. Example: "24" and
        // "Single" give the vp_age text followed by ", Single".
        String age = String.format(getResources().getString(R.string.vp_age),partnerAge);

        if (this.partnerMaritalStatus != "") {
            age = age + ", " + this.partnerMaritalStatus;
        }

        ageText.setText(age);


        if (this.partnerLocation == null || this.partnerLocation.equals("")) {
            this.locationText.setVisibility(View.GONE);
        } else {
            this.locationText.setVisibility(View.VISIBLE);
            this.locationText.setText(String.format(getResources().getString(R.string.vp_location),this.partnerLocation));

        }

        // The bio shows only when it is non-empty and BIOVALIDATED is "1" or "2".
        if (this.partnerBio == null || this.partnerBio.equals("") || !("1".equals(this.partnerBioValidated) || "2".equals(this.partnerBioValidated))) {
            this.bioText.setVisibility(View.GONE);
        } else {
            this.bioText.setText(this.partnerBio);
            this.bioText.setVisibility(View.VISIBLE);
        }

        if (this.partnerMotherTongue.equals("") || this.partnerMotherTongue == null) {
            this.motherTongueText.setVisibility(View.GONE);
        } else {
            this.motherTongueText.setText(this.partnerMotherTongue);
            this.motherTongueText.setVisibility(View.VISIBLE);
        }


        this.religionText.setText(this.partnerReligion);
        this.heightText.setText(this.partnerHeight);

        if (this.partnerEducation.equals("") || this.partnerEducation == null) {
            this.educationContainer.setVisibility(View.GONE);
        } else {
            this.educationContainer.setVisibility(View.VISIBLE);
            this.educationText.setText(this.partnerEducation);
        }

        if(partnerOccupation == null || partnerOccupation.equals("")){
            this.occupationText.setVisibility(View.GONE);
        }else {
            this.occupationText.setVisibility(View.VISIBLE);
            this.occupationText.setText(this.partnerOccupation);
        }
        if(partnerIncome == null || this.partnerIncome.equals("")){
            this.incomeContainer.setVisibility(View.GONE);
        }else{
            this.incomeContainer.setVisibility(View.VISIBLE);
            incomeText.setText(partnerIncome);
        }
        // Tags arrive joined by "~" and are shown joined by ", ". Example: "Cricket~Tennis"
        // becomes "Cricket, Tennis" inside the HTML string. The field keeps the converted form.
        if(partnerSportsTags!="")
        {
            sportsTagsContainer.setVisibility(View.VISIBLE);
            partnerSportsTags = partnerSportsTags.replace("~", ", ");

            String sportsTagsString= String.format( getString(R.string.vp_tags_sports),partnerSportsTags);


            sportsTagsText.setText(Html.fromHtml(sportsTagsString));
        }else
            sportsTagsContainer.setVisibility(View.GONE);
        if(partnerFoodTags!="")
        {
            partnerFoodTags=  partnerFoodTags.replace("~", ", ");
            foodTagsContainer.setVisibility(View.VISIBLE);
            String fTagsString = String.format(getString(R.string.vp_tags_food),partnerFoodTags);
            foodTagsText.setText(Html.fromHtml(fTagsString));
        }
        else foodTagsContainer.setVisibility(View.GONE);
        if(partnerMusicTags!="")
        {
            partnerMusicTags = partnerMusicTags.replace("~", ", ");
            musicTagsContainer.setVisibility(View.VISIBLE);
            String mTagsstr = String.format(getString(R.string.vp_tags_music),partnerMusicTags);
            musicTagsText.setText(Html.fromHtml(mTagsstr));
        }
        else  musicTagsContainer.setVisibility(View.GONE);
        if(partnerLifestyleTags!="")
        {
            partnerLifestyleTags = partnerLifestyleTags.replace("~", ", ");
            lifestyleTagsContainer.setVisibility(View.VISIBLE);
            String tagsstr = String.format(getString(R.string.vp_tags_lifestyle),partnerLifestyleTags);
            lifestyleTagsText.setText(Html.fromHtml(tagsstr));
        }else
            lifestyleTagsContainer.setVisibility(View.GONE);


        // Likes go in as key 1 (interests container) and mutual friends as key 2 (friends
        // container); an empty list hides its section.
        this.photoCountText.setText(this.partnerPhotoCount);
        if (this.partnerLikesList != null && this.partnerLikesList.size() > 0) {
            populateFbList(this.partnerLikesList, 1);
            this.fbInterestSection.setVisibility(View.VISIBLE);
        } else {
            this.fbInterestSection.setVisibility(View.GONE); // Interests
        }
        if (this.partnerMutualFriendsList != null && this.partnerMutualFriendsList.size() > 0) {
            populateFbList(this.partnerMutualFriendsList, 2);
            this.fbCommonFriendsSection.setVisibility(View.VISIBLE);
        } else {
            this.fbCommonFriendsSection.setVisibility(View.GONE);
        }
        // A substring test on "4,5,6,7": statuses 4 to 7 light the identity badge; an empty status
        // is excluded, because every string contains "".
        if (!"".equals(this.partnerTrustBadgeStatus) && ("4,5,6,7").contains(this.partnerTrustBadgeStatus)) {
            this.identityIcon.setBackgroundResource(0);
            this.identityIcon.setImageDrawable(this.getResources().getDrawable(R.drawable.icn_identy));

            this.identityIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String tbstr = String.format(getString(R.string.tbidstr), partnerName);
                    AppHelper.getInstance().showStyledDialog(context, tbstr, "FROMVP", "Identity");
                    AppHelper.getInstance().reportAnalytics(MyHomeActivity.this.context, 3, null, "ViewProfileEvent4");
                }
            });
        } else {
            this.identityIcon.setImageDrawable(this.getResources().getDrawable(R.drawable.icn_identy_1));
            this.identityIcon.setOnClickListener(null);
        }
        // The education badge uses the same substring test, against the list "2,3,6,7".
        if (!"".equals(this.partnerTrustBadgeStatus) && ("2,3,6,7").contains(this.partnerTrustBadgeStatus)) {
            this.educationIcon.setBackgroundResource(0);
            this.educationIcon.setImageDrawable(this.getResources().getDrawable(R.drawable.icn_education));

            this.educationIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When the viewer is "F" the partner is "his", and when "M", "her"; otherwise
                    // "member". In self mode the pronoun refers to the member, so it flips.
                    // Example: a female member viewing herself gets "her".
                    String pronoun = memberInfo.get("MEMBER_GENDER").equals("F") ? "his" : (memberInfo.get("MEMBER_GENDER").equals("M") ? "her" : "member");
                    String pronoun_self = selfProfileMode == 1 ? (memberInfo.get("MEMBER_GENDER").equals("F") ? "her" : (memberInfo.get("MEMBER_GENDER").equals("M") ? "his" : "member")) : pronoun;

                    String edustr = String.format(getString(R.string.tbedustr), partnerName, pronoun_self);
                    AppHelper.getInstance().showStyledDialog(context, edustr, "FROMVP", "Educational");
                    AppHelper.getInstance().reportAnalytics(MyHomeActivity.this.context, 3, null, "ViewProfileEvent5");
                }

            });
        } else {
            this.educationIcon.setImageDrawable(this.getResources().getDrawable(R.drawable.icn_education_1));
            this.educationIcon.setOnClickListener(null);
        }
        // A friends count that is empty or "0" is fetched from the server first; otherwise the
        // known count is shown at once.
        this.fbIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppHelper.getInstance().reportAnalytics(MyHomeActivity.this.context, 3, null, "ViewProfileEvent6");
                if (partnerFriendsCount.equals("") || partnerFriendsCount.equals("0")) {
                    fetchFacebookFriends();
                } else {
                    int messageId = selfProfileMode == 1 ? R.string.tbfbstr_self : R.string.tbfbstr;

                    String fbstr = String.format(getString(messageId), partnerFriendsCount);
                    AppHelper.getInstance().showStyledDialog(context, fbstr, "FROMVP", "Facebook");
                }


            }
        });

        // The loading card goes away once a profile is drawn.
        this.cardViewHolder.setVisibility(View.GONE);
        this.viewProfileLoading.setVisibility(View.GONE);

        // The page and both horizontal lists return to their start, so a new profile does not open
        // mid-scroll.
        this.parallaxScroll.scrollTo(0, 0);
        this.interestList.scrollTo(0, 0);
        this.commonFriendsList.scrollTo(0, 0);
        Animation rightSlideAnimation = AnimationUtils.loadAnimation(context, R.anim.right_slide_in);
        rightSlideAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                MyHomeActivity.animationDone = 1;
                if (fromPage == null && getIntent().getStringExtra("COACHMARK") != null && getIntent().getStringExtra("COACHMARK").equals("SHOW")) if (MyHomeActivity.coachmarkState == 0 || (MyHomeActivity.animationDone == 1 && MyHomeActivity.coachmarkState == 2)) {
                    AppHelper.getInstance().showCoachMarks(MyHomeActivity.this.context, "MYMATCHES");
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        updateActionButtons();
        // Only the feed slides the profile in, and any failure in starting the animation is
        // ignored.
        if (fromPage == null) {
            try {
                findViewById(R.id.vplayout).startAnimation(rightSlideAnimation);
            } catch (Exception e) {
            }
        }
    }

    private void updateActionButtons() {
        // On the very first run (animreg empty), the gift button pulse is turned on once and "1"
        // is stored.
        if (AppHelper.getInstance().getStringValue(context, 1, "animreg").isEmpty() || AppHelper.getInstance().getStringValue(context, 1, "animreg").equals(null)) {
            AppHelper.isRefreshing = true;
            AppHelper.getInstance().saveString(context, 1, "animreg", "1");
        }

        // Same once-per-value pattern as the intermediate promo: a new ANIMPROMO value resets
        // SHOWANIMPROMOSETTED, and the first pass with "0" turns on the gift pulse and stores "1".
        if (animPromo != null && !animPromo.equals("") && showAnimPromo.equals("1")) {
            String animPromoCurrValue = animPromo;
            if (!AppHelper.getInstance().getStringValue(context, 1, "SHOWANIMPROMO").equals((animPromoCurrValue))) {
                AppHelper.getInstance().saveString(context, 1, "SHOWANIMPROMO", animPromoCurrValue);
                AppHelper.getInstance().saveString(context, 1, "SHOWANIMPROMOSETTED", "0");
            }
            if (AppHelper.getInstance().getStringValue(context, 1, "SHOWANIMPROMOSETTED").equals("0")) {
                AppHelper.getInstance().isRefreshing = true;//for gift animation
                AppHelper.getInstance().saveString(context, 1, "SHOWANIMPROMOSETTED", "1");
            }
        }

        // From the chat list only the chat button shows, whatever the partner's action status.
        if (sourcePage.equals("chatlistall")) {
            this.likeSkipLayout.setVisibility(View.GONE);
            this.bottomActionContainer.setVisibility(View.VISIBLE);
            this.actionsLayout.setVisibility(RelativeLayout.VISIBLE);

            this.ignoreButtonLayout.setVisibility(View.GONE);
            this.likeButtonLayout.setVisibility(View.GONE);
            this.chatButtonLayout.setVisibility(View.VISIBLE);
        } else if (fromPage != null && (fromPage.equals("VP") || fromPage.equals("SELFPROFILE"))) {
            likeSkipLayout.setVisibility(View.GONE);
            // On single-profile pages the buttons follow partnerActionStatus. Status 0, or
            // excludedStatus "1", hides all action areas.
            if (partnerActionStatus == 0 || "1".equals(excludedStatus)) {
                AppHelper.getInstance().dpToPx(context, 15.0F);
                bottomActionContainer.setVisibility(View.GONE);
                actionsLayout.setVisibility(View.GONE);
            } else if (partnerActionStatus == 5) {
                this.bottomActionContainer.setVisibility(View.VISIBLE);
                this.actionsLayout.setVisibility(RelativeLayout.VISIBLE);
                this.ignoreButtonLayout.setVisibility(View.GONE);
                this.likeButtonLayout.setVisibility(View.GONE);
                this.chatButtonLayout.setVisibility(View.VISIBLE);

            } else if (partnerActionStatus == 2) {
                this.bottomActionContainer.setVisibility(View.VISIBLE);
                this.actionsLayout.setVisibility(RelativeLayout.VISIBLE);
                this.ignoreButtonLayout.setVisibility(View.GONE);
                this.giftButtonLayout.setVisibility(View.VISIBLE);
            } else {
                // Status 1 shows the like/skip row for the member's gender. The matching gift
                // button pulses with the scale animation while AppHelper.isRefreshing is true and
                // is hidden otherwise.
                if (partnerActionStatus == 1) {
                    this.bottomActionContainer.setVisibility(View.GONE);
                    this.actionsLayout.setVisibility(RelativeLayout.GONE);
                    this.scaleAnim = AnimationUtils.loadAnimation(this, R.anim.scale);

                    if (AppHelper.getInstance().getStringValue(context, 1, "MEMBER_GENDER").equals("M")) {
                        likeSkipLayout.setVisibility(View.GONE);
                        likeSkipMaleLayout.setVisibility(View.VISIBLE);
                        if (AppHelper.isRefreshing) {
                            findViewById(R.id.gift_btnFMdrw).startAnimation(scaleAnim);
                        } else {
                            findViewById(R.id.gift_btnFMdrw).setVisibility(View.GONE);
                        }
                    } else {
                        likeSkipLayout.setVisibility(View.VISIBLE);
                        if (AppHelper.isRefreshing) {
                            findViewById(R.id.gift_btnnew).startAnimation(scaleAnim);
                        } else if (!AppHelper.isRefreshing) {
                            findViewById(R.id.gift_btnnew).clearAnimation();
                            findViewById(R.id.gift_btnnew).setVisibility(View.GONE);
                        }
                    }


                } else if (partnerActionStatus == 3) {
                    this.actionsLayout.setVisibility(RelativeLayout.VISIBLE);
                    this.viewGiftLayout.setVisibility(View.GONE);
                    this.ignoreButtonLayout.setVisibility(View.GONE);
                    this.likeButtonLayout.setVisibility(View.GONE);
                    this.memberIcon.setVisibility(View.GONE);
                    this.viewGiftLayout.setVisibility(View.VISIBLE);
                    this.giftLayout.setVisibility(View.VISIBLE);
                    this.viewMode = 2;
                    this.scrollStep++;
                    loadGiftImages();
                    this.upArrowIcon.setVisibility(View.VISIBLE);
                    this.arrowFrame.setVisibility(View.VISIBLE);
                    this.giftIcon.setVisibility(View.GONE);
                    this.likeButton.setVisibility(View.GONE);
                    this.ignoreButton.setVisibility(View.GONE);
                    if (partnerGiftMessage != null && !partnerGiftMessage.equals("")) {
                        this.giftTitleText.setText("You gifted a " + partnerGiftName + " to " + partnerName);
                        this.giftMessageText.setText(Html.fromHtml(String.format(context.getString(R.string.gift_message), partnerGiftMessage)));
                        this.giftMessageText.setVisibility(View.VISIBLE);
                    } else {
                        this.giftTitleText.setText("You gifted a " + partnerGiftName + " to " + partnerName);
                        this.giftMessageText.setVisibility(View.GONE);
                    }
                } else if (partnerActionStatus == 4) {
                    this.actionsLayout.setVisibility(RelativeLayout.VISIBLE);
                    this.viewGiftLayout.setVisibility(View.GONE);
                    this.ignoreButtonLayout.setVisibility(View.VISIBLE);
                    this.likeButtonLayout.setVisibility(View.VISIBLE);
                    this.memberIcon.setVisibility(View.VISIBLE);

                    likeViewProfileText.setText(getString(R.string.likegift));
                    likeViewProfileText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.gicn_tick, 0, 0, 0);
                    this.giftLayout.setVisibility(View.VISIBLE);
                    this.viewMode = 2;
                    loadGiftImages();
                    this.upArrowIcon.setVisibility(View.VISIBLE);
                    this.arrowFrame.setVisibility(View.VISIBLE);
                    this.giftIcon.setVisibility(View.VISIBLE);
                    this.likeButton.setVisibility(View.VISIBLE);
                    this.ignoreButton.setVisibility(View.VISIBLE);
                    if (partnerGiftMessage != null && !partnerGiftMessage.equals("")) {
                        this.giftTitleText.setText(partnerName + " has gifted you a " + partnerGiftName + " & says");
                        this.giftMessageText.setText(Html.fromHtml(String.format(context.getString(R.string.gift_message), partnerGiftMessage)));
                        this.giftMessageText.setVisibility(View.VISIBLE);
                    } else {
                        this.giftTitleText.setText(partnerName + " has gifted you a " + partnerGiftName);
                        this.giftMessageText.setVisibility(View.GONE);
                    }
                } else if (partnerActionStatus == 6) {
                    this.bottomActionContainer.setVisibility(View.VISIBLE);
                    this.actionsLayout.setVisibility(RelativeLayout.VISIBLE);

                }
            }


        } else {

            // The feed always uses the like/skip rows, with the same gender split and pulse rule
            // as status 1.
            this.bottomActionContainer.setVisibility(View.GONE);
            this.actionsLayout.setVisibility(RelativeLayout.GONE);

            this.scaleAnim = AnimationUtils.loadAnimation(this, R.anim.scale);

            if (AppHelper.getInstance().getStringValue(context, 1, "MEMBER_GENDER").equals("M")) {
                likeSkipLayout.setVisibility(View.GONE);
                likeSkipMaleLayout.setVisibility(View.VISIBLE);
                if (AppHelper.isRefreshing) {
                    findViewById(R.id.gift_btnFMdrw).startAnimation(scaleAnim);
                } else {
                    findViewById(R.id.gift_btnFMdrw).setVisibility(View.GONE);
                }
            } else {
                likeSkipLayout.setVisibility(View.VISIBLE);
                if (AppHelper.isRefreshing) {
                    findViewById(R.id.gift_btnnew).startAnimation(scaleAnim);
                } else if (!AppHelper.isRefreshing) {
                    findViewById(R.id.gift_btnnew).clearAnimation();
                    findViewById(R.id.gift_btnnew).setVisibility(View.GONE);
                }
            }

        }

    }

    public void loadGiftImages() {
        // The same gift image is loaded into both member icons through ChatViewHelper.
        Picasso.with(context).load(partnerGiftImageUrl).transform(new ChatViewHelper()).into(this.memberIcon);
        Picasso.with(context).load(partnerGiftImageUrl).transform(new ChatViewHelper()).into(this.memberIconSecond);
    }

    /**
     * Inflates one fbvpimglist row per entry. Key 1 reads "page" and "picture" into the interests
     * container; key 2 reads "name" and "photo" into the friends container.
     */
    private void populateFbList(ArrayList<HashMap<String, String>> fbArrList, int key) {
        if (fbArrList != null && fbArrList.size() > 0) {
            LinearLayout fbParentLayout = (LinearLayout) findViewById(R.id.fbinterestcontainer);
            LinearLayout fbParentLayout2 = (LinearLayout) findViewById(R.id.fbfriendscontainer);
            // Only the container of this key is cleared, so the friends pass keeps the interests.
            if (key == 1) fbParentLayout.removeAllViews();
            if (key == 2) fbParentLayout2.removeAllViews();
            for (int t = 0; t < fbArrList.size(); t++) {
                View tmpView = this.inflater.inflate(R.layout.fbvpimglist, null);
                HashMap<String, String> tmpHash = fbArrList.get(t);
                CircularImageView fbImageView = (CircularImageView) tmpView.findViewById(R.id.fbimg);
                TextView fbTextView = (TextView) tmpView.findViewById(R.id.fbtext);
                String fbTextContent = tmpHash.get("page");
                String fbTextImage = tmpHash.get("picture");
                // In self mode every row, for either key, is also written to the likes table with
                // its id, page and picture values.
                if (selfProfileMode == 1) {
                    ContentValues values = new ContentValues();
                    values.put("MEMBERID", AppHelper.getInstance().getStringValue(context, 1, "MEMBER_ID"));
                    values.put("id", tmpHash.get("id"));
                    values.put("page", tmpHash.get("page"));
                    values.put("picture", tmpHash.get("picture"));
                    this.profileDb.insertLikes(values);
                }
                if (key == 2) {
                    fbTextContent = tmpHash.get("name");
                    fbTextImage = tmpHash.get("photo");
                }
                fbTextView.setText(fbTextContent);
                fbTextView.setTypeface(AppHelper.appTypeface);
                // Images are resized to the viewprofile photo dimensions before the ChatViewHelper
                // transform.
                Picasso.with(this.context).load(fbTextImage).resizeDimen(R.dimen.viewprofile_phowidth, R.dimen.viewprofile_phoheight).transform(new ChatViewHelper()).into(fbImageView);
                if (key == 1) {
                    fbParentLayout.addView(tmpView);

                } else if (key == 2) {
                    fbParentLayout2.addView(tmpView);
                }
            }
        }
    }

    // Sends a like ("1"), ignore ("2") or decide-later ("3") action for the current partner
    private void sendAction(String buttonCtrl) {
        if (AppHelper.getInstance().isNetworkAvailable(context)) {
            if (partnerValidated == null) partnerValidated = "";
            if (partnerPhotoAvailable == null) partnerPhotoAvailable = "";

            // Rejected accounts, with "3", "4" or "5" in either status, get the validation dialog
            // and no action is sent.
            if (partnerValidated.equals("3") || partnerValidated.equals("4") || partnerValidated.equals("5") || partnerPhotoAvailable.equals("3") || partnerPhotoAvailable.equals("4") || partnerPhotoAvailable.equals("5")) {
                AppHelper.getInstance().showStyledDialog(context, partnerValidatedMessage, "FROMVP", "REJECTED");
            } else {
                AppHelper.getInstance().logError("ACTIONEDID",partnerId);
                // The id is recorded before the request so the next top-up's REMAINID list
                // includes it.
                actedPartnerIds.add(partnerId);
                final HashMap<String, String> params = new HashMap<>();
                params.put("PARTNERID", partnerId);
                params.put("ACTIONTYPE", buttonCtrl);

                // Sends the partner's likes count, friends count and scores along with the action
                // type.
                params.put("MUTLIKES", partnerLikesCount);
                params.put("MUTFRIENDS", partnerFriendsCount);
                params.put("MIMASCORE", partnerScores);
                params.put("APITYPE", "1");
                if (giftSent) params.put("GIFT", "1");
                if (buttonCtrl.equals("1")) {
                    AppHelper.getInstance().reportAnalytics(context, 3, null, "MatchesEvent1");
                } else if (buttonCtrl.equals("2")) {
                    if(giftSent) AppHelper.getInstance().reportAnalytics(context, 3, null, "MatchesEvent2");
                    else AppHelper.getInstance().reportAnalytics(context, 3, null, "View_Gift_Decline");
                } else if (buttonCtrl.equals("3")) {
                    AppHelper.getInstance().reportAnalytics(context, 3, null, "MatchesEvent5");
                }
                workHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        ApiUrl appURLObject = new ApiUrl(1);
                        // Runs on AsyncTask's thread pool, so it does not queue behind a matches
                        // task started with execute(), which uses the serial executor.
                        new ApiRequestTask(MyHomeActivity.this.context, RequestParamsBuilder.buildParams(context, 13, params), 13, resultReceiver, appURLObject.appendEndpoint(13)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, AppConfig.postMethod);
                    }
                });
                // These flags are set before leaving, because onBackPressed reads them to build
                // the list result.
                if (buttonCtrl.equals("1")) likeActionTaken = 1;
                actionTaken = 1;
                // A page opened from any list (fromActivity set) leaves through onBackPressed for
                // every value; the feed shows the next match instead.
                if (fromActivity != null) {
                    if (fromActivity.equals("2")) { // likes received list page
                        this.onBackPressed();
                    } else if (fromActivity.equals("3")) { // view Later

                        this.onBackPressed();
                    } else if (fromActivity.equals("4")) { // ignore List Page
                        this.onBackPressed();
                    } else if (fromActivity.equals("7")) {
                        this.onBackPressed();
                    } else{
                        this.onBackPressed();
                    }
                } else showNextMatch();
            }
        } else {
            AppHelper.getInstance().showToast(context, getResources().getString(R.string.connect_internet));
        }
    }

    /**
     * Requests one profile (type 5) for partnerId with APITYPE 2 and the last list type as
     * BUTTONCTRL. The handler and receiver are recreated first; the reply is bound in onResult.
     * The card is hidden even when offline, where only a toast follows.
     */
    private void fetchProfile() {
        cardViewHolder.setVisibility(View.GONE);
        if (AppHelper.getInstance().isNetworkAvailable(context)) {
            workHandler = new Handler();
            resultReceiver = new OverrideResultReceiver(workHandler);
            resultReceiver.setListener(this);
            final HashMap<String, String> params = new HashMap<>();
            params.put("OPPMEMBERID", this.partnerId);
            params.put("APITYPE", "2");
            params.put("BUTTONCTRL", ListallActivity.lastListType);
            // Marks that a profile request has been made, in the static firstLoad.
            firstLoad = Boolean.FALSE;
            workHandler.post(new Runnable() {
                @Override
                public void run() {
                    ApiUrl appURLObject = new ApiUrl(1);
                    profileTask = new ApiRequestTask(MyHomeActivity.this.context, RequestParamsBuilder.buildParams(context, 5, params), 5, resultReceiver, appURLObject.appendEndpoint(5));
                    profileTask.execute(AppConfig.postMethod);
                }
            });
        } else {
            AppHelper.getInstance().showToast(context, getResources().getString(R.string.connect_internet));
        }
    }

    /**
     * Starts the slide-down and hides the panel at once; the listener clears the animation at its
     * end. scrollStep and viewMode go back to 1, and the layouts disabled by showGiftPanel are
     * enabled again.
     */
    private void slideGiftPanelDown() {
        AppHelper.getInstance().reportAnalytics(context, 3, null, "AnonymousOn");
       slideAnim = null;
        slideAnim = AnimationUtils.loadAnimation(context, R.anim.slide_down);
        slideAnim.setDuration(600);
        giftLayout.startAnimation(slideAnim);
        slideAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                giftLayout.clearAnimation();

            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }
        });
        giftLayout.setVisibility(View.GONE);
        scrollStep = 1;
        viewMode = 1;
        AppHelper.getInstance().enableViews(fullContentLayout);
        AppHelper.getInstance().enableViews(actionsLayout);
    }

    /**
     * Slides the gift panel up over 600 ms, scrolls the page to the top and disables the content
     * behind it. Raising scrollStep blocks page scrolling until slideGiftPanelDown resets it.
     */
    private void showGiftPanel() {
        slideAnim = null;
        slideAnim = AnimationUtils.loadAnimation(context, R.anim.slide_up);
        slideAnim.setDuration(600);
        giftLayout.startAnimation(slideAnim);
        giftLayout.setVisibility(View.VISIBLE);
        scrollStep++;
        parallaxScroll.fullScroll(View.FOCUS_UP);
        AppHelper.getInstance().disableViews(fullContentLayout);
        AppHelper.getInstance().disableViews(actionsLayout);
        viewMode = 2;
    }

    LinearLayout arrowFrame;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Press-down only shrinks the button; the action runs on release.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            switch (v.getId()) {
                case R.id.ignore_btnFM:
                case R.id.ignore_btn:
                    v.startAnimation(pressDownAnim);
                    break;
                case R.id.gift_btnFM:
                case R.id.gift_btn:
                    v.startAnimation(pressDownAnim);
                    break;
                case R.id.like_btnFM:
                case R.id.like_btn:
                    v.startAnimation(pressDownAnim);
                    break;
                case R.id.chat_btn:
                    v.startAnimation(pressDownAnim);
                    break;
                default:
                    break;
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            switch (v.getId()) {
                case R.id.ignore_btnFM:
                case R.id.ignore_btn:
                    v.startAnimation(pressUpAnim);
                    // Releasing an ignore button sends action "2".
                    sendAction("2");
                    break;
                case R.id.gift_btnFM:
                case R.id.gift_btn:
                    v.startAnimation(pressUpAnim);
                    // Unless the account is rejected, the gift buttons open SendGift with code
                    // 10001. The pulse flag is cleared before leaving, and onActivityResult hides
                    // the pulsing buttons on either outcome.
                    if(AppHelper.getInstance().isNetworkAvailable(context)) {
                        if (partnerValidated == null) partnerValidated = "";
                        if (partnerPhotoAvailable == null) partnerPhotoAvailable = "";
                        if (partnerValidated.equals("3") || partnerValidated.equals("4") || partnerValidated.equals("5") || partnerPhotoAvailable.equals("3") || partnerPhotoAvailable.equals("4") || partnerPhotoAvailable.equals("5")) {
                            AppHelper.getInstance().showStyledDialog(context, partnerValidatedMessage, "FROMVP", "REJECTED");
                            // Leaves the switch after the rejection dialog, so SendGift is not
                            // opened.
                            break;
                        } else {
                            if (v.getId() == R.id.gift_btn)
                                AppHelper.getInstance().reportAnalytics(context, 3, null, "SendGiftMatches");
                            else
                                AppHelper.getInstance().reportAnalytics(context, 3, null, "SendGiftMatchesforMale");

                            AppHelper.isRefreshing = false;
                            Intent intentgift = new Intent(this.context, SendGift.class);
                            intentgift.putExtra("PartnerId", partnerId);
                            intentgift.putExtra("PartnerImage", partnerImage);
                            intentgift.putExtra("PartnerName", partnerName);
                            intentgift.putExtra("FromPage", "MATCHES");

                            startActivityForResult(intentgift, 10001);
                            overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);
                        }
                    }
                    else {
                        AppHelper.getInstance().showToast(context, getString(R.string.connect_internet));
                    }
                    break;
                case R.id.like_btnFM:
                case R.id.like_btn:
                    // Releasing a like button opens MatchifiedPop first when flagged, then sends
                    // action "1".
                    v.startAnimation(pressUpAnim);
                    if(matchifiedPopupFlag != null && matchifiedPopupFlag.equals("1")) {
                        Intent intent = new Intent(context, MatchifiedPop.class);
                        intent.putExtra("PartnerId", partnerId);
                        intent.putExtra("PartnerImage", partnerImage);
                        intent.putExtra("PartnerName", partnerName);
                        intent.putExtra("PartnerAge",partnerAge);
                        startActivity(intent);
                    }
                    sendAction("1");
                    break;
                case R.id.chat_btn:
                    // Opens chat with the partner's id, image and age; without network it only
                    // shows a toast.
                    v.startAnimation(pressUpAnim);
                    if (AppHelper.getInstance().isNetworkAvailable(context)) {
                        Intent intenti = new Intent(context, ChatActivity.class);
                        intenti.putExtra("PartnerId", partnerId);
                        intenti.putExtra("PartnerImage", partnerImage);
                        intenti.putExtra("PartnerAge", partnerAge);

                        startActivity(intenti);
                        overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);
                    } else
                        AppHelper.getInstance().showToast(context, getResources().getString(R.string.connect_internet));

                    break;
                default:
                    break;
            }
        }
        // Returning false does not consume the event, so the button's own touch handling still
        // runs after these animations.
        return false;
    }
}
