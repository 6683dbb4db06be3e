/*
 * Lets the member report a partner by picking a listed reason or typing one, then posts the report
 * and shows a confirmation screen in the same window. The window has no title and does not close
 * on outside touches. Selecting a reason reveals the buttons, and the other-reason choice also
 * reveals the text field. Confirm validates the reason, queues the request on the handler and
 * swaps in the submitted layout at once, without waiting for onResult. When the FROMPAGE extra is
 * CHATBLOCK, both cancel and OK also open the list screen on page 10 with the navigation history
 * cleared.
 */
package com.caldelix.Mod_Misc;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.caldelix.AppHelper;
import com.caldelix.Mod_Listall.ListallActivity;
import com.caldelix.R;
import com.caldelix.config.AppConfig;
import com.caldelix.httpservice.ApiRequestTask;
import com.caldelix.httpservice.ApiUrl;
import com.caldelix.httpservice.OverrideResultReceiver;
import com.caldelix.httpservice.RequestParamsBuilder;

import java.util.ArrayList;
import java.util.HashMap;

public class ReportAbuse extends Activity implements OverrideResultReceiver.ResultListener {

	RadioGroup reasonGroup;
	RadioButton firstReason, secondReason;
	EditText otherReasonText;
	Button confirmButton, cancelButton;
	LinearLayout buttonsLayout;
	Context context;
	String partnerId;
	Intent launchIntent;

	private Handler handler;
	private OverrideResultReceiver resultReceiver;

	/**
	 * Set to 1 only when the FROMPAGE extra equals CHATBLOCK; it decides whether leaving this
	 * screen also opens the list screen.
	 */
	int fromChatBlock = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_report_abuse);
		AppHelper.getInstance().applyFont(getApplicationContext(),
				getWindow().getDecorView().getRootView());
		this.setFinishOnTouchOutside(false);
		context = this;

		TextView titleText = (TextView) findViewById(R.id.report_title);
		AppHelper.getInstance().applyFont(context, titleText, "fonts/Neris-SemiBold.otf");

		reasonGroup = (RadioGroup) findViewById(R.id.reportreasons);
		otherReasonText = (EditText) findViewById(R.id.othertext);
		confirmButton = (Button) findViewById(R.id.reportconfirm);
		cancelButton = (Button) findViewById(R.id.reportcancel);
		buttonsLayout = (LinearLayout) findViewById(R.id.reportbuttons);
		firstReason = (RadioButton) findViewById(R.id.firstreason);
		secondReason = (RadioButton) findViewById(R.id.secondreason);

		String partnerPronoun;
		// A stored gender of M gives the partner pronoun She; any other value gives He.
		if (AppHelper.getInstance().getStringValue(context, 1, "MEMBER_GENDER").equals("M"))
			partnerPronoun = "She";
		else
			partnerPronoun = "He";

		Intent i = getIntent();
		partnerId = i.getStringExtra("PARTNERID");

		if (getIntent().getStringExtra("FROMPAGE") != null) {
			if (getIntent().getStringExtra("FROMPAGE").equals("CHATBLOCK")) {
				fromChatBlock = 1;
			}
		}

		// The two reason texts from the layout act as format strings: for a member stored as M the
		// first gets she and the second gets She.
		firstReason.setText(String.format(firstReason.getText().toString(), partnerPronoun.toLowerCase()));
		secondReason.setText(String.format(secondReason.getText().toString(), partnerPronoun));

		handler = new Handler();
		// Results of the report request are delivered through this receiver, on the handler's
		// thread, to onResult.
		resultReceiver = new OverrideResultReceiver(handler);
		resultReceiver.setListener(this);
		launchIntent = getIntent();

		reasonGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				hideKeyboard();
				buttonsLayout.setVisibility(View.VISIBLE);
				if (checkedId == R.id.otherreason) {
					otherReasonText.setHint(getString(R.string.otherreportreasonhint));
					otherReasonText.setVisibility(View.VISIBLE);
				} else {
					otherReasonText.setVisibility(View.GONE);
				}
			}
		});

		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.d("SensorMY",""+partnerId);
				hideKeyboard();
				// Back closes this screen; from a chat block the list screen is then started in a
				// new task and this one is finished.
				ReportAbuse.this.onBackPressed();
				if(fromChatBlock == 1){
					Intent in = new Intent(context, ListallActivity.class);
					in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					in.putExtra("PageShow","10");
					AppHelper.navigationHistory.clear();
					startActivity(in);
					overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);
					finish();
				}
			}
		});

		otherReasonText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				otherReasonText.setError(null);
			}
		});

		confirmButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				hideKeyboard();
				String reason = "";
				int selectedButtonId = reasonGroup.getCheckedRadioButtonId();
				if (selectedButtonId == R.id.otherreason) {
					// An empty text gets the error and focus, and one to four characters get only
					// the error; either way reason stays empty and nothing is sent. For example,
					// spam is rejected and spams is accepted.
					if (otherReasonText.getText().toString().equals("")) {
						otherReasonText
								.setError(getResources().getString(R.string.reason_error_minimum));
						otherReasonText.requestFocus();
					} else if (otherReasonText.getText().toString().length() < 5) {
						otherReasonText
								.setError(getResources().getString(R.string.reason_error_minimum));
					} else {
						reason = otherReasonText.getText().toString();
					}
				} else {
					RadioButton selectedRadioButton = (RadioButton) findViewById(selectedButtonId);
					reason = selectedRadioButton.getText().toString();
				}

				// An empty reason here means the typed reason failed the checks above.
				if (!reason.equals("")) {

					HashMap<String, String> hashMap = new HashMap<>();
					// put api parameters
					hashMap.put("REPORTID", partnerId);
					hashMap.put("REPORTREASON", reason);

					// The same code 30 selects the parameters, the task and the endpoint for this
					// request.
					final ArrayList params = RequestParamsBuilder.buildParams(context,
							30, hashMap);

					// Posting to the handler starts the request on a later pass of the main loop,
					// after the layout below has been swapped in.
					handler.post(new Runnable() {
						public void run() {
							ApiUrl apiUrl = new ApiUrl(1);
							ApiRequestTask request = new ApiRequestTask(getApplicationContext(), params,
									30, resultReceiver, apiUrl.appendEndpoint(30));
							request.execute(AppConfig.postMethod);
						}
					});

					ReportAbuse.this.setTitle(getString(R.string.request_submitted));
					// Replacing the content view discards the form views, so the font is applied
					// again and the new buttons are looked up.
					setContentView(R.layout.report_submit);
					AppHelper.getInstance().applyFont(getApplicationContext(),
							getWindow().getDecorView().getRootView());

					Button okBtn = (Button) findViewById(R.id.okbtn);
					TextView termsCondition = (TextView) findViewById(R.id.termscondition);
					termsCondition.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							Intent intent = new Intent(context, AboutAppActivity.class);
							// 2 - open terms and condition
							intent.putExtra("TYPE", "2");
							startActivity(intent);
							finish();
							overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);
						}
					});
					okBtn.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// The launching intent is returned with RESULT_OK so the caller can
							// tell a report was submitted.
							ReportAbuse.this.setResult(RESULT_OK, launchIntent);

							if(fromChatBlock == 1){
								Intent in = new Intent(context, ListallActivity.class);
								in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								in.putExtra("PageShow","10");
								AppHelper.navigationHistory.clear();
								startActivity(in);
								overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);
							}
							finish();
						}
					});
				}
			}
		});
	}

	@Override
	public void onBackPressed() {
		// Back only finishes this screen; the chat-block redirect is added by the cancel button,
		// not here.
		this.finish();
	}

	@Override
	public void onResult(int resultCode, Bundle resultData) {
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		item.getItemId();

		return super.onOptionsItemSelected(item);
	}

	/**
	 * release memory when activity destroyed
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		System.gc();
	}

	/**
	 * Uses the other-reason field's window token; any failure is sent to analytics under
	 * closeKeypad instead of being thrown.
	 */
	private void hideKeyboard() {

		try {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(otherReasonText.getWindowToken(), 0);
		}catch(Exception e) {
			AppHelper.getInstance().reportAnalytics(context, 1, e, "closeKeypad");
		}
	}
}
