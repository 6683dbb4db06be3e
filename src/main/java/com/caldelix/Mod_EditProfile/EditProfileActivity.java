/*
 * A hub screen for editing the signed-in member's own profile. onCreate shows the cached main
 * photo and posts profile request 5 with APITYPE 3. Its reply, handled in onResult, fills the
 * photo lists, the personal info map, the bio, the city list and the static interestTags, and then
 * hides the loading view. Each link starts a sub-activity with those fields as extras, so they
 * hold whatever onResult has stored by the time of the click. Results from the personal and
 * interests screens are merged back into personalInfo and bio in onActivityResult.
 */
package com.caldelix.Mod_EditProfile;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.squareup.picasso.Picasso;
import com.caldelix.AppHelper;
import com.caldelix.BaseActivity;
import com.caldelix.R;
import com.caldelix.config.AppConfig;
import com.caldelix.httpservice.ApiRequestTask;
import com.caldelix.httpservice.ApiUrl;
import com.caldelix.httpservice.OverrideResultReceiver;
import com.caldelix.httpservice.RequestParamsBuilder;
import com.caldelix.response.ProfileResponse;
import com.caldelix.response.ResponseParser;
import com.caldelix.views.ChatViewHelper;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class EditProfileActivity extends BaseActivity implements View.OnClickListener, OverrideResultReceiver.ResultListener {

    /**
     * A static field, so its value is shared by every instance. onResult sets it from TAGLIST, and
     * it is passed to InterestActivity when that screen opens.
     */
    public static LinkedHashMap<String, LinkedHashMap<String, String>> interestTags;
    public LinkedHashMap<String, String> cityList;
    RelativeLayout photoLink;
    RelativeLayout personalLink;
    RelativeLayout interestsLink;
    ArrayList<String> photos;
    ArrayList<String> photoStatuses;
    String bio;
    HashMap<String, String> personalInfo;
    RelativeLayout trustLink;
    Context context;
    LinearLayout loadingProgress;
    ImageView memberPhoto;
    /**
     * These request codes, together with the literal 1001 used for interests, are how
     * onActivityResult tells apart which screen returned.
     */
    private final int editPhotosRequest = 2;
    private final int editPersonalRequest = 3;
    private Handler handler;
    private OverrideResultReceiver resultReceiver;
    private ProfileResponse profileData;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        context = this;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);
        // to display it in action bar

        setupActionBar(getResources().getString(R.string.title_activity_EditProfile), 0);

        // to redirect to photos section
        photoLink = (RelativeLayout) findViewById(R.id.edit_profile_photo_link);
        // to redirect to personal Section
        personalLink = (RelativeLayout) findViewById(R.id.edit_profile_personal_link);

        // to redirect to interests Section
        interestsLink = (RelativeLayout) findViewById(R.id.edit_profile_interests_link);
        // to redirect to trust Records
        trustLink = (RelativeLayout) findViewById(R.id.edit_profile_trust_link);
        loadingProgress = (LinearLayout) findViewById(R.id.loading_progress);
        // Load various sections data fetch from initial call of Profiledata

        handler = new Handler();
        resultReceiver = new OverrideResultReceiver(handler);
        resultReceiver.setListener(this);

        memberPhoto = (ImageView) findViewById(R.id.edit_profile_member_photo);
        // The member's main photo URI saved in local preferences; it is shown right away, before
        // the profile request returns.
        String defaultPhoto = AppHelper.getInstance().getStringValue(context, 1, "MEMBER_PHOTOMAIN");
        if (defaultPhoto != null && !defaultPhoto.isEmpty()) {
            if (defaultPhoto.startsWith("file://")) {
                File photoFile = new File(defaultPhoto.replace("file://", ""));
                Picasso.with(context).load(photoFile).transform(new ChatViewHelper()).into(memberPhoto);
            } else
                Picasso.with(context).load(defaultPhoto).transform(new ChatViewHelper()).into(memberPhoto);
        }
        loadProfile();

        photoLink.setOnClickListener(this);
        personalLink.setOnClickListener(this);
        interestsLink.setOnClickListener(this);
        trustLink.setOnClickListener(this);
        findViewById(R.id.view_public_profile).setOnClickListener(this);
        AppHelper.getInstance().applyFont(context, this.getWindow().getDecorView().getRootView());
    }

    public void loadProfile() {
        // The own member id is sent as OPPMEBERID, so the fetched profile is the member's own.
        // APITYPE 3 matches the check in onResult that fills the fields.
        final String myMemberId = AppHelper.getInstance().getStringValue(context, 1, "MEMBER_ID");
        final HashMap<String, String> params = new HashMap<String, String>();
        params.put("OPPMEBERID", myMemberId);
        params.put("APITYPE", "3");

        // With no network nothing is sent, so the loading view stays visible and all profile
        // fields stay unset.
        if (AppHelper.getInstance().isNetworkAvailable(context)) {
            handler.post(new Runnable() {
                public void run() {
                    // each request will have a different endpoint
                    ApiUrl myapi = new ApiUrl(1);

                    String endPoint;
                    endPoint = myapi.appendEndpoint(5);
                    ApiRequestTask profileTask = new ApiRequestTask(
                            context, RequestParamsBuilder
                            .buildParams(context,
                                    5,
                                    params), 5,
                            resultReceiver, endPoint);
                    // executeOnExecutor with THREAD_POOL_EXECUTOR lets this request run in
                    // parallel with other AsyncTasks, rather than waiting in the default serial
                    // queue.
                    profileTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, AppConfig.postMethod);
                }
            });
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.edit_profile_photo_link:
                try {
                    AppHelper.getInstance().reportAnalytics(context, 3,
                            null, "SettingsEditPhotos");

                    Intent editPhotos = new Intent(context, EditPhotoNew.class);
                    editPhotos.putExtra("INTENTDATA", this.photos);
                    editPhotos.putExtra("PROFILESTATUSDATA", photoStatuses);
                    // Started for a result, so a RESULT_OK return reaches the editPhotosRequest
                    // case in onActivityResult.
                    startActivityForResult(editPhotos, editPhotosRequest);
                    overridePendingTransition(R.anim.right_slide_in,
                            R.anim.right_slide_out);
                    break;
                } catch (Exception e) {
                    this.finish();
                    overridePendingTransition(R.anim.left_slide_in,
                            R.anim.left_slide_out);
                }
                // on failure this continues into the personal section
            case R.id.edit_profile_personal_link:
                AppHelper.getInstance().reportAnalytics(context, 3,
                        null, "SettingsEditPersonal");
                Intent editpersonal = new Intent(context, PersonalActivity.class);
                editpersonal.putExtra("INTENTDATA", this.personalInfo);
                // The city list from the profile reply is passed along with the personal map so
                // the personal screen can offer its choices.
                editpersonal.putExtra("INTENTCITY", this.cityList);
                startActivityForResult(editpersonal, editPersonalRequest);
                overridePendingTransition(R.anim.right_slide_in,
                        R.anim.right_slide_out);
                break;
            case R.id.edit_profile_interests_link:
                AppHelper.getInstance().reportAnalytics(context, 3,
                        null, "SettingsEditInterests");
                Intent editInterest = new Intent(context, InterestActivity.class);
                // The interests screen also receives personalInfo and bio, and gives them back
                // under the same keys on return.
                editInterest.putExtra("INTENTDATA", EditProfileActivity.interestTags);
                editInterest.putExtra("PERSONALINFORMATION", personalInfo);
                editInterest.putExtra("BIO", this.bio);
                startActivityForResult(editInterest, 1001);
                overridePendingTransition(R.anim.right_slide_in,
                        R.anim.right_slide_out);
                break;
            case R.id.edit_profile_trust_link:
                AppHelper.getInstance().reportAnalytics(context, 3,
                        null, "SettingsEditTrustBadges");
                Intent trustintent = new Intent(context, TrustBadgeHome.class);
                // Started without a result, so nothing is refreshed when the trust screen closes.
                startActivity(trustintent);
                overridePendingTransition(R.anim.right_slide_in,
                        R.anim.right_slide_out);
                break;
            case R.id.view_public_profile:
                String MemberId = AppHelper.getInstance().getStringValue(context, 1, "MEMBER_ID");
                AppHelper.getInstance().openViewProfile(context, MemberId, "SELFPROFILE");
                // This screen is closed once the public profile view is opened.
                finish();
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK, such as a cancel, leaves the fields unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case editPhotosRequest:
                    try {
                        // A successful photo edit closes this hub through onBackPressed instead of
                        // updating the photo fields here.
                        onBackPressed();
                    } catch (Exception e) {
                        AppHelper.getInstance().reportAnalytics(context, 1, e,
                                "CaldelixApp/EditProfileActivity/onActivityResult/Exception/while using activity result");
                    }
                    break;
                case editPersonalRequest:
                    try {
                        // putAll merges the returned map into the existing one. For example, if
                        // {CITY=b} comes back into {CITY=a, BIO=x}, the result is {CITY=b, BIO=x}:
                        // keys that were not returned keep their old values. Any exception, such
                        // as a missing extra, is reported to analytics.
                        HashMap<String, String> personalResultData = (HashMap<String, String>) data.getSerializableExtra("INTENTDATA");
                        personalInfo.putAll(personalResultData);
                    } catch (Exception e) {
                        AppHelper.getInstance().reportAnalytics(context, 1, e,
                                "CaldelixApp/EditProfileActivity/onActivityResult/Exception/while using activity result");
                    }
                    break;

                case 1001:
                    try {
                        HashMap<String, String> personalResultData = (HashMap<String, String>) data.getSerializableExtra("PERSONALINFORMATION");
                        personalInfo.putAll(personalResultData);
                        // The bio is replaced by the returned BIO extra; getStringExtra gives null
                        // when that extra is absent.
                        bio = data.getStringExtra("BIO");
                    } catch (Exception e) {
                        AppHelper.getInstance().reportAnalytics(context, 1, e,
                                "CaldelixApp/EditProfileActivity/onActivityResult/Exception/while using activity result");
                    }
                    break;
            }
        }
    }

    @Override
    public void onResult(int resultCode, Bundle data) {

        String myoutput=data.getString(AppConfig.apiOutputKey);
        AppHelper.getInstance().logError("API Result",myoutput);
        // The raw reply text is wrapped in a byte stream because ResponseParser reads from an
        // InputStream.
        InputStream resultStream = new ByteArrayInputStream(myoutput.getBytes());
                ResponseParser parser = new ResponseParser();
        switch(resultCode){
            case 5:

            try{
                profileData = (ProfileResponse) parser.ObjParser(resultStream,5);
                if(profileData!=null){
                    // Only an APITYPE 3 reply fills the fields, but any non-null parsed reply
                    // hides the loading view.
                    if(profileData.APITYPE==3){
                        interestTags = profileData.TAGLIST;
                        photos = profileData.PROFILEPHOTO;
                        photoStatuses = profileData.PROFILEPHOTOSTATUS;
                        personalInfo = profileData.PROFILEINFO;

                        // the BIO value, read from the map by its own key
                        bio = personalInfo.get("BIO");

                        cityList = profileData.CITYLIST;
                        AppHelper.getInstance().logError("Edit Profile Result", profileData.toString());
                    }
                    loadingProgress.setVisibility(View.GONE);
                }
            }catch(Exception e){
                // When parsing or filling throws before the loading view is hidden, the error is
                // only reported, and the loading view stays visible.
                AppHelper.getInstance().reportAnalytics(context,1,e,
                        "CaldelixApp/EditProfileFragment/onReceiveResult/Exception/while using jackson parser");

            }
            break;
        }

    }
}
