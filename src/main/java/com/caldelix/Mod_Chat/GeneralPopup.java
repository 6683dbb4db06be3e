/*
 * A generic dialog activity shows the MESSAGE extra with ok and cancel buttons and cannot be
 * dismissed by touching outside. Ok, cancel and back all act the same way: each one finishes. Only
 * when SOURCE is "ANOON" do they first return the launching intent with FLAG false, so the caller
 * cannot tell which one was chosen.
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
import com.caldelix.R;

public class GeneralPopup extends Activity implements View.OnClickListener {

	String partnerId, memberId,message;
	TextView okButton, cancelButton,contentText;
	Context context;
	Intent intent;
	String source;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		context = this;
		setContentView(R.layout.general_popup_content);
		// onBackPressed and onClick call source.equals, so a missing SOURCE extra throws there,
		// not here.
		source = getIntent().getStringExtra("SOURCE");
		memberId = AppHelper.getInstance().getStringValue(context,
				1, "MEMBER_ID");
		partnerId = getIntent().getStringExtra("PARTNERID");
		message = getIntent().getStringExtra("MESSAGE");
		intent = getIntent();
		setFinishOnTouchOutside(false);
		okButton = (TextView) findViewById(R.id.general_ok);
		cancelButton = (TextView) findViewById(R.id.general_cancel);
		contentText = (TextView) findViewById(R.id.general_content);
		okButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		// A null MESSAGE shows as empty text, because TextView treats null as an empty string.
		contentText.setText(message);
		AppHelper.getInstance().applyFont(getApplicationContext(),
				getWindow().getDecorView().getRootView(), new String[0]);

	}

	@Override
	public void onBackPressed() {
		if (source.equals("ANOON")) {
			intent.putExtra("FLAG", false);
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
		switch (v.getId()) {
		case R.id.general_ok:
			// For any SOURCE other than "ANOON" no result is set, so the caller receives
			// RESULT_CANCELED.
			if (source.equals("ANOON")) {
				intent.putExtra("FLAG", false);
				setResult(RESULT_OK, intent);
			}
			finish();
			break;
		case R.id.general_cancel:
			if (source.equals("ANOON")) {
				intent.putExtra("FLAG", false);
				setResult(RESULT_OK, intent);
			}
			finish();
			break;
		}
	}
}
