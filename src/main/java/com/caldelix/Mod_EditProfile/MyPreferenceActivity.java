/*
 * Every screen value passes through the preferences map, keyed as in keys. onCreate seeds it from
 * the local cache. A request 37 reply overwrites it, and setPreference changes it when an item is
 * picked in the drawer. showValues then draws it into the nine field views. A field click sets
 * currentKey and calls showList, which builds the drawer adapter from whichever option lists have
 * arrived. onResult stores those lists and reruns showValues and showList, so a drawer opened
 * while loading fills in later. Saving checks the age and height ranges, writes the cache and then
 * posts request 36; the screen closes only on RESPONSECODE 1.
 */
package com.caldelix.Mod_EditProfile;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.DrawerLayout;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.caldelix.AppHelper;
import com.caldelix.BaseActivity;
import com.caldelix.R;
import com.caldelix.config.AppConfig;
import com.caldelix.database.PreferenceDao;
import com.caldelix.httpservice.ApiRequestTask;
import com.caldelix.httpservice.ApiUrl;
import com.caldelix.httpservice.OverrideResultReceiver;
import com.caldelix.httpservice.RequestParamsBuilder;
import com.caldelix.response.ActionStatusResponse;
import com.caldelix.response.CityListResponse;
import com.caldelix.response.FilterOptionsResponse;
import com.caldelix.response.ResponseParser;
import com.caldelix.response.SearchPreferencesResponse;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;

/**
 * Partner preference editor (Settings row set_my_profile, mailer link L=MP). It loads the saved
 * search preferences (request 37), lets the member pick age, height, religion, mother tongue,
 * education, state and city from right-drawer lists (options of request 2, cities of request 48),
 * keeps them in the mypreference table and saves them with request 36.
 * Heights travel as the position of the entry in the HEIGHT list of request 2.
 */
public class MyPreferenceActivity extends BaseActivity implements View.OnClickListener, OverrideResultReceiver.ResultListener {
    Context context;
    /**
     * These two swap visibility while a save request is in flight.
     */
    TextView currentField, submitSaveView;
    ProgressBar progressBar;
    EditText searchInput;
    /**
     * This is the key of the field last clicked and drives showList and setPreference. It is null
     * until the first click, which onResult checks before refreshing the list.
     */
    String currentKey;

    //Drawer layout objects
    private DrawerLayout drawerLayout;
    private LinearLayout rightDrawerLayout;
    private ListView drawerList;
    ArrayAdapter<String> listAdapter;
    /**
     * showList rebuilds this list for each field, and the adapter gets a copy of it, so clearing
     * it later leaves the shown and filtered rows alone.
     */
    private ArrayList<String> listItems = new ArrayList<String>();

    //Api service
    private Handler handler;
    private OverrideResultReceiver resultReceiver;

    //Preference values under the keys of request 37, sent back as they are with request 36
    private HashMap<String, String> preferences = new HashMap<String, String>();
    /**
     * The keys, fieldIds, labelIds, hintIds and analyticsKeys arrays are parallel: index i in each
     * is the same field, so reordering one alone mismatches views, labels and stored keys.
     */
    private final String[] keys = {"STAGE", "ENDAGE", "STHEIGHT", "ENDHEIGHT", "RELIGION", "MOTHERTONGUE", "EDUCATION", "STATE", "CITY"};
    private final int[] fieldIds = {R.id.pref_age_from, R.id.pref_age_to, R.id.pref_height_from, R.id.pref_height_to,
            R.id.pref_religion, R.id.pref_mother, R.id.pref_education, R.id.pref_state, R.id.pref_city};
    /**
     * Each label is used as a format string with the display value as its argument, in showValues.
     */
    private final int[] labelIds = {R.string.pref_age_from, R.string.pref_age_to, R.string.pref_height_from, R.string.pref_height_to,
            R.string.pref_religion, R.string.pref_mothertongue, R.string.pref_education, R.string.pref_state, R.string.pref_city};
    private final int[] hintIds = {R.string.age, R.string.age, R.string.height, R.string.height,
            R.string.religion_name, R.string.mother_tongue, R.string.education_name, R.string.state_name, R.string.city_name};
    private final String[] analyticsKeys = {"EditPreferenceAge", "EditPreferenceAge", "EditPreferenceHeight", "EditPreferenceHeight",
            "EditPreferenceReligion", "EditPreferenceMT", "EditPreferenceEducation", "EditPreferenceState", "EditPreferenceCity"};

    //Option lists
    public ArrayList<String> heights, educations, educationGroups;
    /**
     * Only the values of these maps are listed and stored; LinkedHashMap keeps the server's order.
     */
    public LinkedHashMap<String, String> motherTongues, topMotherTongues, religions, states, cities;
    /**
     * With -1 no row index matches, so no separator is shown when there is no top list.
     */
    int topMotherTongueCount = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        context = this;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_preference);
        setupActionBar(getResources().getString(R.string.title_activity_my_preference), 0);

        // All field clicks reach onClick, which finds the field's index by its view id.
        for (int id : fieldIds)
            findViewById(id).setOnClickListener(this);
        findViewById(R.id.save_preference).setOnClickListener(this);

        progressBar = (ProgressBar) findViewById(R.id.submit_progress);
        submitSaveView = (TextView) findViewById(R.id.submit_save);
        searchInput = (EditText) findViewById(R.id.inputSearch);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        rightDrawerLayout = (LinearLayout) findViewById(R.id.right_drawer_layout);
        drawerList = (ListView) findViewById(R.id.right_drawer);
        drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);
        drawerList.setEmptyView(findViewById(android.R.id.empty));
        drawerList.setTextFilterEnabled(true);

        drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter holds display strings, so this text becomes the stored value, except
                // for heights.
                String selectedItem = (String) parent.getItemAtPosition(position);
                // Group headings of the education list cannot be picked.
                if (currentKey.equals("EDUCATION") && educationGroups != null && educationGroups.contains(selectedItem))
                    return;
                setPreference(currentKey, selectedItem);
                if (drawerLayout.isDrawerOpen(rightDrawerLayout)) {
                    drawerLayout.closeDrawer(rightDrawerLayout);
                }
                AppHelper.getInstance().hideKeyboard(context);
            }
        });

        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // listAdapter is null until a field is first clicked, so typing before that
                // filters nothing.
                if (listAdapter == null)
                    return;
                final String charSequence = searchInput.getText().toString().toLowerCase(Locale.getDefault());
                listAdapter.getFilter().filter(charSequence, new Filter.FilterListener() {
                    @Override
                    public void onFilterComplete(int count) {
                        TextView emptyText = (TextView) drawerList.getEmptyView();
                        // The empty view is only for a search that matched nothing; an empty list
                        // while loading shows the loading view instead.
                        if (!charSequence.isEmpty() && count == 0) {
                            emptyText.setText("No matches found");
                            emptyText.setVisibility(View.VISIBLE);
                        } else
                            emptyText.setVisibility(View.GONE);
                    }
                });
            }
        });

        // The cached preferences are shown until the server's answer replaces them.
        String memberId = AppHelper.getInstance().getStringValue(context, 1, "MEMBER_ID");
        // Column 0 is skipped and the other columns are keyed by their column names, so those
        // names must equal the keys. NULL becomes "", which shows as Any.
        Cursor cursor = new PreferenceDao(context).query(memberId);
        if (cursor.moveToFirst()) {
            for (int i = 1; i < cursor.getColumnCount(); i++)
                preferences.put(cursor.getColumnName(i), cursor.isNull(i) ? "" : cursor.getString(i));
        }
        cursor.close();
        // Heights show as Any here because heights is still null until request 2 answers.
        showValues();

        handler = new Handler();
        resultReceiver = new OverrideResultReceiver(handler);
        resultReceiver.setListener(this);

        //If network available call webservices: the saved preferences and the option lists
        if (AppHelper.getInstance().isNetworkAvailable(context)) {
            // Both replies arrive through onResult in either order. Case 2 redraws the values and
            // case 37 uses whatever height list is present.
            sendRequest(37, new HashMap<String, String>());
            sendRequest(2, null);
        } else
            AppHelper.getInstance().showToast(context, (getResources().getString(R.string.connect_internet)));

        AppHelper.getInstance().applyFont(context, getWindow().getDecorView().getRootView());
    }

    private void sendRequest(final int apiType, final HashMap<String, String> params) {
        // The request is built in a Runnable posted to handler, so it runs after the current
        // callback returns. Its reply comes back to onResult with apiType as resultCode.
        handler.post(new Runnable() {
            @Override
            public void run() {
                ApiUrl obj_url = new ApiUrl(1);
                new ApiRequestTask(context, RequestParamsBuilder.buildParams(context, apiType, params), apiType, resultReceiver, obj_url.appendEndpoint(apiType)).execute(AppConfig.postMethod);
            }
        });
    }

    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(rightDrawerLayout))
            drawerLayout.closeDrawer(rightDrawerLayout);
        else
            super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.save_preference) {
            AppHelper.getInstance().reportAnalytics(context, 3, null, "EditPreferenceSave");
            if (AppHelper.getInstance().isNetworkAvailable(context))
                savePreferences();
            else
                AppHelper.getInstance().showToast(context, (getResources().getString(R.string.connect_internet)));
            return;
        }

        // A linear search over fieldIds; the matching index selects the key, hint and analytics
        // name.
        for (int i = 0; i < fieldIds.length; i++) {
            if (fieldIds[i] == v.getId()) {
                AppHelper.getInstance().reportAnalytics(context, 3, null, analyticsKeys[i]);
                currentKey = keys[i];
                currentField = (TextView) v;
                searchInput.setText("");
                searchInput.setHint(getResources().getString(hintIds[i]));
                showList();
                AppHelper.getInstance().hideKeyboard(context);
                // Clicking a field while the drawer is open only closes it. Opening needs a
                // network even when the lists are already loaded.
                if (drawerLayout.isDrawerOpen(rightDrawerLayout)) {
                    drawerLayout.closeDrawer(rightDrawerLayout);
                } else if (AppHelper.getInstance().isNetworkAvailable(context)) {
                    drawerLayout.openDrawer(rightDrawerLayout);
                    drawerLayout.requestFocus();
                } else {
                    AppHelper.getInstance().showToast(context, (getResources().getString(R.string.connect_internet)));
                }
                break;
            }
        }
    }

    /**
     * Fills the drawer list for the current field. The loading view stays up while the list is
     * empty, that is until the options (request 2) or the cities (request 48) arrive.
     */
    private void showList() {
        listItems.clear();
        // Ages 18 to 70 inclusive make 53 local rows, so this list never shows the loading view.
        if (currentKey.equals("STAGE") || currentKey.equals("ENDAGE")) {
            for (int age = 18; age <= 70; age++)
                listItems.add(String.valueOf(age));
        } else if (currentKey.equals("STHEIGHT") || currentKey.equals("ENDHEIGHT")) {
            if (heights != null)
                listItems.addAll(heights);
        } else if (currentKey.equals("RELIGION")) {
            if (religions != null)
                listItems.addAll(religions.values());
        } else if (currentKey.equals("MOTHERTONGUE")) {
            // Top mother tongues first, then the rest without repeats; a separator follows the top
            // entries.
            if (topMotherTongues != null)
                listItems.addAll(topMotherTongues.values());
            // For example, with 3 top entries and a full map of 10 that repeats 2 of them, the
            // list has 3 + 8 = 11 rows.
            if (motherTongues != null) {
                for (String motherTongue : motherTongues.values()) {
                    if (!listItems.contains(motherTongue))
                        listItems.add(motherTongue);
                }
            }
        } else if (currentKey.equals("EDUCATION")) {
            if (educations != null)
                listItems.addAll(educations);
        } else if (currentKey.equals("STATE")) {
            if (states != null)
                listItems.addAll(states.values());
        } else if (currentKey.equals("CITY")) {
            if (cities != null)
                listItems.addAll(cities.values());
        }

        final boolean motherTongueList = currentKey.equals("MOTHERTONGUE");
        final int itemLayout = motherTongueList ? R.layout.mothertonguelist : R.layout.drawer_list_item;
        // The data is copied, and rows are drawn with the layout chosen above.
        listAdapter = new ArrayAdapter<String>(MyPreferenceActivity.this, itemLayout, android.R.id.text1, new ArrayList<String>(listItems)) {
            @Override
            public View getView(int position, View view, ViewGroup parent) {
                View rowView = view;
                // A recycled row is reused; new rows are inflated with no parent.
                if (rowView == null) {
                    LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    rowView = inflater.inflate(itemLayout, null);
                }
                TextView itemText = (TextView) rowView.findViewById(android.R.id.text1);
                String item = getItem(position) != null ? getItem(position) : "";

                // Items are rendered as HTML so that markup such as <b> is displayed.
                itemText.setText(Html.fromHtml(item));
                itemText.setTypeface(AppHelper.appTypeface);
                // The row at index topMotherTongueCount, the first after the top entries, shows
                // its separator: with 3 top entries that is row 3, the fourth. Colours and
                // visibility are set on every bind because rows are recycled.
                if (motherTongueList) {
                    rowView.findViewById(R.id.separator).setVisibility(position == topMotherTongueCount ? View.VISIBLE : View.GONE);
                } else if (item.contains("<b>")) {
                    // Items containing "<b>" are drawn darker than the rest.
                    itemText.setTextColor(Color.parseColor("#282828"));
                } else {
                    itemText.setTextColor(Color.parseColor("#868686"));
                }
                return rowView;
            }
        };
        drawerList.setAdapter(listAdapter);
        // This hides any "No matches found" left from a previous field's search.
        drawerList.getEmptyView().setVisibility(View.GONE);
        // For example, opening City right after a state change shows loading until request 48
        // answers.
        findViewById(R.id.progRightNavLoading).setVisibility(listItems.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * Takes a picked item as the value of a field. A height is kept as its position in the height
     * list. A new state clears the city and fetches that state's cities.
     */
    private void setPreference(String key, String selectedItem) {
        String value = selectedItem;
        // A height is stored as its index: picking the entry at index 4 stores "4". Other fields
        // store the shown text.
        if (key.equals("STHEIGHT") || key.equals("ENDHEIGHT"))
            value = String.valueOf(heights.indexOf(selectedItem));

        // Only a different state clears the city, so picking the same state again keeps it.
        // Setting cities to null makes the City drawer show loading.
        if (key.equals("STATE") && !selectedItem.equals(preferences.get("STATE"))) {
            preferences.put("CITY", "");
            cities = null;
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("STATELIST", selectedItem);
            sendRequest(48, params);
        }
        // This put comes after the comparison so that the comparison sees the old state.
        preferences.put(key, value);
        showValues();
    }

    /**
     * Shows each value first and its label on the next line, or "Any" when no value is set. Heights
     * are shown once the height list has arrived.
     */
    private void showValues() {
        for (int i = 0; i < keys.length; i++) {
            String value = preferences.get(keys[i]);
            // The stored index is turned back into text. "4" shows heights.get(4) once the list is
            // loaded; before that, or when out of range, it shows Any.
            if ((keys[i].equals("STHEIGHT") || keys[i].equals("ENDHEIGHT")) && value != null && !value.isEmpty()) {
                int position = Integer.parseInt(value);
                value = (heights != null && position >= 0 && position < heights.size()) ? heights.get(position) : "";
            }
            if (value == null || value.isEmpty())
                value = getResources().getString(R.string.pref_any);
            TextView field = (TextView) findViewById(fieldIds[i]);
            // Clearing the error here removes a range error from savePreferences whenever any
            // value changes.
            field.setText(Html.fromHtml(String.format(getString(labelIds[i]), value)));
            field.setError(null);
        }
    }

    private boolean isRange(String from, String to) {
        // An empty or missing side passes: "25" to "30" passes, "30" to "25" fails. Heights are
        // compared as list positions.
        return from == null || from.isEmpty() || to == null || to.isEmpty() || Integer.parseInt(from) <= Integer.parseInt(to);
    }

    /**
     * Stores the preferences in the mypreference table (update, else insert) under the member id.
     */
    private void cachePreferences() {
        String memberId = AppHelper.getInstance().getStringValue(context, 1, "MEMBER_ID");
        ContentValues contentValues = new ContentValues();
        contentValues.put("MEMBERID", memberId);
        // Ages and heights go into integer columns, or NULL when empty. The text fields go in as
        // they are, possibly null. COUNTRY is included although no field edits it; its value comes
        // from request 37 or the cache.
        for (String key : new String[]{"STAGE", "ENDAGE", "STHEIGHT", "ENDHEIGHT"}) {
            String value = preferences.get(key);
            if (value == null || value.isEmpty())
                contentValues.putNull(key);
            else
                contentValues.put(key, Integer.valueOf(value));
        }
        for (String key : new String[]{"RELIGION", "MOTHERTONGUE", "EDUCATION", "COUNTRY", "STATE", "CITY"})
            contentValues.put(key, preferences.get(key));

        PreferenceDao preferenceDao = new PreferenceDao(context);
        // An update count of 0 means no row exists yet for this member, so one is inserted.
        if (preferenceDao.update(contentValues, memberId) == 0)
            preferenceDao.insert(contentValues);
    }

    public void savePreferences() {
        // Only the first failing range is flagged; the next showValues clears it.
        if (!isRange(preferences.get("STAGE"), preferences.get("ENDAGE"))) {
            ((TextView) findViewById(R.id.pref_age_to)).setError(getResources().getString(R.string.pref_range_error));
        } else if (!isRange(preferences.get("STHEIGHT"), preferences.get("ENDHEIGHT"))) {
            ((TextView) findViewById(R.id.pref_height_to)).setError(getResources().getString(R.string.pref_range_error));
        } else {
            // The progress bar replaces the save label until result 36 comes back.
            progressBar.setVisibility(View.VISIBLE);
            submitSaveView.setVisibility(View.GONE);

            // The table is written before the reply, so it holds the edits even when the server
            // refuses the save.
            cachePreferences();

            HashMap<String, String> params = new HashMap<String, String>();
            for (String key : new String[]{"STAGE", "ENDAGE", "STHEIGHT", "ENDHEIGHT", "RELIGION", "MOTHERTONGUE", "EDUCATION", "COUNTRY", "STATE", "CITY"})
                params.put(key, preferences.get(key) == null ? "" : preferences.get(key));
            sendRequest(36, params);
        }
    }

    private static String text(Integer value) {
        // A null number becomes "", which showValues shows as Any.
        return value == null ? "" : value.toString();
    }

    /**
     * resultCode is the apiType given to ApiRequestTask: 2 is option lists, 36 is save, 37 is the
     * saved preferences and 48 is cities.
     */
    @Override
    public void onResult(int resultCode, Bundle resultData) {
        String rawJson = resultData.getString(AppConfig.apiOutputKey);
        AppHelper.getInstance().logError("API Result", rawJson);

        // The reply text is turned into bytes with the platform's default charset for the parser.
        ByteArrayInputStream resultStream = new ByteArrayInputStream(rawJson.getBytes());
        ResponseParser apiParser = new ResponseParser();

        switch (resultCode) {
            case 2:
                FilterOptionsResponse filterOptionsResponse = (FilterOptionsResponse) apiParser.ObjParser(resultStream, 2);
                if (filterOptionsResponse != null) {
                    // All option lists are replaced together, and topMotherTongueCount is derived
                    // from the top map's size.
                    heights = filterOptionsResponse.HEIGHT;
                    motherTongues = filterOptionsResponse.MOTHERTONGUE;
                    topMotherTongues = filterOptionsResponse.TOPMOTHERTONGUE;
                    religions = filterOptionsResponse.RELIGION;
                    educations = filterOptionsResponse.EDUCATION;
                    educationGroups = filterOptionsResponse.EDUCATIONGROUP;
                    states = filterOptionsResponse.STATELIST;
                    topMotherTongueCount = topMotherTongues != null ? topMotherTongues.size() : -1;

                    // Redrawing here lets heights stored as positions show as text.
                    showValues();
                    // This refreshes an open list so that a drawer opened while loading fills in.
                    if (currentKey != null)
                        showList();
                }
                break;
            case 37:
                SearchPreferencesResponse searchPreferences = (SearchPreferencesResponse) apiParser.ObjParser(resultStream, 37);
                if (searchPreferences != null) {
                    // The server's values, including COUNTRY, replace the cached ones and are
                    // written back by cachePreferences.
                    preferences.put("STAGE", text(searchPreferences.STAGE));
                    preferences.put("ENDAGE", text(searchPreferences.ENDAGE));
                    preferences.put("STHEIGHT", text(searchPreferences.STHEIGHT));
                    preferences.put("ENDHEIGHT", text(searchPreferences.ENDHEIGHT));
                    preferences.put("RELIGION", searchPreferences.RELIGION);
                    preferences.put("MOTHERTONGUE", searchPreferences.MOTHERTONGUE);
                    preferences.put("EDUCATION", searchPreferences.EDUCATION);
                    preferences.put("COUNTRY", searchPreferences.COUNTRY);
                    preferences.put("STATE", searchPreferences.STATE);
                    preferences.put("CITY", searchPreferences.CITY);
                    // The city list for the saved state arrives with this reply, so City works
                    // without request 48.
                    cities = searchPreferences.CITYLIST;

                    cachePreferences();
                    showValues();
                    if (currentKey != null && currentKey.equals("CITY"))
                        showList();
                }
                break;
            case 48:
                CityListResponse cityListResponse = (CityListResponse) apiParser.ObjParser(resultStream, 48);
                if (cityListResponse != null) {
                    cities = cityListResponse.CITYLIST;
                    // These are the cities of the newly picked state; if another field is open,
                    // they are only stored.
                    if (currentKey != null && currentKey.equals("CITY"))
                        showList();
                }
                break;
            case 36:
                // The reply carries MESSAGE and RESPONSECODE only, the shape of type 27.
                ActionStatusResponse saveResponse = (ActionStatusResponse) apiParser.ObjParser(resultStream, 27);
                // The controls are restored for any reply. On success the screen closes with a
                // slide; otherwise a server MESSAGE is shown as a toast, and a null reply shows
                // nothing more.
                progressBar.setVisibility(View.GONE);
                submitSaveView.setVisibility(View.VISIBLE);
                if (saveResponse != null && saveResponse.RESPONSECODE == 1) {
                    AppHelper.getInstance().showToast(context, "Your preferences updated successfully!");
                    finish();
                    overridePendingTransition(R.anim.left_slide_in, R.anim.left_slide_out);
                } else if (saveResponse != null && saveResponse.MESSAGE != null) {
                    AppHelper.getInstance().showToast(context, saveResponse.MESSAGE);
                }
                break;
        }
    }
}
