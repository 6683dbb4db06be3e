/*
 * Serves two screens chosen by the SettingsFlag extra: with "0" it shows privacy switches (mask
 * name, hide Facebook and, for female members, hide-me-female); with any other value it shows
 * logout and delete-account links. Switch changes go through onCheckedChanged, which saves the
 * flag locally and posts the change through submitSettings using the shared params map and
 * actionType field. Turning hide-me-female on first opens ShowMyprofile for confirmation.
 * onActivityResult then either submits, or unchecks the switch, which runs onCheckedChanged again
 * with the off state.
 */
package com.caldelix.Mod_Settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caldelix.AppHelper;
import com.caldelix.BaseActivity;
import com.caldelix.Mod_EditProfile.DeleteAccount;
import com.caldelix.R;
import com.caldelix.config.AppConfig;
import com.caldelix.httpservice.ApiRequestTask;
import com.caldelix.httpservice.ApiUrl;
import com.caldelix.httpservice.OverrideResultReceiver;
import com.caldelix.httpservice.RequestParamsBuilder;

import java.util.HashMap;

public class SettingsPrivacy extends BaseActivity implements OnClickListener, OnCheckedChangeListener, OverrideResultReceiver.ResultListener{
	/**
	 * Whether the "more" row of this screen is expanded.
	 */
	public int moreExpanded = 0;
	Context context;
	private SwitchCompat maskNameSwitch, hideFbSwitch, hideFemaleSwitch;
	/**
	 * Must be present in the launching intent, because onCreate calls equals on it.
	 */
	String settingsFlag;
	private TextView hideNameDesc, logoutView, deleteView, moreView;
	private String maskNameValue, hideFbValue, shortName, hideFemaleValue;
	private OverrideResultReceiver resultReceiver;
	private Handler handler;
	/**
	 * Code of the switch that last fired: 11 mask name, 10 hide Facebook, 13 hide-me-female. It
	 * persists between calls and is read again by submitSettings.
	 */
	private int actionType;
	private int action;
	LinearLayout listLayout, accountLayout;
	private HashMap<String,String> params = new HashMap<String, String>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		context = this;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_privacy);
		settingsFlag = getIntent().getStringExtra("SettingsFlag");
		listLayout = (LinearLayout) findViewById(R.id.listsettings);
		accountLayout = (LinearLayout) findViewById(R.id.accountsettings);
        // A missing SettingsFlag extra makes this equals call throw a NullPointerException.
        if (settingsFlag.equals("0")) {
			setupActionBar(getResources().getString(R.string.title_activity_privacy), 0);
        	listLayout.setVisibility(View.VISIBLE);
        	
        	 maskNameSwitch = (SwitchCompat)findViewById(R.id.setting_maskname);
        	 hideFbSwitch = (SwitchCompat)findViewById(R.id.setting_hideFB);
        	 hideFemaleSwitch = (SwitchCompat)findViewById(R.id.setting_hideMeFemale);
        	 moreView = (TextView)findViewById(R.id.settings_more);
        	 hideNameDesc = (TextView) findViewById(R.id.hidenamedesc);
        	 maskNameValue =  AppHelper.getInstance().getStringValue(context, 1, "NOTIFICATIONMASKNAME");
        	 hideFbValue =  AppHelper.getInstance().getStringValue(context, 1, "NOTIFICATIONHIDEFB");
        	 shortName = AppHelper.getInstance().getStringValue(context, 1, "MEMBER_SHORTNAME");

        	 hideFemaleValue =  AppHelper.getInstance().getStringValue(context, 1, "NOTIFICATIONHIDEMEFEMALE");
        	 // Only female members get the "more" row and a loaded hide-me-female state; that
        	 // switch gets its listener only when the row is expanded in onClick.
        	 if (AppHelper.getInstance().getStringValue(context, 1, "MEMBER_GENDER").toUpperCase().equals("F")) {
        		 moreView.setVisibility(View.VISIBLE);
        		 moreView.setOnClickListener(this);
        		 if(hideFemaleValue.equals("1"))
        				 hideFemaleSwitch.setChecked(true);
        			else
        				hideFemaleSwitch.setChecked(false);
			}
        	 

				// Both branches keep the description hidden; when masked, its text is also filled
				// in with the member's short name.
				if(maskNameValue.equals("1")) {
						maskNameSwitch.setChecked(true);
						hideNameDesc.setVisibility(View.GONE);
						hideNameDesc.setText(String.format(getResources().getString(R.string.settings_mask_namedesc), shortName));
					}
				else {
					maskNameSwitch.setChecked(false);
					hideNameDesc.setVisibility(View.GONE);
				}
			if(hideFbValue.equals("1"))
					hideFbSwitch.setChecked(true);
				else
					hideFbSwitch.setChecked(false);
 
				
				
				
			// Listeners are attached after the states are loaded, so setup triggers no save or
			// request.
			if (maskNameSwitch!=null && hideFbSwitch!=null) {
				maskNameSwitch.setOnCheckedChangeListener(this);
				hideFbSwitch.setOnCheckedChangeListener(this);
			}
        }
		else {
			setupActionBar(getResources().getString(R.string.title_account_settings), 0);
			accountLayout.setVisibility(View.VISIBLE);
			logoutView = (TextView)findViewById(R.id.set_logout);
			deleteView = (TextView)findViewById(R.id.set_delete);
			logoutView.setOnClickListener(this);
			deleteView.setOnClickListener(this);
		}
		AppHelper.getInstance().applyFont(context, getWindow().getDecorView().getRootView(), new String[0]);
		
	}
	@Override
	public void onCheckedChanged(CompoundButton arg0, boolean ischeck) {
		if (AppHelper.getInstance().isNetworkAvailable(context)) {
			// findViewById on a view returns the view itself when its id matches, so this
			// identifies the switch that fired.
			if (maskNameSwitch==arg0.findViewById(R.id.setting_maskname)) {
				params.put("ACTIONTYPE", "11");
				actionType=11;		
				AppHelper.getInstance().reportAnalytics(context, 3, null, "PrivacyHideName", new String[0]);
			}
			else if (hideFbSwitch==arg0.findViewById(R.id.setting_hideFB)) {
				params.put("ACTIONTYPE", "10");
				actionType=10;
				AppHelper.getInstance().reportAnalytics(context, 3, null, "PrivacyHideFB", new String[0]);
			}
			else if (hideFemaleSwitch==arg0.findViewById(R.id.setting_hideMeFemale)) {
				params.put("ACTIONTYPE", "13");
				actionType=13;
				AppHelper.getInstance().reportAnalytics(context, 3, null, "PrivacyHideFemale", new String[0]);
			}
				// the stored value is the switch's new state
				action = ischeck ? 1 : 0;
				// The flag is saved before any request is sent or confirmed.
				if (actionType==11) {
					AppHelper.getInstance().saveString(context, 1, "NOTIFICATIONMASKNAME", Integer.valueOf(action).toString());
					if (action==1) {
						hideNameDesc.setVisibility(View.GONE);
						hideNameDesc.setText(String.format(getResources().getString(R.string.settings_mask_namedesc), shortName));
							}
					else {
						hideNameDesc.setVisibility(View.GONE);
						}
				}
				else if (actionType==10) {					
					AppHelper.getInstance().saveString(context, 1, "NOTIFICATIONHIDEFB", Integer.valueOf(action).toString());
				}
				else if (actionType==13) {					
					AppHelper.getInstance().saveString(context, 1, "NOTIFICATIONHIDEMEFEMALE", Integer.valueOf(action).toString());
				}
			if (ischeck) {
				params.put("ACTION", "1");
				action=1;
				// Turning hide-me-female on waits for the ShowMyprofile answer; params already
				// hold ACTIONTYPE "13" and ACTION "1" for when onActivityResult submits.
				if (actionType==13) {
					Intent showMe = new Intent(context, ShowMyprofile.class);
					startActivityForResult(showMe, 1001);
				}
				else
					submitSettings();
			}
			else {
				params.put("ACTION", "0");
				action=0;
				submitSettings();
			} 
	
		}
		else {
			AppHelper.getInstance().showToast(context, getString(R.string.connect_internet));			
				// setChecked from inside the listener does not call it again, so the switch only flips back.
				if (maskNameSwitch==arg0.findViewById(R.id.setting_maskname)) 
					maskNameSwitch.setChecked(!ischeck);
				else if (hideFbSwitch==arg0.findViewById(R.id.setting_hideFB)) 
					hideFbSwitch.setChecked(!ischeck);
				else if (hideFemaleSwitch==arg0.findViewById(R.id.setting_hideMeFemale)) 
					hideFemaleSwitch.setChecked(!ischeck);
		}
	
	}
	
	@Override
	public void onResult(int resultCode, Bundle resultData) {

	}
	
	@Override
	public void onClick(View v) {
		// Without network, clicks on this screen do nothing and show no message.
		if (AppHelper.getInstance().isNetworkAvailable(context)) {
			switch(v.getId()){
			case R.id.settings_more:
				// moreExpanded toggles between 0 and 1, and the arrow icon switches between up and
				// down to match.
				if(moreExpanded == 0){
					((TextView)findViewById(R.id.settings_more)).setCompoundDrawablesWithIntrinsicBounds(0,0, R.drawable.lp_up, 0);
					findViewById(R.id.setting_hideMeFemale).setVisibility(View.VISIBLE);
		        	findViewById(R.id.setting_hideMeFemale).setFocusableInTouchMode(true);
		        	findViewById(R.id.setting_hideMeFemale).requestFocus();
					((SwitchCompat)findViewById(R.id.setting_hideMeFemale)).setOnCheckedChangeListener(this);
					moreExpanded = 1;
				} else {
		        	((TextView)findViewById(R.id.settings_more)).setCompoundDrawablesWithIntrinsicBounds(0,0, R.drawable.lp_down, 0);
					findViewById(R.id.setting_hideMeFemale).setVisibility(View.GONE);
					moreExpanded = 0;
		        }
				break;
			case R.id.set_logout:
				AppHelper.getInstance().reportAnalytics(context, 3, null, "SettingsLogoutNew", new String[0]);
				// Logout and delete both open DeleteAccount and differ only in the Type extra.
				Intent logoutIntent = new Intent(context, DeleteAccount.class);
				logoutIntent.putExtra("Type", "Logout");
				startActivity(logoutIntent);
				break;
			case R.id.set_delete:
				AppHelper.getInstance().reportAnalytics(context, 3, null, "SettingsDeleteNew", new String[0]);
				Intent deleteIntent = new Intent(context, DeleteAccount.class);
				deleteIntent.putExtra("Type", "Delete");
				startActivity(deleteIntent);
				overridePendingTransition(R.anim.right_slide_in,R.anim.right_slide_out);
				break;
			}
		}
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// requestCode is not checked because this activity starts only ShowMyprofile for a result.
		// That activity returns RESULT_OK for yes, no and back, and a missing FLAG counts as true.
		if (resultCode==RESULT_OK) {
			boolean retFlag = data.getBooleanExtra("FLAG", true);
			// Unchecking here runs onCheckedChanged with false, which saves "0" and submits ACTION
			// "0".
			if (!retFlag) 
				hideFemaleSwitch.setChecked(false);	
			else if (retFlag) 
				submitSettings();
			
		}
	}
	
    /**
     * Sends whatever params currently hold, so callers must have set ACTIONTYPE and ACTION first.
     */
    public void submitSettings() {
    	handler = new Handler();
		resultReceiver = new OverrideResultReceiver(handler);
		resultReceiver.setListener(this);
		// The runnable reads params when it runs on the UI thread, not when it is posted.
		handler.post(new Runnable() {
		public void run() {
		ApiUrl apiurl = new ApiUrl(1);
		ApiRequestTask apiReqTask = new ApiRequestTask(context, RequestParamsBuilder.buildParams(context, 31, params), 
		31, resultReceiver, apiurl.appendEndpoint(31));					
		apiReqTask.execute(new String[] { AppConfig.postMethod });			}
		});
	
		// Only the hide-from-women setting writes its flag here.
		if (actionType==13)
			AppHelper.getInstance().saveString(context, 1, "NOTIFICATIONHIDEMEFEMALE", Integer.valueOf(action).toString());
		
    }
}
