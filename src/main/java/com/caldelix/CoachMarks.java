/*
 * Shows a sequence of coach-mark tips on top of another screen. onCreate fills two maps keyed by
 * mark type: a list of view tags and a matching list of string resource ids. It then reads the
 * TYPE extra and shows step 0. Each tap on coach_fragment calls advance, which moves stepIndex
 * forward and calls showStep for the next step, or stores a completion flag and finishes after the
 * last one. For MYMATCHES, showStep looks up the tagged view inside
 * MyHomeActivity.currentInstance's settings_layout and places the text bubble and arrow next to
 * it.
 */
package com.caldelix;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caldelix.Mod_Matches.MyHomeActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;

public class CoachMarks extends Activity{

    /**
     * Comes from the TYPE extra and selects which list pair drives the steps; it stays null when
     * the intent has no TYPE.
     */
    private String markType;
    /**
     * Index i of a type's tag list pairs with index i of its list in textIdsByType, so both lists
     * must keep the same length and order.
     */
    private HashMap<String,ArrayList<String>> tagsByType = new HashMap<>();
    private HashMap<String,ArrayList<Integer>> textIdsByType = new HashMap<>();
    private FrameLayout coachFragment;
    /**
     * Position in the current type's lists; advance increments it and resets it to 0 when the
     * sequence ends.
     */
    private int stepIndex = 0;
    private int screenHeight;
    private int screenWidth;
    /**
     * offsetX and offsetY hold the screen position for new_coachlayout, but showStep applies them
     * only when offsetY is non-zero.
     */
    private int offsetX;
    private int offsetY;
    private String memberGender;
    /**
     * Points at the live activity from onCreate until onDestroy clears it, so other screens can
     * tell whether coach marks are on screen.
     */
    public static CoachMarks instance;

    public boolean shown = true;
    public boolean skipped = false;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        instance = this;
        Intent callingIntent = getIntent();
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_coach_marks);

        coachFragment = (FrameLayout) findViewById(R.id.coach_fragment);
        // Selects the MYMATCHES tag list: "M" picks the male variants, and any other value picks
        // the female ones.
        memberGender = AppHelper.getInstance().getStringValue(this,1,"MEMBER_GENDER");

        if(memberGender.equals("M")) {
            tagsByType.put("MYMATCHES", new ArrayList<String>(Arrays.asList("cm_mymatchcardviewphotocountimg", "cm_mymatchcardviewmore", "cm_mymatcheslikemale", "cm_mymatchesgiftmale", "cm_mymatcheschat", "cm_mymatchesignoremale")));
        }else{
            tagsByType.put("MYMATCHES",new ArrayList<String> (Arrays.asList("cm_mymatchcardviewphotocountimg","cm_mymatchcardviewmore","cm_mymatcheslikefemale","cm_mymatchesgiftfemale","cm_mymatcheschat","cm_mymatchesignorefemale")));
        }
        // Both gender lists share these six text ids, matched by position.
        textIdsByType.put("MYMATCHES",new ArrayList<Integer> (Arrays.asList(R.string.cm_matches_noofphotos,R.string.cm_matches_viewmore,R.string.cm_matches_like,R.string.cm_matches_gift,R.string.cm_matches_chat,R.string.cm_matches_ignore)));

        // The single-step chat and share types use the placeholder tags "topright" and "topleft".
        // showStep never looks these tags up: CHATPAGEANOON and SHAREQUESTREACT get fixed margins,
        // and the other chat types keep their layout as it already is.
        tagsByType.put("CHATPAGEANOON",new ArrayList<String>(Collections.singletonList("topright")));
        textIdsByType.put("CHATPAGEANOON",new ArrayList<Integer>(Collections.singletonList(R.string.cm_anonymouschaton)));

        tagsByType.put("CHATPAGEANOOFF",new ArrayList<String>(Collections.singletonList("topright")));
        textIdsByType.put("CHATPAGEANOOFF",new ArrayList<Integer>(Collections.singletonList(R.string.cm_anonymouschatoff)));

        tagsByType.put("CHATPAGEANOREVEALSELF",new ArrayList<String>(Collections.singletonList("topright")));
        textIdsByType.put("CHATPAGEANOREVEALSELF",new ArrayList<Integer>(Collections.singletonList(R.string.cm_anonymouschatrevealself)));

        tagsByType.put("CHATPAGEANOREVEALREQ",new ArrayList<String>(Collections.singletonList("topright")));
        textIdsByType.put("CHATPAGEANOREVEALREQ",new ArrayList<Integer>(Collections.singletonList(R.string.cm_anonymouschatrevealreq)));

        tagsByType.put("SHAREQUESTREACT",new ArrayList<String>(Collections.singletonList("topleft")));
        textIdsByType.put("SHAREQUESTREACT",new ArrayList<Integer>(Collections.singletonList(R.string.cm_sharequestreact)));

        Display display = getWindowManager().getDefaultDisplay();
        screenWidth = display.getWidth();
        screenHeight = display.getHeight();

        if(callingIntent.hasExtra("TYPE")) {
            markType = callingIntent.getStringExtra("TYPE");
            // For male members, MYMATCHES drops index 4 from both lists, which is
            // "cm_mymatcheschat" and cm_matches_chat, leaving five steps. Both removals use the
            // same index so the lists stay aligned.
            if(memberGender.equals("M") && markType.equals("MYMATCHES")) {
                tagsByType.get(markType).remove(4);
                textIdsByType.get(markType).remove(4);
            }
            // The first step and the tap handler are set up only when the type is non-empty and
            // has at least one step; otherwise the screen shows no tip.
            if ((markType != null) && (!markType.isEmpty()) && (tagsByType.get(markType).size() > 0)) {
                showStep();
                // A tap anywhere on the full-screen frame advances; no step has its own tap
                // target.
                coachFragment.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        advance();
                    }
                });
            }
        }

        // The font is applied to the whole view tree after the first step's text has been set.
        AppHelper.getInstance().applyFont(this,getWindow().getDecorView().getRootView());
    }

    /**
     * Example: a male member on MYMATCHES has five steps, so taps two to five show indices 1 to 4.
     * The sixth tap makes stepIndex 5, which is not below size 5, so the flag is saved and the
     * activity closes.
     */
    private void advance(){

        stepIndex = stepIndex + 1;
        if((tagsByType.get(markType) != null) && (tagsByType.get(markType).size() > stepIndex)) {
            showStep();
        }else{
            // The completion flag key ends in "_New", as in the error path of showStep.
            AppHelper.getInstance().saveString(getApplicationContext(),1,"CM_DISPLAYED_" + markType + "_New","1");
            finish();
            // Passing zero for both animations removes the exit transition.
            overridePendingTransition(0,0);
            stepIndex = 0;
        }
    }

    /**
     * Sets up the bubble, the arrows and the text for stepIndex. If any step throws, the catch
     * reports the error, saves the same completion flag and finishes, so a step that cannot be
     * placed ends the sequence and it still counts as shown.
     */
    private void showStep(){

        try {
            // Closes the home screen's navigation drawer so it does not cover the views the tips
            // point at.
            if(MyHomeActivity.currentInstance != null)
                MyHomeActivity.currentInstance.closeNavDrawer();
            String viewTag = "";
            int textId = 0;
            int[] coordinates = new int[2];
            viewTag = tagsByType.get(markType).get(stepIndex);
            textId = textIdsByType.get(markType).get(stepIndex);
            String valueText = getResources().getString(textId);

            // The three layout params are changed in place for each case and then set back on
            // their views further down; that call makes the changes take effect.
            FrameLayout.LayoutParams strLayoutParam = (FrameLayout.LayoutParams) findViewById(R.id.new_coachlayout).getLayoutParams();
            LinearLayout.LayoutParams arrowDownParam = (LinearLayout.LayoutParams) findViewById(R.id.arrow_down).getLayoutParams();
            LinearLayout.LayoutParams arrowUpParam = (LinearLayout.LayoutParams) findViewById(R.id.arrow_up).getLayoutParams();

            if (markType.equals("MYMATCHES")) {

                // If no view carries the tag, no branch runs, and offsetX and offsetY keep the
                // previous step's values.
                if (MyHomeActivity.currentInstance.findViewById(R.id.settings_layout).findViewWithTag(viewTag) != null) {
                    // Fills coordinates with the view's top-left corner in screen pixels.
                    MyHomeActivity.currentInstance.findViewById(R.id.settings_layout).findViewWithTag(viewTag).getLocationOnScreen(coordinates);
                    // The photo-count step centres the bubble with an up arrow and zeroes both
                    // offsets, so setX and setY are skipped.
                    if (viewTag.equals("cm_mymatchcardviewphotocountimg")) {
                        arrowUpParam.gravity = Gravity.CENTER;
                        strLayoutParam.setMargins(0, 0, 0, 0);
                        strLayoutParam.gravity = Gravity.CENTER;
                        offsetY = 0;
                        offsetX = 0;
                        findViewById(R.id.arrow_down).setVisibility(View.GONE);
                        findViewById(R.id.arrow_up).setVisibility(View.VISIBLE);
                    } else if (viewTag.equals("cm_mymatchcardviewmore")) {
                        arrowUpParam.setMargins(AppHelper.getInstance().dpToPx(this, 60), 0, 0, 0);
                        arrowUpParam.gravity = Gravity.CENTER;
                        strLayoutParam.setMargins(0, AppHelper.getInstance().dpToPx(getApplicationContext(), 10), 0, 0);
                        // The bubble sits dpToPx(145) to the left of the view's x. For example, if
                        // the view is at x=400 and the conversion returns 290, offsetX is 110.
                        offsetX = coordinates[0] - AppHelper.getInstance().dpToPx(getApplicationContext(), 145);
                        offsetY = coordinates[1];
                        findViewById(R.id.arrow_down).setVisibility(View.GONE);
                        findViewById(R.id.arrow_up).setVisibility(View.VISIBLE);
                    } else if (viewTag.equals("cm_mymatcheslikefemale") || viewTag.equals("cm_mymatcheslikemale")) {
                        arrowDownParam.gravity = Gravity.CENTER;
                        arrowDownParam.setMargins(AppHelper.getInstance().dpToPx(getApplicationContext(), 35), 0, 0, 0);
                        // The down-arrow steps place the bubble dpToPx(95) above the view's top so
                        // the arrow below it points down at the button; each button gets its own
                        // left shift.
                        offsetY = coordinates[1] - AppHelper.getInstance().dpToPx(getApplicationContext(), 95);
                        offsetX = coordinates[0] - AppHelper.getInstance().dpToPx(getApplicationContext(), 80);
                        findViewById(R.id.arrow_down).setVisibility(View.VISIBLE);
                        findViewById(R.id.arrow_up).setVisibility(View.GONE);
                    } else if (viewTag.equals("cm_mymatchesgiftfemale") || viewTag.equals("cm_mymatchesgiftmale")) {
                        arrowDownParam.gravity = Gravity.CENTER;
                        arrowDownParam.setMargins(0, 0, 0, 0);
                        offsetY = coordinates[1] - AppHelper.getInstance().dpToPx(getApplicationContext(), 95);
                        offsetX = coordinates[0] - AppHelper.getInstance().dpToPx(getApplicationContext(), 85);
                        findViewById(R.id.arrow_down).setVisibility(View.VISIBLE);
                        findViewById(R.id.arrow_up).setVisibility(View.GONE);
                    } else if (viewTag.equals("cm_mymatcheschat")) {
                        arrowDownParam.gravity = Gravity.CENTER;
                        arrowDownParam.setMargins(0, 0, 0, 0);
                        offsetY = coordinates[1] - AppHelper.getInstance().dpToPx(getApplicationContext(), 95);
                        offsetX = coordinates[0] - AppHelper.getInstance().dpToPx(getApplicationContext(), 90);
                        findViewById(R.id.arrow_down).setVisibility(View.VISIBLE);
                        findViewById(R.id.arrow_up).setVisibility(View.GONE);
                    } else if (viewTag.equals("cm_mymatchesignorefemale") || viewTag.equals("cm_mymatchesignoremale")) {
                        arrowDownParam.gravity = Gravity.LEFT;
                        arrowDownParam.setMargins(AppHelper.getInstance().dpToPx(getApplicationContext(), 65), 0, 0, 0);
                        strLayoutParam.setMargins(AppHelper.getInstance().dpToPx(getApplicationContext(), 10), 0, 0, 0);
                        offsetY = coordinates[1] - AppHelper.getInstance().dpToPx(getApplicationContext(), 95);
                        // The female and male ignore buttons use different left shifts of 10 and
                        // 25 dp, so the arrow lines up with each layout.
                        if (viewTag.equals("cm_mymatchesignorefemale"))
                            offsetX = coordinates[0] - AppHelper.getInstance().dpToPx(getApplicationContext(), 10);
                        else
                            offsetX = coordinates[0] - AppHelper.getInstance().dpToPx(getApplicationContext(), 25);
                        findViewById(R.id.arrow_down).setVisibility(View.VISIBLE);
                        findViewById(R.id.arrow_up).setVisibility(View.GONE);
                    }
                }
            }else if(markType.equals("SHAREQUESTREACT")){
                // Both offsets are zeroed so placement comes only from the gravity and margins
                // below.
                offsetY = 0; offsetX = 0;
                arrowUpParam.setMargins(0, 0, AppHelper.getInstance().dpToPx(this,40), 0);
                strLayoutParam.gravity = Gravity.LEFT;
                strLayoutParam.setMargins(AppHelper.getInstance().dpToPx(getApplicationContext(), 10), AppHelper.getInstance().dpToPx(getApplicationContext(), 85), 0,0);
            }else if(markType.equals("CHATPAGEANOON")){
                offsetY = 0; offsetX = 0;
                arrowUpParam.gravity = Gravity.RIGHT;
                arrowUpParam.setMargins(0,0,0,0);
                strLayoutParam.setMargins(AppHelper.getInstance().dpToPx(getApplicationContext(),10), AppHelper.getInstance().dpToPx(getApplicationContext(),45), 0,0);
            }

            // A step that zeroes offsetY uses only gravity and margins; any other step also moves
            // the bubble to an absolute X and Y.
            if (offsetY != 0) {
                findViewById(R.id.new_coachlayout).setX(offsetX);
                findViewById(R.id.new_coachlayout).setY(offsetY);
            }
            findViewById(R.id.new_coachlayout).setLayoutParams(strLayoutParam);
            findViewById(R.id.arrow_up).setLayoutParams(arrowUpParam);
            findViewById(R.id.arrow_down).setLayoutParams(arrowDownParam);

            ((TextView)findViewById(R.id.coach_text)).setText(valueText);
        }catch(Exception e){
            // The error is reported before the flag is saved and the activity closes.
            AppHelper.getInstance().reportAnalytics(getApplicationContext(), 1, e, "CaldelixApp/CoachMarks/_dispMarks/Exception/while disp coach marks");
            AppHelper.getInstance().saveString(getApplicationContext(),1,"CM_DISPLAYED_" + markType + "_New","1");
            finish();
            overridePendingTransition(0,0);
        }
    }

    /**
     * Left empty, so the back key does nothing; the screen closes only by tapping through the
     * steps or through the error path.
     */
    @Override
    public void onBackPressed(){
    }

    /**
     * Clears the static instance and the references so a finished activity is not reached through
     * CoachMarks.instance.
     */
    @Override
    public void onDestroy(){
        super.onDestroy();
        tagsByType = null;
        markType = null;
        coachFragment = null;;
        instance = null;
        System.gc();
    }

}
