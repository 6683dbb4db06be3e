/*
 * Lets a member manage up to twenty profile photo slots: slot 0 is the larger main photo, and each
 * later slot holds one photo or the add-photo tile. Tapping a photo adds it to a selection, and a
 * contextual action bar then offers edit, delete or swap. New photos come from the gallery, the
 * FbAlbum picker or the camera, and each one is shown at once with a loader and a Pending label.
 * Multipart requests upload them, and onResult swaps the local entries for server URLs as the
 * responses arrive. Editing a photo downloads it, crops it square and sends it as the new main
 * photo; a refused change is rolled back. The parallel lists photoUrls and photoStatuses, the two
 * pending-upload counters and the idle flag are the state every path reads and writes.
 */
package com.caldelix.Mod_EditProfile;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v7.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.caldelix.ApiRequestTask;
import com.caldelix.AppHelper;
import com.caldelix.BaseActivity;
import com.caldelix.LeftPanelFragment;
import com.caldelix.Mod_FBAlbum.FbAlbum;
import com.caldelix.R;
import com.caldelix.config.AppConfig;
import com.caldelix.database.ProfileDao;
import com.caldelix.response.ResponseParser;
import com.caldelix.response.PhotoUploadResponse;
import com.caldelix.httpservice.ApiUrl;
import com.caldelix.httpservice.OverrideResultReceiver;
import com.caldelix.httpservice.RequestParamsBuilder;
import com.caldelix.photogallary.CustomGalleryActivity;
import com.soundcloud.android.crop.Crop;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;

import org.json.JSONArray;

/**
 * Three callback roles meet here: clicks on every slot, the tag-based onResult(String, String)
 * that handles upload responses, and the receiver-based onResult(int, Bundle), which has an empty
 * body.
 */
public class EditPhotoNew extends BaseActivity implements View.OnClickListener, ApiRequestTask.ResultCallback, OverrideResultReceiver.ResultListener {

    private Context context;

    /* Variables to hold the intent data */
    private ArrayList<String> photoUrls;
    /**
     * Runs parallel to photoUrls, so index i is the status of slot i. "0" shows Pending, "2"
     * Rejected and "3" On Hold, and any other value shows no label. Only "1" lets a selected photo
     * be edited.
     */
    ArrayList<String> photoStatuses;
    private String savedPhotoUrl;
    private GridView photoGrid;

    /**
     * Absolute path of the file the camera writes into. It is kept in the saved instance state so
     * it survives the activity being recreated while the camera runs. The gallery result loop also
     * sets it briefly for each file.
     */
    private String cameraPhotoPath;
    /**
     * Kept as a field so that the permission callback can hand the same dialog to launchCamera,
     * which dismisses it.
     */
    AlertDialog sourceDialog;
    /**
     * Shown by loadEditImage while the photo downloads and dismissed in cropPhoto on both success
     * and failure.
     */
    ProgressDialog loadingDialog;

    private LayoutInflater layoutInflater;
    private int placeholderRes;
    /**
     * Keyed by slot 0 to 19. onCreate marks every slot true, and showPhotoGrid sets a slot to
     * false when it starts loading a photo into it.
     */
    private HashMap<Integer, Boolean> photoLoadedState;
    private HashMap<Integer, Boolean> photoEmptyState;

    /**
     * Besides these fields, the slot views are found by name through getIdentifier as img_N,
     * img_N_overlay, img_N_loader, img_N_status and img_N_layout. The layout must therefore define
     * these ids for each slot index the code touches.
     */
    ImageView photoView5, photoView6, photoView7, photoView8, photoView9, photoView10, photoView11, photoView12, photoView13, photoView14, photoView15, photoView16, photoView17, photoView18, photoView19;
    ImageView photoOverlay5, photoOverlay6, photoOverlay7, photoOverlay8, photoOverlay9, photoOverlay10, photoOverlay11, photoOverlay12, photoOverlay13, photoOverlay14, photoOverlay15, photoOverlay16, photoOverlay17, photoOverlay18, photoOverlay19;

    ImageView editImage, photoView0, photoView1, photoView2, photoView3, photoView4;
    ImageView photoOverlay1, photoOverlay2, photoOverlay3, photoOverlay4;

    ProgressBar photoLoader0, photoLoader1, photoLoader2, photoLoader3, photoLoader4, photoLoader5, photoLoader6, photoLoader7, photoLoader8, photoLoader9, photoLoader10, photoLoader11, photoLoader12, photoLoader13, photoLoader14, photoLoader15, photoLoader16, photoLoader17, photoLoader18, photoLoader19;


    private final int flagOne = 1;
    private final int flagTwo = 2;
    public final int flagThree = 3;
    private final int flagFour = 4;

    private ArrayList<String> deletedIndexes = new ArrayList<>();
    private boolean hasChanges = Boolean.FALSE;

    /**
     * Pixel sizes read from dimension resources. Picasso resizes each image to a square of this
     * size: the main width for slot 0 and the sub width for every other slot.
     */
    int mainImageWidth, subImageWidth;

    /**
     * Set in onCreate; loadEditImage uses it as the context of its progress dialog.
     */
    public static EditPhotoNew instance;

    /**
     * Selected slot indexes, in tap order and without duplicates. The size of this list decides
     * which action-bar items appear, and a swap uses its first two entries as the pair to
     * exchange.
     */
    ArrayList<Integer> selectedIndexes;
    int mainIndex = -1;
    Boolean uploadInProgress = false;
    int editIndex = -1;
    private Handler handler;
    /**
     * Built from a Handler created on the main thread, so the receiver's callbacks are posted back
     * to the UI thread. replaceMainPhoto and savePhotoOrder replace both objects with new ones.
     */
    private OverrideResultReceiver resultReceiver;
    /**
     * Slot whose URL was exchanged with slot 0 for a main-photo change. If the change fails,
     * onResult swaps slot 0 back with this slot.
     */
    private int pendingIndex = -1;
    /**
     * Outstanding uploads of every kind, main-photo changes included. Any nonzero value blocks
     * selection and the photo source dialog.
     */
    int pendingUploads = 0;
    /**
     * Outstanding main-photo changes. The crop result raises this counter and pendingUploads
     * together, so a main change is counted in both.
     */
    int pendingMainUploads = 0;

    /**
     * URL that loadEditImage's background task downloads before cropping.
     */
    static String pendingEditUrl;
    /**
     * String form of the crop output Uri. It is appended to photoUrls as a temporary last entry
     * and removed again when the main-photo response arrives, whether it succeeded or failed.
     */
    private String pendingMainPhotoUrl;

    /**
     * While true, onActivityResult ignores camera results.
     */
    public Boolean cameraHandled = Boolean.FALSE;
    boolean busy = false;
    /**
     * Set to 1 from a tap on slot 0 or the edit icon until the crop finishes or is cancelled. At
     * the crop result it decides between replacing slot 0 directly and swapping in the cropped
     * photo from another slot.
     */
    int mainPhotoEdit = 0;

    /**
     * Numbers the crop destination files in the cache directory, giving 1cropped, 2cropped and so
     * on, so each crop writes to a new file.
     */
    int cropCounter = 1;

    /**
     * Current contextual action bar. toggleSelection starts a new one after every change that
     * leaves a non-empty selection.
     */
    private ActionMode actionMode;
    /**
     * The menu inflated from edit_profile_photo is trimmed by selection size. One selected photo
     * hides swap, two hide edit, and more than two hide both, so delete stays available in every
     * case.
     */
    private ActionMode.Callback actionModeCallback = new ActionMode.Callback() {

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            MenuInflater inflater = mode.getMenuInflater();
            int size = selectedIndexes.size();
            if (inflater != null) {
                inflater.inflate(R.menu.edit_profile_photo, menu);
            }

            if(size==1){
                menu.findItem(R.id.action_swap_photo).setVisible(false);
            }
            else if(size==2){
                menu.findItem(R.id.action_edit_photo).setVisible(false);
            }
            else if(size > 2){
                menu.findItem(R.id.action_edit_photo).setVisible(false);
                menu.findItem(R.id.action_swap_photo).setVisible(false);
            }
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false keeps the menu as onCreateActionMode built it. The visible items
            // follow the selection size only because toggleSelection starts a new mode after each
            // change.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            boolean returnable = true;
            // Stored so that later finish calls act on the mode that delivered this click.
            actionMode = mode;
            switch (item.getItemId()) {
                case R.id.action_edit_photo:
                    try {
                        // idle is false while a main-photo change is in flight, and edits then
                        // only show a wait message.
                        if(idle){
                            int selectedIndex = selectedIndexes.get(0);
                            String selectedURL = photoUrls.get(0);
                            // Only photos with status "1" can be edited; any other status shows a
                            // message and drops the selection.
                            if(photoStatuses.get(selectedIndex).equals("1")){
                                if ((photoUrls.size() > 0) && (selectedIndexes.size() == 1)) {
                                    if (AppHelper.getInstance().isNetworkAvailable(context)) {
                                        // Appending slot 0 turns the selection into [selected, 0].
                                        // After cropping, swapSelectedPhotos(actionMode, 1) uses
                                        // that pair to put the cropped photo into slot 0 and move
                                        // the old main photo into the selected slot.
                                        selectedIndexes.add(0);
                                        // get(0) is still the tapped slot, because add appends 0
                                        // at the end of the list.
                                        pendingEditUrl = photoUrls.get(selectedIndexes.get(0));
                                        loadEditImage();
                                    } else {
                                        AppHelper.getInstance().showToast(context, getResources().getString(R.string.connect_internet));
                                    }
                                }
                            }
                            else{
                                AppHelper.getInstance().showToast(getApplicationContext(), "Please choose photos that are accepted.", 0);
                                clearSelection();
                            }
                        }
                        else{
                            showUploadingToast();
                        }
                    } catch (NullPointerException e) {
                        AppHelper.getInstance().reportAnalytics(getApplication(), 1, e, "EditPhoto/ActionMode/action_edit_photo", new String[0]);
                    }
                    break;
                case R.id.action_del_photo:
                    try {
                        if (AppHelper.getInstance().isNetworkAvailable(getApplicationContext())) {
                            if(idle){
                                // Deleting needs both a network connection and no main-photo
                                // change in flight, and the same holds for swapping below.
                                deleteSelectedPhotos(mode);
                            }
                            else{
                                showUploadingToast();
                            }
                        } else {
                            AppHelper.getInstance().showToast(context, getResources().getString(R.string.connect_internet));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case R.id.action_swap_photo:
                    try {
                        if (AppHelper.getInstance().isNetworkAvailable(getApplicationContext())) {
                            if(idle){
                                // Mode 2 is a plain swap that reorders the two photos and saves
                                // the new order; the crop flow uses mode 1.
                                swapSelectedPhotos(mode, 2);
                            }
                            else{
                                showUploadingToast();
                            }
                        } else {
                            AppHelper.getInstance().showToast(context, getResources().getString(R.string.connect_internet));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    returnable = false;
                    break;
            }

            return returnable;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {

        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        context = this;
        instance = this;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_photo_new);

        setupActionBar(getResources().getString(R.string.title_activity_edit_photo), 0, new String[0]);

        /* Setting up result callback stuff */
        handler = new Handler();
        // Results sent through this receiver come back to onResult(int, Bundle) on this activity.
        resultReceiver = new OverrideResultReceiver(handler);
        resultReceiver.setListener(this);

        layoutInflater = getLayoutInflater();
        photoLoadedState = new HashMap<>();
        photoEmptyState = new HashMap<>();
        placeholderRes = R.drawable.contact_picture_placeholder;
        selectedIndexes = new ArrayList<>();

        // Twenty is the fixed number of slots and the photo limit used throughout this class.
        for (int i = 0; i < 20; i++) {
            photoLoadedState.put(i, true);
            photoEmptyState.put(i, false);
        }


        /* Extracting extras passed through the intent */
        Intent intent = getIntent();
        // The caller passes the current photo URLs under INTENTDATA, and onBackPressed returns the
        // edited list under the same key.
        photoUrls = intent.getStringArrayListExtra("INTENTDATA");
        if (photoUrls == null)
            photoUrls = new ArrayList<>();

        mainImageWidth = (int) getResources().getDimension(R.dimen.main_image_width);
        subImageWidth = (int) getResources().getDimension(R.dimen.sub_image_width);

        photoStatuses = intent.getStringArrayListExtra("PROFILESTATUSDATA");
        if (photoStatuses == null) {
            photoStatuses = new ArrayList<>();
        } else {
            // Statuses are taken in slot order, and only the first photoUrls.size() entries are
            // kept. subList needs the status list to be at least that long: with 5 statuses and 3
            // photos, the first 3 statuses remain.
            int photoCount = photoUrls.size();
            ArrayList photoStatusesClone = (ArrayList<String>) photoStatuses.clone();
            photoStatuses = new ArrayList<>(photoStatusesClone.subList(0, photoCount));
        }

        /* Restore values from the saved instance state */
        if (savedInstanceState != null) {
            photoUrls = savedInstanceState.getStringArrayList("imgPhotoList");
            deletedIndexes = savedInstanceState.getStringArrayList("mDeletePhotoIndex");
            photoStatuses = savedInstanceState.getStringArrayList("mPhotoStatusList");

            if(savedInstanceState.getString("mCurrentPhotoPath") != null){
                cameraPhotoPath = savedInstanceState.getString("mCurrentPhotoPath");
            }
        }
        // Runs before the fields below are bound, because showPhotoGrid looks up every view it
        // needs by name on its own.
        showPhotoGrid(photoUrls, photoStatuses);


        {
            photoView0 = (ImageView) findViewById(R.id.img_0);
            photoView1 = (ImageView) findViewById(R.id.img_1);
            photoView2 = (ImageView) findViewById(R.id.img_2);
            photoView3 = (ImageView) findViewById(R.id.img_3);
            photoView4 = (ImageView) findViewById(R.id.img_4);
            photoView5 = (ImageView) findViewById(R.id.img_5);
            photoView6 = (ImageView) findViewById(R.id.img_6);
            photoView7 = (ImageView) findViewById(R.id.img_7);
            photoView8 = (ImageView) findViewById(R.id.img_8);
            photoView9 = (ImageView) findViewById(R.id.img_9);
            photoView10 = (ImageView) findViewById(R.id.img_10);
            photoView11 = (ImageView) findViewById(R.id.img_11);
            photoView12 = (ImageView) findViewById(R.id.img_12);
            photoView13 = (ImageView) findViewById(R.id.img_13);
            photoView14 = (ImageView) findViewById(R.id.img_14);
            photoView15 = (ImageView) findViewById(R.id.img_15);
            photoView16 = (ImageView) findViewById(R.id.img_16);
            photoView17 = (ImageView) findViewById(R.id.img_17);
            photoView18 = (ImageView) findViewById(R.id.img_18);
            photoView19 = (ImageView) findViewById(R.id.img_19);

            editImage = (ImageView) findViewById(R.id.img_edit);
            // The edit icon shares the slot-0 branch in onClick.
            editImage.setOnClickListener(this);
            photoOverlay1 = (ImageView) findViewById(R.id.img_1_overlay);
            photoOverlay2 = (ImageView) findViewById(R.id.img_2_overlay);
            photoOverlay3 = (ImageView) findViewById(R.id.img_3_overlay);
            photoOverlay4 = (ImageView) findViewById(R.id.img_4_overlay);
            photoOverlay5 = (ImageView) findViewById(R.id.img_5_overlay);
            photoOverlay6 = (ImageView) findViewById(R.id.img_6_overlay);
            photoOverlay7 = (ImageView) findViewById(R.id.img_7_overlay);
            photoOverlay8 = (ImageView) findViewById(R.id.img_8_overlay);
            photoOverlay9 = (ImageView) findViewById(R.id.img_9_overlay);
            photoOverlay10 = (ImageView) findViewById(R.id.img_10_overlay);
            photoOverlay11 = (ImageView) findViewById(R.id.img_11_overlay);
            photoOverlay12 = (ImageView) findViewById(R.id.img_12_overlay);
            photoOverlay13 = (ImageView) findViewById(R.id.img_13_overlay);
            photoOverlay14 = (ImageView) findViewById(R.id.img_14_overlay);
            photoOverlay15 = (ImageView) findViewById(R.id.img_15_overlay);
            photoOverlay16 = (ImageView) findViewById(R.id.img_16_overlay);
            photoOverlay17 = (ImageView) findViewById(R.id.img_17_overlay);
            photoOverlay18 = (ImageView) findViewById(R.id.img_18_overlay);
            photoOverlay19 = (ImageView) findViewById(R.id.img_19_overlay);

            photoLoader0 = (ProgressBar) findViewById(R.id.img_0_loader);
            photoLoader1 = (ProgressBar) findViewById(R.id.img_1_loader);
            photoLoader2 = (ProgressBar) findViewById(R.id.img_2_loader);
            photoLoader3 = (ProgressBar) findViewById(R.id.img_3_loader);
            photoLoader4 = (ProgressBar) findViewById(R.id.img_4_loader);
            photoLoader5 = (ProgressBar) findViewById(R.id.img_5_loader);
            photoLoader6 = (ProgressBar) findViewById(R.id.img_6_loader);
            photoLoader7 = (ProgressBar) findViewById(R.id.img_7_loader);
            photoLoader8 = (ProgressBar) findViewById(R.id.img_8_loader);
            photoLoader9 = (ProgressBar) findViewById(R.id.img_9_loader);
            photoLoader10 = (ProgressBar) findViewById(R.id.img_10_loader);
            photoLoader11 = (ProgressBar) findViewById(R.id.img_11_loader);
            photoLoader12 = (ProgressBar) findViewById(R.id.img_12_loader);
            photoLoader13 = (ProgressBar) findViewById(R.id.img_13_loader);
            photoLoader14 = (ProgressBar) findViewById(R.id.img_14_loader);
            photoLoader15 = (ProgressBar) findViewById(R.id.img_15_loader);
            photoLoader16 = (ProgressBar) findViewById(R.id.img_16_loader);
            photoLoader17 = (ProgressBar) findViewById(R.id.img_17_loader);
            photoLoader18 = (ProgressBar) findViewById(R.id.img_18_loader);
            photoLoader19 = (ProgressBar) findViewById(R.id.img_19_loader);

        }


        findViewById(R.id.edit_photo_submit).setOnClickListener(this);
        findViewById(R.id.photo_guide).setOnClickListener(this);

        AppHelper.getInstance().applyFont(context, getWindow().getDecorView().getRootView());
    }



    /**
     * Redraws every slot from the two lists. Each photo i gets its URL, status label and click
     * listeners, and its loader is hidden. The slot at index count gets the add tile, and higher
     * slots are hidden. With 3 photos, slots 0 to 2 show photos, slot 3 shows the add tile, and
     * the layouts of slots 4 to 19 become GONE.
     */
    public void showPhotoGrid(ArrayList<String> photos, ArrayList<String> photoStatuses) {
        int count = photos.size();

        for (int i = 0; i < count; i++) {
            ImageView editPhotoView = (ImageView) findViewById(getResources().getIdentifier("img_" + i, "id", getPackageName()));
            TextView photoStatusText = (TextView) findViewById(getResources().getIdentifier("img_" + i + "_status", "id", getPackageName()));
            ImageView imageOverlay = (ImageView) findViewById(getResources().getIdentifier("img_" + i + "_overlay", "id", getPackageName()));
            String photoStatus = "";


            // Status "1", or any value not listed here, leaves photoStatus empty, so the label is
            // hidden below.
            if (photoStatuses.get(i).equals("0"))
                photoStatus = "Pending";
            else if (photoStatuses.get(i).equals("2"))
                photoStatus = "Rejected";
            else if (photoStatuses.get(i).equals("3"))
                photoStatus = "On Hold";

            if (!photoStatus.equals("")) {
                photoStatusText.setText(photoStatus);
                photoStatusText.setVisibility(View.VISIBLE);
            }
            else{
                photoStatusText.setVisibility(View.GONE);
            }

            ProgressBar imageLoader = (ProgressBar) findViewById(getResources().getIdentifier("img_" + i + "_loader", "id", getPackageName()));
            // The loader is hidden on every redraw; the upload methods show it again for slots
            // that are still pending.
            imageLoader.setVisibility(View.GONE);

            int imageSize = (i == 0) ? mainImageWidth : subImageWidth;

            Picasso.with(context).load(photos.get(i)).resize(imageSize, imageSize).placeholder(R.drawable.contact_picture_placeholder).into(editPhotoView);
            photoLoadedState.put(i, false);

            editPhotoView.setOnClickListener(this);
            imageOverlay.setOnClickListener(this);
        }

        // The slot right after the last photo becomes the add tile. Tapping it calls
        // toggleSelection(count, 0), which opens the source dialog because index equals the list
        // size. It gets no overlay listener, so it can never be shown as selected.
        if (photos.size() < 20) {
            ImageView editPhotoView = (ImageView) findViewById(getResources().getIdentifier("img_" + photos.size(), "id", getPackageName()));
            TextView photoStatusText = (TextView) findViewById(getResources().getIdentifier("img_" + photos.size() + "_status", "id", getPackageName()));
            photoStatusText.setVisibility(View.GONE);

            Picasso.with(context).load(R.drawable.icn_add_photo).resize(subImageWidth, subImageWidth).into(editPhotoView);
            editPhotoView.setOnClickListener(this);
        }

        // Counts down from 19 and stops above count, so the add-tile slot stays visible. Slots
        // hidden here get the add icon too, and uploadPhotoFile reveals the next one when a photo
        // is added.
        for (int i = 19; i > count; i--) {
            FrameLayout contentLayout = (FrameLayout) findViewById(getResources().getIdentifier("img_" + i + "_layout", "id", getPackageName()));
            contentLayout.setVisibility(View.GONE);

            ImageView editPhotoView = (ImageView) findViewById(getResources().getIdentifier("img_" + i, "id", getPackageName()));
            TextView photoStatusText = (TextView) findViewById(getResources().getIdentifier("img_" + i + "_status", "id", getPackageName()));
            photoStatusText.setVisibility(View.GONE);

            Picasso.with(context).load(R.drawable.icn_add_photo).resize(subImageWidth, subImageWidth).placeholder(R.drawable.contact_picture_placeholder).into(editPhotoView);

            editPhotoView.setOnClickListener(this);
        }
    }


    @Override
    public void onClick(View v) {
        // Without a network connection every click is dropped before the switch, the photo guide
        // included.
        if (!AppHelper.getInstance().isNetworkAvailable(context)) {
            return;
        }

        switch (v.getId()) {
            case R.id.photo_guide:
                AlertDialog shareDialog = new AlertDialog.Builder(context).create();
                View view = getLayoutInflater().inflate(R.layout.photo_guide, null);

                AppHelper.getInstance().applyFont(context, view);
                AppHelper.getInstance().applyFont(context, view.findViewById(R.id.guide_title), "fonts/Neris-SemiBold.otf");
                AppHelper.getInstance().applyFont(context, view.findViewById(R.id.guide_privacy), "fonts/Neris-SemiBold.otf");

                shareDialog.setView(view);
                shareDialog.setCanceledOnTouchOutside(true);
                shareDialog.show();

                break;

            case R.id.img_0:
            case R.id.img_edit:

                // With no photos, slot 0 is the add tile.
                if (photoUrls.isEmpty()) {
                    toggleSelection(0, 0);
                } else if (idle) {
                    mainPhotoEdit = 1;
                    clearSelection();
                    pendingEditUrl = photoUrls.get(0);
                    loadEditImage();
                }else{
                    showUploadingToast();
                }
                break;

            case R.id.img_1:
                // Tapping a photo selects it; tapping the add-tile slot opens the source dialog
                // instead.
                toggleSelection(1, 0);
                break;
            case R.id.img_2:
                toggleSelection(2, 0);
                break;
            case R.id.img_3:
                toggleSelection(3, 0);
                break;
            case R.id.img_4:
                toggleSelection(4, 0);
                break;
            case R.id.img_5:
                toggleSelection(5, 0);
                break;
            case R.id.img_6:
                toggleSelection(6, 0);
                break;
            case R.id.img_7:
                toggleSelection(7, 0);
                break;
            case R.id.img_8:
                toggleSelection(8, 0);
                break;
            case R.id.img_9:
                toggleSelection(9, 0);
                break;
            case R.id.img_10:
                toggleSelection(10, 0);
                break;
            case R.id.img_11:
                toggleSelection(11, 0);
                break;
            case R.id.img_12:
                toggleSelection(12, 0);
                break;
            case R.id.img_13:
                toggleSelection(13, 0);
                break;
            case R.id.img_14:
                toggleSelection(14, 0);
                break;
            case R.id.img_15:
                toggleSelection(15, 0);
                break;
            case R.id.img_16:
                toggleSelection(16, 0);
                break;
            case R.id.img_17:
                toggleSelection(17, 0);
                break;
            case R.id.img_18:
                toggleSelection(18, 0);
                break;
            case R.id.img_19:
                toggleSelection(19, 0);
                break;


            case R.id.img_1_overlay:
                // Overlay taps pass 1, which removes that slot from the selection and hides its
                // overlay.
                toggleSelection(1, 1);
                break;
            case R.id.img_2_overlay:
                toggleSelection(2, 1);
                break;
            case R.id.img_3_overlay:
                toggleSelection(3, 1);
                break;
            case R.id.img_4_overlay:
                toggleSelection(4, 1);
                break;
            case R.id.img_5_overlay:
                toggleSelection(5, 1);
                break;
            case R.id.img_6_overlay:
                toggleSelection(6, 1);
                break;
            case R.id.img_7_overlay:
                toggleSelection(7, 1);
                break;
            case R.id.img_8_overlay:
                toggleSelection(8, 1);
                break;
            case R.id.img_9_overlay:
                toggleSelection(9, 1);
                break;
            case R.id.img_10_overlay:
                toggleSelection(10, 1);
                break;
            case R.id.img_11_overlay:
                toggleSelection(11, 1);
                break;
            case R.id.img_12_overlay:
                toggleSelection(12, 1);
                break;
            case R.id.img_13_overlay:
                toggleSelection(13, 1);
                break;
            case R.id.img_14_overlay:
                toggleSelection(14, 1);
                break;
            case R.id.img_15_overlay:
                toggleSelection(15, 1);
                break;
            case R.id.img_16_overlay:
                toggleSelection(16, 1);
                break;
            case R.id.img_17_overlay:
                toggleSelection(17, 1);
                break;
            case R.id.img_18_overlay:
                toggleSelection(18, 1);
                break;
            case R.id.img_19_overlay:
                toggleSelection(19, 1);
                break;

            case R.id.edit_photo_submit:
                clearSelection();
                if (AppHelper.getInstance().isNetworkAvailable(getApplicationContext())){
                    try {
                        // At twenty photos, adding stops here with a message.
                        if (photoUrls.size() >= 20) {
                            AppHelper.getInstance().showToast(context, getResources().getString(R.string.photo_reached_max), 0);
                            return;
                        }

                        if (selectedIndexes != null)
                            selectedIndexes.clear();
                        if (actionMode != null)
                            actionMode.finish();

                        showPhotoSourceDialog();
                    } catch (Exception e) {
                        AppHelper.getInstance().reportAnalytics(context, 1, e, "CaldelixApp/EditPhoto/onClickSubmitButton");
                        Toast.makeText(this.getApplicationContext(), "Sorry, you cannot upload any photos.", Toast.LENGTH_SHORT).show();
                    }
                }
                else {
                    AppHelper.getInstance().showToast(context, getResources().getString(R.string.connect_internet));
                }
                break;
        }
    }


    /**
     * addController 0 selects a slot, or opens the source dialog when the slot is the add tile; 1
     * deselects it. Nothing changes while any upload is pending, and the message shown depends on
     * whether a main-photo change is among them. For example, tapping slots 2 and then 5 gives [2,
     * 5], and the new action mode shows swap.
     */
    private void toggleSelection(int index, int addController) {
        if (AppHelper.getInstance().isNetworkAvailable(getApplicationContext())) {

            if (pendingUploads == 0 && pendingMainUploads == 0) {

                if (addController == 0) {
                    if (photoUrls.size() == index) {
                        clearSelection();
                        showPhotoSourceDialog();
                    } else {

                        // The contains check keeps a slot from being listed twice when it is
                        // tapped again.
                        if (!selectedIndexes.contains(index)) {
                            selectedIndexes.add(index);
                        }
                        ImageView overlay = (ImageView) findViewById(getResources().getIdentifier("img_" + index + "_overlay", "id", getPackageName()));
                        overlay.setVisibility(View.VISIBLE);
                    }
                }

                if (addController == 1) {
                    selectedIndexes.remove(Integer.valueOf(index));
                    ImageView overlay = (ImageView) findViewById(getResources().getIdentifier("img_" + index + "_overlay", "id", getPackageName()));
                    overlay.setVisibility(View.GONE);
                }

                if (selectedIndexes.size() >= 1) {
                    // A new mode is started on every change so that onCreateActionMode re-trims
                    // the items for the new size.
                    actionMode = startSupportActionMode(actionModeCallback);
                } else {
                    if (actionMode != null) {
                        actionMode.finish();
                    }
                }
            } else {
                if (pendingMainUploads != 0) {
                    AppHelper.getInstance().showToast(context, getResources().getString(R.string.profilephoto_uploading_content), 0);
                } else {
                    AppHelper.getInstance().showToast(context, getResources().getString(R.string.photo_uploading_content), 0);
                }
            }
        } else {
            AppHelper.getInstance().showToast(context, getResources().getString(R.string.connect_internet));
        }
    }


    /**
     * Offers gallery, FbAlbum or camera as the photo source, and refuses while any upload is
     * pending. The request codes 1 (camera), 2 (gallery) and 4 (FbAlbum) must match the cases in
     * onActivityResult.
     */
    private void showPhotoSourceDialog() {
        if (pendingMainUploads > 0) {
            AppHelper.getInstance().showToast(context, getResources().getString(R.string.profilephoto_uploading_content), 0);
            return;
        } else if (pendingUploads > 0) {
            AppHelper.getInstance().showToast(context, "Please wait while we upload your photo...", 0);
            return;
        }


        sourceDialog = new AlertDialog.Builder(context).create();
        View view = getLayoutInflater().inflate(R.layout.photo_upload_layout, null);
        AppHelper.getInstance().applyFont(context, view);

        sourceDialog.setView(view);
        sourceDialog.setCanceledOnTouchOutside(true);
        // The dialog is shown before its option views are looked up, because an AlertDialog
        // installs its content view only when it is first shown.
        sourceDialog.show();

        LinearLayout galleryUpload = (LinearLayout) sourceDialog.findViewById(R.id.photo_Gallery);
        LinearLayout fbUpload = (LinearLayout) sourceDialog.findViewById(R.id.photo_Facebook);
        LinearLayout cameraUpload = (LinearLayout) sourceDialog.findViewById(R.id.photo_Camera);


        /* Click Listeners for the photo source selection */
        /* Click listener on Gallery upload option */
        galleryUpload.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                try {
                    AppHelper.getInstance().reportAnalytics(context, 3, null, "AddPhotosfromGallery");
                    Intent intent = new Intent(EditPhotoNew.this, CustomGalleryActivity.class);
                    intent.setAction(AppConfig.multiplePickAction);
                    // Passes the current photo count to the picker under the key "length"; FbAlbum
                    // receives the same value below.
                    intent.putExtra("length", photoUrls.size());
                    startActivityForResult(intent, 2);
                    overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);
                } catch (Exception e) {
                    AppHelper.getInstance().reportAnalytics(context, 1, e, "CaldelixApp/EditProfileFragment/choosePhotoDialog/ChooseGallery/Exception/while create intent for gallery");
                    cameraPhotoPath = null;
                }

                sourceDialog.dismiss();
            }
        });


        /* Click Listener on FB upload option */
        fbUpload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppHelper.getInstance().reportAnalytics(context, 3, null, "AddPhotosfromFB");

                Intent intent = new Intent(context, FbAlbum.class);
                intent.putExtra("length", photoUrls.size());
                startActivityForResult(intent, 4);

                overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);
                sourceDialog.dismiss();
            }
        });


        /* Click listener on Camera upload option */
        cameraUpload.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // From Android M on, the camera is launched here only when requestPermissionsFor
                // returns 1. Otherwise nothing starts here, and onRequestPermissionsResult
                // launches the camera if request code 124 comes back fully granted.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    int permissionBoolean = AppHelper.getInstance().requestPermissionsFor(context, "PHOTO");
                    if (permissionBoolean == 1) {
                        launchCamera(sourceDialog);
                    }
                } else {
                    launchCamera(sourceDialog);
                }
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 124: {
                boolean denied = false;
                // A single denied permission sends the user to the settings dialog. Empty result
                // arrays count as granted and launch the camera.
                for (int i = 0; i < permissions.length; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        denied = true;
                        break;
                    }
                }

                if (denied) {
                    AppHelper.getInstance().showPermissionSettingsDialog(context);
                } else {
                    launchCamera(sourceDialog);
                }
                break;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }


    /**
     * Creates an image file, records its path, and starts the camera with that file's Uri as
     * EXTRA_OUTPUT so the full-size picture is written there; the result returns with request code
     * 1. Nothing starts when no activity handles the capture intent. A failure clears the path,
     * and the dialog is dismissed after either catch.
     */
    private void launchCamera(AlertDialog photoSourceDialog) {
        File photoFile = null;
        try {
            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            if ((context.getPackageManager() != null) && (cameraIntent.resolveActivity(context.getPackageManager()) != null)) {
                photoFile = AppHelper.getInstance().createImageFile(context);
                cameraPhotoPath = photoFile.getAbsolutePath();

                if (photoFile != null) {
                    AppHelper.getInstance().reportAnalytics(context, 3, null, "AddPhotosfromCamera");
                    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
                    startActivityForResult(cameraIntent, 1);
                }
            }
        } catch (IOException e) {
            cameraPhotoPath = null;
            AppHelper.getInstance().reportAnalytics(context, 1, e, "CaldelixApp/EditProfileFragment/choosePhotoDialog/TakePhoto/IOException/while create file in device for take picture");
        } catch (Exception e) {
            cameraPhotoPath = null;
            AppHelper.getInstance().reportAnalytics(context, 1, e, "CaldelixApp/EditProfileFragment/choosePhotoDialog/TakePhoto/Exception/while create intent for take picture");
        }
        photoSourceDialog.dismiss();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1: {
                    if (!cameraHandled) {
                        try {
                            if (cameraPhotoPath != null) {
                                // The captured file is previewed with the EDITPROFILE mode and
                                // announced to the media scanner.
                                AppHelper.getInstance().showPhotoPreview(cameraPhotoPath, context, null, this, "EDITPROFILE");
                                AppHelper.getInstance().broadcastMediaScan(cameraPhotoPath, context);
                                updatePhotoCount();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                }

                case 2:
                    String fileArray[] = data.getStringArrayExtra("all_path");
                    for (int i = 0; i < fileArray.length; i++) {
                        if((fileArray[i] != null) && (!fileArray[i].isEmpty())) {
                            cameraPhotoPath = fileArray[i];
                            uploadPhotoFile("file://"+cameraPhotoPath);
                            cameraPhotoPath=null;
                        }
                    }
                    updatePhotoCount();
                    break;

                case 4:
                    String fbAlbumImg[] = data.getStringArrayExtra("FBALBUMIMGBIG");

                    uploadFacebookPhotos(fbAlbumImg);
                    updatePhotoCount();
                    break;


                // result of the crop screen
                case Crop.REQUEST_CROP:
                    // From here until onResult handles "Mainimagechange", edit, delete and swap
                    // are blocked.
                    idle = false;
                    pendingMainPhotoUrl = String.valueOf(Crop.getOutput(data));
                    pendingUploads++;
                    pendingMainUploads++;


                    // The crop output becomes the last entry of photoUrls, where replaceMainPhoto
                    // and swapSelectedPhotos read it. photoStatuses gets no matching entry, so
                    // photoUrls is one longer until onResult removes this entry.
                    photoUrls.add(String.valueOf(Crop.getOutput(data)));



                    photoLoader0.setVisibility(View.VISIBLE);
                    // For a main-photo edit, the crop is saved as MEMBER_PHOTOMAIN and shown in
                    // slot 0 at once. replaceMainPhoto(0) then sends slot 0's old URL as the image
                    // to replace.
                    if (mainPhotoEdit == 1) {
                        int resId = getResources().getIdentifier("img_0", "id", getPackageName());
                        AppHelper.getInstance().saveString(context, 1, "MEMBER_PHOTOMAIN", Crop.getOutput(data).toString());
                        if (LeftPanelFragment.instance != null)
                            LeftPanelFragment.instance.updateProfile();
                        ImageView img = (ImageView) findViewById(resId);
                        img.setImageURI(Crop.getOutput(data));
                        mainPhotoEdit = 0;
                        replaceMainPhoto(0);
                    } else {
                        // For another slot, the selection is [selected, 0] from the edit action,
                        // so this swap moves the cropped photo into slot 0.
                        swapSelectedPhotos(actionMode, 1);

                    }
                    break;
            }
        }
        else if (requestCode == Crop.REQUEST_CROP) {
            // Any crop result other than OK ends the main-photo edit. An error shows the library's
            // message, and both the error and the cancel branch clear the selection.
            if (mainPhotoEdit == 1) {
                mainPhotoEdit = 0;
            }

            if (resultCode == Crop.RESULT_ERROR) {
                clearSelection();
                Toast.makeText(this, Crop.getError(data).getMessage(), Toast.LENGTH_SHORT).show();
            } else if (resultCode == 1587) {
                Toast.makeText(this, "Image is too small", Toast.LENGTH_SHORT).show();
                clearSelection();
            }
            else if (resultCode == RESULT_CANCELED) {
                clearSelection();
            }
        }
        else if (resultCode == RESULT_CANCELED) {
            // Cancelling the camera, gallery or album picker clears the selection and the
            // main-edit flag.
            if (mainPhotoEdit == 1) {
                mainPhotoEdit = 0;
            }
            clearSelection();
        }
    }


    public void uploadPhotoFile(String photoUri) {
        try {
            cameraPhotoPath = null;
            photoUri = photoUri.replace("file://", "");

            JSONArray photoFiles = new JSONArray();
            photoFiles.put(photoUri);

            int photoCount = photoUrls.size();

            ArrayList<String> memberDetails = new ArrayList<>(Arrays.asList("MEMBER_ID", "MEMBER_ENCRYPTIONID", "MEMBER_TOKENID", "LATITUDE", "LONGITUDE"));
            HashMap<String, String> memberDetailsMap = AppHelper.getInstance().getStrings(context, 1, memberDetails);

            HashMap<String, String> params = new HashMap<>();
            params.put("files", photoFiles.toString());
            params.put("OUTPUTTYPE", "2");
            params.put("APPTYPE", "101");
            params.put("APPVERSION", AppConfig.appVersion);
            params.put("MEMBERID", memberDetailsMap.get("MEMBER_ID"));
            params.put("TOKENID", memberDetailsMap.get("MEMBER_TOKENID"));
            params.put("ENCID", memberDetailsMap.get("MEMBER_ENCRYPTIONID"));
            params.put("MODE", "EDIT");
            params.put("POSITION", Integer.toString(photoCount));
            params.put("IMAGEURL", "file://"+photoUri);



            ApiRequestTask request = new ApiRequestTask(this, "POSTMULTIPART", params, "appeditphoto");
            ApiUrl apiUrlBuilder = new ApiUrl(1);
            request.disableProgress();
            // The thread pool executor lets several uploads run at the same time, for example one
            // request per photo from a gallery batch.
            request.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, apiUrlBuilder.appendEndpoint(8));

            // Only the first of several overlapping uploads shows the toast, so a gallery batch
            // gives one message.
            if(pendingUploads == 0) {
                AppHelper.getInstance().showToast(context, getResources().getString(R.string.photo_uploading_content), 0);
            }
            pendingUploads++;

            ImageView imageView = (ImageView) findViewById(getResources().getIdentifier("img_" + photoCount, "id", getPackageName()));
            ProgressBar imageLoader = (ProgressBar) findViewById(getResources().getIdentifier("img_" + photoCount + "_loader", "id", getPackageName()));

            Picasso.with(context).load(new File(photoUri)).resize(subImageWidth, subImageWidth).placeholder(R.drawable.contact_picture_placeholder).into(imageView);
            imageLoader.setVisibility(View.VISIBLE);


            TextView photoStatusText = (TextView) findViewById(getResources().getIdentifier("img_" + photoCount + "_status", "id", getPackageName()));
            photoStatusText.setVisibility(View.VISIBLE);
            photoStatusText.setText("Pending");

            // Reveals the layout of the following slot so the add-photo tile stays visible after
            // the new photo. The 20th photo has no following slot.
            FrameLayout contentLayout = (FrameLayout) findViewById(getResources().getIdentifier("img_" + (photoCount+1) + "_layout", "id", getPackageName()));
            if (photoCount + 1 < 20) contentLayout.setVisibility(View.VISIBLE);

            // The slot index was taken before this add, so the view and the new list entry refer
            // to the same slot.
            photoUrls.add("file://"+photoUri);
            photoStatuses.add("0");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends all album URLs in one request as fblist[0], fblist[1] and so on. Each one immediately
     * gets the next slot with a placeholder, a loader, a Pending label and status "0". With 2
     * photos and 3 URLs, slots 2 to 4 are filled, and POSITION is sent as "5", the count after the
     * loop.
     */
    private void uploadFacebookPhotos(String facebookImageUrl[]) {
        try {
            ArrayList<String> memberDetails = new ArrayList<>(Arrays.asList("MEMBER_ID", "MEMBER_ENCRYPTIONID", "MEMBER_TOKENID", "LATITUDE", "LONGITUDE"));
            HashMap<String, String> memberDetailsMap = AppHelper.getInstance().getStrings(context, 1, memberDetails);

            HashMap<String, String> params = new HashMap<>();

            for(int i=0; i< facebookImageUrl.length ; i++)
            {
                params.put("fblist[" + i + "]", facebookImageUrl[i]);
                // Counted once per photo, and onResult counts down once per returned FBACTUALFILE
                // entry.
                pendingUploads++;
                ImageView imageView = (ImageView) findViewById(getResources().getIdentifier("img_" + photoUrls.size(), "id", getPackageName()));

                TextView photoStatusText = (TextView) findViewById(getResources().getIdentifier("img_" + photoUrls.size() + "_status", "id", getPackageName()));
                photoStatusText.setVisibility(View.VISIBLE);
                photoStatusText.setText("Pending");

                FrameLayout contentLayout = (FrameLayout) findViewById(getResources().getIdentifier("img_" + (photoUrls.size()+1) + "_layout", "id", getPackageName()));
                if (photoUrls.size() + 1 < 20) contentLayout.setVisibility(View.VISIBLE);

                ProgressBar imageLoader = (ProgressBar) findViewById(getResources().getIdentifier("img_" + photoUrls.size() + "_loader", "id", getPackageName()));
                imageLoader.setVisibility(View.VISIBLE);

                photoUrls.add(facebookImageUrl[i]);

                Picasso.with(context).load(facebookImageUrl[i]).resize(subImageWidth, subImageWidth).placeholder(R.drawable.contact_picture_placeholder).into(imageView);

                photoStatuses.add("0");
            }

            JSONArray photoFiles = new JSONArray();
            // The "files" field is an empty JSON array, because these photos travel as URLs in the
            // fblist fields.
            params.put("files", photoFiles.toString());
            params.put("OUTPUTTYPE", "2");
            params.put("APPTYPE", "101");
            params.put("APPVERSION", AppConfig.appVersion);
            params.put("MEMBERID", memberDetailsMap.get("MEMBER_ID"));
            params.put("TOKENID", memberDetailsMap.get("MEMBER_TOKENID"));
            params.put("ENCID", memberDetailsMap.get("MEMBER_ENCRYPTIONID"));
            params.put("MODE", "EDIT");
            params.put("LATITUDE", memberDetailsMap.get("LATITUDE"));
            params.put("LONGITUDE", memberDetailsMap.get("LONGITUDE"));
            params.put("POSITION", Integer.toString(photoUrls.size()));

            ApiRequestTask request = new ApiRequestTask(this, "POSTMULTIPART", params, "appeditphoto");
            ApiUrl apiUrlBuilder = new ApiUrl(1);
            request.disableProgress();
            request.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, apiUrlBuilder.appendEndpoint(8));

            AppHelper.getInstance().showToast(context, getResources().getString(R.string.photo_uploading_content), 0);
        } catch (Exception e) {

        }
    }

    @Override
    public void onResult(String result, String tag) {
        // Response to replaceMainPhoto. It succeeds only when parsing works and RESPONSECODE is 1.
        // The success branch sets idle back to true, so the rollback below runs only on a null
        // response, a parse error or any other code.
        if (tag.equals("Mainimagechange")) {
            ByteArrayInputStream is = new ByteArrayInputStream(result.getBytes());
            ResponseParser parser = new ResponseParser();

            try {
                PhotoUploadResponse response = (PhotoUploadResponse) parser.ObjParser(is, 49);
                if ((response != null) && (response.RESPONSECODE == 1)) {
                    String newMainPhotoUrl = response.MEMBERPHOTOMAIN;
                    // remove(Object) drops the temporary crop entry from the end, and the server
                    // URL then takes slot 0. For an edit of another slot, slot 0 already holds
                    // that slot's old URL after the swap, and this replaces it.
                    photoUrls.remove(pendingMainPhotoUrl);
                    photoUrls.set(0,newMainPhotoUrl);

                    idle = true;
                    photoLoader0.setVisibility(View.GONE);

                    ProfileDao profileDao = new ProfileDao(context);
                    ContentValues values = new ContentValues();
                    values.put("PROFILEPHOTO", newMainPhotoUrl);
                    profileDao.updateProfileRecord(AppHelper.getInstance().getStringValue(context, 1, "MEMBER_ID"), values);

                    HashMap<String,String> savePref = new HashMap<>();
                    savePref.put("MEMBER_PHOTOMAIN", newMainPhotoUrl);
                    AppHelper.getInstance().saveAll(context, 1, savePref);

                    if(LeftPanelFragment.instance != null)
                        LeftPanelFragment.instance.updateProfile();

                    clearSelection();
                    // Both counters drop by the one main photo upload; other pending uploads stay
                    // counted.
                    pendingUploads--;
                    pendingMainUploads--;
                }
            } catch (Exception e) {
            }
            // A failed or refused change puts the photos back as they were and frees the screen.
            if (!idle) {
                photoUrls.remove(pendingMainPhotoUrl);
                // For a main-photo edit pendingIndex is 0, so these swaps change nothing. For an
                // edit of another slot they undo the earlier exchange, and MEMBER_PHOTOMAIN is
                // reset to whatever slot 0 holds again.
                Collections.swap(photoUrls, 0, pendingIndex);
                Collections.swap(photoStatuses, 0, pendingIndex);
                showPhotoGrid(photoUrls, photoStatuses);
                AppHelper.getInstance().saveString(context, 1, "MEMBER_PHOTOMAIN", photoUrls.get(0));
                if (LeftPanelFragment.instance != null)
                    LeftPanelFragment.instance.updateProfile();
                idle = true;
                photoLoader0.setVisibility(View.GONE);
                pendingUploads--;
                pendingMainUploads--;
            }

        }
        else if(tag.equals("appeditphoto")) {
            ByteArrayInputStream is = new ByteArrayInputStream(result.getBytes());
            ResponseParser parser = new ResponseParser();

            try {
                PhotoUploadResponse response = (PhotoUploadResponse) parser.ObjParser(is, 49);
                if ((response != null) && (response.RESPONSECODE == 1)) {
                    // A single-file upload comes back with IMAGEURL set; an album upload comes
                    // back with FBACTUALFILE instead.
                    String uploadPhotoUrl = response.IMAGEURL;
                    if(uploadPhotoUrl != null){
                        // This local pendingIndex shadows the field of the same name, so the field
                        // used for main-photo rollback is left untouched. If the URL is missing,
                        // indexOf gives -1, remove throws, and the catch below reports it without
                        // changing the counter.
                        int pendingIndex = photoUrls.indexOf(uploadPhotoUrl);
                        photoUrls.remove(pendingIndex);
                        photoUrls.add(pendingIndex, response.LASTPHOTOADDEDURL);
                        pendingUploads--;

                        // photoStatuses stays "0", so the redrawn slot keeps its Pending label
                        // while its loader is hidden.
                        showPhotoGrid(photoUrls, photoStatuses);
                        selectedIndexes.clear();
                    }
                    else if(response.FBACTUALFILE != null){
                        for (String fbUrlUpload: response.FBACTUALFILE) {
                            // Each entry has the form new~#~old: parts[1] is the URL placed in the
                            // slot at upload time, and parts[0] replaces it.
                            String[] parts = fbUrlUpload.split("~#~");
                            int pendingIndex = photoUrls.indexOf(parts[1]);
                            photoUrls.remove(pendingIndex);
                            photoUrls.add(pendingIndex, parts[0]);
                            pendingUploads--;

                            showPhotoGrid(photoUrls, photoStatuses);
                            selectedIndexes.clear();
                        }
                    }
                }
            } catch (Exception e) {
                AppHelper.getInstance().reportAnalytics(context, 1, e, "CaldelixApp/EditProfileFragment/onReceiveResult/Exception/while using jackson parser");
            }
        }
    }


    /**
     * Downloads pendingEditUrl off the main thread, because Picasso's blocking get must not run on
     * the main thread, then hands the bitmap to cropPhoto. A failed download passes null, so
     * compress throws in cropPhoto and that catch dismisses the loading dialog.
     */
    void loadEditImage() {
        loadingDialog = new ProgressDialog(EditPhotoNew.instance);
        loadingDialog.setCancelable(false);
        loadingDialog.setMessage("Loading...");
        loadingDialog.show();

        new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] params) {
                Bitmap bitmap = null;
                try {
                    bitmap = Picasso.with(context)
                            .load(pendingEditUrl)
                            .get();
                } catch (IOException e) {
                    AppHelper.getInstance().reportAnalytics(context, 1, e, "CaldelixApp/CropImage/onCreate/Exception/while getting image from URL");
                    e.printStackTrace();
                }
                return bitmap;
            }

            @Override
            protected void onPostExecute(Object result) {
                Bitmap bitmap = (Bitmap) result;
                cropPhoto(context, bitmap);
            }
        }.execute();


    }

    /**
     * Writes the bitmap as a JPEG at quality 85 into a new image file, then starts a square crop
     * from that file into a numbered file in the cache directory. The result comes back to
     * onActivityResult as Crop.REQUEST_CROP. The context parameter is not used; the field is used
     * instead.
     */
    private void cropPhoto(Context context, Bitmap bitmap) {
        try {
            File cFile = AppHelper.getInstance().createImageFile(this.context);
            FileOutputStream out = new FileOutputStream(cFile);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
            out.flush();
            out.close();

            Uri destinationUri = Uri.fromFile(new File(getCacheDir(), cropCounter+"cropped"));
            cropCounter++;
            loadingDialog.dismiss();


            Crop crop = new Crop(Uri.fromFile(cFile));
            crop.output(destinationUri);
            crop.a(250);
            crop.asSquare().start(this);
        } catch (Exception e) {
            loadingDialog.dismiss();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These four keys are the ones onCreate reads back when the activity is recreated.
        outState.putStringArrayList("imgPhotoList", photoUrls);
        outState.putStringArrayList("mDeletePhotoIndex", deletedIndexes);
        outState.putStringArrayList("mPhotoStatusList", photoStatuses);
        outState.putString("mCurrentPhotoPath", cameraPhotoPath);
    }

    /**
     * Always ends with RESULT_OK and returns the lists under the same extra keys the activity was
     * started with. The catch still finishes the screen if building the result fails.
     */
    @Override
    public void onBackPressed() {
        try {
            photoGrid = null;
            // savedPhotoUrl, when one is set, is placed at the front of the returned list before
            // the result is sent back.
            if (savedPhotoUrl != null) photoUrls.add(0, savedPhotoUrl);

            Intent intent = new Intent();
            intent.putExtra("INTENTDATA", photoUrls);
            intent.putExtra("PROFILESTATUSDATA", photoStatuses);
            setResult(RESULT_OK, intent);
            finish();

            overridePendingTransition(R.anim.left_slide_in, R.anim.left_slide_out);
        } catch (Exception e) {
            AppHelper.getInstance().reportAnalytics(context, 1, e, "CaldelixApp/EditPhoto/onBackpressed");
            finish();
            overridePendingTransition(R.anim.left_slide_in, R.anim.left_slide_out);
        }
    }


    /**
     * Has no body, so nothing is done with results that reach this listener.
     */
    @Override
    public void onResult(int requestFlag, Bundle resultBundle) {
    }

    /**
     * Used when an edit, delete or swap arrives while a main-photo change is in flight; it also
     * drops the current selection.
     */
    private void showUploadingToast()
    {
        AppHelper.getInstance().showToast(context, getResources().getString(R.string.profilephoto_uploading_content), 0);
        clearSelection();
    }



    /**
     * Works in two passes. It first collects the selected URLs, then removes each one by looking
     * it up, because removing by index would shift the later indexes. With [a, b, c, d] and
     * selection [1, 3], b and d are collected, b is removed, d is then found at 2, and [a, c]
     * remains. With duplicate URLs, indexOf removes the first copy. The new order is then sent to
     * the server.
     */
    private void deleteSelectedPhotos(ActionMode mode) {
        int count = selectedIndexes.size();
        ImageView selectedOverlay;
        ArrayList<String> deletedUrls = new ArrayList<>();

        for (int i = 0; i < count; i++) {
            int currentSelection = selectedIndexes.get(i);
            selectedOverlay = (ImageView) findViewById(getResources().getIdentifier("img_" + currentSelection + "_overlay", "id", getPackageName()));
            selectedOverlay.setVisibility(View.GONE);
            deletedUrls.add(photoUrls.get(currentSelection));
        }

        count = deletedUrls.size();
        int pendingDeleteIndex;
        for (int i = 0; i < count; i++) {
            pendingDeleteIndex = photoUrls.indexOf(deletedUrls.get(i));
            photoUrls.remove(pendingDeleteIndex);
            photoStatuses.remove(pendingDeleteIndex);
        }

        showPhotoGrid(photoUrls,photoStatuses);
        selectedIndexes.clear();
        deletedUrls.clear();
        mode.finish();

        savePhotoOrder();
    }

    /**
     * Hides the overlay of every selected slot and ends the action mode. It does nothing when the
     * selection is already empty.
     */
    public void clearSelection() {
        int selectionSize = selectedIndexes.size();
        ImageView overlay;

        if (selectionSize > 0) {
            for (int i = 0; i < selectionSize; i++) {
                overlay = (ImageView) findViewById(getResources().getIdentifier("img_" + String.valueOf(selectedIndexes.get(i)) + "_overlay", "id", getPackageName()));
                overlay.setVisibility(View.GONE);

                actionMode.finish();
            }
            selectedIndexes.clear();
        }
    }

    /**
     * Acts only when exactly two slots are selected. Mode 2 is a plain user swap: after the lists
     * change, every slot is redrawn at its proper size and the order is saved. Mode 1 is the crop
     * flow: the target slot, slot 0, shows the crop from the last list entry, and
     * replaceMainPhoto(firstIndex) then sends the URL now at firstIndex, the old main photo, as
     * the image being replaced.
     */
    private void swapSelectedPhotos(ActionMode mode, int mainSwap) {
        try {
            if (selectedIndexes.size() == 2) {
                int firstIndex = selectedIndexes.get(0);
                int secondIndex = selectedIndexes.get(1);

                String firstUrl = photoUrls.get(firstIndex);
                String secondUrl = photoUrls.get(secondIndex);

                int sourceId = getResources().getIdentifier("img_" + firstIndex, "id", getPackageName());
                int targetId = getResources().getIdentifier("img_" + secondIndex, "id", getPackageName());

                // These immediate loads use fixed sizes. In mode 2, showPhotoGrid redraws every
                // slot right after, with the correct size for each slot.
                Picasso.with(context).load(secondUrl).resize(subImageWidth, subImageWidth).placeholder(R.drawable.contact_picture_placeholder).into((ImageView) findViewById(sourceId));

                int imageSize = (mainSwap == 1) ? mainImageWidth : subImageWidth;
                if(mainSwap == 1){
                    ((ImageView) findViewById(targetId)).setImageURI(Uri.parse(photoUrls.get(photoUrls.size()-1)));
                } else {
                    Picasso.with(context).load(firstUrl).resize(imageSize, imageSize).placeholder(R.drawable.contact_picture_placeholder).into((ImageView) findViewById(targetId));
                }


                // Removing and re-adding at the same index keeps every other position, so only the
                // two slots trade places. For example, [a, b, c] with 0 and 2 selected becomes [c,
                // b, a].
                photoUrls.remove(firstIndex);
                photoUrls.add(firstIndex, secondUrl);
                photoUrls.remove(secondIndex);
                photoUrls.add(secondIndex, firstUrl);

                String firstStatus = photoStatuses.get(firstIndex);
                String secondStatus = photoStatuses.get(secondIndex);

                // Statuses travel with their photos so the two lists stay aligned.
                photoStatuses.remove(firstIndex);
                photoStatuses.add(firstIndex, secondStatus);
                photoStatuses.remove(secondIndex);
                photoStatuses.add(secondIndex, firstStatus);

                selectedIndexes.clear();


                if(mainSwap==1) {
                    replaceMainPhoto(firstIndex);
                } else {
                    showPhotoGrid(photoUrls,photoStatuses);
                    savePhotoOrder();
                }

                int firstOverlayId = getResources().getIdentifier("img_" + firstIndex + "_overlay", "id", getPackageName());
                int secondOverlayId = getResources().getIdentifier("img_" + secondIndex + "_overlay", "id", getPackageName());

                findViewById(firstOverlayId).setVisibility(View.GONE);
                findViewById(secondOverlayId).setVisibility(View.GONE);

                if(mainSwap== 1) {
                    HashMap<String,String> map = new HashMap<>();
                    // In the crop flow, the cropped photo is saved as MEMBER_PHOTOMAIN before the
                    // server answers; onResult resets it if the change fails.
                    map.put("MEMBER_PHOTOMAIN", pendingMainPhotoUrl);
                    AppHelper.getInstance().saveAll(context,1,map);
                    if(LeftPanelFragment.instance != null) LeftPanelFragment.instance.updateProfile();
                }
                else {
                    Toast.makeText(getApplicationContext(), "Photos swapped successfully", Toast.LENGTH_SHORT).show();
                }

                mode.finish();
            }
        } catch (Exception e) {
            AppHelper.getInstance().reportAnalytics(this, 1, e, "EditPhoto/swapPhotos");
        }
    }

    private void replaceMainPhoto(int oldPosition) {
        try {
            pendingIndex = oldPosition;
            handler = new Handler();
            resultReceiver = new OverrideResultReceiver(handler);
            resultReceiver.setListener(this);

            ArrayList<String> memberDetails = new ArrayList<>(Arrays.asList("MEMBER_ID", "MEMBER_ENCRYPTIONID", "MEMBER_TOKENID", "LATITUDE", "LONGITUDE"));
            HashMap<String, String> memberDetailsMap = AppHelper.getInstance().getStrings(context, 1, memberDetails);

            HashMap<String, String> fileParams = new HashMap<>();
            fileParams.put("EDITPROFILELAYOUT", "1");
            fileParams.put("MODE", "EDIT");
            fileParams.put("PHOTOMAININDEX", Integer.toString(oldPosition+1));
            fileParams.put("PHOTOCROP", Integer.toString(oldPosition+1));
            fileParams.put("OUTPUTTYPE", "2");
            fileParams.put("MEMBERID", memberDetailsMap.get("MEMBER_ID"));
            fileParams.put("TOKENID", memberDetailsMap.get("MEMBER_TOKENID"));
            fileParams.put("ENCID", memberDetailsMap.get("MEMBER_ENCRYPTIONID"));
            fileParams.put("OLDIMAGEURL", photoUrls.get(oldPosition));

            JSONArray photoFiles = new JSONArray();

            // the newly cropped photo is the last entry of the list
            photoFiles.put(photoUrls.get(photoUrls.size()-1).replace("file://",""));

            fileParams.put("files", photoFiles.toString());

            ApiRequestTask request = new ApiRequestTask((EditPhotoNew) context, "POSTMULTIPART", fileParams, "Mainimagechange");
            ApiUrl apiUrlBuilder = new ApiUrl(1);
            request.disableProgress();
            request.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, apiUrlBuilder.appendEndpoint(7));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Sends the whole photoUrls list, joined with "~" in slot order, as the PHOTO parameter; [a,
     * b, c] becomes "a~b~c". With an empty list, deleteCharAt(-1) throws, the catch prints it, and
     * no request is sent.
     */
    private void savePhotoOrder() {
        try {
            handler = new Handler();
            resultReceiver = new OverrideResultReceiver(handler);

            StringBuilder builder = new StringBuilder();

            ArrayList<String> photoClone = (ArrayList<String>) photoUrls.clone();
            if(photoClone==null){
                photoClone = new ArrayList<>();
            }


            for (String photoUrl : photoClone) {
                builder.append(photoUrl);
                builder.append("~");
            }

            // Removes the separator added after the last URL.
            builder.deleteCharAt(builder.length() - 1);

            HashMap<String, String> photoParams = new HashMap<>();
            photoParams.put("PHOTO",builder.toString());

            // Posted to the main-thread handler, so the request is built and started after the
            // current click handling returns.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    ApiUrl apiUrlBuilder = new ApiUrl(1);
                    com.caldelix.httpservice.ApiRequestTask photosOrderTask = new com.caldelix.httpservice.ApiRequestTask(getApplicationContext(), RequestParamsBuilder.buildParams(context, 53, photoParams), 53, resultReceiver, apiUrlBuilder.appendEndpoint(53));
                    photosOrderTask.execute(AppConfig.postMethod);
                }
            });
            photoClone.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Stores the current list size as TOTALPROFILEPHOTO in the member's profile record. The size
     * includes entries added for uploads that are still pending.
     */
    private void updatePhotoCount() {
        ProfileDao profileDao = new ProfileDao(context);
        ContentValues values = new ContentValues();
        values.put("TOTALPROFILEPHOTO", String.valueOf(photoUrls.size()));
        profileDao.updateProfileRecord(AppHelper.getInstance().getStringValue(context, 1, "MEMBER_ID"), values);
    }


    /**
     * False only from a crop result until onResult handles "Mainimagechange", on success or on
     * rollback. It gates edit, delete, swap and the slot-0 edit.
     */
    boolean idle = true;
}
