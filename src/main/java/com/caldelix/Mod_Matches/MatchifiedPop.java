/*
 * Shows a match popup that pairs the signed-in member's name, age and photo, read from AppHelper
 * store 1, with a partner's name, age and image taken from the launching Intent's extras. Both
 * photos load through Picasso, each with its own ChatViewHelper transform. "Say hello" opens
 * ChatActivity with the partner's id and image, while "keep looking" and the close icon both call
 * onBackPressed. The close icon's touch area is widened after the first layout pass through a
 * TouchDelegate on its parent.
 */
package com.caldelix.Mod_Matches;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.TouchDelegate;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.caldelix.AppHelper;
import com.caldelix.Mod_Chat.ChatActivity;
import com.caldelix.R;
import com.caldelix.views.ChatViewHelper;

public class MatchifiedPop extends Activity {
    Context context;
    LinearLayout sayHelloButton, keepLookingButton;
    ImageView memberPhoto, partnerPhoto, closeIcon;
    ChatViewHelper memberPhotoTransform, partnerPhotoTransform;
    /**
     * Static, so these views are shared by every instance of the class, and each onCreate rebinds
     * them to the newest layout.
     */
    private static TextView memberNameView, memberAgeView, partnerNameView, partnerAgeView;
    /**
     * Read from the "PartnerImage" extra; used both to load the partner photo and as the image
     * passed on to ChatActivity.
     */
    String partnerImage;
    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android rejects window feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_matchified_pop);


        context=this;

        // The decor view is the window's top-level view, so its background gives the whole popup
        // the rounded shadow shape.
        View activityView = getWindow().getDecorView();

        // From Lollipop on, the context's getDrawable loads the rounded drawable; older releases
        // use the deprecated Resources.getDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activityView.setBackground(getDrawable(R.drawable.rectangle_round_shadow));//Roundedpopup
        }else{
            activityView.setBackground(getResources().getDrawable(R.drawable.rectangle_round_shadow));
        }


        memberPhoto=(ImageView)findViewById(R.id.loginmemberphoto);
        partnerPhoto=(ImageView)findViewById(R.id.partnermemberphoto);
        closeIcon=(ImageView)findViewById(R.id.closeicon);
        memberNameView=(TextView)findViewById(R.id.memname);
        memberAgeView=(TextView)findViewById(R.id.memage);
        partnerNameView=(TextView)findViewById(R.id.oppmemname);
        partnerAgeView=(TextView)findViewById(R.id.oppmemage);
        sayHelloButton=(LinearLayout)findViewById(R.id.sayhello);
        keepLookingButton=(LinearLayout)findViewById(R.id.keeplook);

        memberNameView.setText(AppHelper.getInstance().getStringValue(context, 1, "MEMBER_NAME"));

        // The stored age gets " Yrs" appended, so a stored "27" shows as "27 Yrs".
        memberAgeView.setText(AppHelper.getInstance().getStringValue(context, 1, "MEMBER_AGE") + " Yrs");

        partnerNameView.setText(getIntent().getStringExtra("PartnerName"));

        partnerAgeView.setText(getIntent().getStringExtra("PartnerAge") + " Yrs");

        partnerImage = getIntent().getStringExtra("PartnerImage");

        //Use For Circle Image
        memberPhotoTransform = new ChatViewHelper();
        partnerPhotoTransform = new ChatViewHelper();

        // An empty stored main photo falls back to the bundled placeholder; any other value is
        // loaded by Picasso as an image path or URL.
        if (AppHelper.getInstance().getStringValue(context, 1, "MEMBER_PHOTOMAIN").isEmpty()) {
            Picasso.with(context).load(R.drawable.contact_picture_placeholder).transform(memberPhotoTransform).into(memberPhoto);
        }
        else {
            Picasso.with(context).load(AppHelper.getInstance().getStringValue(context, 1, "MEMBER_PHOTOMAIN")).transform(memberPhotoTransform).into(memberPhoto);
        }

        // The partner image has no placeholder fallback and loads whatever the extra holds.
        Picasso.with(context).load(partnerImage).transform(partnerPhotoTransform).into(partnerPhoto);

        sayHelloButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // PartnerId is read from this activity's Intent at click time. The popup itself is
                // not finished, so it stays under the chat screen; overridePendingTransition must
                // follow startActivity to apply the slide animations.
                Intent intent = new Intent(context, ChatActivity.class);
                intent.putExtra("PartnerId", getIntent().getStringExtra("PartnerId"));
                intent.putExtra("PartnerImage", partnerImage);
                startActivity(intent);
                overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);
            }
        });

        keepLookingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Activity's default back handling finishes the popup, so this closes it.
                onBackPressed();
            }
        });


        // Enlarge the touch area of the close icon once the layout is done
        final View parent = findViewById(R.id.poplayout);
        // Posting defers the work until after layout; before that, getHitRect would return an
        // empty rectangle.
        parent.post( new Runnable() {
            public void run() {
                final Rect rect = new Rect();
                ImageView delegate = closeIcon;
                delegate.getHitRect(rect);

                // The values are raw pixels, not dp. Example: an icon with hit bounds 0..48
                // becomes -50..98 on each axis, a 148-pixel square.
                rect.top -= 50;    // increase top hit area
                rect.bottom += 50; // increase bottom hit area
                rect.left -= 50;   // increase left hit area
                rect.right += 50;  // increase right hit area

                TouchDelegate touchDelegate = new TouchDelegate( rect , delegate);
                // The delegate goes on the direct parent only, and a view holds a single
                // TouchDelegate, so this replaces any delegate already set there.
                if (View.class.isInstance(delegate.getParent())) {
                    ((View) delegate.getParent()).setTouchDelegate(touchDelegate);
                }
            }
        });

        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_matchified_pop, menu);
        return true;
    }

    /**
     * The settings item is consumed with no further action; other items fall through to the
     * default handling.
     */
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
}
