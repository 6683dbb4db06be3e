/*
 * Main settings menu: eight text rows each open another screen through onClick, which logs an
 * analytics event and then slides the new screen in from the right. Each click first checks for a
 * network connection; without one, only a toast appears and nothing opens. The privacy and account
 * rows both open SettingsPrivacy and differ only in the SettingsFlag extra. The about, FAQ and
 * terms rows share one AboutAppActivity intent with a different TYPE extra.
 */
package com.caldelix.Mod_Settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.caldelix.AppHelper;
import com.caldelix.BaseActivity;
import com.caldelix.Mod_EditProfile.EditProfileActivity;
import com.caldelix.Mod_EditProfile.MyPreferenceActivity;
import com.caldelix.Mod_Misc.AboutAppActivity;
import com.caldelix.R;

public class SettingsActivity extends BaseActivity implements OnClickListener {
	Context context;
	TextView editProfileView, myProfileView, notificationsView, myPrivacyView, aboutAppView, faqView, termsView, accountSettingsView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		
		setupActionBar(getResources().getString(R.string.title_activity_settings), 1);
			
		context = this;
	   				
        editProfileView = (TextView)findViewById(R.id.set_edit_profile);
        myProfileView = (TextView)findViewById(R.id.set_my_profile);
        notificationsView = (TextView)findViewById(R.id.set_notifications);
        myPrivacyView = (TextView)findViewById(R.id.set_my_privacy);
        aboutAppView = (TextView)findViewById(R.id.set_about_app);
        faqView = (TextView)findViewById(R.id.set_faq);
        termsView = (TextView)findViewById(R.id.set_terms);
        accountSettingsView = (TextView)findViewById(R.id.account_settings);
        
        // All eight rows share this activity as their listener, and onClick tells them apart by
        // view id.
        editProfileView.setOnClickListener(this);
        myProfileView.setOnClickListener(this);
        notificationsView.setOnClickListener(this);
        myPrivacyView.setOnClickListener(this);
        aboutAppView.setOnClickListener(this);
        faqView.setOnClickListener(this);
        termsView.setOnClickListener(this);
        accountSettingsView.setOnClickListener(this);
        AppHelper.getInstance().applyFont(context, getWindow().getDecorView().getRootView(), new String[0]);
	}
   
	@Override
	public void onClick(View v) {
		if (AppHelper.getInstance().isNetworkAvailable(context)) {
    	// All intents are rebuilt on every click, so an extra added on one click never carries
    	// over to the next.
    	Intent editIntent = new Intent(context, EditProfileActivity.class);
    	Intent aboutIntent = new Intent(context, AboutAppActivity.class);
    	Intent myPrefIntent = new Intent(context, MyPreferenceActivity.class);
    	Intent notifyIntent = new Intent(context, SettingNotifications.class);
    	Intent privacyIntent = new Intent(context, SettingsPrivacy.class);
    	Intent accountIntent = new Intent(context, SettingsPrivacy.class);
		switch(v.getId()){
	    	case R.id.set_edit_profile:
	    		AppHelper.getInstance().reportAnalytics(context, 3, null, "SettingsProfileNew", new String[0]);
				startActivity(editIntent);
				overridePendingTransition(R.anim.right_slide_in,R.anim.right_slide_out);
	    		break;
	    	case R.id.set_my_profile:
	    		AppHelper.getInstance().reportAnalytics(context, 3, null, "SettingsPreferenceNew", new String[0]);
				startActivity(myPrefIntent);
				overridePendingTransition(R.anim.right_slide_in,R.anim.right_slide_out);
	    		break;
	    	case R.id.set_notifications:
	    		AppHelper.getInstance().reportAnalytics(context, 3, null, "SettingsNotificationNew", new String[0]);
				startActivity(notifyIntent);
				overridePendingTransition(R.anim.right_slide_in,R.anim.right_slide_out);
	    		break;
	    		
	    		
	    	case R.id.set_my_privacy:
	    		AppHelper.getInstance().reportAnalytics(context, 3, null, "SettingsPrivacyNew", new String[0]);
				// "0" makes SettingsPrivacy show the privacy switches.
				privacyIntent.putExtra("SettingsFlag", "0");
				startActivity(privacyIntent);
				overridePendingTransition(R.anim.right_slide_in,R.anim.right_slide_out);
	    		break;
	    	case R.id.set_about_app:
	    		AppHelper.getInstance().reportAnalytics(context, 3, null, "SettingsAboutNew", new String[0]);
	    		// TYPE "1" selects about; the FAQ and terms cases below pass "3" and "2".
	    		aboutIntent.putExtra("TYPE", "1");
				startActivity(aboutIntent);
				overridePendingTransition(R.anim.right_slide_in,R.anim.right_slide_out);
	    		break;
	    	case R.id.set_faq:
	    		AppHelper.getInstance().reportAnalytics(context, 3, null, "SettingsFAQNew", new String[0]);
	    		aboutIntent.putExtra("TYPE", "3");
	    		startActivity(aboutIntent);
				overridePendingTransition(R.anim.right_slide_in,R.anim.right_slide_out);
	    		break;
	    	case R.id.set_terms:
	    		AppHelper.getInstance().reportAnalytics(context, 3, null, "SettingsTermsNew", new String[0]);
	    		aboutIntent.putExtra("TYPE", "2");
	    		startActivity(aboutIntent);
				overridePendingTransition(R.anim.right_slide_in,R.anim.right_slide_out);
	    		break;
	    	case R.id.account_settings:
	    		AppHelper.getInstance().reportAnalytics(context, 3, null, "AccountSettingsNew", new String[0]);
	    			// "1", or any value other than "0", makes SettingsPrivacy show the logout and
	    			// delete section.
	    			accountIntent.putExtra("SettingsFlag", "1");
	    			startActivity(accountIntent);
					overridePendingTransition(R.anim.right_slide_in,R.anim.right_slide_out);
	    		break;
		}
		}
		else {
			AppHelper.getInstance().showToast(context, getResources().getString(R.string.connect_internet));
		}
		
	}
}
