/*
 * Shows five notification switches, sets each one from a stored flag, and on every toggle saves
 * the new flag locally and posts a settings request to the server. onCreate sets the checked
 * states before it registers onCheckedChanged, so opening the screen sends nothing.
 * onCheckedChanged finds which switch fired, records its code in the shared params map and the
 * actionType field, picks ACTION 1 or 0 from the new state, saves the matching preference key,
 * then queues the request on a Handler. The reply reaches onResult, which does nothing with it, so
 * the saved flag does not depend on the server's answer.
 */
package com.caldelix.Mod_Settings;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.CompoundButton;

import com.caldelix.AppHelper;
import com.caldelix.BaseActivity;
import com.caldelix.R;
import com.caldelix.config.AppConfig;
import com.caldelix.httpservice.ApiRequestTask;
import com.caldelix.httpservice.ApiUrl;
import com.caldelix.httpservice.OverrideResultReceiver;
import com.caldelix.httpservice.RequestParamsBuilder;

import java.util.HashMap;

public class SettingNotifications extends BaseActivity implements CompoundButton.OnCheckedChangeListener, OverrideResultReceiver.ResultListener {
	private SwitchCompat likeSwitch, mutualSwitch, chatSwitch, onceInADaySwitch, soundSwitch;
	/**
	 * Stored flag strings read in onCreate; only "1" counts as on, and any other value leaves the
	 * switch off.
	 */
	private String likeValue, mutualValue, soundValue, chatValue, onceInADayValue;
	Context context;
	/**
	 * Code of the switch that last fired: 1 like, 3 mutual, 2 sound, 9 chat, 12 once a day. It
	 * picks both the ACTIONTYPE sent and the preference key saved, and it keeps its value between
	 * calls.
	 */
	private int actionType;
	private int action;
	private OverrideResultReceiver resultReceiver;
	private Handler handler;
	/**
	 * Reused for every toggle; each toggle overwrites the ACTIONTYPE and ACTION keys, so it never
	 * holds more than those two.
	 */
	private HashMap<String,String> params = new HashMap<String, String>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		context = this;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_notifications);
		setupActionBar(getString(R.string.title_activity_setting_notifications), 0);
		likeSwitch = (SwitchCompat)findViewById(R.id.set_notificationlike);
		mutualSwitch = (SwitchCompat)findViewById(R.id.set_notificationmutual);
		chatSwitch = (SwitchCompat)findViewById(R.id.set_notificationchat);
		onceInADaySwitch = (SwitchCompat)findViewById(R.id.set_notificationonceinaday);
		soundSwitch = (SwitchCompat)findViewById(R.id.set_notificationsound);
		likeValue =  AppHelper.getInstance().getStringValue(context, 1, "NOTIFICATIONLIKE");
		mutualValue =  AppHelper.getInstance().getStringValue(context, 1, "NOTIFICATIONMUTUAL");
		soundValue = AppHelper.getInstance().getStringValue(context, 1, "NOTIFICATIONSOUND");
		chatValue =  AppHelper.getInstance().getStringValue(context, 1, "NOTIFICATIONCHAT");
		// The key "NOTIFICATIONCEINADAY" must match the one saved in onCheckedChanged, or the
		// switch would not reload the state it saved.
		onceInADayValue = AppHelper.getInstance().getStringValue(context, 1, "NOTIFICATIONCEINADAY");
		// For example, a stored "1" checks the switch, while "0" or any other string unchecks it.
		if(likeValue.equals("1"))
				likeSwitch.setChecked(true);
		else
			likeSwitch.setChecked(false);
		if(mutualValue.equals("1"))
				mutualSwitch.setChecked(true);
		else
			mutualSwitch.setChecked(false);
		if(soundValue.equals("1"))
				soundSwitch.setChecked(true);
		else
			soundSwitch.setChecked(false);
		if(chatValue.equals("1"))
			chatSwitch.setChecked(true);
		else
			chatSwitch.setChecked(false);
		if(onceInADayValue.equals("1"))
			onceInADaySwitch.setChecked(true);
		else
			onceInADaySwitch.setChecked(false);
		// Listeners are attached only after the checked states are set, so the setChecked calls
		// above do not save anything or send a request.
		if (likeSwitch!=null && mutualSwitch!=null && soundSwitch!=null && chatSwitch!=null && onceInADaySwitch!=null) {
			likeSwitch.setOnCheckedChangeListener(this);
			mutualSwitch.setOnCheckedChangeListener(this);
			soundSwitch.setOnCheckedChangeListener(this);
			chatSwitch.setOnCheckedChangeListener(this);
			onceInADaySwitch.setOnCheckedChangeListener(this);
		}
		// toUpperCase makes both "m" and "M" hide the once-a-day switch; every other gender value
		// leaves it visible.
		if(AppHelper.getInstance().getStringValue(context, 1, "MEMBER_GENDER").toUpperCase().equals("M"))
			onceInADaySwitch.setVisibility(View.GONE);
		AppHelper.getInstance().applyFont(context, getWindow().getDecorView().getRootView(), new String[0]);
	}
	
	@Override
	public void onResult(int resultCode, Bundle resultData) {

	}
	
	@Override
	public void onCheckedChanged(CompoundButton arg0, boolean ischeck) {
		if (AppHelper.getInstance().isNetworkAvailable(context)) {
			// findViewById on a view checks the view itself first, so it returns arg0 when arg0
			// has that id; this test picks out the switch that fired.
			if (likeSwitch==arg0.findViewById(R.id.set_notificationlike)) {
				params.put("ACTIONTYPE", "1");
				actionType=1;		
				AppHelper.getInstance().reportAnalytics(context, 3, null, "NotifySettingLikes", new String[0]);
			}
			else if (mutualSwitch==arg0.findViewById(R.id.set_notificationmutual)) {
				params.put("ACTIONTYPE", "3");
				actionType=3;
				AppHelper.getInstance().reportAnalytics(context, 3, null, "NotifySettingMatchified", new String[0]);
			}
			else if (soundSwitch==arg0.findViewById(R.id.set_notificationsound)) {
				params.put("ACTIONTYPE", "2");
				actionType=2;
				AppHelper.getInstance().reportAnalytics(context, 3, null, "NotifySettingSound", new String[0]);
			}
			else if (chatSwitch==arg0.findViewById(R.id.set_notificationchat)) {
				params.put("ACTIONTYPE", "9");
				actionType=9;
				AppHelper.getInstance().reportAnalytics(context, 3, null, "NotifySettingChat", new String[0]);
			}
			else if(onceInADaySwitch==arg0.findViewById(R.id.set_notificationonceinaday)) {
				params.put("ACTIONTYPE", "12");
				actionType=12;
				AppHelper.getInstance().reportAnalytics(context, 3, null, "NotifySettingOnceInADay", new String[0]);
			}
			// For example, turning chat on gives ACTIONTYPE "9" and ACTION "1", and the branch
			// below saves "1" under NOTIFICATIONCHAT.
			if (ischeck) {
				params.put("ACTION", "1");
				action=1;
			}
			else {
				params.put("ACTION", "0");
				action=0;
			}

			// The value is saved as "1" or "0", the same format onCreate compares against.
			if (actionType==1) {
				AppHelper.getInstance().saveString(context, 1, "NOTIFICATIONLIKE", Integer.valueOf(action).toString());
			}
			else if (actionType==2) {
				AppHelper.getInstance().saveString(context, 1, "NOTIFICATIONSOUND", Integer.valueOf(action).toString());
			}
			else if (actionType==3) {
				AppHelper.getInstance().saveString(context, 1, "NOTIFICATIONMUTUAL", Integer.valueOf(action).toString());
			}
			else if (actionType==5) {
			AppHelper.getInstance().saveString(context, 1, "NOTIFICATIONDAILY", Integer.valueOf(action).toString());
			}
			else if (actionType==8) {
				AppHelper.getInstance().saveString(context, 1, "NOTIFICATIONMATCHES", Integer.valueOf(action).toString());
			}
			else if (actionType==9) {
				AppHelper.getInstance().saveString(context, 1, "NOTIFICATIONCHAT", Integer.valueOf(action).toString());
			}
			else if(actionType==12){
				AppHelper.getInstance().saveString(context, 1, "NOTIFICATIONCEINADAY", Integer.valueOf(action).toString());
			}
			// A new Handler and receiver are made for each toggle; the Handler is created in a UI
			// callback, so the runnable runs on that thread and reads params when it runs.
			handler = new Handler();
			resultReceiver = new OverrideResultReceiver(handler);
			resultReceiver.setListener(this);
			handler.post(new Runnable() {
				public void run() {
					ApiUrl apiurl = new ApiUrl(1);
					// The same request code 31 selects the parameter set, the task type and the
					// endpoint.
					ApiRequestTask apiReqTask = new ApiRequestTask(context, RequestParamsBuilder.buildParams(context, 31, params), 
							31, resultReceiver, apiurl.appendEndpoint(31));					
					apiReqTask.execute(new String[] { AppConfig.postMethod });			}
			});
		}
		else {
			// Without network, a toast appears and nothing is saved or sent.
			AppHelper.getInstance().showToast(context, getString(R.string.connect_internet));			
				// Flipping back fires onCheckedChanged again with the network still down, so one
				// more toast shows and the switch returns to its state.
				if (likeSwitch==arg0.findViewById(R.id.set_notificationlike)) 
					likeSwitch.setChecked(!ischeck);
				else if (mutualSwitch==arg0.findViewById(R.id.set_notificationmutual)) 
					mutualSwitch.setChecked(!ischeck);
				else if (soundSwitch==arg0.findViewById(R.id.set_notificationsound)) 
					soundSwitch.setChecked(!ischeck);
				else if (chatSwitch==arg0.findViewById(R.id.set_notificationchat))
					chatSwitch.setChecked(!ischeck);
				else if (onceInADaySwitch==arg0.findViewById(R.id.set_notificationonceinaday))
					onceInADaySwitch.setChecked(!ischeck);

		}
	}
}
