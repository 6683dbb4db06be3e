/*
 * Collects feedback text, checks its length and posts it with the member's name and gender to API
 * endpoint 29 through ApiRequestTask. The launch extras "ratevalue" and "fedtype" set the static
 * ratingValue and feedbackType. Type "1" shows the "how was" header and any other type shows "tell
 * us", and only type "2" also sends RATINGS. The success toast and finish happen as soon as the
 * request is queued. The server reply comes back through OverrideResultReceiver to onResult, which
 * only logs it.
 */
package com.caldelix.Mod_Misc;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.NameValuePair;

/**
 * Helps get FeedBacks
 */
public class FeedBack extends BaseActivity2 implements View.OnClickListener, OverrideResultReceiver.ResultListener {

    private Context context;
    /**
     * These fields are static and outlive the activity, so a launch without extras reuses the
     * values left by the previous one; "1" and 0.0 are only the initial values.
     */
    public static Double ratingValue = 0.0;
    public static String feedbackText, feedbackType="1";
    private TextView headerText;
    private TextView tellUsText;
    private EditText feedbackEditText;
    private Button submitButton;
    private Handler handler;
    private OverrideResultReceiver resultReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.feed_back_form);
        setupToolbar(getResources().getString(R.string.left_feedback));

        context = this;
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // getDouble gives 0.0 when "ratevalue" is absent. RatePopupActivity puts the rating as
            // a double, which matches this read.
            ratingValue = bundle.getDouble("ratevalue");
            feedbackType = bundle.getString("fedtype");
        }

        feedbackEditText = (EditText) findViewById(R.id.feedback_edt);
        submitButton = (Button) findViewById(R.id.feedback_btn);
        headerText = (TextView) findViewById(R.id.feedback_header_txt);
        tellUsText = (TextView) findViewById(R.id.feedback_tell_us);
        submitButton.setOnClickListener(this);
        // Taps on this view reach onClick, but the switch there handles only feedback_btn; the
        // mail link inside it is opened through LinkMovementMethod.
        tellUsText.setOnClickListener(this);

        String header = "";
        if (feedbackType.equals("1")) {
            header = getResources().getString(R.string.feedback_how_was);
        } else {
            header = getResources().getString(R.string.feedback_tell_us);
        }

        headerText.setText(header);

        TextView tellUsTextView = (TextView) findViewById(R.id.feedback_tell_us);
        // Html.fromHtml turns the markup into styled text with a mailto link, and the movement
        // method set next makes that link respond to taps.
        tellUsTextView.setText(Html.fromHtml(getResources().getString(R.string.feedback_call_us) + " " + "<u><i><a href=\"mailto:support@app.example\" data-rel=\"external\">support@app.example</a></u></i>"));
        tellUsTextView.setMovementMethod(LinkMovementMethod.getInstance());

        AppHelper.getInstance().applyFont(context, getWindow().getDecorView().getRootView());
    }


    @SuppressWarnings("unchecked")
    @Override
    public void onResult(int resultCode, Bundle resultData) {
        // The reply body is read under AppConfig.apiOutputKey and only logged, so the screen never
        // shows the outcome.
        String result = resultData.getString(AppConfig.apiOutputKey);
        AppHelper.getInstance().logError("API_RESULT", result);
    }


    @Override
    public void onClick(View v) {
        if (AppHelper.getInstance().isNetworkAvailable(context)) {
            switch (v.getId()) {
                case R.id.feedback_btn:

                    // Trimming makes whitespace-only input count as empty. Valid lengths are 5 to
                    // 250 inclusive: "" shows feedback_error, "ok" (2) shows the minimum error,
                    // and 300 characters shows the maximum error.
                    feedbackText = feedbackEditText.getText().toString().trim();
                    if (feedbackText.length() > 0) {

                        if ((feedbackText.length() >= 5) && (feedbackText.length() <= 250)) {
                            if (AppHelper.getInstance().isNetworkAvailable(context)) {

                                AppHelper.getInstance().showToast(getApplicationContext(), getResources().getString(R.string.feedback_success), 0);

                                handler = new Handler();
                                // The receiver delivers results through this handler and reports
                                // them to this activity's onResult.
                                resultReceiver = new OverrideResultReceiver(handler);
                                resultReceiver.setListener(this);
                                final HashMap<String, String> params;

                                HashMap<String, String> memberDet = AppHelper.getInstance().getStrings(context, 1, new ArrayList<String>(Arrays.asList("MEMBER_GENDER", "MEMBER_NAME")));

                                params = new HashMap<>();
                                params.put("FEEDBACK", feedbackText);
                                params.put("NAME", memberDet.get("MEMBER_NAME"));
                                params.put("GENDER", memberDet.get("MEMBER_GENDER"));

                                // Only rating feedback sends RATINGS, written with
                                // Double.toString, so 4.0 becomes "4.0".
                                if (feedbackType.equals("2")) {
                                    params.put("RATINGS", ratingValue.toString());
                                }

                                // The post runs after this click handler returns, so the request
                                // is built and started after finish() below has been called.
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        ApiUrl apiBuilder = new ApiUrl(1);
                                        // Send the feedback in the background
                                        ArrayList<NameValuePair> feedbackPostData = RequestParamsBuilder.buildParams(context, 29, params);
                                        ApiRequestTask asyncPostTask = new ApiRequestTask(context, feedbackPostData, 29, resultReceiver, apiBuilder.appendEndpoint(29));
                                        asyncPostTask.execute(AppConfig.postMethod);
                                    }
                                });
                                // The form closes at once; the reply arrives later through
                                // resultReceiver.
                                finish();

                            } else {
                                AppHelper.getInstance().showToast(context, getResources().getString(R.string.connect_internet));
                            }
                        } else if (feedbackText.length() < 5) {
                            AppHelper.getInstance().showToast(context, getResources().getString(R.string.feedback_error_minimum));
                        } else {
                            AppHelper.getInstance().showToast(context, getResources().getString(R.string.feedback_error_maximum));
                        }
                    } else {
                        AppHelper.getInstance().showToast(context, getResources().getString(R.string.feedback_error));
                    }
                    break;
            }
        } else {
            // When offline, any click handled here shows only the connection toast.
            AppHelper.getInstance().showToast(context, getResources().getString(R.string.connect_internet));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }
}
