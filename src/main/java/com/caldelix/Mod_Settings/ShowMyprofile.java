/*
 * Confirmation dialog for the hide-me-female setting, started for a result by SettingsPrivacy. Yes
 * returns RESULT_OK with FLAG true; No and the back key both return RESULT_OK with FLAG false, so
 * the caller always gets a boolean answer. Touches outside the dialog window are dropped instead
 * of being passed on.
 */
package com.caldelix.Mod_Settings;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.LinearLayout;

import com.caldelix.AppHelper;
import com.caldelix.R;

public class ShowMyprofile extends Activity implements OnClickListener {
	LinearLayout yesButton, noButton;
	/**
	 * One result intent is reused; each exit path puts FLAG into it before setResult.
	 */
	Intent result = new Intent();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_show_myprofile);
		
		yesButton = (LinearLayout) findViewById(R.id.hideyes);
		noButton = (LinearLayout) findViewById(R.id.hideno);
		
		yesButton.setOnClickListener(this);
		noButton.setOnClickListener(this);
		AppHelper.getInstance().applyFont(getApplicationContext(), getWindow().getDecorView().getRootView(), new String[0]);
	}
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        Rect dialogBounds = new Rect();
        getWindow().getDecorView().getHitRect(dialogBounds);
        // A touch outside the decor view's hit rectangle returns false, so it is not dispatched to
        // any view.
        if(!dialogBounds.contains((int)ev.getX(), (int)ev.getY()))
        {
            return false;
        } else
        {
            return super.dispatchTouchEvent(ev);
        }
    }
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_showmyprofile, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
 
		// The settings menu item is consumed but does nothing.
		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.hideyes:
			result.putExtra("FLAG", true);
			setResult(Activity.RESULT_OK, result);
			finish();
			break;
		case R.id.hideno:
			result.putExtra("FLAG", false);
			setResult(Activity.RESULT_OK, result);
			finish();
			break;
			default:
                break;
		}
		
	}
	/**
	 * Back is treated as "no" with RESULT_OK. The default behaviour would return RESULT_CANCELED,
	 * which SettingsPrivacy ignores.
	 */
	@Override
	public void onBackPressed() {
		result.putExtra("FLAG", false);
		setResult(Activity.RESULT_OK, result);
		finish();
	}
}
