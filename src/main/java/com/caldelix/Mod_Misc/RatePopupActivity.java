/*
 * Shows a popup that asks the user to rate the app with a RatingBar. Each rating change updates a
 * text label and shows the button row once at least one whole star is set. The rate button stores
 * RATEDAPP as "1" and closes the popup. It then sends ratings below 4 to the FeedBack form as type
 * "2" with the rating, and for higher ratings it shows a toast and opens the store page. "Later"
 * just closes the popup, and "share feedback" opens FeedBack with the same extras.
 */
package com.caldelix.Mod_Misc;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.caldelix.AppHelper;
import com.caldelix.R;

public class RatePopupActivity extends Activity implements View.OnClickListener, RatingBar.OnRatingBarChangeListener {

    RatingBar ratingBar;
    TextView rateLabel;
    Button rateButton;
    TextView laterText, shareFeedbackText;
    LinearLayout buttonLayout;
    /**
     * Kept as a double so it can be passed unchanged as the "ratevalue" extra that FeedBack reads
     * with getDouble.
     */
    private double rating;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_rate_popup);

        AppHelper.getInstance().applyFont(this, getWindow().getDecorView().getRootView());

        // A transparent window background means only the layout's own shape is drawn.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Starts at 5 and is replaced on each rating change event.
        rating = 5;
        ratingBar = (RatingBar) findViewById(R.id.rating_bar);
        rateButton = (Button) findViewById(R.id.rate_button);
        rateLabel = (TextView) findViewById(R.id.rate_label);
        buttonLayout = (LinearLayout) findViewById(R.id.button_layout);
        laterText = (TextView) findViewById(R.id.text_later);
        shareFeedbackText = (TextView) findViewById(R.id.text_share_feedback);

		/* adjust button width to fit area below rating bar */
        adjustButtonWidth();

        ratingBar.setOnRatingBarChangeListener(this);
        rateButton.setOnClickListener(this);
        laterText.setOnClickListener(this);
        shareFeedbackText.setOnClickListener(this);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_rate_popup, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    private void adjustButtonWidth() {
        int width = ratingBar.getWidth();
        rateButton.setMinimumWidth(width);
    }

    @Override
    public void onRatingChanged(RatingBar ratingBar, float value, boolean fromUser) {

        rating = ratingBar.getRating();


        // The cast truncates. For example, 3.5 gives 3 and shows "Average", and 0.5 gives 0, which
        // hides the buttons and clears the label.
        if ((int) rating > 0)
            buttonLayout.setVisibility(View.VISIBLE);
        else {
            buttonLayout.setVisibility(View.GONE);
            rateLabel.setText("");
        }
        switch ((int) rating) {
            case 1:
                rateLabel.setText("Poor");
                break;
            case 2:
                rateLabel.setText("Needs Improvement");
                break;
            case 3:
                rateLabel.setText("Average");
                break;
            case 4:
                rateLabel.setText("Good");
                break;
            case 5:
                rateLabel.setText("Love it !");
                break;
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.rate_button:
                AppHelper.getInstance().saveString(RatePopupActivity.this, 1, "RATEDAPP", "1");
                finish();

                // The unrounded value is compared, so 3.5 goes to feedback and 4.0 goes to the
                // store. finish() only marks the activity to close, so the code after it still
                // runs.
                if (rating < 4) openFeedback();
                else {

                    AppHelper.getInstance().showToast(RatePopupActivity.this, getString(R.string.avesome_toast), 1);

                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.caldelix"));
                    startActivity(intent);
                }
                break;

            case R.id.text_later:
                finish();
                break;

            case R.id.text_share_feedback:
                Intent intent = new Intent(RatePopupActivity.this, FeedBack.class);
                // The double is read back in FeedBack by getDouble. Type "2" makes FeedBack send
                // the rating with the text.
                intent.putExtra("ratevalue", rating);
                intent.putExtra("fedtype", "2");
                startActivity(intent);
                finish();
                break;

            default:
                break;
        }

    }

    /**
     * Sends the same extras as the share-feedback tap, and also shows the poor-rating toast first.
     */
    private void openFeedback() {
        Intent intent = new Intent(RatePopupActivity.this, FeedBack.class);
        intent.putExtra("ratevalue", rating);
        intent.putExtra("fedtype", "2");
        AppHelper.getInstance().showToast(RatePopupActivity.this, getString(R.string.poor_toast), 1);
        startActivity(intent);
    }
}
