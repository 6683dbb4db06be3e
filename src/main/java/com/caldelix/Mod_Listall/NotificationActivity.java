package com.caldelix.Mod_Listall;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.caldelix.AppHelper;
import com.caldelix.BaseActivity;
import com.caldelix.Mod_Chat.ChatActivity;
import com.caldelix.Mod_EditProfile.EditProfileActivity;
import com.caldelix.Mod_Matches.MyHomeActivity;
import com.caldelix.R;
import com.caldelix.config.AppConfig;
import com.caldelix.httpservice.ApiRequestTask;
import com.caldelix.httpservice.ApiUrl;
import com.caldelix.httpservice.OverrideResultReceiver;
import com.caldelix.httpservice.RequestParamsBuilder;
import com.caldelix.response.ListResponse;
import com.caldelix.response.ResponseParser;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.HashMap;

// Notification list screen that displays all notifications (Like, Views, Messages, Admire, etc) of the user
public class NotificationActivity extends BaseActivity implements View.OnClickListener,OverrideResultReceiver.ResultListener{

	/**
	 * List view to display Notification list
	 */
	ListView notificationListView;
	
	/**
	 * Each item in the Notification list is an object. All items are stored in a collection of NotificationItem objects
	 */
	public static ArrayList<NotificationItem> notification_Array_obj = new ArrayList<NotificationItem>();
	
	/**
	 * Pending notifications that are moved into the list when the screen is created
	 */
	public static ArrayList<NotificationItem> notificationArray = new ArrayList<NotificationItem>();
	
	/**
	 * The adapter used populating NotificationActivity list view is an object of type ListallAdapter
	 */
	public static ListallAdapter notificationAdapter; 
	
	/**
	 * Hashmap to hold records
	 */
	private ArrayList<HashMap<String, String>> recordList;
	
	/**
	 * Response code from the Web Service API for the Get Notification service
	 */
	private int responseCode,totalRecord;
	
	/**
	 * Index from which records has to be requested
	 */
	private Integer startInd;

	/**
	 *  Index to which records has to be requested
	 */
	private Integer endInd;
	
	/**
	 * State status
	 */
	private int state = 0;
	
	/**
	 * Handler used to post the API requests of this screen
	 */
	private Handler handler;
	/**
	 * A boolean flag which indicates if the screen is active or in background
	 */
	public static boolean appActive;
	/**
	 * Loads more text 
	 */
	TextView loadmorefooter;
	
	/**
	 * Holds active instance of ApiRequestTask 
	 */
	ApiRequestTask activeTask;
	
	private int currentPage;
	
	/**
	 * An object of type ProgressBar which displays progress dialogue when loading Notification list
	 */
	ProgressBar progressBar;
	
	/**
	 * This flag indicates if at least item is added at the end of Notification list
	 * Requires for removing no records when the user presses load more button in Notification list screen
	 */
	private int incremented;
	
	/**
	 * Number of footer views currently attached to the list
	 */
	private int footerCount;
	
	TextView unReadChatnotificationCount;
	
	/**
	 * LinearLayouts for the retry view and the list content
	 */
	LinearLayout retrylayout, content;
	
	/**
	 * An object of TextView displays no match records found
	 */
	TextView noRecords;
	
	Context context;
	
	View footerView;
	
	/**
	 * An object of NotificationItem use to form notification list
	 */
	NotificationItem notificationItemObj;
	
	/**
	 * The receiver which receives the result from the background API request when it has finished.
	 */
	private OverrideResultReceiver receiver;
	/**
	 * Called when the activity is first created. Sets up the views, the adapter and the listeners,
	 * and requests the first page of notifications.
	 */
	
	@Override
	protected  void onCreate(Bundle savedInstanceState) {
		// Assigned before super.onCreate so that anything reading context during setup already
		// sees this activity.
		context=this;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notification);
		
		// Title for the shared action bar; the 0 is passed through to BaseActivity as is.
		setupActionBar(getString(R.string.title_activity_notification), 0);
		AppHelper.getInstance().applyFont(context, getWindow().getDecorView().getRootView());
		
		retrylayout=  (LinearLayout) findViewById(R.id.tabtoretry);
		content = (LinearLayout) findViewById(R.id.body_content);
		notificationListView = (ListView) findViewById(R.id.notificationListView);

		progressBar = (ProgressBar)findViewById(R.id.notificationprogressBarLayout);
		noRecords = (TextView) findViewById(R.id.noti_list_no_records);

		// Inflates footerView once. The same instance is removed and re-added for
		// every page, so the list never holds more than one copy.
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		footerView = inflater.inflate(R.layout.norecords, null, false);

		AppHelper.getInstance().applyFont(context, footerView);

		loadmorefooter = (TextView) footerView.findViewById(R.id.norecords_layout);

		// Safe to call before the adapter exists. The request is only posted to the handler, so
		// its result arrives after onCreate has set the adapter.
		loadPage(1);
		notificationAdapter = new ListallAdapter(notification_Array_obj, getApplicationContext(), "notilistall");

		loadmorefooter.setText(getResources().getString(R.string.load_more));
		// Must run before setAdapter. The footer is not selectable (isSelectable false), so
		// tapping the load-more row fires no item click.
		notificationListView.addFooterView(footerView, null, false);

		notificationListView.setAdapter(notificationAdapter);

		// Empties the shared static list in case an earlier instance of this screen left items in
		// it. The adapter is notified so it never shows stale rows.
		if( notification_Array_obj.size() > 0)
		{
			notification_Array_obj.clear();
			
			notificationAdapter.notifyDataSetChanged();
		}

		// Moves any pending notifications into the displayed list and then empties the pending
		// list, so each pending item is shown once.
		notification_Array_obj.addAll(notificationArray);
		if( notificationArray.size() > 0)
		{
			notificationArray.clear();
		}


		// The listener hands page numbers (2, 3, …) to onloadmore. It is constructed with 5.
		notificationListView.setOnScrollListener(new EndlessScrollListener(5)
		{
			/**
			 * This method is called when more items of the Notification list have to be loaded
			 * It has the page no. of Notification list page
			 */
			@Override
			public void onLoadMore(int page, int totalItemsCount) 
			{
				// Forwards to loadPage, which works out the START/END range from the page.
				onloadmore(page);
			}
		});

		notificationListView.setItemsCanFocus(true);

		/**
		 * Upon clicking on an item in the Notification list, the notification is cleared on the server if needed
		 * and the screen matching its type is opened (View Profile / Chat / Edit Profile / Listall / Home)
		 */
		notificationListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
			{
				// The position indexes notification_Array_obj directly. This works because the
				// only footer sits after the items.
				HashMap<String, String> params = new HashMap<String, String>();
				if(AppHelper.getInstance().isNetworkAvailable(context))
				{
					
					String notiid = notification_Array_obj.get(position).getId();
					String pid = notification_Array_obj.get(position).getPartnerId();
					String image = notification_Array_obj.get(position).getPartnerImage();
					String notitype = notification_Array_obj.get(position).getType();
					String status = notification_Array_obj.get(position).getStatus();
					// The server is asked to clear a notification only when it has a real id (not
					// "0") and status "2". Other notifications just open their screen.
					if(!notiid.equals("0") && status.equals("2"))
					{
						//notification clear web service call start 
						params.put("ACTIONTYPE", "1");
						params.put("NOTIFICATIONID", notiid);
						
						// Uses the handler and receiver created by the most recent loadPage call
						// that had network. The result comes back to onResult as code 47, which
						// the switch there ignores.
						handler.post(new Runnable() 
						{
							@Override
							public void run() {
								
								ApiUrl url = new ApiUrl(1);
								activeTask = new ApiRequestTask(context,RequestParamsBuilder.buildParams(context,47, params),47,receiver,url.appendEndpoint(47));
								activeTask.execute(AppConfig.postMethod);
								
							}
						});

						//web service call end 	
					}
					// Routes by notification type. Types 1, 34 and 37 open the partner's profile.
					// 2 and 3 open chat with that partner. 7, 8, 9, 15, 16 and 17 open the
					// edit-profile page "7". 10 opens ListallActivity page "2" and 11 opens page
					// "4". Any other type falls back to the home screen.
					if(notitype.equals("1") || notitype.equals("34") || notitype.equals("37"))
					{
						AppHelper.getInstance().openViewProfile(context,pid,"VP",new String[]{"Notification"});
					}
					else if(notitype.equals("2") || notitype.equals("3"))
					{
						Intent chat = new Intent(context, ChatActivity.class);
						chat.putExtra("PartnerId",pid);
						context.startActivity(chat);
						((Activity) context).overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);
					}
					else if(notitype.equals("7") || notitype.equals("8") || notitype.equals("9")|| notitype.equals("15") || notitype.equals("16") || notitype.equals("17"))
					{
						Intent editProfile = new Intent(context, EditProfileActivity.class);
						editProfile.putExtra("PageShow","7");
						context.startActivity(editProfile);
						((Activity) context).overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);
					}
					else if(notitype.equals("10"))
					{
						Intent Likes = new Intent(context,ListallActivity.class);
						Likes.putExtra("PageShow","2");
						context.startActivity(Likes);
						((Activity) context).overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);
					}else if(notitype.equals("11"))
					{
						Intent admirers = new Intent(context,ListallActivity.class);
						admirers.putExtra("PageShow","4");
						context.startActivity(admirers);
						((Activity) context).overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);
					}else
					{
						Intent MyMatches = new Intent(context,MyHomeActivity.class);
						context.startActivity(MyMatches);
						((Activity) context).overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);
					}

				}else
				{
					// Without network, nothing is cleared and no screen opens; only a toast is
					// shown.
					AppHelper.getInstance().showToast(context, getString(R.string.connect_internet));
				}
			}
		});


		retrylayout.setOnClickListener(this);
		
		AppHelper.getInstance().reportAnalytics(context, 3, null, "BellNotificationEvent1");
	}
	
	/**
	 * An implemented method from View.OnClickListener interface
	 * This method is called when tab to retry button is clicked in Notification list screen
	 */
	@Override
	public void onClick(View v) 
	{
		switch (v.getId()) 
		{
		case R.id.tabtoretry:
			
			if(AppHelper.getInstance().isNetworkAvailable(context))
			{
				// Retry always starts again from the first page. The result then replaces the
				// whole list, because onResult clears it when currentPage is 1.
				loadPage(1);
			}else
			{
				AppHelper.getInstance().showToast(context, getString(R.string.connect_internet));
			}
			
			break;

		default:
			break;
		}
	}

	/**
	 * This is called when more items of the Notification list have to be loaded, depending on the page number
	 * @param page The page no. of Notification list page
	 */
	private void onloadmore(Integer page)
	{
		loadPage(page);
	}

	//Load more call
	public void loadPage(Integer page)
	{
		// onResult reads currentPage to decide whether to clear the list. It must therefore be set
		// before the request is posted.
		currentPage = page;
		// For later pages the footer is detached and re-attached. This puts the single load-more
		// footer back at the end, even if an earlier short page had removed it.
		if(page>1)
		{
			footerCount =  notificationListView.getFooterViewsCount();
			if(footerCount > 0)
			{
				notificationListView.removeFooterView(footerView);

			}	
			loadmorefooter.setText(getResources().getString(R.string.load_more));
			notificationListView.addFooterView(footerView, null, false);
		}
		
		// The range is inclusive of both ends. Page 1 asks for 0..20. Each later page starts just
		// past the previous END and spans 20 more: page 2 is 21..40, page 3 is 41..60. A page
		// above 1 relies on endInd having been set by an earlier call, so page 1 must always be
		// loaded first.
		if(page>1)
		{
			startInd = endInd + 1;
			endInd = startInd + 19;	
		}else
		{
			startInd = 0;
			endInd = 20;
		}
		
		if(AppHelper.getInstance().isNetworkAvailable(context))
		{
			// With network, the list content is shown and the retry layout hidden. Without it, the
			// reverse happens and no request is sent.
			retrylayout.setVisibility(View.GONE);
			content.setVisibility(View.VISIBLE);
			
			//Result Receiver to receive the result of the API request
	    	handler = new Handler();
	    	receiver = new OverrideResultReceiver(handler);
	    	receiver.setListener(this);
	    	
			final HashMap<String, String> params = new HashMap<String, String>();
			params.put("START", startInd.toString());
			params.put("END", endInd.toString());
			
			handler.post(new Runnable() 
			{
				@Override
				public void run() {
					
					ApiUrl url = new ApiUrl(1);
					// Service 32 fetches the notification list for the START/END range. activeTask
					// keeps the latest task so onDestroy can cancel it.
					activeTask = new ApiRequestTask(context,RequestParamsBuilder.buildParams(context,32, params),32,receiver,url.appendEndpoint(32));
					activeTask.execute(AppConfig.postMethod);
					
				}
			});
			
		}else
		{
			retrylayout.setVisibility(View.VISIBLE);
			content.setVisibility(View.GONE);
		}
	}

	/**
	 * This method is called on selecting items on the action bar.
	 * When the chat item is pressed, the chat list screen is opened
	 * @param MenuItem item
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		// Returns true for every item, including ones this switch does not handle.
		super.onOptionsItemSelected(item);
		switch (item.getItemId()) 
		{
		case R.id.myMatchesChat:
			Intent chatlist = new Intent(context,ListallActivity.class);
			chatlist.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			chatlist.putExtra("PageShow","10");
			chatlist.putExtra("PageFrom","Menu");
			startActivity(chatlist);
			overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);
			break;

		default:
			break;
		}
		return true;
	}

	/**
	 * Hides the notifications menu item and shows the chat menu item
	 * @param Menu menu. 
	 */
	 @Override
		public boolean onPrepareOptionsMenu(Menu menu) {
		    	super.onPrepareOptionsMenu(menu);
	    	// The bell item is hidden because the user is already on the notifications screen.
	    	// Only the chat item stays visible.
	    	MenuItem item=menu.findItem(R.id.myMatchesNotification);
	    	item.setVisible(false);
	    	item = menu.findItem(R.id.myMatchesChat);
	    	item.setVisible(true);
	    	return true;
		}
	 
	 
	 /**
	     * onCreateOptionsMenu method is to create menu. Where it inflates xml file(mymatches.xml) using getMenuInflater()
	     * @param menu is used to get menu inflater that holds menu items
	     */
	    @Override
	    public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.mymatches, menu);
		View converatios = menu.findItem(R.id.myMatchesChat).getActionView();
		View chatNotifi = converatios.findViewById(R.id.myMatchesConveratioNotificationLayout);
		// Opening the chat list resets the shared unread-request count and pending ids.
		// invalidateOptionsMenu then rebuilds the menu so the badge reads 0.
		chatNotifi.setOnClickListener(new View.OnClickListener() {

		    @Override
		    public void onClick(View v) {
			Intent chatlist = new Intent(NotificationActivity.this,ListallActivity.class);
			chatlist.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			chatlist.putExtra("PageShow","10");
			chatlist.putExtra("PageFrom","Menu");
			startActivity(chatlist);
			overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);
			AppHelper.conversationCount=0;
			AppHelper.pendingIds.clear();
			invalidateOptionsMenu();
		    }
		  });
		unReadChatnotificationCount = (TextView) converatios.findViewById(R.id.conversation_cnt);
		unReadChatnotificationCount.setText(String.valueOf(AppHelper.conversationCount));
		// The badge is INVISIBLE rather than GONE at zero, so the action view keeps its layout
		// size.
		if(AppHelper.conversationCount>0)
		{
			unReadChatnotificationCount.setVisibility(View.VISIBLE);
		}else
		{
			unReadChatnotificationCount.setVisibility(View.INVISIBLE);
		}
		return true;
	    }
	/**
	 * onResume() override function that marks the screen as active
	 */
	
	@Override
	public void onResume() 
		{
			super.onResume();
			AppHelper.getInstance().ensureBoundService(context);
			// appActive is static, so other code can check whether this screen is in the
			// foreground without holding an instance.
			appActive = true;
		}
	
	/**
	 * onPause() override function to set "app Active" Boolean to false
	 */
	 @Override
	 public void onPause() 
	    {
		super.onPause();
		appActive = false;
	    }
	
	 /**
	  * OnResult is used to parse the values that are received from server
	  */
		@Override
		public void onResult(int requestCode, Bundle resultData) {
			// The response string is read from the bundle under AppConfig.apiOutputKey and parsed
			// from a byte stream. A missing key would make response null.
			String response = resultData.getString(AppConfig.apiOutputKey);
			ByteArrayInputStream stream = new ByteArrayInputStream(response.getBytes());
			
			//Response parser initialization
			ResponseParser parser = new ResponseParser();
			//Get values to respective classes
			switch(requestCode)
    	   		{
	    	   		// Only list results (service 32) update the screen. Results from the clear
	    	   		// call (47) land in the default branch and do nothing.
	    	   		case 32:
	    	   			ListResponse parserObject = (ListResponse) parser
								.ObjParser(stream, 32);

						responseCode = parserObject.RESPONSECODE;
						totalRecord = parserObject.TOTALRECORDS;
						recordList = parserObject.RECORDLIST;
						// Both flags are reset per response, so incremented reflects only the rows
						// added by this page.
						state = 0;
						incremented = 0;
						//Check if recordList is not null and response code is 1, then fill the Notification list
						if (recordList != null) 
						{

							if (responseCode == 1) 
							{
								// Variable to store the count of records fetched from
								// server.
								int i;
								int count = 0;

								if (totalRecord > 0) 
								{
									if(notification_Array_obj != null)
									{
										// A page-1 response replaces the list. Later pages append
										// to it.
										if(currentPage == 1)
										{
											notification_Array_obj.clear();
										}
									}
									//Parse the list and add values
									for (i = 0; i < recordList.size(); i++) 
									{
										notificationItemObj = new NotificationItem();
										// The argument order must match NotificationItem.populate:
										// message, partner id, image, type, time, status, id.
										notificationItemObj.populate(
												recordList.get(i).get("NOTIFICATIONMESSAGE"),
												recordList.get(i).get("PARTNERID"),
												recordList.get(i).get("PARTNERIMAGE"),
												recordList.get(i).get("NOTIFICATIONTYPE"),
												recordList.get(i).get("NOTIFICATIONTIME"),
												recordList.get(i).get("NOTIFICATIONSTATUS"),
												recordList.get(i).get("NOTIFICATIONID"));
										
										notification_Array_obj.add(notificationItemObj);
										incremented = 1;
										count++;
									}
									
									if(incremented == 1)
									{
										//Notify all the data changed
										notificationAdapter.notifyDataSetChanged();

										//Remove all the footers
										footerCount = notificationListView.getFooterViewsCount();
										if(footerCount > 0)
										{

											notificationListView.removeFooterView(footerView);
										}
									}
									
									// Fewer than 20 rows means this was the last page, so the
									// load-more footer is removed. A full page of 20 keeps it.
									if(count < 20)
									{
										notificationListView.removeFooterView(footerView);
									}
									
									progressBar.setVisibility(View.GONE);
									notificationListView.setVisibility(View.VISIBLE);
									noRecords.setVisibility(View.GONE);
									
								} else 
								{
									//if there are records then remove the footer and show the list
									if(notification_Array_obj.size() != 0)
									{
										notificationListView.removeFooterView(footerView);
										notificationListView.setVisibility(View.VISIBLE);
										noRecords.setVisibility(View.GONE);
										
									}else
									{
										noRecords.setVisibility(View.VISIBLE);
										notificationListView.removeFooterView(footerView);
									}

									progressBar.setVisibility(View.GONE);
								}

							}
							else
							{
								// Any response code other than 1 is handled like an empty page:
								// existing rows stay visible and the progress bar is hidden.
								if(notification_Array_obj.size() != 0)
								{
									//if there are records then remove the footer and show the list
									notificationListView.removeFooterView(footerView);
									notificationListView.setVisibility(View.VISIBLE);
									noRecords.setVisibility(View.GONE);
									
								}else
								{
									//if there are no records then show no recods message
									noRecords.setVisibility(View.VISIBLE);
									notificationListView.removeFooterView(footerView);
								}
								
								progressBar.setVisibility(View.GONE);
							}
						} 
						else 
						{
							// A response without a record list also leaves existing rows in place.
							if(notification_Array_obj.size() != 0)
							{
								//remove the footer
								notificationListView.removeFooterView(footerView);
								notificationAdapter.notifyDataSetChanged();

								//Show list view and hide no records
								notificationListView.setVisibility(View.VISIBLE);
								noRecords.setVisibility(View.GONE);
								
							}else
							{
								//if there are no records then show no recods message
								noRecords.setVisibility(View.VISIBLE);
								notificationListView.removeFooterView(footerView);
							}
							
							progressBar.setVisibility(View.GONE);
						}
	    	   			break;

	    	   		default:
	    	   			break;
    	   		}
		}
		
		/**
		 * onDestroy() override function that is called before the Activity is destroyed.
		 * Cancels the running API request
		 */
		 @Override
		public void onDestroy() 
		    {
		    	// Cancelling the task stops its result from reaching this activity's receiver
		    	// after it is destroyed.
		    	if(activeTask != null && !activeTask.isCancelled()){
		    		activeTask.cancel(true);
		    	}
		    	System.gc();
		        super.onDestroy();
				
		    }
	
}
