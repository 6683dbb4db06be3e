/*
 * Runs a signup form that also serves as a profile editor when the MODE extra is "EDIT". onCreate
 * reads the intent extras, works out the date-of-birth bounds, prefills and hides fields from a
 * tag-keyed map, and posts request 2 to load every option list. Tapping a picker field goes
 * through layoutClick, which fills the shared drawerItems list, points activeField at that field
 * and opens a searchable right-side drawer. Picking a row writes the value back through
 * setFieldValue and can trigger a caste (3) or city (48) request. Each reply arrives in onResult
 * keyed by request code, as does request 7, which validateForm sends to register or save the
 * profile.
 */
package com.caldelix.Mod_Registration;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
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
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.caldelix.AppHelper;
import com.caldelix.LeftPanelFragment;
import com.caldelix.Mod_Misc.AboutAppActivity;
import com.caldelix.R;
import com.caldelix.config.AppConfig;
import com.caldelix.config.GcmRegistration;
import com.caldelix.httpservice.ApiRequestTask;
import com.caldelix.httpservice.ApiUrl;
import com.caldelix.httpservice.OverrideResultReceiver;
import com.caldelix.httpservice.RequestParamsBuilder;
import com.caldelix.response.CasteListResponse;
import com.caldelix.response.CityListResponse;
import com.caldelix.response.FilterOptionsResponse;
import com.caldelix.response.MemberInfoResponse;
import com.caldelix.response.ResponseParser;

import java.io.ByteArrayInputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class RegistrationActivity extends com.caldelix.BaseActivity2 implements OverrideResultReceiver.ResultListener {
    /**
     * Used to post every API request and to back resultReceiver. It is only created near the end
     * of onCreate, so loadCities, loadCasteOptions and validateForm rely on onCreate having
     * finished.
     */
    private Handler handler;
    /**
     * Delivers each API reply to onResult, because this activity registers itself as the
     * receiver's listener.
     */
    private OverrideResultReceiver resultReceiver;

    /**
     * Initial values keyed by the tag of a view inside content_frame. The keys GENDER and
     * MARIALSTATUSSHOWERR are also read directly while other entries are being applied.
     */
    private HashMap<String, String> prefillData;
    EditText educationEdit;
    EditText occupationEdit;

    /**
     * Built from the "fbdata" extra. When parsing fails part way, the catch block puts empty JSON
     * values into whichever of these three objects were never set, so later toString and has calls
     * work on them.
     */
    private JSONObject fbData;
    private JSONObject fbMeInfo;
    private JSONArray fbPictures;
    private String fbUid;
    private String fbPermission;
    private String fbAccessToken;
    private String fbTokenExpiry;

    /**
     * The form field the drawer is currently filling. layoutClick sets it, and the drawer row
     * listener, the search filter callback and submitButton all read it and its tag.
     */
    TextView activeField;
    RadioButton maleRadio, femaleRadio;
    private TextView genderText;
    /**
     * Starts at 1 and changes through the radio buttons, a GENDER prefill entry or applyEditMode.
     * It chooses the marital-status list and which upper DOB bound the picker and validateForm
     * use.
     */
    public int gender = 1;
    private DrawerLayout drawerLayout;
    private ListView rightDrawer;
    private android.support.v4.app.ActionBarDrawerToggle drawerToggle;
    Button submitButton;

    private EditText dobEdit;

    /**
     * Holds the chosen date of birth. It is set by the DOB prefill and by dateListener. Until then
     * it holds the current time, which lies after both upper bounds, and validateForm compares its
     * millis against those bounds.
     */
    private Calendar calendar;
    private int currentYear;

    /**
     * minDobMillis and minimumDobMillis both hold the earliest allowed birth date. The first
     * limits the picker and the second is used for validation. The two max values are the latest
     * allowed birth date for each gender.
     */
    private long minDobMillis, maxDobMillisMale, maxDobMillisFemale, minimumDobMillis;

    /**
     * Set only by the dialog's Done button and cleared right after the date is written.
     * dateListener does nothing while it is false, so only the Done path changes the field.
     */
    private boolean dobPickerActive = false;

    Context context;

    /**
     * Both adapters are built over drawerItems and are created again each time the drawer opens.
     * motherTongueAdapter is used only for the mother tongue picker.
     */
    ArrayAdapter<String> optionsAdapter;
    ArrayAdapter<String> motherTongueAdapter;

    /**
     * Option lists filled from the request 2 reply in onResult. They stay null until that reply
     * arrives, which is why layoutClick checks each one before copying it into drawerItems.
     */
    public ArrayList<String> heights, maritalOptions, maritalMale, maritalFemale, countries, occupations, educations, occupationGroups, educationGroups;
    public HashMap<String, String> motherTongues, religions, castes, topMotherTongues;
    public LinkedHashMap<String, String> states, cityMap, salaryMap;


    /**
     * Either "" for a new signup or "EDIT" for editing a profile. onCreate turns a missing extra
     * into "", so the many mode.equals calls never see null.
     */
    private String mode = "";

    /**
     * The filter box at the top of the drawer. Its tag names the list being shown (HEIGHT, CASTE,
     * CITY and so on), and onResult reads that tag to refill the open drawer when its data arrives
     * late.
     */
    private EditText searchInput;

    /**
     * Set to false while request 7 is in flight so that repeated taps on the create button return
     * early. It is set back to true when the code 7 reply is handled, whether or not it succeeded.
     */
    private boolean canSubmit = true;

    /**
     * Maps the field tag plus a shortened display label to the full value. For example, the tag
     * "Caste" plus a 25-character label maps to the original 30-character string, and validateForm
     * sends that string instead of the label.
     */
    private HashMap<String, String> truncatedLabels = new HashMap<String, String>();
    /**
     * In EDIT mode it carries the submitted values back to the calling activity under
     * MEMBERPROFILEINFO.
     */
    private Intent resultIntent = new Intent();

    /**
     * The single list behind both drawer adapters. Each picker case and each onResult branch
     * clears it and refills it.
     */
    private ArrayList<String> drawerItems = new ArrayList<String>();

    private TextView salaryView;
    /**
     * Stays -1 until request 2 returns, then holds the number of top mother tongues.
     * motherTongueAdapter shows its separator on the row at that position, which is the first row
     * after the top entries.
     */
    int topMotherTongueCount = -1;
    /**
     * The state whose cities were last requested. loadCities uses it to reset the city label when
     * a different state is picked.
     */
    String selectedState = null;
    /**
     * Order matters here. The extras are read first, then the layout is inflated and listeners are
     * attached, then the DOB bounds are computed before prefill so that a prefilled DOB can be
     * range-checked. applyEditMode runs before prefill, so a GENDER prefill entry can still
     * override the stored gender. The handler is created last.
     */
    @Override
    protected void onCreate (Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        context = this;

        Intent intent = getIntent();
        try {
            mode = intent.getStringExtra("MODE");
            prefillData = (HashMap<String, String>) intent.getSerializableExtra("PREFILLDATA");
            // A missing key or a wrong cast throws to the catch below. Fields already assigned
            // keep their values, and the fb fields after the failure point stay null.
            if (intent.hasExtra("fbdata")) {
                fbData = new JSONObject(intent.getStringExtra("fbdata"));
                fbMeInfo = (JSONObject) fbData.get("me_info");
                fbPictures = (JSONArray) fbData.get("me_picture");
                fbUid = fbMeInfo.getString("uid");
                fbPermission = fbData.getString("fb_permission");
                fbAccessToken = fbData.getString("fb_accesstoken");
                fbTokenExpiry = fbData.getString("fb_acctknexpdate");
            }
        } catch (Exception e) {
            if(fbData == null) {
                fbData = new JSONObject();
            }
            if(fbMeInfo == null) {
                fbMeInfo = new JSONObject();
            }
            if(fbPictures == null) {
                fbPictures = new JSONArray();
            }
            AppHelper.getInstance().reportAnalytics(context, 1, e, "SampleApp/RegistrationActivity/onCreate/Exception/while get fb json from intent");
        }
        // getStringExtra returns null when MODE is absent. Replacing it with "" keeps every later
        // mode.equals call from failing.
        if(mode == null) {
            mode = "";
        }
        setContentView(R.layout.activity_registration);

        setupToolbar(getResources().getString(R.string.activity_title_registration), "1");


        educationEdit = (EditText) findViewById(R.id.edit_education);
        occupationEdit = (EditText) findViewById(R.id.edit_occupation);

        //focus listener for education textbox
        educationEdit.setOnTouchListener(new View.OnTouchListener() {
            // Makes the free-text education box focusable again after clearEducationFocus turned
            // that off, restores the default field backgrounds and commits the trimmed occupation
            // text. Returning false lets the normal touch handling place the cursor.
            public boolean onTouch(View v, MotionEvent event) {
                    // Set focus
                educationEdit.setFocusableInTouchMode(true);
                educationEdit.setFocusable(true);
                resetFieldBackgrounds();
                clearOccupationFocus();
                return false;

            }
        });

        //focus listener for occupation textbox
        occupationEdit.setOnTouchListener(new View.OnTouchListener() {
            // Mirrors the education listener: re-enables focus on this box, resets the backgrounds
            // and commits the trimmed education text.
            public boolean onTouch(View v, MotionEvent event) {
                    // Set focus
                occupationEdit.setFocusableInTouchMode(true);
                occupationEdit.setFocusable(true);
                resetFieldBackgrounds();
                clearEducationFocus();
                return false;

            }
        });


        submitButton = (Button) findViewById(R.id.search_submit);
        maleRadio = (RadioButton) findViewById(R.id.radioMale);
        femaleRadio =  (RadioButton) findViewById(R.id.radioFemale);
        genderText = (TextView) findViewById(R.id.gender_textview);
        EditText nameEdit = (EditText) findViewById(R.id.edit_name);
        if(nameEdit != null && nameEdit.getVisibility() == View.VISIBLE) {
            nameEdit.requestFocus();
        }
        nameEdit.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                v.setFocusableInTouchMode(true);
            }
        });

        // Runs after setContentView so that the font is applied across the whole inflated view
        // tree.
        AppHelper.getInstance().applyFont(context, getWindow().getDecorView().getRootView());

        // Passes this screen's key to the helper, which decides whether a promotion is due here.
        AppHelper.getInstance().showPromoIfDue(this, "REGFORM1");

        findViewById(R.id.regterms).setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(context, AboutAppActivity.class);
                intent.putExtra("TYPE", "2");
                startActivity(intent);
                overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);
            }
        });

        dobEdit = (EditText) findViewById(R.id.dob);
        dobEdit.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                showDobPicker();
            }
        });

        searchInput = (EditText) findViewById(R.id.inputSearch);

        salaryView = (TextView) findViewById(R.id.salary_det);


            //get todays year for datepicker year dropdown
            calendar = Calendar.getInstance();
            // Today's date is formatted as dd-MM-yyyy and split on '-'. Its year becomes
            // currentYear, and the same day and month seventy years earlier is parsed back as the
            // earliest allowed birth date. That matches the "below 70 years" message in
            // validateForm.
            DateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
            String currentDate = dateFormat.format(new Date());
            String[] dateSplit = currentDate.split("-");


        currentYear = Integer.parseInt(dateSplit[2]);
        currentDate = dateSplit[0] + "-" + dateSplit[1] + "-" + (currentYear - 70);
        // Each upper bound is the current time minus a fixed millisecond offset. validateForm
        // pairs the male bound with the "above 21 years" message and the female bound with "above
        // 18 years".
        maxDobMillisMale = new Date().getTime() - 662688000000l;
        maxDobMillisFemale = new Date().getTime() - 568080000000l;
        try {
            minDobMillis = (dateFormat.parse(currentDate)).getTime();
            minimumDobMillis = (dateFormat.parse(currentDate)).getTime();

        } catch (Exception e) {
            // Used only when the seventy-years-back string fails to parse. Both minimum fields
            // then get the same computed value.
            minDobMillis = (new Date().getTime() - -2087015296000L);
            minimumDobMillis = (new Date().getTime() - -2087015296000L);
        }

        applyEditMode();

        // Each prefill key is looked up as a view tag inside content_frame, and the branch is
        // chosen by view type. EditText is tested before TextView because it is a subclass, and
        // values that are empty or null are skipped or left unhandled.
        if(prefillData != null && prefillData.size() > 0) {
            LinearLayout regwrapper = (LinearLayout) findViewById(R.id.content_frame);
            Iterator<Map.Entry<String, String>> entries = prefillData.entrySet().iterator();
            while(entries.hasNext()) {
                Map.Entry<String, String> entry = entries.next();
                View prefillElement = regwrapper.findViewWithTag(entry.getKey());
                String value = entry.getValue();

                if(value == null || value.equals(null)) {
                    continue;
                }

                if(prefillElement instanceof EditText && !value.isEmpty()) {
                    EditText prefillEdit = (EditText) prefillElement;
                    // A DOB value is expected as MM/dd/yyyy. It is shown as day number, short
                    // month name in the default locale, a comma and the year, and it also moves
                    // calendar so that validateForm checks this date. A parse failure is reported
                    // and leaves the field empty.
                    if(entry.getKey().equals("DOB")) {
                        try {
                            SimpleDateFormat dobFormat = new SimpleDateFormat("MM/dd/yyyy");
                            Date dobDate = dobFormat.parse(value);
                            calendar.setTime(dobDate);
                            prefillEdit.setText(calendar.get(Calendar.DAY_OF_MONTH) + " " + calendar.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.getDefault()) + ", " + calendar.get(Calendar.YEAR));
                            prefillEdit.setTextColor(Color.parseColor("#777777"));
                        } catch (Exception e) {
                            AppHelper.getInstance().reportAnalytics(context, 1, e, "SampleApp/RegistrationActivity/onCreate/Exception/DOB prefill error");
                        }
                    } else if (entry.getKey().equals("NAME")) {
                        // A name containing '?' is shown as blank, so the user has to type it.
                        prefillEdit.setText(value.contains("?") ? "" : value);
                    } else {
                        prefillEdit.setText(value);
                    }
                    // In signup mode every prefilled field except NAME is hidden. DOB is hidden
                    // only when it falls inside the allowed range for the GENDER entry, so an
                    // out-of-range date stays visible to be corrected. With a GENDER that is
                    // neither male nor female, only the seventy-year check applies.
                    if(!entry.getKey().equals("NAME") && !mode.equals("EDIT")) {
                        if(entry.getKey().equals("DOB")) {
                            if (!((prefillData.get("GENDER").toLowerCase().equals("female") && maxDobMillisFemale < calendar.getTimeInMillis())
                                    || (prefillData.get("GENDER").toLowerCase().equals("male") && maxDobMillisMale < calendar.getTimeInMillis())
                                    || minimumDobMillis > calendar.getTimeInMillis())) {
                                prefillElement.setVisibility(View.GONE);
                            } else {
                                prefillElement.setVisibility(View.VISIBLE);
                            }
                        } else {
                            prefillElement.setVisibility(View.GONE);
                        }

                    }
                } else if(prefillElement instanceof RadioGroup && !value.isEmpty()) {
                    // A known gender hides the radio group, sets gender and fills the gender
                    // label. That label is kept visible only in EDIT mode.
                    if(value.toLowerCase().equals("male")) {
                        prefillElement.setVisibility(View.GONE);
                        genderText.setText(String.format(getResources().getString(R.string.gendertext), getResources().getString(R.string.male)));
                        if(!mode.equals("EDIT")) {
                            genderText.setVisibility(View.GONE);
                        }
                        gender = 1;
                    } else if(value.toLowerCase().equals("female")) {
                        prefillElement.setVisibility(View.GONE);
                        genderText.setText(String.format(getResources().getString(R.string.gendertext), getResources().getString(R.string.female)));
                        if(!mode.equals("EDIT")) {
                            genderText.setVisibility(View.GONE);
                        }
                        gender = 2;
                    } else {
                        genderText.setVisibility(View.GONE);
                    }
                } else if(prefillElement instanceof TextView && !value.isEmpty()) {
                    // Picker fields go through setFieldValue, so long values get shortened and
                    // recorded in truncatedLabels. In signup mode they are hidden, except mother
                    // tongue and religion, which stay visible so they can still be changed.
                    TextView prefillTextView = (TextView) prefillElement;
                    setFieldValue(prefillTextView, value);
                    if(!(entry.getKey().equals("MOTHERTONGUE") || entry.getKey().equals("RELIGION")) && !mode.equals("EDIT")){
                        prefillTextView.setVisibility(View.GONE);
                    }
                    prefillTextView.setTextColor(Color.parseColor("#777777"));
                } else if(entry.getKey().equals("MARITALSTATUS") && value.isEmpty() && prefillData.get("MARIALSTATUSSHOWERR").equals("1")) {
                    showFieldError((TextView) prefillElement, "");
                }

            }

            // The prefilled name text is now set, so the cursor goes after its last character.
            moveCursorToEnd();
        }

        // The option lists for all pickers come from request 2. handler and resultReceiver are
        // created here whether or not a network is available, for the later handler.post calls.
        handler = new Handler();
        resultReceiver = new OverrideResultReceiver(handler);
        resultReceiver.setListener(this);
        // Request 2 runs through handler.post, so it starts after onCreate returns. Without a
        // network the form shows but every option list stays null, and the drawers show the
        // loading spinner.
        if(AppHelper.getInstance().isNetworkAvailable(context)) {
            handler.post(new Runnable(){
                public void run(){
                    ApiUrl apiUrl = new ApiUrl(1);

                    new ApiRequestTask(context, RequestParamsBuilder.buildParams(context, 2, null), 2, resultReceiver, apiUrl.appendEndpoint(2)).execute(AppConfig.postMethod);
                }
            });
        } else {
            AppHelper.getInstance().showToast(context, getResources().getString(R.string.connect_internet));
        }

        AppHelper.getInstance().reportAnalytics(context, 2, null, "Registration_Form1");
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    /**
     * An open drawer is closed first. Otherwise back leaves the screen only in EDIT mode, so
     * during signup the back key is ignored once the drawer is shut.
     */
    @Override
    public void onBackPressed() {
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        LinearLayout rightDrawerLayout = (LinearLayout) findViewById(R.id.right_drawer_layout);

        if(drawerLayout.isDrawerOpen(rightDrawerLayout)) {
            drawerLayout.closeDrawer(rightDrawerLayout);
        } else {
            if(mode.equals("EDIT")) {
                super.onBackPressed();
                finish();
                if (mode.equals("EDIT")) {
                    overridePendingTransition(R.anim.left_slide_in, R.anim.left_slide_out);
                }
            }
        }
    }

    /**
     * Builds the same bounded DOB dialog as showDobPicker, whatever id is passed in. The picker
     * starts at calendar's date, and its maximum depends on gender at the time it is created.
     */
    @Override
    @Deprecated
    protected Dialog onCreateDialog(int id) {
        DatePickerDialog datePickerDialog = new DatePickerDialog(this, dateListener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));
        datePickerDialog.getDatePicker().setMinDate(minDobMillis);
        datePickerDialog.getDatePicker().setMaxDate(gender == 1 ? maxDobMillisMale : maxDobMillisFemale);

        // The custom Done button sets dobPickerActive before forwarding the picker's current
        // values. That is the only path on which dateListener actually writes the date.
        datePickerDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Done" , new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if(which == DialogInterface.BUTTON_POSITIVE){

                    dobPickerActive = true;
                    DatePicker datePicker = datePickerDialog.getDatePicker();
                    dateListener.onDateSet(datePicker, datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
                }
            }
        });

        return datePickerDialog;
    }

    /**
     * A new dialog is built on each tap, so changing gender between taps changes the upper bound.
     * For example, with gender 2 the maximum is maxDobMillisFemale.
     */
    private void showDobPicker() {
        DatePickerDialog datePickerDialog = new DatePickerDialog(this, dateListener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));
        datePickerDialog.getDatePicker().setMinDate(minDobMillis);
        datePickerDialog.getDatePicker().setMaxDate(gender == 1 ? maxDobMillisMale : maxDobMillisFemale);

        datePickerDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Done" , new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if(which == DialogInterface.BUTTON_POSITIVE){

                    dobPickerActive = true;
                    DatePicker datePicker = datePickerDialog.getDatePicker();
                    dateListener.onDateSet(datePicker, datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
                }
            }
        });

        datePickerDialog.show();
    }

    private DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
        // Writes the picked date into calendar and shows it as day, short month name and year,
        // then clears any error left on the field. Calls made while dobPickerActive is false are
        // ignored.
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            if(dobPickerActive) {
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, monthOfYear);
                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);


                dobEdit.setText(calendar.get(Calendar.DAY_OF_MONTH) + " " + calendar.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.getDefault()) + ", " + year);
                dobEdit.setError(null);
                dobPickerActive = false;
            }
        }
    };

    /**
     * Shared click handler for the form's views, dispatched by view id. It first resets
     * backgrounds, commits the free-text boxes, hides submitButton and the marital hint, and
     * empties the previous drawer list. Each picker case then fills drawerItems, sets activeField
     * and tags searchInput. Cases that do not open a list set openDrawer to false.
     */
    public void layoutClick(View v) {
        resetFieldBackgrounds();
        clearTextFocus(v);
        submitButton.setVisibility(View.GONE);
        final int viewId = v.getId();
        if(optionsAdapter != null) {
            optionsAdapter.clear();
        }
        findViewById(R.id.reg_married_err).setVisibility(View.GONE);
        boolean openDrawer = true;
        switch(v.getId()) {
            // The radio buttons only recolour themselves and set gender. A DOB that is already
            // chosen is re-checked against the new bound only when validateForm runs.
            case R.id.radioMale:
                maleRadio.setTextColor(Color.parseColor("#FFFFFF"));
                femaleRadio.setTextColor(Color.parseColor("#777777"));
                gender = 1;
                openDrawer = false;
                break;
            case R.id.radioFemale:
                maleRadio.setTextColor(Color.parseColor("#777777"));
                femaleRadio.setTextColor(Color.parseColor("#FFFFFF"));
                gender = 2;
                openDrawer = false;
                break;
            case R.id.edit_name:
                EditText editName = (EditText) findViewById(R.id.edit_name);
                if(editName != null && editName.getVisibility() == View.VISIBLE) {
                    editName.setFocusable(true);
                    moveCursorToEnd();
                }
                openDrawer = false;
                break;
            case R.id.marital_status:
                drawerItems.clear();
                // Female uses the female list and every other value uses the male list. The list
                // stays empty until request 2 has returned.
                if(gender == 2) {
                    maritalOptions = maritalFemale;
                } else {
                    maritalOptions = maritalMale;
                }
                if(maritalOptions != null) {
                    drawerItems.addAll(maritalOptions);
                }
                activeField = (TextView) findViewById(R.id.marital_status);
                activeField.setError(null);
                activeField.setBackgroundResource(R.drawable.selected_textline);
                activeField.setPadding(12,12,0,5);
                searchInput.setText("");
                searchInput.setHint(getResources().getString(R.string.marital_status));
                searchInput.setTag("MARITALSTATUS");
                // Shown while the marital picker is open and hidden again at the start of the next
                // click.
                findViewById(R.id.reg_married_err).setVisibility(View.VISIBLE);
                break;
            case R.id.height:
                drawerItems.clear();
                if(heights != null) {
                    drawerItems.addAll(heights);
                }
                activeField = (TextView) findViewById(R.id.height);
                activeField.setFocusable(true);
                activeField.setError(null);
                activeField.setBackgroundResource(R.drawable.selected_textline);
                activeField.setPadding(12,12,0,5);
                searchInput.setText("");
                searchInput.setHint(getResources().getString(R.string.height));
                searchInput.setTag("HEIGHT");
                // Height and salary use setInputMode(1), which lets any characters through. The
                // name lists use mode 0, which allows letters and spaces only.
                searchInput.setInputType(InputType.TYPE_CLASS_TEXT);
                setInputMode(1);
                break;
            case R.id.mother_tongue:
                // The top mother tongues are added first, then the rest of the full map, skipping
                // names already listed. With 3 top entries, rows 0 to 2 are the top ones and row 3
                // shows the separator. The "CasteLoad" tag makes a pick here reload castes in EDIT
                // mode.
                drawerItems.clear();
                if(topMotherTongues != null) {
                    Iterator topMTIterator = topMotherTongues.entrySet().iterator();

                    while (topMTIterator.hasNext()) {
                        Map.Entry<String, String> entry = (Map.Entry<String, String>) topMTIterator.next();
                        drawerItems.add(entry.getValue());
                    }
                }
                if(motherTongues != null) {
                    Iterator mtIterator = motherTongues.entrySet().iterator();

                    while (mtIterator.hasNext()) {
                        Map.Entry<String, String> entry = (Map.Entry<String, String>) mtIterator.next();
                        if(!drawerItems.contains(entry.getValue())) {
                            drawerItems.add(entry.getValue());
                        }
                    }
                }

                activeField = (TextView) findViewById(R.id.mother_tongue);
                activeField.setError(null);
                activeField.setTag("CasteLoad");
                activeField.setBackgroundResource(R.drawable.selected_textline);
                activeField.setPadding(12,12,0,5);
                searchInput.setText("");
                searchInput.setHint(getResources().getString(R.string.mother_tongue));
                searchInput.setTag("MOTHERTONGUE");
                setInputMode(0);
                break;
            case R.id.religion_name:
                drawerItems.clear();
                if(religions != null) {
                    Iterator relIterator = religions.entrySet().iterator();

                    while (relIterator.hasNext()) {
                        Map.Entry<String, String> entry = (Map.Entry<String, String>) relIterator.next();
                        drawerItems.add(entry.getValue());
                    }
                }

                activeField = (TextView) findViewById(R.id.religion_name);
                activeField.setError(null);
                // Religion also carries the "CasteLoad" tag, because the caste list depends on
                // both religion and mother tongue.
                activeField.setTag("CasteLoad");
                activeField.setBackgroundResource(R.drawable.selected_textline);
                activeField.setPadding(12,12,0,5);
                searchInput.setText("");
                searchInput.setHint(getResources().getString(R.string.religion_name));
                searchInput.setTag("RELIGION");
                setInputMode(0);
                break;
            case R.id.text_caste:
                drawerItems.clear();
                if(castes != null) {
                    Iterator casteIterator = castes.entrySet().iterator();

                    while (casteIterator.hasNext()) {
                        Map.Entry<String, String> entry = (Map.Entry<String, String>) casteIterator.next();
                        drawerItems.add(entry.getValue());
                    }
                }

                activeField = (TextView) findViewById(R.id.text_caste);
                // The "Caste" tag lets a search with no matches show submitButton, so typed text
                // can be used as the caste.
                activeField.setTag("Caste");
                searchInput.setText("");
                searchInput.setHint("Caste (Optional)");
                searchInput.setTag("CASTE");
                setInputMode(0);
                break;
            case R.id.education_name:
                drawerItems.clear();
                if(educations != null) {
                    drawerItems.addAll(educations);
                }

                activeField = (TextView) findViewById(R.id.education_name);
                activeField.setError(null);
                activeField.setBackgroundResource(R.drawable.selected_textline);
                activeField.setPadding(12,12,0,5);
                searchInput.setText("");
                searchInput.setHint(getResources().getString(R.string.education_name));
                searchInput.setTag("EDUCATION");
                setInputMode(0);
                break;
            case R.id.occupation_name:
                drawerItems.clear();
                if(occupations != null) {
                    drawerItems.addAll(occupations);
                }

                activeField = (TextView) findViewById(R.id.occupation_name);
                activeField.setError(null);
                activeField.setBackgroundResource(R.drawable.selected_textline);
                activeField.setPadding(12,12,0,5);
                searchInput.setText("");
                searchInput.setHint(getResources().getString(R.string.occupation_name));
                searchInput.setTag("OCCUPATION");
                setInputMode(0);
                break;
            case R.id.salary_det:
                drawerItems.clear();
                if(salaryMap != null) {
                    Iterator salaryIterator = salaryMap.entrySet().iterator();

                    while(salaryIterator.hasNext()) {
                        Map.Entry<String, String> entry = (Map.Entry<String, String>) salaryIterator.next();
                        drawerItems.add(entry.getValue());
                    }
                }

                activeField = (TextView) findViewById(R.id.salary_det);
                activeField.setError(null);
                activeField.setBackgroundResource(R.drawable.selected_textline);
                activeField.setPadding(12,12,0,5);
                searchInput.setText("");
                searchInput.setHint(getResources().getString(R.string.salary_name));
                searchInput.setTag("SALARY");
                searchInput.setInputType(InputType.TYPE_CLASS_TEXT);
                setInputMode(1);
                break;
            case R.id.country_name:
                drawerItems.clear();
                if(countries != null) {
                    drawerItems.addAll(countries);
                }

                activeField = (TextView) findViewById(R.id.country_name);
                activeField.setError(null);
                activeField.setBackgroundResource(R.drawable.selected_textline);
                searchInput.setText("");
                searchInput.setHint(getResources().getString(R.string.country_name));
                searchInput.setTag("COUNTRY");
                setInputMode(0);
                break;
            case R.id.state_name:
                activeField = (TextView) findViewById(R.id.state_name);
                searchInput.setText("");
                searchInput.setHint(getResources().getString(R.string.state_name));
                drawerItems.clear();
                if(states != null) {
                    drawerItems.addAll(states.values());
                }
                searchInput.setTag("STATE");
                setInputMode(0);
                break;
            case R.id.city_name:
                // The state field is checked for its placeholder text "State". Without a state the
                // drawer stays closed, and activeField is left pointing at the state field.
                activeField = (TextView) findViewById(R.id.state_name);
                if(activeField.getText().toString().equals("State")) {
                    AppHelper.getInstance().showToast(getApplicationContext(), "Please select a state first");
                    openDrawer = false;
                } else {
                    activeField = (TextView) findViewById(R.id.city_name);
                    searchInput.setText("");
                    searchInput.setHint(getResources().getString(R.string.city_name));
                    drawerItems.clear();
                    if(cityMap != null) {
                        drawerItems.addAll(cityMap.values());
                    }

                    searchInput.setTag("CITY");
                    setInputMode(0);
                }
                break;
            case R.id.have_refercode:
                findViewById(R.id.have_refercode).setVisibility(View.GONE);
                findViewById(R.id.referal_code).setVisibility(View.VISIBLE);
                findViewById(R.id.referal_code).requestFocus();
                openDrawer = false;
                break;
            case R.id.buttonCreateAccount:
                // Both free-text boxes are trimmed and their errors cleared before validation, so
                // whitespace-only input reaches the isBlank check.
                if(educationEdit.getVisibility() == View.VISIBLE) {
                    educationEdit.setError(null);
                    CharSequence educationText = educationEdit.getText().toString().trim();
                    educationEdit.setText(educationText);
                }
                if(occupationEdit.getVisibility() == View.VISIBLE) {
                    occupationEdit.setError(null);
                    CharSequence OccText = occupationEdit.getText().toString().trim();
                    occupationEdit.setText(OccText);
                }
                validateForm();
                openDrawer = false;
                break;
            default:
                openDrawer = false;
        }

        AppHelper.getInstance().hideKeyboard(context);

        // The drawer, its adapters and its listeners are set up again on every opening picker
        // click, so they always point at the current activeField and viewId.
        if(openDrawer) {
            final LinearLayout rightDrawerLayout = (LinearLayout) findViewById(R.id.right_drawer_layout);
            drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
            drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);

            rightDrawer = (ListView) findViewById(R.id.right_drawer);
            // The empty view doubles as the "No matches found" label used by showNoMatches and
            // hideNoMatches.
            TextView empty = (TextView) findViewById(android.R.id.empty); //Set default text to empty list
            rightDrawer.setEmptyView(empty);

            rightDrawer.setTextFilterEnabled(true);

            // Rows are rendered as HTML with the app typeface, so entries can hold markup.
            optionsAdapter = new ArrayAdapter<String>(this, R.layout.drawer_list_item, android.R.id.text1, drawerItems) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    if (convertView == null) {
                        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        convertView = inflater.inflate(R.layout.drawer_list_item, null);
                    }
                    TextView tv = (TextView) convertView.findViewById(android.R.id.text1);
                    tv.setText(Html.fromHtml(getItem(position)));
                    tv.setTypeface(AppHelper.appTypeface);
                    return convertView;
                }
            };

            // The same rendering as optionsAdapter, plus a separator that is visible only on the
            // row at topMotherTongueCount. While that count is -1, no row shows it.
            motherTongueAdapter = new ArrayAdapter<String>(this, R.layout.mothertonguelist, android.R.id.text1, drawerItems) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    if (convertView == null) {
                        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        convertView = inflater.inflate(R.layout.mothertonguelist, null);
                    }
                    TextView tv = (TextView) convertView.findViewById(android.R.id.text1);
                    tv.setText(Html.fromHtml(getItem(position)));
                    tv.setTypeface(AppHelper.appTypeface);
                    View v = convertView.findViewById(R.id.separator);
                    if(position == topMotherTongueCount) {
                        v.setVisibility(View.VISIBLE);
                    } else {
                        v.setVisibility(View.GONE);
                    }
                    return convertView;
                }
            };

            if(v.getId() == R.id.mother_tongue) {
                rightDrawer.setAdapter(motherTongueAdapter);
            } else {
                rightDrawer.setAdapter(optionsAdapter);
            }

            // On each edit the lower-cased text filters the adapter that is showing. A non-empty
            // search with zero results shows "No matches found".
            searchInput.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
                }

                @Override
                public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
                                              int arg3) {
                }

                @Override
                public void afterTextChanged(Editable arg0) {
                    if (viewId == R.id.mother_tongue) {
                        final String s = searchInput.getText().toString().toLowerCase(Locale.getDefault());
                        motherTongueAdapter.getFilter().filter(s, new Filter.FilterListener() {
                            @Override
                            public void onFilterComplete(int count) {
                                if(!s.isEmpty()) {
                                    if(count == 0) {
                                        showNoMatches();
                                    } else {
                                        hideNoMatches();
                                    }
                                } else {
                                    hideNoMatches();
                                }
                            }
                        });
                    } else {
                        final String s = searchInput.getText().toString().toLowerCase(Locale.getDefault());

                        // For the Caste, EDUCATIONDETAILS and OCCUPATIONDETAILS fields, a search
                        // with no matches also shows submitButton so the typed text can be taken
                        // as the value. For other fields the button stays hidden.
                        optionsAdapter.getFilter().filter(s, new Filter.FilterListener() {
                            @Override
                            public void onFilterComplete(int count) {
                                if(!s.isEmpty() && (activeField.getTag().equals("Caste") || activeField.getTag().equals("EDUCATIONDETAILS") || activeField.getTag().equals("OCCUPATIONDETAILS"))) {
                                    if(count == 0) {
                                        submitButton.setVisibility(View.VISIBLE);
                                        showNoMatches();
                                    } else {
                                        submitButton.setVisibility(View.GONE);
                                        hideNoMatches();
                                    }
                                } else {
                                    if(!s.isEmpty()) {
                                        submitButton.setVisibility(View.GONE);
                                        if(count == 0) {
                                            showNoMatches();
                                        } else {
                                            hideNoMatches();
                                        }
                                    } else {
                                        submitButton.setVisibility(View.GONE);
                                        hideNoMatches();
                                    }
                                }
                            }
                        });
                    }
                }
            });

            // Closes the drawer and writes the raw search text into activeField. Because it goes
            // through setFieldValue, long text is truncated and recorded the same way as a picked
            // row.
            submitButton.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    if (drawerLayout.isDrawerOpen(rightDrawerLayout)) {
                        drawerLayout.closeDrawer(rightDrawerLayout);
                    }
                    AppHelper.getInstance().hideKeyboard(context);
                    String s = searchInput.getText().toString();
                    setFieldValue(activeField, s);
                    submitButton.setVisibility(View.GONE);
                }
            });

            rightDrawer.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    String selectedValue = (String) parent.getItemAtPosition(position);
                    // Rows that appear in educationGroups or occupationGroups are group headings.
                    // Tapping one only disables that row, and nothing is written to the field.
                    if(
                        (activeField.getTag().equals("EDUCATIONDETAILS") && educationGroups != null && educationGroups.contains(selectedValue))
                            || (activeField.getTag().equals("OCCUPATIONDETAILS") && occupationGroups != null && occupationGroups.contains(selectedValue))
                            ) {
                        view.setClickable(false);
                        view.setFocusable(false);
                    } else {
                        // The name box is made non-focusable so that picking an item does not put
                        // the keyboard back on it.
                        findViewById(R.id.edit_name).setFocusable(false);
                        setFieldValue(activeField, selectedValue);
                        if (activeField.getTag() != null) {
                            // An "Others" pick for caste, education or occupation hides the picker
                            // field and shows its free-text box. validateForm then requires text
                            // in that box, and onResult uses it in place of "Others" in EDIT mode.
                            if(activeField.getTag().equals("Caste") && selectedValue.equals("Others")) {
                                activeField.setVisibility(View.GONE);
                                EditText casteEdit = (EditText) findViewById(R.id.edit_caste);
                                casteEdit.setVisibility(View.VISIBLE);
                                casteEdit.requestFocus();
                            } else if (activeField.getTag().equals("EDUCATIONDETAILS") && selectedValue.equals("Others")) {
                                activeField.setVisibility(View.GONE);
                                EditText educationEdit = (EditText) findViewById(R.id.edit_education);
                                educationEdit.setVisibility(View.VISIBLE);
                                educationEdit.requestFocus();

                            } else if (activeField.getTag().equals("OCCUPATIONDETAILS") && selectedValue.equals("Others")) {
                                activeField.setVisibility(View.GONE);
                                EditText occupationEdit = (EditText) findViewById(R.id.edit_occupation);
                                occupationEdit.setVisibility(View.VISIBLE);
                                occupationEdit.requestFocus();
                            } else if (activeField.getTag().equals("OCCUPATIONDETAILS") && selectedValue.equals("Not Working")) {
                                // "Not Working" hides the salary field and any other occupation
                                // shows it again. Because the checks run in order, "Others" shows
                                // the text box but leaves the salary field as it was.
                                salaryView.setVisibility(View.GONE);
                            } else if (activeField.getTag().equals("OCCUPATIONDETAILS") && !selectedValue.equals("Not Working")) {
                                salaryView.setVisibility(View.VISIBLE);
                            } else if (activeField.getTag().equals("CasteLoad")) {
                                if(mode.equals("EDIT")) {
                                    loadCasteOptions();
                                }
                            } else if(activeField.getTag().equals("STATE")) {
                                //cityMap is loaded when we load state only
                                loadCities(selectedValue);
                            }
                        }
                        if (drawerLayout.isDrawerOpen(rightDrawerLayout)) {
                            drawerLayout.closeDrawer(rightDrawerLayout);
                        }

                        AppHelper.getInstance().hideKeyboard(context);
                    }
                }
            });

            // Shows the loading spinner when the drawer opens with an empty list, which happens
            // when the reply it waits for has not arrived. onResult hides the spinner once the
            // data is in.
            drawerToggle = new android.support.v4.app.ActionBarDrawerToggle(this, drawerLayout, R.drawable.ic_drawer, R.string.drawer_open, R.string.drawer_close) {
                public void onDrawerClosed(View view) {

                }

                public void onDrawerOpened(View view) {
                    if(drawerItems.size() > 0) {
                        findViewById(R.id.progRightNavLoading).setVisibility(View.GONE);
                    } else {
                        findViewById(R.id.progRightNavLoading).setVisibility(View.VISIBLE);
                    }
                }
            };

            drawerLayout.setDrawerListener(drawerToggle);

            //"Toggles" the drawer
            if (drawerLayout.isDrawerOpen(rightDrawerLayout)) {
                drawerLayout.closeDrawer(rightDrawerLayout);
            } else {
                // The drawer opens only when a network is available, because several lists are
                // fetched on demand.
                if (AppHelper.getInstance().isNetworkAvailable(context)) {
                    drawerLayout.openDrawer(rightDrawerLayout);
                    drawerLayout.requestFocus();
                } else {
                    AppHelper.getInstance().showToast(context, getResources().getString(R.string.connect_internet));
                }
            }
        }
    }
    /**
     * An empty state name is ignored. Picking a different state than before resets the city label
     * to "City". cityMap is cleared before request 48 is sent with the state under STATELIST, and
     * the reply refills drawerItems in onResult.
     */
    public void loadCities(String selectedState) {
        if(!selectedState.isEmpty()) {
            final HashMap<String, String> params = new HashMap<>();
            params.put("STATELIST", selectedState);
            if(this.selectedState != null && !this.selectedState.equals(selectedState)) {
                ((TextView) findViewById(R.id.city_name)).setText("City");
            }
            this.selectedState = selectedState;
            cityMap = null;
            handler.post(new Runnable(){
                public void run(){
                    ApiUrl apiUrl = new ApiUrl(1);

                    new ApiRequestTask(context, RequestParamsBuilder.buildParams(context, 48, params), 48, resultReceiver, apiUrl.appendEndpoint(48)).execute(AppConfig.postMethod);
                }
            });
        }
    }
    /**
     * Values longer than 22 characters are shown as their first 22 characters plus "...". The full
     * value is stored under the field's tag joined with that label. For example, a 30-character
     * caste shows as 25 characters. A null tag becomes the text "null" both here and in
     * validateForm, so the two keys still match.
     */
    private void setFieldValue(TextView textField, String selectedValue) {
        if(selectedValue.length() > 22) {
            String truncatedValue = selectedValue.substring(0,22) + "...";
            truncatedLabels.put(textField.getTag() + truncatedValue, selectedValue);
            selectedValue = truncatedValue;
        }
        textField.setText(selectedValue);
        textField.setTextColor(Color.parseColor("#777777"));
        textField.setError(null);
    }

    /**
     * Checks the fields in a fixed order and stops at the first problem, showing an error on that
     * field. A picker counts as unset while its text still equals its placeholder string. Only
     * when every check passes are the values collected and request 7 sent.
     */
    public void validateForm(){
        if(!canSubmit) {
            return;
        }
        EditText name = (EditText) findViewById(R.id.edit_name);
        String getName = name.getText().toString().trim();

        EditText dob = (EditText) findViewById(R.id.dob);
        String getDOB = dob.getText().toString();

        EditText email =  (EditText) findViewById(R.id.edit_email);
        String getEmail = email.getText().toString();

        TextView height = (TextView) findViewById(R.id.height);
        String getHeight = height.getText().toString();

        TextView marital =  (TextView) findViewById(R.id.marital_status);
        String getMarital = marital.getText().toString();

        TextView motherTongue =  (TextView) findViewById(R.id.mother_tongue);
        String getMotherTongue = motherTongue.getText().toString();

        TextView religion =  (TextView) findViewById(R.id.religion_name);
        String getReligion = religion.getText().toString();

        TextView education =  (TextView) findViewById(R.id.education_name);
        String getEducation = education.getText().toString();
        EditText otherEducation = (EditText)findViewById(R.id.edit_education);
        // These watchers clear the error on the free-text boxes once they hold text. They are
        // attached again on each validation call.
        otherEducation.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if(otherEducation.getText().toString().length() > 0)
                {
                    otherEducation.setError(null);
                }
            }
        });
        EditText otherOccupation = (EditText)findViewById(R.id.edit_occupation);
        otherOccupation.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if(otherOccupation.getText().toString().length() > 0)
                {
                    otherOccupation.setError(null);
                }
            }
        });

        TextView occupation =  (TextView) findViewById(R.id.occupation_name);
        String getOccupation = occupation.getText().toString();

        String getIncome = salaryView.getText().toString();

        TextView country =  (TextView) findViewById(R.id.country_name);
        String getCountry = country.getText().toString();

        TextView state =  (TextView) findViewById(R.id.state_name);
        String getState = state.getText().toString();

        TextView city =  (TextView) findViewById(R.id.city_name);
        String getCity = city.getText().toString();

        // The email is checked only while its field is visible, and applyEditMode hides it in EDIT
        // mode.
        if (getEmail.equals("") && email.getVisibility() == View.VISIBLE) {
            showFieldError(email, "Email is required!");
        } else if(!AppHelper.getInstance().isValidEmail(getEmail) && email.getVisibility() == View.VISIBLE) {
            showFieldError(email, "Email is invalid!");
        } else if (getName.equals("")) {
            showFieldError(name, "Name is required!");
        } else {
            // DOB is checked only when visible. An empty field and each bound end validation at
            // once, since the DOB errors return. The bound for the current gender is compared with
            // calendar's millis.
            if(dob.getVisibility() == View.VISIBLE) {
                if (getDOB.equals("")) {
                    showFieldError(dob, "Date of Birth is required!");
                    return;
                } else if (maxDobMillisMale < calendar.getTimeInMillis() && gender == 1) {
                    showFieldError(dob, "Date of Birth is above 21 years required!");
                    return;
                } else if (maxDobMillisFemale < calendar.getTimeInMillis() && gender == 2) {
                    showFieldError(dob, "Date of Birth is above 18 years required!");
                    return;
                } else if (minimumDobMillis > calendar.getTimeInMillis()) {
                    showFieldError(dob, "Date of Birth is below " + 70 + " years required!");
                    return;
                }
            }
            if (getHeight.equals(getResources().getString(R.string.height))) {
                showFieldError(height, "Height is required!");
            } else if (getMarital.equals(getResources().getString(R.string.marital_status))) {
                showFieldError(marital, getResources().getString(R.string.marital_status) + " is required!");
            } else if (getMotherTongue.equals(getResources().getString(R.string.mother_tongue))) {
                showFieldError(motherTongue, getResources().getString(R.string.mother_tongue) + " is required!");
            } else if (getReligion.equals(getResources().getString(R.string.religion_name))) {
                showFieldError(religion, getResources().getString(R.string.religion_name) + " is required!");
            } else if (getEducation.equals(getResources().getString(R.string.education_name))) {
                showFieldError(education, getResources().getString(R.string.education_name) + " is required!");
            } else if (otherEducation.getVisibility() == View.VISIBLE && (otherEducation.getText().length() == 0 || otherEducation.getText().toString().equals(getResources().getString(R.string.enter_texteducation)) || isBlank(otherEducation.getText().toString()))) {
                showFieldError(otherEducation, getResources().getString(R.string.education_name) + " is required");
            } else if (getOccupation.equals(getResources().getString(R.string.occupation_name))) {
                showFieldError(occupation, getResources().getString(R.string.occupation_name) + " is required!");
            } else if (otherOccupation.getVisibility() == View.VISIBLE && (otherOccupation.getText().length() == 0 || otherOccupation.getText().toString().equals(getResources().getString(R.string.enter_textoccupation)) || isBlank(otherOccupation.getText().toString()))) {
                showFieldError(otherOccupation, getResources().getString(R.string.occupation_name) + " is required");
            } else if (getCountry.equals(getResources().getString(R.string.country_name))) {
                showFieldError(country, getResources().getString(R.string.country_name) + " is required!");
            } else if (getState.equals(getResources().getString(R.string.state_name))) {
                showFieldError(state, getResources().getString(R.string.state_name) + " is required!");
            } else if (getCity.equals(getResources().getString(R.string.city_name))) {
                showFieldError(city, getResources().getString(R.string.city_name) + " is required!");
            } else {
                TextView caste =  (TextView) findViewById(R.id.text_caste);
                String getCaste = caste.getText().toString();

                // Each picker value is swapped for its full text when truncatedLabels has an entry
                // for that tag and label. Otherwise the shown text is sent as it is.
                final HashMap<String, String> params = new HashMap<>();
                params.put("NAME", getName);
                String truncatedLabel = truncatedLabels.get(marital.getTag() + getMarital);
                params.put("MARITALSTATUS", (truncatedLabel == null || truncatedLabel.isEmpty()) ? getMarital : truncatedLabel);
                truncatedLabel = truncatedLabels.get(motherTongue.getTag() + getMotherTongue);
                params.put("MOTHERTONGUE", (truncatedLabel == null || truncatedLabel.isEmpty()) ? getMotherTongue : truncatedLabel);
                truncatedLabel = truncatedLabels.get(religion.getTag() + getReligion);
                params.put("RELIGION", (truncatedLabel == null || truncatedLabel.isEmpty()) ? getReligion : truncatedLabel);
                // Income is sent as empty when the field is blank or still shows "INCOME", because
                // the salary field is optional.
                params.put("INCOMEDETAILS", getIncome != null && !getIncome.equals("INCOME") && !getIncome.isEmpty() ? getIncome : "");
                truncatedLabel = truncatedLabels.get(caste.getTag() + getCaste);
                params.put("CASTE", (truncatedLabel == null || truncatedLabel.isEmpty()) ? getCaste : truncatedLabel);
                EditText casteEditText = (EditText)findViewById(R.id.edit_caste);
                params.put("CASTETXT",casteEditText.getText().toString());

                truncatedLabel = truncatedLabels.get(education.getTag() + getEducation);
                params.put("EDUCATIONDETAILS", (truncatedLabel == null || truncatedLabel.isEmpty()) ? getEducation : truncatedLabel);
                EditText educationEditText = (EditText)findViewById(R.id.edit_education);
                params.put("EDUCATIONDETAILSTXT",educationEditText.getText().toString());

                params.put("HEIGHT", getHeight);

                truncatedLabel = truncatedLabels.get(occupation.getTag() + getOccupation);
                params.put("OCCUPATIONDETAILS", (truncatedLabel == null || truncatedLabel.isEmpty()) ? getOccupation : truncatedLabel);
                EditText occupationEditText = (EditText)findViewById(R.id.edit_occupation);
                params.put("OCCUPATIONDETAILSTXT",occupationEditText.getText().toString());
                //add country
                truncatedLabel = truncatedLabels.get(country.getTag() + getCountry);
                params.put("COUNTRYSELECTED", (truncatedLabel == null || truncatedLabel.isEmpty()) ? getCountry : truncatedLabel);
                truncatedLabel = truncatedLabels.get(state.getTag() + getState);
                params.put("STATE", (truncatedLabel == null || truncatedLabel.isEmpty()) ? getState : truncatedLabel);
                truncatedLabel = truncatedLabels.get(city.getTag() + getCity);
                params.put("CITY", (truncatedLabel == null || truncatedLabel.isEmpty()) ? getCity : truncatedLabel);

                // Gender, DOB, referral code and the fb values are sent only at signup. EDIT mode
                // instead keeps the collected map in resultIntent for the caller.
                if(!mode.equals("EDIT")) {
                    params.put("GENDER", gender == 1 ? "M" : "F"); //male is represented as 1 and female represented as 2
                    params.put("DOB", getDOB);
                    params.put("FBID", fbUid);
                    params.put("FBACCESSTOKEN", fbAccessToken);
                    params.put("FBACCTKNEXPDATE", fbTokenExpiry);
                    params.put("FBEMAILID", getEmail);
                    params.put("FBPERMISSION", fbPermission);
                    params.put("FBPHOTO", fbPictures.toString());
                    params.put("FBDETAILS", fbData.toString());
                    final EditText referalCode =  (EditText) findViewById(R.id.referal_code);
                    params.put("REFERCODE", referalCode.getText().toString());
                    // The optional fb profile entries are copied only when present. A getString
                    // failure is reported, and the entries added before it are kept.
                    try {
                        if(fbMeInfo.has("current_location")) {
                            params.put("FB_LOCATION", fbMeInfo.getString("current_location"));
                        }
                        if(fbMeInfo.has("education")) {
                            params.put("FB_EDUCATIONDETAILS", fbMeInfo.getString("education"));
                        }
                        if(fbMeInfo.has("work")) {
                            params.put("FB_OCCUPATIONDETAILS", fbMeInfo.getString("work"));
                        }
                        if(fbMeInfo.has("languages")) {
                            params.put("FB_MOTHERTONGUE", fbMeInfo.getString("languages"));
                        }
                    } catch (Exception e) {
                        AppHelper.getInstance().reportAnalytics(context, 1, e, "SampleApp/RegistrationActivity/validateForm/Exception/while getting fb data");
                    }
                } else {
                    resultIntent.putExtra("MEMBERPROFILEINFO", params);
                }

                params.put("MODE", mode);

                // The stored UTMSOURCE value is added only when it is non-empty.
                String UTMSOURCE = AppHelper.getInstance().getStringValue(context, 1, "UTMSOURCE");
                if(UTMSOURCE != null && !UTMSOURCE.isEmpty()) {
                    params.put("UTMSOURCE", UTMSOURCE);
                }

                // canSubmit is locked and the button is swapped for a spinner before request 7 is
                // posted. The code 7 branch in onResult undoes both. Without a network only a
                // toast is shown and nothing is locked.
                if (AppHelper.getInstance().isNetworkAvailable(context)) {
                    canSubmit = false;
                    findViewById(R.id.buttonCreateAccount).setVisibility(View.GONE);
                    findViewById(R.id.buttonCreateAccountLoading).setVisibility(View.VISIBLE);
                    handler.post(new Runnable() {
                        public void run() {
                            ApiUrl apiUrl = new ApiUrl(1);

                            new ApiRequestTask(context, RequestParamsBuilder.buildParams(context, 7, params), 7, resultReceiver, apiUrl.appendEndpoint(7)).execute(AppConfig.postMethod);
                        }
                    });
                } else {
                    AppHelper.getInstance().showToast(context, getResources().getString(R.string.connect_internet));
                }
            }
        }
    }

    /**
     * Touch-mode focus is enabled just long enough for requestFocus to succeed so the error popup
     * can attach, then set back if the field was not focusable before.
     */
    public void showFieldError(TextView textField, String message) {
        Boolean textFieldFocusable = textField.isFocusableInTouchMode();
        if(!textFieldFocusable) {
            textField.setFocusableInTouchMode(true);
        }
        textField.requestFocus();
        textField.setError(message);
        if(!textFieldFocusable) {
            textField.setFocusableInTouchMode(false);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home arrow is handled only in EDIT mode, where applyEditMode turns it on. It then
        // goes back the same way as the back key.
        if (mode.equals("EDIT")) {
            switch (item.getItemId()) {
                case android.R.id.home:
                    onBackPressed();
                    return true;

            }
        }
        return super.onOptionsItemSelected(item);
    }
    /**
     * The raw reply string is turned into a typed response by request code. 2 holds the option
     * lists, 7 the signup or save result, 48 the cities and 3 the castes. Other codes are ignored.
     */
    @Override
    public void onResult(int resultCode, Bundle resultData) {
        String fullResponse = resultData.getString(AppConfig.apiOutputKey);

        AppHelper.getInstance().logError("API Result", String.valueOf(resultCode));

        ResponseParser responseParser = new ResponseParser();
        ByteArrayInputStream res = new ByteArrayInputStream(fullResponse.getBytes());

        switch(resultCode) {
            case 2:
                final FilterOptionsResponse filterOptions = (FilterOptionsResponse) responseParser.ObjParser(res, 2);

                if(filterOptions != null) {
                    heights = filterOptions.HEIGHT;
                    maritalMale = filterOptions.MARITALMALE;
                    maritalFemale = filterOptions.MARITALFEMALE;
                    motherTongues = filterOptions.MOTHERTONGUE;
                    topMotherTongues = filterOptions.TOPMOTHERTONGUE;
                    castes = filterOptions.CASTE;
                    religions = filterOptions.RELIGION;
                    countries = filterOptions.COUNTRY;
                    occupations = filterOptions.OCCUPATION;
                    salaryMap = filterOptions.SALARY;
                    occupationGroups = filterOptions.OCCUPATIONGROUP;
                    educations = filterOptions.EDUCATION;
                    educationGroups = filterOptions.EDUCATIONGROUP;
                    states = filterOptions.STATELIST;

                    // Counted here so that motherTongueAdapter can place its separator after the
                    // top entries.
                    topMotherTongueCount = topMotherTongues.size();

                    // searchInput only gets a tag inside a picker case that goes on to create
                    // optionsAdapter, so the adapter exists whenever a tag is set. An open drawer
                    // is then refilled for whichever list it was waiting for.
                    if(searchInput.getTag() != null) {
                        optionsAdapter.clear();
                        drawerItems.clear();
                        if (searchInput.getTag().equals("HEIGHT")) {
                            drawerItems.addAll(heights);
                        } else if (searchInput.getTag().equals("MARITALSTATUS")) {
                            if (gender == 2) {
                                maritalOptions = maritalFemale;
                            } else {
                                maritalOptions = maritalMale;
                            }
                            drawerItems.addAll(maritalOptions);
                        } else if (searchInput.getTag().equals("MOTHERTONGUE")) {
                            if (motherTongues != null) {
                                Iterator motherTongueIterator = motherTongues.entrySet().iterator();

                                while (motherTongueIterator.hasNext()) {
                                    Map.Entry<String, String> entry = (Map.Entry<String, String>) motherTongueIterator.next();
                                    drawerItems.add(entry.getValue());
                                }
                            }
                        } else if (searchInput.getTag().equals("CASTE")) {
                            if (castes != null) {
                                Iterator castesIterator = castes.entrySet().iterator();

                                while (castesIterator.hasNext()) {
                                    Map.Entry<String, String> entry = (Map.Entry<String, String>) castesIterator.next();
                                    drawerItems.add(entry.getValue());
                                }
                            }
                        } else if (searchInput.getTag().equals("OCCUPATION")) {
                            drawerItems.addAll(occupations);
                        } else if (searchInput.getTag().equals("EDUCATION")) {
                            drawerItems.addAll(educations);
                        } else if (searchInput.getTag().equals("COUNTRY")) {
                            drawerItems.addAll(countries);
                        } else if (searchInput.getTag().equals("RELIGION")) {
                            if (religions != null) {
                                Iterator religionIterator = religions.entrySet().iterator();

                                while (religionIterator.hasNext()) {
                                    Map.Entry<String, String> entry = (Map.Entry<String, String>) religionIterator.next();
                                    drawerItems.add(entry.getValue());
                                }
                            }
                        }
                        optionsAdapter.notifyDataSetChanged();
                    }
                    findViewById(R.id.progRightNavLoading).setVisibility(View.GONE);
                }
                break;
            case 7:
                Boolean allowButton = true;
                final MemberInfoResponse response = (MemberInfoResponse) responseParser.ObjParser(res, 7);
                // Success needs a non-blank TOKENID and RESPONSECODE 1. At signup the member
                // details are saved, every notification setting starts at "1", and REG_CREDITS is
                // kept only when the credit count is above zero.
                if(response != null && response.TOKENID != null && !response.TOKENID.trim().isEmpty() && response.RESPONSECODE == 1) {
                    final HashMap<String, String> memberInfo = new HashMap<>();
                    if (!mode.equals("EDIT")) {
                        memberInfo.put("MEMBER_TOKENID", response.TOKENID.trim());
                        memberInfo.put("MEMBER_ENCRYPTIONID", response.ENCRYPTIONID.trim());
                        memberInfo.put("MEMBER_ID", response.MEMBERID.trim());
                        memberInfo.put("MEMBER_GENDER", response.MEMBERGENDER);
                        memberInfo.put("MEMBER_AGE", response.MEMBERAGE);
                        memberInfo.put("MEMBER_LOCATION", response.MEMBERLOCATION);
                        memberInfo.put("MEMBER_PHOTOMAIN", response.MEMBERPHOTOMAIN);
                        memberInfo.put("MEMBER_AVAILCREDITS", response.MEMBERAVAILCREDITS);
                        memberInfo.put("MEMBER_PROMOCODE", response.MEMBERPROMOCODE);
                        memberInfo.put("MEMBER_MOBILEVERIFIED", response.MOBILEVERIFIED);
                        memberInfo.put("MEMBER_PHOTOAVAILABLE", response.PHOTOAVAILABLE);

                        memberInfo.put("NOTIFICATIONLIKE", "1");
                        memberInfo.put("NOTIFICATIONSOUND", "1");
                        memberInfo.put("NOTIFICATIONMUTUAL", "1");
                        memberInfo.put("NOTIFICATIONDAILY", "1");
                        memberInfo.put("NOTIFICATIONMATCHES", "1");
                        memberInfo.put("NOTIFICATIONCHAT", "1");
                        memberInfo.put("NOTIFICATIONMASKNAME", "1");
                        memberInfo.put("NOTIFICATIONHIDEFB", "1");
                        memberInfo.put("REG_CREDITS", Integer.parseInt(response.MEMBERAVAILCREDITS) > 0 ? response.MEMBERAVAILCREDITS : "");
                    }
                    memberInfo.put("MEMBER_NAME", response.MEMBERNAME);
                    // The name is saved in both modes, so an edited name replaces the stored one.
                    AppHelper.getInstance().saveAll(context, 1, memberInfo);

                    if(!mode.equals("EDIT")) {
                        if (response.SHOWMYMATCHESPROMOPOPUP != null) {
                            AppHelper.getInstance().saveString(context, 1, "POPUP_PROMOREG_FIRSTTIME", response.SHOWMYMATCHESPROMOPOPUP);
                            AppHelper.getInstance().saveString(context, 1, "POPUP_GOTREWARD_FIRSTTIME", response.GOTREWARDPOPUP);
                            AppHelper.getInstance().saveString(context, 1, "POPUP_INVITEREWARD_FIRSTTIME", response.INVITEREWARDPOPUP);
                        }

                        try {
                            JSONObject registrationDataObj = new JSONObject();
                            registrationDataObj.put("GENDER", response.MEMBERGENDER.trim());
                            registrationDataObj.put("MEMBERID", response.MEMBERID.trim());
                        } catch (Exception e) {
                            //Do nothing
                        }
                        // After a signup the device is registered, the AddPhotoActivity screen
                        // opens with the fb pictures, and this screen finishes. allowButton stays
                        // false so the spinner is not swapped back while the screen closes.
                        new GcmRegistration().registerWithActivity(this, handler);

                        Intent addPhotoIntent = new Intent(context, AddPhotoActivity.class);
                        addPhotoIntent.putExtra("fbphotodata", fbPictures.toString()); //forwards fb pictures to addPhotoActivity
                        startActivity(addPhotoIntent);
                        overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);
                        finish();
                        allowButton = false;
                    } else {
                        AppHelper.getInstance().showToast(context, "Your info updated successfully!");
                        if(LeftPanelFragment.instance != null) {
                            LeftPanelFragment.instance.updateProfile();
                        }

                        // In the map returned to the caller, an "Others" caste, education or
                        // occupation is replaced by the text the user typed. setResult then hands
                        // it back, and onBackPressed finishes because mode is EDIT.
                        HashMap<String, String> responseData = (HashMap<String, String>) resultIntent.getSerializableExtra("MEMBERPROFILEINFO");
                        if(responseData.get("CASTE").equals("Others")) {
                            responseData.put("CASTE", responseData.get("CASTETXT"));
                        }
                        if(responseData.get("EDUCATIONDETAILS").equals("Others")) {
                            responseData.put("EDUCATIONDETAILS", responseData.get("EDUCATIONDETAILSTXT"));
                        }
                        if(responseData.get("OCCUPATIONDETAILS").equals("Others")) {
                            responseData.put("OCCUPATIONDETAILS", responseData.get("OCCUPATIONDETAILSTXT"));
                        }

                        resultIntent.putExtra("MEMBERPROFILEINFO", responseData);
                        setResult(RESULT_OK, resultIntent);
                        onBackPressed();
                    }
                } else if(response != null && response.RESPONSECODE == 14) {
                    findViewById(R.id.have_refercode).setVisibility(View.GONE);
                    findViewById(R.id.referal_code).setVisibility(View.VISIBLE);
                    ((TextView) findViewById(R.id.referal_code)).setText("");
                    AppHelper.getInstance().showStyledDialog(context, response.MESSAGE, new String[]{"REGREFERALCODEERR", "Invalid referral code."});
                }
                // Runs after any code 7 reply, including failures, so the create button works
                // again unless the screen is closing.
                canSubmit = true;
                if(allowButton) {
                    findViewById(R.id.buttonCreateAccount).setVisibility(View.VISIBLE);
                    findViewById(R.id.buttonCreateAccountLoading).setVisibility(View.GONE);
                }
                break;
            case 48:
                final CityListResponse cityListResponse = (CityListResponse) responseParser.ObjParser(res, 48);

                // The city list always refills drawerItems, without checking which picker is open,
                // and then hides the spinner.
                cityMap = cityListResponse.CITYLIST;
                optionsAdapter.clear();
                drawerItems.clear();
                if(cityMap != null) {
                    Iterator cityIterator = cityMap.entrySet().iterator();
                    while(cityIterator.hasNext()) {
                        Map.Entry<String, String> pair = (Map.Entry<String, String>) cityIterator.next();
                        drawerItems.add(pair.getValue());
                    }

                }
                optionsAdapter.notifyDataSetChanged();

                findViewById(R.id.progRightNavLoading).setVisibility(View.GONE);
                break;
            case 3:
                final CasteListResponse casteListResponse = (CasteListResponse) responseParser.ObjParser(res, 3);

                castes = casteListResponse.CASTE;

                // New castes refill the drawer only when the caste picker is open. Otherwise they
                // are just stored for the next time it opens.
                if(searchInput.getTag() != null && searchInput.getTag().equals("CASTE")) {
                    optionsAdapter.clear();
                    drawerItems.clear();
                    if (castes != null) {
                        Iterator castesIterator = castes.entrySet().iterator();

                        while (castesIterator.hasNext()) {
                            Map.Entry<String, String> entry = (Map.Entry<String, String>) castesIterator.next();
                            drawerItems.add(entry.getValue());
                        }
                    }
                    optionsAdapter.notifyDataSetChanged();

                    findViewById(R.id.progRightNavLoading).setVisibility(View.GONE);
                }
                break;

            default:
        }
    };

    /**
     * In EDIT mode the country and caste fields are shown, while gender, email and DOB are hidden,
     * so validateForm skips the email and DOB checks. gender comes from the stored MEMBER_GENDER,
     * where "F" gives 2 and anything else gives 1.
     */
    private void applyEditMode() {
        if(mode.equals("EDIT")) {
            setTitle("Edit My Profile");

            findViewById(R.id.country_name).setVisibility(View.VISIBLE);
            findViewById(R.id.radioSex).setVisibility(View.GONE);
            findViewById(R.id.edit_email).setVisibility(View.GONE);
            findViewById(R.id.dob).setVisibility(View.GONE);
            findViewById(R.id.text_caste).setVisibility(View.VISIBLE);

            Button submitButton = (Button)findViewById(R.id.buttonCreateAccount);
            submitButton.setText("Save");

            getActionBar().setDisplayHomeAsUpEnabled(true);

            gender = (AppHelper.getInstance().getStringValue(context, 1, "MEMBER_GENDER").toUpperCase().equals("F")) ? 2 : 1;
        }
    }

    /**
     * Resets the caste field to its placeholder and hides the free-text caste box. When religion
     * or mother tongue has text, castes is cleared and request 3 is sent with both values.
     */
    private void loadCasteOptions() {
        TextView casteView = (TextView) findViewById(R.id.text_caste);
        EditText editCaste = (EditText) findViewById(R.id.edit_caste);
        TextView motherTongue = (TextView) findViewById(R.id.mother_tongue);
        TextView religion = (TextView) findViewById(R.id.religion_name);
        editCaste.setVisibility(View.GONE);
        casteView.setVisibility(View.VISIBLE);
        casteView.setText(getResources().getString(R.string.enter_caste));
        casteView.setTextColor(Color.parseColor("#777777"));
        if(casteView.getVisibility() == View.VISIBLE && (!religion.getText().toString().isEmpty() || !motherTongue.getText().toString().isEmpty())) {
            final HashMap<String, String> params = new HashMap<>();
            params.put("RELIGION", religion.getText().toString());
            params.put("MOTHERTONGUE", motherTongue.getText().toString());

            castes = null;
            handler.post(new Runnable(){
                public void run(){
                    ApiUrl apiUrl = new ApiUrl(1);

                    new ApiRequestTask(context, RequestParamsBuilder.buildParams(context, 3, params), 3, resultReceiver, apiUrl.appendEndpoint(3)).execute(AppConfig.postMethod);
                }
            });
        }
    }

    public void onDestroy() {
        super.onDestroy();
        System.gc();
    }

    /**
     * Returns true for an empty string or one made only of space characters. Other whitespace such
     * as a tab counts as text, so "  " is blank but " \t" is not.
     */
    private boolean isBlank(String input) {
        boolean isSpace = true;
        for (int i = 0; i < input.length(); i++) {
            if (input.charAt(i) != ' ') {
                isSpace = false;
                break;
            }
        }
        return isSpace;
    }

    /**
     * The name box is made non-focusable, and each picker field gets its default background back.
     * The padding matches the selected state, so the text does not shift when the background
     * changes.
     */
    private void resetFieldBackgrounds() {
        EditText editName = (EditText) findViewById(R.id.edit_name);
        if(editName != null) {
            editName.setFocusable(false);
        }

        TextView height = (TextView) findViewById(R.id.height);
        if(height != null) {
            height.setBackgroundResource(R.drawable.textlines);
            height.setPadding(12,12,0,5);
        }

        TextView marital = (TextView) findViewById(R.id.marital_status);
        if(marital != null) {
            marital.setBackgroundResource(R.drawable.textlines);
            marital.setPadding(12,12,0,5);
        }

        TextView motherTongue = (TextView) findViewById(R.id.mother_tongue);
        if(motherTongue != null) {
            motherTongue.setBackgroundResource(R.drawable.textlines);
            motherTongue.setPadding(12,12,0,5);
        }

        TextView religion = (TextView) findViewById(R.id.religion_name);
        if(religion != null) {
            religion.setBackgroundResource(R.drawable.textlines);
            religion.setPadding(12,12,0,5);
        }

        TextView education = (TextView) findViewById(R.id.education_name);
        if(education != null) {
            education.setBackgroundResource(R.drawable.textlines);
            education.setPadding(12,12,0,5);
        }

        TextView occupation = (TextView) findViewById(R.id.occupation_name);
        if(occupation != null) {
            occupation.setBackgroundResource(R.drawable.textlines);
            occupation.setPadding(12,12,0,5);
        }

        TextView income = (TextView) findViewById(R.id.salary_det);
        if (income != null) {
            income.setBackgroundResource(R.drawable.textlines);
            income.setPadding(12, 12, 0, 5);
        }

    }

    //focus the cursor at the end of text
    private void moveCursorToEnd() {
        // Any exception while moving the cursor is ignored.
        try {
            EditText editName = (EditText) findViewById(R.id.edit_name);
            if (editName != null) {
                editName.setSelection(editName.getText().length());
            }
        } catch (Exception e) {
            //do nothing
        }
    }
    // Mode 0 accepts only letters and spaces, mode 1 accepts any input, other modes block typed input
     private void setInputMode(final int inputMode) {
            searchInput.setFilters(new InputFilter[] { new InputFilter() {
                public CharSequence filter(CharSequence source,
                                    int start, int end,
                                    android.text.Spanned dest, int dstart, int dend) {

                    // An empty source, as produced by deletions, always passes. In mode 0 the
                    // whole inserted chunk must match letters and spaces or it is dropped, so
                    // pasting "ab1" inserts nothing. Mode 1 passes everything.
                    if(!source.equals("") &&
                            (inputMode != 0 || !source.toString().matches("[a-zA-Z ]+")) &&
                            inputMode != 1)
                    {
                        // Blocks input from the filter
                        return "";
                    } else {
                        return source;
                    }
                }
            } });
    }

    /**
     * Tapping one of the free-text boxes leaves both boxes alone. Any other view commits and
     * unfocuses them both.
     */
    private void clearTextFocus(View v) {
        final int viewId = v.getId();
        if(viewId!=R.id.edit_education && viewId!=R.id.edit_occupation) {
            clearEducationFocus();
            clearOccupationFocus();
        }
    }

    /**
     * The visible education text is trimmed in place and the box stops being focusable until its
     * touch listener turns focus back on.
     */
    private void clearEducationFocus() {
        if(educationEdit.getVisibility() == View.VISIBLE) {
            String educationText = educationEdit.getText().toString().trim();
            educationEdit.setText(educationText);
            educationEdit.setFocusable(false);
        }
    }

    /**
     * The occupation counterpart of clearEducationFocus, turned back on by the occupation touch
     * listener.
     */
    private void clearOccupationFocus() {
        if(occupationEdit.getVisibility() == View.VISIBLE) {
            String occText = occupationEdit.getText().toString().trim();
            occupationEdit.setText(occText);
            occupationEdit.setFocusable(false);
        }
    }

    /**
     * The drawer list's empty view is reused as the "No matches found" message.
     */
    private void showNoMatches() {
        TextView empty = (TextView) rightDrawer.getEmptyView();
        empty.setText("No matches found");
        empty.setVisibility(View.VISIBLE);
    }

    private void hideNoMatches() {
        TextView empty = (TextView) rightDrawer.getEmptyView();
        empty.setVisibility(View.GONE);
    }
}
