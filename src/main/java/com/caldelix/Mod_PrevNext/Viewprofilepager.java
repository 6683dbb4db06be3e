/*
 * Hosts a swipeable pager of profiles opened from a list screen. onCreate reads the intent extras,
 * picks the bar title from the FROM_ACTIVITY code, and calls setupPager with -1 to build the
 * adapter and jump to LIST_POSITION. onPageAction, from PagerActionListener, either treats the
 * extra "finish" like the back key or refreshes the adapter so that newly added history entries
 * show up as pages.
 */
package com.caldelix.Mod_PrevNext;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.Window;
import android.widget.ProgressBar;

import com.caldelix.AppHelper;
import com.caldelix.BaseActivity2;
import com.caldelix.R;

public class Viewprofilepager extends BaseActivity2 implements PagerActionListener {

    ViewPager viewPager;
    ProfilePagerAdapter pagerAdapter;
    ProgressBar progressBar;
    String partnerId;
    String fromPage;
    String listPosition;
    String fromActivity;
    String vpType;
    Intent intent;
    Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.action_viewprofilepager);
        intent = getIntent();

        Window window = getWindow();

        Toolbar toolbar = (Toolbar) findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        context = this;

        // setStatusBarColor exists only from API 21, so older devices keep the default status bar
        // color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(getResources().getColor(R.color.new_appcolor));
        }

        vpType = intent.getStringExtra("VP");
        partnerId = intent.getStringExtra("PARTNER_ID_FROM_INTENT_EXTRA");
        listPosition = intent.getStringExtra("LIST_POSITION");
        fromPage = intent.getStringExtra("FROM_PAGE_FROM_INTENT_EXTRA");
        fromActivity = intent.getStringExtra("FROM_ACTIVITY");

        // Each known origin code maps to a string resource; any other code gets the literal title
        // below.
        if (fromActivity.equals("1")) {
            setTitle(getResources().getString(R.string.title_activity_likes));
        } else if (fromActivity.equals("2")) {
            setTitle(getResources().getString(R.string.title_activity_likes_recived));
        } else if (fromActivity.equals("3")) {
            setTitle(getResources().getString(R.string.title_activity_viewlater));
        } else if (fromActivity.equals("4")) {
            setTitle(getResources().getString(R.string.title_activity_ignore));
        } else if (fromActivity.equals("7")) {
            setTitle(getResources().getString(R.string.title_activity_connection));
        } else if (fromActivity.equals("Chatlist")) {
            setTitle(getResources().getString(R.string.title_activity_chat_recived));
        } else {
            setTitle("View Profile");
        }

        getSupportActionBar().setHomeButtonEnabled(true);
        viewPager = (ViewPager) findViewById(R.id.viewprofilepager);
        progressBar = (ProgressBar) findViewById(R.id.progressBarLayout);
        // -1 is the only page value that creates the adapter, so this call must come before any
        // onPageAction refresh, which expects pagerAdapter to exist.
        setupPager(-1, fromActivity, partnerId);

        // Set font for all text views
        AppHelper.getInstance().applyFont(context, getWindow().getDecorView().getRootView());
    }

    public void setupPager(int page, String fromActivity, String partnerId) {

        // Only -1 creates the adapter and jumps to listPosition; any other page just refreshes
        // the existing adapter.
        if (page == -1) {
            pagerAdapter = new ProfilePagerAdapter(getSupportFragmentManager(), this, fromActivity, partnerId);
            viewPager.setAdapter(pagerAdapter);
            // LIST_POSITION arrives as a string and must parse as an int; for example "3" selects
            // page index 3 with a smooth scroll.
            viewPager.setCurrentItem(Integer.parseInt(listPosition), true);
        } else {
            // The arguments play no part in this branch; the count comes from
            // AppHelper.navigationHistory, so entries added there appear after this call.
            pagerAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPageAction(int page, String fromActivity, String extra) {
        // The literal is compared first, so a null extra goes to setupPager instead of throwing.
        if ("finish".equals(extra))
            onBackPressed();
        else
            setupPager(page, fromActivity, extra);
    }
}
