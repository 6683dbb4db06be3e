package com.caldelix.Mod_Matches;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.caldelix.AppHelper;
import com.caldelix.Mod_Misc.WebAppInterface;
import com.caldelix.R;
import com.caldelix.config.AppConfig;

/**
 * Activity that shows an intermediate web page for the current member inside a WebView, with a
 * retry panel when there is no network.
 */
@SuppressLint("SetJavaScriptEnabled")
public class Intermediatepage extends Activity implements View.OnClickListener {
    WebView webView;
    LinearLayout retryLayout;
    /**
     * Shown by the WebViewClient callbacks while a page loads.
     */
    public ProgressBar progressBar;
    Context context;
    Float density;
    String memberGender = "", promo = "", memberId = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        context = this;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intermediate);

        // FLAG_SECURE is set only when AppConfig.isLogEnabled is true, so screenshots are blocked
        // only in that mode.
        if(AppConfig.isLogEnabled){
            // Block screenshots
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE);
        }


        retryLayout=(LinearLayout)findViewById(R.id.tabtoretry);

        webView = (WebView) findViewById(R.id.webView);

        progressBar = (ProgressBar) findViewById(R.id.progressBarinter);

        // To close the popup.
        View popbtn=findViewById(R.id.button);
        popbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        // load Web Url
        loadWebPage();

        // The retry listener is attached after the first load attempt, so it is in place whichever
        // branch loadWebPage took.
        retryLayout.setOnClickListener(this);

    }

    //Load Webpage
    private void loadWebPage() {
        // Checks connectivity first; on failure only the retry panel is shown and nothing is read
        // from the Intent or preferences.
        if (AppHelper.getInstance().isNetworkAvailable(context)) {
            // return the density of the device
            density=getResources().getDisplayMetrics().density;

            // get from Intent
            promo = getIntent().getStringExtra("INTERMEDIATE");
            //Get MemberDetails from AppHelper
            memberGender = AppHelper.getInstance().getStringValue(context, 1, "MEMBER_GENDER");
            memberId = AppHelper.getInstance().getStringValue(context, 1, "MEMBER_ID");


            // A retry reaches here again, so the retry panel is hidden and the cache and history
            // are cleared before each load.
            retryLayout.setVisibility(View.GONE);
            webView.setWebChromeClient(new WebChromeClient());
            webView.clearCache(true);
            webView.clearHistory();
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

            // to get the button clicks
            webView.addJavascriptInterface(new WebAppInterface(Intermediatepage.this), "Android");

            // to load WebUrl
            webView.loadUrl(AppConfig.httpScheme+AppConfig.serverHost+"/invite/Webviewintermediate.php?MemberGender="+Uri.encode(memberGender)+"&Promo="+Uri.encode(promo)+"&Memberid="+Uri.encode(memberId)+"&Density="+density);

            // The client is set after loadUrl; the first page's start and finish events still
            // arrive here because loading happens later.
            webView.setWebViewClient(new WebViewClient() {

                // Open every link in an external app
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    Context c = view.getContext();
                    // Every navigation away from the first page is handed to another app, and the
                    // WebView never follows a link itself; a link no app opens leaves the page as is.
                    try {
                        c.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (ActivityNotFoundException e) {
                    }
                    return true;
                }

                // Page loading Completed
                @Override
                public void onPageFinished(WebView view, String url) {
                    progressBar.setVisibility(View.GONE);
                    super.onPageFinished(view, url);
                }

                // Start Loading Page
                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    progressBar.setVisibility(View.VISIBLE);
                    super.onPageStarted(view, url, favicon);
                }
            });

        }
        else {
            // Hides the spinner as well, so a failed retry does not leave the spinner running next
            // to the retry panel.
            progressBar.setVisibility(View.GONE);
            retryLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
           // OnClick of reTry button
            case R.id.tabtoretry:
                // The network is checked here and again in loadWebPage; the toast shows only when
                // this first check fails.
                if (AppHelper.getInstance().isNetworkAvailable(context)) {
                    loadWebPage();
                } else {
                    AppHelper.getInstance().showToast(context, getString(R.string.connect_internet));
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // to clear memory Intermediate Activity
        System.gc();
    }

    /**
     * Left empty so the system back key does nothing; the popup button's finish() is the only way
     * out.
     */
    @Override
    public void onBackPressed() {
        // Back is disabled on this page
    }
}
