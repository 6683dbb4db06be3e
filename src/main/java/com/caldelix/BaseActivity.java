/*
 * Provides the toolbar, navigation drawer and options menu for the app's screens, and reports app
 * open and closed status to the background service. onCreate sets the base layout and a result
 * receiver. The mode a subclass passes to setupActionBar decides whether setupDrawer runs and
 * whether later callbacks use the drawer toggle and the notification and conversation badges. The
 * static isResumed flag is shared by every screen built on this class. onResume sets it and
 * reports the app open, onPause clears it, and onDestroy reports the app closed only if no screen
 * has resumed since.
 */
package com.caldelix;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.caldelix.Mod_Listall.ListallActivity;
import com.caldelix.Mod_Listall.NotificationActivity;
import com.caldelix.Mod_Misc.AboutAppActivity;
import com.caldelix.Mod_Misc.ReportAbuse;
import com.caldelix.config.AppConfig;
import com.caldelix.httpservice.OverrideResultReceiver;

/**
 * Shared base for screens with the app toolbar. Subclasses call setupActionBar after
 * setContentView has put the layout in place. Drawer setup, menu inflation and the toggle
 * callbacks all depend on the navigationMode that call sets.
 */
public class BaseActivity extends android.support.v7.app.AppCompatActivity implements OverrideResultReceiver.ResultListener {
 
	 /**
	  * Both stay null unless setupActionBar ran with mode 1, so the callbacks below use
	  * drawerToggle only in that mode.
	  */
	 public DrawerLayout drawerLayout;
     public ActionBarDrawerToggle drawerToggle;
     
     Toolbar toolbar;
 	 Context appContext;
 	 /**
 	  * Looked up from the fragment manager in setupDrawer, and its updateProfile runs each time
 	  * the drawer opens.
 	  */
 	 public  LeftPanelFragment leftPanel;
 	 /**
 	  * Static, so it is one flag for all screens and not one per instance. Going from screen A to
 	  * screen B, A's onPause clears it and B's onResume sets it, so A's later onDestroy sees true
 	  * and sends no closed status.
 	  */
 	 public static boolean isResumed = false;
 	
 	private Handler          handler;
    private OverrideResultReceiver   resultReceiver;
    public static String pageTitle = "";
    /**
     * Set from the first vararg of setupActionBar, and onPrepareOptionsMenu compares it with
     * "REFER".
     */
    public String activeSection = "";
    /**
     * Holds the switch found in onCreateOptionsMenu, whose listener only logs the new state.
     */
    Switch anonymousSwitch;
    /**
     * What this activity's setupActionBar call chose. Mode 1 means drawer plus the matches menu.
     * Any other value skips the drawer and leaves the options menu empty.
     */
    public int navigationMode = 1;
     
 	
 	/**
 	 * Badge text views inside the two action views, filled in onCreateOptionsMenu from AppHelper's
 	 * static counters.
 	 */
 	private TextView notifyCountView;
 	private TextView conversationCountView;
 
	 @Override
     protected void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);
         setContentView(R.layout.activity_base);
         // Created on the main thread, so the Handler uses its looper. The receiver routes results
         // to onResult, which does nothing with them.
         handler = new Handler();
         resultReceiver = new OverrideResultReceiver(handler);
         resultReceiver.setListener(this);
 		 appContext = this;
    		
     }
	
	 /**
	  * Only the first activeMenuId is kept. Extra ones are ignored, and a null or empty array
	  * leaves activeSection empty.
	  */
	 public void setupActionBar(String title,int mode,String... activeMenuId) {
		 
		 // While logging is enabled, FLAG_SECURE keeps the window content out of screenshots and
		 // off non-secure displays.
		 if (AppConfig.isLogEnabled) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
		 }
		 
		 Window window = getWindow();
		 toolbar = (Toolbar) findViewById(R.id.app_bar);
		 
		 setSupportActionBar(toolbar);

		 // In modes other than 1 there is no toggle, so the up arrow reaches onOptionsItemSelected
		 // as android.R.id.home and goes back.
		 getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		 getSupportActionBar().setHomeButtonEnabled(true);

		 getSupportActionBar().setTitle(title);
		 // This must be stored before onPostCreate and the menu callbacks run, because they branch
		 // on it, so the call belongs in the subclass's onCreate.
		 navigationMode = mode;
		 if(mode == 1){
			 setupDrawer(title);
		 }
		 
		 if(activeMenuId !=null && activeMenuId.length > 0){
			 activeSection = activeMenuId[0]; 
		 }else{
			 activeSection = "";
		 }
		 
		 // setStatusBarColor exists only from API 21, hence the version check.
		 if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// finally change the color
			window.setStatusBarColor(getResources().getColor(R.color.new_appcolor));
		 }
   }
   	 
	 public void setupDrawer(String title){
		 // The content layout must contain settings_layout and a LeftPanelFragment in
		 // left_panel_container, or the calls below fail on null.
		 drawerLayout = (DrawerLayout) findViewById(R.id.settings_layout);
		 leftPanel = (LeftPanelFragment) getFragmentManager().findFragmentById(R.id.left_panel_container);
		 drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);
		 drawerToggle = new ActionBarDrawerToggle(
	                this, drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close) 
		 		{
		            @Override
		            public void onDrawerClosed(View view) {}
		 			
		            @Override
		            public void onDrawerOpened(View view) {
		            	leftPanel.updateProfile();
		            }
		        };
		
		    // open and close the drawer on toggle navigation
	        String m_likescount = AppHelper.getInstance().getStringValue(appContext, 1, "LIKESRECEIVEDCNT");
	        String toggleClick = AppHelper.getInstance().getStringValue(appContext, 1, "MENUTOGGLE");
	        
	        // The badge icon replaces the hamburger only when the stored likes count is non-empty
	        // and not "0" and MENUTOGGLE is "0". Example: with count "4" and MENUTOGGLE "0",
	        // menu_notifi is shown. One tap stores "1", so the next setupDrawer keeps the normal
	        // indicator.
	        if(!"".equals(m_likescount) && m_likescount != null  && !m_likescount.equals("0") && toggleClick != null && toggleClick.equals("0") ){
	        	drawerToggle.setDrawerIndicatorEnabled(false);
	         	drawerToggle.setHomeAsUpIndicator(R.drawable.menu_notifi);
	         	// With the drawer indicator disabled, taps on the navigation icon come to this
	         	// listener instead of the toggle, so the drawer is opened here.
	         	drawerToggle.setToolbarNavigationClickListener(new View.OnClickListener() {
	         		@Override
	         	    public void onClick(View v) {
	         			AppHelper.getInstance().saveString(appContext, 1, "MENUTOGGLE", "1");
	         			drawerLayout.openDrawer(Gravity.LEFT); 
	         	    }
	         	});
	        }
	        
	        // Registers the toggle so its icon follows the drawer's slides and its open callback
	        // runs.
	        drawerLayout.setDrawerListener(drawerToggle);
	        
     	}

     @Override
     protected void onPostCreate(Bundle savedInstanceState) {
         super.onPostCreate(savedInstanceState);
         // Aligns the toggle icon with the drawer's open state once creation and state restore are
         // done.
         if(navigationMode == 1){
        	 drawerToggle.syncState();
         }
     }

     @Override
     public void onConfigurationChanged(Configuration newConfig) {
         super.onConfigurationChanged(newConfig);
         // Pass any configuration change to the drawer toggle
         if(navigationMode == 1){
        	 drawerToggle.onConfigurationChanged(newConfig);
         }
     }

     
     @Override
     public boolean onPrepareOptionsMenu(Menu menu) {
    	// In mode 1, the REFER section shows the FAQ item and hides both badge items. Any other
    	// section shows the badges and leaves the FAQ item as inflated.
    	if(navigationMode == 1){ 
	    	if(activeSection.equals("REFER")){
	    		menu.findItem(R.id.referandearn_faqs).setVisible(true);
	    		menu.findItem(R.id.myMatchesNotification).setVisible(false);
	    		menu.findItem(R.id.myMatchesChat).setVisible(false);
	    	}else{
	    		menu.findItem(R.id.myMatchesNotification).setVisible(true);
	    		menu.findItem(R.id.myMatchesChat).setVisible(true);
	    	}
    	}
        return super.onPrepareOptionsMenu(menu);
     }
     
     
     @Override
     public boolean onOptionsItemSelected(MenuItem item) {
    	 boolean status = true;
    	 if(navigationMode == 1){
    		 // When the toggle consumes the tap, none of the cases below run.
    		 if (drawerToggle.onOptionsItemSelected(item)) return true;
    	 }
    	 // Every case goes on to the superclass, whose result is returned.
    	 switch (item.getItemId()) {
    	 	case R.id.myMatchesNotification:
	 				Intent intent = new Intent(appContext, NotificationActivity.class);
	 				// CLEAR_TOP brings back an existing NotificationActivity in the task and
	 				// finishes the screens above it.
	 				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	 			    startActivity(intent);
	 			    overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);
    	 	break;	
    	 	case R.id.myMatchesChat:
		 			Intent conversationsIntent = new Intent(appContext, ListallActivity.class);
		 			conversationsIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		 			// Tells ListallActivity which page to show and where it was opened from. The
		 			// chat action view in onCreateOptionsMenu sends the same extras.
		 			conversationsIntent.putExtra("PageShow", "10");
		 			conversationsIntent.putExtra("PageFrom", "Menu");
		 			startActivity(conversationsIntent);
		 			overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);
    	 	break;	
    	 	case  R.id.reportabuse:
    	 		AppHelper.getInstance().reportAnalytics(appContext,3,null,"ViewProfileReport");
    	 		Intent intreport = new Intent(appContext, ReportAbuse.class);
    	 	    startActivity(intreport);
    	 	    overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);
    	 	break;
    	 	case  R.id.blockmember:
    	 		// Only records analytics; no screen opens.
    	 		AppHelper.getInstance().reportAnalytics(appContext,3,null,"ViewProfileBlock");
    	 	break;
	 	    case android.R.id.home:
	 	    	onBackPressed();
	 	    break;
	 	    case R.id.referandearn_faqs:
	 	    	// Without a network the FAQ screen is not opened and a toast is shown instead.
	 	    	if (AppHelper.getInstance().isNetworkAvailable(appContext)) {
					Intent intfaq = new Intent(appContext, AboutAppActivity.class);
					intfaq.putExtra("TYPE","3");
					startActivity(intfaq);
					overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);
				}else{
					AppHelper.getInstance().showToast(appContext,getString(R.string.connect_internet));
				}
	 	    break;
	 	    default:
	 	    break;
    	 }  
    	 status = super.onOptionsItemSelected(item);
         
         return status;
     }
                 
       
	 @Override
     public boolean onCreateOptionsMenu (Menu menu) {
    	if(navigationMode == 1){
    		// Only mode 1 inflates a menu. Other modes return true with an empty menu.
    		getMenuInflater().inflate(R.menu.mymatches, menu);
	         // Views for the view MenuItem
	    	 View viewNotify = menu.findItem(R.id.myMatchesNotification).getActionView();
	    	 // Clicks on a custom action view do not reach onOptionsItemSelected, so each view
	    	 // gets its own listener. This one also resets the notification counter.
	    	 viewNotify.findViewById(R.id.myMatchesNotificationLayout).setOnClickListener(new View.OnClickListener() {
	    		 @Override
	    		 public void onClick(View v) {
	 	    	        Intent inten = new Intent(appContext, NotificationActivity.class);
	 	    		    startActivity(inten);
	 				    overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);
	 			        AppHelper.notificationCounter = 0;
	    		 }
	         });
	    	 notifyCountView = (TextView)viewNotify.findViewById(R.id.notify_cnt);
	    	 notifyCountView.setText(String.valueOf(AppHelper.notificationCounter));
	         // INVISIBLE keeps the badge's space, so a zero count hides the number without
	         // shifting the icon.
	         notifyCountView.setVisibility(AppHelper.notificationCounter > 0 ? View.VISIBLE : View.INVISIBLE);
	         
	         
	    	 View viewChat = menu.findItem(R.id.myMatchesChat).getActionView();
	    	 viewChat.findViewById(R.id.myMatchesConveratioNotificationLayout).setOnClickListener(new View.OnClickListener() {
	    		 @Override
	    		 public void onClick(View v) {
	 	    	        Intent inten = new Intent(appContext, ListallActivity.class);
	 	    	        inten.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	 	    		    inten.putExtra("PageShow", "10");
	 	    		    inten.putExtra("PageFrom", "Menu");
		 		    	startActivity(inten);
				        overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);
				        // Opening the conversation list clears both the conversation counter and
				        // the pending ids.
				        AppHelper.conversationCount = 0;
					    AppHelper.pendingIds.clear();
	    		 }
	         });
	         conversationCountView = (TextView)viewChat.findViewById(R.id.conversation_cnt);
	         conversationCountView.setText(String.valueOf(AppHelper.conversationCount));
	         conversationCountView.setVisibility(AppHelper.conversationCount > 0 ? View.VISIBLE : View.INVISIBLE); 
	         
	         
	         // The anonymous-chat switch only logs its checked state.
	         anonymousSwitch = (Switch) menu.findItem(R.id.AnonymousChat).getActionView().findViewById(R.id.custom_switch);
	         anonymousSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
	        	    @Override
	        	    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
	        	    	if(isChecked){
	        	    		Log.v("CHECKED","CHECKED");
	        	    	}else{
	        	    		Log.v("UNCHECKED","UNCHCEKED");
	        	    	}
	        	    }
	        });
    	}
	     
      	// Returning true shows the menu even when nothing was inflated.
      	return true;
     }
    
     /**
      * Results delivered through resultReceiver are ignored here.
      */
     @Override
     public void onResult(int resultCode, Bundle resultData) {
    	 
     }
     
    
   @Override
   protected void onPause() {
    	super.onPause();
    	// Cleared here and set again by the next screen's onResume, so onDestroy can tell whether
    	// any screen is still in front.
    	isResumed = false;
    	AppHelper.getInstance().ensureBoundService(appContext);
   }
   
   
   @Override
   protected void onResume() {
      super.onResume();
      isResumed = true;
      if(BoundService.getInstance() != null){
    	  // The app is reported as open ("1") on every resume and closed ("0") on destroy, unless
    	  // another screen has resumed by then. Nothing is sent if the service has no live instance.
    	  BoundService.getInstance().updateAppStatus(AppHelper.getInstance().getStringValue(appContext, 1, "MEMBER_ID"), "1");
      }
   }   
     
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        // A screen destroyed after another has already resumed sends no closed status.
        if(BoundService.getInstance() != null && !isResumed){
        	BoundService.getInstance().updateAppStatus(AppHelper.getInstance().getStringValue(appContext, 1, "MEMBER_ID"), "0");
        }
        // System.gc only requests a collection, and the runtime may ignore it.
        System.gc();
   }
    
    @Override
    public void onBackPressed() {
    	super.onBackPressed();
    	// Back navigation plays the left slide, mirroring the right slide used when screens open.
    	overridePendingTransition(R.anim.left_slide_in, R.anim.left_slide_out);
    }
   
    
}
