/*
 * Shows a list of records fetched from the server as swipeable pages, keeping at most five record
 * ids in the pager at a time. onCreate posts the list request, and onResult parses the answer into
 * the ordered pageRecords map, builds the first window and sets up the pager. The page-change
 * listener slides the window forward or back when the user reaches either end. The adapter shows
 * the ids in visiblePageIds and looks up each page's data by id in pageRecords. A profile action
 * sends a second request, drops that page from the window and closes the screen once no pages
 * remain.
 */
package com.caldelix.Mod_PrevNext;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.caldelix.AppHelper;
import com.caldelix.BaseActivity2;
import com.caldelix.R;
import com.caldelix.config.AppConfig;
import com.caldelix.httpservice.ApiRequestTask;
import com.caldelix.httpservice.ApiUrl;
import com.caldelix.httpservice.OverrideResultReceiver;
import com.caldelix.httpservice.RequestParamsBuilder;
import com.caldelix.response.LikeRecordsResponse;
import com.caldelix.response.ResponseParser;
import com.caldelix.views.infinitepager.InfiniteAdapterWrapper;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class InfinitePagerActivity extends BaseActivity2 implements ViewPagerFragment.OnProfileActionListener, OverrideResultReceiver.ResultListener {

	int screenWidth, screenHeight;
	ArrayList<String> pageIds;
	HashMap<String, HashMap<String, String>> pageData;
	int offset;
	/**
	 * Ids of the pages the pager currently shows, in pageRecords key order; getCount and every
	 * fragment read from this list.
	 */
	ArrayList<String> visiblePageIds;

	ViewPager pager;
	Toolbar toolbar;
	int visibleCount;
	Context context;
	private Handler handler;
	private OverrideResultReceiver resultReceiver;
	/**
	 * Records by id in response order; window positions are counted over this key order.
	 */
	private LinkedHashMap<String, HashMap<String, String>> pageRecords;
	private String headerContent;
	ApiRequestTask fetchTask;
	/**
	 * Number of records once the list has arrived; -1 until then.
	 */
	int totalPages = -1;
	int pendingCount = 0;
	int currentIndex = 0;

	/**
	 * Index in pageRecords of the last page of the current window, where the next window begins;
	 * -1 until the first window is built.
	 */
	int windowStart = -1;
	private final int pageWindowSize = 5;
	/**
	 * True only while loadPreviousPages moves the pager onto the new window's last page.
	 */
	boolean movingBack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The loading layout stays until onResult swaps in the pager layout.
		setContentView(R.layout.fragment_loading);
		toolbar = (Toolbar) findViewById(R.id.app_bar);

		visiblePageIds = new ArrayList<String>();
		context = this;
		pageRecords = new LinkedHashMap<String, HashMap<String, String>>();

		if (getIntent() == null) {
			pageIds = new ArrayList<String>();
			pageData = new HashMap<String, HashMap<String, String>>();
			offset = 0;

		}
		// Without a network nothing is requested, so the loading layout remains and handler and
		// resultReceiver stay null.
		boolean checkInternetinja = AppHelper.getInstance().isNetworkAvailable(
				context);

		if (checkInternetinja) {

			handler = new Handler();

			resultReceiver = new OverrideResultReceiver(handler);

			resultReceiver.setListener(InfinitePagerActivity.this);

			final HashMap<String, String> params = new HashMap<String, String>();
			// Asks for records 0 to 20 under request code 4, the only code onResult parses.
			params.put("ACTIONTYPE", "8");
			params.put("START", "0");
			params.put("END", "20");

			handler.post(new Runnable() {
				@Override
				public void run() {

					ApiUrl apiUrl = new ApiUrl(1);

					fetchTask = new ApiRequestTask(
							context,
							RequestParamsBuilder.buildParams(context,
									4,
									params),
							4,
							resultReceiver,
							apiUrl.appendEndpoint(4));
					fetchTask.execute(AppConfig.postMethod);

				}
			});

		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_infinite_pager, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		// The settings item is consumed without any action.
		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);

	}

	@Override
	public void onProfileAction(final ViewGroup holdingView,
			final int position, final Object item, final String partnerId,
			final int absolutePosition, final String actionType) {

		// Reports the action for partnerId as request code 13, run on the thread pool so it does
		// not wait behind other tasks.
		final HashMap<String, String> params = new HashMap<String, String>();
		params.put("PARTNERID", partnerId);
		params.put("ACTIONTYPE", actionType);

		// The request goes through handler, which exists only when the network was available in
		// onCreate.
		handler.post(new Runnable() {
			@Override
			public void run() {

				ApiUrl apiUrl = new ApiUrl(1);

				new ApiRequestTask(
						context,
						RequestParamsBuilder.buildParams(context,
								13, params),
						13,
						resultReceiver,
						apiUrl.appendEndpoint(13))
						.executeOnExecutor(
								AsyncTask.THREAD_POOL_EXECUTOR,
								AppConfig.postMethod);

			}
		});

		// position is an index into visiblePageIds, so remove(int) drops that page; pageRecords
		// still holds the record.
		if (visiblePageIds != null && visiblePageIds.size() > 0)
			visiblePageIds.remove(position);

		// Setting the same adapter again makes the pager rebuild its pages from the shortened
		// list.
		pager.setAdapter(pager.getAdapter());

		// Staying at position brings in the page that followed the removed one; removing index 2
		// of 5 shows the former index 3.
		pager.setCurrentItem(position, true);

		// The screen closes once the window is empty.
		visibleCount = visiblePageIds.size();
		if (visibleCount <= 0)

			finish();

	}

	@Override
	public void onResult(int requestCode, Bundle resultData) {

		// Only the list request (code 4) is parsed as a like-records list; the like/ignore answers
		// (code 13) need nothing here.
		if (requestCode != 4) return;
		String response = resultData.getString(AppConfig.apiOutputKey);

		// The response string becomes a byte stream in the platform default charset for the
		// parser.
		ByteArrayInputStream byteInS = new ByteArrayInputStream(response.getBytes());

		ResponseParser rParser = new ResponseParser();

		Display display = getWindowManager().getDefaultDisplay();
		screenWidth = display.getWidth();
		screenHeight = display.getHeight();

		LikeRecordsResponse res = (LikeRecordsResponse) rParser.ObjParser(
				byteInS, 4);
		pageRecords = res.RECORDLIST;

		// A null list leaves nothing to page through, so the screen closes.
		if (pageRecords != null) {
			totalPages = pageRecords.size();

			headerContent = res.HEADERCONT;

			// Replaces the loading layout; the header, skip button and pager views exist only from
			// here on.
			setContentView(R.layout.activity_infinite_pager);

			((TextView) findViewById(R.id.headercont))
					.setText(headerContent);

			findViewById(R.id.skiplb)
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							finish();
						}
					});

			loadInitialPages(totalPages);
			setupPager();
		} else {
			finish();
		}

	}

	/**
	 * Fills visiblePageIds with the first five ids, or with all of them if there are fewer, and
	 * points windowStart at the last one. With 12 records the window is indices 0..4 and
	 * windowStart is 4; with 3 records it is 0..2 and windowStart is 2.
	 */
	private void loadInitialPages(int totalPages) {
		if (totalPages >= pageWindowSize) {
			int pageLimit = 0;
			for (String pageId : pageRecords.keySet()) {
				if (pageLimit >= pageWindowSize) {
					break;
				}

				if (!visiblePageIds.contains(pageId)) {
					visiblePageIds.add(pageId);
				}

				pageLimit++;
			}

			windowStart = pageWindowSize - 1;
		} else {
			for (String pageId : pageRecords.keySet()) {

				if (!visiblePageIds.contains(pageId)) {
					visiblePageIds.add(pageId);
				}
			}
			windowStart = visiblePageIds.size() - 1;

		}

		visibleCount = visiblePageIds.size();
	}

	private void setupPager() {
		// The adapter builds each page's fragment on demand from the current visiblePageIds.
		final android.support.v4.app.FragmentStatePagerAdapter adapter = new android.support.v4.app.FragmentStatePagerAdapter(
				getSupportFragmentManager()) {

			@Override
			public Fragment getItem(int position) {

				return createFragment(position);
			}

			@Override
			public int getCount() {
				return visiblePageIds.size();
			}

			public ViewPagerFragment createFragment(int position) {

				ViewPagerFragment frag = new ViewPagerFragment();
				Bundle b = new Bundle();
				b.putInt("identifier", position);
				// Because getCount equals the list size, position is always below it, so index
				// here equals position.
				int index = position % visiblePageIds.size();
				HashMap<String, String> data = pageRecords
						.get(visiblePageIds.get(index));

				// Each fragment receives its id, its window index, its pager position and its
				// record map through its arguments.
				b.putString("id", visiblePageIds.get(index));

				b.putInt("position", index);
				b.putInt("absolute", position);

				b.putSerializable("data", data);
				frag.setArguments(b);
				return frag;
			}
		};

		new InfiniteAdapterWrapper(adapter);
		pager = (ViewPager) findViewById(R.id.pager);

		pager.setAdapter(adapter);

		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				Log.v("PAGE SCROLE", Integer.toString(position));

			}

			@Override
			public void onPageSelected(int page) {

				// reaching either end of the visible window loads the neighbouring one
				if (page == 0) {
					loadPreviousPages();
				} else if (page == (visiblePageIds.size() - 1) && !movingBack) {

					loadNextPages();

				}

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});

	}

	// Moves the visible window forward; the new window starts at the last page of the current one.
	private void loadNextPages() {
		try {
			// Example with 12 records and windowStart 4: the new window covers indices 4..8, and
			// since 8 < 12 it loads and windowStart becomes 8. A further call would need 8..12,
			// which fails the check, so the window stays.
			int nextWindowStart = windowStart;
			int nextWindowEnd = nextWindowStart + pageWindowSize - 1;

			if (nextWindowEnd < pageRecords.size()) {
				visiblePageIds.clear();

				int counter = 0;
				for (String pageId : pageRecords.keySet()) {
					if ((counter >= windowStart)
							&& (counter < (windowStart + pageWindowSize))) {
						visiblePageIds.add(pageId);

					} else if (counter >= windowStart + pageWindowSize) {
						break;
					}
					counter++;
				}

				// Reusing the adapter makes the pager drop its old pages and rebuild them from the
				// new list.
				pager.setAdapter(pager.getAdapter());
				// windowStart again marks the last index of the window now shown.
				windowStart += pageWindowSize - 1;

			}
		} catch (Exception ex) {

		}
	}

	// Moves the visible window back to the one ending where the current one began.
	private void loadPreviousPages() {
		try {
			// windowStart - 4 is the current window's first index, which becomes the new window's
			// last. Example: windowStart 8 (indices 4..8) gives the window 0..4 with windowStart
			// 4; from windowStart 4 the start would be -4, so nothing changes.
			int nextWindowEnd = windowStart - pageWindowSize + 1;
			int nextWindowStart = nextWindowEnd - pageWindowSize + 1;

			if (nextWindowStart >= 0) {
				visiblePageIds.clear();

				int counter = 0;
				for (String pageId : pageRecords.keySet()) {
					if ((counter >= nextWindowStart)
							&& (counter <= nextWindowEnd)) {
						visiblePageIds.add(pageId);

					} else if (counter > nextWindowEnd) {
						break;
					}
					counter++;
				}

				pager.setAdapter(pager.getAdapter());

				// After the rebuild, this lands on the last page of the new window so that swiping
				// continues backwards from there. That landing is no swipe to the window's end, so
				// movingBack keeps it from loading the next window again.
				movingBack = true;
				pager.setCurrentItem(nextWindowEnd - nextWindowStart, true);
				movingBack = false;
				// As in loadNextPages, windowStart ends on the last index of the new window.
				windowStart = nextWindowEnd;

			}
		} catch (Exception ex) {

		}
	}

}
