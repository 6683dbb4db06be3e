/*
 * Loads a partner's icebreaker questions from one API request and shows them in a one- or two-page
 * tabbed pager: a plain list of "react" questions and, when interests are present, an expandable
 * list grouped by category. onCreate calls fetchQuestData. The response comes back through an
 * OverrideResultReceiver to onResult, which parses it into the static questData and calls
 * showContent to attach the pager adapter. Both pages are built by the static
 * QuestSectionFragment, which reads questData, partnerName and activityContext from the activity's
 * static fields. Tapping a question splits its "id~text" string, puts the id and text on the
 * activity's intent, sets it as the OK result and finishes.
 */
package com.caldelix.Mod_Chat;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.caldelix.AppHelper;
import com.caldelix.BaseActivity;
import com.caldelix.R;
import com.caldelix.config.AppConfig;
import com.caldelix.httpservice.ApiRequestTask;
import com.caldelix.httpservice.ApiUrl;
import com.caldelix.httpservice.OverrideResultReceiver;
import com.caldelix.httpservice.RequestParamsBuilder;
import com.caldelix.response.InterestsResponse;
import com.caldelix.response.ResponseParser;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Serves as the refresh listener for the first page's SwipeRefreshLayout and as the receiver of
 * the quest-data request result (code 44).
 */
public class ShareQuest extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener,
        OverrideResultReceiver.ResultListener {
    ViewPager viewPager;

    /**
     * Assigned in onCreate. QuestSectionFragment.getSection casts it to ShareQuest to reach
     * sectionCache, so fragments can only be built after this activity's onCreate has run.
     */
    static Context activityContext;
    TabLayout tabLayout;
    SectionPagerAdapter pagerAdapter;
    ProgressBar progressBar;
    String partnerId;
    static String memberId;
    static String pageName;
    static String partnerName;

    android.support.v7.app.ActionBar actionBar;
    int currentTab;
    /**
     * Parsed response shared by the pager adapter and the fragments. It stays null until onResult
     * handles code 44, and getCount and onCreateView dereference it, so the adapter must not be
     * attached before then.
     */
    static InterestsResponse questData;
    /**
     * Keyed by section number as a string ("1" or "2"). Because getItem returns these cached
     * instances, onRefresh and showContent reach the same fragment whose refreshLayout and
     * loadingState they change.
     */
    HashMap<String, QuestSectionFragment> sectionCache = new HashMap<String, QuestSectionFragment>();

    private Handler handler;
    private OverrideResultReceiver resultReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_share_quest);

        activityContext = this;

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        viewPager = (ViewPager) findViewById(R.id.pager);
        tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        // The tabs are added by hand here, and showContent later links them to the pager through
        // listeners in both directions.
        tabLayout.addTab(
                tabLayout.newTab().setText(getString(R.string.title_section1))
        );
        tabLayout.addTab(
                tabLayout.newTab().setText(getString(R.string.title_section2))
        );

        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        partnerId = getIntent().getStringExtra("PartnerId");
        partnerName = getIntent().getStringExtra("PartnerName");
        memberId = AppHelper.getInstance().getStringValue(activityContext, 1, "MEMBER_ID");
        pageName = getIntent().getStringExtra("PageName");

        actionBar = getSupportActionBar();
        // When the launching intent has no PageName extra, the title falls back to "Icebreakers".
        if (pageName != null) {
            setupActionBar(pageName, 0, new String[0]);
        } else {
            setupActionBar("Icebreakers", 0, new String[0]);
        }

        // The request is asynchronous. No pager adapter exists until onResult runs, so the
        // progress bar stays visible until then.
        fetchQuestData();

        if (AppConfig.isLogEnabled) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE);
        }

        AppHelper.getInstance().applyFont(activityContext, getWindow().getDecorView().
                getRootView(), new String[0]);
    }

    /**
     * Only page 0 gets a SwipeRefreshLayout, in the react branch of onCreateView. loadingState is
     * 0 when idle and 1 while a reload is pending. The check stops repeated pulls from queuing
     * several reloads. After one second the spinner stops and fetchQuestData runs again.
     * showContent then sees state 1, resets it to 0 and swaps in a new adapter.
     */
    @Override
    public void onRefresh() {
        try {
            if (currentTab == 0) {
                // getItem(0) maps to section 1 and returns the cached fragment, so this is the
                // instance on screen.
                QuestSectionFragment reactSection2 = (QuestSectionFragment)
                        pagerAdapter.getItem(0);
                reactSection2.refreshLayout.setRefreshing(true);
                if (reactSection2.loadingState == 0) {

                    reactSection2.loadingState = 1;

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Stop the animation and reload after one second
                            QuestSectionFragment reactSection = (QuestSectionFragment)
                                    pagerAdapter.getItem(0);
                            reactSection.refreshLayout.setRefreshing(false);
                            fetchQuestData();
                        }
                    }, 1000);
                }
            }

        } catch (Exception ex) {
            // Any exception thrown during the refresh is reported with the method tag and is not
            // rethrown.
            AppHelper.getInstance().reportAnalytics(activityContext, 1, ex,
                    "ShareQuest//onRefresh" + ex.getMessage(), new String[0]);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No menu is inflated, so the options menu stays empty while it is still allowed to show.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        boolean isExecuted = false;

        switch (id) {
            // The action bar's up button takes the same slide-out exit as the back key.
            case android.R.id.home:
                onBackPressed();
                isExecuted = true;
                break;
            default:
                isExecuted = super.onOptionsItemSelected(item);
        }

        return isExecuted;
    }

    @Override
    public void onBackPressed() {
        // Finishing without calling setResult leaves the result at the Activity default,
        // RESULT_CANCELED. Only sendSelection sets RESULT_OK.
        finish();
        overridePendingTransition(R.anim.left_slide_in, R.anim.left_slide_out);
    }

    @Override
    public void onResult(int resultCode, Bundle resultData) {
        // The raw response text is stored under AppConfig.apiOutputKey. It is turned into a stream
        // with the platform default charset for the parser.
        String result = resultData.getString(AppConfig.apiOutputKey);
        InputStream _iStream = new ByteArrayInputStream(result.getBytes());
        ResponseParser _resParser = new ResponseParser();

        switch (resultCode) {
            // Only request code 44 (the quest data) is handled. Results with any other code are
            // dropped without parsing.
            case 44:
                questData = (InterestsResponse) _resParser.ObjParser(_iStream, 44);
                showContent();
                break;
        }
    }

    /**
     * Has two paths. During a pull-to-refresh (loadingState 1 on page 0), it stops the spinner,
     * clears the state and replaces the adapter. On the first load, it also wires the tab and
     * pager listeners, hides the progress bar, reveals the pager and tabs, and shows the coach
     * marks. A new adapter still hands back the cached fragments from sectionCache.
     */
    private void showContent() {

        // Calling getItem(0) here goes through getSection, which creates and caches the section-1
        // fragment if none exists yet.
        if (pagerAdapter != null && pagerAdapter.getItem(0) != null &&
                ((QuestSectionFragment) pagerAdapter.getItem(0)).loadingState == 1) {
            ((QuestSectionFragment) pagerAdapter.getItem(0)).refreshLayout.setRefreshing(false);

            ((QuestSectionFragment) pagerAdapter.getItem(0)).loadingState = 0;
            pagerAdapter = new SectionPagerAdapter(getFragmentManager());

            viewPager.setAdapter(pagerAdapter);
        } else {
            pagerAdapter = new SectionPagerAdapter(getFragmentManager());
            viewPager.setAdapter(pagerAdapter);

            // Swipes move the tab indicator through this listener. The tab listener below does the
            // reverse and records currentTab, which onRefresh checks.
            viewPager.setOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
            tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                // Tab selected: show its page
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    viewPager.setCurrentItem(tab.getPosition());
                    currentTab = tab.getPosition();
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {
                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {
                }
            });

            if (questData.INTERESTS != null && questData.GENERAL != null && questData.INTERESTS.size() > 0) {
                new LinearLayout(activityContext);
                new LinearLayout(activityContext);
            }
            progressBar.setVisibility(View.GONE);
            viewPager.setVisibility(View.VISIBLE);
            tabLayout.setVisibility(View.VISIBLE);

            // Coach marks are requested under the "SHAREQUESTREACT" key only on the first-load
            // path, not after a refresh.
            AppHelper.getInstance().showCoachMarks(activityContext, "SHAREQUESTREACT");
        }
    }

    /**
     * Each call builds a new Handler and receiver and overwrites the fields. The Handler is bound
     * to the calling thread, which here is the main thread, both from onCreate and from the
     * delayed refresh runnable. This activity is the listener, so the reply arrives in onResult.
     */
    private void fetchQuestData() {
        handler = new Handler();
        resultReceiver = new OverrideResultReceiver(handler);
        resultReceiver.setListener(this);

        final HashMap<String, String> params = new HashMap<String, String>();
        // If the PartnerId extra was missing, partnerId is null. HashMap accepts a null value, so
        // the request is still sent.
        params.put("PARTNERID", partnerId);

        // The request is started from a runnable posted to a handler on the creating thread. Its
        // result comes back through resultReceiver to onResult.
        handler.post(new Runnable() {
            @Override
            public void run() {

                ApiUrl baseUrl = new ApiUrl(1);

                // The same code 44 selects the request parameters, tags the task and picks the
                // endpoint, and onResult matches on it.
                ApiRequestTask questTask = new ApiRequestTask(getApplicationContext(),
                        RequestParamsBuilder.buildParams(activityContext, 44,
                                params), 44, resultReceiver,
                        baseUrl.appendEndpoint(44));

                questTask.execute(AppConfig.postMethod);
            }
        });
    }

    /**
     * Maps pager position p to section p + 1, so position 0 is the react list and position 1 is
     * the interest list. Fragments come from sectionCache, so this state adapter reuses the same
     * instances across rebuilds.
     */
    public class SectionPagerAdapter extends android.support.v13.app.FragmentStatePagerAdapter {

        public SectionPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        // Fragment for the given page
        @Override
        public Fragment getItem(int position) {
            // For example, position 1 calls getSection(2), which returns the cached section-2
            // fragment or creates it.
            return QuestSectionFragment.getSection(position + 1);
        }

        // Page count: the interests page is shown only when there are interests
        @Override
        public int getCount() {
            // GENERAL must also be non-null for two pages. If INTERESTS is an empty map, the count
            // is 1 and only the react page appears.
            return (questData.INTERESTS != null &&
                    questData.GENERAL != null && questData.INTERESTS.size() > 0) ? 2 : 1;
        }

        // Page title
        @Override
        public CharSequence getPageTitle(int position) {
            // Any position other than 0 or 1 gets a null title. The visible tab labels are set
            // separately in onCreate.
            String pageTitle = null;
            switch (position) {
                case 0:
                    pageTitle = getString(R.string.title_section1);
                    break;
                case 1:
                    pageTitle = getString(R.string.title_section2);
                    break;
            }
            return pageTitle;
        }
    }

    /**
     * One class renders both pages. It picks the layout from its section_number argument and the
     * contents of questData.
     */
    public static class QuestSectionFragment extends Fragment implements
            AdapterView.OnItemClickListener, ExpandableListView.OnChildClickListener,
            OverrideResultReceiver.ResultListener {
        ListView reactListView;
        ExpandableListView interestListView;
        TextView reactHeading;
        SwipeRefreshLayout refreshLayout;

        Context hostContext;
        ArrayList<String> categoryNames;
        int loadingState;

        /**
         * Returns the fragment already cached for this section number. Otherwise it creates one
         * with a section_number argument and caches it, so the first getSection(2) creates the
         * fragment and later calls return that same object.
         */
        public static QuestSectionFragment getSection(int sectionNumber) {
            QuestSectionFragment qSection;

            if (((ShareQuest) activityContext).sectionCache.get(sectionNumber + "") == null) {
                qSection = new QuestSectionFragment();
                Bundle qArgs = new Bundle();
                qArgs.putInt("section_number", sectionNumber);
                qSection.setArguments(qArgs);

                ((ShareQuest) activityContext).sectionCache.put(sectionNumber + "", qSection);
            } else {
                return ((ShareQuest) activityContext).sectionCache.get(sectionNumber + "");
            }
            return qSection;
        }

        /**
         * Rounds by adding 0.5 before truncating. At density 2.0, 50 dp gives 100.5, which becomes
         * 100 px.
         */
        public int dpToPx(float dp) {
            DisplayMetrics displayMetrics = this.getResources().getDisplayMetrics();
            return (int) (dp * (displayMetrics.density) + 0.5f);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {

            View rootView = null;

            // The expandable interest list is used only for section 2 with a non-empty INTERESTS
            // map. Every other case falls to the react list. If REACT is also null, rootView stays
            // null and the fragment has no view.
            if (getArguments().getInt("section_number") == 2 && questData.INTERESTS != null &&
                    questData.INTERESTS.size() > 0) {
                rootView = inflater.inflate(R.layout.fragment_ice_interest, container, false);
                interestListView = (ExpandableListView) rootView.findViewById(R.id.expandquestionList);
                // Groups follow the iteration order of the map's key set. The list is kept in a
                // field because sendSelection maps a group position back to its category key
                // through it.
                categoryNames = new ArrayList(questData.INTERESTS.keySet());
                InterestListAdapter interestAdapter = new InterestListAdapter(hostContext, categoryNames,
                        questData.INTERESTS);
                interestListView.setAdapter(interestAdapter);

                // Puts the expand indicator between 50 dp and 10 dp from the right edge. For
                // example, a 1080 px width at density 3 gives 930 to 1050. The relative-bounds
                // call exists only from API 18, so older devices use the absolute one.
                DisplayMetrics displayMetrics = new DisplayMetrics();
                getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                int width = displayMetrics.widthPixels;
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    interestListView.setIndicatorBounds(width - dpToPx(50), width -
                            dpToPx(10));
                } else {
                    interestListView.setIndicatorBoundsRelative(width - dpToPx(50),
                            width - dpToPx(10));
                }

                // Expanding group 0 is safe because the branch condition requires at least one
                // category.
                interestListView.expandGroup(0);

                // Keeps one group open at a time. previousGroup starts at 0 to match the group
                // expanded above. Expanding any other group collapses the previous one.
                interestListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

                    int previousGroup = 0;

                    @Override
                    public void onGroupExpand(int groupPosition) {
                        if (groupPosition != previousGroup) {
                            interestListView.collapseGroup(previousGroup);
                        }

                        previousGroup = groupPosition;
                    }
                });

                interestListView.setOnChildClickListener(this);
            } else {
                if (questData.REACT != null) {
                    rootView = inflater.inflate(R.layout.fragment_share_quest, container, false);
                    reactHeading = (TextView) rootView.findViewById(R.id.react_ansquesthead);
                    reactListView = (ListView) rootView.findViewById(R.id.questionList);

                    ReactListAdapter reactAdapter = new ReactListAdapter(hostContext,
                            questData.REACT);
                    reactListView.setAdapter(reactAdapter);
                    reactListView.setOnItemClickListener(this);

                    // The heading string is formatted with the partner name taken from the
                    // launching intent.
                    String headingQues = String.format(getString(R.string.react_ques_heading),
                            partnerName);
                    reactHeading.setText(headingQues);

                    refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.container);
                    // Pulls are routed to the hosting activity's onRefresh, so this fragment must
                    // be hosted by a ShareQuest.
                    refreshLayout.setOnRefreshListener((ShareQuest) getActivity());
                    refreshLayout.setColorScheme(R.color.swipe_color_1, R.color.swipe_color_2,
                            R.color.swipe_color_3, R.color.swipe_color_4);
                }
            }

            AppHelper.getInstance().applyFont(getActivity().getApplicationContext(), rootView, new String[0]);

            // reactHeading is set only in the react branch. There it gets a semibold font on top
            // of the default font applied to the whole view.
            if (reactHeading != null) {
                AppHelper.getInstance().applyFont(getActivity().getApplicationContext(), reactHeading,
                        new String[]{"fonts/Neris-SemiBold.otf"});
            }

            return rootView;
        }

        @Override
        public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
                                    int childPosition, long id) {

            // onChildClick passes the child index as selectedItem and the group index as the
            // varargs groupPosition, which the interest path of sendSelection reads.
            sendSelection(childPosition, groupPosition);

            // Returning true marks the click as handled.
            return true;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // When both ChatActivity popup flags are 1, tapping opens GeneralPopup with request
            // code 1000 instead of sending the question.
            if (ChatActivity.chatPopupFlag == 1 && ChatActivity.reactPopupFlag == 1) {
                Intent genPopup = new Intent(hostContext, GeneralPopup.class);
                genPopup.putExtra("SOURCE", "REACKQUE");
                genPopup.putExtra("PARTNERID", ChatActivity.partnerId);
                genPopup.putExtra("MESSAGE", ChatActivity.popupMessage);
                startActivityForResult(genPopup, 1000);
            } else {
                sendSelection(position);
            }
        }

        /**
         * groupPosition is passed only by onChildClick, and the react path omits it. Items are
         * "id~text" strings. For example, "17~Favourite trip?" puts ICEID "17" and QUESTION
         * "Favourite trip?". MSGTYPE is "1" for interests and "2" for react. Without a "~", both
         * ICEID and QUESTION hold the whole string, and no analytics or follow-up request is made.
         */
        public void sendSelection(int selectedItem, int... groupPosition) {
            //send success output
            Intent outputIntent = ((Activity) hostContext).getIntent();
            String icebreaker = null;

            if (getArguments().getInt("section_number") == 2 && questData.INTERESTS != null) {
                String[] itemParts = questData.INTERESTS.get(categoryNames.get(groupPosition[0])).get(selectedItem).split("~");
                icebreaker = questData.INTERESTS.get(categoryNames.get(groupPosition[0])).get(selectedItem);
                outputIntent.putExtra("MSGTYPE", "1");
                outputIntent.putExtra("ICEID", itemParts[0]);
            } else {
                String[] itemParts = questData.REACT.get(selectedItem).split("~");
                icebreaker = questData.REACT.get(selectedItem);
                outputIntent.putExtra("MSGTYPE", "2");
                outputIntent.putExtra("ICEID", itemParts[0]);
            }

            String[] iceBreakerData = icebreaker.split("~");

            if (iceBreakerData.length > 1) {
                icebreaker = iceBreakerData[1].trim();
                AppHelper.getInstance().reportAnalytics(hostContext, 3,
                        null, "ShareQuestQuestion", new String[]{iceBreakerData[0]});
                // Starts the code-45 request for the chosen id just before the activity finishes.
                // Its reply goes to this fragment's onResult.
                fetchIcebreaker(iceBreakerData[0]);
            }
            outputIntent.putExtra("QUESTION", icebreaker);
            ((Activity) hostContext).setResult(Activity.RESULT_OK, outputIntent);
            ((Activity) hostContext).finish();
            ((Activity) hostContext).overridePendingTransition(R.anim.left_slide_in, R.anim.left_slide_out);
        }

        @Override
        public void onAttach(Activity activity) {
            super.onAttach(activity);
            // hostContext is the attached activity. The adapters, sendSelection and
            // fetchIcebreaker all use it, and sendSelection casts it to Activity.
            hostContext = activity;
        }

        /**
         * Follows the same pattern as fetchQuestData but sends code 45 with an ICEBREAKERID
         * parameter. The receiver's listener is this fragment.
         */
        public void fetchIcebreaker(String iceBreakerId) {
            Handler _handler = new Handler();
            final OverrideResultReceiver _resultReceiver = new OverrideResultReceiver(_handler);
            _resultReceiver.setListener(this);

            final HashMap<String, String> params = new HashMap<String, String>();
            params.put("ICEBREAKERID", iceBreakerId);

            _handler.post(new Runnable() {
                @Override
                public void run() {

                    ApiUrl baseUrl = new ApiUrl(1);

                    ApiRequestTask fetchIceQues = new ApiRequestTask(hostContext, RequestParamsBuilder.buildParams
                            (hostContext, 45, params),
                            45, _resultReceiver,
                            baseUrl.appendEndpoint(45));

                    fetchIceQues.execute(AppConfig.postMethod);
                }
            });
        }

        @Override
        public void onResult(int resultCode, Bundle resultData) {
        }

        /**
         * Groups are the category keys in categoryNames. Children are the question strings that
         * the INTERESTS map holds for each key.
         */
        class InterestListAdapter extends BaseExpandableListAdapter {
            Context context;
            HashMap<String, ArrayList<String>> interestItems;
            ArrayList<String> categoryKeys;

            public InterestListAdapter(Context _context, ArrayList<String> _categoryKeys,
                                       HashMap<String, ArrayList<String>> _interestItems) {
                context = _context;
                interestItems = _interestItems;
                categoryKeys = _categoryKeys;
            }

            @Override
            public int getGroupCount() {
                return categoryKeys.size();
            }

            @Override
            public int getChildrenCount(int groupPosition) {
                // The keys come from the same map, so each lookup finds its list.
                return interestItems.get(categoryKeys.get(groupPosition)).size();
            }

            @Override
            public Object getGroup(int groupPosition) {
                return categoryKeys.get(groupPosition);
            }

            @Override
            public Object getChild(int groupPosition, int childPosition) {
                return interestItems.get(categoryKeys.get(groupPosition)).get(childPosition);
            }

            @Override
            public long getGroupId(int groupPosition) {
                return groupPosition;
            }

            @Override
            public long getChildId(int groupPosition, int childPosition) {
                return childPosition;
            }

            @Override
            public boolean hasStableIds() {
                return false;
            }

            @Override
            public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.
                            LAYOUT_INFLATER_SERVICE);
                    convertView = inflater.inflate(R.layout.interestquestionitem, null);

                }
                TextView categoryName = (TextView) convertView.findViewById(R.id.categoryname);
                final ImageView categoryImg = (ImageView) convertView.findViewById(R.id.category_image);
                // The logo URL is looked up by category name in INTERESTSLOGO, and the purple
                // placeholder shows until it loads. Both callbacks make the image visible, so the
                // view is shown whether the load succeeds or fails.
                Picasso.with(context)
                        .load(questData.INTERESTSLOGO.get(categoryKeys.get(groupPosition)))
                        .placeholder(R.drawable.quest_purple)
                        .into(categoryImg, new com.squareup.picasso.Callback() {
                            @Override
                            public void onSuccess() {
                                categoryImg.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onError() {
                                categoryImg.setVisibility(View.VISIBLE);
                            }
                        });

                categoryName.setText(categoryKeys.get(groupPosition));

                AppHelper.getInstance().applyFont(getActivity().getApplicationContext(), convertView, new String[0]);

                return convertView;
            }

            @Override
            public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.
                            LAYOUT_INFLATER_SERVICE);
                    convertView = inflater.inflate(R.layout.interestquestionchild, null);
                }

                TextView childItem = (TextView) convertView.findViewById(R.id.childitem);

                // Shows the segment after the first "~", up to any next "~", without trimming. A
                // string with no "~" is shown whole.
                String[] itemParts = interestItems.get(categoryKeys.get(groupPosition)).get(childPosition).split("~");

                String question = itemParts.length > 1 ? itemParts[1] : interestItems.
                        get(categoryKeys.get(groupPosition)).get(childPosition);

                childItem.setText(question);

                AppHelper.getInstance().applyFont(getActivity().getApplicationContext(), convertView, new String[0]);

                return convertView;
            }

            @Override
            public boolean isChildSelectable(int groupPosition, int childPosition) {
                return true;
            }
        }

        /**
         * Backs the react page with a flat list of question strings.
         */
        class ReactListAdapter extends BaseAdapter {
            Context context;
            ArrayList<String> questions;

            public ReactListAdapter(Context _context, ArrayList<String> _questions) {
                context = _context;
                questions = _questions;
            }

            @Override
            public int getCount() {
                return questions.size();
            }

            @Override
            public Object getItem(int position) {
                return questions.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.
                            LAYOUT_INFLATER_SERVICE);
                    convertView = inflater.inflate(R.layout.questionitem, null);

                }
                // Shows the trimmed text after the first "~". For example, "5~ Hi " displays as
                // "Hi", and a string with no "~" is shown as is.
                String quest = questions.get(position).split("~").length > 1 ?
                        questions.get(position).split("~")[1].trim() : questions.get(position);

                TextView question = (TextView) convertView.findViewById(R.id.question);
                question.setText(quest);

                AppHelper.getInstance().applyFont(getActivity().getApplicationContext(), convertView, new String[0]);

                return convertView;
            }
        }
    }
}
