/*
 * Lets a user collect photos for their registration profile, show them in a selectable grid and
 * upload the chosen ones. Photos can come from Facebook photo data passed in the intent, the
 * camera, a multi-pick gallery screen or a Facebook album screen. Each grid item is a string,
 * either "small~BIG~big" URLs or "FROMDEVICE-" plus a file path, and selectedFlags holds a flag at
 * the same index; the activity, the click listener and the inner adapter all read and write it.
 * onCreate builds the grid, each source button opens another activity, and onActivityResult
 * appends what comes back through addPhoto. The add button builds upload parameters, posts them
 * and opens mobile verification; onResult finishes this screen when the "appfb" response arrives.
 */
package com.caldelix.Mod_Registration;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.caldelix.ApiRequestTask;
import com.caldelix.AppHelper;
import com.caldelix.BaseActivity2;
import com.caldelix.Mod_FBAlbum.FbAlbum;
import com.caldelix.R;
import com.caldelix.config.AppConfig;
import com.caldelix.httpservice.ApiUrl;
import com.caldelix.photogallary.CustomGalleryActivity;
import com.caldelix.views.BaseGridAdapter;
import com.caldelix.views.DynamicGridView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements ApiRequestTask.ResultCallback so the upload response reaches onResult; the static
 * instance field holds the most recently created screen.
 */
public class AddPhotoActivity extends BaseActivity2 implements ApiRequestTask.ResultCallback {
    private Button addButton = null;
    private DynamicGridView gridView;
    private AddPhotoActivity.PhotoGridAdapter photoAdapter;

    /**
     * Cleared just before the upload starts and set again in onResult, so the add button ignores
     * taps while a request is pending.
     */
    public boolean canSubmit = true;
    /**
     * Path of the file a camera capture is written to; set in launchCamera, used and cleared in
     * onActivityResult, and nulled when starting the camera or gallery fails.
     */
    private String currentPhotoPath;
    private ProgressDialog progressDialog;
    private Context context;

    /**
     * These request codes are the case labels in onActivityResult and must stay distinct.
     */
    private final int cameraRequestCode = 1;
    private final int galleryRequestCode = 2;
    public final int gridColumns = 3;
    public final int fbAlbumRequestCode = 4;

    /**
     * Rebuilt by every buildUploadParams call; submitPhotos stores element 0 as the main photo,
     * and uploadPhotos hands the list to the change-photo dialog.
     */
    private ArrayList<String> selectedPaths;
    /**
     * One flag per grid item at the same index as the adapter's items; addPhoto appends an item
     * and its flag together so the two lists stay aligned.
     */
    private ArrayList<Boolean> selectedFlags;
    public static AddPhotoActivity instance;
    AlertDialog alertDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = this;
        instance = this;
        // Shown before leaving for the camera or gallery and hidden in onActivityResult.
        progressDialog = new ProgressDialog(context);
        progressDialog.setCancelable(true);
        progressDialog.setMessage("Processing... Please Wait...");

        setContentView(R.layout.activity_add_photo);
        this.setupToolbar(getResources().getString(R.string.photos),new String []{"1"});

        AppHelper.getInstance().applyFont(context,getWindow().getDecorView().getRootView());
        Intent intent = getIntent();


        ArrayList<String> arrayPhotos = new ArrayList<String>();
        try{
            // The extra is a JSON array of objects with "src" and "src_big"; each becomes
            // "src~BIG~src_big", e.g. src "a" and src_big "b" give "a~BIG~b". Later code splits on
            // the marker, using part 0 as the thumbnail and part 1 as the full-size URL.
            if(intent.getStringExtra("fbphotodata")!=null && !intent.getStringExtra("fbphotodata").isEmpty()) {
                JSONArray fbPhotos = new JSONArray(intent.getStringExtra("fbphotodata"));
                if(fbPhotos.length() > 0) {
                    for (int i = 0; i < fbPhotos.length(); i++) {
                        arrayPhotos.add(((JSONObject) fbPhotos.get(i)).get("src").toString() + "~BIG~" + ((JSONObject) fbPhotos.get(i)).get("src_big").toString());
                    }
                    AppHelper.getInstance().reportAnalytics(context, 3, null, "Registration_FB_AddPhoto");
                }
            }
            if(intent.getStringExtra("bio")!=null && !intent.getStringExtra("bio").isEmpty()){
                intent.getStringExtra("bio");
            }
        }catch (Exception e){
            // On a parse failure the items added so far are kept and the screen still opens.
            AppHelper.getInstance().reportAnalytics(context, 1, e, "CaldelixApp/AddPhotoActivity/onCreate/Exception/json parsing problem");
        }

        gridView=(DynamicGridView)findViewById(R.id.gridview);
        photoAdapter= new AddPhotoActivity.PhotoGridAdapter(this,arrayPhotos,gridColumns);
        // All flags start false, then at most the first five are preselected: three photos give
        // indices 0-2 true; eight photos give 0-4 true and 5-7 false.
        selectedFlags = new ArrayList<Boolean>(Collections.nCopies(arrayPhotos.size(), false));
        if(selectedFlags.size() >0){
            selectedFlags.set(0,true);
            if(selectedFlags.size() > 1){
                selectedFlags.set(1,true);
            }
            if(selectedFlags.size() > 2){
                selectedFlags.set(2,true);
            }
            if(selectedFlags.size() > 3){
                selectedFlags.set(3,true);
            }
            if(selectedFlags.size() > 4){
                selectedFlags.set(4,true);
            }

        }
        addButton=(Button) findViewById(R.id.fb_ad_btn);
        // The label shows the selected count and is refreshed on every toggle and every addPhoto.
        addButton.setText("Add Selected ("+photoAdapter.getSelectedCount()+")");
        gridView.setAdapter(photoAdapter);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent,View view,int position,long id){
                // getView sets each thumbnail's view id to its grid position, so rowIndex is the
                // flags index of the tapped cell; the tick and the flag are flipped together to
                // keep the view and the data matching.
                ImageView tickImage = (ImageView) view.findViewById(R.id.tickImage);
                View thumbImg=view.findViewWithTag("gridThumbImage");
                int rowIndex = thumbImg.getId();
                if(tickImage.getVisibility() == View.VISIBLE){
                    tickImage.setVisibility(View.INVISIBLE);
                    selectedFlags.set(rowIndex, false);
                } else{
                    tickImage.setVisibility(View.VISIBLE);
                    selectedFlags.set(rowIndex, true);
                }
                addButton.setText("Add Selected ("+photoAdapter.getSelectedCount()+")");
            }

        });

        // With no photos, the placeholder message is shown and the grid hidden until addPhoto
        // reverses this.
        if(selectedFlags.size() <= 0) {
            findViewById(R.id.add_photo_notavail).setVisibility(View.VISIBLE);
            gridView.setVisibility(View.GONE);
        }
        AppHelper.getInstance().showPromoIfDue(AddPhotoActivity.this, "REGFORM2");
        LinearLayout takeFacebookPhotoBtn = (LinearLayout) findViewById(R.id.choose_fb_btn);
        takeFacebookPhotoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){
                // Every source checks the limit against the selected count, not the total item
                // count; 19 selected still opens the picker, 20 shows the limit toast.
                if(checkPhotoLimit(20)){
                    Intent albumIntent = new Intent(context, FbAlbum.class);
                    startActivityForResult(albumIntent, fbAlbumRequestCode);
                }
            }
        });
        LinearLayout takePhotoBtn = (LinearLayout) findViewById(R.id.take_photo_btn);
        AppHelper.getInstance().setClickIfAvailable(takePhotoBtn, new View.OnClickListener() {
            @Override
            public void onClick(View v){
                AppHelper.getInstance().reportAnalytics(context, 3, null, "Registration_Camera_AddPhoto");
                if(checkPhotoLimit(20)){
                    // From API 23 a result of 1 from requestPermissionsFor launches the camera at
                    // once; for other results onRequestPermissionsResult launches it when request
                    // code 124 comes back fully granted.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        int permissionResult;

                        permissionResult = AppHelper.getInstance().requestPermissionsFor(context,"PHOTO");
                        if(permissionResult==1){
                            launchCamera();
                        }
                    } else {
                        launchCamera();
                    }
                }
            }
        },MediaStore.ACTION_IMAGE_CAPTURE,context);

        LinearLayout galleryOpenRow = (LinearLayout) findViewById(R.id.choose_gallery_btn);
        galleryOpenRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){
                AppHelper.getInstance().reportAnalytics(context, 3, null, "Registration_Gallery_AddPhoto");
                if(checkPhotoLimit(20)){
                    try {
                        // The dialog is shown only while the activity is not finishing, and it is
                        // hidden again if starting the gallery throws.
                        if (!((Activity) context).isFinishing()) {
                            progressDialog.show();
                        }
                        Intent galleryOpenIntent = new Intent(AddPhotoActivity.this, CustomGalleryActivity.class);
                        // With the multiple-pick action the gallery returns its selection as the
                        // "all_path" string array read in onActivityResult.
                        galleryOpenIntent.setAction(AppConfig.multiplePickAction);
                        startActivityForResult(galleryOpenIntent, galleryRequestCode);
                        overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);
                    }catch (Exception e){
                        progressDialog.hide();
                        AppHelper.getInstance().reportAnalytics(context, 1, e, "CaldelixApp/AddPhotoActivity/onCreate/galleryOpenRowClickListener/Exception/while open gallery intent");
                        currentPhotoPath = null;
                    }
                }
            }
        });

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Zero selected gives a toast. The limit here is 21, so up to 20 selected photos
                // can be submitted, while adding more requires fewer than 20 selected.
                if(canSubmit) {
                    if (photoAdapter.getSelectedCount() <= 0) {
                        // show Toast
                        if (context != null) {
                            Toast toast = Toast.makeText(context, "Please select image", Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
                            toast.show();
                        }
                    } else {
                        if(checkPhotoLimit(21)){
                            if(AppHelper.getInstance().isNetworkAvailable(context)) {
                                v.setBackgroundColor(getResources().getColor(R.color.btnclickedcolor));
                                // This call refreshes selectedPaths; submitPhotos calls
                                // buildUploadParams again with the avatar index and sends that
                                // result.
                                photoAdapter.buildUploadParams();
                                submitPhotos();
                            }else{
                                AppHelper.getInstance().showToast(context, getString(R.string.connect_internet));
                            }
                        }
                    }
                }
            }
        });
        AppHelper.getInstance().reportAnalytics(context, 2, null, "Registration_Form2");
    }

    /**
     * Creates an image file through AppHelper, records its path and passes its file Uri as
     * EXTRA_OUTPUT, so the camera writes the full image there and reports back with
     * cameraRequestCode. Nothing starts when no activity resolves the capture intent; any
     * exception hides the dialog and clears the path.
     */
    private void launchCamera() {
        try{
            if(!((Activity) context).isFinishing()) {
                progressDialog.show();
            }
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            if (getPackageManager()!=null && takePictureIntent.resolveActivity(getPackageManager()) != null) {
                File photoFile = null;
                photoFile = AppHelper.getInstance().createImageFile(context);
                currentPhotoPath = photoFile.getAbsolutePath();
                // Continue only if the File was successfully created
                if (photoFile != null) {
                    Uri photoURI = Uri.fromFile(photoFile);
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                    startActivityForResult(takePictureIntent, cameraRequestCode);
                }
            }
        }catch(IOException e){
            progressDialog.hide();
            currentPhotoPath = null;
            AppHelper.getInstance().reportAnalytics(context, 1, e, "CaldelixApp/AddPhotoActivity/onCreate/TakePhotoClickListener/IOException/while creating file");
        }catch (Exception e){
            progressDialog.hide();
            currentPhotoPath = null;
            AppHelper.getInstance().reportAnalytics(context, 1, e, "CaldelixApp/AddPhotoActivity/onCreate/TakePhotoClickListener/Exception/while take photo intent");
        }
    }

    /**
     * Resets the button background and opens the change-photo dialog with the selectedPaths from
     * the last buildUploadParams call, so that call must come first.
     */
    public  void uploadPhotos(){
        addButton.setBackgroundResource(R.drawable.buttondrw);
        AppHelper.getInstance().showChangePhotoDialog(context,selectedPaths,"ADDPHOTO",photoAdapter);
    }

    @Override
    public void onResult(String result, String methodName){
        AppHelper.getInstance().logError("API PHOTO RESULT",result);
        if (methodName.equals("appfb")){
            canSubmit = true;
            addButton.setBackgroundColor(getResources().getColor(R.color.btncolor));
            try{
                JSONObject resultJson = new JSONObject(result);
                // get returns an Object, so this matches only when the value is the string "1",
                // not the number 1.
                if(resultJson.get("RESPONSECODE").equals("1")){
                    AppHelper.getInstance().saveString(context,1,"MEMBER_PHOTOMAIN",resultJson.getString("MEMBERPHOTOMAIN"));
                }
            }catch(Exception e){
                AppHelper.getInstance().reportAnalytics(context, 1, e,"CaldelixApp/AddPhotoActivity/asyncResponse/appfb/json parsing problem");
            }
            progressDialog.dismiss();
            finish();
        }
    }

    /**
     * A non-static inner class, so it reads and writes the activity's selectedFlags,
     * selectedPaths, addButton and gridView directly.
     */
    public class PhotoGridAdapter extends BaseGridAdapter {

        /**
         * Holds a cell's child views in the view's tag so recycled cells skip findViewById.
         */
        class ViewHolder {
            ImageView thumbImage;
            ImageView tickImage;
            ProgressBar progressBar;
        }

        private Context context;
        private LayoutInflater inflater;
        private ArrayList<String> items = new ArrayList<String>();
        public PhotoGridAdapter(Context context, List<?> items,int cols) {
            super(context, items,cols);
            this.context = context;
            // The cast requires the caller to pass an ArrayList of strings; any other List type
            // throws ClassCastException here.
            this.items = (ArrayList<String>) items;
            this.inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * Counts true flags; returns 0 when the flags list is null or empty.
         */
        public int getSelectedCount(){
            int count = 0;
            if(selectedFlags != null && selectedFlags.size() > 0) {
               for(int i=0;i<selectedFlags.size();i++){
                   if(selectedFlags.get(i)){
                       count++;
                   }
               }
            }
            return count;
        }
        public HashMap<String, String> buildUploadParams(int... argsAvatorIndx){
            selectedPaths=new ArrayList<String>();
            int localImgCount = 0;
            int fbImgCount = 0;
            HashMap<String, String> params = new HashMap<String, String>();
            JSONArray filesArray=  new JSONArray();
            if(selectedFlags.size() >0){
                for(int i=0;i<selectedFlags.size();i++){
                    if(selectedFlags.get(i)){
                        String path = (String) getItem(i);
                        if(path.contains("~BIG~")){
                            selectedPaths.add(path.split("~BIG~")[1]);
                            params.put("fblist[" + i + "]", path.split("~BIG~")[1]);
                            fbImgCount++;
                        }else if(((String) getItem(i)).startsWith("FROMDEVICE-")){
                            selectedPaths.add("file://"+path.replace("FROMDEVICE-",""));
                            filesArray.put(path.replace("FROMDEVICE-",""));
                            localImgCount++;
                        }
                    }
                    // The optional argument is a grid index for the avatar. At that index,
                    // avatorindex is the running count of device photos with avatorfrom "2" if any
                    // have been counted, else the Facebook count with "1". For items [fb, device]
                    // both selected, index 0 gives "1"/"1" and index 1 gives "1"/"2".
                    if(argsAvatorIndx.length >0 && argsAvatorIndx[0] == i){
                        if(localImgCount > 0) {
                            params.put("avatorindex",Integer.toString(localImgCount));
                            params.put("avatorfrom","2");
                        } else {
                            params.put("avatorindex",Integer.toString(fbImgCount));
                            params.put("avatorfrom","1");
                        }
                    }
                }
            }
            // "files" is always sent, as "[]" when no device photo is selected.
            params.put("files", filesArray.toString());
            return params;
        }
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            //initialize ViewHolder
            ViewHolder holder;

            // Inflates only when there is no recycled view; the holder is stored in the tag for
            // reuse.
            if (convertView == null) {
                holder= new ViewHolder();
                convertView = inflater.inflate(R.layout.add_photo_grid_item, null);
                holder.thumbImage = (ImageView) convertView.findViewById(R.id.thumbImage);
                holder.tickImage = (ImageView) convertView.findViewById(R.id.tickImage);
                holder.progressBar = (ProgressBar) convertView.findViewById(R.id.gridViewProgressBar);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The tick shows only when the item is selected and the tick's tag is non-null; the
            // Picasso callback sets that tag on success and clears it on error. Device items reset
            // the tick below.
            if(selectedFlags.get(position) && holder.tickImage.getTag() != null ){
                holder.tickImage.setVisibility(View.VISIBLE);
            }else{
                holder.tickImage.setVisibility(View.INVISIBLE);
            }

            // The click listener reads this id as the row index into selectedFlags.
            holder.thumbImage.setId(position);
            if(getCount() > position){
                // Device photos are decoded on this thread into a 77x77 bitmap from the path
                // without its prefix, and their tick follows the flag directly.
                if(((String) getItem(position)).startsWith("FROMDEVICE-")){
                    if(selectedFlags.get(position)){
                        holder.tickImage.setVisibility(View.VISIBLE);
                    }else{
                        holder.tickImage.setVisibility(View.INVISIBLE);
                    }
                    holder.thumbImage.setImageBitmap(AppHelper.getInstance()
                            .decodeScaledBitmap(context
                                    ,((String) getItem(position)).replace("FROMDEVICE-",""), 77, 77));
                    holder.thumbImage.setVisibility(View.VISIBLE);
                    holder.progressBar.setVisibility(View.INVISIBLE);
                } else {
                    // For remote items the thumbnail URL is the part before the marker; an empty
                    // one skips loading. The callback captures position and the holder.
                    if(!((String) getItem(position)).split("~BIG~")[0].isEmpty()) {
                        final ViewHolder viewHolder = holder;
                        // load the small image; the tick is shown only once it has loaded
                        Picasso.with(context).load(((String) getItem(position)).split("~BIG~")[0]).resizeDimen(R.dimen.photow, R.dimen.photoh).placeholder(R.drawable.contact_picture_placeholder).error(R.drawable.contact_picture_placeholder).centerCrop().into(holder.thumbImage, new Callback() {
                            @Override
                            public void onSuccess() {
                                viewHolder.thumbImage.setVisibility(View.VISIBLE);
                                viewHolder.tickImage.setTag(new Object());
                                if(selectedFlags.get(position)){
                                    viewHolder.tickImage.setVisibility(View.VISIBLE);
                                }else{
                                    viewHolder.tickImage.setVisibility(View.INVISIBLE);
                                }
                                viewHolder.progressBar.setVisibility(View.INVISIBLE);
                            }

                            @Override
                            public void onError() {
                                viewHolder.tickImage.setTag(null);
                                viewHolder.thumbImage.setVisibility(View.VISIBLE);
                                viewHolder.tickImage.setVisibility(View.INVISIBLE);
                                viewHolder.progressBar.setVisibility(View.INVISIBLE);
                            }
                        });
                    }
                }
            }

            return convertView;
        }
        /**
         * New items are appended already selected, with their flag added first; the label updates,
         * the grid replaces the placeholder, and the new item count is returned.
         */
        public int addPhoto(String path){
            selectedFlags.add(true);
            addItem(path);
            addButton.setText("Add Selected ("+getSelectedCount()+")");
            if(selectedFlags.size() > 0){
                findViewById(R.id.add_photo_notavail).setVisibility(View.GONE);
                gridView.setVisibility(View.VISIBLE);
            }
            return getCount();
        }

    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Hidden for every result, including cancelled ones, since each source showed it before
        // leaving.
        progressDialog.hide();
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case cameraRequestCode:
                    if(currentPhotoPath != null) {
                        // The captured file goes to the preview dialog with the adapter, and is
                        // media-scanned so it appears in the device gallery.
                        AppHelper.getInstance().showPhotoPreview(currentPhotoPath, context, photoAdapter, null, null);
                        AppHelper.getInstance().broadcastMediaScan(currentPhotoPath,context);
                        currentPhotoPath = null;
                    }
                    break;
                case galleryRequestCode:
                    // Null or empty paths are skipped; each other path gets the "FROMDEVICE-"
                    // prefix so the adapter decodes it from disk and uploads it as a file.
                    String[] all_path = data.getStringArrayExtra("all_path");
                    for (int i = 0; i < all_path.length; i++) {
                        if(all_path[i] != null && !all_path[i].isEmpty()) {
                            currentPhotoPath = all_path[i];
                            photoAdapter.addPhoto("FROMDEVICE-"+currentPhotoPath);
                            currentPhotoPath = null;
                        }
                    }
                    break;
                case fbAlbumRequestCode:
                    String[] fbSmallImage = data.getStringArrayExtra("FBALBUMIMGSMALL");
                    String[] fbBigImage = data.getStringArrayExtra("FBALBUMIMGBIG");
                    // The small and big arrays are paired by index and joined in the same
                    // "small~BIG~big" form as the intent extra.
                    for (int i = 0; i < fbSmallImage.length; i++) {
                        photoAdapter.addPhoto(fbSmallImage[i] + "~BIG~" + fbBigImage[i]);
                    }
                    break;
            }
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Any permission not granted opens the settings dialog; if all are granted, including when
        // the array is empty, the camera is launched.
        boolean somePermissionsForeverDenied = false;
        switch (requestCode) {
            case 124:
                for(int r=0;r<permissions.length;r++){
                    if(grantResults[r] != PackageManager.PERMISSION_GRANTED){
                        somePermissionsForeverDenied = true;
                        break;
                    }
                }

                if(somePermissionsForeverDenied == true){
                    AppHelper.getInstance().showPermissionSettingsDialog(context);
                }else{
                    launchCamera();
                }
                break;

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onBackPressed() {
        // Back first leaves the grid's edit mode; otherwise it only hides the progress dialog.
        // super is not called, so back does not finish this screen here.
        if(gridView.isEditMode()){
            gridView.stopEditMode();
        }else {
            if (progressDialog.isShowing()) {
                progressDialog.hide();
            }
        }
    }


    /**
     * Returns true when the selected count is strictly below the limit; otherwise shows the limit
     * toast and returns false.
     */
    public boolean checkPhotoLimit(int maxPhotoLimit){
        if(photoAdapter.getSelectedCount() < maxPhotoLimit){
            return true;
        }else{
            AppHelper.getInstance().showToast(context, getResources().getString(R.string.photo_reached_max), 0);
        }
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(AppHelper.photoPickerDialog != null){
            AppHelper.photoPickerDialog.dismiss();
        }
        if(alertDialog != null){
            alertDialog.dismiss();
        }
        if (progressDialog != null){
            progressDialog.dismiss();
        }
        System.gc();
    }

    /**
     * Builds parameters with the first selected index as the avatar, stores the first selected
     * path as the main photo, adds saved member credentials and starts the upload on the thread
     * pool. Mobile verification opens at once without waiting for the response. Any exception is
     * reported and verification is not opened.
     */
    private void submitPhotos() {
        try {
            addButton.setBackgroundResource(R.drawable.buttondrw);
            HashMap<String, String> apiData = new HashMap<String, String>();
            int selectedIndex = firstSelectedIndex();
            apiData.putAll(photoAdapter.buildUploadParams(selectedIndex));

            AppHelper.getInstance().saveString(context, 1, "MEMBER_PHOTOMAIN", selectedPaths.get(0));
            AppHelper.getInstance().logError("XXXAVATARIMGXXX", selectedPaths.get(0));
            HashMap<String, String> savedParams = AppHelper.getInstance().getStrings(context, 1, new ArrayList<String>(Arrays.asList("MEMBER_ID", "MEMBER_ENCRYPTIONID", "MEMBER_TOKENID", "LATITUDE", "LONGITUDE")));

            apiData.put("OUTPUTTYPE", "2");
            apiData.put("APPTYPE", "101");
            apiData.put("APPVERSION", AppConfig.appVersion);
            apiData.put("MEMBERID", savedParams.get("MEMBER_ID"));
            apiData.put("TOKENID", savedParams.get("MEMBER_TOKENID"));
            apiData.put("ENCID", savedParams.get("MEMBER_ENCRYPTIONID"));

            // "appfb" is the method name onResult matches to handle this response.
            ApiRequestTask uploadTask = new ApiRequestTask(this, "POSTMULTIPART", apiData, "appfb");
            uploadTask.disableProgress();
            ApiUrl apiUrl = new ApiUrl(1);
            String apiAppendUrl = apiUrl.appendEndpoint(8);
            // Cleared before execution so repeat taps are ignored until onResult runs.
            canSubmit = false;
            uploadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, apiAppendUrl);
            try {
                JSONObject actionProperties = new JSONObject();
                actionProperties.put("GENDER", AppHelper.getInstance().getStringValue(context, 1, "MEMBER_GENDER"));
                actionProperties.put("MEMBERID", AppHelper.getInstance().getStringValue(context, 1, "MEMBER_ID"));

            } catch (Exception e) {
            }
            startActivity(new Intent(context, MobileVerificationAuto.class));
            overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);
        }catch(Exception e) {
            AppHelper.getInstance().reportAnalytics(context, 1, null, "Registration_AddPhotoActivity");
        }
    }

    // index of the first selected photo; the last index when none is selected
    private int firstSelectedIndex() {
        // Starts at -1 and increments before testing, so the first true flag gives its own index:
        // [false, true, true] gives 1. An empty list gives -1.
        int index = -1;
        for (Boolean flag : selectedFlags) {
            boolean selected = flag;
            index++;
            if (selected) {
                break;
            }
        }
        return index;
    }
}
