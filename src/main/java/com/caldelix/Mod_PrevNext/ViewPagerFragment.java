/*
 * Shows one member's profile as a page in a swiping pager and passes like and ignore taps to the
 * hosting activity. onCreate reads the profile map, member id and pager positions from the
 * fragment arguments. onCreateView then runs three steps: setProfileValues copies the map into
 * string fields with empty-string defaults, initViews binds the widgets and click handlers, and
 * populateViews fills the widgets and shows or hides them. The host must implement
 * OnProfileActionListener, which onAttach checks and onDetach clears. The fragment is also
 * Parcelable and writes and reads its scalar fields in one fixed order.
 */
package com.caldelix.Mod_PrevNext;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.PopupMenu;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.caldelix.AppHelper;
import com.caldelix.R;
import com.caldelix.Mod_Chat.ChatActivity;
import com.caldelix.Mod_EnlargePhoto.EnlargePhotoActivity;
import com.caldelix.Mod_Matches.MatchifiedPop;
import com.caldelix.Mod_Misc.ReportAbuse;
import com.caldelix.views.CenterCropTransform;
import com.caldelix.views.ParallaxScrollView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class ViewPagerFragment extends Fragment
        implements Parcelable {

    /**
     * Raw Creator whose real work is in the typed helpers: createFromParcel goes through
     * fromParcel to the Parcel constructor, and newArray goes through newTypedArray.
     */
    public static final Creator<ViewPagerFragment> CREATOR = new Creator() {
        @Override
        public Object createFromParcel(Parcel source) {
            return fromParcel(source);
        }

        @Override
        public Object[] newArray(int size) {
            return newTypedArray(size);
        }

        public ViewPagerFragment fromParcel(Parcel parcel) {
            return new ViewPagerFragment(parcel);
        }

        public ViewPagerFragment[] newTypedArray(int size) {
            return new ViewPagerFragment[size];
        }
    };

    LinearLayout bottomActionContainer;
    LinearLayout chatButton;
    LinearLayout incomeContainer;
    LinearLayout foodTagsContainer;
    LinearLayout musicTagsContainer;
    LinearLayout sportsTagsContainer;
    LinearLayout lifestyleTagsContainer;
    Context context;
    FrameLayout rootLayout;
    ParallaxScrollView parallaxScrollView;
    RelativeLayout profilePhotoLayout;
    RelativeLayout fullContentLayout;
    /**
     * Key-to-value profile map from the "data" argument; setProfileValues reads it each time
     * onCreateView runs.
     */
    HashMap<String, String> profileData;
    /**
     * Host activity cast in onAttach and cleared in onDetach; the like and ignore handlers call
     * it.
     */
    private OnProfileActionListener listener;
    ArrayList<HashMap<String, String>> interestsList;
    ArrayList<HashMap<String, String>> commonFriendsList;
    LinearLayout cardHolder;
    LinearLayout loadingLayout;
    private HashMap<String, String> memberDetails;
    TextView photoCountText;
    TextView nameText;
    TextView ageText;
    TextView locationText;
    TextView motherTongueText;
    TextView religionText;
    TextView heightText;
    TextView educationText;
    TextView occupationText;
    TextView friendsText;
    TextView incomeText;
    TextView sportsTagsText;
    TextView musicTagsText;
    TextView foodTagsText;
    TextView lifestyleTagsText;
    ImageView moreButton;
    ImageView profilePic;
    ImageView identityBadge;
    ImageView educationBadge;
    ImageView facebookBadge;
    LinearLayout interestsSection;
    LinearLayout commonFriendsSection;
    LinearLayout educationContainer;
    LinearLayout likeButton;
    LinearLayout ignoreButton;
    /**
     * Display width in pixels, taken in onCreateView and used for both sides of the square profile
     * photo.
     */
    int screenWidth;
    int screenHeight;
    private String param1;
    private String param2;
    String photoUrl;
    String name;
    String age;
    String location;
    String bio;
    String motherTongue;
    String religion;
    String height;
    String education;
    String occupation;
    String totalProfilePhotos;
    String reservedText;
    String friendsCount;
    String spareText;
    String tags;
    String trustBadgeStatus;
    String maritalStatus;
    String income;
    String sportsTags;
    String musicTags;
    String foodTags;
    String lifestyleTags;
    String storedText;
    String matchifiedPopup;
    String tagsInfo;
    int reservedCount;
    /**
     * Taken from the "id" argument; onCreate copies the same value into partnerId, which every
     * intent this page starts carries.
     */
    String memberId;
    String partnerId;
    /**
     * Values from the "position" and "absolute" arguments, passed back unchanged to the listener
     * with each action.
     */
    int position;
    int absolutePosition;
    /**
     * Set to this fragment in onCreate and handed to the listener as the page that was acted on.
     */
    ViewPagerFragment self;

    /**
     * Reads fields in exactly the order writeToParcel writes them. Only these scalar fields
     * travel; profileData, the lists, context, listener and every view field keep their defaults
     * in the new object.
     */
    protected ViewPagerFragment(Parcel in)
    {
        this.screenWidth = in.readInt();
        this.screenHeight = in.readInt();
        this.param1 = in.readString();
        this.param2 = in.readString();
        this.photoUrl = in.readString();
        this.name = in.readString();
        this.age = in.readString();
        this.location = in.readString();
        this.bio = in.readString();
        this.motherTongue = in.readString();
        this.religion = in.readString();
        this.height = in.readString();
        this.education = in.readString();
        this.occupation = in.readString();
        this.totalProfilePhotos = in.readString();
        this.reservedText = in.readString();
        this.friendsCount = in.readString();
        this.spareText = in.readString();
        this.tags = in.readString();
        this.trustBadgeStatus = in.readString();
        this.maritalStatus = in.readString();
        this.income = in.readString();
        this.sportsTags = in.readString();
        this.musicTags = in.readString();
        this.foodTags = in.readString();
        this.lifestyleTags = in.readString();
        this.storedText = in.readString();
        this.matchifiedPopup = in.readString();
        this.tagsInfo = in.readString();
        this.reservedCount = in.readInt();
        this.memberId = in.readString();
        this.partnerId = in.readString();
        this.position = in.readInt();
        this.absolutePosition = in.readInt();
        // The last value written is self, or null when self is this same fragment.
        this.self = in.readParcelable(ViewPagerFragment.class.getClassLoader());
    }

    /**
     * Empty constructor the framework uses to recreate the fragment; its data then comes from
     * getArguments in onCreate.
     */
    public ViewPagerFragment() {
    }

    /**
     * Copies the profile map into fields. Most keys fall back to "" when absent, but AGE,
     * LOCATION, TOTALPROFILEPHOTO and MEMBERFRIENDSCOUNT are copied as they are and may be null. A
     * null map throws on the first get; the catch reports it and leaves every field unchanged.
     */
    private void setProfileValues(HashMap<String, String> values)
    {
        try {
            // An empty photo URL is treated like a missing one, so populateViews shows the
            // placeholder image instead of loading anything.
            if ((values.get("PHOTOURL") != null) && (!values.get("PHOTOURL").isEmpty()))
                this.photoUrl = values.get("PHOTOURL");
            else {
                this.photoUrl = "";
            }

            if (values.get("NAME") != null)
                this.name = values.get("NAME");
            else {
                this.name = "";
            }

            this.age = values.get("AGE");
            this.location = values.get("LOCATION");
            if (values.get("MATCHIFIEDPOPUP") != null)
                this.matchifiedPopup = values.get("MATCHIFIEDPOPUP");
            else {
                this.matchifiedPopup = "";
            }

            if (values.get("BIO") != null)
                this.bio = values.get("BIO");
            else {
                this.bio = "";
            }

            if ((values.get("MOTHERTONGUE") != null) && (!values.get("MOTHERTONGUE").equals("")))
                this.motherTongue = values.get("MOTHERTONGUE");
            else {
                this.motherTongue = "";
            }

            if (values.get("RELIGION") != null)
                this.religion = values.get("RELIGION");
            else {
                this.religion = "";
            }

            if (values.get("HEIGHT") != null)
                this.height = values.get("HEIGHT");
            else {
                this.height = "";
            }

            if (values.get("EDUCATIONDETAILS") != null)
                this.education = values.get("EDUCATIONDETAILS");
            else {
                this.education = "";
            }

            if (values.get("OCCUPATIONDETAILS") != null)
                this.occupation = values.get("OCCUPATIONDETAILS");
            else {
                this.occupation = "";
            }

            // These two keys have no "" fallback. populateViews shows the photo count as it is,
            // and the Facebook handler checks friendsCount for null itself.
            this.totalProfilePhotos = values.get("TOTALPROFILEPHOTO");
            this.friendsCount = values.get("MEMBERFRIENDSCOUNT");
            if (values.get("TAGS") != null)
                this.tags = values.get("TAGS");
            else {
                this.tags = "";
            }

            if (values.get("TRUSTBADGESTATUS") != null)
                this.trustBadgeStatus = values.get("TRUSTBADGESTATUS");
            else {
                this.trustBadgeStatus = "";
            }

            if (values.get("MARITALSTATUS") != null)
                this.maritalStatus = values.get("MARITALSTATUS");
            else {
                this.maritalStatus = "";
            }

            if ((values.get("INCOMEDETAILS") != null) && (!values.get("INCOMEDETAILS").equals("")))
                this.income = values.get("INCOMEDETAILS");
            else {
                this.income = "";
            }

            if (values.get("TAGSINFO") != null)
                this.tagsInfo = values.get("TAGSINFO");
            else {
                this.tagsInfo = "";
            }

        }
        catch (Exception e){
            AppHelper.getInstance().reportAnalytics(this.context, 1, e, "CaldelixApp/ViewPagerFragment/constructVPValues/Exception/while assigning values", new String[0]);
        }
    }

    /**
     * Binds every widget by id from the inflated layout and attaches the click handlers. It must
     * run before populateViews, which writes to these fields without checking them.
     */
    private void initViews(View view) {
        this.nameText = ((TextView)view.findViewById(R.id.member_name));
        this.ageText = ((TextView)view.findViewById(R.id.member_age));
        this.locationText = ((TextView)view.findViewById(R.id.member_location));
        this.motherTongueText = ((TextView)view.findViewById(R.id.member_mothertongue));
        this.religionText = ((TextView)view.findViewById(R.id.member_religion));
        this.heightText = ((TextView)view.findViewById(R.id.member_height));
        this.educationText = ((TextView)view.findViewById(R.id.member_education));
        this.occupationText = ((TextView)view.findViewById(R.id.member_occupation));
        this.photoCountText = ((TextView)view.findViewById(R.id.viewprofilephotocount));
        this.friendsText = ((TextView)view.findViewById(R.id.friendstxt));
        this.profilePic = ((ImageView)view.findViewById(R.id.profilePic));
        this.identityBadge = ((ImageView)view.findViewById(R.id.icn_identy_1));
        this.educationBadge = ((ImageView)view.findViewById(R.id.icn_education_1));
        this.facebookBadge = ((ImageView)view.findViewById(R.id.icn_fb));
        this.interestsSection = ((LinearLayout)view.findViewById(R.id.fbinterestsection));
        this.commonFriendsSection = ((LinearLayout)view.findViewById(R.id.fbcommonfriendsection));
        this.educationContainer = ((LinearLayout)view.findViewById(R.id.education_container));
        this.likeButton = ((LinearLayout)view.findViewById(R.id.actionlikebtnpager));
        this.ignoreButton = ((LinearLayout)view.findViewById(R.id.actionignorebtnpager));
        this.chatButton = ((LinearLayout)view.findViewById(R.id.actionchatbtn));
        this.rootLayout = ((FrameLayout)view.findViewById(R.id.matchesvproot));
        this.parallaxScrollView = ((ParallaxScrollView)view.findViewById(R.id.parallaxScrollView));
        this.profilePhotoLayout = ((RelativeLayout)view.findViewById(R.id.profilephoto));
        this.fullContentLayout = ((RelativeLayout)view.findViewById(R.id.vpfullcontent));
        this.bottomActionContainer = ((LinearLayout)view.findViewById(R.id.bottomactioncontainerpager));
        this.incomeContainer = ((LinearLayout)view.findViewById(R.id.income_container));
        this.incomeText = ((TextView)view.findViewById(R.id.member_income));
        this.sportsTagsContainer = ((LinearLayout)view.findViewById(R.id.tags_sports_container));
        this.sportsTagsText = ((TextView)view.findViewById(R.id.member_sports_tags));
        this.foodTagsContainer = ((LinearLayout)view.findViewById(R.id.tags_food_container));
        this.foodTagsText = ((TextView)view.findViewById(R.id.member_food_tags));
        this.musicTagsContainer = ((LinearLayout)view.findViewById(R.id.tags_music_container));
        this.musicTagsText = ((TextView)view.findViewById(R.id.member_music_tags));
        this.lifestyleTagsContainer = ((LinearLayout)view.findViewById(R.id.tags_lifestyle_container));
        this.lifestyleTagsText = ((TextView)view.findViewById(R.id.member_lifestyle_tags));
        this.loadingLayout = ((LinearLayout)view.findViewById(R.id.viewProfileLayoutLoading));
        this.cardHolder = ((LinearLayout)view.findViewById(R.id.cardViewProbHolder));
        // The loading and card placeholders start hidden.
        this.loadingLayout.setVisibility(View.GONE);
        this.cardHolder.setVisibility(View.GONE);
        // Consumes clicks on the content area
        this.fullContentLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            }
        });
        // Opening the enlarged photo needs a network connection; without one, a toast is shown and
        // nothing starts. The transition call casts context to Activity, and that holds because
        // onCreate sets context from getActivity().
        this.profilePic.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (AppHelper.getInstance().isNetworkAvailable(ViewPagerFragment.this.context)) {

                    AppHelper.getInstance().reportAnalytics(ViewPagerFragment.this.context, 3, null, "ViewProfileEvent1", new String[0]);
                    Intent enlargePhotoActivity = new Intent(ViewPagerFragment.this.context, EnlargePhotoActivity.class);
                    enlargePhotoActivity.putExtra("PartnerId", ViewPagerFragment.this.partnerId);
                    ViewPagerFragment.this.context.startActivity(enlargePhotoActivity);
                    ((Activity)ViewPagerFragment.this.context).overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);

                }
                else
                    AppHelper.getInstance().showToast(ViewPagerFragment.this.context, ViewPagerFragment.this.getString(R.string.connect_internet), new int[0]);
            }
        });
        // When the profile's MATCHIFIEDPOPUP value is "1", the match popup opens first. In both
        // cases the listener then receives action "1" with this page's positions, self and member
        // id.
        this.likeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (ViewPagerFragment.this.matchifiedPopup.equals("1")) {
                    Intent matchifiedPop = new Intent(ViewPagerFragment.this.context, MatchifiedPop.class);
                    matchifiedPop.putExtra("PartnerId", ViewPagerFragment.this.partnerId);
                    matchifiedPop.putExtra("PartnerImage", ViewPagerFragment.this.photoUrl);
                    matchifiedPop.putExtra("PartnerName", ViewPagerFragment.this.name);
                    matchifiedPop.putExtra("PartnerAge", ViewPagerFragment.this.age);
                    ViewPagerFragment.this.startActivity(matchifiedPop);
                }
                ViewPagerFragment.this.listener.onProfileAction(null, ViewPagerFragment.this.position, ViewPagerFragment.this.self, ViewPagerFragment.this.memberId, ViewPagerFragment.this.absolutePosition, "1");
            }
        });
        // Ignore sends action "2" to the listener; the button argument is null here, as it is for
        // like.
        this.ignoreButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ViewPagerFragment.this.listener.onProfileAction(null, ViewPagerFragment.this.position, ViewPagerFragment.this.self, ViewPagerFragment.this.memberId, ViewPagerFragment.this.absolutePosition, "2");
            }
        });
        // Starting a chat needs a network connection and passes the partner id and photo URL to
        // ChatActivity.
        this.chatButton.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(View v) {
                if (AppHelper.getInstance().isNetworkAvailable(ViewPagerFragment.this.context)) {
                    Intent chatActivty = new Intent(ViewPagerFragment.this.context, ChatActivity.class);
                    chatActivty.putExtra("PartnerId", ViewPagerFragment.this.partnerId);
                    chatActivty.putExtra("PartnerImage", ViewPagerFragment.this.photoUrl);
                    ViewPagerFragment.this.startActivity(chatActivty);
                }
                else
                    AppHelper.getInstance().showToast(ViewPagerFragment.this.context, ViewPagerFragment.this.getResources().getString(R.string.connect_internet), new int[0]);
            }
        });
        this.moreButton = ((ImageView)view.findViewById(R.id.nav_more));
        // Builds a fresh popup menu from menu_matchesnewscreen on each tap of the more button.
        this.moreButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                PopupMenu popupMenu = new PopupMenu(ViewPagerFragment.this.context, ViewPagerFragment.this.moreButton);
                MenuInflater menuInflater = popupMenu.getMenuInflater();
                Menu menu = popupMenu.getMenu();
                menuInflater.inflate(R.menu.menu_matchesnewscreen, menu);
                popupMenu.getMenu();
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // When offline, choosing any item only shows a toast and starts nothing.
                        if(!AppHelper.getInstance().isNetworkAvailable(ViewPagerFragment.this.context)) {
                            AppHelper.getInstance().showToast(ViewPagerFragment.this.context, ViewPagerFragment.this.getResources().getString(R.string.connect_internet), new int[0]);
                        } else {
                            switch(item.getItemId()) {
                                case R.id.action_report:
                                    Intent reportAbuse = new Intent(ViewPagerFragment.this.context, ReportAbuse.class);
                                    reportAbuse.putExtra("PARTNERID", ViewPagerFragment.this.partnerId);
                                    // The report screen's result comes back to this fragment under
                                    // request code 10000.
                                    ViewPagerFragment.this.startActivityForResult(reportAbuse, 10000);
                                    break;
                                default:
                                    break;
                            }
                        }

                        // Returns true for every item, so the tap counts as handled even when
                        // offline or when the item id matches no case.
                        return true;
                    }
                });
                popupMenu.show();
            }
        });
    }

    /**
     * Fills the bound widgets from the fields and shows or hides the optional rows. It relies on
     * initViews having bound the widgets and on screenWidth already being set.
     */
    private void populateViews() {
        this.parallaxScrollView.setVisibility(View.VISIBLE);
        if((this.photoUrl != null) && (!this.photoUrl.equals(""))) {
            this.profilePic.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // The photo box is a square with screenWidth on each side. On a 1080-pixel-wide screen
            // it is 1080 by 1080, and Picasso crops the image to that size keeping the top edge,
            // showing the placeholder while it loads.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(this.screenWidth, this.screenWidth);
            this.profilePic.setLayoutParams(params);
            Picasso.with(this.context).load(this.photoUrl).transform(new CenterCropTransform(this.screenWidth, this.screenWidth, CenterCropTransform.CropPosition.TOP)).placeholder(R.drawable.contact_picture_placeholder).into(this.profilePic);
            AppHelper.getInstance().logError("MEMBER_PROFILE", this.photoUrl);
        } else {
            this.profilePic.setImageResource(R.drawable.contact_picture_placeholder);
        }

        this.nameText.setText(this.name);
        // The age line is the vp_age format filled with age. A non-empty marital status such as
        // "Single" is appended as ", Single".
        String str = String.format(this.getResources().getString(R.string.vp_age), new Object[]{this.age});
        if(!"".equals(this.maritalStatus)) {
            str = str + ", " + this.maritalStatus;
        }

        this.ageText.setText(str);
        // The location row is hidden when the value is null or empty; otherwise it is formatted
        // through vp_location.
        if(this.location != null && !this.location.equals("")) {
            this.locationText.setVisibility(View.VISIBLE);
            this.locationText.setText(String.format(this.getResources().getString(R.string.vp_location), new Object[]{this.location}));
        } else {
            this.locationText.setVisibility(View.GONE);
        }

        if(this.motherTongue != null && !this.motherTongue.equals("")) {
            this.motherTongueText.setText(this.motherTongue);
            this.motherTongueText.setVisibility(View.VISIBLE);
        } else {
            this.motherTongueText.setVisibility(View.GONE);
        }

        // Religion, height and occupation are set directly, since setProfileValues makes them at
        // least "".
        this.religionText.setText(this.religion);
        this.heightText.setText(this.height);
        // Education and income hide their whole container, label included, rather than just the
        // text.
        if(this.education != null && !this.education.equals("")) {
            this.educationContainer.setVisibility(View.VISIBLE);
            this.educationText.setText(this.education);
        } else {
            this.educationContainer.setVisibility(View.GONE);
        }

        this.occupationText.setText(this.occupation);
        if(this.income != null && !this.income.equals("")) {
            this.incomeContainer.setVisibility(View.VISIBLE);
            this.incomeText.setText(this.income);
        } else {
            this.incomeContainer.setVisibility(View.GONE);
        }

        // Tags info: categories separated by "||", category name and values by "##", values by "~"
        if(!this.tagsInfo.equals("")) {
            // The pipes are escaped because split takes a regex; an unescaped "||" would match the
            // empty string and split between every character.
            String[] categories = this.tagsInfo.split("\\|\\|");
            this.sportsTagsContainer.setVisibility(View.GONE);
            this.foodTagsContainer.setVisibility(View.GONE);
            this.musicTagsContainer.setVisibility(View.GONE);
            this.lifestyleTagsContainer.setVisibility(View.GONE);

            for(String category : categories) {
                // A category that has no "##" yields a single-element array, so parts[1] throws
                // ArrayIndexOutOfBoundsException for any of the four recognised names.
                // Unrecognised names are skipped without touching parts[1]. The limit -1 keeps an
                // empty value list after "##" as "".
                String[] parts = category.split("\\#\\#", -1);
                // Names are trimmed before an exact, case-sensitive match, so " MUSIC" matches but
                // "Music" does not. Html.fromHtml renders each formatted resource string as styled
                // text.
                if(parts[0].trim().equals("SPORTS")) {
                    this.sportsTagsContainer.setVisibility(View.VISIBLE);
                    this.sportsTags = parts[1].replace("~", ", ");
                    String sportsHtml = String.format(this.getString(R.string.vp_tags_sports), new Object[]{this.sportsTags});
                    this.sportsTagsText.setText(Html.fromHtml(sportsHtml));
                } else if(parts[0].trim().equals("MUSIC")) {
                    this.musicTags = parts[1].replace("~", ", ");
                    this.musicTagsContainer.setVisibility(View.VISIBLE);
                    String musicHtml = String.format(this.getString(R.string.vp_tags_music), new Object[]{this.musicTags});
                    this.musicTagsText.setText(Html.fromHtml(musicHtml));
                } else if(parts[0].trim().equals("FOOD")) {
                    this.foodTags = parts[1].replace("~", ", ");
                    this.foodTagsContainer.setVisibility(View.VISIBLE);
                    String foodHtml = String.format(this.getString(R.string.vp_tags_food), new Object[]{this.foodTags});
                    this.foodTagsText.setText(Html.fromHtml(foodHtml));
                } else if(parts[0].trim().equals("LIFESTYLE, HOBBIES & INTERESTS")) {
                    this.lifestyleTags = parts[1].replace("~", ", ");
                    this.lifestyleTagsContainer.setVisibility(View.VISIBLE);
                    String lifestyleHtml = String.format(this.getString(R.string.vp_tags_lifestyle), new Object[]{this.lifestyleTags});
                    this.lifestyleTagsText.setText(Html.fromHtml(lifestyleHtml));
                }
            }
        } else {
            this.sportsTagsContainer.setVisibility(View.GONE);
            this.foodTagsContainer.setVisibility(View.GONE);
            this.musicTagsContainer.setVisibility(View.GONE);
            this.lifestyleTagsContainer.setVisibility(View.GONE);
        }

        this.photoCountText.setText(this.totalProfilePhotos);
        // Each section is shown only when its list is non-null and has at least one entry.
        if(this.interestsList != null && this.interestsList.size() > 0) {
            this.interestsSection.setVisibility(View.VISIBLE);
        } else {
            this.interestsSection.setVisibility(View.GONE);
        }

        if(this.commonFriendsList != null && this.commonFriendsList.size() > 0) {
            this.commonFriendsSection.setVisibility(View.VISIBLE);
        } else {
            this.commonFriendsSection.setVisibility(View.GONE);
        }

        // The status is tested with contains on a fixed string. A value of "4", "6" or "7" colors
        // the identity badge, and "6" or "7" also colors the education badge below. A colored
        // badge gets a handler that shows a dialog naming the member and reports analytics.
        if(!"".equals(this.trustBadgeStatus) && "4,5,6,7".contains(this.trustBadgeStatus)) {
            this.identityBadge.setBackgroundResource(0);
            this.identityBadge.setImageDrawable(this.getResources().getDrawable(R.drawable.badge_id_color_nm));
            this.identityBadge.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    String message = String.format(ViewPagerFragment.this.getString(R.string.tbidstr), new Object[]{ViewPagerFragment.this.name});
                    AppHelper.getInstance().showStyledDialog(ViewPagerFragment.this.context, message, new String[]{"FROMVP", "Identity"});
                    AppHelper.getInstance().reportAnalytics(ViewPagerFragment.this.context, 3, null, "ViewProfileEvent4", new String[0]);
                }
            });
        } else {
            this.identityBadge.setImageDrawable(this.getResources().getDrawable(R.drawable.badge_id_bw_nm));
        }

        // The education badge is colored for "2", "3", "6" or "7". Its dialog text is filled with
        // the name and the literal "member".
        if(!"".equals(this.trustBadgeStatus) && "2,3,6,7".contains(this.trustBadgeStatus)) {
            this.educationBadge.setBackgroundResource(0);
            this.educationBadge.setImageDrawable(this.getResources().getDrawable(R.drawable.badge_edu_color_nm));
            this.educationBadge.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    String message = String.format(ViewPagerFragment.this.getString(R.string.tbedustr), new Object[]{ViewPagerFragment.this.name, "member"});
                    AppHelper.getInstance().showStyledDialog(ViewPagerFragment.this.context, message, new String[]{"FROMVP", "Educational"});
                    AppHelper.getInstance().reportAnalytics(ViewPagerFragment.this.context, 3, null, "ViewProfileEvent5", new String[0]);
                }
            });
        } else {
            this.educationBadge.setImageDrawable(this.getResources().getDrawable(R.drawable.badge_edu_bw_nm));
        }

        // Analytics is reported on every tap, but the dialog appears only when friendsCount is
        // non-null, non-empty and not "0".
        this.facebookBadge.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AppHelper.getInstance().reportAnalytics(ViewPagerFragment.this.context, 3, null, "ViewProfileEvent6", new String[0]);
                if(ViewPagerFragment.this.friendsCount != null && !ViewPagerFragment.this.friendsCount.equals("") && !ViewPagerFragment.this.friendsCount.equals("0")) {
                    String message = String.format(ViewPagerFragment.this.getString(R.string.tbfbstr), new Object[]{ViewPagerFragment.this.friendsCount});
                    AppHelper.getInstance().showStyledDialog(ViewPagerFragment.this.context, message, new String[]{"FROMVP", "Facebook"});
                }
            }
        });
        // The placeholders are hidden and the action bar is shown only after all content has been
        // filled.
        this.cardHolder.setVisibility(View.GONE);
        this.loadingLayout.setVisibility(View.GONE);
        this.bottomActionContainer.setVisibility(View.VISIBLE);
    }

    /**
     * No file descriptors are written, so the flags are 0.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Applies the app font to the whole activity window's view tree, not just this page, once the
     * activity exists.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        AppHelper.getInstance().applyFont(this.context, this.getActivity().getWindow().getDecorView().getRootView(), new String[0]);
    }

    /**
     * The host activity must implement OnProfileActionListener. Otherwise attaching fails with a
     * ClassCastException whose message includes the activity's string form.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            this.listener = ((OnProfileActionListener)activity);
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    /**
     * Everything here depends on the arguments. Without them, profileData, the ids, context and
     * self stay unset, and onCreateView runs with those defaults.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(this.getArguments() != null) {
            this.param1 = this.getArguments().getString("param1");
            this.param2 = this.getArguments().getString("param2");
            this.profileData = (HashMap)this.getArguments().getSerializable("data");
            this.memberId = this.getArguments().getString("id");
            this.partnerId = this.memberId;
            this.position = this.getArguments().getInt("position");
            this.absolutePosition = this.getArguments().getInt("absolute");
            this.self = this;
            this.context = this.getActivity();
            this.memberDetails = AppHelper.getInstance().getStrings(this.context, 1, new ArrayList<String>(Arrays.asList(new String[]{"MEMBER_ID", "MEMBER_GENDER", "MEMBER_PHOTOMAIN"})));
        }
    }

    /**
     * The order matters: screen size comes first for the square photo, then setProfileValues fills
     * the fields, initViews binds the widgets, and populateViews uses both. Each recreation of the
     * view repeats the whole sequence from profileData.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.viewprofilelayout, container, false);
        this.screenWidth = this.getActivity().getWindowManager().getDefaultDisplay().getWidth();
        this.screenHeight = this.getActivity().getWindowManager().getDefaultDisplay().getHeight();
        this.setProfileValues(this.profileData);
        this.initViews(view);
        this.populateViews();
        return view;
    }

    /**
     * Clearing the listener drops the reference to the activity once the fragment is detached.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        this.listener = null;
    }

    /**
     * Field order here must match the Parcel constructor exactly, since the reader consumes values
     * positionally; adding, removing or reordering a field on one side shifts every later read.
     * When self is this instance, null is written in its place, as writing it would call back into
     * writeToParcel on the same object without end.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        try {
            dest.writeInt(this.screenWidth);
            dest.writeInt(this.screenHeight);
            dest.writeString(this.param1);
            dest.writeString(this.param2);
            dest.writeString(this.photoUrl);
            dest.writeString(this.name);
            dest.writeString(this.age);
            dest.writeString(this.location);
            dest.writeString(this.bio);
            dest.writeString(this.motherTongue);
            dest.writeString(this.religion);
            dest.writeString(this.height);
            dest.writeString(this.education);
            dest.writeString(this.occupation);
            dest.writeString(this.totalProfilePhotos);
            dest.writeString(this.reservedText);
            dest.writeString(this.friendsCount);
            dest.writeString(this.spareText);
            dest.writeString(this.tags);
            dest.writeString(this.trustBadgeStatus);
            dest.writeString(this.maritalStatus);
            dest.writeString(this.income);
            dest.writeString(this.sportsTags);
            dest.writeString(this.musicTags);
            dest.writeString(this.foodTags);
            dest.writeString(this.lifestyleTags);
            dest.writeString(this.storedText);
            dest.writeString(this.matchifiedPopup);
            dest.writeString(this.tagsInfo);
            dest.writeInt(this.reservedCount);
            dest.writeString(this.memberId);
            dest.writeString(this.partnerId);
            dest.writeInt(this.position);
            dest.writeInt(this.absolutePosition);
            dest.writeParcelable(this.self != this ? this.self : null, flags);
        } catch (StackOverflowError e) {
            // self is written as null when it is this fragment, so no recursion is left to end here
        } catch (Exception e) {
            AppHelper.getInstance().reportAnalytics(this.context, 1, e, "ViewPagerFragment/writeToParcel", new String[0]);
        }

    }

    /**
     * Implemented by the host activity. In the shown calls, button is always null, self is the
     * page acted on, partnerId receives memberId, and actionType is "1" for like and "2" for
     * ignore.
     */
    public interface OnProfileActionListener {
        void onProfileAction(ViewGroup button, int position, Object self, String partnerId, int absPosition, String actionType);
    }
}
