/*
 * Shows one paged list of member entries, such as likes sent or received, viewed-later, ignored,
 * connections or conversations, chosen by the PageShow intent extra. loadPage works out an offset
 * window, fills the first page from the ListallDatabaseHelper cache at once, and posts an
 * ApiRequestTask whose reply comes back through OverrideResultReceiver to onResult. onResult
 * parses a LikeRecordsResponse, builds NotificationItem rows, replaces the cached rows on the
 * first page and sets the footer or empty-state views. Static fields such as items, adapter,
 * handler, resultReceiver and appContext are shared with the static deleteConnection and
 * removeItem, which therefore rely on initViews and loadPage having already run.
 */
package com.caldelix.Mod_Listall;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.caldelix.AppHelper;
import com.caldelix.BaseActivity;
import com.caldelix.R;
import com.caldelix.config.AppConfig;
import com.caldelix.httpservice.ApiRequestTask;
import com.caldelix.httpservice.ApiUrl;
import com.caldelix.httpservice.OverrideResultReceiver;
import com.caldelix.httpservice.RequestParamsBuilder;
import com.caldelix.response.LikeRecordsResponse;
import com.caldelix.response.ResponseParser;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class ListallActivity extends BaseActivity implements
		View.OnClickListener, OverrideResultReceiver.ResultListener {

	static ListView listView;
	private static ProgressBar progressBar;
	private static ArrayList<NotificationItem> items;
	NotificationItem currentItem;
	private static ListallAdapter adapter;
	View footerView;
	private int footerCount;
	private static TextView noRecordsView;
	private static TextView noRecordsText;
	/**
	 * Set to 1 once onResult adds at least one row from a response, which tells it to refresh the
	 * adapter and drop the loading footer.
	 */
	private int hasMore = 0;
	/**
	 * The page number of the latest loadPage call; onResult clears items and navigationHistory
	 * before adding rows only when this is 0.
	 */
	private int loadMode;
	private String message;
	private int totalRecords;
	private int likeReceivedCount;
	private LinkedHashMap<String, HashMap<String, String>> records;
	/**
	 * startOffset and endOffset form the START/END window sent to the server; each page after the
	 * first begins one past the previous endOffset.
	 */
	private Integer startOffset;
	private Integer endOffset;
	private int loadDone = 0;
	private String pageShow = "1";
	/**
	 * Public and static, so deleteConnection and onResume can pick the empty-state text for the
	 * list that is showing.
	 */
	public static String listType = "1";
	public static String pageFrom;
	/**
	 * Holds 5 after removeItem has run, so the next onResume refreshes the adapter and then sets
	 * it back to 1.
	 */
	static int resumeState = 1;
	public static String lastListType = "1";
	private TextView notifyCountView;
	private int responseCode;
	private String title;
	/**
	 * Shared with deleteConnection, so delete replies reach this activity's onResult through the
	 * receiver made by the latest loadPage.
	 */
	private static OverrideResultReceiver resultReceiver;
	private static Handler handler;
	public ListallDatabaseHelper dao;
	ApiRequestTask loadTask;
	private int retryCount = 0;
	private static Context appContext;
	LinearLayout contentLayout;
	LinearLayout retryLayout;
	LinearLayout bodyLayout;
	LinearLayout containerLayout;
	private String memberId = "";
	LinearLayout listTopLayout;
	final Handler uiHandler = new Handler();
	/**
	 * Cleared by cancelLoading so that a response arriving afterwards is not applied to the list;
	 * the next loadPage sets it again.
	 */
	Boolean isActive = true;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_connection);
		appContext = this;
		try {
			pageShow = getIntent().getStringExtra("PageShow");
			pageFrom = getIntent().getStringExtra("PageFrom");
		} catch (Exception e) {
			AppHelper.getInstance().reportAnalytics(appContext, 1, e,"CaldelixApp/MymatchesFragment/OnCreateView/Exception/While swapping Matches Type",
							new String[0]);
		}
		
		// Maps the PageShow extra to the server's list type: "3" becomes "8", "4" becomes "9", and
		// any value not listed becomes "7".
		if (pageShow.equals("1")) {
			listType = "1";
		} else if (pageShow.equals("2")) {
			listType = "2";
		} else if (pageShow.equals("3")) {
			listType = "8";
		} else if (pageShow.equals("4")) {
			listType = "9";
		} else if (pageShow.equals("10")) {
			listType = "10";
			// Opening the conversation list also resets AppHelper.conversationCount and empties
			// AppHelper.pendingIds.
			AppHelper.conversationCount = 0;
			AppHelper.pendingIds.clear();
		} else {

			listType = "7";
		}
		String matchtitle = resolveTitle();
		
		// The second setupActionBar argument is 0 only when PageFrom is "Menu"; a missing or other
		// PageFrom gives 1.
		if(pageFrom != null){
			if (pageFrom.equals("Menu")) {
				setupActionBar(matchtitle, 0, new String[0]);	
			}
			else{
				setupActionBar(matchtitle, 1, new String[0]);
			}
		}
		else{
		
		setupActionBar(matchtitle, 1, new String[0]);
		}
		
		
		initViews();
		AppHelper.getInstance().applyFont(appContext, getWindow().getDecorView().getRootView(), new String[0]);
	}

	/**
	 * Here UI components are initiated
	 */
	private void initViews() {
		dao = new ListallDatabaseHelper(appContext);
		memberId = AppHelper.getInstance().getStringValue(appContext,
				1, "MEMBER_ID");
		LayoutInflater layoutInflater = (LayoutInflater) appContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The footer's text reads load_more while a page is loading; onResult removes the footer
		// or sets its text to common_no_records when there is nothing more to load.
		footerView = layoutInflater.inflate(R.layout.norecords, null, false);
		AppHelper.getInstance().applyFont(appContext, footerView,
				new String[0]);
		noRecordsView = (TextView) footerView
				.findViewById(R.id.norecords_layout);
		listTopLayout = (LinearLayout) findViewById(R.id.list_top_view);
		items = new ArrayList<NotificationItem>();
		retryLayout = (LinearLayout) findViewById(R.id.tabtoretry);
		bodyLayout = (LinearLayout) findViewById(R.id.body_content);
		listView = (ListView) findViewById(R.id.MessageList);
		
		if(pageShow.equals("10")){
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)bodyLayout.getLayoutParams();
			layoutParams.setMargins(0, 0, 0, 0);
			bodyLayout.setLayoutParams(layoutParams);
			listView.setDividerHeight(0);
		}
		progressBar = (ProgressBar) findViewById(R.id.progressBarLayout);
		noRecordsText = (TextView) findViewById(R.id.list_no_records);
		contentLayout = (LinearLayout) findViewById(R.id.connection_content);
		containerLayout = (LinearLayout) findViewById(R.id.container);
		adapter = new ListallAdapter(items, appContext, "connections",
				pageShow);
		noRecordsView.setText(getResources().getString(R.string.load_more));
		// The footer is added before setAdapter, as ListView expects on older Android versions,
		// and the false argument means it cannot be selected.
		listView.addFooterView(footerView, null, false);
		listView.setAdapter(adapter);
		if (items != null) {
			items.clear();
			adapter.notifyDataSetChanged();
		}
		lastListType = listType;
		// The first load uses page 0, which resets the window to 0..20 and shows cached rows
		// first.
		loadPage(listType, 0);
		// Each further page asked for by the scroll listener goes through reload, which calls
		// loadPage with the same listType.
		listView.setOnScrollListener(new EndlessScrollListener(
				10) {

			@Override
			public void onLoadMore(int page, int totalItemsCount) {
				reload(page);
			}

		});

		retryLayout.setOnClickListener(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

		// Request code 2000 returns the index of a row to drop in the REMOVEPOSITION extra; that
		// string must parse as an index into items.
		if (requestCode == 2000
				&& intent != null) {
			if (intent.hasExtra("REMOVEPOSITION")
					&& intent.getStringExtra("REMOVEPOSITION") != null) {
				items.remove(Integer.parseInt(intent.getStringExtra("REMOVEPOSITION")));
				adapter.notifyDataSetChanged();

				// Once the last row is gone, the list is hidden and a message for the current type
				// is shown in its place.
				if (items.size() == 0) {
					listView.setVisibility(View.GONE);
					progressBar.setVisibility(View.GONE);
					if (listType.equals("1")) {
						noRecordsText.setText(appContext
								.getString(R.string.conn_like_me));
					} else if (listType.equals("2")) {
						noRecordsText.setText(appContext
								.getString(R.string.conn_like_others));
					} else if (listType.equals("7")) {
						noRecordsText.setText(appContext
								.getString(R.string.conn_no));
					} else if (listType.equals("8")) {
						noRecordsText.setText(appContext
								.getString(R.string.conn_viewlater));
					} else if (listType.equals("9")) {

						noRecordsText.setText(appContext
								.getString(R.string.conn_ignore));

					} else {
						noRecordsText.setText(appContext
								.getString(R.string.common_no_records));
					}

					noRecordsText.setVisibility(View.VISIBLE);

				}
			}
		}
	}

	/*
	 * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		// The notification menu item is handled only on the conversation page ("10"); every
		// selection still returns true.
		if ("10".equals(pageShow)) {
			switch (item.getItemId()) {
			case R.id.myMatchesNotification:
				Intent notificationIntent = new Intent(appContext,
						NotificationActivity.class);
				notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(notificationIntent);
				overridePendingTransition(R.anim.right_slide_in,
						R.anim.right_slide_out);
				break;
			default:
				break;
			}
		}

		return true;
	}

	/*
	 * @see android.app.Activity#onPrepareOptionsMenu(android.view.Menu)
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		if ("10".equals(pageShow)) {
			menu.findItem(R.id.myMatchesNotification).setVisible(true);
			menu.findItem(R.id.myMatchesChat).setVisible(false);
		}
		return true;
	}

	/*
	 * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// The menu is inflated only for conversations and only when BaseActivity's navigationMode
		// is not 1, so onPrepareOptionsMenu assumes both items exist whenever pageShow is "10".
		if ("10".equals(pageShow) && navigationMode != 1) {
			getMenuInflater().inflate(R.menu.mymatches, menu);
			View tabItemlay = menu.findItem(R.id.myMatchesNotification)
					.getActionView();
			View rl_notify = tabItemlay
					.findViewById(R.id.myMatchesNotificationLayout);

			rl_notify.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					Intent in = new Intent(appContext, NotificationActivity.class);
					ListallActivity.this.startActivity(in);
					ListallActivity.this.overridePendingTransition(
							R.anim.right_slide_in, R.anim.right_slide_out);
					// Resetting the counter and invalidating the menu makes onCreateOptionsMenu
					// run again, and with a count of 0 the badge becomes INVISIBLE.
					AppHelper.notificationCounter = 0;
					ListallActivity.this.invalidateOptionsMenu();
				}
			});

			notifyCountView = (TextView) tabItemlay
					.findViewById(R.id.notify_cnt);
			// The badge shows AppHelper.notificationCounter; a count of 0 leaves it INVISIBLE,
			// while a count of 3 shows "3".
			notifyCountView.setText(AppHelper.notificationCounter + "");
			notifyCountView.setVisibility(AppHelper.notificationCounter > 0 ? View.VISIBLE
					: View.INVISIBLE);
		}
		return true;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
		overridePendingTransition(R.anim.left_slide_in, R.anim.left_slide_out);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// On returning to the conversation list, the activity restarts itself with the same
		// intent, so the list and cache are loaded again from page 0.
		if (listType.equals("10")) {
			finish();
			startActivity(getIntent());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tabtoretry:
					if (AppHelper.getInstance().isNetworkAvailable(appContext)) {
						// Reloads the first page (0..20, cached rows first).
						loadPage(listType, 0);
					} else {
						AppHelper.getInstance().showToast(
								appContext,
								getString(R.string.connect_internet),
								new int[0]);
					}
			break;
		default:
			break;
		}
	}

	@Override
	public void onDestroy() {
		// Cancelling the running request here and in onStop stops a late reply from being
		// delivered to views that are going away.
		if (loadTask != null) {
			if (!loadTask.isCancelled())
				loadTask.cancel(true);
		}
		super.onDestroy();
		System.gc();
	}

	@Override
	public void onStop() {
		if (loadTask != null) {
			if (!loadTask.isCancelled())
				loadTask.cancel(true);
		}
		
		super.onStop();
	}

	@Override
	public void onResume() {
		// Only the adapter refresh is deferred from removeItem; when the list is now empty, the
		// conn_like_others string is shown whatever the list type.
		if (resumeState == 5) {
			// set by removeItem after an item was taken out of the list
			adapter.notifyDataSetChanged();

			if (items.size() == 0) {
				listView.setVisibility(View.GONE);
				progressBar.setVisibility(View.GONE);
				noRecordsText.setText(appContext
						.getString(R.string.conn_like_others));
				noRecordsText.setVisibility(View.VISIBLE);

			}

			resumeState = 1;
		}

		super.onResume();
	}

	private String resolveTitle() {
		if (pageShow.equals("1")) {
			title = appContext.getResources().getString(
					R.string.title_activity_likes);
		} else if (pageShow.equals("2")) {
			title = appContext.getResources().getString(
					R.string.title_activity_likes_recived);
		} else if (pageShow.equals("3")) {
			title = appContext.getResources().getString(
					R.string.title_activity_viewlater);
		} else if (pageShow.equals("4")) {
			title = appContext.getResources().getString(
					R.string.title_activity_ignore);
		} else if (pageShow.equals("10")) {
			title = appContext.getResources().getString(
					R.string.titile_activity_conversation);
		} else {
			title = appContext.getResources().getString(
					R.string.title_activity_connection);
		}
		return title;
	}

	/**
	 * Loads the given page of the current list type.
	 * 
	 * @param page page to load
	 */
	public void reload(Integer page) {
		loadPage(listType, page);
	}

	/**
	 * Loading data from service
	 */
	private void loadPage(final String actiontype, final Integer page) {
		// isActive is set again here, so a reply to this request is applied even if cancelLoading
		// ran earlier.
		loadMode = page;
		isActive = true;
		// A running task is cancelled only when page 1 is requested; other pages leave any earlier
		// task to finish.
		if (loadTask != null && !loadTask.isCancelled() && page == 1)
			loadTask.cancel(true);
		// For pages after the first, the footer is removed and added again, so it sits at the end
		// of the list once more with the load_more text.
		if (page > 1) {
			footerCount = listView.getFooterViewsCount();
			if (footerCount > 0) {
				listView.removeFooterView(footerView);
			}
			noRecordsView.setText(getResources().getString(R.string.load_more));
			listView.addFooterView(footerView, null, false);
		}
		// Example: page 0 gives START 0 and END 20; the next page gives START 21 and END 41; the
		// one after gives 42 and 62.
		if (page >= 1) {
			startOffset = endOffset + 1;
			endOffset = startOffset + 20;
		} else {
			startOffset = 0;
			endOffset = 20;
		}
		if (AppHelper.getInstance().isNetworkAvailable(appContext)) {
			retryLayout.setVisibility(View.GONE);
			bodyLayout.setVisibility(View.VISIBLE);
			// The Handler is made on the thread that calls loadPage, so the receiver delivers
			// onResult, and the posted task starts, on that thread.
			handler = new Handler();
			resultReceiver = new OverrideResultReceiver(handler);
			resultReceiver.setListener(this);
			final java.util.HashMap<String, String> params = new HashMap<String, String>();
			// The first page shows the cached rows at once, while the request runs. Every cached
			// row's member id must parse as an int, because it is added to navigationHistory as
			// an id.
			if (startOffset == 0) {
				items.clear();
				items.addAll(dao.loadItemsByListType(Integer
						.parseInt(actiontype)));
				AppHelper.navigationHistory.clear();
				if (items.size() > 0) {
					for (final NotificationItem item : items) {
						AppHelper.navigationHistory.add(Integer.parseInt(item
								.getPartnerMemberId()));
					}
					contentLayout.setVisibility(View.GONE);
					progressBar.setVisibility(View.GONE);
					listView.setVisibility(View.VISIBLE);
					adapter.notifyDataSetChanged();
					footerCount = listView.getFooterViewsCount();
					listView.removeFooterView(footerView);
					noRecordsView
							.setText(getString(R.string.common_no_records));
					noRecordsText.setVisibility(View.GONE);
				}
			}
			// Types 1, 2 and 10 use request code 4; 8 and 9 use code 46; for type 7 or any other
			// type the cache is shown but no request is sent.
			if (actiontype.equals("1") || actiontype.equals("2")
					|| actiontype.equals("10")) {
				params.put("ACTIONTYPE", actiontype);
				params.put("START", startOffset + "");
				params.put("END", endOffset + "");				
				handler.post(new Runnable() {
					@Override
					public void run() {
						ApiUrl apiUrl = new ApiUrl(1); 
						loadTask = new ApiRequestTask(appContext,
								RequestParamsBuilder.buildParams(appContext,
										4,
										params),
								4,
								resultReceiver,apiUrl.appendEndpoint(4));
						loadTask.execute(new String[] { AppConfig.postMethod });
					}
				});
              
			} else if (actiontype.equals("8") || actiontype.equals("9")) {
				// The viewed-later and ignored lists send the same ACTIONTYPE/START/END
				// parameters, but through request code 46 and its endpoint.
				params.put("ACTIONTYPE", actiontype);
				params.put("START", startOffset + "");
				params.put("END", endOffset + "");
				handler.post(new Runnable() {
					@Override
					public void run() {
						ApiUrl apiUrl = new ApiUrl(1); 
						loadTask = new ApiRequestTask(appContext,
								RequestParamsBuilder.buildParams(appContext,
										46,
										params), 46,
								resultReceiver,apiUrl.appendEndpoint(46));

						loadTask.execute(new String[] { AppConfig.postMethod });
					}
				});
			}
		} else {
			// With no network neither the cache nor a request is used; the retry layout's click
			// handler calls loadPage again.
			retryLayout.setVisibility(View.VISIBLE);
			bodyLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public void onResult(int requestCode, Bundle resultData) {

		// The raw reply is read from the bundle under AppConfig.apiOutputKey and parsed from its
		// bytes.
		String output = resultData.getString(AppConfig.apiOutputKey);
		ByteArrayInputStream inputStream = new ByteArrayInputStream(output.getBytes());
		ResponseParser responseParser = new ResponseParser();
		switch (requestCode) {
		case 46:
		case 4:
			// Both request codes are parsed with parser type 4 into the same LikeRecordsResponse;
			// replies to code 13 from deleteConnection reach the default branch and are ignored.
			LikeRecordsResponse response = (LikeRecordsResponse) responseParser
					.ObjParser(inputStream, 4);
			responseCode = response.RESPONSECODE;
			message = response.MESSAGE;
			totalRecords = response.TOTALRECORDS;
			records = response.RECORDLIST;
			likeReceivedCount = response.LIKERECEIVEDCOUNT;
			contentLayout.setVisibility(View.GONE);
			retryCount = 0;
			int listCount = 0;
			// A reply is applied only when its MESSAGE equals the current listType, so a reply
			// meant for another list type changes nothing but contentLayout.
			if (message.equals(listType)) {
				// A reply that arrives after cancelLoading, with isActive false, falls to the else
				// branch at the end and shows the common_no_records text.
				if (responseCode == 1 && isActive) {
					if (records != null) {

						if (totalRecords != 0) {
							progressBar.setVisibility(View.GONE);
							listView.setVisibility(View.VISIBLE);
							hasMore = 0;
							// A page-0 load drops the rows already shown, cached ones included,
							// before the server rows are added.
							if (items != null && loadMode == 0) {
								items.clear();
								AppHelper.navigationHistory.clear();

							}
						if (startOffset == 0) {

								AppHelper.navigationHistory.clear();

							}
							// Each record's key must parse as an int because it is added to
							// navigationHistory; record order follows the LinkedHashMap, so the
							// list keeps the server's order.
							for (Map.Entry<String, HashMap<String, String>> entry : records
									.entrySet()) {
								AppHelper.navigationHistory
										.add(Integer.parseInt(entry.getKey()));
								// A new NotificationItem is made for each record, and the shared
								// currentItem field ends up pointing at the last one built.
								currentItem = new NotificationItem();
								currentItem.setPhotoUrl(entry.getValue().get(
										"PHOTOURL"));
								currentItem.setPartnerName(entry.getValue()
										.get("NAME"));
								currentItem.setAge(entry.getValue().get(
										"AGE"));
								currentItem.setMemberId(entry.getValue()
										.get("PARTNERID"));
								currentItem.setLocation(entry.getValue().get(
										"LOCATION"));
								currentItem
										.setGiftStatus(entry
												.getValue()
												.get("GIFTSTATUS"));
								
								// Conversation rows carry chat, read and like fields. The other
								// types differ only in which date fills date.
								if (listType.equals("10")) {

									currentItem
											.setChatMessage(entry
													.getValue()
													.get("CHATMESSAGE"));
									currentItem
											.setAnonymous(entry
													.getValue()
													.get("ANONYMOUS"));
									currentItem
											.setReadStatus(entry
													.getValue()
													.get("READSTATUS"));
									currentItem
											.setReadDate(entry
													.getValue()
													.get("READDATE"));
									currentItem
											.setMsgActionStatus(entry
													.getValue()
													.get("MSGACTIONSTATUS"));
									currentItem
											.setMsgActionOn(entry
													.getValue()
													.get("MSGACTIONON"));
									currentItem
											.setDate(entry
													.getValue()
													.get("MESSAGEDATE"));
									currentItem
											.setLikedActionOn(entry
													.getValue()
													.get("LIKEDACTIONON"));
									currentItem
											.setLikedStatus(entry
													.getValue()
													.get("LIKEDSTATUS"));
									currentItem
											.setChatInitiated(entry
													.getValue()
													.get("CHATINITIATED"));
									currentItem
											.setProfileStatus(entry
													.getValue()
													.get("PROFILESTATUS"));
								
								}

								else if (listType.equals("7")) {
									currentItem
											.setDate(entry
													.getValue()
													.get("LIKEDACTIONON"));
								} else if (listType.equals("8")
										|| listType.equals("9")) {
									currentItem
											.setDate(entry
													.getValue()
													.get("VIEWEDON"));
								} else {
									currentItem
											.setDate(entry
													.getValue()
													.get("LIKEDON"));
								}
								// Rows whose PARTNERID equals the signed-in member's id are
								// skipped; they are neither cached nor shown nor counted.
								if (memberId != null
										&& !memberId.equals(entry.getValue()
												.get("PARTNERID"))) {
									// DB
									if (startOffset == 0) {
										// On the first page each kept row is tagged with its list
										// type and written to the cache that loadPage reads next
										// time.
										currentItem.setListType(Integer
												.parseInt(listType));
										// The first kept row clears both the cached rows for this
										// type and items, so the server's first page replaces what
										// loadPage showed from the cache.
										if (listCount == 0) {
											dao.deleteByListType(listType);
											items.clear();
										}
										dao.saveItem(currentItem);
										dao.close();
									}
									// DB
									items.add(currentItem);
									hasMore = 1;
									listCount++;
								}
							}

							// When rows were added, the loading footer comes off and the list is
							// redrawn.
							if (hasMore == 1) {
								adapter.notifyDataSetChanged();
								footerCount = listView.getFooterViewsCount();
								if (footerCount > 0) {
									listView.removeFooterView(footerView);
								}
							}
							// listCount counts only the rows kept from this reply; fewer than 20,
							// for example 12, is taken as the last page, so the footer stays off.
							if (listCount < 20) {
								listView.removeFooterView(footerView);
								noRecordsView.setText(getString(R.string.common_no_records));
								noRecordsText.setVisibility(View.GONE);
							}
						
						} else {
							progressBar.setVisibility(View.GONE);
							// An empty first page of received likes or conversations also empties
							// their cache, so stale cached rows stop showing.
							if (("10".equals(listType)
									|| "2".equals(listType)) && startOffset == 0) {
								dao.deleteByListType(listType);
								items.clear();
							}
							if (items.size() == 0) {

								if (listType.equals("1")) {
									noRecordsText
											.setText(getString(R.string.conn_like_me));
								} else if (listType.equals("2")) {
									noRecordsText
											.setText(getString(R.string.conn_like_others));
								} else if (listType.equals("7")) {
									noRecordsText
											.setText(getString(R.string.conn_no));
								} else if (listType.equals("8")) {
									noRecordsText
											.setText(getString(R.string.conn_viewlater));
								} else if (listType.equals("9")) {
									noRecordsText
											.setText(getString(R.string.conn_ignore));
								} else {
									noRecordsText
											.setText(getString(R.string.common_no_records));
								}
								noRecordsText.setVisibility(View.VISIBLE);
								listView.removeFooterView(footerView);
							} else {
								listView.removeFooterView(footerView);
								noRecordsView.setText(getString(R.string.common_no_records));
							}
							this.loadDone = 1;
						}
					} else {

						// A success reply with no RECORDLIST is handled like an empty page: the
						// cache is cleared for types 10 and 2 on the first page and the
						// empty-state text is shown.
						if (("10".equals(listType)
								|| "2".equals(listType)) && startOffset == 0) {
							dao.deleteByListType(listType);
							items.clear();
						}
						progressBar.setVisibility(View.GONE);
						if (items.size() == 0) {

							if (listType.equals("1")) {
								noRecordsText
										.setText(getString(R.string.conn_like_me));
							} else if (listType.equals("2")) {
								noRecordsText
										.setText(getString(R.string.conn_like_others));
							} else if (listType.equals("7")) {
								noRecordsText
										.setText(getString(R.string.conn_no));
							} else if (listType.equals("8")) {
								noRecordsText
										.setText(getString(R.string.conn_viewlater));
							} else if (listType.equals("9")) {
								noRecordsText
										.setText(getString(R.string.conn_ignore));
							} else {
								noRecordsText
										.setText(getString(R.string.common_no_records));
							}
							noRecordsText.setVisibility(View.VISIBLE);
							listView.removeFooterView(footerView);
						} else {
							listView.removeFooterView(footerView);
							noRecordsView.setText(getString(R.string.common_no_records));
							listView.removeFooterView(footerView);
						}
						this.loadDone = 1;
					}
				} else {
					// A non-success response code ends loading and shows common_no_records even if
					// rows from the cache are still listed.
					progressBar.setVisibility(View.GONE);
					noRecordsText.setText(getString(R.string.common_no_records));
					noRecordsText.setVisibility(View.VISIBLE);
				}
			}

			break;
		default:
			break;
		}
	}

	/**
	 * This depends on loadPage having created handler and resultReceiver. The row is removed
	 * locally right away, without waiting for the delete response. position must be a valid index
	 * into items.
	 */
	public static void deleteConnection(final String partnerid,
			final int position, final String actionType) {
		// APITYPE 1 goes along with the partner id and action type on request code 13.
		final HashMap<String, String> params = new HashMap<String, String>();
		params.put("PARTNERID", partnerid);
		params.put("ACTIONTYPE", actionType);
		params.put("APITYPE", "1");
		// The request is posted to the handler made by the last loadPage and runs on the thread
		// pool executor, so it does not queue behind a running list request.
		handler.post(new Runnable() {
			@Override
			public void run() {
				ApiUrl apiUrl = new ApiUrl(1); 
				new ApiRequestTask(
						appContext,
						RequestParamsBuilder.buildParams(appContext,
								13, params),
						13, resultReceiver,apiUrl.appendEndpoint(13))
						.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
								new String[] { AppConfig.postMethod });
			}
		});
		// partnerid must be a decimal integer string, since Integer.valueOf on the next line
		// throws NumberFormatException otherwise.
		items.remove(position);
		// This removes by value, using the partner id as the Integer to find.
		AppHelper.navigationHistory.remove(Integer.valueOf(partnerid));
		adapter.notifyDataSetChanged();
		if (items.size() == 0) {
			listView.setVisibility(View.GONE);
			progressBar.setVisibility(View.GONE);

			if (listType.equals("1")) {
				noRecordsText.setText(appContext
						.getString(R.string.conn_like_me));
			} else if (listType.equals("2")) {
				noRecordsText.setText(appContext
						.getString(R.string.conn_like_others));
			} else if (listType.equals("7")) {
				noRecordsText.setText(appContext
						.getString(R.string.conn_no));
			} else if (listType.equals("8")) {
				noRecordsText.setText(appContext
						.getString(R.string.conn_viewlater));
			} else if (listType.equals("9")) {

				noRecordsText.setText(appContext
						.getString(R.string.conn_ignore));

			} else {
				noRecordsText.setText(appContext
						.getString(R.string.common_no_records));
			}
			noRecordsText.setVisibility(View.VISIBLE);
		}
	}
	public void cancelLoading(){
		isActive = false;
		// This expects a request to have been started already, because loadTask is only assigned
		// inside the runnable that loadPage posts.
		loadTask.cancel(true);
	}

	/**
	 * Removes the item at the given position from the list; the adapter is
	 * refreshed on the next resume.
	 * 
	 * @param pos position of the item
	 */
	public static void removeItem(final int pos) {
		items.remove(pos);
		// The adapter is not notified here; onResume does that when it sees resumeState 5.
		resumeState = 5;
	}

}
