/*
 * A confirmation screen that serves two flows, chosen by the "Type" intent extra. With "Logout",
 * confirming clears the local database and the session, starts request 24 and goes to
 * MainActivity. With any other value, confirming shows a list of reasons, and a valid reason is
 * sent as request 25. Both requests are posted through the handler and report back to onResult
 * through the OverrideResultReceiver built in onCreate. The loader and button views that onResult
 * uses are only looked up when request 25 is sent, so onResult relies on that send having happened
 * first.
 */
package com.caldelix.Mod_EditProfile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.TouchDelegate;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.caldelix.AppHelper;
import com.caldelix.MainActivity;
import com.caldelix.R;
import com.caldelix.config.AppConfig;
import com.caldelix.httpservice.ApiRequestTask;
import com.caldelix.httpservice.ApiUrl;
import com.caldelix.httpservice.OverrideResultReceiver;
import com.caldelix.httpservice.RequestParamsBuilder;
import com.caldelix.response.ApiResponse;
import com.caldelix.response.ResponseParser;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.HashMap;

public class DeleteAccount extends Activity implements View.OnClickListener, OverrideResultReceiver.ResultListener {

	ImageView closeButton;
	TextView yesText;
	TextView loaderText;
	Animation loaderAnimation;
	TextView confirmText;
	RadioGroup radioGroup;
	EditText otherReasonText;
	LinearLayout confirmationLayout;
	LinearLayout optionsLayout;
	LinearLayout buttonsLayout;
	LinearLayout hiddenButtonsLayout;
	Button cancelButton;
	Button noButton;
	Context context;
	/**
	 * Holds the "Type" extra from the launching intent; the exact, case-sensitive value "Logout"
	 * selects the logout flow, and anything else selects the delete flow.
	 */
	String type;
	private Handler handler;
	/**
	 * Created in onCreate with the handler, and this activity is its listener, so the results of
	 * both requests arrive in onResult.
	 */
	private OverrideResultReceiver resultReceiver;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_delete_account);
		AppHelper.getInstance().applyFont(getApplicationContext(), getWindow().getDecorView().getRootView());
		radioGroup =  (RadioGroup) findViewById(R.id.deletereasons);
		confirmationLayout = (LinearLayout) findViewById(R.id.deleteconfirmation);
		optionsLayout = (LinearLayout) findViewById(R.id.deleteoptions);
		otherReasonText = (EditText) findViewById(R.id.othertext);
		confirmText = (TextView) findViewById(R.id.deleteconfirm);
		yesText = (TextView) findViewById(R.id.deleteyes);
		cancelButton = (Button) findViewById(R.id.deletecancel);
		noButton = (Button) findViewById(R.id.deleteno);
		buttonsLayout = (LinearLayout) findViewById(R.id.deletebuttons);
		closeButton = (ImageView) findViewById(R.id.closebutton);
		context = this;
		try{
			type=getIntent().getStringExtra("Type");
		}
		catch(Exception e){
			AppHelper.getInstance().reportAnalytics(context,1,e,
					"CaldelixApp/MymatchesFragment/OnCreateView/Exception/While DeleteAccounttypeissue");
		}
		TextView deletetitle =  (TextView) findViewById(R.id.delete_title);
		TextView areYouSureText =   (TextView) findViewById(R.id.Areusure);

		// Only the logout flow changes the title text and hides the "are you sure" line; the
		// delete flow keeps the layout's own texts.
		if(type.equals("Logout")){
			deletetitle.setText(Html.fromHtml(getString(R.string.common_confirmation_logout)));
			areYouSureText.setVisibility(View.GONE);
		}



		// Runs after the font pass over the whole root view at the start of onCreate, so the
		// title's SemiBold font replaces the general one; swapping the order would undo it.
		AppHelper.getInstance().applyFont(context, deletetitle,"fonts/Neris-SemiBold.otf");
		handler = new Handler();
		resultReceiver = new OverrideResultReceiver(handler);
		resultReceiver.setListener(this);
		// The first choice of any reason reveals the buttons; the free-text box is shown only
		// while the "other" option is checked and is hidden again for any other choice.
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					buttonsLayout.setVisibility(View.VISIBLE);
					if(checkedId == R.id.otherreason){
						otherReasonText.setVisibility(View.VISIBLE);
					}
					else{
						otherReasonText.setVisibility(View.GONE);
					}
				}
            });
		otherReasonText.setOnClickListener(this);
		noButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		yesText.setOnClickListener(this);
		confirmText.setOnClickListener(this);
		closeButton.setOnClickListener(this);
		final View parentView = findViewById(R.id.root_view);
		// Posted so that it runs after layout; before layout getHitRect would give an empty
		// rectangle at the origin, and the enlarged area would be placed wrongly.
		parentView.post(new Runnable() {
			@Override
			public void run() {
				// Enlarge the close button's touch area by 600px on every side
				Rect delegateArea = new Rect();
				closeButton.getHitRect(delegateArea);
				delegateArea.top-=600;
				delegateArea.bottom+=600;
				delegateArea.left-=600;
				delegateArea.right+=600;
				TouchDelegate touchDelegate = new TouchDelegate(delegateArea, closeButton);
				// The touch delegate has to be set on the button's direct parent, so it is set
				// only when that parent is a View.
				if (View.class.isInstance(closeButton.getParent())) {
					((View) closeButton.getParent()).setTouchDelegate(touchDelegate);
				}
			}
		});

	}

	@Override
	public void onClick(View v) {
	// The no, close and cancel ids share one branch, so each of them simply dismisses the screen.
	switch(v.getId()){
		case(R.id.deleteno):
			 case R.id.closebutton:
		case(R.id.deletecancel):
			Log.d("SensorMX", AppHelper.getInstance().getStringValue(context, 1, "MEMBER_ID"));
				onBackPressed();
			break;
		case(R.id.deleteyes):

				// Logout clears the local "caldelix" database and the session, then leaves the
				// screen immediately. The posted request runs afterwards, and its result code 24
				// is ignored in onResult.
				if(type.equals("Logout")){
					context.deleteDatabase("caldelix");
					final ArrayList params = RequestParamsBuilder.buildParams(getApplicationContext(),24,null);
					handler.post(new Runnable() {
						public void run() {
							// each request will have a different endpoint
							ApiUrl myapi = new ApiUrl(1);

							String endPoint;
							endPoint = myapi.appendEndpoint(24);
							ApiRequestTask logoutTask = new ApiRequestTask(
                                    getApplicationContext(), params,
									24,
									resultReceiver, endPoint);

							logoutTask.execute(AppConfig.postMethod);
						}
					});

					AppHelper.getInstance().clearSession(context);
					Intent mainPage = new Intent(context,MainActivity.class);
					// NEW_TASK together with CLEAR_TASK empties the back stack, so Back from
					// MainActivity cannot return to the logged-in screens.
					mainPage.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					startActivity(mainPage);
					overridePendingTransition(R.anim.right_slide_in,
							R.anim.right_slide_out);
					finish();
					AppHelper.getInstance().showToast(context,getResources().getString(R.string.common_logout));
					break;
				}
				// In the delete flow, Yes only swaps the confirmation for the reason options; the
				// close button is hidden and its listener removed, so from here the screen can
				// only be left through the cancel or no buttons.
				confirmationLayout.setVisibility(View.GONE);
				optionsLayout.setVisibility(View.VISIBLE);
				closeButton.setVisibility(View.GONE);
				closeButton.setOnClickListener(null);
			break;
		case(R.id.othertext):
			// Tapping the text box clears a leftover "too short" error.
			otherReasonText.setError(null);
			break;
		case(R.id.deleteconfirm):
			// A result of -1 means no reason is checked, which produces the "choose a reason"
			// toast and leaves reason empty.
			int selectedId = radioGroup.getCheckedRadioButtonId();
			String reason = "";
			if(selectedId != -1) {

				if (selectedId == R.id.otherreason) {
					// An "other" text shorter than five characters is rejected. For example "abc"
					// has length 3, so it gets the error, reason stays empty and no request is
					// sent; an empty box also takes focus.
					if (otherReasonText.getText().toString().equals("")) {
						otherReasonText.requestFocus();
						otherReasonText.setError(getResources().getString(R.string.reason_error_minimum));
						reason = "";
					} else if (otherReasonText.getText().toString().length() < 5) {
						otherReasonText.setError(getResources().getString(R.string.reason_error_minimum));
						reason = "";
					} else
						reason = otherReasonText.getText().toString();
				}

				else {
					// Any listed reason is sent as its radio button's visible label.
					RadioButton reasonButton = (RadioButton) findViewById(selectedId);
					reason = reasonButton.getText().toString();
				}
			}
			else{
				AppHelper.getInstance().showToast(context,getResources().getString(R.string.reason_choose));
			}
			// Only a successful code 25 result deletes the local database and leads back to
			// MainActivity.
			if(!reason.equals("")){
				HashMap<String,String> params = new HashMap<String, String>();
				params.put("REASON", reason);
				final ArrayList requestparams = RequestParamsBuilder.buildParams(context, 25, params);
				loaderAnimation  = AnimationUtils.loadAnimation(context, R.anim.circlerotate);
				// This is the same view as buttonsLayout (both use R.id.deletebuttons); it is
				// stored here because onResult shows it again when the delete fails.
				hiddenButtonsLayout = (LinearLayout) findViewById(R.id.deletebuttons);
				loaderText = (TextView) findViewById(R.id.delete_loader);
				hiddenButtonsLayout.setVisibility(View.GONE);
				loaderText.setVisibility(View.VISIBLE);
				loaderText.setAnimation(loaderAnimation);
				loaderAnimation.startNow();
				// The request starts on a later pass of the handler's loop, after the loader is
				// already visible.
				handler.post(new Runnable() {
				    public void run() {
				    	// each request will have a different endpoint
				    	ApiUrl myapi = new ApiUrl(1);
				    	
				    	String endPoint;
				    	 endPoint = myapi.appendEndpoint(25);
				    	ApiRequestTask deleteAccountTask = new ApiRequestTask(
				    			getApplicationContext(), requestparams,
				    			25,
				    			resultReceiver, endPoint);

				    	deleteAccountTask.execute(AppConfig.postMethod);
				    }
				});
			}
			break;
		}
		
	}

	/**
	 * Just finishes the activity; the three dismiss buttons use this path.
	 */
	@Override
	public void onBackPressed() {
		finish();
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without adding any items, so no options menu entries appear.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		item.getItemId();
		return super.onOptionsItemSelected(item);
	}
	@Override
	public void onResult(int resultCode, Bundle data) {
		String output = data.getString(AppConfig.apiOutputKey );
		AppHelper.getInstance().logError("API_RESULT", output);
		// Only code 25 is handled here.
		switch(resultCode){
		// Code 25 is the delete request. Only RESPONSECODE 1 clears the session and returns to
		// MainActivity; any other reply brings the buttons back and shows its message.
		case 25:
			loaderText.clearAnimation();
			// The reply text is parsed as the generic ApiResponse type 1, which carries
			// RESPONSECODE and MESSAGE.
			ApiResponse deleteResponse = (ApiResponse) new ResponseParser().ObjParser(new ByteArrayInputStream(output.getBytes()), 1);
			if (deleteResponse == null || deleteResponse.RESPONSECODE != 1) {
				loaderText.setVisibility(View.GONE);
				hiddenButtonsLayout.setVisibility(View.VISIBLE);
				if (deleteResponse != null && deleteResponse.MESSAGE != null)
					AppHelper.getInstance().showToast(context, deleteResponse.MESSAGE);
				break;
			}
			// On success, the same cleanup as logout runs (database, session, a fresh MainActivity
			// task), followed by the "account deleted" toast.
			context.deleteDatabase("caldelix");
			AppHelper.getInstance().clearSession(context);
			Intent mainPage = new Intent(context,MainActivity.class);
			mainPage.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(mainPage);
			AppHelper.getInstance().showToast(context, getResources().getString(R.string.account_deleted));
			finish();
			break;
		}
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		System.gc();
	}

}
