/*
 * Lets a member edit their personal profile details and returns the edited values to the screen
 * that started it. Values passed in the launch intent are written into labels found by tag, and an
 * initial request fetches every option list. Clicking a list field opens a right-side drawer
 * backed by the shared listItems; picking a row, or typing free text when nothing matches, writes
 * the value into currentField. Saving validates the labels and editors, updates the local profile
 * record and posts the whole intentData map. The replies to all four request types arrive in
 * onResult, which refills listItems for whichever drawer searchInput's tag names.
 */
package com.caldelix.Mod_EditProfile;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.DrawerLayout;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.caldelix.AppHelper;
import com.caldelix.BaseActivity;
import com.caldelix.LeftPanelFragment;
import com.caldelix.R;
import com.caldelix.config.AppConfig;
import com.caldelix.database.ProfileDao;
import com.caldelix.response.ResponseParser;
import com.caldelix.response.MemberInfoResponse;
import com.caldelix.response.CasteListResponse;
import com.caldelix.response.CityListResponse;
import com.caldelix.response.FilterOptionsResponse;
import com.caldelix.httpservice.ApiRequestTask;
import com.caldelix.httpservice.ApiUrl;
import com.caldelix.httpservice.OverrideResultReceiver;
import com.caldelix.httpservice.RequestParamsBuilder;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Serves as the click listener for every field and as the listener for every API reply, so
 * onClick, the drawer callbacks and onResult all work on the same fields below.
 */
public class PersonalActivity extends BaseActivity implements View.OnClickListener, OverrideResultReceiver.ResultListener {
    Context context;
    /**
     * Map from the launch intent keyed by upper-case names that double as view tags. saveDetails
     * overwrites its entries and sends the whole map as the save request's parameters, and after a
     * successful save it is handed back to the caller.
     */
    HashMap<String, String> intentData;
    /**
     * Name, bio, caste, education and occupation each pair a label with an EditText that replaces
     * it for typing. saveDetails reads whichever one of a pair is visible.
     */
    EditText nameEdit, searchInput, casteEdit, educationEdit, occupationEdit, bioEdit;
    TextView nameView, bioView, bioCounter, heightView, religionView, casteView, educationView, motherTongueView, occupationView, incomeView, stateView, cityView, submitSaveView;
    ProgressBar progressBar;
    /**
     * The label the open drawer writes into. Its tag, lower-cased, picks the "edit_" + tag string
     * resource used to format the chosen value, and it decides the "Others" and "Not Working"
     * handling.
     */
    TextView currentField;
    /**
     * Set to 1 by clicks that use the drawer and reset to 0 at the start of every click;
     * onBackPressed closes the drawer only while it is 1.
     */
    int drawerMode = 0;
    Button searchButton;
    Boolean filterEnabled = false;

    //Drawer layout objects
    private DrawerLayout drawerLayout;
    private LinearLayout rightDrawer;
    private ListView drawerList;
    private android.support.v4.app.ActionBarDrawerToggle drawerToggle;
    /**
     * Both adapters wrap listItems itself, so clearing or filling listItems and then calling
     * notifyDataSetChanged refreshes whichever one the drawer is showing.
     */
    ArrayAdapter<String> defaultAdapter, motherTongueAdapter;
    TextWatcher searchWatcher, motherTongueWatcher;

    //Constants
    private final String nameKey = "com.caldelix.NAME";
    private final String genderKey = "com.caldelix.GENDER";
    private final String maritalStatusKey = "com.caldelix.MARITALSTATUS";
    private final String motherTongueKey = "com.caldelix.MOTHERTONGUE";
    private final String heightKey = "com.caldelix.HEIGHT";
    private final String casteKey = "com.caldelix.CASTE";
    private final String religionKey = "com.caldelix.RELIGION";
    private final String educationKey = "com.caldelix.EDUCATION";
    private final String occupationKey = "com.caldelix.OCCUPATION";
    private final String stateKey = "com.caldelix.STATE";
    private final String cityKey = "com.caldelix.CITY";

    /**
     * gender keeps the raw code from the intent. motherTongue and religion hold the latest values
     * seen or picked, and loadCastes sends them as request parameters.
     */
    String gender = "", motherTongue, religion;
    /**
     * Becomes 1 when the intent carried an empty bio, so the bio label shows placeholder text;
     * saveDetails then skips the label as a bio source.
     */
    int bioDefault = 0;
    /**
     * "0" makes onCreate format the bio with the edit_biovalidated resource and a clock icon; any
     * other value uses edit_bio.
     */
    String bioValidated = "0";
    /**
     * Static, so it is shared by every instance in the process. It is 1 while a city list for a
     * newly chosen state is being fetched, which keeps the city drawer empty, and onResult case 48
     * sets it back to 0.
     */
    static int cityFetching = 0;

    //Option lists
    public ArrayList<String> heights, maritalMale, maritalFemale, countries, occupations, educations, occupationGroups, educationGroups;
    /**
     * Single backing list for every drawer. Each click clears it and refills it from the option
     * lists, and onResult refills it when a reply arrives while a drawer is showing.
     */
    private ArrayList<String> listItems = new ArrayList<String>();

    //Api service
    private Handler handler;
    private OverrideResultReceiver resultReceiver;
    /**
     * Server option maps. Only their values are listed in the drawer; the keys are not used here.
     */
    public HashMap<String, String> motherTongues, topMotherTongues, religions, castes, cities;
    /**
     * LinkedHashMap keeps insertion order, so states and salary ranges are listed in the order the
     * parsed reply filled them.
     */
    public LinkedHashMap<String, String> states, salaries;
    /**
     * Written by setElidedText: the key is the view tag plus the shortened text, and the value is
     * the full text.
     */
    private HashMap<String, String> taggedValues = new HashMap<String, String>();

    //Other
    private Intent intent = new Intent();
    private int[] fieldLabelIds = {
            R.string.edit_name,
            R.string.edit_gender,
            R.string.edit_maritalstatus,
            R.string.edit_height,
            R.string.edit_mothertongue,
            R.string.edit_religion,
            R.string.edit_caste,
            R.string.edit_educationdetails,
            R.string.edit_occupationdetails,
            R.string.edit_state,
            R.string.edit_city,
            R.string.edit_bio,
            R.string.edit_bio_def,
            R.string.edit_bio_text,
            R.string.edit_biovalidated,
            R.string.edit_incomedetails
    };

    /**
     * Stays -1 until the filter options arrive, so no row position matches and no separator is
     * drawn. After that it holds the size of the top mother tongue list.
     */
    int topMotherTongueCount = -1;
    String lastState = null;

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set first so the listeners and posted runnables created later in this method can use it
        // as the Context.
        context = this;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal);
        setupActionBar(getResources().getString(R.string.edit_profile_personal_title), 0);

        intent = getIntent();

        // Unchecked raw casts, which is why onCreate carries the unchecked suppression. Either
        // extra may be absent and yield null, and the first branch below is skipped when
        // intentData is null or empty.
        intentData = (HashMap) intent.getSerializableExtra("INTENTDATA");
        cities = (HashMap) intent.getSerializableExtra("INTENTCITY");

        if (intentData != null && intentData.size() > 0) {
            LinearLayout contentLayout = (LinearLayout) findViewById(R.id.content_frame);

            // Read before the loop because the bio format depends on it and HashMap order may
            // reach BIO before BIOVALIDATED.
            if (intentData.containsKey("BIOVALIDATED"))
                bioValidated = intentData.get("BIOVALIDATED");

            // Each intent key is looked up as a view tag inside content_frame, and keys with no
            // tagged view are skipped. For a matching view, the lower-cased key selects a string
            // resource: key "RELIGION" with value "X" formats edit_religion with "X".
            for (Map.Entry<String, String> entry : intentData.entrySet()) {

                View view = contentLayout.findViewWithTag(entry.getKey());

                String value = entry.getValue();
                String key = entry.getKey().toLowerCase();

                if (view != null) {
                    // Non-empty values are formatted into the label. A null or empty value takes
                    // the else branch, which formats the same resource with "".
                    if (value != null && !value.equals(null) && !value.isEmpty()) {
                        if (view instanceof TextView) {

                            // gender keeps the raw code while the label shows a word: "M" becomes
                            // "Male" and any other non-empty code becomes "Female".
                            if (key.equals("gender")) {
                                gender = value;
                                if (value.equals("M"))
                                    value = "Male";
                                else
                                    value = "Female";
                            } else if (key.equals("mothertongue"))
                                motherTongue = value;
                            else if (key.equals("religion"))
                                religion = value;

                            // The bio label uses edit_biovalidated while bioValidated is "0" and
                            // edit_bio otherwise. The changed key also controls the icon handling
                            // and which editor is seeded below.
                            if (key.equals("bio")) {
                                if (bioValidated.equals("0"))
                                    key = "biovalidated";
                                else
                                    key = "bio";
                            }

                            TextView tv = (TextView) view;

                            // getIdentifier returns 0 when no "edit_" + key string exists, and
                            // getString(0) then throws Resources.NotFoundException. Every tag
                            // reached here therefore needs a matching resource.
                            String valuesText = String.format(getString(getResources().getIdentifier("edit_" + key, "string", getPackageName())), value);

                            if (key.equals("biovalidated")) {
                                // The image getter answers every img tag in the bio markup with
                                // the clock drawable. Its bounds are set to the intrinsic size
                                // because a drawable without bounds is drawn with zero size.
                                tv.setText(Html.fromHtml(valuesText, new Html.ImageGetter() {
                                    @Override
                                    public Drawable getDrawable(String spource) {
                                        Drawable d = getResources().getDrawable(R.drawable.icn_clock);
                                        d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
                                        return d;
                                    }
                                }, null));
                            } else
                                tv.setText(Html.fromHtml(valuesText));

                            // In this branch value is non-empty, so the first test already passes
                            // and the city label is shown whenever the intent carries a city.
                            if (key.equals("city"))
                                if (!value.isEmpty() || !cities.isEmpty())
                                    tv.setVisibility(View.VISIBLE);

                            //text and bio editable list
                            if (key.equals("name")) {
                                // The name editor is seeded with the plain value, so switching
                                // from label to editor starts from the current name.
                                EditText _text = (EditText) contentLayout.findViewById(R.id.edit_name_text);
                                _text.setText(value);
                            }
                            if (key.equals("bio") || key.equals("biovalidated")) {
                                // The bio editor is seeded the same way, whichever of the two bio
                                // formats the label uses.
                                EditText _text = (EditText) contentLayout.findViewById(R.id.edit_bio_text);
                                _text.setText(value);
                            }
                        }
                    } else {
                        // An empty bio marks bioDefault and switches to the edit_bio_def
                        // placeholder resource, formatted with "".
                        if (key.equals("bio")) {
                            bioDefault = 1;
                            key = "bio_def";
                        }

                        TextView tv = (TextView) view;
                        tv.setText(Html.fromHtml(String.format(getString(getResources().getIdentifier("edit_" + key, "string", getPackageName())), "")));
                    }
                }
            }
        }

        // The views below are fetched after the intent loop, which worked on tags instead of these
        // fields.
        searchButton = (Button) findViewById(R.id.search_submit);
        searchInput = (EditText) findViewById(R.id.inputSearch);

        nameEdit = (EditText) findViewById(R.id.edit_name_text);
        nameView = (TextView) findViewById(R.id.edit_name);
        bioEdit = (EditText) findViewById(R.id.edit_bio_text);
        bioView = (TextView) findViewById(R.id.edit_bio);
        bioCounter = (TextView) findViewById(R.id.edit_bio_txtwatcher);
        heightView = (TextView) findViewById(R.id.edit_height);
        religionView = (TextView) findViewById(R.id.edit_religion);
        casteView = (TextView) findViewById(R.id.edit_caste);
        casteEdit = (EditText) findViewById(R.id.edit_caste_text);

        educationView = (TextView) findViewById(R.id.edit_education);
        educationEdit = (EditText) findViewById(R.id.edit_education_text);

        motherTongueView = (TextView) findViewById(R.id.edit_mother);
        occupationView = (TextView) findViewById(R.id.edit_occupation);
        incomeView = (TextView) findViewById(R.id.edit_income);
        occupationEdit = (EditText) findViewById(R.id.edit_occupation_text);
        stateView = (TextView) findViewById(R.id.edit_state);
        cityView = (TextView) findViewById(R.id.edit_city);
        rightDrawer = (LinearLayout) findViewById(R.id.right_drawer_layout);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        progressBar = (ProgressBar) findViewById(R.id.submit_progress);
        submitSaveView = (TextView) findViewById(R.id.submit_save);

        // Every field routes its clicks to onClick, which switches on the view id.
        nameView.setOnClickListener(this);
        bioView.setOnClickListener(this);
        findViewById(R.id.save_personal_details).setOnClickListener(this);
        stateView.setOnClickListener(this);
        cityView.setOnClickListener(this);
        heightView.setOnClickListener(this);
        religionView.setOnClickListener(this);
        casteView.setOnClickListener(this);
        educationView.setOnClickListener(this);
        motherTongueView.setOnClickListener(this);
        occupationView.setOnClickListener(this);
        incomeView.setOnClickListener(this);

        findViewById(R.id.edit_gender).setOnClickListener(this);
        findViewById(R.id.edit_marital).setOnClickListener(this);

        // Live length counter for the bio editor. Typing "Hello" shows "5 character(s)", and
        // deleting everything hides the counter.
        bioEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                if (s.length() == 0) {
                    bioCounter.setVisibility(View.GONE);
                } else {
                    bioCounter.setVisibility(View.VISIBLE);
                    bioCounter.setText(String.valueOf(s.length()) + " character(s)");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Clears the "required" error set by saveDetails as soon as the education editor holds any
        // text.
        educationEdit.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {

                if (educationEdit.getText().toString().length() > 0) {
                    educationEdit.setError(null);
                }
            }

            public void beforeTextChanged(CharSequence s,
                                          int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s,
                                      int start, int before, int count) {
            }
        });

        // Same error clearing for the occupation editor.
        occupationEdit.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {

                if (occupationEdit.getText().toString().length() > 0) {
                    occupationEdit.setError(null);
                }
            }

            public void beforeTextChanged(CharSequence s,
                                          int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s,
                                      int start, int before, int count) {
            }
        });

        // All requests are posted on this handler, and their replies come back through
        // resultReceiver to onResult.
        handler = new Handler();
        resultReceiver = new OverrideResultReceiver(handler);
        // call this function after init ResultReceiver to get callback
        resultReceiver.setListener(this);

        //If network available call webservice
        if (AppHelper.getInstance().isNetworkAvailable(context)) {
            // Posts the filter options request. onResult case 2 handles its reply by filling every
            // option list, and until it arrives those lists are null, so drawers open empty with
            // the loading spinner.
            handler.post(new Runnable() {

                @Override
                public void run() {
                    ApiUrl obj_url;
                    int apiType = 2;

                    obj_url = new ApiUrl(1);
                    // The filter options request is built with no field map.
                    HashMap<String, String> params = null;

                    new ApiRequestTask(context, RequestParamsBuilder.buildParams(context, apiType, params), apiType, resultReceiver, obj_url.appendEndpoint(apiType)).execute(AppConfig.postMethod);
                }

            });
        } else
            AppHelper.getInstance().showToast(context, (getResources().getString(R.string.connect_internet)));

        // Both watchers must exist before any drawer opens, because attachSearchWatcher adds them
        // to searchInput on each list click.
        createSearchWatcher();
        createMotherTongueWatcher();

        AppHelper.getInstance().applyFont(context, getWindow().getDecorView().getRootView());
    }

    /**
     * Values longer than 22 characters are cut to 22 plus "...": a 30-character value shows as 25
     * characters. The full value is stored in taggedValues under the tag plus the shortened text.
     * Every call also resets the text color and clears any validation error.
     */
    private void setElidedText(TextView view, String value) {
        if (value.length() > 22) {
            String valueText = value.substring(0, 22) + "...";

            taggedValues.put(view.getTag() + valueText, value);
            value = valueText;
        }

        view.setText(value);
        view.setTextColor(Color.parseColor("#777777"));
        view.setError(null);
    }

    /**
     * requestFocus returns whether the view took focus, so the first editor that accepts focus
     * picks the branch. That editor is hidden, its label is shown again, and "Others" or empty
     * text is replaced with the field's placeholder word. Only when none of the three takes focus
     * does back close an open drawer or leave the screen.
     */
    @Override
    public void onBackPressed() {
        if (educationEdit.requestFocus() || casteEdit.requestFocus() || occupationEdit.requestFocus()) {
            if (educationEdit.requestFocus()) {
                educationEdit.setVisibility(View.GONE);
                educationView.setVisibility(View.VISIBLE);

                if (educationEdit.getText().toString().equals("Others") || educationEdit.getText().toString().isEmpty())
                    educationEdit.setText("Education");
            } else if (casteEdit.requestFocus()) {
                casteEdit.setVisibility(View.GONE);
                casteView.setVisibility(View.VISIBLE);

                if (casteEdit.getText().toString().equals("Others") || casteEdit.getText().toString().isEmpty())
                    casteEdit.setText("Caste");
            } else if (occupationEdit.requestFocus()) {
                occupationEdit.setVisibility(View.GONE);
                occupationView.setVisibility(View.VISIBLE);

                if (occupationEdit.getText().toString().equals("Others") || occupationEdit.getText().toString().isEmpty())
                    occupationEdit.setText("Occupation");
            }
        } else {
            if (drawerMode == 1) {
                drawerLayout.closeDrawers();
                drawerMode = 0;
            } else
                super.onBackPressed();
        }
    }

    /**
     * Each click first moves focus to the container so no editor keeps it, and resets drawerMode.
     * List cases set drawerMode back to 1, and the drawer is configured after the switch only in
     * that case.
     */
    @Override
    public void onClick(View v) {
        View linearLayoutNoFocus = findViewById(R.id.personal_llayout);
        linearLayoutNoFocus.requestFocus();
        drawerMode = 0;

        switch (v.getId()) {
            case R.id.save_personal_details:
                AppHelper.getInstance().reportAnalytics(context, 3, null, "PersonalDetailsSave");

                // Visible "Others" editors are trimmed and their old errors cleared before saving,
                // so the blank checks in saveDetails see the trimmed text.
                if (educationEdit.getVisibility() == View.VISIBLE) {
                    educationEdit.setError(null);
                    String educationEditText = educationEdit.getText().toString().trim();
                    educationEdit.setText(educationEditText);
                }
                if (occupationEdit.getVisibility() == View.VISIBLE) {
                    occupationEdit.setError(null);
                    String occupationEdittext = occupationEdit.getText().toString().trim();
                    occupationEdit.setText(occupationEdittext);
                }
                if (casteEdit.getVisibility() == View.VISIBLE) {
                    casteEdit.setError(null);
                    String casteEditText = casteEdit.getText().toString().trim();
                    casteEdit.setText(casteEditText);
                }

                // saveDetails runs only with a network; otherwise a toast is shown and nothing is
                // validated or stored.
                if (AppHelper.getInstance().isNetworkAvailable(context)) {
                    saveDetails();
                } else {
                    AppHelper.getInstance().showToast(context, (getResources().getString(R.string.connect_internet)));
                }
                break;
            case R.id.edit_name:
                AppHelper.getInstance().reportAnalytics(context, 3, null, "PersonalDetailsName");

                // Name and bio swap label for editor in place. drawerMode stays 0, so no drawer is
                // opened for them.
                nameView.setVisibility(View.GONE);
                nameEdit.setVisibility(View.VISIBLE);
                drawerMode = 0;
                filterEnabled = false;
                break;
            case R.id.edit_bio:
                AppHelper.getInstance().reportAnalytics(context, 3, null, "PersonalDetailsBio");

                bioView.setVisibility(View.GONE);
                bioEdit.setVisibility(View.VISIBLE);
                bioEdit.requestFocus();
                drawerMode = 0;
                filterEnabled = false;
                break;
            case R.id.edit_height:
                AppHelper.getInstance().reportAnalytics(context, 3, null, "PersonalDetailsHeight");

                // Height uses the flat server list as it stands, and searchInput is switched to
                // plain text input.
                currentField = (TextView) findViewById(R.id.edit_height);//Select the current field

                listItems.clear();
                if (heights != null)
                    listItems.addAll(heights);

                searchInput.setText("");
                searchInput.setHint(getResources().getString(R.string.height) );
                searchInput.setTag("HEIGHT");
                searchInput.setInputType(InputType.TYPE_CLASS_TEXT);
                filterEnabled = false;
                drawerMode = 1;
                break;
            case R.id.edit_mother:
                AppHelper.getInstance().reportAnalytics(context, 3, null, "PersonalDetailsMT");

                currentField = (TextView) findViewById(R.id.edit_mother);//Select the current field

                // Top mother tongues are added first and then the rest, skipping duplicates.
                // topMotherTongueCount, set in onResult to the size of the top list, marks where
                // the separator line is drawn in initMotherTongueAdapter().
                listItems.clear();
                if (topMotherTongues != null) {
                    for (Map.Entry<String, String> entry : topMotherTongues.entrySet()) {
                        listItems.add(entry.getValue());
                    }
                }

                // contains is a linear scan, so merging costs grow with the square of the number
                // of languages. Any name already added from the top list is skipped.
                if (motherTongues != null) {
                    for (Map.Entry<String, String> entry : motherTongues.entrySet()) {
                        if (!listItems.contains(entry.getValue()))
                            listItems.add(entry.getValue());
                    }
                }
                filterEnabled = true;
                drawerMode = 1;
                searchInput.setText("");
                searchInput.setHint(getResources().getString(R.string.mother_tongue) );
                searchInput.setTag("MOTHERTONGUE");
                // The letters-only filter replaces any filters searchInput had before, so typing
                // in this search box accepts only letters and spaces.
                initLettersOnlyFilter();
                break;
            case R.id.edit_religion:
                AppHelper.getInstance().reportAnalytics(context, 3, null, "PersonalDetailsReligion");

                currentField = (TextView) findViewById(R.id.edit_religion);//Select the current field

                listItems.clear();
                if (religions != null) {
                    for (Map.Entry<String, String> entry : religions.entrySet()) {
                        listItems.add(entry.getValue());
                    }
                }
                drawerMode = 1;
                searchInput.setText("");
                filterEnabled = true;
                searchInput.setHint(getResources().getString(R.string.religion_name) );
                searchInput.setTag("RELIGION");
                initLettersOnlyFilter();
                break;
            case R.id.edit_caste:
                AppHelper.getInstance().reportAnalytics(context, 3, null, "PersonalDetailsCaste");

                // loadCastes sets castes to null and requests a fresh list when religion or mother
                // tongue is known. In that case the loop below finds null, the list opens empty
                // with the spinner, and onResult case 3 fills it. When neither is known, the
                // castes from the filter options are shown.
                listItems.clear();
                loadCastes();

                currentField = (TextView) findViewById(R.id.edit_caste);//Select the current field
                if (castes != null) {
                    for (Map.Entry<String, String> entry : castes.entrySet()) {
                        listItems.add(entry.getValue());
                    }
                }
                drawerMode = 1;
                filterEnabled = false;
                searchInput.setText("");
                searchInput.setHint("Caste (Optional)");
                searchInput.setTag("CASTE");
                initLettersOnlyFilter();
                break;
            case R.id.edit_education:
                AppHelper.getInstance().reportAnalytics(context, 3, null, "PersonalDetailsEducation");

                currentField = (TextView) findViewById(R.id.edit_education);//Select the current field
                listItems.clear();
                if (educations != null)
                    listItems.addAll(educations);
                drawerMode = 1;
                filterEnabled = false;
                searchInput.setText("");
                searchInput.setHint(getResources().getString(R.string.education_name) );
                searchInput.setTag("EDUCATION");
                initLettersOnlyFilter();
                break;
            case R.id.edit_occupation:
                AppHelper.getInstance().reportAnalytics(context, 3, null, "PersonalDetailsOccupation");

                currentField = (TextView) findViewById(R.id.edit_occupation);//Select the current field
                listItems.clear();
                if (occupations != null)
                    listItems.addAll(occupations);
                drawerMode = 1;
                filterEnabled = false;
                searchInput.setText("");
                searchInput.setHint(getResources().getString(R.string.occupation_name) );
                searchInput.setTag("OCCUPATION");
                initLettersOnlyFilter();
                break;
            // Income lists salary ranges in their stored order and sets plain text input. This
            // case does not install the letters-only filter itself.
            case R.id.edit_income:
                AppHelper.getInstance().reportAnalytics(context, 3, null, "PersonalDetailsIncome");

                currentField = (TextView) findViewById(R.id.edit_income);//Select the current field
                listItems.clear();
                if (salaries != null) {
                    for (Map.Entry<String, String> entry : salaries.entrySet()) {
                        listItems.add(entry.getValue());
                    }
                }
                drawerMode = 1;
                searchInput.setText("");
                searchInput.setHint(getResources().getString(R.string.salary_name) );
                searchInput.setTag("SALARY");
                searchInput.setInputType(InputType.TYPE_CLASS_TEXT);
                break;
            case R.id.edit_state:
                AppHelper.getInstance().reportAnalytics(context, 3, null, "PersonalDetailsState");

                currentField = (TextView) findViewById(R.id.edit_state);//Select the current field

                searchInput.setText("");
                searchInput.setHint(getResources().getString(R.string.state_name) );

                listItems.clear();
                if (states != null)
                    listItems.addAll(states.values());
                drawerMode = 1;
                searchInput.setTag("STATE");
                // The city label is made visible here because picking a state loads that state's
                // cities.
                cityView.setVisibility(View.VISIBLE);
                initLettersOnlyFilter();
                break;
            case R.id.edit_city:
                AppHelper.getInstance().reportAnalytics(context, 3, null, "PersonalDetailsCity");

                currentField = (TextView) findViewById(R.id.edit_city);//Select the current field
                searchInput.setText("");
                searchInput.setHint(getResources().getString(R.string.city_name) );

                listItems.clear();
                // While a city fetch is in flight, the list stays empty so the spinner shows until
                // onResult case 48 fills it. Without a fetch, the cities from the intent or the
                // last reply are listed.
                if (cities != null && cityFetching == 0)
                    listItems.addAll(cities.values());
                drawerMode = 1;
                searchInput.setTag("CITY");
                initLettersOnlyFilter();
                break;
            default:

                break;
        }

        // The keyboard is hidden for every click, including name and bio.
        AppHelper.getInstance().hideKeyboard(context);

        // The drawer wiring is rebuilt on every list click: a fresh adapter over the same
        // listItems, a fresh toggle, and new click listeners that replace the previous ones.
        if (drawerMode == 1) {
            final LinearLayout rightDrawerLayout = (LinearLayout) findViewById(R.id.right_drawer_layout);
            drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
            drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);
            drawerList = (ListView) findViewById(R.id.right_drawer);

            // The list's empty view doubles as the "No matches found" message that showNoMatches
            // and hideNoMatches update.
            TextView emptyText = (TextView) findViewById(android.R.id.empty);
            drawerList.setEmptyView(emptyText);

            drawerList.setTextFilterEnabled(true);

            // Mother tongue gets the adapter that draws a separator after the top entries. Every
            // other list field gets the plain adapter.
            if (v.getId() == R.id.edit_mother) {
                initMotherTongueAdapter();
                drawerList.setAdapter(motherTongueAdapter);
            } else if ((v.getId() == R.id.edit_caste || v.getId() == R.id.edit_occupation || v.getId() == R.id.edit_education || v.getId() == R.id.edit_religion || v.getId() == R.id.edit_state) || v.getId() == R.id.edit_city || v.getId() == R.id.edit_income || v.getId() == R.id.edit_height) {
                initDefaultAdapter();
                drawerList.setAdapter(defaultAdapter);
            }

            // On close, both watchers are removed so the next click's attachSearchWatcher does not
            // stack a second listener on searchInput. On open, the loading spinner shows only
            // while listItems is empty.
            drawerToggle = new android.support.v4.app.ActionBarDrawerToggle(this, drawerLayout, R.drawable.ic_drawer, R.string.drawer_open, R.string.drawer_close) {

                public void onDrawerClosed(View view) {
                    searchInput.removeTextChangedListener(motherTongueWatcher);
                    searchInput.removeTextChangedListener(searchWatcher);
                    searchButton.setVisibility(View.GONE);
                }

                public void onDrawerOpened(View view) {
                    if (listItems.size() > 0)
                        findViewById(R.id.progRightNavLoading).setVisibility(View.GONE);
                    else
                        findViewById(R.id.progRightNavLoading).setVisibility(View.VISIBLE);
                }
            };
            drawerLayout.setDrawerListener(drawerToggle);

            // The watcher is attached only after the adapter is set, because the watchers filter
            // through that adapter.
            attachSearchWatcher(v);

            // The search button appears only when filtering finds no match, and it takes the typed
            // text as the value. With tag "RELIGION" and typed "Xyz", currentField shows
            // edit_religion formatted with "Xyz", and religion becomes "Xyz".
            searchButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (drawerLayout.isDrawerOpen(rightDrawerLayout)) {
                        drawerLayout.closeDrawer(rightDrawerLayout);
                    }

                    AppHelper.getInstance().hideKeyboard(context);
                    String selectedItem = searchInput.getText().toString();
                    String searchKey = (currentField.getTag().toString().toLowerCase());

                    if (searchKey.equals("mothertongue"))
                        motherTongue = selectedItem;
                    else if (searchKey.equals("religion"))
                        religion = selectedItem;

                    int resourceId = getResources().getIdentifier("edit_" + searchKey, "string", getPackageName());
                    String valuesText = String.format(getString(resourceId), selectedItem);

                    currentField.setText(Html.fromHtml(valuesText));
                    searchButton.setVisibility(View.GONE);
                    AppHelper.getInstance().hideKeyboard(context);
                }
            });

            // Rows named in educationGroups or occupationGroups act as group headings. Clicking
            // one only makes that row unclickable, and no value is set.
            drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    String selectedItem = (String) parent.getItemAtPosition(position);

                    if ((currentField.getTag().equals("EDUCATIONDETAILS") && educationGroups != null && educationGroups.contains(selectedItem)) || (currentField.getTag().equals("OCCUPATIONDETAILS") && occupationGroups != null && occupationGroups.contains(selectedItem))) {
                        view.setClickable(Boolean.FALSE);
                        view.setFocusable(Boolean.FALSE);
                    } else {
                        setElidedText(currentField, selectedItem);

                        if (currentField.getTag() != null) {
                            // "Others" swaps the label for its free-text editor. For occupation,
                            // "Not Working" hides the income label and any other choice shows it
                            // again.
                            if (currentField.getTag().equals("CASTE") && selectedItem.equals("Others")) {
                                currentField.setVisibility(View.GONE);
                                casteEdit.setVisibility(View.VISIBLE);
                                casteEdit.setClickable(true);
                                casteEdit.requestFocus();
                            } else if (currentField.getTag().equals("EDUCATIONDETAILS") && selectedItem.equals("Others")) {
                                currentField.setVisibility(View.GONE);
                                educationEdit.setVisibility(View.VISIBLE);
                                educationEdit.requestFocus();
                            } else if (currentField.getTag().equals("OCCUPATIONDETAILS") && selectedItem.equals("Others")) {
                                currentField.setVisibility(View.GONE);
                                occupationEdit.setVisibility(View.VISIBLE);
                                occupationEdit.requestFocus();
                            } else if (currentField.getTag().equals("OCCUPATIONDETAILS") && selectedItem.equals("Not Working")) {
                                incomeView.setVisibility(View.GONE);
                            } else if (currentField.getTag().equals("OCCUPATIONDETAILS") && !selectedItem.equals("Not Working")) {
                                incomeView.setVisibility(View.VISIBLE);
                            }
                        }

                        String valueKey = (currentField.getTag().toString().toLowerCase());

                        if (valueKey.equals("mothertongue"))
                            motherTongue = selectedItem;
                        else if (valueKey.equals("religion"))
                            religion = selectedItem;

                        // Picking a state blanks the city label with an empty edit_city format and
                        // requests that state's cities.
                        if (currentField.getTag().equals("STATE")) {
                            int resourceCity = getResources().getIdentifier("edit_city", "string", getPackageName());
                            String valuesTextCity = String.format(getString(resourceCity), "");
                            cityView.setText(Html.fromHtml(valuesTextCity));

                            loadCities(selectedItem);
                        }

                        // The label ends up with the formatted resource text, replacing the
                        // shortened text set by setElidedText above.
                        int resourceId = getResources().getIdentifier("edit_" + valueKey, "string", getPackageName());
                        String valuesText = String.format(getString(resourceId), selectedItem);
                        currentField.setText(Html.fromHtml(valuesText));
                        if (drawerLayout.isDrawerOpen(rightDrawerLayout)) {
                            drawerLayout.closeDrawer(rightDrawerLayout);
                        }
                        AppHelper.getInstance().hideKeyboard(context);
                    }
                }
            });

            // A click while the drawer is open closes it. Otherwise the drawer opens only when a
            // network is available.
            if (drawerLayout.isDrawerOpen(rightDrawerLayout)) {
                drawerLayout.closeDrawer(rightDrawerLayout);
            } else if (AppHelper.getInstance().isNetworkAvailable(context)) {
                drawerLayout.openDrawer(rightDrawerLayout);
                drawerLayout.requestFocus();
            } else {
                AppHelper.getInstance().showToast(context, (getResources().getString(R.string.connect_internet)));
            }
        }
    }

    /**
     * An empty state name is ignored. Otherwise cities is set to null and cityFetching to 1 before
     * the request is posted, so a city click in the meantime lists nothing.
     */
    public void loadCities(String state) {
        if (!state.isEmpty()) {
            cityFetching = 1;
            final HashMap<String, String> params = new HashMap<String, String>();
            params.put("STATELIST", state);

            cities = null;

            TextView cityTextView = (TextView) findViewById(R.id.edit_city);
            if (lastState != null && !lastState.equals(state)) {
                cityTextView.setText("City");
            } else
                lastState = "";

            handler.post(new Runnable() {

                @Override
                public void run() {
                    ApiUrl obj_url;
                    int apiType = 48;

                    obj_url = new ApiUrl(1);

                    new ApiRequestTask(context, RequestParamsBuilder.buildParams(context, apiType, params), apiType, resultReceiver, obj_url.appendEndpoint(apiType)).execute(AppConfig.postMethod);
                }

            });
        }
    }

    /**
     * A view that is not focusable in touch mode cannot take focus, and the setError popup is only
     * shown on the focused view. Touch focus is therefore enabled just long enough to focus the
     * view and set the error, then restored.
     */
    public void showFieldError(TextView fieldTextView, String error) {
        Boolean focusable = fieldTextView.isFocusableInTouchMode();

        if (!focusable)
            fieldTextView.setFocusableInTouchMode(Boolean.TRUE);

        fieldTextView.requestFocus();
        fieldTextView.setError(error);

        if (!focusable)
            fieldTextView.setFocusableInTouchMode(Boolean.FALSE);
    }

    /**
     * Each value comes from whichever view of its pair is visible, using only the trimmed first
     * line of a label's text. The checks run in order and stop at the first failure: a label still
     * equal to its placeholder string, or a visible "Others" editor that is empty or only spaces,
     * counts as missing. Only when every check passes is anything stored or sent.
     */
    public void saveDetails() {
        String name = "";
        if(nameView.getVisibility() == View.VISIBLE){
            name = nameView.getText().toString().split("\n")[0].trim();
        }else if(nameEdit.getVisibility() == View.VISIBLE){
            name = nameEdit.getText().toString();
        }

        String bio = "";
        // While the bio label shows the placeholder (bioDefault is 1), the label is not read. bio
        // then stays "" unless the editor is visible.
        if(bioView.getVisibility() == View.VISIBLE && bioDefault == 0){
            bio = bioView.getText().toString().split("\n")[0].trim();
        }else if(bioEdit.getVisibility() == View.VISIBLE){
            bio = bioEdit.getText().toString();
        }

        String height = heightView.getText().toString().split("\n")[0].trim();
        String motherTongue = motherTongueView.getText().toString().split("\n")[0].trim();
        String religion = religionView.getText().toString().split("\n")[0].trim();

        String caste = "";
        String casteText = "";
        if(casteView.getVisibility() == View.VISIBLE){
            caste = casteView.getText().toString().split("\n")[0].trim();
        }else if(casteEdit.getVisibility() == View.VISIBLE){
            casteText = casteEdit.getText().toString();
        }

        String education = "";
        String educationText = "";
        if(educationView.getVisibility() == View.VISIBLE){
            education = educationView.getText().toString().split("\n")[0].trim();
        }else if(educationEdit.getVisibility() == View.VISIBLE){
                educationText = educationEdit.getText().toString();
        }
        // When the education editor is visible, education is also taken from it, so education and
        // educationText both hold the typed text.
        if(educationEdit.getVisibility() == View.VISIBLE){
            education = educationEdit.getText().toString();
        }

        String occupationText = "";
        String occupation = "";
        // occupation first takes editor text. The label check below overrides it when the label is
        // visible, and otherwise also copies the editor text into occupationText.
        if(occupationEdit.getVisibility() == View.VISIBLE){
            occupation = occupationEdit.getText().toString();
        }
        String income = "";
        if(incomeView.getVisibility() == View.VISIBLE){
            income = incomeView.getText().toString().split("\n")[0].trim();
        }
        if(occupationView.getVisibility() == View.VISIBLE){
            occupation = occupationView.getText().toString().split("\n")[0].trim();
        }else if(occupationEdit.getVisibility() == View.VISIBLE){
            occupationText = occupationEdit.getText().toString();
        }
        String marital = ((TextView) findViewById(R.id.edit_marital)).getText().toString().split("\n")[0].trim();
        String state = stateView.getText().toString().split("\n")[0].trim();
        String city = cityView.getText().toString().split("\n")[0].trim();

        String gender = this.gender;

        // Validation order fixes which field gets focus and the error first. A missing height is
        // reported before any other field.
        if(height.equals(getResources().getString(R.string.height))) {
            showFieldError(heightView, "Height is required!");
        }else if(motherTongue.equals(getResources().getString(R.string.mother_tongue))) {
            showFieldError(motherTongueView, getResources().getString(R.string.mother_tongue) + " is required!");
        }else if((casteEdit.getVisibility() == View.VISIBLE && (casteText.equals(getResources().getString(R.string.caste_name)) || casteText.length() == 0 || isBlank(casteText)))){
            showFieldError(casteEdit, getResources().getString(R.string.caste_name) + " is required!");
        }else if(religion.equals(getResources().getString(R.string.religion_name))) {
            showFieldError(religionView, getResources().getString(R.string.religion_name) + " is required!");
        }else if(educationView.getVisibility() == View.VISIBLE && education.equals(getResources().getString(R.string.education_name))) {
            showFieldError(educationView, getResources().getString(R.string.education_name) + " is required!");
        }else if(educationEdit.getVisibility() == View.VISIBLE && (education.equals(getResources().getString(R.string.education_name)) || education.length() == 0 || isBlank(education))) {
            showFieldError(educationEdit, getResources().getString(R.string.education_name) + " is required!");
        }else if(occupationView.getVisibility() == View.VISIBLE && occupation.equals(getResources().getString(R.string.occupation_name))) {
            showFieldError(occupationView, getResources().getString(R.string.occupation_name) + " is required!");
        }else if(occupationEdit.getVisibility() == View.VISIBLE && (occupation.equals(getResources().getString(R.string.occupation_name)) || occupation.length() == 0 || isBlank(occupation))) {
            showFieldError(occupationEdit, getResources().getString(R.string.occupation_name) + " is required!");
        }else if(state.equals("")) {
            showFieldError(stateView, getResources().getString(R.string.state_name) + " is required!");
        }else if(city.equals("")) {
            showFieldError(cityView, getResources().getString(R.string.city_name) + " is required!");
        }
        else {
            // The progress bar replaces the save label until onResult case 7 swaps them back.
            progressBar.setVisibility(View.VISIBLE);
            submitSaveView.setVisibility(View.GONE);

            casteEdit.setError(null);
            educationEdit.setError(null);
            occupationEdit.setError(null);

            intentData.put("NAME", name);
            intentData.put("MARITALSTATUS", marital);
            intentData.put("MOTHERTONGUE", motherTongue);
            intentData.put("RELIGION", religion);
            intentData.put("HEIGHT", height);

            // With the caste editor visible, the typed text is saved as the caste; otherwise the
            // label value is used.
            if (casteEdit.getVisibility() == View.VISIBLE)
                intentData.put("CASTE", casteText);
            else
                intentData.put("CASTE", caste);

            intentData.put("EDUCATIONDETAILS", education);
            intentData.put("OCCUPATIONDETAILS", occupation);
            intentData.put("INCOMEDETAILS", income);
            intentData.put("STATE", state);
            intentData.put("CITY", city);
            intentData.put("CASTETXT", casteText);
            intentData.put("EDUCATIONDETAILSTXT", educationText);
            intentData.put("OCCUPATIONDETAILSTXT", occupationText);
            intentData.put("BIO", bio);

            ContentValues contentValues = new ContentValues();
            // When city and state differ, preferences get "city,state" and the database gets
            // "city, state": city "A" and state "B" give "A,B" and "A, B". When they are equal,
            // only the state is stored.
            if (!city.equals(state)) {
                AppHelper.getInstance().saveString(context, 1, "MEMBER_LOCATION", city + "," + state);
                contentValues.put("LOCATION", (city + ", " + state));
            } else {
                AppHelper.getInstance().saveString(context, 1, "MEMBER_LOCATION", state);
                contentValues.put("LOCATION", state);
            }

            ProfileDao profileDao = new ProfileDao(context);
            contentValues.put("NAME", name);
            contentValues.put("MARITALSTATUS", marital);
            contentValues.put("MOTHERTONGUE", motherTongue);
            contentValues.put("RELIGION", religion);
            contentValues.put("HEIGHT", height);

            if (casteEdit.getVisibility() == View.VISIBLE)
                contentValues.put("CASTE", casteText);
            else
                contentValues.put("CASTE", caste);

            contentValues.put("EDUCATIONDETAILS", education);
            contentValues.put("OCCUPATIONDETAILS", occupation);
            contentValues.put("INCOMEDETAILS", income);
            contentValues.put("STATE", state);
            contentValues.put("CITY", city);
            contentValues.put("CASTEOTHERS", casteText);
            contentValues.put("EDUCATIONDETAILSOTHERS", educationText);
            contentValues.put("OCCUPATIONDETAILSOTHERS", occupationText);
            contentValues.put("BIO", bio);

            // The local record is updated by the member id kept in preferences, before the network
            // request is posted, so the local copy changes even if the save later fails.
            String id = AppHelper.getInstance().getStringValue(context, 1, "MEMBER_ID");
            profileDao.updateProfileRecord(id, contentValues);

            // MODE is added after the local save and goes to the server only as part of
            // intentData.
            intentData.put("MODE", "EDIT");

            if (AppHelper.getInstance().isNetworkAvailable(context)) {
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        ApiUrl obj_url;
                        int apiType = 7;

                        obj_url = new ApiUrl(1);

                        // The whole intentData map, including any original intent keys not
                        // overwritten above, becomes the save request's parameters. The reply is
                        // handled in onResult case 7.
                        new ApiRequestTask(context, RequestParamsBuilder.buildParams(context, apiType, intentData), apiType, resultReceiver, obj_url.appendEndpoint(apiType)).execute(AppConfig.postMethod);
                    }

                });
            } else {
                AppHelper.getInstance().showToast(context, (getResources().getString(R.string.connect_internet)));
            }
        }
    }

    /**
     * Runs only when religion or mother tongue is non-empty, yet both are put into the parameters,
     * so one of them may be null. castes is set to null so the caste drawer waits for onResult
     * case 3.
     */
    private void loadCastes() {
        if ((religion != null && !religion.isEmpty()) || (motherTongue != null && !motherTongue.isEmpty())) {
            final HashMap<String, String> params = new HashMap<String, String>();
            params.put("RELIGION", religion);
            params.put("MOTHERTONGUE", motherTongue);

            castes = null;

            handler.post(new Runnable() {

                @Override
                public void run() {
                    ApiUrl obj_url;
                    int apiType = 3;

                    obj_url = new ApiUrl(1);

                    new ApiRequestTask(context, RequestParamsBuilder.buildParams(context, apiType, params), apiType, resultReceiver, obj_url.appendEndpoint(apiType)).execute(AppConfig.postMethod);
                }

            });
        }
    }

    /**
     * The result codes handled here are the same numbers posted as apiType by onCreate,
     * loadCastes, saveDetails and loadCities. The raw JSON string is read from the result bundle,
     * logged, and parsed by ResponseParser with the matching code.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void onResult(int resultCode, Bundle resultData) {
        String rawJson = resultData.getString(AppConfig.apiOutputKey);
        AppHelper.getInstance().logError("API Result", rawJson);

        ByteArrayInputStream resultStream = new ByteArrayInputStream(rawJson.getBytes());

        ResponseParser apiParser = new ResponseParser();

        switch (resultCode) {
            case 2:
                FilterOptionsResponse filterOptionsResponse = (FilterOptionsResponse) apiParser.ObjParser(resultStream, 2);
                if (filterOptionsResponse != null) {
                    heights = filterOptionsResponse.HEIGHT;
                    maritalMale = filterOptionsResponse.MARITALMALE;
                    maritalFemale = filterOptionsResponse.MARITALFEMALE;
                    motherTongues = filterOptionsResponse.MOTHERTONGUE;
                    topMotherTongues = filterOptionsResponse.TOPMOTHERTONGUE;
                    castes = filterOptionsResponse.CASTE;
                    religions = filterOptionsResponse.RELIGION;
                    countries = filterOptionsResponse.COUNTRY;
                    occupations = filterOptionsResponse.OCCUPATION;
                    occupationGroups = filterOptionsResponse.OCCUPATIONGROUP;
                    educations = filterOptionsResponse.EDUCATION;
                    educationGroups = filterOptionsResponse.EDUCATIONGROUP;
                    states = filterOptionsResponse.STATELIST;
                    salaries = filterOptionsResponse.SALARY;

                    // Marks the first row after the top group: with 5 top entries, rows 0 to 4 are
                    // the top list and the separator is drawn on row 5.
                    topMotherTongueCount = topMotherTongues.size();

                    // When a drawer was opened before this reply arrived, listItems is refilled
                    // for the tag on searchInput and both adapters are notified.
                    if (searchInput.getTag() != null) {
                        if (defaultAdapter != null) defaultAdapter.clear();
                        listItems.clear();

                        if (searchInput.getTag().equals("HEIGHT"))
                            listItems.addAll(heights);
                        else if (searchInput.getTag().equals("MOTHERTONGUE")) {
                            if (motherTongues != null) {
                                for (Map.Entry<String, String> entry : motherTongues.entrySet()) {
                                    listItems.add(entry.getValue());
                                }
                            }
                        } else if (searchInput.getTag().equals("CASTE")) {
                            if (castes != null) {
                                for (Map.Entry<String, String> entry : castes.entrySet()) {
                                    listItems.add(entry.getValue());
                                }
                            }
                        } else if (searchInput.getTag().equals("OCCUPATION"))
                            listItems.addAll(occupations);
                        else if (searchInput.getTag().equals("EDUCATION"))
                            listItems.addAll(educations);
                        else if (searchInput.getTag().equals("COUNTRY"))
                            listItems.addAll(countries);
                        else if (searchInput.getTag().equals("RELIGION")) {
                            if (religions != null) {
                                for (Map.Entry<String, String> entry : religions.entrySet()) {
                                    listItems.add(entry.getValue());
                                }
                            }
                        }

                        if (defaultAdapter != null) defaultAdapter.notifyDataSetChanged();
                        if (motherTongueAdapter != null) motherTongueAdapter.notifyDataSetChanged();
                    }
                    findViewById(R.id.progRightNavLoading).setVisibility(View.GONE);
                }

                break;
            // The new caste list is kept in castes either way. listItems and the adapter are
            // refreshed only while the caste drawer is the current one.
            case 3:
                CasteListResponse castListResponse = (CasteListResponse) apiParser.ObjParser(resultStream, 3);
                castes = castListResponse.CASTE;

                if (searchInput.getTag() != null && searchInput.getTag().equals("CASTE")) {
                    defaultAdapter.clear();
                    listItems.clear();

                    if (castes != null) {
                        for (Map.Entry<String, String> entry : castes.entrySet()) {
                            listItems.add(entry.getValue());
                        }
                    }

                    defaultAdapter.notifyDataSetChanged();
                    findViewById(R.id.progRightNavLoading).setVisibility(View.GONE);
                }
                break;
            case 7:
                MemberInfoResponse memberResponse = (MemberInfoResponse) apiParser.ObjParser(resultStream, 7);

                // The progress bar is swapped back for the save label on every reply, so a failed
                // save leaves the screen open for another try.
                progressBar.setVisibility(View.GONE);
                submitSaveView.setVisibility(View.VISIBLE);

                // Success requires a parsed reply with a non-blank TOKENID and RESPONSECODE 1. Any
                // other reply changes nothing beyond the progress swap above.
                if (memberResponse != null && memberResponse.TOKENID != null && !memberResponse.TOKENID.trim().isEmpty() && memberResponse.RESPONSECODE == 1) {

                    HashMap<String, String> prefData = new HashMap<String, String>();
                    prefData.put("MEMBER_NAME", memberResponse.MEMBERNAME);
                    // Only the member name from the reply is written to preferences, and the left
                    // panel is refreshed if an instance exists.
                    AppHelper.getInstance().saveAll(context, 1, prefData);

                    AppHelper.getInstance().showToast(context, "Your info updated successfully!");

                    if (LeftPanelFragment.instance != null) {
                        LeftPanelFragment.instance.updateProfile();
                    }

                    // An "Others" value in intentData is replaced by the matching typed text, so
                    // the caller receives the real value. saveDetails put all three keys, so these
                    // gets are not null.
                    if (intentData.get("CASTE").equals("Others"))
                        intentData.put("CASTE", intentData.get("CASTETXT"));

                    if (intentData.get("EDUCATIONDETAILS").equals("Others"))
                        intentData.put("EDUCATIONDETAILS", intentData.get("EDUCATIONDETAILSTXT"));

                    if (intentData.get("OCCUPATIONDETAILS").equals("Others"))
                        intentData.put("OCCUPATIONDETAILS", intentData.get("OCCUPATIONDETAILSTXT"));

                    intent.putExtra("INTENTDATA", intentData);
                    setResult(RESULT_OK, intent);
                    // After setResult, the activity closes even when an inline editor is open.
                    finish();
                }

                break;
            case 48:
                // Cleared before parsing, so the city drawer lists again as soon as this reply has
                // been handled.
                cityFetching = 0;
                CityListResponse cityListResponse = (CityListResponse) apiParser.ObjParser(resultStream, 48);
                cities = cityListResponse.CITYLIST;

                defaultAdapter.clear();
                listItems.clear();

                if (cities != null) {
                    for (Map.Entry<String, String> entry : cities.entrySet()) {
                        listItems.add(entry.getValue());
                    }
                }

                defaultAdapter.notifyDataSetChanged();
                findViewById(R.id.progRightNavLoading).setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Only the space character counts as blank; tabs or newlines make the text non-blank. "" and "
     * " return true, " a" returns false.
     */
    private boolean isBlank(String txt) {
        boolean isBlank = true;
        for (int i = 0; i < txt.length(); i++) {
            if (txt.charAt(i) != ' ') {
                return false;
            }
        }
        return isBlank;
    }
    /**
     * Rejects an inserted chunk as a whole when any of its characters is not an ASCII letter or
     * space: pasting "ab1" inserts nothing, while typing "a" is kept. Returning source keeps the
     * input, and returning "" drops it.
     */
    private void initLettersOnlyFilter() {
        searchInput.setFilters(new InputFilter[]{
                new InputFilter() {
                    @Override
                    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                        if (!source.equals("") && (!source.toString().matches("[a-zA-Z ]+"))) {
                            return "";
                        }
                        return source;
                    }
                }
        });
    }

    /**
     * Rows reuse the recycled view when there is one. Item text is rendered as HTML, and items
     * containing "<b>" get a different text color from plain ones.
     */
    private void initDefaultAdapter() {
        defaultAdapter = new ArrayAdapter<String>(PersonalActivity.this,
                R.layout.drawer_list_item, android.R.id.text1, listItems) {
            @Override
            public View getView(int position, View view, ViewGroup parent) {

                View rowView = view;
                if (rowView == null) {
                    LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    rowView = inflater.inflate(R.layout.drawer_list_item, null);
                }
                TextView itemText = (TextView) rowView.findViewById(android.R.id.text1);
                // A null item is shown as an empty string.
                String item = getItem(position) != null ? getItem(position) : "";

                itemText.setText(Html.fromHtml(item));
                if (getItem(position).contains("<b>")) {
                    itemText.setTextColor(Color.parseColor("#282828"));
                } else {
                    itemText.setTextColor(Color.parseColor("#868686"));
                }
                itemText.setTypeface(AppHelper.appTypeface);

                return rowView;
            }
        };
    }

    /**
     * Same row reuse and HTML rendering as the default adapter, using the mother tongue row layout
     * that has a separator view.
     */
    private void initMotherTongueAdapter() {
        motherTongueAdapter = new ArrayAdapter<String>(PersonalActivity.this,
                R.layout.mothertonguelist, android.R.id.text1, listItems) {
            @Override
            public View getView(int position, View view, ViewGroup parent) {

                View rowView = view;
                if (rowView == null) {
                    LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    rowView = inflater.inflate(R.layout.mothertonguelist, null);
                }

                TextView itemText = (TextView) rowView.findViewById(android.R.id.text1);
                // Set the text content of the current item with an HTML-formatted string.

                itemText.setText(Html.fromHtml(getItem(position)));
                itemText.setTypeface(AppHelper.appTypeface);
                View separatorLine = rowView.findViewById(R.id.separator);

                // Position is the row's index in the adapter, so while a search filter is active
                // the separator sits at that index in the filtered rows.
                if (position == topMotherTongueCount)
                    separatorLine.setVisibility(View.VISIBLE);
                else
                    separatorLine.setVisibility(View.GONE);

                return rowView;
            }
        };
    }

    /**
     * Mother tongue gets the watcher that filters motherTongueAdapter; every other drawer gets the
     * one that filters defaultAdapter.
     */
    private void attachSearchWatcher(View v) {
        if (v.getId() == R.id.edit_mother)
            searchInput.addTextChangedListener(motherTongueWatcher);
        else
            searchInput.addTextChangedListener(searchWatcher);
    }

    private void createSearchWatcher() {
        searchWatcher = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

                // ArrayAdapter's filter matches items whose lower-cased text starts with the typed
                // text or has a word starting with it, so the typed text is lower-cased the same
                // way.
                final String charSequence = searchInput.getText().toString().toLowerCase(Locale.getDefault());
                defaultAdapter.getFilter().filter(charSequence, new Filter.FilterListener() {

                    @Override
                    public void onFilterComplete(int count) {
                        // For the listed tags, zero matches shows the search button for free text
                        // entry along with "No matches found". Any match hides both, and empty
                        // text or any other tag only hides the button.
                        if (!charSequence.isEmpty()) {
                            if (currentField.getTag().equals("CASTE") || currentField.getTag().equals("RELIGION") || currentField.getTag().equals("EDUCATIONDETAILS") || currentField.getTag().equals("OCCUPATIONDETAILS") || currentField.getTag().equals("HEIGHT") || currentField.getTag().equals("STATE") || currentField.getTag().equals("CITY")) {
                                if (count == 0) {
                                    searchButton.setVisibility(View.VISIBLE);
                                    showNoMatches();
                                } else {
                                    searchButton.setVisibility(View.GONE);
                                    hideNoMatches();
                                }
                            } else
                                searchButton.setVisibility(View.GONE);
                        } else
                            searchButton.setVisibility(View.GONE);
                    }
                });
            }
        };
    }

    private void createMotherTongueWatcher(){
        motherTongueWatcher = new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {

                // Same lower-cased prefix filtering, applied to motherTongueAdapter.
                final String charSequence = searchInput.getText().toString().toLowerCase(Locale.getDefault());
                motherTongueAdapter.getFilter().filter(charSequence, new Filter.FilterListener() {

                    @Override
                    public void onFilterComplete(int count) {
                        // Zero matches for the mother tongue field shows the search button and the
                        // message, and any match hides both. Empty text hides the button and still
                        // calls showNoMatches.
                        if (!charSequence.isEmpty()) {
                            if (currentField.getTag().equals("MOTHERTONGUE")) {

                                if (count == 0) {
                                    searchButton.setVisibility(View.VISIBLE);
                                    showNoMatches();
                                } else {
                                    searchButton.setVisibility(View.GONE);
                                    hideNoMatches();
                                }
                            } else {
                                searchButton.setVisibility(View.GONE);
                                showNoMatches();
                            }
                        } else {
                            searchButton.setVisibility(View.GONE);
                            showNoMatches();
                        }
                    }
                });
            }
        };
    }

    private void showNoMatches(){
        // The empty view is the android.R.id.empty TextView attached in onClick, so this needs a
        // drawer to have been set up first. The ListView shows it only while the adapter is empty.
        TextView emptyText = (TextView) drawerList.getEmptyView();
        emptyText.setText("No matches found");
        emptyText.setVisibility(View.VISIBLE);
    }

    private void hideNoMatches(){
        // Hides the no-match text directly. This runs after a filter that found matches, when the
        // list itself is showing rows.
        TextView emptyText = (TextView) drawerList.getEmptyView();
        emptyText.setVisibility(View.GONE);
    }
}
