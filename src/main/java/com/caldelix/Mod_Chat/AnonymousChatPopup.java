/*
 * A dialog-style activity with no title shows one of three anonymous-chat prompts, chosen by the
 * SOURCE extra: ANOON (turn on), ANOREVEALREQ (reveal request) or ANOREVEALINFO (reveal info). It
 * wires that layout's buttons and hands the launching intent back with a boolean FLAG through
 * setResult. onCreate sets source, intent and the ids that the back and click handlers use later.
 * Buttons that change the chat state go through sendFlag, which saves the state number locally and
 * posts it with the member and partner ids.
 */
package com.caldelix.Mod_Chat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.caldelix.AppHelper;
import com.caldelix.BoundService;
import com.caldelix.R;

import org.json.JSONException;
import org.json.JSONObject;

public class AnonymousChatPopup extends Activity implements View.OnClickListener {

	String partnerId, memberId;
	TextView turnOnYes, turnOnNo, revealOk, revealCancel, revealReqText,
			revealSend;
	Context context;
	Intent intent;
	String source;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setFinishOnTouchOutside(false);
		context = this;
		source = getIntent().getStringExtra("SOURCE");
		memberId = AppHelper.getInstance().getStringValue(context,
				1, "MEMBER_ID");
		partnerId = getIntent().getStringExtra("PARTNERID");
		intent = getIntent();
		// SOURCE is required, because source.equals throws NullPointerException when the extra is
		// missing. An unrecognised value sets no content view and wires no buttons.
		if (source.equals("ANOON"))
			setContentView(R.layout.anonymous_turn_on);
		else if (source.equals("ANOREVEALREQ"))
			setContentView(R.layout.anonymous_reveal_req);
		else if (source.equals("ANOREVEALINFO"))
			setContentView(R.layout.anonymous_reveal_info);

		if (source.equals("ANOON")) {
			turnOnYes = (TextView) findViewById(R.id.Anonymous_turnon_yes);
			turnOnNo = (TextView) findViewById(R.id.Anonymous_turnon_no);
			turnOnYes.setOnClickListener(this);
			turnOnNo.setOnClickListener(this);
		} else if (source.equals("ANOREVEALINFO")) {
			revealOk = (TextView) findViewById(R.id.Anonymous_reveal_ok);
			revealCancel = (TextView) findViewById(R.id.Anonymous_reveal_cancel);
			revealOk.setOnClickListener(this);
			revealCancel.setOnClickListener(this);
		} else if (source.equals("ANOREVEALREQ")) {
			revealReqText = (TextView) findViewById(R.id.reveal_req_textview);
			revealSend = (TextView) findViewById(R.id.Anonymous_reveal_send);
			// Both reveal layouts use the id Anonymous_reveal_cancel, so one onClick case serves
			// both.
			revealCancel = (TextView) findViewById(R.id.Anonymous_reveal_cancel);
			revealSend.setOnClickListener(this);
			revealCancel.setOnClickListener(this);
			// The prompt text formats the static ChatActivity.partnerName into the
			// anonymous_req_on string, so it shows whatever that field holds when this activity
			// starts.
			String content = String.format(getString(R.string.anonymous_req_on), ChatActivity.partnerName);
			revealReqText.setText(content);
		}
		AppHelper.getInstance().applyFont(getApplicationContext(),
				getWindow().getDecorView().getRootView(), new String[0]);

	}

	@Override
	public void onBackPressed() {
		// Back on the turn-on prompt reports FLAG false, like "no", but sends no state. Back on
		// the reveal info prompt reports FLAG true, like cancel. The reveal request prompt sets no
		// result, so the caller gets Android's default RESULT_CANCELED.
		if (source.equals("ANOON")) {
			intent.putExtra("FLAG", false);
			setResult(RESULT_OK, intent);
		}
		if (source.equals("ANOREVEALINFO")) {
			intent.putExtra("FLAG", true);
			setResult(RESULT_OK, intent);
		}
		finish();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning true with no items inflated leaves the menu empty.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The id is read and discarded. Handling is left to the superclass.
		item.getItemId();
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View v) {
		// Each button stores a per-partner state under partnerId + "_ANOCHAT" ("2" yes, "0" no,
		// "4" reveal, "1" request) and sends it to the backend before reporting FLAG.
		switch (v.getId()) {
		case R.id.Anonymous_turnon_yes:
			sendFlag(2);
			intent.putExtra("FLAG", true);
			setResult(RESULT_OK, intent);
			finish();
			break;
		case R.id.Anonymous_turnon_no:
			sendFlag(0);
			intent.putExtra("FLAG", false);
			setResult(RESULT_OK, intent);
			finish();
			break;
		case R.id.Anonymous_reveal_ok:
			sendFlag(4);
			intent.putExtra("FLAG", false);
			setResult(RESULT_OK, intent);
			finish();
			break;
		// Cancel sends nothing, so the stored partnerId + "_ANOCHAT" value stays as it was.
		case R.id.Anonymous_reveal_cancel:
			intent.putExtra("FLAG", true);
			setResult(RESULT_OK, intent);
			finish();
			break;
		case R.id.Anonymous_reveal_send:
			sendFlag(1);
			intent.putExtra("FLAG", false);
			setResult(RESULT_OK, intent);
			finish();
			break;
		}
	}

	/**
	 * Stores the state and sends it as revealanonymous: the backend keeps it for the pair (module 41's
	 * ANONYMOUSFLAG) and passes it to the partner as a REVEAL
	 */
	private void sendFlag(int flag) {
		// The key is per partner, so for partnerId "p7" pressing yes stores "2" under
		// "p7_ANOCHAT".
		AppHelper.getInstance().saveString(context, 1,
				partnerId + "_ANOCHAT", Integer.toString(flag));
		JSONObject jsnobject = new JSONObject();
		// If building the JSON fails, the request is not sent but the stored state and result
		// are still set.
		try {
			jsnobject.putOpt("userid", memberId);
			jsnobject.putOpt("rid", partnerId);
			jsnobject.putOpt("anonymousflag", flag);
			// The partnerimage field carries the current member's own MEMBER_PHOTOMAIN value read
			// from storage.
			jsnobject
					.putOpt(
							"partnerimage",
							AppHelper
									.getInstance()
									.getStringValue(context, 1, "MEMBER_PHOTOMAIN"));
			BoundService.getInstance().revealAnonymous(jsnobject);
		} catch (JSONException e1) {
			AppHelper.getInstance().reportAnalytics(
					context,
					1,
					e1,
					"CaldelixApp/ChatActivity/onClick/blockstatus/JSONException/while add data in json object",
					new String[0]);
		}
	}
}
