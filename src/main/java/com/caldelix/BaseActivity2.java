/*
 * Base screen that inflates a shared layout with a toolbar and sets up up-navigation and back
 * behaviour for subclasses. setupToolbar must be called after onCreate, since it looks up app_bar
 * inside activity_base. Its optional first argument decides whether the up arrow shows and whether
 * back closes the screen.
 */
package com.caldelix;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;

import com.caldelix.config.AppConfig;
import com.caldelix.httpservice.OverrideResultReceiver;

public class BaseActivity2 extends AppCompatActivity {

	public static String defaultTitle = "";
	Toolbar toolbar;
	Context context;
	private Handler handler;
	private OverrideResultReceiver resultReceiver;
	public int navigationMode = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_base);
		handler = new Handler();
		resultReceiver = new OverrideResultReceiver(handler);
		context = this;
	}

	public void setupToolbar(String title, String... options) {

		// FLAG_SECURE blocks screenshots and screen recording of this window while logging is
		// enabled.
		if (AppConfig.isLogEnabled)
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
					WindowManager.LayoutParams.FLAG_SECURE);

		final Window win = getWindow();

		toolbar = (Toolbar) findViewById(R.id.app_bar);
		setSupportActionBar(toolbar);

		if (options.length == 0) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setHomeButtonEnabled(true);
		} else {
			// Passing "1" leaves the up arrow hidden and sets navigationMode to 1, which makes
			// onBackPressed do nothing. Any other value, or no value, shows the up arrow.
			if (options[0].equals("1")) {
				navigationMode = 1;
			} else {
				getSupportActionBar().setDisplayHomeAsUpEnabled(true);
				getSupportActionBar().setHomeButtonEnabled(true);
			}
		}

		getSupportActionBar().setTitle(title);
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			win.setStatusBarColor(getResources().getColor(R.color.new_appcolor));
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The toolbar's up arrow is routed through onBackPressed, so it obeys the same
		// navigationMode rule as the hardware back key.
		case android.R.id.home:
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		// Back only closes the screen in the default navigation mode
		if (navigationMode == 0) {
			finish();
			overridePendingTransition(R.anim.left_slide_in, R.anim.left_slide_out);
		}
	}

}
