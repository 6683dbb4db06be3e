/*
 * Loads one of three static server pages into a WebView, choosing it from the "TYPE" extra and
 * setting a matching action bar title. The value "1", which is also the default, gives the about
 * page, "2" gives the terms, and any other value gives the FAQ. A WebViewClient shows the progress
 * bar while a page loads, hides it when loading finishes, and shows a connection toast on load
 * errors. Fonts are applied to the whole window at the end of setup.
 */
package com.caldelix.Mod_Misc;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.caldelix.AppHelper;
import com.caldelix.BaseActivity;
import com.caldelix.R;
import com.caldelix.config.AppConfig;

/**
 * Shows the about, terms or FAQ page in a web view
 */
public class AboutAppActivity extends BaseActivity {

    WebView webView;
    ProgressBar progressBar;

    Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupContent();

        // Assigned after setupContent, but it is read only inside the WebViewClient callbacks,
        // which fire later on the main thread.
        context=this;
    }

    private void setupContent() {
        setContentView(R.layout.webviewinformation);

        webView = (WebView) findViewById(R.id.webView);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        String type = "1";

        Intent data = getIntent();       //Gets the arguments sent by the caller
        // Without a TYPE extra the default "1" stays. Example: "2" loads the terms page, and "3"
        // or any other unknown value loads the FAQ.
        if (data.hasExtra("TYPE")) {
            type = data.getStringExtra("TYPE");
        }

        if (type.equals("1")) {
            setupActionBar(getResources().getString(R.string.title_activity_about_app), 0);
            webView.loadUrl(AppConfig.httpScheme + AppConfig.serverHost + "/aboutus.html");
        } else if (type.equals("2")) {
            setupActionBar("Terms & Conditions", 0);
            webView.loadUrl(AppConfig.httpScheme + AppConfig.serverHost + "/termsconditions.html");
        } else {
            setupActionBar("FAQs", 0);
            webView.loadUrl( AppConfig.httpScheme + AppConfig.serverHost + "/faq.html");
        }

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                progressBar.setVisibility(View.VISIBLE);
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                AppHelper.getInstance().showToast(context, getString(R.string.connect_internet));
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                progressBar.setVisibility(View.GONE);
                super.onPageFinished(view, url);
            }
        });


        AppHelper.getInstance().applyFont(getApplicationContext(), getWindow().getDecorView().getRootView());

    }

}
