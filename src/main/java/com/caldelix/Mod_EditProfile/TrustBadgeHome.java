/*
 * Shows which trust badges the user has uploaded and which are verified, and opens the identity or
 * education badge screens. onCreate shows a loading layout and requests the verification status.
 * The reply comes back through OverrideResultReceiver to onResult, which parses it into
 * verificationStatus and only then calls setupHomeView to build the real layout. setupHomeView
 * merges the server status with any pending upload recorded in preference store 1, then fills the
 * fields later passed as extras to the badge screens. Every navigation from here finishes this
 * screen, and the badge screens return by starting it again, which repeats the status request.
 */
package com.caldelix.Mod_EditProfile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caldelix.AppHelper;
import com.caldelix.BaseActivity2;
import com.caldelix.R;
import com.caldelix.config.AppConfig;
import com.caldelix.httpservice.ApiRequestTask;
import com.caldelix.httpservice.ApiUrl;
import com.caldelix.httpservice.OverrideResultReceiver;
import com.caldelix.httpservice.RequestParamsBuilder;
import com.caldelix.response.ResponseParser;
import com.caldelix.response.VerificationResponse;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.HashMap;

public class TrustBadgeHome extends BaseActivity2 implements
        OverrideResultReceiver.ResultListener {
    Context context;
    /**
     * Identity document details passed to IdentityBadge; they stay empty when no document matches
     * in setupHomeView.
     */
    String identityImageUrl = "", identityOption = "", identityOptionNum = "";
    /**
     * "1" marks a verified badge and is passed on as the VERIFIED extra; otherwise the default "0"
     * is sent.
     */
    String identityVerified = "0", educationVerified = "0";
    /**
     * Assigned only in onResult, and setupHomeView reads it, so the view setup must wait for the
     * parsed status reply.
     */
    private VerificationResponse verificationStatus;
    private Handler handler;
    private OverrideResultReceiver resultReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        AppHelper.getInstance().applyFont(getApplicationContext(),
                getWindow().getDecorView().getRootView());
        // A loading layout is shown first; setupHomeView replaces it with the home layout once the
        // status arrives.
        setContentView(R.layout.fragment_loading);
        setupToolbar(getResources().getString(R.string.edit_profile_trust_title));
        AppHelper.getInstance().applyFont(getApplicationContext(),
                getWindow().getDecorView().getRootView());
        loadVerificationStatus();
        AppHelper.getInstance().reportAnalytics(context, 2, null, "Trust Badge Home");
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Requests the verification status with an empty parameter map. The Handler is created on the
     * main thread in onCreate, so both the task start and the delivery to onResult(int, Bundle)
     * run there.
     */
    private void loadVerificationStatus() {
        handler = new Handler();
        resultReceiver = new OverrideResultReceiver(handler);
        resultReceiver.setListener((TrustBadgeHome) context);

        final HashMap<String, String> params = new HashMap<String, String>();

        handler.post(new Runnable() {
            @Override
            public void run() {
                ApiUrl apiUrl = new ApiUrl(1);
                ApiRequestTask reqTask = new ApiRequestTask(
                        getApplicationContext(), RequestParamsBuilder
                        .buildParams(context,
                                28, params),
                        28, resultReceiver,
                        apiUrl.appendEndpoint(28));

                reqTask.execute(AppConfig.postMethod);
            }
        });
    }

    private void setupHomeView() {
        // Replacing the content view discards the loading layout, so the toolbar and fonts are
        // applied again to the new view tree.
        setContentView(R.layout.activity_trust_badge_home);
        setupToolbar(getResources().getString(R.string.edit_profile_trust_title));
        AppHelper.getInstance().applyFont(getApplicationContext(), getWindow().getDecorView().getRootView());

        Button identityImagebutton = (Button) findViewById(R.id.identityupload);
        Button professionalImageButton = (Button) findViewById(R.id.professinalupload);
        TextView uploadedIdentityText = (TextView) findViewById(R.id.uploadedidentitybadge);
        RelativeLayout identityBadgedUploaded = (RelativeLayout) findViewById(R.id.identitybadgeduploaded);
        RelativeLayout socailBadgedUploaded = (RelativeLayout) findViewById(R.id.socailbadgeduploaded);
        RelativeLayout professionalBadgedUploaded = (RelativeLayout) findViewById(R.id.probadgeduploaded);
        ImageView identityImage = (ImageView) findViewById(R.id.identityimg);
        ImageView educationImage = (ImageView) findViewById(R.id.educationimg);
        TextView identityLabel = (TextView) findViewById(R.id.identity_label);
        TextView educationLabel = (TextView) findViewById(R.id.education_label);

        // Identity counts as verified when any one of the five documents has status 0 and a
        // non-null URL; education uses the same rule below. This check runs before the
        // RESPONSECODE test, so it applies whatever the response code is.
        if ((verificationStatus.DRIVINGLICENSESTATUS == 0 && verificationStatus.DRIVINGLICENSEURL != null)
                || (verificationStatus.PANCARDSTATUS == 0 && verificationStatus.PANCARDURL != null)
                || (verificationStatus.AADHARCARDSTATUS == 0 && verificationStatus.AADHARCARDURL != null)
                || (verificationStatus.PASSPORTSTATUS == 0 && verificationStatus.PASSPORTURL != null)
                || (verificationStatus.VOTERCARDSTATUS == 0 && verificationStatus.VOTERCARDURL != null)) {
            identityVerified = "1";
            identityImage.setImageResource(R.drawable.id_v);
        }
        if (verificationStatus.EDUCATIONALSTATUS == 0 && verificationStatus.EDUCATIONALURL != null) {
            educationVerified = "1";
            educationImage.setImageResource(R.drawable.education_v);
        }
        TextView socialContent = (TextView) findViewById(R.id.socialhomecontent);
        // The friend count from the status reply is formatted into the tb_home_social string
        // resource.
        socialContent.setText(String.format(getResources().getString(R.string.tb_home_social), verificationStatus.FBFRIENDCOUNT));
        // The document choice, pending-upload merge, labels and uploaded rows below need
        // RESPONSECODE 1; otherwise the layout keeps its defaults and the identity fields stay
        // empty.
        if (verificationStatus.RESPONSECODE == 1) {
            // The first document with status 0 or 1 wins, in the order driving license, PAN,
            // Aadhar, passport, voter card, giving identityOptionNum "1" to "5". For example,
            // driving license status 2 and PAN status 1 select the PAN card with option number
            // "2", and a later passport with status 0 is not looked at.
            if (verificationStatus.DRIVINGLICENSESTATUS == 0 || verificationStatus.DRIVINGLICENSESTATUS == 1) {
                identityImageUrl = verificationStatus.DRIVINGLICENSEURL;
                identityOption = getResources().getString(R.string.driving_license);
                identityOptionNum = "1";
            } else if (verificationStatus.PANCARDSTATUS == 0 || verificationStatus.PANCARDSTATUS == 1) {
                identityImageUrl = verificationStatus.PANCARDURL;
                identityOption = getResources().getString(R.string.pan_card);
                identityOptionNum = "2";
            } else if (verificationStatus.AADHARCARDSTATUS == 0 || verificationStatus.AADHARCARDSTATUS == 1) {
                identityImageUrl = verificationStatus.AADHARCARDURL;
                identityOption = getResources().getString(R.string.aadhar_card);
                identityOptionNum = "3";
            } else if (verificationStatus.PASSPORTSTATUS == 0 || verificationStatus.PASSPORTSTATUS == 1) {
                identityImageUrl = verificationStatus.PASSPORTURL;
                identityOption = getResources().getString(R.string.passport);
                identityOptionNum = "4";
            } else if (verificationStatus.VOTERCARDSTATUS == 0 || verificationStatus.VOTERCARDSTATUS == 1) {
                identityImageUrl = verificationStatus.VOTERCARDURL;
                identityOption = getResources().getString(R.string.voter_card);
                identityOptionNum = "5";
            }
            // A non-empty IDENTITYLOAD marks an identity upload still waiting for its reply. Its
            // stored text and local file replace the server data, and the badge is forced to count
            // as uploaded.
            if (!AppHelper.getInstance().getStringValue(context, 1, "IDENTITYLOAD").equals("")) {
                identityOption = AppHelper.getInstance().getStringValue(context, 1, "IDENTITYLOAD");
                identityImageUrl = "file://" + AppHelper.getInstance().getStringValue(context, 1, "IDENTITYIMG");
                verificationStatus.IDENTITYBADGE = 1;
            }
            if (!AppHelper.getInstance().getStringValue(context, 1, "EDULOAD").equals("")) {
                verificationStatus.CERTIFICATELEVEL = AppHelper.getInstance().getStringValue(context, 1, "EDULOAD");
                verificationStatus.EDUCATIONALURL = "file://" + AppHelper.getInstance().getStringValue(context, 1, "EDUIMG");
                verificationStatus.PROFESSIONALBADGE = 1;
            }
            // An uploaded badge hides its upload button and shows the uploaded row; the label text
            // tells which state applies.
            if (verificationStatus.IDENTITYBADGE == 1) {
                identityImagebutton.setVisibility(View.GONE);
                identityBadgedUploaded.setVisibility(View.VISIBLE);
                identityLabel.setText(getResources().getString(R.string.tb_home_uploaded));
            } else {
                identityLabel.setText(getResources().getString(R.string.tb_home_identity));
            }
            // The social row only becomes visible here; it has no upload button to hide and no
            // click handler.
            if (verificationStatus.SOCIALBADGE == 1) {
                socailBadgedUploaded.setVisibility(View.VISIBLE);
            }
            if (verificationStatus.PROFESSIONALBADGE == 1) {
                professionalImageButton.setVisibility(View.GONE);
                professionalBadgedUploaded.setVisibility(View.VISIBLE);
                educationLabel.setText(getResources().getString(R.string.tb_home_uploaded));
            } else {
                educationLabel.setText(getResources().getString(R.string.tb_home_education));
            }
            uploadedIdentityText.setText(identityOption);
        }

        // Each listener opens its screen and then finishes this one, so the opened screen comes
        // back by starting TrustBadgeHome anew.
        identityImagebutton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(context, IdentityBadge.class);
                // "0" opens the badge screen in upload mode with no other extras.
                i.putExtra("IDENTITYBADGE", "0");
                startActivity(i);
                ((TrustBadgeHome) context).overridePendingTransition(R.anim.right_slide_in,
                        R.anim.right_slide_out);
                AppHelper.getInstance().reportAnalytics(context, 3, null, "TrustBadgeIdentity");
                AppHelper.getInstance().logError("TRUSTBADGE", "IDENTITY");
                finish();
            }
        });
        professionalImageButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(context, ProfessionalBadge.class);
                i.putExtra("PROFESSIONALBADGE", "0");
                startActivity(i);
                ((TrustBadgeHome) context).overridePendingTransition(R.anim.right_slide_in,
                        R.anim.right_slide_out);
                AppHelper.getInstance().reportAnalytics(context, 3, null, "TrustBadgeEducation");
                finish();
            }
        });
        identityBadgedUploaded.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AppHelper.getInstance().reportAnalytics(context, 3, null, "TrustBadgeIdentityActivateNew");
                Intent i = new Intent(context, IdentityBadge.class);
                i.putExtra("IDENTITYBADGE", "1");
                i.putExtra("IDENTITYIMGURL", identityImageUrl);
                i.putExtra("IDENTITYOPTION", identityOption);
                i.putExtra("IDENTITYOPTIONNUM", identityOptionNum);
                i.putExtra("IDENTITYVERIFIED", identityVerified);
                startActivity(i);
                ((TrustBadgeHome) context).overridePendingTransition(R.anim.right_slide_in,
                        R.anim.right_slide_out);
                finish();
            }
        });
        professionalBadgedUploaded.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AppHelper.getInstance().reportAnalytics(context, 3, null, "TrustBadgeEducationActivate");
                Intent i = new Intent(context, ProfessionalBadge.class);
                // "1" opens ProfessionalBadge in uploaded mode. The option number is always "1",
                // which ProfessionalBadge sends as CERTIFICATETYPE on delete.
                i.putExtra("PROFESSIONALBADGE", "1");
                i.putExtra("PROFESSIONALIMGURL", verificationStatus.EDUCATIONALURL);
                i.putExtra("PROFESSIONALOPTION", verificationStatus.CERTIFICATELEVEL);
                i.putExtra("PROFESSIONALOPTIONNUM", "1");
                i.putExtra("PROFESSIONALVERIFIED", educationVerified);
                startActivity(i);
                ((TrustBadgeHome) context).overridePendingTransition(R.anim.right_slide_in,
                        R.anim.right_slide_out);
                finish();
            }
        });
    }

    @Override
    public void onResult(int requestCode, Bundle resultData) {
        // The raw reply text is read from the Bundle under AppConfig.apiOutputKey. Only request
        // code 28 is acted on; any other code is ignored after the stream is built.
        String apiResult = resultData.getString(AppConfig.apiOutputKey);
        InputStream resultStream = new ByteArrayInputStream(apiResult.getBytes());
        ResponseParser parser = new ResponseParser();
        switch (requestCode) {
            case 28:
                verificationStatus = (VerificationResponse) parser.ObjParser(resultStream,
                        28);
                setupHomeView();
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Requests a garbage collection after the activity is torn down.
        System.gc();
    }
}
