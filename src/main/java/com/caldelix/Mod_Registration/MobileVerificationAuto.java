package com.caldelix.Mod_Registration;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.caldelix.AppHelper;
import com.caldelix.BaseActivity2;
import com.caldelix.R;
import com.caldelix.config.AppConfig;
import com.caldelix.httpservice.ApiRequestTask;
import com.caldelix.httpservice.ApiUrl;
import com.caldelix.httpservice.OverrideResultReceiver;
import com.caldelix.httpservice.RequestParamsBuilder;
import com.caldelix.response.LoginResponse;
import com.caldelix.response.ResponseParser;

import java.io.ByteArrayInputStream;
import java.util.HashMap;

/**
 * Registration step 4: the member's mobile number is checked through module 10, either by an SMS
 * the server sends (BinarySMSReceiver then calls startServerVerification) or by a missed call to
 * AppConfig.supportPhone. Once verified, MEMBER_MOBILEVERIFIED is 1 and About You opens.
 * Module 10 takes REQTYPE "1" (send the SMS to COUNTRYCODE + MOBILENO) or "2" (verify that number).
 */
public class MobileVerificationAuto extends BaseActivity2 implements OverrideResultReceiver.ResultListener {

    /** The live screen, read by BinarySMSReceiver; null while no verification screen is alive. */
    public static MobileVerificationAuto instance;
    private Context context;
    private Handler handler;
    private OverrideResultReceiver resultReceiver;
    private EditText countryCodeEdit, mobileEdit;
    private TextView statusText;
    private View smsButton, missCallButton, progress;
    /** The number accepted by isPhoneValid; empty until the user has entered a valid one. */
    private String countryCode = "", mobileNo = "";
    /** Set when the missed call is placed, so the return to this screen asks the server. */
    private boolean callPlaced = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // This screen takes over from any earlier one. onDestroy clears instance only if no newer
        // screen has taken its place.
        instance = this;
        handler = new Handler();
        resultReceiver = new OverrideResultReceiver(handler);
        resultReceiver.setListener(this);

        setContentView(R.layout.activity_mobile_verification);
        setupToolbar(getResources().getString(R.string.mobile_verification), "1");
        AppHelper.getInstance().applyFont(context, getWindow().getDecorView().getRootView());

        countryCodeEdit = (EditText) findViewById(R.id.mobile_country_code);
        mobileEdit = (EditText) findViewById(R.id.mobile_number);
        statusText = (TextView) findViewById(R.id.mobile_status);
        smsButton = findViewById(R.id.sms_verify_btn);
        missCallButton = findViewById(R.id.misscall_verify_btn);
        progress = findViewById(R.id.mobile_verify_progress);

        smsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // readNumber stores the number that both requests send, so it must pass before
                // either request is made.
                if (readNumber()) {
                    AppHelper.getInstance().reportAnalytics(context, 3, null, "Registration_Form4Event1");
                    sendRequest("1");
                }
            }
        });
        missCallButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (readNumber()) {
                    AppHelper.getInstance().reportAnalytics(context, 3, null, "Registration_Form4Event2");
                    // CALL_PHONE belongs to the MAIN set asked for at the splash screen.
                    if (AppHelper.getInstance().requestPermissionsFor(context, "MAIN") == 1) {
                        // The flag is set before the call starts, so the onResume after the call
                        // sees it and asks for verification.
                        callPlaced = true;
                        startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + AppConfig.supportPhone)));
                    }
                }
            }
        });
        AppHelper.getInstance().reportAnalytics(context, 2, null, "Registration_Form4");
    }

    /** Accepts the entered number only when AppHelper.isPhoneValid passes it for its country code. */
    private boolean readNumber() {
        String code = countryCodeEdit.getText().toString().trim();
        String number = mobileEdit.getText().toString().trim();
        if (!AppHelper.getInstance().isPhoneValid(code, number)) {
            mobileEdit.setError("Please enter a valid mobile number");
            return false;
        }
        mobileEdit.setError(null);
        countryCode = code;
        mobileNo = number;
        return true;
    }

    /**
     * Asks the server to verify the number given on this screen. Called by BinarySMSReceiver when
     * an SMS arrives and on return from the missed call; does nothing before a valid number is given.
     */
    public void startServerVerification() {
        // An SMS that arrives before a valid number has been entered is ignored.
        if (!mobileNo.isEmpty()) {
            sendRequest("2");
        }
    }

    private void sendRequest(String reqType) {
        // Without a network the buttons stay enabled and no progress is shown.
        if (!AppHelper.getInstance().isNetworkAvailable(context)) {
            AppHelper.getInstance().showToast(context, getResources().getString(R.string.connect_internet));
            return;
        }
        final HashMap<String, String> params = new HashMap<String, String>();
        params.put("REQTYPE", reqType);
        params.put("COUNTRYCODE", countryCode);
        params.put("MOBILENO", mobileNo);
        // Both buttons stay disabled until a module 10 reply arrives.
        showProgress(true);
        handler.post(new Runnable() {
            @Override
            public void run() {
                ApiUrl apiUrl = new ApiUrl(1);
                new ApiRequestTask(context, RequestParamsBuilder.buildParams(context, 10, params), 10, resultReceiver, apiUrl.appendEndpoint(10)).execute(AppConfig.postMethod);
            }
        });
    }

    private void showProgress(boolean busy) {
        progress.setVisibility(busy ? View.VISIBLE : View.GONE);
        smsButton.setEnabled(!busy);
        missCallButton.setEnabled(!busy);
    }

    @Override
    public void onResult(int resultCode, Bundle resultData) {
        // Replies of other types, or replies arriving while the screen is finishing, are dropped,
        // and the progress is left as it is.
        if (resultCode != 10 || isFinishing()) {
            return;
        }
        String apiResponse = resultData.getString(AppConfig.apiOutputKey);
        LoginResponse response = (LoginResponse) new ResponseParser().ObjParser(new ByteArrayInputStream(apiResponse.getBytes()), 10);
        // Any module 10 reply ends the progress, including one that does not parse.
        showProgress(false);
        if (response == null) {
            return;
        }
        // Both RESPONSECODE 1 and MOBILEVERIFIED "1" are needed. Any other reply only shows its
        // MESSAGE, when it has one.
        if (response.RESPONSECODE == 1 && "1".equals(response.MOBILEVERIFIED)) {
            // The verified flag is stored before About You opens.
            AppHelper.getInstance().saveString(context, 1, "MEMBER_MOBILEVERIFIED", "1");
            AppHelper.getInstance().showRegistrationSuccess(this, "REGFORM4");
            startActivity(new Intent(context, AboutYou.class));
            overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);
            finish();
        } else if (response.MESSAGE != null && !response.MESSAGE.isEmpty()) {
            // For example "SMS sent, waiting for it to arrive", or why the number was refused.
            statusText.setText(response.MESSAGE);
            statusText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (callPlaced) {
            // The flag is cleared first so that later resumes do not ask again without a new call.
            callPlaced = false;
            startServerVerification();
        }
    }

    // Back is swallowed, as in the other registration steps.
    @Override
    public void onBackPressed() {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A newer screen may already have replaced instance, and that one is left in place.
        if (instance == this) {
            instance = null;
        }
    }
}
