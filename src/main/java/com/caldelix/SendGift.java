/*
 * Lets the member pick a gift for a partner, add a short message and send it. It uses two server
 * requests, told apart by request id 55 for the gift list and 57 for the send. onCreate shows a
 * loading layout and asks for the list; when onResult gets the 55 reply, it parses it into
 * giftData and showGiftScreen swaps in the real layout and grid. Picking a cell stores
 * selectedIndex and switches to the chosen-gift view, and the send button posts request 57. A
 * successful 57 reply finishes with RESULT_OK when the caller was "CHAT" or "MATCHES", and for
 * "CHAT" it also adds the gift as a message.
 */
package com.caldelix;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.caldelix.config.AppConfig;
import com.caldelix.httpservice.ApiRequestTask;
import com.caldelix.httpservice.ApiUrl;
import com.caldelix.httpservice.OverrideResultReceiver;
import com.caldelix.httpservice.RequestParamsBuilder;
import com.caldelix.response.GiftsResponse;
import com.caldelix.response.ResponseParser;
import com.caldelix.response.ResultResponse;
import com.caldelix.views.ChatViewHelper;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.HashMap;

public class SendGift extends BaseActivity implements View.OnClickListener,
		OverrideResultReceiver.ResultListener {

	ImageView profilePic, giftBackButton;
	TextView giftForText, pointsText, messageCount;
	GiftsResponse giftData;
	Context context;
	EditText messageInput;
	/**
	 * -1 means no gift is chosen. The send button does nothing until a grid tap sets this to an
	 * index into giftList.
	 */
	int selectedIndex = -1;
	String partnerId, partnerImage, partnerName, fromPage, displayTop = "ON";
	GridView giftGrid;
	ArrayList<HashMap<String, String>> giftList;
	private Handler handler;
	private OverrideResultReceiver resultReceiver;
	Button sendButton;
	LinearLayout giftChooseLayout;
	RelativeLayout giftBgLayout, scrollLayout;
	ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		context = this;

		// This loading layout stays until showGiftScreen replaces it once the gift list arrives.
		setContentView(R.layout.fragment_loading);

		AppHelper
				.getInstance()
				.applyFont(getApplicationContext(),
						getWindow().getDecorView().getRootView(),
						new String[] {});

		setupActionBar(getResources().getString(R.string.title_activity_gift),
				0, new String[] {});

		Intent intent = getIntent();
		partnerId = intent.getStringExtra("PartnerId");
		partnerImage = intent.getStringExtra("PartnerImage");
		partnerName = intent.getStringExtra("PartnerName");
		fromPage = intent.getStringExtra("FromPage");
		if (getIntent().getStringExtra("DISPLAY_TOP") != null) {
			displayTop = getIntent().getStringExtra("DISPLAY_TOP");
		}

		requestGiftList();
		AppHelper.getInstance().reportAnalytics(context, 2, null, "SendGift",
				new String[] {});
	}

	private void showGiftScreen() {

		// Replacing the content view discards the toolbar and fonts set in onCreate, so both are
		// applied again to the new view tree.
		setContentView(R.layout.activity_send_gift);
		setupActionBar(getResources().getString(R.string.title_activity_gift),
				0, new String[]{});
		AppHelper
				.getInstance()
				.applyFont(getApplicationContext(),
						getWindow().getDecorView().getRootView(),
						new String[] {});
		profilePic = (ImageView) findViewById(R.id.profilePic);
		giftForText = (TextView) findViewById(R.id.giftfor);
		pointsText = (TextView) findViewById(R.id.availablepoint);
		// giftData must already be filled by the 55 reply, since both the credits and the gift
		// list come from it.
		pointsText.setText(getString(R.string.your_credits, giftData.TOTALLEFTCREDITS));

		sendButton = (Button) findViewById(R.id.sendgiftbtn);
		giftChooseLayout = (LinearLayout) findViewById(R.id.gift_choose);
		giftBgLayout = (RelativeLayout) findViewById(R.id.gift_bg);
		scrollLayout = (RelativeLayout) findViewById(R.id.gift_scrolllayout);
		giftBackButton = (ImageView) findViewById(R.id.gift_back);

		AppHelper.getInstance().applyFont(context, giftForText,
				new String[] { "fonts/Neris-SemiBold.otf" });
		AppHelper.getInstance().applyFont(context, pointsText,
				new String[] { "fonts/Neris-SemiBold.otf" });
		
		giftForText.setText(String.format(getString(R.string.send_with_name), partnerName));
		
		Picasso.with(context).load(partnerImage).placeholder(R.drawable.contact_picture_placeholder).into(profilePic);

		giftBackButton.setVisibility(View.GONE);

		giftList = new ArrayList<HashMap<String, String>>();
		// Grid positions and selectedIndex index into this list, whose order follows the iteration
		// order of GIFTARRAY's values.
		giftList.addAll(giftData.GIFTARRAY.values());
		giftGrid = (GridView) findViewById(R.id.giftgrid);
		final GiftAdapter adapter = new GiftAdapter(giftList);
		giftGrid.setAdapter(adapter);
		giftGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				// Re-rendering the grid moves the highlight, since getView marks only the row at
				// selectedIndex.
				selectedIndex = position;
				adapter.notifyDataSetChanged();
				giftChooseLayout.setVisibility(View.VISIBLE);
				HashMap<String, String> giftInfo = giftList.get(selectedIndex);
				giftBackButton.setVisibility(View.VISIBLE);
				giftGrid.setVisibility(View.GONE);
				Picasso.with(context).load(giftInfo.get("GIFTIMAGEURL")).transform(new ChatViewHelper()).placeholder(R.drawable.img_gift_bfore_loading).into((ImageView) findViewById(R.id.gift_selected));
				pointsText.setVisibility(View.GONE);
				giftBgLayout.setBackgroundResource(R.drawable.gift_bg);
			}

		});

		sendButton.setOnClickListener(this);
		giftBackButton.setOnClickListener(this);

		messageInput = (EditText) findViewById(R.id.gift_message);
		messageCount = (TextView) findViewById(R.id.gift_count);

		messageInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {
			}

			@Override
			public void afterTextChanged(Editable arg0) {
				// Shows the characters left out of 50. For example, 12 typed characters display
				// "38 / 50 ".
				int maxLimit = 50;
				int count = maxLimit - arg0.toString().length();
				messageCount.setText(count + " / " + maxLimit + " ");
			}
		});
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		// Back from the chosen-gift view restores the grid and the credits line and removes the
		// background. It hides the keyboard only when some view holds focus, and it keeps
		// selectedIndex unchanged.
		case R.id.gift_back:
			giftGrid.setVisibility(View.VISIBLE);
			giftChooseLayout.setVisibility(View.GONE);
			giftBackButton.setVisibility(View.GONE);
			pointsText.setVisibility(View.VISIBLE);
			giftBgLayout.setBackgroundResource(0);
			if (getCurrentFocus() != null) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
						0);
			}
			break;
		case R.id.sendgiftbtn:
			if (selectedIndex >= 0) {
				sendGift(giftList.get(selectedIndex).get("GIFTID"));
				// sendGift only queues the request on the handler, so this dialog is up before the
				// task starts. onResult cancels it when the 57 reply arrives.
				progressDialog = ProgressDialog.show(context, "",
						"Sending Gift", true);
			}
			break;
		}
	}

	/**
	 * Rows are built fresh on each getView call from the shared list. getItem and getItemId both
	 * return the position.
	 */
	class GiftAdapter extends BaseAdapter {
		ArrayList<HashMap<String, String>> giftList;
		private LayoutInflater inflater;

		GiftAdapter(ArrayList<HashMap<String, String>> items) {
			inflater = (LayoutInflater) context
					.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
			this.giftList = items;
		}

		@Override
		public int getCount() {
			return giftList.size();
		}

		@Override
		public Object getItem(int arg0) {
			return arg0;
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int position, View arg1, ViewGroup arg2) {
			// Because the row is newly inflated each time, an unselected row never keeps an old
			// highlight.
			View giftItemView = inflater.inflate(R.layout.giftitem, null);
			AppHelper.getInstance().applyFont(context, giftItemView,
					new String[] {});

			HashMap<String, String> giftInfo = giftList.get(position);

			ImageView giftImage = (ImageView) giftItemView
					.findViewById(R.id.giftimage);
			TextView giftName = (TextView) giftItemView
					.findViewById(R.id.giftname);
			TextView giftDils = (TextView) giftItemView
					.findViewById(R.id.giftdils);
			TextView pointsText = (TextView) giftItemView
					.findViewById(R.id.giftpoint);
			AppHelper.getInstance().applyFont(context, pointsText,
					new String[] { "fonts/Neris-SemiBold.otf" });
			AppHelper.getInstance().applyFont(context, giftDils,
					new String[] { "fonts/Neris-SemiBold.otf" });
			LinearLayout giftSelectedLayout = (LinearLayout) giftItemView
					.findViewById(R.id.giftselected);

			if (position == selectedIndex) {
				giftSelectedLayout.setBackgroundResource(R.drawable.giftselected);
			}

			giftName.setText(giftInfo.get("GIFTNAME"));
			// A point value of "0" is shown as "FREE!" in the free colour; any other value is
			// shown as it is, in the normal colour.
			if (giftInfo.get("GIFTPOINT").equals("0")) {
				pointsText.setText("FREE!");
				pointsText.setTextColor(getResources().getColor(
						R.color.gift_free_color));
			} else {
				pointsText.setText(giftInfo.get("GIFTPOINT"));
				pointsText.setTextColor(getResources().getColor(
						R.color.gift_normal_color));
			}
			Picasso.with(context).load(giftInfo.get("GIFTIMAGEURL")).transform(new ChatViewHelper()).placeholder(R.drawable.img_gift_bfore_loading).into(giftImage);
			return giftItemView;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Sets the shared resumed flag and, if the bound service is running, reports status "1"
		// for the stored MEMBER_ID.
		BaseActivity.isResumed = true;
		if (BoundService.getInstance() != null) {
			BoundService.getInstance().updateAppStatus(
					AppHelper.getInstance().getStringValue(context, 1,
							"MEMBER_ID"), "1");
		}
	}

	@Override
	public void onResult(int requestId, Bundle resData) {
		// The reply string under AppConfig.apiOutputKey is turned into a stream for
		// ResponseParser, and requestId decides which parsed type it is cast to. Ids other than 55
		// and 57 are ignored.
		String stringResponse = resData.getString(AppConfig.apiOutputKey);
		ByteArrayInputStream is = new ByteArrayInputStream(
				stringResponse.getBytes());

		final ResponseParser responseParser = new ResponseParser();
		switch (requestId) {
		case 55:
			giftData = (GiftsResponse) responseParser.ObjParser(is, requestId);
			showGiftScreen();
			break;
		case 57:			
			ResultResponse rs = (ResultResponse) responseParser
					.ObjParser(is, requestId);
			progressDialog.cancel();
			// A RESPONSECODE of 2 shows the server's message and stays on this screen. Other codes
			// finish the screen only when fromPage is "CHAT" or "MATCHES".
			if(rs.RESPONSECODE==2)
			{
				AppHelper.getInstance().showToast(context, rs.MESSAGE, new int[]{});
			}
			else
			{
				// The result intent is this Activity's own launch intent, with extras added to it.
				Intent result = ((Activity) context).getIntent();
				if (fromPage.equals("CHAT")) {
					result.putExtra("MSGTYPE", "3");
					result.putExtra("GIFTID", giftList.get(selectedIndex).get("GIFTID"));
					// The chat message packs the gift name, image URL and typed text after
					// "#GIFTID#", separated by "~". For example, gift "Rose" with image "r.png"
					// and text "Hi" gives "#GIFTID#Rose~r.png~Hi".
					result.putExtra("MESSAGE", "#GIFTID#"+ giftList.get(selectedIndex).get("GIFTNAME")+ "~"+ giftList.get(selectedIndex).get("GIFTIMAGEURL") + "~"
									+ messageInput.getText().toString());
					((Activity) context).setResult(Activity.RESULT_OK, result);
					finish();
					overridePendingTransition(R.anim.left_slide_in,R.anim.left_slide_out);
				}
				else if(fromPage.equals("MATCHES"))
				{
					((Activity) context).setResult(Activity.RESULT_OK, result);
					finish();
					overridePendingTransition(R.anim.left_slide_in,R.anim.left_slide_out);
				}
			}
			break;
		}
	}

	/**
	 * Each request creates a fresh handler and a receiver with this Activity as listener, and
	 * these replace the fields.
	 */
	private void requestGiftList() {
		handler = new Handler();
		resultReceiver = new OverrideResultReceiver(handler);
		resultReceiver.setListener(this);
		final HashMap<String, String> params = new HashMap<String, String>();
		params.put(
				"LOGINGENDER",
				AppHelper.getInstance().getStringValue(context, 1,
						"MEMBER_GENDER"));
		params.put("PARTNERID", partnerId);

		handler.post(new Runnable() {
			@Override
			public void run() {
				// The same id, 55, goes to the params builder, the task and the endpoint, and
				// onResult matches on it. The task is built with the application context rather
				// than this Activity.
				ApiUrl url = new ApiUrl(1);
				ApiRequestTask apiRequestTask = new ApiRequestTask(
						getApplicationContext(),
						RequestParamsBuilder.buildParams(context, 55, params),
						55, resultReceiver, url.appendEndpoint(55));
				apiRequestTask.execute(new String[] { AppConfig.postMethod });
			}
		});
	}

	/**
	 * Sends the chosen gift as request 57, along with the typed message and the calling page name.
	 */
	private void sendGift(final String giftId) {
		AppHelper.getInstance().reportAnalytics(context, 3, null, "SendGift",
				new String[] {});
		handler = new Handler();
		resultReceiver = new OverrideResultReceiver(handler);
		resultReceiver.setListener(this);
		
		final String msg = messageInput.getText().toString();
		final HashMap<String, String> params = new HashMap<String, String>();
		params.put(
				"LOGINGENDER",
				AppHelper.getInstance().getStringValue(context, 1,
						"MEMBER_GENDER"));
		params.put("PARTNERID", partnerId);
		params.put("GIFTID", giftId);
		params.put("FROMPAGE", fromPage);
		params.put("GIFTMESSAGE", msg);

		handler.post(new Runnable() {
			@Override
			public void run() {
				ApiUrl url = new ApiUrl(1);
				ApiRequestTask apiRequestTask = new ApiRequestTask(
						getApplicationContext(),
						RequestParamsBuilder.buildParams(context, 57, params),
						57, resultReceiver, url.appendEndpoint(57));
				apiRequestTask.execute(new String[] { AppConfig.postMethod });
			}
		});
	}
}
