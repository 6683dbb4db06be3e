/*
 * Shows one partner's profile as a page of a pager and lets the member like, ignore, defer, gift,
 * chat with or report that partner. onCreateView binds the views and calls loadMatchData, which
 * posts a payload-type-5 request through ApiRequestTask to this page's OverrideResultReceiver;
 * onResult then runs parseProfile, bindProfileViews and applyActionState in that order. sendAction
 * and fetchPartnerDetails post types 13 and 51 on the same handler and receiver, so loadMatchData
 * must have run first. The partner id is always read from AppHelper.navigationHistory at
 * listIndex, and a finished action removes that entry and tells the host activity, a
 * PagerActionListener, what to show next. viewState and panelState track the gift panel, which
 * freezes scrolling and disables the content while open.
 */
package com.caldelix.Mod_PrevNext;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.SpannableString;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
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
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.caldelix.AppHelper;
import com.caldelix.CustomTypefaceSpan;
import com.caldelix.Mod_Chat.ChatActivity;
import com.caldelix.Mod_EditProfile.EditProfileActivity;
import com.caldelix.Mod_EnlargePhoto.EnlargePhotoActivity;
import com.caldelix.Mod_Listall.ListallActivity;
import com.caldelix.Mod_Matches.MyHomeActivity;
import com.caldelix.Mod_Misc.ReportAbuse;
import com.caldelix.R;
import com.caldelix.SendGift;
import com.caldelix.config.AppConfig;
import com.caldelix.httpservice.ApiRequestTask;
import com.caldelix.httpservice.ApiUrl;
import com.caldelix.httpservice.RequestParamsBuilder;
import com.caldelix.response.FacebookFriendsResponse;
import com.caldelix.response.ProfileResponse;
import com.caldelix.response.ResponseParser;
import com.caldelix.httpservice.OverrideResultReceiver;
import com.caldelix.views.CenterCropTransform;
import com.caldelix.views.ChatViewHelper;
import com.caldelix.views.CircularImageView;
import com.caldelix.views.ParallaxScrollView;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Acts as the click, touch and API-result listener for its own page: onCreateView registers it on
 * the action views and buttons, and loadMatchData registers selfRef on the receiver, so onClick
 * and onTouch dispatch on the view id and onResult dispatches on the payload type of the request
 * that replied.
 */
public class ViewProfileFragment extends Fragment implements View.OnClickListener, View.OnTouchListener, OverrideResultReceiver.ResultListener {
    /**
     * photoUrls belongs to this page, so the enlarge-photo screen gets this profile's photos even
     * when a neighbouring page loaded later. The statics below are shared by every instance.
     */
    public ArrayList<String> photoUrls;
    /**
     * Set to 1 when the shown profile is the member's own; this class only reads it. At 1,
     * updateMenuItems hides report and decide-later and shows edit profile, both friends-count
     * dialogs use the self wording, and the education badge dialog takes the member's own pronoun
     * instead of the partner's.
     */
    public static int isOwnProfile = 0;
    public static HashMap<Integer, Integer> positionMap = new HashMap<>();
    public static boolean refreshRequired = Boolean.FALSE;
    public static boolean profileUpdated = Boolean.FALSE;
    public static boolean photoUpdated = Boolean.FALSE;
    public static boolean giftUpdated = Boolean.FALSE;
    public static String selectedPartnerId = "";
    public static String selectedAction = "";
    public static boolean chatOpened = Boolean.FALSE;
    //UI Elements
    FrameLayout matchesRoot;

    /**
     * Reloaded on every open and close of the gift panel, so only the latest slide animation is
     * held here.
     */
    Animation slideAnimation;
    /**
     * Both scale animations are built once in onCreateView and shared by every image button in
     * onTouch; because they fill after, a pressed button stays at 0.7 of its size until the
     * release starts the scale-up.
     */
    Animation scaleDownAnimation;
    Animation scaleUpAnimation;

    RelativeLayout giftRelLayout;
    RelativeLayout chatRelLayout;
    RelativeLayout profilePhotoLayout;
    RelativeLayout fullContentLayout;
    RelativeLayout giftLayout;
    RelativeLayout actionLayout;
    RelativeLayout likeSkipLayout;
    RelativeLayout likeSkipMaleLayout;

    ImageButton ignoreButton;
    ImageButton chatButton;
    ImageButton giftButton;
    ImageButton likeButton;
    ImageButton ignoreButtonMale;
    ImageButton giftButtonMale;
    ImageButton likeButtonMale;

    LinearLayout giftActionButton;
    Button likeActionButton1;
    Button ignoreActionButton1;
    LinearLayout interestSection;
    LinearLayout commonFriendsSection;
    LinearLayout educationContainer;
    LinearLayout chatButtonContainer;
    LinearLayout likeActionContainer;
    LinearLayout ignoreActionContainer;
    LinearLayout viewGiftButtonContainer;
    LinearLayout bottomActionContainer;
    LinearLayout arrowFrame;
    LinearLayout incomeContainer;
    LinearLayout sportsTagsContainer;
    LinearLayout foodTagsContainer;
    LinearLayout musicTagsContainer;
    LinearLayout lifestyleTagsContainer;
    ImageView downArrow;
    ImageView upArrow;
    ImageView identityIcon;
    ImageView educationIcon;
    ImageView facebookIcon;
    ImageView giftIcon;
    ImageView memberIcon;
    ImageView memberIcon1;
    ImageView profilePicView;
    TextView photoCountText;
    TextView friendsText;
    TextView giftTextId;
    TextView giftMessageText;
    TextView likeViewText;
    TextView incomeText;
    TextView sportsTagsText;
    TextView foodTagsText;
    TextView musicTagsText;
    TextView lifestyleTagsText;
    PopupMenu moreMenu;
    Menu menu;
    //Navigation Menu Elements
    ImageView moreMenuButton;

    ProgressBar progressBar;

    HorizontalScrollView interestScroll;
    HorizontalScrollView commonFriendsScroll;

    TextView nameText;
    TextView ageText;
    TextView locationText;
    TextView bioText;
    TextView motherTongueText;
    TextView religionText;
    TextView heightText;
    TextView educationText;
    TextView occupationText;
    LinearLayout interestContainer;
    LinearLayout commonFriendsContainer;
    ParallaxScrollView profileScrollView;

    String photoUrl;
    String matchifiedPopup;
    String partnerName;
    String age;
    String location;
    String bio;
    String bioValidated;
    String motherTongue;
    String religion;
    String height;
    String education;
    String occupation;
    String photoCount;
    String mutualFriendsCount;
    String friendsCount;
    String likesCount;
    String tags;
    String trustBadgeStatus;
    String maritalStatus;
    String incomeDetails;
    String sportsTags;
    String musicTags;
    String foodTags;
    String lifestyleTags;
    String matchScore;
    String validatedStatus;
    String photoAvailable;
    String rejectedMessage;
    String giftedStatus;
    String giftName;
    String giftImageUrl;
    String giftMessage;
    String tagSummary = "";
    String pageType = "1";
    String detailsText = "";

    int scrollPosition = 0;
    int photoPosition = 0;
    int touchCount = 0;
    int pageCount = 0;
    int pageNumber = 1;

    /**
     * Photo URL lists keyed by category, taken as they come from the profile reply; parseProfile
     * copies only the PHOTOURL list into photoUrls, the other categories are not used here.
     */
    public HashMap<String, ArrayList<String>> photoDetails;

    /**
     * Action code of the most recent sendAction call. onResult only learns the payload type, so
     * case 13 reads this field to tell a like ("1") from an ignore or a deferral.
     */
    String actionType;
    ApiRequestTask actionTask;

    /**
     * ACTIONSTAT from the profile reply. applyActionState turns it into the set of visible action
     * controls and decides whether the gift panel opens at once; values 0 to 6 are handled and any
     * other value leaves every control as the layout defines it.
     */
    int actionStatus;

    Switch switchToggle;
    LayoutInflater inflater;

    /**
     * listIndex is never changed after creation, while the removals in onActivityResult and
     * onResult shift every later entry of navigationHistory down by one position.
     */
    int listIndex;
    /**
     * The same object as this; both constructors set it, and loadMatchData registers it as the
     * result listener.
     */
    ViewProfileFragment selfRef;

    ArrayList<HashMap<String, String>> likesList;
    ArrayList<HashMap<String, String>> mutualFriendsList;

    boolean isLoading = false;
    boolean isAnimating = false;
    /**
     * Set when the like button inside the received-gift panel is tapped and never cleared
     * afterwards, so that request and every later sendAction from this page add GIFT=1 to their
     * parameters.
     */
    boolean giftSent = false;
    /**
     * 1 while the gift panel is closed. showGiftPanel and action status 3 add one,
     * slideOutGiftPanel puts it back to 1, and the scroll view's touch listener lets the page
     * scroll only while it is 1.
     */
    int viewState = 1;
    ArrayList<String> partnerIds = new ArrayList<String>();
    Boolean flagBoxed = Boolean.FALSE;
    /**
     * Shared by sendAction and fetchPartnerDetails: each call replaces the field with a new
     * non-cancelable dialog, and onResult dismisses whichever one is stored when a type 13 or 51
     * reply arrives.
     */
    ProgressDialog progressDialog;
    final Handler uiHandler = new Handler();

    private String partnerIdArg;
    String partnerId;
    /**
     * Source of the list that opened this page. With "2", a like opens chat in onResult instead of
     * advancing the pager; "1", "3" and "4" keep updateMenuItems from making decide-later visible.
     */
    String sourceType;

    View rootView;

    //Context
    Context context;

    //SharedData Values
    private HashMap<String, String> memberData;

    //ApiHandlers
    private Handler handler;
    /**
     * Created only in loadMatchData together with handler; every request of this page names it as
     * its receiver, which is how each reply reaches onResult.
     */
    private OverrideResultReceiver resultReceiver;
    /**
     * 1 while the gift panel is closed, 2 while it is open. A tap on the profile photo opens the
     * enlarged photos only at 1 and closes the panel at 2.
     */
    private int panelState = 1;

    /**
     * The partner id is kept twice (partnerIdArg, partnerId): both hold the tapped partner, not this
     * page's. listIndex is the position in AppHelper.navigationHistory, and the requests, gift and
     * chat intents read this page's id from there. They are kept in the arguments too, because
     * the system re-creates the fragment (rotation, process restore) with the no-argument
     * constructor; onCreate reads them back.
     */
    public ViewProfileFragment()
    {
        // loadMatchData passes selfRef, not this, to the receiver, so the no-argument constructor
        // used on re-creation has to set it as well.
        selfRef=this;
    }

    public ViewProfileFragment(String partnerId,int index,String strSourceType)
    {
        partnerIdArg=partnerId;
        this.partnerId=partnerId;
        listIndex=index;
        sourceType = strSourceType;
        selfRef=this;
        // The keys PARTNERID, LISTINDEX and SOURCETYPE must stay identical to the ones onCreate
        // reads back, or a re-created page loses its position and source.
        Bundle arguments = new Bundle();
        arguments.putString("PARTNERID", partnerId);
        arguments.putInt("LISTINDEX", index);
        arguments.putString("SOURCETYPE", strSourceType);
        setArguments(arguments);
    }

    /**
     * Restores the three values from the arguments on every creation, including the first one, so
     * a page needs the arguments that the three-argument constructor stores.
     */
    public void onCreate(Bundle bundle){
        super.onCreate(bundle);
        partnerIdArg=partnerId=getArguments().getString("PARTNERID");
        listIndex=getArguments().getInt("LISTINDEX");
        sourceType=getArguments().getString("SOURCETYPE");
    }

    /**
     * Builds the page in this order: inflate, read the member's stored values, prepare the popup
     * menu, start the profile request, then bind views and listeners. Starting the request before
     * the bindings works because loadMatchData only posts it on a Handler of this thread; the post
     * runs after onCreateView returns, so every view field is bound before onResult can fill them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        //Assigning roots
        rootView = inflater.inflate(R.layout.activity_viewprofileadapter, container, false);
        context = getActivity();
        // Kept in a field for populateConnections, which inflates one row view per interest or
        // mutual friend.
        this.inflater=getActivity().getLayoutInflater();
        //Load the member's own details
        ArrayList<String> sharedFields=new ArrayList<>(Arrays.asList("MEMBER_ID","MEMBER_GENDER","MEMBER_PHOTOMAIN"));
        // Of the three stored values only MEMBER_GENDER is read later, by the education badge
        // dialog to pick a pronoun.
        memberData = AppHelper.getInstance().getStrings(getActivity(), 1, sharedFields);

        //Navigation Bindings
        moreMenuButton = (ImageView) rootView.findViewById(R.id.nav_more);

        //More menu
        moreMenu = new PopupMenu(getActivity(), moreMenuButton);

        // Inflate our menu from a resource file
        moreMenu.getMenuInflater().inflate(R.menu.menu_matchesnewscreen, moreMenu.getMenu());

        menu = moreMenu.getMenu();

        MenuItem item1, item2,item3;

        // One span carrying the font loaded from assets is applied over the full length of each of
        // the three menu titles, so all items of the popup share that typeface.
        Typeface yourTypeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Neris-Light.ttf");
        SpannableString s;
        CustomTypefaceSpan yourCustomTypefaceSpan = new CustomTypefaceSpan("", yourTypeface);
        item1 = menu.findItem(R.id.action_decidelater);
        s = new SpannableString(item1.getTitle());
        s.setSpan(yourCustomTypefaceSpan, 0, s.length(), 0);
        item1.setTitle(s);

        item2 = menu.findItem(R.id.action_report);
        s = new SpannableString(item2.getTitle());
        s.setSpan(yourCustomTypefaceSpan, 0, s.length(), 0);
        item2.setTitle(s);

        item3 = menu.findItem(R.id.editProfile);
        s = new SpannableString(item3.getTitle());
        s.setSpan(yourCustomTypefaceSpan, 0, s.length(), 0);
        item3.setTitle(s);

        //Request the partner's profile details
        loadMatchData();

        //View Profile Bindings
        nameText = (TextView) rootView.findViewById(R.id.member_name);
        ageText = (TextView) rootView.findViewById(R.id.member_age);
        locationText = (TextView) rootView.findViewById(R.id.member_location);
        bioText = (TextView) rootView.findViewById(R.id.member_info);
        motherTongueText = (TextView) rootView.findViewById(R.id.member_mothertongue);
        religionText = (TextView) rootView.findViewById(R.id.member_religion);
        heightText = (TextView) rootView.findViewById(R.id.member_height);
        educationText = (TextView) rootView.findViewById(R.id.member_education);
        occupationText = (TextView) rootView.findViewById(R.id.member_occupation);
        interestContainer = (LinearLayout) rootView.findViewById(R.id.fbinterestcontainer);
        commonFriendsContainer = (LinearLayout) rootView.findViewById(R.id.fbfriendscontainer);
        photoCountText = (TextView) rootView.findViewById(R.id.viewprofilephotocount);
        friendsText = (TextView) rootView.findViewById(R.id.friendstxt);
        profilePicView = (ImageView) rootView.findViewById(R.id.profilePic);

        identityIcon = (ImageView) rootView.findViewById(R.id.icn_identy_1);
        educationIcon = (ImageView) rootView.findViewById(R.id.icn_education_1);
        facebookIcon = (ImageView) rootView.findViewById(R.id.icn_fb);

        interestSection = (LinearLayout) rootView.findViewById(R.id.fbinterestsection);
        interestSection = (LinearLayout) rootView.findViewById(R.id.fbinterestsection);
        commonFriendsSection = (LinearLayout) rootView.findViewById(R.id.fbcommonfriendsection);
        educationContainer = (LinearLayout) rootView.findViewById(R.id.education_container);
        likeActionContainer = (LinearLayout) rootView.findViewById(R.id.actionlikebtn);
        ignoreActionContainer = (LinearLayout) rootView.findViewById(R.id.actionignorebtn);
        viewGiftButtonContainer = (LinearLayout) rootView.findViewById(R.id.actionviewgift);
        giftActionButton = (LinearLayout) rootView.findViewById(R.id.actiongiftbtn);


        likeActionButton1 = (Button) rootView.findViewById(R.id.actionlikebtn1);
        ignoreActionButton1 = (Button) rootView.findViewById(R.id.actionignorebtn1);
        chatButtonContainer = (LinearLayout) rootView.findViewById(R.id.actionchatbtn);
        matchesRoot = (FrameLayout) rootView.findViewById(R.id.matchesvproot);
        profileScrollView = (ParallaxScrollView) rootView.findViewById(R.id.parallaxScrollView);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBarLayout);

        profilePhotoLayout = (RelativeLayout) rootView.findViewById(R.id.profilephoto);
        fullContentLayout = (RelativeLayout) rootView.findViewById(R.id.vpfullcontent);
        actionLayout = (RelativeLayout) rootView.findViewById(R.id.xyz);

        giftActionButton.setOnClickListener(this);
        // Hidden here and made visible again only by applyActionState for action status 2.
        giftActionButton.setVisibility(View.GONE);

        giftLayout = (RelativeLayout) rootView.findViewById(R.id.vpfullGift);

        upArrow = (ImageView) rootView.findViewById(R.id.aniup);
        arrowFrame = (LinearLayout) rootView.findViewById(R.id.arrowframe);

        downArrow = (ImageView) rootView.findViewById(R.id.anidown);
        likeViewText = (TextView) rootView.findViewById(R.id.like_viewprofile);

        bottomActionContainer = (LinearLayout) rootView.findViewById(R.id.bottomactioncontainer);
        memberIcon = (ImageView) rootView.findViewById(R.id.member_icon);
        memberIcon1 = (ImageView) rootView.findViewById(R.id.member_icon1);
        giftIcon = (ImageView) rootView.findViewById(R.id.gift_icon);
        giftTextId = (TextView) rootView.findViewById(R.id.gifttextid);
        giftMessageText = (TextView) rootView.findViewById(R.id.gifttextmessage);

        interestScroll = (HorizontalScrollView) rootView.findViewById(R.id.interestlist);
        commonFriendsScroll = (HorizontalScrollView) rootView.findViewById(R.id.commonfriendslist);

        incomeContainer = (LinearLayout) rootView.findViewById(R.id.income_container);
        incomeText = (TextView) rootView.findViewById(R.id.member_income);

        sportsTagsContainer = (LinearLayout) rootView.findViewById(R.id.tags_sports_container);
        sportsTagsText = (TextView) rootView.findViewById(R.id.member_sports_tags);

        foodTagsContainer = (LinearLayout) rootView.findViewById(R.id.tags_food_container);
        foodTagsText = (TextView) rootView.findViewById(R.id.member_food_tags);

        musicTagsContainer = (LinearLayout) rootView.findViewById(R.id.tags_music_container);
        musicTagsText = (TextView) rootView.findViewById(R.id.member_music_tags);

        lifestyleTagsContainer = (LinearLayout) rootView.findViewById(R.id.tags_lifestyle_container);
        lifestyleTagsText = (TextView) rootView.findViewById(R.id.member_lifestyle_tags);

        likeSkipLayout=(RelativeLayout)rootView.findViewById(R.id.like_skip_imagebtn);
        likeSkipMaleLayout=(RelativeLayout)rootView.findViewById(R.id.like_skip_ImageBtnForMale);

        chatRelLayout = (RelativeLayout) rootView.findViewById(R.id.rel_chat);
        giftRelLayout = (RelativeLayout) rootView.findViewById(R.id.rel_gift);
        ignoreButton = (ImageButton) rootView.findViewById(R.id.ignore_btn);
        giftButton = (ImageButton) rootView.findViewById(R.id.gift_btn);
        chatButton = (ImageButton) rootView.findViewById(R.id.chat_btn);
        likeButton = (ImageButton) rootView.findViewById(R.id.like_btn);

        ignoreButtonMale = (ImageButton) rootView.findViewById(R.id.ignore_btnFM);
        giftButtonMale = (ImageButton) rootView.findViewById(R.id.gift_btnFM);
        likeButtonMale = (ImageButton) rootView.findViewById(R.id.like_btnFM);
        //Show the loader until the profile arrives
        progressBar.setVisibility(View.VISIBLE);
        // bindProfileViews swaps these two back once the profile is bound; if the reply is missing
        // or fails to parse, the loader stays visible and the content stays hidden.
        profileScrollView.setVisibility(View.GONE);

        //Event handlers
        fullContentLayout.setOnClickListener(this);
        profilePicView.setOnClickListener(this);
        likeActionContainer.setOnClickListener(this);
        likeActionButton1.setOnClickListener(this);
        viewGiftButtonContainer.setOnClickListener(this);
        ignoreActionContainer.setOnClickListener(this);
        ignoreActionButton1.setOnClickListener(this);
        giftTextId.setOnClickListener(this);

        upArrow.setOnClickListener(this);
        viewGiftButtonContainer.setOnClickListener(this);
        downArrow.setOnClickListener(this);
        memberIcon.setOnClickListener(this);

        // load the animation
        scaleDownAnimation = new ScaleAnimation(
                (float)1.0, (float)0.7, // Start and end values for the X axis scaling
                (float)1.0, (float)0.7, // Start and end values for the Y axis scaling
                Animation.RELATIVE_TO_SELF, // Pivot point of X scaling
                (float)0.5, // Pivot point of X scaling
                Animation.RELATIVE_TO_SELF, // Pivot point of Y scaling
                (float)0.5); // Pivot point of Y scaling
        // Both scale animations last 200 ms and scale about the view's centre between 1.0 and 0.7,
        // one shrinking on press and the other growing back on release.
        scaleDownAnimation.setDuration(200);
        scaleDownAnimation.setFillAfter(true);
        scaleUpAnimation = new ScaleAnimation(
                (float)0.7, (float)1.0, // Start and end values for the X axis scaling
                (float)0.7, (float)1.0, // Start and end values for the Y axis scaling
                Animation.RELATIVE_TO_SELF, // Pivot point of X scaling
                (float)0.5, // Pivot point of X scaling
                Animation.RELATIVE_TO_SELF, // Pivot point of Y scaling
                (float)0.5); // Pivot point of Y scaling
        scaleUpAnimation.setDuration(200);
        scaleUpAnimation.setFillAfter(true);

        //Binding event listeners
        chatButton.setOnTouchListener(this);
        giftButton.setOnTouchListener(this);
        likeButton.setOnTouchListener(this);
        ignoreButton.setOnTouchListener(this);
        ignoreButtonMale.setOnTouchListener(this);
        giftButtonMale.setOnTouchListener(this);
        likeButtonMale.setOnTouchListener(this);

        // This chat entry reads the partner id from navigationHistory at listIndex, as chat_btn in
        // onTouch does.
        chatButtonContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppHelper.getInstance().isNetworkAvailable(getActivity())) {
                    Intent intent = new Intent(getActivity(), ChatActivity.class);
                    intent.putExtra("PartnerId", AppHelper.navigationHistory.get(listIndex).toString());
                    intent.putExtra("PartnerImage", photoUrl);
                    startActivity(intent);
                } else {
                    AppHelper.getInstance().showToast(getActivity(), getString(R.string.connect_internet));
                }
            }
        });

        //Set up more options popup menu
        moreMenuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Visibility of the menu items is recomputed just before each show, so the menu
                // reflects isOwnProfile and sourceType as they are at the moment of the tap.
                updateMenuItems();
                // The item listener is set again on every tap of the menu button; each call
                // replaces the previous listener rather than adding another.
                moreMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        // The connectivity check wraps every item, so without a network even edit
                        // profile only shows the toast.
                        if (AppHelper.getInstance().isNetworkAvailable(getActivity())) {

                            switch (menuItem.getItemId()) {
                                case R.id.editProfile:
                                    AppHelper.getInstance().reportAnalytics(getActivity(), 3, null, "EditProfileLink3", new String[]{});
                                    Intent intent = new Intent(getActivity(), EditProfileActivity.class);
                                    startActivity(intent);
                                    break;
                                case R.id.action_decidelater:
                                    // Decide later is action code 3 and goes through the same
                                    // sendAction path as like and ignore, including the validation
                                    // check and the blocking dialog.
                                    sendAction("3");
                                    break;
                                case R.id.action_report:
                                    AppHelper.getInstance().reportAnalytics(context, 3, null, "Report Userprenxt", new String[]{});
                                    Intent intent1 = new Intent(getActivity(), ReportAbuse.class);
                                    intent1.putExtra("PARTNERID", AppHelper.navigationHistory.get(listIndex).toString());
                                    // Request code 10000 is shared with the gift screen, so a
                                    // RESULT_OK from the report screen also removes this partner
                                    // and moves the pager on in onActivityResult.
                                    startActivityForResult(intent1, 10000);
                                    break;
                                default:
                                    break;
                            }
                        } else {
                            AppHelper.getInstance().showToast(getActivity(), getString(R.string.connect_internet));
                        }
                        // Returns true for every item, including the default branch, so each click
                        // is treated as handled.
                        return true;
                    }
                });
                moreMenu.show();
            }
        });

        // While viewState is 1 the listener returns false and the scroll view scrolls as usual;
        // once the gift panel has opened it returns true, which consumes the touch and keeps the
        // page still beneath the panel.
        profileScrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (viewState == 1) {
                    return false;
                } else {
                    return true;
                }
            }
        });

        //Applying Font
        AppHelper.getInstance().applyFont(context, rootView);
        return rootView;
    }

    /**
     * Creates the handler and receiver that every request of this page uses, then, if the network
     * is up, posts the profile request as payload type 5 with APITYPE 2; onResult parses a type 5
     * reply only when its APITYPE is 2. Without a network only a toast is shown and the loader set
     * in onCreateView stays visible.
     */
    private void loadMatchData() {
        //Initializing a handler for interacting between methods
        handler = new Handler();
        // The receiver is created only here, with or without the network. fetchPartnerDetails
        // and sendAction post on this same handler and report to this receiver.
        resultReceiver = new OverrideResultReceiver(handler);
        resultReceiver.setListener(selfRef);
        if (AppHelper.getInstance().isNetworkAvailable(getActivity())) {
            //Assigning value to params
            final HashMap<String, String> params = new HashMap<String, String>();
            // The opposite member id comes from the shared navigation history at listIndex, not
            // from partnerIdArg; BUTTONCTRL passes on the list type last shown in ListallActivity.
            params.put("OPPMEMBERID", AppHelper.navigationHistory.get(listIndex).toString());
            params.put("APITYPE", "2");
            params.put("BUTTONCTRL", ListallActivity.lastListType);

            // Posting defers the request to a later pass of this thread's message loop, after
            // onCreateView has finished binding the views.
            handler.post(new Runnable() {

                @Override
                public void run() {
                    String methodTypeCall = AppConfig.postMethod;
                    //Setting up the url for the api call
                    int requestPayloadType = 5;
                    ApiUrl apiUrl = new ApiUrl(1);
                    // The endpoint is chosen by the payload type, and the same number is handed to
                    // the task so that onResult can tell which request replied.
                    String hostUrl = apiUrl.appendEndpoint(requestPayloadType);
                    //Passing api parameters to the asynchronous task and pull in the data.
                    ApiRequestTask apiRequestTask = new ApiRequestTask(getActivity(),
                            RequestParamsBuilder.buildParams(getActivity(), requestPayloadType, params),
                            requestPayloadType, resultReceiver, hostUrl
                    );
                    apiRequestTask.execute(methodTypeCall);
                }
            });

        } else {
            AppHelper.getInstance().showToast(getActivity(), getResources().getString(R.string.connect_internet));
        }
    }

    //Hide the gift panel
    private void slideOutGiftPanel() {
        // Closes the gift panel: starts the slide-down, hides the panel at once, puts viewState
        // and panelState back to 1 and re-enables the content and action layouts that
        // showGiftPanel disabled. Resetting viewState to 1 instead of decrementing means one close
        // undoes any number of opens.
        slideAnimation = null;
        slideAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_down);

        // The fixed 600 ms replaces whatever duration the animation resource gives and matches the
        // slide-up used by showGiftPanel.
        slideAnimation.setDuration(600);
        giftLayout.startAnimation(slideAnimation);

        slideAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                giftLayout.clearAnimation();
            }
        });
        giftLayout.setVisibility(View.GONE);

        viewState = 1;
        panelState = 1;
        AppHelper.getInstance().enableViews(fullContentLayout);
        AppHelper.getInstance().enableViews(actionLayout);
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
    }

    /**
     * This requests partner details as type 51 with a blocking, non-cancelable dialog. It runs
     * only from the Facebook icon when the friends count is empty or "0". onResult's case 51
     * dismisses the dialog and shows the fetched count.
     */
    private void fetchPartnerDetails()
    {
        if(AppHelper.getInstance().isNetworkAvailable(getActivity()))
        {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setCancelable(Boolean.FALSE);
            progressDialog.setMessage("Loading...");
            progressDialog.show();

            //Assigning value to params
            final HashMap<String, String> params = new HashMap<String, String>();
            params.put("PARTNERID", AppHelper.navigationHistory.get(listIndex).toString());

            // The handler used here is the one loadMatchData created in onCreateView, so this
            // request can only be sent once the page's view has been created.
            handler.post(new Runnable() {

                @Override
                public void run() {
                    String methodTypeCall = AppConfig.postMethod;
                    //Setting up the url for the api call
                    int requestPayloadType = 51;
                    ApiUrl apiUrl = new ApiUrl(1);
                    String hostUrl = apiUrl.appendEndpoint(requestPayloadType);
                    //Passing api parameters to the asynchronous task and pull in the data.
                    ApiRequestTask apiRequestTask = new ApiRequestTask(getActivity(),
                            RequestParamsBuilder.buildParams(getActivity(), requestPayloadType, params),
                            requestPayloadType, resultReceiver, hostUrl
                    );
                    apiRequestTask.execute(methodTypeCall);
                }
            });
        }
        else
        {
            AppHelper.getInstance().showToast(getActivity(), getResources().getString(R.string.connect_internet));
        }
    }

    //Event listeners
    @Override
    public void onClick(View view)
    {
        //Handling click events
        switch(view.getId())
        {
            // The member icon, the up arrow and the view-gift button all open the gift panel, and
            // both ignore buttons send action 2. Ids not listed fall through the switch and do
            // nothing.
            case R.id.member_icon:
            case R.id.aniup:
            case R.id.actionviewgift:
                showGiftPanel();
                break;
            case R.id.anidown:
                slideOutGiftPanel();
                break;
            // Only the clickable flag of the full content changes here: it stays clickable while
            // the panel is closed and is made unclickable while it is open.
            case R.id.vpfullcontent:
                if (panelState == 1) {
                    fullContentLayout.setClickable(true);
                } else {
                    fullContentLayout.setClickable(false);
                }
                break;
            // With the panel closed a photo tap opens the enlarged photo screen for the partner at
            // listIndex; with it open the same tap closes the panel instead.
            case R.id.profilePic:
                if (panelState == 1) {
                    if (AppHelper.getInstance().isNetworkAvailable(getActivity())) {
                        AppHelper.getInstance().reportAnalytics(getActivity(),3,null, "ViewProfileEvent1prenext", new String[]{});
                        Intent intent = new Intent(getActivity(), EnlargePhotoActivity.class);
                        try {
                            if ("VP" != null) {
                                intent.putExtra("FromPageIndicator", "VP");
                            }
                        }
                        catch(Exception ex)
                        {

                        }
                        intent.putExtra("PartnerId", AppHelper.navigationHistory.get(listIndex).toString());
                        // photoCount is the reply's TOTALPROFILEPHOTO converted to text in
                        // parseProfile, passed alongside the list of URLs.
                        intent.putExtra("PartnerImageCount", photoCount);
                        // The enlarged view receives this page's photoUrls list, which holds only
                        // the URLs filed under the PHOTOURL key in this profile's reply.
                        intent.putStringArrayListExtra("PartnerImageDetails", photoUrls);
                        startActivity(intent);
                        getActivity().overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);
                    } else {
                        AppHelper.getInstance().showToast(getActivity(), getString(R.string.connect_internet));
                    }
                } else {
                    slideOutGiftPanel();
                }
                break;
            case R.id.actionignorebtn1:
            case R.id.actionignorebtn:
                sendAction("2");
                break;
            // This like button sits inside the received-gift panel; setting giftSent makes this
            // and every later action request of the page carry GIFT=1, which the plain like at
            // actionlikebtn does not add by itself.
            case R.id.actionlikebtn1:
                if(giftSent==false)
                {
                    giftSent=true;
                }
                sendAction("1");
                break;
            case R.id.actionlikebtn:
                sendAction("1");
                break;
            // Opens the gift screen for the partner at listIndex with the photo and name from the
            // profile; request code 10000 means a RESULT_OK from it advances the pager in
            // onActivityResult.
            case R.id.actiongiftbtn:
                if(AppHelper.getInstance().isNetworkAvailable(context))
                {
                    AppHelper.getInstance().reportAnalytics(context,3,null, "SendGiftMatchesprenext", new String[]{});
                    Intent intent = new Intent(context, SendGift.class);
                    intent.putExtra("PartnerId",AppHelper.navigationHistory.get(listIndex).toString());
                    intent.putExtra("PartnerImage",photoUrl);
                    intent.putExtra("PartnerName",partnerName);
                    intent.putExtra("FromPage","MATCHES");
                    startActivityForResult(intent, 10000);
                    getActivity().overridePendingTransition(R.anim.right_slide_in,R.anim.right_slide_out);
                }
                else
                {
                    AppHelper.getInstance().showToast(context, getString(R.string.connect_internet));
                }
                break;
        }

    }


    /**
     * A RESULT_OK for request code 10000, from the gift or report screen, drops this partner from
     * the list and from the navigation history, bumps the session count and tells the host
     * activity what to show next.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or failed result changes nothing.
        switch (resultCode)
        {
            case Activity.RESULT_OK:
                if(requestCode == 1000) {
                    Boolean flag = data.getBooleanExtra("FLAG", true);
                    if (flag == true) {
                        switchToggle.setChecked(true);
                    } else {
                        switchToggle.setChecked(false);
                    }
                }
                else if (requestCode == 10000) {
                    //Remove item from listview
                    ListallActivity.removeItem(listIndex);
                    //Update session level count
                    AppHelper.sessionCount++;

                    //Move to the next profile
                    int lastPartnerId = AppHelper.navigationHistory.get(AppHelper.navigationHistory.size() - 1);
                    // The last id is read before removing so the two can be compared. Example:
                    // history [7, 9, 4] with listIndex 1 gives lastPartnerId 4; after removal [7,
                    // 4] still ends in 4, so the host gets "4", the entry now at listIndex. With
                    // listIndex 2, removal leaves [7, 9], the last id changes and the host gets
                    // "finish"; a one-entry history empties and also gets "finish".
                    AppHelper.navigationHistory.remove(listIndex);
                    // Each branch casts the activity to PagerActionListener, so the host activity
                    // must implement that interface or the cast throws ClassCastException.
                    if (AppHelper.navigationHistory.size() == 0) {
                        ((PagerActionListener) getActivity()).onPageAction(listIndex, sourceType, "finish");
                    } else if (lastPartnerId == AppHelper.navigationHistory.get(AppHelper.navigationHistory.size() - 1)) {
                        ((PagerActionListener) getActivity()).onPageAction(listIndex, sourceType, AppHelper.navigationHistory.get(listIndex).toString());
                    } else {
                        ((PagerActionListener) getActivity()).onPageAction(listIndex, sourceType, "finish");
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Loads the gift image URL into both member icons with the ChatViewHelper transform;
     * applyActionState calls it for action statuses 3 and 4, after parseProfile has set
     * giftImageUrl.
     */
    public void loadProfileImages()
    {
        Picasso.with(getActivity()).load(giftImageUrl).transform(new ChatViewHelper()).into(memberIcon);
        Picasso.with(getActivity()).load(giftImageUrl).transform(new ChatViewHelper()).into(memberIcon1);

    }

    /**
     * Every reply of this page arrives here; the raw text stored under AppConfig.apiOutputKey is
     * wrapped in a byte stream for ResponseParser. Each case catches its own exceptions and
     * reports them through reportAnalytics, so a bad reply leaves the page as it was.
     */
    @Override
    public void onResult(int requestPayloadType, Bundle resultData) {
        String result = resultData.getString(AppConfig.apiOutputKey);
        ByteArrayInputStream response = new ByteArrayInputStream(result.getBytes());
        ResponseParser responseParser = new ResponseParser();

        // The payload type identifies which request produced the result: 5 is the profile load,
        // 13 is a like, skip or decide-later action and 51 the Facebook friends count.
        switch (requestPayloadType) {
            case 5:
                try {
                    // A null parse result, or one whose APITYPE is not 2, is ignored without any
                    // report, which also leaves the loader visible.
                    ProfileResponse profileResponse = (ProfileResponse) responseParser.ObjParser(response, 5);
                    if (profileResponse != null){
                        if (profileResponse.APITYPE == 2) {
                            // validatedStatus and photoAvailable are stored because sendAction
                            // checks them before it allows any action. matchScore is sent back as
                            // MIMASCORE. The rejection text is the feed's VALIDATEDMESSAGE.
                            validatedStatus=profileResponse.VALIDATED;
                            photoAvailable=profileResponse.PHOTOAVAILABLE;
                            matchScore=profileResponse.SCORES;
                            rejectedMessage=AppHelper.validatedMessage;
                            parseProfile(profileResponse);//Load data to the view bindings
                        }
                    }
                } catch (Exception ex) {
                    AppHelper.getInstance().reportAnalytics(getActivity(), 1, ex, "ExampleApp/ViewProfileFragment/onReceiveResult/Exception/while using jackson parser", new String[]{});
                }
                break;
            case 13:
                try{
                    // The dialog is dismissed first, so it closes even when the navigation below
                    // throws.
                    progressDialog.dismiss();
                    // equals is called on sourceType itself, so it must be set. With source "2" a
                    // like opens chat for this partner and leaves navigationHistory and the pager
                    // as they are; every other source or action removes the partner and advances
                    // exactly as onActivityResult does for code 10000.
                    if(sourceType.equals("2") && "1".equals(actionType)){
                        // likeToChatCount is bumped only on this like-to-chat path, and the list item is
                        // removed as well.
                        AppHelper.likeToChatCount++;
                        ListallActivity.removeItem(listIndex);
                        Intent intent = new Intent(getActivity(), ChatActivity.class);
                        intent.putExtra("PartnerId",AppHelper.navigationHistory.get(listIndex).toString());
                        startActivity(intent);
                        getActivity().overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);
                    }
                    else{
                        ListallActivity.removeItem(listIndex);
                        AppHelper.sessionCount++;

                        // Same removal and next-page choice as in onActivityResult: the host gets
                        // the id that slid into listIndex, or "finish" when the history empties or
                        // the removed entry was the last one.
                        int lastPartnerId = AppHelper.navigationHistory.get(AppHelper.navigationHistory.size() - 1);
                        AppHelper.navigationHistory.remove(listIndex);
                        if (AppHelper.navigationHistory.size() == 0) {
                            ((PagerActionListener) getActivity()).onPageAction(listIndex, sourceType, "finish");
                        } else if (lastPartnerId == AppHelper.navigationHistory.get(AppHelper.navigationHistory.size() - 1)) {
                            ((PagerActionListener) getActivity()).onPageAction(listIndex, sourceType, AppHelper.navigationHistory.get(listIndex).toString());
                        } else {
                            ((PagerActionListener) getActivity()).onPageAction(listIndex, sourceType,"finish");
                        }
                    }
                }
                catch(Exception ex)
                {
                    AppHelper.getInstance().reportAnalytics(getActivity(),1,ex,"ExampleApp/ViewProfileFragment/onReceiveResult/Exception/while using jackson parser",new String[]{});
                }
                break;
            case 51:
                try {
                    progressDialog.dismiss();
                    FacebookFriendsResponse facebookFriendsResponse = (FacebookFriendsResponse) responseParser.ObjParser(response, 51);
                    // isOwnProfile picks the self or partner format, and the fetched
                    // FBTOTALFRIENDSCOUNT fills its placeholder. The count is only shown, not
                    // stored in friendsCount, so a later tap on the icon fetches it again.
                    String message = String.format(getString(isOwnProfile == 1 ? R.string.tbfbstr_self : R.string.tbfbstr), facebookFriendsResponse.FBTOTALFRIENDSCOUNT);
                    AppHelper.getInstance().showStyledDialog(getActivity(), message, new String[]{"FROMVP", "Facebook"});
                } catch (Exception ex) {
                    AppHelper.getInstance().reportAnalytics(getActivity(), 1, ex, "ExampleApp/ViewProfileFragment/onReceiveResult/Exception/while using jackson parser", new String[]{});
                }
                break;
            default:
                    break;
        }
    }

    /**
     * Copies the reply into fields, turning most missing optional entries into empty strings, and
     * then binds the views. AGE, BIO and BIOVALIDATED are read without a null test, so a reply
     * lacking any of them throws; the catch reports it and bindProfileViews is never reached,
     * which leaves the loader showing.
     */
    private void parseProfile(ProfileResponse profileResponse){
        try{
            // photoUrl is the first PROFILEPHOTO entry, or empty when the list is null or empty;
            // bindProfileViews shows the placeholder picture for empty.
            if(profileResponse.PROFILEPHOTO!=null && !profileResponse.PROFILEPHOTO.isEmpty()){
                photoUrl = profileResponse.PROFILEPHOTO.get(0).toString();
            }
            else
            {
                photoUrl = "";
            }
            matchifiedPopup = (profileResponse.PROFILEINFO.get("MATCHIFIEDPOPUP")!=null ? profileResponse.PROFILEINFO.get("MATCHIFIEDPOPUP").toString():"");
            if (profileResponse.PROFILEINFO.get("NAME") != null)
            {
                partnerName = profileResponse.PROFILEINFO.get("NAME").toString();
            }
            else
            {
                partnerName = "";
            }
            age = profileResponse.PROFILEINFO.get("AGE").toString();
            // LOCATION is stored as it is and may be null; bindProfileViews hides the location
            // line for null or empty.
            location = profileResponse.PROFILEINFO.get("LOCATION");
            bio = profileResponse.PROFILEINFO.get("BIO").toString();
            bioValidated=profileResponse.PROFILEINFO.get("BIOVALIDATED").toString();
            motherTongue =(profileResponse.PROFILEINFO.get("MOTHERTONGUE")!=null && profileResponse.PROFILEINFO.get("MOTHERTONGUE") !="" ? profileResponse.PROFILEINFO.get("MOTHERTONGUE").toString() : "");
            religion = (profileResponse.PROFILEINFO.get("RELIGION")!= null ? profileResponse.PROFILEINFO.get("RELIGION").toString() : "");
            height = (profileResponse.PROFILEINFO.get("HEIGHT")!= null ? profileResponse.PROFILEINFO.get("HEIGHT").toString() : "");
            education = (profileResponse.PROFILEINFO.get("EDUCATIONDETAILS") != null ? profileResponse.PROFILEINFO.get("EDUCATIONDETAILS").toString() : "");
            occupation = (profileResponse.PROFILEINFO.get("OCCUPATIONDETAILS")!= null ? profileResponse.PROFILEINFO.get("OCCUPATIONDETAILS").toString() : "");
            // Counts are kept as text because sendAction passes likesCount and friendsCount
            // straight into the action request as MUTLIKES and MUTFRIENDS.
            photoCount  = Integer.toString(profileResponse.TOTALPROFILEPHOTO);
            friendsCount = profileResponse.MEMBERFRIENDSCOUNT;
            mutualFriendsCount = Integer.toString(profileResponse.MEMBERMUTUALFRIENDSCOUNT);
            likesCount = Integer.toString(profileResponse.MEMBERLIKESCOUNT);
            tags = (profileResponse.PROFILEINFO.get("TAGS")!=null ? profileResponse.PROFILEINFO.get("TAGS").toString() : "");
            trustBadgeStatus = (profileResponse.PROFILEINFO.get("TRUSTBADGESTATUS")!=null ? profileResponse.PROFILEINFO.get("TRUSTBADGESTATUS").toString() : "");
            likesList = profileResponse.MEMBERLIKESLIST;
            mutualFriendsList = profileResponse.MEMBERMUTUALFRIENDSLIST;
            actionStatus = profileResponse.ACTIONSTAT;
            photoDetails = profileResponse.PHOTODETAILS;
            maritalStatus = (profileResponse.PROFILEINFO.get("MARITALSTATUS") !=null?profileResponse.PROFILEINFO.get("MARITALSTATUS").toString():"");
            incomeDetails = (profileResponse.PROFILEINFO.get("INCOMEDETAILS")!=null && profileResponse.PROFILEINFO.get("INCOMEDETAILS")!="" ? profileResponse.PROFILEINFO.get("INCOMEDETAILS").toString():"");
            // TAGSINFO may be absent as a whole; each of the four categories then falls back to an
            // empty string and bindProfileViews hides its container. The lifestyle key is the full
            // category label.
            sportsTags =(profileResponse.TAGSINFO!=null && profileResponse.TAGSINFO.get("SPORTS")!=null ? profileResponse.TAGSINFO.get("SPORTS").toString() : "");
            musicTags = (profileResponse.TAGSINFO!=null && profileResponse.TAGSINFO.get("MUSIC")!=null ? profileResponse.TAGSINFO.get("MUSIC").toString():"");
            foodTags = (profileResponse.TAGSINFO!=null && profileResponse.TAGSINFO.get("FOOD")!=null ? profileResponse.TAGSINFO.get("FOOD").toString():"");
            lifestyleTags = (profileResponse.TAGSINFO!=null && profileResponse.TAGSINFO.get("LIFESTYLE, HOBBIES & INTERESTS")!=null ? profileResponse.TAGSINFO.get("LIFESTYLE, HOBBIES & INTERESTS").toString() :"");
            giftedStatus = profileResponse.GIFTEDSTATUS;
            giftImageUrl = profileResponse.GIFTIMAGEURL;
            giftName = profileResponse.GIFTNAME;
            giftMessage = profileResponse.GIFTMESSAGE;
            // A fresh list on every parse; the loop visits every category but adds URLs only for
            // PHOTOURL, in the order that list has in the reply.
            photoUrls=new ArrayList<String>();
            //Collect the urls listed under PHOTOURL
            if (photoDetails != null) {
                Iterator it = photoDetails.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry pairs = (Map.Entry) it.next();
                    // This contains category
                    String category = pairs.getKey().toString();
                    // This contains all the photo urls
                    ArrayList<String> urls = photoDetails.get(category);
                    for (String url : urls) {
                        if (category.equals("PHOTOURL")) {
                            photoUrls.add(url);
                        }
                    }

                }
            }
            bindProfileViews();

        }
        catch(Exception ex)
        {
            AppHelper.getInstance().reportAnalytics(getActivity(), 1, ex, "ExampleApp/MatchesVPFragment/constructVPValues/Exception/while assigning values", new String[]{});
        }
    }

    /**
     * Fills the bound views from the fields parseProfile set, hiding each optional section whose
     * value is empty, then lets applyActionState choose the action controls and resets the scroll
     * positions. The loader is swapped for the scroll view first, so the page stays shown even if
     * a later step throws into parseProfile's catch.
     */
    private void bindProfileViews()
    {
        detailsText = "";
        progressBar.setVisibility(View.GONE);
        profileScrollView.setVisibility(View.VISIBLE);

        DisplayMetrics dm = getResources().getDisplayMetrics();
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;

        //For the photo view
        if(photoUrl!=null && !photoUrl.equals("")) {
            profilePicView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // The photo view becomes a square of the screen width, and Picasso crops the image to
            // the same size while keeping its top; on a 1080-pixel-wide screen both are 1080 by
            // 1080.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(screenWidth, screenWidth);
            profilePicView.setLayoutParams(params);
            Picasso.with(getActivity())
                    .load(photoUrl)
                    .transform(new CenterCropTransform(screenWidth, screenWidth, CenterCropTransform.CropPosition.TOP))
                    .into(profilePicView);
        }
        else
        {
            profilePicView.setImageResource(R.drawable.contact_picture_placeholder);
        }

        //For the name
        nameText.setText(partnerName);

        //For the age and marital status
        String ageText1 = String.format(getResources().getString(R.string.vp_age), age);
        // The marital status, when not the empty default, is appended after a comma to the
        // formatted age text; otherwise the age text stands alone.
        String ageFull="";

        if (maritalStatus!="")
        {
            ageFull = ageText1 + ", " + maritalStatus;
        }
        else
        {
            ageFull=ageText1;
        }
        ageText.setText(ageFull);
        //For the location
        if(location != null && !location.equals("")) {
            locationText.setVisibility(View.VISIBLE);
            locationText.setText(String.format(getResources().getString(R.string.vp_location), location));
        }
        else
        {
            locationText.setVisibility(View.GONE);
        }

        //For the bio
        if((!bio.equals("") && bio != null && bioValidated.equals("1")) || (!bio.equals("") && bioValidated.equals("2")))
        {
            // The bio shows only when it is non-empty and BIOVALIDATED is "1" or "2"; any other
            // validation value hides it even when text is present.
            bioText.setText(bio);
            bioText.setVisibility(View.VISIBLE);
        }
        else
        {
            bioText.setVisibility(View.GONE);
        }

        //For the mother tongue
        if(!motherTongue.equals("") && motherTongue != null) {
            motherTongueText.setText(motherTongue);
            motherTongueText.setVisibility(View.VISIBLE);
        }
        else{
            motherTongueText.setVisibility(View.GONE);
        }

        //For the Religion
        religionText.setText(religion);

        //For the height
        heightText.setText(height);

        //For the education
        if(!education.equals("") && education != null) {
            educationContainer.setVisibility(View.VISIBLE);
            educationText.setText(education);
        } else {
            educationContainer.setVisibility(View.GONE);
        }

        //For the occupation
        if(occupation!=null && !occupation.equals(""))
        {
            occupationText.setVisibility(View.VISIBLE);
            occupationText.setText(occupation);
        }
        else{
            occupationText.setVisibility(View.GONE);
        }

        if(incomeDetails!=null && !incomeDetails.equals(""))
        {
            incomeContainer.setVisibility(View.VISIBLE);
            incomeText.setText(incomeDetails);
        }
        else{
            incomeContainer.setVisibility(View.GONE);
        }

        if(sportsTags!="")
        {
            sportsTagsContainer.setVisibility(View.VISIBLE);
            // Tag values arrive joined by "~" and each becomes a comma list before formatting, so
            // "Cricket~Tennis" shows as "Cricket, Tennis". The formatted string goes through
            // Html.fromHtml, so markup in the format resource takes effect; the same steps repeat
            // for food, music and lifestyle.
            sportsTags = sportsTags.replace("~",", ");
            String sportsTitle1 = String.format(getResources().getString(R.string.vp_tags_sports), sportsTags);
            sportsTagsText.setText(Html.fromHtml(sportsTitle1));
        }
        else{
            sportsTagsContainer.setVisibility(View.GONE);
        }

        if(foodTags!="")
        {
            foodTags = foodTags.replace("~",", ");
            foodTagsContainer.setVisibility(View.VISIBLE);
            String FoodText = String.format(getResources().getString(R.string.vp_tags_food), foodTags);
            foodTagsText.setText(Html.fromHtml(FoodText));
        }
        else{
            foodTagsContainer.setVisibility(View.GONE);
        }

        if(musicTags!="")
        {
            musicTags = musicTags.replace("~",", ");
            musicTagsContainer.setVisibility(View.VISIBLE);
            String musicText = String.format(getResources().getString(R.string.vp_tags_music), musicTags);
            musicTagsText.setText(Html.fromHtml(musicText));
        }
        else{
            musicTagsContainer.setVisibility(View.GONE);
        }

        if(lifestyleTags!="")
        {
            lifestyleTags = lifestyleTags.replace("~",", ");
            lifestyleTagsContainer.setVisibility(View.VISIBLE);
            String lifestyleText = String.format(getResources().getString(R.string.vp_tags_lifestyle), lifestyleTags);
            lifestyleTagsText.setText(Html.fromHtml(lifestyleText));
        }
        else{
            lifestyleTagsContainer.setVisibility(View.GONE);
        }

        photoCountText.setText(photoCount);

        //Listing interests and mutual friends if available
        if(likesList!=null && likesList.size() > 0)
        {
            // Type 1 fills the interests row from likesList and type 2 the mutual-friends row;
            // each section is hidden when its list is null or empty.
            populateConnections(likesList, 1);
            interestSection.setVisibility(View.VISIBLE);
        }
        else
        {
            interestSection.setVisibility(View.GONE);
        }
        if(mutualFriendsList!=null && mutualFriendsList.size() > 0)
        {
            populateConnections(mutualFriendsList, 2);
            commonFriendsSection.setVisibility(View.VISIBLE);
        }
        else
        {
            commonFriendsSection.setVisibility(View.GONE);
        }

        // The badge tests are substring checks on fixed lists: a status of "6" or "7" lights both
        // the identity and the education badge, "4" or "5" only identity, "2" or "3" only
        // education. An empty status lights neither, and an unlit badge gets no click listener.
        if(!"".equals(trustBadgeStatus) && "4,5,6,7".contains(trustBadgeStatus))
        {

            identityIcon.setBackgroundResource(0);
            identityIcon.setImageDrawable(getResources().getDrawable(R.drawable.icn_identy));
            identityIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String idstr1= String.format(getResources().getString(R.string.tbidstr), ViewProfileFragment.this.partnerName);
                    AppHelper.getInstance().showStyledDialog(getActivity(), idstr1, new String[]{"FROMVP", "Identity"});
                    AppHelper.getInstance().reportAnalytics(getActivity(), 3, null, "ViewProfileEvent4", new String[]{});
                }
            });
        }
        else
        {
            identityIcon.setImageDrawable(getResources().getDrawable(R.drawable.icn_identy_1));
        }

        if(!"".equals(trustBadgeStatus) && "2,3,6,7".contains(trustBadgeStatus))
        {
            educationIcon.setBackgroundResource(0);
            educationIcon.setImageDrawable(getResources().getDrawable(R.drawable.icn_education));
            educationIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String partnerPronoun="";
                    String pronoun="";

                    // The partner's pronoun follows from the member's stored gender: "F" gives
                    // "his", "M" gives "her", anything else "member". On the member's own profile
                    // the member's gender is used directly, so "F" gives "her" and "M" gives
                    // "his".
                    if (memberData.get("MEMBER_GENDER").equals("F"))
                        partnerPronoun="his";
                    else if (memberData.get("MEMBER_GENDER").equals("M"))
                        partnerPronoun="her";
                    else
                        partnerPronoun="member";

                    if(isOwnProfile == 1)
                    { //creates a change of pronoun only for own profile
                        if (memberData.get("MEMBER_GENDER").equals("F"))
                            pronoun="her";
                        else if (memberData.get("MEMBER_GENDER").equals("M"))
                            pronoun="his";
                        else
                            pronoun="member";
                    }
                    else
                        pronoun=partnerPronoun;

                    String edustr1 = String.format(getResources().getString(R.string.tbedustr), ViewProfileFragment.this.partnerName,pronoun);
                    AppHelper.getInstance().showStyledDialog(getActivity(), edustr1, new String[]{"FROMVP", "Educational"});
                    AppHelper.getInstance().reportAnalytics(getActivity(), 3, null, "ViewProfileEvent5prenxt", new String[]{});
                }
            });
        }
        else
        {
            educationIcon.setImageDrawable(getResources().getDrawable(R.drawable.icn_education_1));
        }

        facebookIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppHelper.getInstance().reportAnalytics(getActivity(), 3, null, "ViewProfileEvent6", new String[]{});
                // A friends count that is empty or "0" is fetched from the server as type 51
                // behind a blocking dialog; any other value is shown directly in the self or
                // partner wording.
                if (friendsCount.equals("") || friendsCount.equals("0"))
                {
                    fetchPartnerDetails();
                }
                else
                {
                    int fbstr;
                    if(isOwnProfile==1){
                        fbstr = R.string.tbfbstr_self;
                    }else{
                        fbstr = R.string.tbfbstr;
                    }
                    String message = String.format(getString(fbstr), friendsCount);
                    AppHelper.getInstance().showStyledDialog(getActivity(), message, new String[]{"FROMVP", "Facebook"});
                }
            }
        });

        applyActionState();

        //Reseting scroller position
        profileScrollView.scrollTo(0, 0);
        // All three scrollers return to their start, so the page opens at its top with the first
        // interest and the first friend in view.
        interestScroll.scrollTo(0, 0);
        commonFriendsScroll.scrollTo(0, 0);

        Animation slide = AnimationUtils.loadAnimation(getActivity(), R.anim.right_slide_in);
        slide.setAnimationListener(
                new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        if((isOwnProfile == 0) && (MyHomeActivity.pendingRefresh == Boolean.TRUE)){
                            AppHelper.getInstance().showCoachMarks(getActivity(), "MYMATCHES");
                        }
                    }
                }
        );
    }

    /**
     * Rebuilds one horizontal row: type 1 is interests, reading each item's "page" and "picture";
     * type 2 is mutual friends, whose "name" and "photo" replace both values. Each item inflates
     * its own row view, gets the app typeface and loads its image through Picasso, resized to the
     * view-profile photo dimensions and passed through ChatViewHelper, before being added to the
     * container of its type.
     */
    private void populateConnections(ArrayList<HashMap<String,String>> refList, int type)
    {
        if (refList != null && refList.size()>0) {
            // Only this type's container is emptied, before this call's items are added.
            if (type == 1) interestContainer.removeAllViews();
            if (type == 2) commonFriendsContainer.removeAllViews();
            for (int i = 0; i < refList.size(); i++) {
                View imgLayer = inflater.inflate(R.layout.fbvpimglist, null);
                HashMap<String, String> finalArr = refList.get(i);
                CircularImageView finalImage = (CircularImageView) imgLayer.findViewById(R.id.fbimg);
                TextView textElem = (TextView) imgLayer.findViewById(R.id.fbtext);
                String finalTextValue = finalArr.get("page");
                String imageUrl = finalArr.get("picture");
                if(type == 2) {
                    //For mutual friends assign the following ones
                    finalTextValue = finalArr.get("name");
                    imageUrl = finalArr.get("photo");

                }
                textElem.setText(finalTextValue);
                textElem.setTypeface(AppHelper.appTypeface);
                Picasso.with(getActivity()).load(imageUrl)
                        .resizeDimen(R.dimen.viewprofile_phowidth, R.dimen.viewprofile_phoheight)
                        .transform(new ChatViewHelper())
                        .into(finalImage);

                if (type == 1) {
                    //Interests populated here
                    interestContainer.addView(imgLayer);
                } else if (type == 2) {
                    //Common friends get populated here
                    commonFriendsContainer.addView(imgLayer);
                }
            }
        }
    }

    /**
     * Maps actionStatus to the visible action controls. Statuses 3 and 4 both open the gift panel
     * at once with panelState 2 and load the gift image: 3 carries the "You gifted" text and hides
     * the panel's like and ignore buttons, 4 carries the partner-gifted text and shows them.
     * Status 1 replaces the action bar with the large like and ignore image buttons.
     */
    private void applyActionState()
    {
        if(actionStatus == 0)
        {
            AppHelper.getInstance().dpToPx(getActivity(), 15.0F);
            actionLayout.setVisibility(View.GONE);
            likeSkipLayout.setVisibility(View.GONE);
        }
        else if(actionStatus == 5)
        {
                // Status 5 keeps the action bar but leaves only its chat button visible.
                actionLayout.setVisibility(View.VISIBLE);
                ignoreActionContainer.setVisibility(View.GONE);
                likeActionContainer.setVisibility(View.GONE);
                chatButtonContainer.setVisibility(View.VISIBLE);

        }
        else if(actionStatus == 2)
        {
            // Status 2 shows the bottom bar with the gift button and hides ignore; the like
            // container keeps whatever visibility it already has.
            bottomActionContainer.setVisibility(View.VISIBLE);
            actionLayout.setVisibility(View.VISIBLE);
            ignoreActionContainer.setVisibility(View.GONE);
            giftActionButton.setVisibility(View.VISIBLE);

        }
        else if(actionStatus == 1)
        {
            bottomActionContainer.setVisibility(View.GONE);
            actionLayout.setVisibility(View.GONE);
            // Check Male or Female
            if(AppHelper.getInstance().getStringValue(context,1,"MEMBER_GENDER").equals("M"))
            {
                // The gender here comes from getStringValue, not from memberData; "M" switches to
                // the male like and ignore layout and hides its gift drawer, every other value
                // shows the standard layout.
                likeSkipLayout.setVisibility(View.GONE);
                likeSkipMaleLayout.setVisibility(View.VISIBLE);
                View view=rootView.findViewById(R.id.gift_btnFMdrw);
                view.setVisibility(View.GONE);
            }
            else
            {
                likeSkipLayout.setVisibility(View.VISIBLE);
            }
        }
        else if(actionStatus == 3)
        {
            actionLayout.setVisibility(View.VISIBLE);
            viewGiftButtonContainer.setVisibility(View.GONE);

            ignoreActionContainer.setVisibility(View.GONE);
            likeActionContainer.setVisibility(View.GONE);
            memberIcon.setVisibility(View.GONE);
            viewGiftButtonContainer.setVisibility(View.VISIBLE);
            giftLayout.setVisibility(View.VISIBLE);
            panelState = 2;
            // Raising viewState here makes the scroll view consume touches, as after
            // showGiftPanel, until slideOutGiftPanel resets it.
            viewState++;
            loadProfileImages();
            upArrow.setVisibility(View.VISIBLE);
            arrowFrame.setVisibility(View.VISIBLE);

            giftIcon.setVisibility(View.GONE);
            likeActionButton1.setVisibility(View.GONE);
            ignoreActionButton1.setVisibility(View.GONE);

            if (giftMessage != null && !giftMessage.equals("")) {
                // Both branches set the same headline; the message line is shown only when
                // GIFTMESSAGE is non-empty, formatted into gift_message and rendered as HTML.
                giftTextId.setText("You gifted a " + giftName + " to " + partnerName);
                giftMessageText.setText(Html.fromHtml(String.format(getActivity().getString(R.string.gift_message), giftMessage)));
                giftMessageText.setVisibility(View.VISIBLE);
            } else {
                giftTextId.setText("You gifted a " + giftName + " to " + partnerName);
                giftMessageText.setVisibility(View.GONE);
            }
        }
        else if(actionStatus == 4)
        {
            actionLayout.setVisibility(View.VISIBLE);
            viewGiftButtonContainer.setVisibility(View.GONE);
            // Status 4 shows the panel together with its own like and ignore buttons; that like is
            // actionlikebtn1, which sets giftSent so its request carries GIFT=1. The like label
            // also switches to the likegift text with a tick drawable.
            ignoreActionContainer.setVisibility(View.VISIBLE);
            likeActionContainer.setVisibility(View.VISIBLE);
            memberIcon.setVisibility(View.VISIBLE);
            likeViewText.setText(getResources().getString(R.string.likegift));
            likeViewText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.gicn_tick, 0, 0, 0);
            giftLayout.setVisibility(View.VISIBLE);
            panelState = 2;
            loadProfileImages();
            upArrow.setVisibility(View.VISIBLE);
            arrowFrame.setVisibility(View.VISIBLE);
            giftIcon.setVisibility(View.VISIBLE);
            likeActionButton1.setVisibility(View.VISIBLE);
            ignoreActionButton1.setVisibility(View.VISIBLE);

            if(giftMessage!= null && !giftMessage.equals("")) {
                // With a message the headline ends in " & says" and the message line follows it;
                // without one the headline stops at the gift name and the line is hidden.
                giftTextId.setText(partnerName + " has gifted you a " + giftName + " & says");

                giftMessageText.setText(Html.fromHtml(String.format(getActivity().getString(R.string.gift_message), giftMessage)));

                giftMessageText.setVisibility(View.VISIBLE);
            }
            else
            {
                giftTextId.setText(partnerName + " has gifted you a " + giftName);
                giftMessageText.setVisibility(View.GONE);
            }

        }
        else if(actionStatus == 6)
        {
            // Status 6 only makes the bottom bar and the action layout visible; the individual
            // buttons keep the visibility they already have.
            bottomActionContainer.setVisibility(View.VISIBLE);
            actionLayout.setVisibility(View.VISIBLE);
        }
    }

    //Method to show the gift Panel in the action panel
    private void showGiftPanel()
    {
        // Opens the gift panel with a 600 ms slide-up, raises viewState so the scroll view starts
        // consuming touches, scrolls the page to its top and disables the content and action
        // layouts until slideOutGiftPanel re-enables them. Each call adds one to viewState, but
        // closing always resets it to 1.
        slideAnimation = null;
        slideAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_up);
        slideAnimation.setDuration(600);
        giftLayout.startAnimation(slideAnimation);
        giftLayout.setVisibility(View.VISIBLE);
        viewState++;

        profileScrollView.fullScroll(View.FOCUS_UP);
        AppHelper.getInstance().disableViews(fullContentLayout);
        AppHelper.getInstance().disableViews(actionLayout);

        panelState = 2;
    }

    /**
     * Adjusts the popup before each show. Decide-later is only switched on here for sources other
     * than "1", "3" and "4", so for those it keeps the visibility from the menu resource; the
     * own-profile branch runs afterwards and wins, hiding report and decide-later and showing edit
     * profile.
     */
    public void updateMenuItems()
    {
        // Updating the Menu items
        if(!("3".equals(sourceType) || "4".equals(sourceType) || "1".equals(sourceType))) {
            menu.findItem(R.id.action_decidelater).setVisible(true);
        }
        if(isOwnProfile == 1) //when the profile is the member's own
        {
            menu.findItem(R.id.action_report).setVisible(false);
            menu.findItem(R.id.action_decidelater).setVisible(false);
            menu.findItem(R.id.editProfile).setVisible(true);
        }
    }

    /**
     * Sends action code "1" from the like controls, "2" from the ignore controls or "3" from the
     * decide-later item for the partner at listIndex as payload type 13. A profile whose VALIDATED
     * is "3", "4" or "5", or whose PHOTOAVAILABLE is "3", only gets the rejection dialog and
     * nothing is sent. Null statuses, as before the profile reply arrives, become empty strings
     * and pass the check.
     */
    private void sendAction(String actionCode) {
        if (AppHelper.getInstance().isNetworkAvailable(getActivity())) {
            if (validatedStatus == null) {
                validatedStatus = "";
            }
            if (photoAvailable == null) {
                photoAvailable = "";
            }
            if (validatedStatus.equals("3") || validatedStatus.equals("4") || validatedStatus.equals("5") || photoAvailable.equals("3")) {
                AppHelper.getInstance().showStyledDialog(getActivity(), rejectedMessage, new String[]{"FROMVP", "REJECTED"});
            } else {

                progressDialog = new ProgressDialog(getActivity());
                progressDialog.setCancelable(Boolean.FALSE);
                progressDialog.setMessage("Loading...");
                progressDialog.show();

                if (AppHelper.getInstance().isNetworkAvailable(getActivity())) {
                    // actionType is stored before posting because onResult receives only the
                    // payload type and needs it to tell a like from the other actions.
                    actionType = actionCode;
                    partnerIds.add(AppHelper.navigationHistory.get(listIndex).toString());
                    //Assigning value to params
                    final HashMap<String, String> params = new HashMap<String, String>();
                    params.put("PARTNERID", AppHelper.navigationHistory.get(listIndex).toString());
                    params.put("ACTIONTYPE", actionCode);
                    // The counts and the score sent back are the values parseProfile stored from
                    // this profile's reply.
                    params.put("MUTLIKES", likesCount);
                    params.put("MUTFRIENDS", friendsCount);
                    params.put("MIMASCORE", matchScore);
                    params.put("APITYPE", "1");
                    if (giftSent) {
                        params.put("GIFT", "1");
                    }

                    if (actionCode.equals("1")) {
                        AppHelper.getInstance().reportAnalytics(getActivity(), 3, null, "ViewProfileEvent2", new String[]{});
                    } else if (actionCode.equals("2")) {
                        AppHelper.getInstance().reportAnalytics(getActivity(), 3, null, "ViewProfileEvent3", new String[]{});
                    } else if (actionCode.equals("3")) {
                        AppHelper.getInstance().reportAnalytics(getActivity(), 3, null, "ViewProfileEvent7", new String[]{});
                    }
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            String methodTypeCall = AppConfig.postMethod;
                            //Setting up the url for the api call
                            int requestPayloadType = 13;
                            ApiUrl apiUrl = new ApiUrl(1);
                            String hostUrl = apiUrl.appendEndpoint(requestPayloadType);
                            //Passing api parameters to the asynchronous task and pull in the data.
                            actionTask = new ApiRequestTask(getActivity(),
                                    RequestParamsBuilder.buildParams(getActivity(), requestPayloadType, params),
                                    requestPayloadType, resultReceiver, hostUrl
                            );
                            actionTask.execute(methodTypeCall);
                        }
                    });
                }
            }
        } else {
            AppHelper.getInstance().showToast(getActivity(), getResources().getString(R.string.connect_internet));
        }

    }

    /**
     * Animates the image buttons on press and release and performs their action on release only:
     * ignore and like call sendAction, gift opens the gift screen with request code 10000 and chat
     * opens the conversation. Events other than down and up are ignored, and returning false
     * leaves every event to the button's own handling.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            switch (v.getId()) {
                case R.id.ignore_btnFM:
                case R.id.ignore_btn:
                    v.startAnimation(scaleDownAnimation);
                    break;
                case R.id.gift_btnFM:
                case R.id.gift_btn:
                    v.startAnimation(scaleDownAnimation);
                    break;
                case R.id.like_btnFM:
                case R.id.like_btn:
                    v.startAnimation(scaleDownAnimation);
                    break;
                case R.id.chat_btn:
                    v.startAnimation(scaleDownAnimation);
                    break;

            }
        } else if (event.getAction() == MotionEvent.ACTION_UP)
        {
            switch (v.getId()) {
                case R.id.ignore_btnFM:
                case R.id.ignore_btn:
                    v.startAnimation(scaleUpAnimation);
                    sendAction("2");
                    break;
                case R.id.gift_btnFM:
                case R.id.gift_btn:
                    v.startAnimation(scaleUpAnimation);
                    if(AppHelper.getInstance().isNetworkAvailable(context))
                    {
                        // Both gift buttons open the same screen with the same extras; only the
                        // analytics label tells the standard button from the male layout's.
                        if(v.getId() == R.id.gift_btn)
                        {
                            AppHelper.getInstance().reportAnalytics(context,3,null, "SendGiftMatchesprenext", new String[]{});
                        }
                        else
                        {
                            AppHelper.getInstance().reportAnalytics(context,3,null, "SendGiftMatchesforMaleprenext", new String[]{});
                        }
                        AppHelper.isRefreshing = false;
                        Intent intent = new Intent(context, SendGift.class);
                        intent.putExtra("PartnerId",AppHelper.navigationHistory.get(listIndex).toString());
                        intent.putExtra("PartnerImage",photoUrl);
                        intent.putExtra("PartnerName",partnerName);
                        intent.putExtra("FromPage","MATCHES");
                        startActivityForResult(intent, 10000);
                        getActivity().overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);
                    }
                    else
                    {
                        AppHelper.getInstance().showToast(context, getString(R.string.connect_internet));
                    }
                    break;
                case R.id.like_btnFM:
                case R.id.like_btn:
                    v.startAnimation(scaleUpAnimation);
                    sendAction("1");
                    break;
                case R.id.chat_btn:
                    v.startAnimation(scaleUpAnimation);
                    if(AppHelper.getInstance().isNetworkAvailable(context))
                    {
                        Intent intent = new Intent(context, ChatActivity.class);
                        // Chat receives the partner id from navigationHistory and the profile
                        // photo URL, the same extras as the chat container's click listener in
                        // onCreateView.
                        intent.putExtra("PartnerId",AppHelper.navigationHistory.get(listIndex).toString());
                        intent.putExtra("PartnerImage",photoUrl);
                        startActivity(intent);
                        getActivity().overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);
                    }
                    else
                    {
                        AppHelper.getInstance().showToast(context, getResources().getString(R.string.connect_internet));
                    }
                    break;
            }
        }
        return false;
    }
}
