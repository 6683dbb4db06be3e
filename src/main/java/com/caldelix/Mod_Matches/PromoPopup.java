/*
 * Shows a promotion popup whose layout is chosen by the "KEY" extra, either "REG_FIRSTTIME" or
 * "AMT_CREDITED". The LATER and RATENOW controls are looked up by tag inside promopopup_container,
 * so both layouts need only share those tags. LATER records state "2" for the promo plus the
 * current time under the key with "_TIME" appended. RATENOW opens the app's store page and then
 * resets the stored promo state.
 */
package com.caldelix.Mod_Matches;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;

import com.caldelix.AppHelper;
import com.caldelix.R;

import java.util.Date;

public class PromoPopup extends Activity {
    private Context context;
    private String promoKey = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        Intent data = getIntent();
        // With no Intent or no extra, promoKey stays "", so the equals checks below never run on
        // null.
        if (data != null && data.getStringExtra("KEY") != null)
            promoKey = data.getStringExtra("KEY");

        if (promoKey.equals("REG_FIRSTTIME"))
            setContentView(R.layout.activity_promo_popup);
        else if (promoKey.equals("AMT_CREDITED"))
            setContentView(R.layout.activity_promo_popup2);

        findViewById(R.id.promopopup_container).findViewWithTag("LATER").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppHelper.getInstance().closePromo(context, promoKey, "2");
                // Stores the time as epoch milliseconds written as a decimal string.
                AppHelper.getInstance().closePromo(context, promoKey + "_TIME", new Date().getTime() + "");
            }
        });

        findViewById(R.id.promopopup_container).findViewWithTag("RATENOW").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.caldelix"));
                startActivity(intent);

                // RATENOW clears the promo state and the "_TIME" stamp stored by LATER.
                AppHelper.getInstance().closePromo(context, promoKey, "");
                AppHelper.getInstance().saveString(context, 1, "POPUP_PROMO" + promoKey + "_TIME", "");
            }
        });

        // Fonts are applied to the entire window tree after the layout and listeners are in place.
        AppHelper.getInstance().applyFont(getApplicationContext(), getWindow().getDecorView().getRootView());

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        return super.onOptionsItemSelected(item);
    }
}
