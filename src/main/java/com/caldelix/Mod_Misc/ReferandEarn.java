/*
 * Shows the member's refer-and-earn web page inside a WebView and falls back to a tap-to-retry
 * layout when there is no network. onCreate reads the stored member id, binds the views and calls
 * setupWebView, and the retry tap calls setupWebView again once the device is online. A loaded
 * page can call back into the app through the object registered as "Android", while every link it
 * opens is handed to other apps. Market links go to a store app, or to the web store page when no
 * app can take them. The shared static progress bar is shown when a page starts and hidden when it
 * finishes or when loading is skipped.
 */
package com.caldelix.Mod_Misc;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.caldelix.AppHelper;
import com.caldelix.BaseActivity;
import com.caldelix.R;
import com.caldelix.config.AppConfig;

@SuppressLint("SetJavaScriptEnabled")
public class ReferandEarn extends BaseActivity implements View.OnClickListener {

	Context context;
	WebView webView;
	View anchorView;
	String memberId;
	LinearLayout retryLayout;
	/**
	 * Static, so it refers to the bar of whichever instance last ran onCreate; the page callbacks
	 * below reach it through this field.
	 */
	public static ProgressBar progressBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		context = this;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_refer_earn);

		String title = getResources().getString(R.string.referandearn);
		setupActionBar(title, 1, "REFER");

		memberId = AppHelper.getInstance().getStringValue(context, 1, "MEMBER_ID");
		retryLayout = (LinearLayout) findViewById(R.id.tabtoretry);
		webView = (WebView) findViewById(R.id.webView);
		progressBar=(ProgressBar)findViewById(R.id.progressBar);
		setupWebView();

		retryLayout.setOnClickListener(this);
		AppHelper.getInstance().applyFont(getApplicationContext(),getWindow().getDecorView().getRootView(),new String[0]);

		AppHelper.getInstance().reportAnalytics(context, 2, null, context.getResources().getString(R.string.left_invite));
	}

	@Override
	public void onClick(View arg0) {
		switch(arg0.getId()) {
		case R.id.tabtoretry:
				// Without a connection only a toast is shown, so the retry layout stays visible.
				if (AppHelper.getInstance().isNetworkAvailable(context))
					setupWebView();
				else AppHelper.getInstance().showToast(context, getString(R.string.connect_internet));
				break;
		}
	}

	private void setupWebView() {

		if (AppHelper.getInstance().isNetworkAvailable(context)) {
			retryLayout.setVisibility(View.GONE);

			webView.addJavascriptInterface(new WebAppInterface(context), "Android");
			webView.setWebChromeClient(new WebChromeClient());
			// Cache and history are cleared before each load so the page is fetched again from the
			// server.
			webView.clearCache(true);
			webView.clearHistory();
			webView.getSettings().setJavaScriptEnabled(true);
			webView.setVerticalScrollBarEnabled(false);
			webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
			webView.loadUrl(AppConfig.httpScheme+AppConfig.serverHost + "/invite/Referandearn.php?MemberId=" + memberId);
			// shows the progress bar while the page loads
			webView.setWebViewClient(new WebViewClient(){

				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					if (Uri.parse(url).getScheme().equals("market")) {
						try {
							// Open in Play store
							Context context = view.getContext();
							Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
							context.startActivity(intent);
						} catch(android.content.ActivityNotFoundException anfe) {
							Uri uri = Uri.parse(url);
							// Show all app in Google play store
							view.loadUrl("http://play.google.com/store/apps/" + uri.getHost() + "?" + uri.getQuery());
						}
					} else { // Other than market urls
						view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)) );
					}

					// Returning true tells the WebView the URL was handled here, so the page
					// itself does not navigate to it.
					return true;
				}

                @Override
				public void onPageFinished(WebView view, String url)
				{             
					progressBar.setVisibility(View.GONE);     
					super.onPageFinished(view, url);
				}

				@Override
				public void onPageStarted(WebView view, String url, Bitmap favicon)
				{	
					progressBar.setVisibility(View.VISIBLE);     
					super.onPageStarted(view, url, favicon);
				}
			});
		} else {
			progressBar.setVisibility(View.GONE);
			retryLayout.setVisibility(View.VISIBLE);
		}
		// change the font
		AppHelper.getInstance().applyFont(context,anchorView);
	}
}
