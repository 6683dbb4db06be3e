/*
 * Registration step that shows a loading layout, fetches tag categories from the server, then
 * swaps in an interests screen where each tag toggles in and out of a shared selection set.
 * onCreate wires a handler-backed OverrideResultReceiver to this activity, so replies are
 * delivered to onResult by api type: 5 carries the tag map and triggers showInterests, and 7
 * answers the save sent by saveInterests. saveInterests joins the selected ids with "~" and
 * submits them only once its match count against the listed tags reaches three. A successful save
 * reports a conversion, sets AppHelper flags, opens the home screen and finishes; the back key
 * does nothing.
 */
package com.caldelix.Mod_Registration;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.caldelix.AppHelper;
import com.caldelix.BaseActivity2;
import com.caldelix.Mod_Matches.MyHomeActivity;
import com.caldelix.R;
import com.caldelix.config.AppConfig;
import com.caldelix.httpservice.ApiRequestTask;
import com.caldelix.httpservice.ApiUrl;
import com.caldelix.httpservice.OverrideResultReceiver;
import com.caldelix.httpservice.RequestParamsBuilder;
import com.caldelix.response.MemberInfoResponse;
import com.caldelix.response.ProfileResponse;
import com.caldelix.response.ResponseParser;
import com.caldelix.response.TagListResponse;
import com.caldelix.views.TagFlowLayout;

import java.io.ByteArrayInputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

public class AboutYou extends BaseActivity2 implements OverrideResultReceiver.ResultListener {

    /**
     * tagsByCategory maps a category name to its tag id to description entries; it is filled from
     * tagList in onResult and stays null until a tag reply arrives, which onResume relies on.
     */
    LinkedHashMap<String, LinkedHashMap<String, String>> tagsByCategory, tagList;
    HashMap<String, HashSet<String>> tagSelections;
    /**
     * Tag ids the user has picked; showInterests reads it to highlight tags, and saveInterests
     * builds the request from it.
     */
    HashSet<String> selectedTags;
    private ProfileResponse profileResponse;
    TagListResponse tagListResponse;
    private boolean firstLoad = Boolean.TRUE;
    private Context context;
    private Handler handler;
    private OverrideResultReceiver resultReceiver;
    private com.d.a.a_2 loader;
    private EditText inputField;
    private TextView titleView;
    private Button saveButton;
    private ProgressBar submitProgress;
    /**
     * -1 means no color has been captured yet; showInterests stores the first category label's
     * default text color here, and deselected tags are reset to it.
     */
    int defaultTextColor = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = this;
        handler = new Handler();
        // Built on the handler created just above; setListener then routes its results to
        // onResult, and onDestroy detaches it.
        resultReceiver = new OverrideResultReceiver(handler);

        resultReceiver.setListener(this);

        // The loading layout stays until a type 5 reply makes showInterests replace the content
        // view.
        setContentView(R.layout.fragment_loading);
        fetchTags();

        AppHelper.getInstance().reportAnalytics(context, 2, null, "Registration_Form5");
    }

    public void gaTagsEvent(View v) {
        // The view must be a CheckBox; only a change to checked is reported, with the box's text
        // as the label.
        CheckBox cb = (CheckBox) v;
        if (cb.isChecked()) {
            AppHelper.getInstance().reportAnalytics(context, 3, null, "Registration_AboutYou", cb.getText().toString());
        }
    }

    // Disable back key
    @Override
    public void onBackPressed() {
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without adding any items.
        return true;
    }

    @Override
    public void onResult(int apiType, Bundle resultData) {
        String apiResponse = resultData.getString(AppConfig.apiOutputKey);
        AppHelper.getInstance().logError("API Result", apiResponse);
        // The reply must be present under AppConfig.apiOutputKey; getBytes encodes it with the
        // platform default charset before parsing.
        ByteArrayInputStream resultInputStream = new ByteArrayInputStream(apiResponse.getBytes());
        ResponseParser responseParser = new ResponseParser();

        switch (apiType) {
            case 5:
                profileResponse = (ProfileResponse) responseParser.ObjParser(resultInputStream, 5);

                if (profileResponse != null) {
                    // tagList is replaced only by a reply whose APITYPE is 3, the value fetchTags
                    // sends; any other reply leaves the earlier tagList in place.
                    if (profileResponse.APITYPE == 3) {
                        tagList = profileResponse.TAGLIST;
                        AppHelper.getInstance().logError("Edit Profile Result", profileResponse.toString());
                    }

                    // Any exception from building the screen, including one from a null tag map,
                    // is printed and swallowed, leaving whatever layout was already shown.
                    try {
                        // Create a map between a tag category and the set of tags shown associated with that category
                        tagsByCategory = tagList;

                        // Create a map between a tag category and the set of tags selected associated with that category
                        tagSelections = new HashMap<String, HashSet<String>>();

                        // Show interests screen
                        selectedTags = new HashSet<String>();
                        // selectedTags was reset to empty just before this call, so every tag is
                        // drawn unselected on this pass.
                        showInterests();
                    } catch (NullPointerException npe) {
                        npe.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Runs after showInterests, so the views it created are included.
                AppHelper.getInstance().applyFont(context, getWindow().getDecorView().getRootView());
                break;

            case 7:
                MemberInfoResponse memberResponse = (MemberInfoResponse) responseParser.ObjParser(resultInputStream, 7);
                // A reply that does not parse or is not code 1 saved nothing: the button comes back.
                if (memberResponse == null || memberResponse.RESPONSECODE != 1) {
                    saveButton.setVisibility(View.VISIBLE);
                    submitProgress.setVisibility(View.GONE);
                    break;
                }
                AppHelper.getInstance().showToast(context, getResources().getString(R.string.info_success), 1, 1);
                try {
                    // The gender and member id are read from stored strings into a JSON object;
                    // any failure here is ignored, so the navigation below still happens.
                    JSONObject actionProperties = new JSONObject();
                    actionProperties.put("GENDER", AppHelper.getInstance().getStringValue(context, 1, "MEMBER_GENDER"));
                    actionProperties.put("MEMBERID", AppHelper.getInstance().getStringValue(context, 1, "MEMBER_ID"));
                } catch (Exception e) {
                }

                // GoogleAdWords integration for conversion
                try {
                    // The package lookup can throw NameNotFoundException, which is reported
                    // separately from other conversion failures; neither kind stops the code
                    // below.
                    getPackageManager().getPackageInfo(getPackageName(), 0);
                    com.google.ads.conversiontracking.AdWordsConversionReporter.reportWithConversionId(getApplicationContext(), "YOUR_CONVERSION_ID",
                            "YOUR_CONVERSION_LABEL", "0", true);

                    com.google.ads.conversiontracking.AdWordsAutomatedUsageReporter.enableAutomatedUsageReporting(getApplicationContext(), "YOUR_CONVERSION_ID");

                } catch (PackageManager.NameNotFoundException nameNotFoundException) {
                    AppHelper.getInstance().reportAnalytics(this, 1, null, "MainActivity/GoogleAdWordsSDK/PackageManagerNameNotFoundException");
                    AppHelper.getInstance().logError("NETWORK", nameNotFoundException.getMessage());
                } catch (Exception ex) {
                    AppHelper.getInstance().reportAnalytics(this, 1, null, "MainActivity/GoogleAdWordsSDK/GenericException");
                }

                // Both AppHelper static fields are set before the home screen is started.
                AppHelper.validatedStatus = "0";
                AppHelper.photoAvailable = "1";

                Intent myHomeIntent = new Intent(context, MyHomeActivity.class);
                // STARTSERVICE "1" is passed to the home screen, and SHOW_LIKES_DIALOG is saved as
                // "0" before this activity goes.
                myHomeIntent.putExtra("STARTSERVICE", "1");
                startActivity(myHomeIntent);
                AppHelper.getInstance().saveString(context, 1, "SHOW_LIKES_DIALOG", "0");
                // overridePendingTransition applies to the startActivity call just made, and
                // finish removes this step so it is not left behind the home screen.
                overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);
                finish();
                break;

            case 39:
                // The parsed reply is stored in tagListResponse; nothing else happens for type 39.
                tagListResponse = (TagListResponse) responseParser.ObjParser(resultInputStream, 39);
                break;
        }


    }

    /**
     * Requests the tag list as api type 5 with APITYPE 3, which is the value onResult checks. With
     * no network nothing is sent, the user is told so, and onResume asks again.
     */
    public void fetchTags() {
        // The saved member id is sent under the key OPPMEBERID.
        String memberId = AppHelper.getInstance().getStringValue(context, 1, "MEMBER_ID");
        final HashMap<String, String> params = new HashMap<String, String>();
        params.put("OPPMEBERID", memberId);
        params.put("APITYPE", "3");

        if (AppHelper.getInstance().isNetworkAvailable(context)) {
            // The request is built and executed in a Runnable posted to the handler, and its reply
            // comes back through resultReceiver as api type 5.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    ApiUrl apiUrl = new ApiUrl(1);
                    new ApiRequestTask(context,
                            RequestParamsBuilder.buildParams(context, 5, params),
                            5,
                            resultReceiver,
                            apiUrl.appendEndpoint(5)
                    ).execute(AppConfig.postMethod);

                }
            });
        } else
            AppHelper.getInstance().showToast(context, getResources().getString(R.string.connect_internet));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Skips the resume right after onCreate; later ones ask again while no tags have arrived.
        if (!firstLoad && tagsByCategory == null)
            fetchTags();
        firstLoad = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The listener is dropped before the references are cleared, so a response arriving
        // later is ignored instead of hitting a null context.
        resultReceiver.setListener(null);
        context = null;
        handler = null;
        titleView = null;
        inputField = null;
        loader = null;
        System.gc();
    }

    /**
     * Needs tagsByCategory and selectedTags set first; it replaces the whole content view, so the
     * save button and progress views are looked up again on each call.
     */
    public void showInterests() {
        setContentView(R.layout.activity_interest);
        setupToolbar(getResources().getString(R.string.interests), "1");

        LinearLayout layoutContainer = (LinearLayout) findViewById(R.id.layout_container);
        saveButton = (Button) findViewById(R.id.save_button);
        saveButton.setText("Continue");
        submitProgress = (ProgressBar) findViewById(R.id.submit_progress);

        getLayoutInflater();

        // Set up TextViews for each of the categories
        for (String tagCategory : tagsByCategory.keySet()) {
            // Each category gets a horizontal row with an icon followed by the bold category name,
            // then its own TagFlowLayout of tags below it.
            LinearLayout flHorizontal = new LinearLayout(this);
            LinearLayout.LayoutParams tableParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            tableParams.setMargins(0, 15, 0, 15);
            flHorizontal.setLayoutParams(tableParams);
            flHorizontal.setOrientation(LinearLayout.HORIZONTAL);

            TextView tvCategory = new TextView(this);
            tvCategory.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            tvCategory.setText(tagCategory);
            tvCategory.setTypeface(Typeface.DEFAULT_BOLD);

            // Captured once, from the first category label and before any tag is recolored, so a
            // later deselection can restore the default text color.
            if (defaultTextColor == -1)
                defaultTextColor = tvCategory.getCurrentTextColor();

            ImageView ivCategory = new ImageView(this);
            ivCategory.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            // Three categories need an exact name match and LIFESTYLE needs only to appear within
            // the name; other categories keep an empty ImageView.
            if (tagCategory.equals("SPORTS")) {
                ivCategory.setImageResource(R.drawable.interest_sports);
            } else if (tagCategory.equals("MUSIC")) {
                ivCategory.setImageResource(R.drawable.interest_music);
            } else if (tagCategory.equals("FOOD")) {
                ivCategory.setImageResource(R.drawable.interest_food);
            } else if (tagCategory.contains("LIFESTYLE")) {
                ivCategory.setImageResource(R.drawable.interest_lifestyle);
            }

            flHorizontal.addView(ivCategory);
            flHorizontal.addView(tvCategory);
            layoutContainer.addView(flHorizontal);

            // Fetch set of tags for this category
            HashMap<String, String> tags = tagsByCategory.get(tagCategory);

            // Set up tags layout
            int margins = (int) getResources().getDimension(R.dimen.interest_tags_margins);
            // getDimension returns pixels as a float and the casts truncate, so 12.7px becomes 12.
            int padding = (int) getResources().getDimension(R.dimen.interes_tags_padding);

            TagFlowLayout.TagFlowLayoutParams tflParams = new TagFlowLayout.TagFlowLayoutParams(margins, margins);
            final TagFlowLayout tfLayout = new TagFlowLayout(this);

            // For each tag, map to the layout and make the TextView for it
            for (Map.Entry<String, String> tagEntry : tags.entrySet()) {
                final String tagDesc = tagEntry.getValue();
                final String tagId = tagEntry.getKey();
                final TextView tvTags = new TextView(this);
                tvTags.setText(tagDesc);
                tvTags.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                tvTags.setBackgroundResource(R.drawable.tags_rectangle);
                tvTags.setPadding(padding, padding, padding, padding);
                // The view's tag holds the full tag key, which the click handler reads back.
                tvTags.setTag(tagId);

                // Do highlighting of selected fields at create time
                if (selectedTags.contains(tagId)) {
                    tvTags.setBackgroundResource(R.drawable.tags_on_interest_selected);
                    tvTags.setPadding(padding, padding, padding, padding);
                    tvTags.setTextColor(Color.WHITE);
                }

                // If clicked a tag, add to a list
                tvTags.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        String tagDesc = tvTags.getText().toString();
                        String tagId = tvTags.getTag().toString();
                        // Only the text before the first space is used as the id; for example a
                        // tag "17 extra" is stored as "17", and a key with no space is kept whole.
                        String[] parsedTag = tagId.split(" ");
                        tagId = parsedTag[0];

                        // If tag already selected, remove from list and unhighlight field
                        if (selectedTags.contains(tagId)) {
                            selectedTags.remove(tagId);

                            tvTags.setBackgroundResource(R.drawable.tags_rectangle);
                            // Padding is set again after each background change because
                            // setBackgroundResource can replace it with the drawable's own
                            // padding.
                            tvTags.setPadding(padding, padding, padding, padding);
                            tvTags.setTextColor(defaultTextColor);
                        }
                        // If not, add to list and highlight
                        else {
                            selectedTags.add(tagId);

                            tvTags.setBackgroundResource(R.drawable.tags_on_interest_selected);
                            tvTags.setPadding(padding, padding, padding, padding);
                            tvTags.setTextColor(Color.WHITE);
                        }
                    }
                });

                tfLayout.addView(tvTags, tflParams);
            }

            // Add final categorised tags to display
            layoutContainer.addView(tfLayout);
        }
    }

    public void saveInterests(View v) {
        String tagsToSend = null;
        StringBuilder strTags = new StringBuilder();
        // counter tracks the position in selectedTags for separator placement; count tracks how
        // many selections match a listed tag.
        int counter = 0, count = 0;

        // HashSet iteration order is unspecified, so the order of ids in the sent string can
        // differ between runs.
        for (String tagId : selectedTags) {
            // count rises once for each category holding this id, so an id listed under two
            // categories counts twice and an unknown id adds nothing.
            Iterator it = tagsByCategory.entrySet().iterator();

            // For every category, within every category check if the tagId is valid
            while (it.hasNext()) {
                Map.Entry pair = (Map.Entry) it.next();
                // The cast holds because the values are LinkedHashMap, a subclass of HashMap.
                HashMap<String, String> tempMap = (HashMap<String, String>) pair.getValue();

                // For every tag(inner), check if its ID matches the microtag
                for (Map.Entry<String, String> tag : tempMap.entrySet()) {
                    if (tag.getKey().equals(tagId)) {
                        count++;
                        break;
                    }
                }
            }

            // No "~" follows the last id: with ids a, b and c, counter runs 0, 1, 2 and only the
            // first two get a separator, giving "a~b~c".
            if (counter != selectedTags.size() - 1)
                strTags.append(tagId).append("~");
            else
                strTags.append(tagId);

            counter++;
        }

        // tagsToSend is empty only when nothing is selected; with one valid and two unknown ids,
        // count is 1 and the tags error toast is shown.
        tagsToSend = strTags.toString();

        // At least three valid tags are required
        if (!tagsToSend.isEmpty() && count > 2) {

            if (AppHelper.getInstance().isNetworkAvailable(context)) {
                // The button is hidden to block a second submit; onResult restores it when the
                // server does not save the tags.
                saveButton.setVisibility(View.GONE);
                submitProgress.setVisibility(View.VISIBLE);
                // v is the clicked view; its background switches to the clicked color and is not
                // reset here.
                v.setBackgroundColor(getResources().getColor(R.color.btnclickedcolor));

                final HashMap<String, String> params = new HashMap<String, String>();
                // Sent as api type 7 with MODE EDIT; the reply reaches case 7 in onResult.
                params.put("TAGS", tagsToSend);
                params.put("MODE", "EDIT");
                params.put("APITYPE", "ABOUTYOU");

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        ApiUrl apiUrl = new ApiUrl(1);
                        new ApiRequestTask(context,
                                RequestParamsBuilder.buildParams(context, 7, params),
                                7,
                                resultReceiver,
                                apiUrl.appendEndpoint(7)
                        ).execute(AppConfig.postMethod);

                    }
                });
            } else {
                AppHelper.getInstance().showToast(context, getResources().getString(R.string.connect_internet));
            }
        } else {
            // Reached when the match count is below three or nothing is selected, so no request is
            // sent.
            AppHelper.getInstance().showToast(context, getResources().getString(R.string.tags_error));
        }
    }
}
