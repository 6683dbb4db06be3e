package com.caldelix.Mod_Misc;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.JavascriptInterface;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.caldelix.AppHelper;

/**
 * JavaScript Interface. This interface exposes Java functions to JavaScript
 * syntax is
 * "web_view_name.addJavascriptInterface(new WebAppInterface(web_view_context), 'javascript_instance_name')"
 * .
 */
public class WebAppInterface extends WebViewClient {

	Context mContext;

	/**
	 * The context must be an Activity for showmatches to work, because it casts the context to
	 * Activity.
	 */
	public WebAppInterface(Context c) {
		mContext = c;
	}
	
	// Show a toast message from JS
	@JavascriptInterface
	public void showToast(String message) {
		AppHelper.getInstance().showToast(mContext, message);
	}

	// Show sharing options from JS
	@JavascriptInterface
	public void showInvite(String appCode) {
		// The code passed in by the page is handed to the app's share flow.
		AppHelper.getInstance().shareReferral(mContext, appCode);
	}

	//Show Terms and Condition Page
	@JavascriptInterface
	public void showtermsandcondition() {
		Intent intent = new Intent(mContext, AboutAppActivity.class);
		intent.putExtra("TYPE","2");
		mContext.startActivity(intent);
	}

	// Close the hosting screen from JS
	@JavascriptInterface
	public void showmatches() {
		((Activity)mContext).finish();
	}

	// Shows the "Text copied" toast
	public void showCopiedToast(){
		AppHelper.getInstance().showToast(mContext, "Text copied");
	}

	// The invite code from JS
	@JavascriptInterface
	public void copyInviteCode(String inviteCode) {
		// The invite code is copied as plain text with the label "text".
		ClipboardManager clipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
		ClipData clip = ClipData.newPlainText("text", inviteCode);
		clipboard.setPrimaryClip(clip);

		AppHelper.getInstance().showToast(mContext, "Text copied");
	}

	// Shows the JS Alert Dialog
	public void showDialog(String msg) {
		AlertDialog alertDialog = new AlertDialog.Builder(mContext).create();
		alertDialog.setTitle("JS triggered Dialog");
		alertDialog.setMessage(msg);
		alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Toast.makeText(mContext, "Dialog dismissed!", Toast.LENGTH_SHORT)
						.show();
			}
		});

		alertDialog.show();
	}

	// To show the alert with yes, no options while moving to other page from
	// current page
	public void moveToNextScreen() {
		AlertDialog.Builder alert = new AlertDialog.Builder(mContext);

		alert.setTitle("Alert");
		alert.setMessage("Are you sure you want to leave to next screen?");

		// If user clicked Yes
		alert.setPositiveButton("YES", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				//Do Nothing
			}
		});

		// If user clicked No . cancel the alert
		alert.setNegativeButton("NO", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});

		alert.show();
	}
}
