/*
 * Lets the user pick interest tags grouped by category, starting from the tilde-separated tag
 * names in the PERSONALINFORMATION extra. onCreate takes the category map shared by
 * EditProfileActivity, setPresets turns the stored names into tag ids in selectedTags, and
 * displayTags draws a titled TagFlowLayout per category whose tag views toggle those ids when
 * clicked. saveInterests, a button click handler, requires at least three tags, writes the names
 * per category to the local profile and posts an API request. The reply comes back to onResult,
 * which on success rewrites TAGS through buildTagsString and returns the updated map with
 * RESULT_OK.
 */
package com.caldelix.Mod_EditProfile;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.caldelix.AppHelper;
import com.caldelix.BaseActivity;
import com.caldelix.R;
import com.caldelix.config.AppConfig;
import com.caldelix.database.ProfileDao;
import com.caldelix.httpservice.ApiRequestTask;
import com.caldelix.httpservice.ApiUrl;
import com.caldelix.httpservice.OverrideResultReceiver;
import com.caldelix.httpservice.RequestParamsBuilder;
import com.caldelix.response.ApiResponse;
import com.caldelix.response.ResponseParser;
import com.caldelix.views.TagFlowLayout;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;

public class InterestActivity extends BaseActivity implements OverrideResultReceiver.ResultListener {
    ArrayList<String> categoryList;
    Intent intent;
    Context context ;
    /**
     * Maps each category title to its tags as tag id to display name; iteration order drives the
     * order of the on-screen blocks and of the rebuilt TAGS string.
     */
    LinkedHashMap<String, LinkedHashMap<String, String>> categoryTags;
    HashMap<String,HashSet<String>> selectedTagsByCategory;
    /**
     * Ids of the currently selected tags, shared by the click listeners, saveInterests and
     * buildTagsString; being a HashSet, a repeated click on the same id cannot add it twice.
     */
    HashSet<String> selectedTags;
    ProgressBar progressBar ;
    private Handler handler;
    private OverrideResultReceiver resultReceiver;
    Button saveButton;
    /**
     * Profile map from the launching intent; its TAGS entry holds tag display names joined by "~",
     * not ids.
     */
    private HashMap<String,String> personalInfo ;


    /**
     * -1 marks "not captured yet"; displayTags fills it from the first title's colour so
     * deselected tags can get their original text colour back.
     */
    int defaultTextColor =-1 ;
    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        this.context = this;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_interest);
        intent = getIntent();

        ImageView backProfile = (ImageView)findViewById(android.R.id.home);
        progressBar =(ProgressBar)findViewById(R.id.submit_progress);
        saveButton =(Button)findViewById(R.id.save_button);

        setupActionBar(getResources().getString(R.string.interests), 0);
        handler = new Handler();
        resultReceiver = new OverrideResultReceiver(handler);
        resultReceiver.setListener(this);

        // Order matters here: personalInfo and selectedTags must exist before setPresets fills the
        // selection, and setPresets must run before displayTags so preset tags are drawn
        // highlighted.
        try {
            categoryTags = EditProfileActivity.interestTags;
            categoryList = new ArrayList<String>();
            // If the extra is missing this is null, setPresets then throws on personalInfo.get
            // outside its own try, the NullPointerException branch below reports it, and
            // displayTags never runs.
            personalInfo = (HashMap<String,String>)getIntent().getSerializableExtra("PERSONALINFORMATION");
            selectedTagsByCategory = new HashMap<String,HashSet<String>>();
            selectedTags = new HashSet<String>();
            setPresets();

            displayTags();
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        }catch(NullPointerException e)
        {
            AppHelper
                    .getInstance()
                    .reportAnalytics(
                            this,
                            1,
                            e,
                            "InterestActivity/onCreate/NullPointerException");
        }
        catch (Exception e) {
            e.printStackTrace();

            AppHelper
                    .getInstance()
                    .reportAnalytics(
                            this,
                            1,
                            e,
                            "InterestActivity/onCreate/Exception");
        }
        // Runs after the tag views have been added, so they are part of the root view passed for
        // the font, and it runs even if the block above failed.
        AppHelper.getInstance().applyFont(context,getWindow().getDecorView().getRootView());

    }



    public void displayTags()
    {
        try
        {
            LinearLayout layout_container = (LinearLayout)findViewById(R.id.layout_container);
            LayoutInflater inflater = getLayoutInflater();


            // One block per category, each made of a title row followed by a flow layout of tag
            // views.
            for(final String category : categoryTags.keySet()){
                LinearLayout layout = new LinearLayout(this);
                LinearLayout.LayoutParams layoutParameters = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                        LayoutParams.WRAP_CONTENT);
                layoutParameters.setMargins(0, 15, 0, 15);
                layout.setLayoutParams(layoutParameters);
                layout.setOrientation(LinearLayout.HORIZONTAL);

                TextView title = new TextView(this);
                title.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

                // Three categories are matched exactly while lifestyle uses contains, so a title
                // such as "LIFESTYLE, HOBBIES & INTERESTS" also gets its icon; any other title
                // gets none.
                if(category.equals("SPORTS")){
                    title.setCompoundDrawablesWithIntrinsicBounds(R.drawable.interest_sports, 0, 0, 0);
                }else if(category.equals("MUSIC")){
                    title.setCompoundDrawablesWithIntrinsicBounds(R.drawable.interest_music, 0, 0, 0);
                }else if(category.equals("FOOD")){
                    title.setCompoundDrawablesWithIntrinsicBounds(R.drawable.interest_food, 0, 0, 0);
                }else if(category.contains("LIFESTYLE")){
                    title.setCompoundDrawablesWithIntrinsicBounds(R.drawable.interest_lifestyle, 0, 0, 0);
                }

                title.setText(category);
                title.setCompoundDrawablePadding(5);
                title.setGravity(Gravity.CENTER);
                title.setTypeface(Typeface.DEFAULT_BOLD);

                if(defaultTextColor==-1)
                {
                    defaultTextColor = title.getCurrentTextColor();
                }


                layout_container.setGravity(Gravity.CENTER);
                layout.addView(title);
                layout_container.addView(layout);

                final HashMap<String, String> tagMap = categoryTags.get(category);

                int margin = (int)getResources().getDimension(R.dimen.interest_tags_margins);
                final int tagPadding = (int)getResources().getDimension(R.dimen.interes_tags_padding);


                // A single params object with equal horizontal and vertical margin is reused for
                // every tag view in this category.
                TagFlowLayout.TagFlowLayoutParams flowLayoutParams = new TagFlowLayout.TagFlowLayoutParams(margin, margin);

                TagFlowLayout tagLayout = new TagFlowLayout(this);

                for(Map.Entry<String, String> entry : tagMap.entrySet())
                {

                    String tagVal = entry.getValue();
                    String tagId = entry.getKey();

                    final TextView tagView = new TextView(this);
                    tagView.setText(tagVal);
                    tagView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
                    tagView.setBackgroundResource(R.drawable.tags_rectangle);

                    tagView.setPadding(tagPadding, tagPadding, tagPadding, tagPadding);
                    // The tag id travels on the view itself so the click listener can read it back
                    // without a lookup.
                    tagView.setTag(tagId);

                    if(selectedTags.contains(tagId))
                    {

                        // Preselected tags start in the selected look. Padding is reapplied after
                        // each background change because setting a background drawable can replace
                        // the view's padding.
                        tagView.setBackgroundResource(R.drawable.tags_on_interest_selected);
                        tagView.setPadding(tagPadding, tagPadding, tagPadding, tagPadding);
                        tagView.setTextColor(Color.WHITE);
                    }


                    // Toggles the tag's selection and its look
                    tagView.setOnClickListener(
                            new OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    String tagName = tagView.getText().toString();
                                    String tagId = tagView.getTag().toString();
                                    // Only the part before the first space is used as the id, so
                                    // an id like "12 a" is toggled as "12"; ids without spaces
                                    // pass through unchanged.
                                    tagId = tagId.split(" ")[0];

                                    if(selectedTags.contains(tagId))
                                    {
                                        selectedTags.remove(tagId);
                                        tagView.setBackgroundResource(R.drawable.tags_rectangle);
                                        tagView.setPadding(tagPadding, tagPadding, tagPadding, tagPadding);
                                        tagView.setTextColor(defaultTextColor);
                                    }
                                    else
                                    {
                                        selectedTags.add(tagId);
                                        tagView.setBackgroundResource(R.drawable.tags_on_interest_selected);
                                        tagView.setPadding(tagPadding, tagPadding, tagPadding, tagPadding);
                                        tagView.setTextColor(Color.WHITE);
                                    }
                                }
                            }
                    );
                    tagLayout.addView(tagView,flowLayoutParams);

                }

                layout_container.addView(tagLayout);

            }
        }catch(Exception ex)
        {
            AppHelper.getInstance().reportAnalytics(this,1,ex,"InterestActivity/displayData");
        }

    }

    public void saveInterests(View view)
    {
        try
        {
            StringBuilder sb = new StringBuilder();

            String sportTags = "";
            String musicTags = "";
            String foodTags = "";
            String lifestyleTags = "";
            int index = 0;
            int numTags = 0;
            // For each selected id, every category is searched; the break only leaves the inner
            // tag loop, so an id present in two categories is appended and counted once per
            // category.
            for (String selectedTagId : selectedTags) {

                //Add tagvalues according to categories
                for (Map.Entry<String, LinkedHashMap<String, String>> categoryEntry : categoryTags.entrySet()) {
                    LinkedHashMap<String, String> tags = categoryEntry.getValue();

                    for (Map.Entry<String, String> tagEntry : tags.entrySet()) {
                        if (tagEntry.getKey().equals(selectedTagId)) {
                            // The lifestyle bucket needs this exact title, unlike the contains
                            // check in displayTags; a matched id under any other title still
                            // counts in numTags but lands in no bucket.
                            if (categoryEntry.getKey().equals("SPORTS")) {

                                sportTags += tagEntry.getValue() + "~";
                            }
                            if (categoryEntry.getKey().equals("MUSIC")) {

                                musicTags += tagEntry.getValue() + "~";

                            }
                            if (categoryEntry.getKey().equals("FOOD")) {

                                foodTags += tagEntry.getValue() + "~";
                            }
                            if (categoryEntry.getKey().equals("LIFESTYLE, HOBBIES & INTERESTS")) {

                                lifestyleTags += tagEntry.getValue() + "~";
                            }
                            numTags++;
                            break;
                        }
                    }
                }

                //Add tag ids alone, separated by ~
                if (index != selectedTags.size() - 1)
                {
                    // NOT THE LAST ELEMENT
                    sb.append(selectedTagId);
                    sb.append("~");
                } else {
                    // LAST ELEMENT
                    sb.append(selectedTagId);

                }
                index++;
            }

            String tags = sb.toString();




            // At least three tags have to be picked
            if (!tags.isEmpty() && numTags>2) {

                if (AppHelper.getInstance().isNetworkAvailable(context)) {

                    // Hiding the button blocks a second submit while the request is pending;
                    // onResult shows it again on every parsed reply.
                    saveButton.setVisibility(View.GONE);

                    if (progressBar != null)
                        progressBar.setVisibility(View.VISIBLE);

                    view.setBackgroundColor(getResources().getColor(R.color.btnclickedcolor));


                    ProfileDao profileDao = new ProfileDao(context);

                    ContentValues values = new ContentValues();



                    // Each bucket ends with "~", so the last character is dropped, e.g.
                    // "Cricket~Tennis~" becomes "Cricket~Tennis"; an empty bucket stays "".
                    String sports = sportTags.length()>0?sportTags.substring(0, sportTags.length() - 1):"";
                    String music = musicTags.length()>0?musicTags.substring(0, musicTags.length() - 1):"";
                    String food = foodTags.length()>0?foodTags.substring(0, foodTags.length() - 1):"";
                    String lifestyle = lifestyleTags.length()>0?lifestyleTags.substring(0, lifestyleTags.length() - 1):"";

                    values.put("TAG_SPORTS",sports);
                    values.put("TAG_MUSIC",music);
                    values.put("TAG_FOOD",food);
                    values.put("TAG_LIFESTYLE",lifestyle);


                    String memberId = AppHelper.getInstance().getStringValue(context, 1, "MEMBER_ID");

                    // The local profile is updated before the server is asked, so it holds the new
                    // tags even if the request later fails.
                    profileDao.updateProfile(memberId,values);

                    // The server receives the joined tag ids, while the local profile above stored
                    // display names per category.
                    final HashMap<String, String> params = new HashMap<String, String>();
                    params.put("TAGS", tags);
                    params.put("MODE", "EDIT");
                    params.put("APITYPE", "ABOUTYOU");

                    // The request is started from the main-thread handler. Its result comes back
                    // through resultReceiver to onResult.
                    handler.post(
                            new Runnable() {
                                @Override
                                public void run() {

                                    ApiUrl url = new ApiUrl(1);
                                    new ApiRequestTask(
                                            context,
                                            RequestParamsBuilder.buildParams(
                                                    context,
                                                    7,
                                                    params
                                            ),
                                            7,
                                            resultReceiver,
                                            url.appendEndpoint(
                                                    7
                                            )
                                    ).execute(AppConfig.postMethod);
                                }
                            }
                    );



                } else {
                    AppHelper
                            .getInstance()
                            .showToast(context, getResources().getString(R.string.connect_internet));
                }
            } else {

                AppHelper
                        .getInstance()
                        .showToast(context, getResources().getString(R.string.tags_error));

            }

        }catch(Exception e)
        {
            AppHelper.getInstance().reportAnalytics(context,1,e,"InterestActivity/saveInterests");
        }


    }



    @Override
    public void onResult(int i, Bundle res) {
        try
        {
            // Any exception while reading or parsing the reply is only reported; the progress bar
            // and the hidden save button then keep their current state.
            String output = res.getString(AppConfig.apiOutputKey);
            ApiResponse response = (ApiResponse) new ResponseParser().ObjParser(new ByteArrayInputStream(output.getBytes()), 1);
            // Any reply but RESPONSECODE 1 leaves the screen open with the save button back.
            if (response == null || response.RESPONSECODE != 1) {
                if (progressBar != null)
                    progressBar.setVisibility(View.GONE);
                saveButton.setVisibility(View.VISIBLE);
                if (response != null && response.MESSAGE != null)
                    AppHelper.getInstance().showToast(context, response.MESSAGE);
                return;
            }

            AppHelper
                    .getInstance()
                    .showToast(context, "Your info updated successfully!");
            // Must run before the map is put into the result intent, so the caller receives the
            // new TAGS string.
            buildTagsString();
            // The launching intent is reused as the result intent, with the extra replaced by the
            // updated map.
            intent.putExtra("PERSONALINFORMATION",personalInfo);
            setResult(Activity.RESULT_OK,intent);

            if (progressBar != null)
                progressBar.setVisibility(View.GONE);

            saveButton.setVisibility(View.VISIBLE);

            // Leaves the screen once RESULT_OK and the updated extra are set, handing them back to
            // the caller.
            onBackPressed();

        }catch(Exception e)
        {

            AppHelper.getInstance().reportAnalytics(this,1,e,"InterestActivity/onReceiveResult");

        }
    }

    @SuppressWarnings("unchecked")
    public void setPresets()
    {
        // The stored names are matched by value below to recover ids, since the flow layout works
        // with ids.
        String tags = personalInfo.get("TAGS") ;
        Log.e("Tags:-","preselectedTags:-" + tags);
        // Starts empty so that a missing TAGS entry, which makes split throw, simply means no
        // presets.
        String[] tagsList = {};
        try {
            tagsList = tags.split("~");
        } catch (NullPointerException e) {
            // no preset tags
        }

        try
        {
            // For each stored name, every category is scanned and the first tag with an equal
            // display name is selected; the break only leaves the inner loop, so a name shared by
            // several categories selects one id in each.
            for(String tag:tagsList)
            {
                for(String category :categoryTags.keySet())
                {
                    HashMap<String, String> innerMapValues = categoryTags.get(category);

                    for(Map.Entry<String, String> entry : innerMapValues.entrySet())
                    {
                        String value = entry.getValue();

                        if(value.equals(tag))
                        {
                            selectedTags.add(entry.getKey());
                            break;
                        }
                    }
                }
            }
        }catch(Exception e)
        {
            AppHelper.getInstance().reportAnalytics(this,1,e,"InterestActivity/setPresets");
        }

    }


    public void buildTagsString()
    {
        String tags = personalInfo.get("TAGS");

        // Names are appended in categoryTags order rather than selection order, each followed by
        // "~".
        StringBuilder sb = new StringBuilder();
        //Add tagvalues according to categories
        for (HashMap<String, String> tagsMap :categoryTags.values())
        {
            for (Map.Entry<String, String> entry  : tagsMap.entrySet()) {
                String tagId = entry.getKey();
                String tagName = entry.getValue();
                if (selectedTags.contains(tagId)) {
                    sb.append(tagName);
                    sb.append("~");
                }
            }
        }

        // Drops the trailing separator, e.g. "Cricket~Jazz~" becomes "Cricket~Jazz"; this expects
        // at least one selected id to be found, which saveInterests checked before sending the
        // request.
        sb.deleteCharAt(sb.length()-1);

        // Replaces the names string that setPresets read, so reopening the screen with this map
        // preselects the same tags.
        personalInfo.put("TAGS", sb.toString());
    }

}
