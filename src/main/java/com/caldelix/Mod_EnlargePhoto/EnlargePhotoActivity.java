/*
 * Shows a partner's photos one per page in a horizontal pager, taking the image list from the
 * launching intent or, if none is given, fetching it with API request 9. The static photoList is
 * shared with EnlargePhotoPagerAdapter, which reads its size and entries directly, so each change
 * to the list must be followed by notifyDataSetChanged. onCreate reads the extras, then initViews
 * wires the pager and either shows the passed list or posts the request. onResult parses the reply
 * into photoList and sets the "1 of N Photo(s)" counter. The retry control reruns initViews once
 * the network is back.
 */
package com.caldelix.Mod_EnlargePhoto;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caldelix.AppHelper;
import com.caldelix.BaseActivity2;
import com.caldelix.R;
import com.caldelix.config.AppConfig;
import com.caldelix.httpservice.ApiRequestTask;
import com.caldelix.httpservice.ApiUrl;
import com.caldelix.httpservice.OverrideResultReceiver;
import com.caldelix.httpservice.RequestParamsBuilder;
import com.caldelix.response.PhotoListResponse;
import com.caldelix.response.ResponseParser;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.HashMap;

/******************************************************************************************************************************************
 *class name	: EnlargePhotoActivity
 *Description	: Enlarges the image  
 *******************************************************************************************************************************************/

public class EnlargePhotoActivity extends BaseActivity2 implements View.OnClickListener, OverrideResultReceiver.ResultListener {

	/**
	 * Static counter view showing text such as "2 of 5 Photo(s)"; it stays hidden until photos are
	 * known.
	 */
	public static TextView photoCountView;
	/**
	 * Static so the adapter can read it through the class name; it is the only data source for the
	 * pager's pages.
	 */
	public static ArrayList<String> photoList = new ArrayList<String>();
	LinearLayout progressLayout;
	public String partnerId, apiType;
	EnlargePhotoPagerAdapter pagerAdapter;
	TextView noRecordsView;
	Context context;
	/**
	 * Compared against photoList.size(), and the larger of the two is shown as the page total;
	 * nothing in this class assigns it after its initial 0.
	 */
	private Integer photoCount = 0;
	private ViewPager viewPager;
	private ArrayList<String> photoUrls, photoDescriptions;
	private int responseCode, totalPhotos;
	private OverrideResultReceiver resultReceiver;
	private Handler handler;
	/**
	 * Holds the last counter text built by the page listener, initViews or onResult.
	 */
	public String message, partnerImageCount, pageIndicatorText, fromPageIndicator = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		context = this;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_enlarge_photo);
		setupToolbar(getResources().getString(R.string.enlargephoto));
		if (AppConfig.isLogEnabled)
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);

		// Resets the shared static list so photos left by an earlier instance are not shown on
		// this screen.
		photoList = new ArrayList<String>();

		partnerId = getIntent().getStringExtra("PartnerId");
		partnerImageCount = getIntent().getStringExtra("PartnerImageCount");
		apiType=getIntent().getStringExtra("APITYPE");
		fromPageIndicator = getIntent().getStringExtra("FromPageIndicator");

		// The intent's list is read only when a count extra is present; otherwise the list stays
		// empty and initViews falls through to the network request.
		if (partnerImageCount != null)
			photoList = getIntent().getStringArrayListExtra("PartnerImageDetails");

		findViewById(R.id.tab_retry).setOnClickListener(this);
		// Without a network, initViews is skipped, so the pager, adapter and receiver stay unset
		// until the retry control succeeds.
		if (AppHelper.getInstance().isNetworkAvailable(context))
			initViews();
		else
			AppHelper.getInstance().showToast(context, getString(R.string.connect_internet));

		AppHelper.getInstance().applyFont(context, getWindow().getDecorView().getRootView());
	}

	private void initViews() {
		
		photoCountView = (TextView) findViewById(R.id.list_records_more);
		noRecordsView = (TextView) findViewById(R.id.list_no_records);
		viewPager = (ViewPager) findViewById(R.id.view_pager);
		AppHelper.getInstance().getStringValue(EnlargePhotoActivity.this, 1, "MEMBER_ID");
		progressLayout = (LinearLayout) findViewById(R.id.progressbarlayout);
		pagerAdapter = new EnlargePhotoPagerAdapter(context);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setCurrentItem(0);
		photoCountView.setVisibility(View.GONE);
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			// Updates the page counter while the pages scroll.
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				// Position is zero-based, so the page number is position + 1; with 5 photos and
				// position 2 the text is "3 of 5 Photo(s)".
				pageIndicatorText = String.valueOf(position + 1) + " of "
						+ (((photoList.size() > photoCount) ? photoList.size() : photoCount)) + " Photo(s)";
				photoCountView.setText(pageIndicatorText);
			}
		});

		// The receiver gets this handler, and the request below is posted to it rather than
		// started inline.
		handler = new Handler();
		resultReceiver = new OverrideResultReceiver(handler);
		resultReceiver.setListener(this);

		// The passed list is used only if the count is non-null, not "0", and the list is
		// non-empty; for example, count "4" with four URLs shows "1 of 4 Photo(s)" and sends no
		// request. The total shown is the count text, not the list size.
		if (partnerImageCount != null && !partnerImageCount.equals("0") && photoList.size() != 0) {

			progressLayout.setVisibility(View.GONE);

			pageIndicatorText = "1" + " of " + partnerImageCount + " Photo(s)";
			photoCountView.setText(pageIndicatorText);
			photoCountView.setVisibility(View.VISIBLE);
			pagerAdapter.notifyDataSetChanged();

		} else {

			// Because photoCount stays 0, this refresh happens whenever the list already holds
			// items.
			if (photoList.size() != photoCount)
				pagerAdapter.notifyDataSetChanged();

			
			if (AppHelper.getInstance().isNetworkAvailable(EnlargePhotoActivity.this)) {

				final HashMap<String, String> params = new HashMap<>();
				params.put("PARTNERID", partnerId);

				handler.post(new Runnable() {

					@Override
					public void run() {
						// request 9 loads the partner's photo list
						String url = new ApiUrl(1).appendEndpoint(9);
						// The same code 9 goes to the parameter builder and the task, and onResult
						// switches on it to pick the parser.
						new ApiRequestTask(context, RequestParamsBuilder.buildParams(context, 9, params), 9, resultReceiver, url)
								.execute(AppConfig.postMethod);

					}
				});
			} else {
				AppHelper.getInstance().showToast(EnlargePhotoActivity.this, getString(R.string.connect_internet));
			}
		}
	}
	

	/**
	 * Returns true without adding items, so the options menu is empty and only the toolbar's home
	 * action is handled below.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean result = true;

		switch (item.getItemId()) {
		case android.R.id.home:
			// The home arrow goes through onBackPressed so it gets the same slide-out animation as
			// the back key.
			onBackPressed();
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;

	}

	@Override
	public void onBackPressed() {

		finish();
		// Called right after finish so the exit uses the left-slide animations.
		overridePendingTransition(R.anim.left_slide_in, R.anim.left_slide_out);
	}

	@Override
	public void onClick(View view) {

		// Exceptions from the retry path are reported, and the screen stays as it was.
		try {
			switch (view.getId()) {

			case R.id.tab_retry:

				// Retry reruns the whole initViews, building a new adapter and receiver; with no
				// network it does nothing and shows no toast.
				if (AppHelper.getInstance().isNetworkAvailable(context))
					initViews();
				break;

			}
		} catch (Exception exception) {
			AppHelper.getInstance().reportAnalytics(context, 1, exception,
					"CaldelixApp/EnlargePhotoActivity/onClick/Exception/while retrying");
		}

	}

	// photo list api result
	@Override
	public void onResult(int requestCode, Bundle bundle) {

		String response = bundle.getString(AppConfig.apiOutputKey);
		// The reply string is wrapped in a stream because ResponseParser.ObjParser reads from one;
		// code 9 yields a PhotoListResponse.
		ByteArrayInputStream input = new ByteArrayInputStream(response.getBytes());
		ResponseParser parser = new ResponseParser();

		switch (requestCode) {

		case 9:

			PhotoListResponse responses = (PhotoListResponse) parser.ObjParser(input, 9);
			responseCode = responses.RESPONSECODE;
			message = responses.MESSAGE;
			totalPhotos = responses.TOTALPHOTOS;
			photoUrls = responses.PHOTOURL;
			photoDescriptions = responses.PHOTODESC;
			AppHelper.getInstance().getStringValue(context, 1, "MEMBER_ID");

			// Cleared before refilling so items passed in the intent or from an earlier reply are
			// not repeated.
			photoList.clear();

			// TOTALPHOTOS decides between gallery and empty state, and is also the total in the
			// counter, even if the URL list has a different length.
			if (totalPhotos > 0) {

				for (int index = 0; index < photoUrls.size(); index++) {

					try {
						photoList.add(photoUrls.get(index));
					} catch (Exception exception) {
						// A failed add is reported and skipped, and the loop continues with the
						// next URL.
						AppHelper.getInstance().reportAnalytics(context, 1, exception,
								"CaldelixApp/EnlargePhotoFragment/onReceiveResult/Exception/while adding data in array list");
					}
				}

				progressLayout.setVisibility(View.GONE);
				pageIndicatorText = "1" + " of " + totalPhotos + " Photo(s)";
				photoCountView.setText(pageIndicatorText);
				photoCountView.setVisibility(View.VISIBLE);
				pagerAdapter.notifyDataSetChanged();

			} else {
				// With a total of zero or less the list stays empty, so the pager has no pages and
				// only the no-records text shows.
				noRecordsView.setVisibility(View.VISIBLE);
			}

			// Runs in both branches so the progress view never stays up after a reply.
			progressLayout.setVisibility(View.GONE);

			break;

		// Code 13 closes the screen; initViews sends only code 9.
		case 13:
			finish();
			break;

		}

	}
}
