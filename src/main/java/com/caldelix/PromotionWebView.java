/*
 * Full-screen web page for a promotion. It loads the URL passed in the "URL" intent extra, with
 * JavaScript on, and shows a progress bar while each page loads. Back leaves the page and opens
 * MyHomeActivity.
 */
package com.caldelix;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.caldelix.Mod_Matches.MyHomeActivity;

@SuppressLint("SetJavaScriptEnabled")
public class PromotionWebView extends Activity {
	
	WebView webView;
	ProgressBar progressBar;
	Context context;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		context = this;
		// requestFeature must come before setContentView or Android throws. The action bar is
		// hidden right after it is requested.
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		getActionBar().hide();
		setContentView(R.layout.activity_promotion_web_view);
		
		webView = (WebView) findViewById(R.id.webview);
		this.progressBar = (ProgressBar) findViewById(R.id.progressBar);
		
		webView.setWebChromeClient(new WebChromeClient());
		webView.setWebViewClient(new WebViewClient() {

		@Override
		public void onPageFinished(WebView view, String url) {
			progressBar.setVisibility(View.GONE);
			super.onPageFinished(view, url);
		}

		@Override
		public void onPageStarted(WebView view, String url,
				Bitmap favicon) {
			progressBar.setVisibility(View.VISIBLE);
			super.onPageStarted(view, url, favicon);
		}
		});
		
		// Cache and history are cleared before loading, so the page is fetched fresh and the web
		// back stack starts empty.
		webView.clearCache(true);
		webView.clearHistory();
		
		
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.loadUrl(getIntent().getStringExtra("URL"));
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Back does not step through web history. It finishes this screen and starts MyHomeActivity.
	 */
	@Override
	public void onBackPressed() {
	    finish();
	    startActivity(new Intent(context,MyHomeActivity.class));
	}
}
