/*
 * Runs the identity badge screen, which shows either an upload panel or the already uploaded
 * document, depending on the IDENTITYBADGE intent extra. To upload, the user picks a document type
 * through a text view that opens a spinner, then takes a photo or picks one from the gallery. The
 * image path goes to CropImage, and uploadImage later sends the image as a multipart POST.
 * uploadImage also saves pending markers in shared preferences; onResult clears them and restores
 * the edit and delete controls. Deleting sends a separate badge request through
 * OverrideResultReceiver, whose result callback does nothing.
 */
package com.caldelix.Mod_EditProfile;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Html;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.caldelix.ApiRequestTask;
import com.caldelix.AppHelper;
import com.caldelix.BaseActivity;
import com.caldelix.CropImage;
import com.caldelix.R;
import com.caldelix.config.AppConfig;
import com.caldelix.httpservice.ApiUrl;
import com.caldelix.httpservice.OverrideResultReceiver;
import com.caldelix.httpservice.RequestParamsBuilder;
import com.caldelix.response.ActionStatusResponse;
import com.caldelix.response.ResponseParser;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONArray;

public class IdentityBadge extends BaseActivity implements ApiRequestTask.ResultCallback,  OverrideResultReceiver.ResultListener{
    /**
     * Set in onCreate to the most recently created screen.
     */
    public static IdentityBadge instance;
    Spinner identitySpinner;
    ImageView uploadedImage;
    LinearLayout uploadLayout,uploadedLayout;
    RelativeLayout editDeleteLayout;
    /**
     * certificateType is the value sendBadgeRequest sends as CERTIFICATETYPE: the
     * IDENTITYOPTIONNUM extra when a badge exists, or the spinner position after an upload.
     */
    String certificateType,identityOption;
    /**
     * Output file path for the camera, set before the camera is launched and read back in
     * onActivityResult, because the camera result intent does not carry it; reset to null when
     * launching fails.
     */
    private String imagePath;
    TextView selectedIdentityText,deleteButton,uploadedTypeText,editButton;
    Button galleryButton,cameraButton;
    private final int CAMERA_REQUEST = 1,GALLERY_REQUEST = 2;
    /**
     * The spinner reports a selection once on layout without any user action, so only calls after
     * the first copy the item into the text; e.g. the initial call moves 0 to 1 and is ignored,
     * while the user's pick moves 1 to 2 and is shown.
     */
    int spinnerSelectionCount =0;
    private Handler handler;
    Context context;
    /**
     * Replaced on every sendBadgeRequest call.
     */
    private OverrideResultReceiver resultReceiver;


    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        context = this;
        instance=this;
		setContentView(R.layout.activity_identity_badge);
        setupActionBar(getResources().getString(R.string.identity_badge), 0);
        AppHelper.getInstance().applyFont(getApplicationContext(), getWindow().getDecorView().getRootView());
        setTitle("Identity Badge");
        // Must run after setContentView, since initViews looks up views in this layout.
        initViews();
	}

    @Override
    public void onBackPressed() {
        // Back always returns to TrustBadgeHome and finishes this screen, instead of popping the
        // back stack.
        Intent intent = new Intent(context,TrustBadgeHome.class);
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.left_slide_in, R.anim.left_slide_out);
    }

    /**
     * On activity result for Selecting the image from the gallery
     * and Capture image from the Camera
     */
    @Override
	protected void onActivityResult(final int requestCode, int resultCode, final Intent intent) {
        // Cancelled or failed picks are ignored; both sources go on to CropImage tagged with the
        // IDENTITYBADGE source.
        if (resultCode == RESULT_OK) {
            Intent intentCropImage = new Intent(context, CropImage.class);
            intentCropImage.putExtra("SOURCEFROM", "IDENTITYBADGE");
            intentCropImage.putExtra("FROMWEB", "0");
            switch (requestCode) {
                case CAMERA_REQUEST:
                    // The camera wrote to the file created before launch, so the path comes from
                    // the imagePath field.
                    intentCropImage.putExtra("IMAGEPATH", imagePath);
                    startActivity(intentCropImage);
                    break;
                case GALLERY_REQUEST:
                    // The gallery returns a content Uri, which AppHelper turns into a file path
                    // for CropImage.
                    Uri selectedImageUri = intent.getData();
                    String selectedImagePath = AppHelper.getInstance().getFilePathFromUri(selectedImageUri, context);
                    intentCropImage.putExtra("IMAGEPATH", selectedImagePath);
                    startActivity(intentCropImage);
                    break;
                default:
                    /* Other request codes are ignored */
                    break;
            }
        }
	}

    /* Initialize the views ids here */
    private void initViews( ) {
        uploadLayout=(LinearLayout)findViewById(R.id.uploadprofessinal);
        uploadedLayout=(LinearLayout)findViewById(R.id.uploadedprofessional);
        uploadedImage=(ImageView)findViewById(R.id.uploadedimage);
        uploadedTypeText=(TextView)findViewById(R.id.uploadedprofessionaltype);
        editButton=(TextView)findViewById(R.id.editbadge);
        deleteButton=(TextView)findViewById(R.id.deletebadge);
        editDeleteLayout=(RelativeLayout)findViewById(R.id.tbeditndelete);
        identitySpinner = (Spinner)findViewById(R.id.identitylistspn);
        selectedIdentityText = (TextView)findViewById(R.id.selectedidentity);
        galleryButton = (Button)findViewById(R.id.fromgallery);
        cameraButton = (Button)findViewById(R.id.takephoto);
        final ImageView idImageView = (ImageView)findViewById(R.id.idimg);
        String verified = getIntent().getStringExtra("IDENTITYVERIFIED");
        // Only the value "1" switches to the verified icon; null or any other value keeps the
        // layout default.
        if(verified != null && verified.equals("1")){
            idImageView.setImageResource(R.drawable.id_v);
        }
        // "0" shows the upload panel, "1" shows the uploaded document; any other value leaves the
        // layout's default visibility.
        String identityBadge = getIntent().getStringExtra("IDENTITYBADGE");
        // On edit option click listener
        editButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Editing only swaps the panels; nothing is sent until a new image is uploaded.
                uploadLayout.setVisibility(View.VISIBLE);
                uploadedLayout.setVisibility(View.GONE);
            }
        });
        // On delete option click listener
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
                    alertDialogBuilder.setMessage(Html.fromHtml(getResources().getString(R.string.identity_remove)));
                    alertDialogBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface arg0, int arg1) {
                            // On confirmation the UI is reset to the upload panel and the
                            // unverified icon, and the toast is shown before the removal request
                            // is even sent.
                            uploadLayout.setVisibility(View.VISIBLE);
                            uploadedLayout.setVisibility(View.GONE);
                            AppHelper.getInstance().showToast(context, getResources().getString(R.string.document_removed));
                            idImageView.setImageResource(R.drawable.id);
                            sendBadgeRequest();
                        }
                    });
                    alertDialogBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    AlertDialog alertDialog = alertDialogBuilder.create();
                    // The dialog is only shown while the screen is not finishing, since it needs a
                    // live window.
                    if (!((Activity) context).isFinishing()) {
                        alertDialog.show();
                        AppHelper.getInstance().applyDialogFont(context,alertDialog);
                    }
                }catch (Exception e){
                    // Any failure while building or showing the dialog is reported to analytics
                    // and the dialog is skipped.
                    AppHelper.getInstance().reportAnalytics(context,1,e,"CaldelixApp/IdentityBadge/constructIdentity()/Exception/while dialog show");
                }
            }
        });
        if (identityBadge.equals("0")) {
            uploadLayout.setVisibility(View.VISIBLE);
            uploadedLayout.setVisibility(View.GONE);

        }
        else if (identityBadge.equals("1")){
            uploadLayout.setVisibility(View.GONE);
            uploadedLayout.setVisibility(View.VISIBLE);
            String uploadImageUrl = getIntent().getStringExtra("IDENTITYIMGURL");
            identityOption=getIntent().getStringExtra("IDENTITYOPTION");
            certificateType = getIntent().getStringExtra("IDENTITYOPTIONNUM");
            uploadedTypeText.setText(identityOption);
            Picasso.with(context)
                    .load(uploadImageUrl)
                    .into(uploadedImage, new Callback(){
                        @Override
                        public void onSuccess() {
                            // A non-empty IDENTITYLOAD means an upload started by uploadImage has
                            // not yet reached onResult, so the progress bar stays up and
                            // edit/delete stay hidden.
                            if(! AppHelper.getInstance().getStringValue(context,1,"IDENTITYLOAD").equals("")){
                                findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
                                editDeleteLayout.setVisibility(View.GONE);
                            }else {
                                findViewById(R.id.progressBar).setVisibility(View.GONE);
                                editDeleteLayout.setVisibility(View.VISIBLE);
                            }
                        }
                        @Override
                        public void onError() {
                        }
                    });

        }
        /* On click listener to display the Identity options */
        selectedIdentityText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears any earlier "Please Select" error, then opens the hidden spinner's list.
                selectedIdentityText.setError(null);
                identitySpinner.performClick();
            }
        });
        /* On item selected listener for the identify option spinner */
        identitySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                AppHelper.getInstance().logError("SpinnerTrigger", Integer.toString(spinnerSelectionCount));
                spinnerSelectionCount++;
                if(spinnerSelectionCount > 1) {
                    selectedIdentityText.setText(identitySpinner.getSelectedItem().toString());
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // With nothing selected, the text falls back to the driving license label.
                selectedIdentityText.setText(getString(R.string.driving_license));
            }
        });
        /* On click listener for the gallery button */
        galleryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Text still reading "Select" means no document type was chosen, so an error
                    // is shown instead of opening the picker.
                    if(!(selectedIdentityText.getText().toString().equals("Select"))) {
                        Intent intent = new Intent();
                        intent.setType("image/*");
                        intent.setAction(Intent.ACTION_PICK);
                        startActivityForResult(Intent.createChooser(intent, "Choose Photo"), GALLERY_REQUEST);
                    }else{
                        selectedIdentityText.setError("Please Select");
                        selectedIdentityText.requestFocus();
                    }
                }catch (Exception e){
                    AppHelper.getInstance().showToast(context,e.getMessage(),1);
                    AppHelper.getInstance().reportAnalytics(context,1,e,"CaldelixApp/IdentityBadge/constructIdentity/Exception/while create intent for choose gallery");
                    imagePath = null;
                }
            }
        });
        /* On click listener for the take a photo button */
        cameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if(!(selectedIdentityText.getText().toString().equals("Select"))) {
                        Intent intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
                        // The camera is launched only if some app can handle ACTION_IMAGE_CAPTURE;
                        // otherwise the tap does nothing.
                        if (getPackageManager() != null && intent.resolveActivity(getPackageManager()) != null) {
                            // createImageFile can throw IOException, which the first catch below
                            // handles.
                            File f = AppHelper.getInstance().createImageFile(context);
                            imagePath = f.getAbsolutePath();
                            if (f != null) {
                                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
                                startActivityForResult(intent, CAMERA_REQUEST);
                            }
                        }
                    }else {
                        selectedIdentityText.setError("Please Select");
                        selectedIdentityText.requestFocus();
                    }
                } catch (IOException e){
                    imagePath = null;
                    AppHelper.getInstance().showToast(context,e.getMessage());
                    AppHelper.getInstance().reportAnalytics(context,1,e,"CaldelixApp/IdentityBadge/constructIdentity/TakePhotoClickListener/IOException/while create file in device");
                }catch (Exception e){
                    AppHelper.getInstance().reportAnalytics(context,1,e,"CaldelixApp/IdentityBadge/constructIdentity/TakePhotoClickListener/Exception/while create intent for take photo");
                    imagePath = null;
                    AppHelper.getInstance().showToast(context,e.getMessage());
                }
            }
        });
	}

    private void sendBadgeRequest(){

        // Handler() binds to the calling thread's looper; here that is the dialog click on the
        // main thread, so the posted task and the receiver callbacks run there.
        handler = new Handler();
        resultReceiver = new OverrideResultReceiver(handler);
        resultReceiver.setListener(this);

        final HashMap<String, String> params = new HashMap<>();
        // Uses the same BADGETYPE value as uploadImage, plus the current certificateType.
        params.put("BADGETYPE","3");
        params.put("CERTIFICATETYPE",certificateType);

        handler.post(new Runnable() {
            @Override
            public void run() {
                // Request code 34 selects both the parameter set and the endpoint, so the two must
                // match.
                ApiUrl apiUrl = new ApiUrl(1);

                com.caldelix.httpservice.ApiRequestTask task = new com.caldelix.httpservice.ApiRequestTask(getApplicationContext(),
                        RequestParamsBuilder.buildParams(context, 34,params),
                        34, resultReceiver,apiUrl.appendEndpoint(34));

                // The response is delivered to onResult(int, Bundle), which is empty, so the
                // outcome of a removal is not shown.
                task.execute(AppConfig.postMethod);
            }
        });
    }

    /**
     * To upload the user image to server
     */
    public void uploadImage(String imagePath) {
        // Read before setSelection(0) below, which would otherwise reset it; e.g. if the third
        // item is chosen, position 2 is sent as CERTIFICATETYPE.
        Integer selectedPosition = identitySpinner.getSelectedItemPosition();
        JSONArray fileArray = new JSONArray();
        fileArray.put(imagePath.replace("file://",""));
        ArrayList<String> reqParams = new ArrayList<>(Arrays.asList("MEMBER_ID", "MEMBER_ENCRYPTIONID", "MEMBER_TOKENID", "LATITUDE", "LONGITUDE"));
        // Member id, encryption id and token come from shared preferences store 1; LATITUDE and
        // LONGITUDE are read but not sent.
        HashMap<String, String> shrdPref = AppHelper.getInstance().getStrings(context, 1, reqParams);
        String userId = shrdPref.get("MEMBER_ID");
        String userEncrypt = shrdPref.get("MEMBER_ENCRYPTIONID");
        String userToken = shrdPref.get("MEMBER_TOKENID");
        HashMap<String, String> params = new HashMap<>();
        params.put("files", fileArray.toString());
        params.put("OUTPUTTYPE", "2");
        params.put("APPTYPE", "101");
        params.put("APPVERSION", AppConfig.appVersion);
        params.put("MEMBERID", userId);
        params.put("TOKENID", userToken);
        params.put("ENCID", userEncrypt);
        params.put("BADGETYPE", "3");
        params.put("CERTIFICATETYPE", selectedPosition.toString());

        // This screen is the callback, so the response arrives in onResult(String, String).
        ApiRequestTask request= new ApiRequestTask((IdentityBadge) context, "POSTMULTIPART", params, "trustbadgeupload");
        ApiUrl apiUrl = new ApiUrl(1);

        /** Disable loading indicator **/
        request.disableProgress();

        /** API Hit **/
        request.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{apiUrl.appendEndpoint(27)});
        // The UI is switched to the uploaded state right after the request starts, without waiting
        // for the server.
        findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
        editDeleteLayout.setVisibility(View.GONE);
        // Pending markers are saved so that reopening the screen shows the progress bar until
        // onResult removes them.
        AppHelper.getInstance().saveString(context,1,"IDENTITYLOAD",identitySpinner.getSelectedItem().toString());
        AppHelper.getInstance().saveString(context,1,"IDENTITYIMG",imagePath);
        // Resets the type selection, so the next upload needs a type chosen again.
        selectedIdentityText.setText(getString(R.string.select));
        uploadedTypeText.setText(identitySpinner.getSelectedItem().toString());
        identityOption=identitySpinner.getSelectedItem().toString();
        identitySpinner.setSelection(0);
        certificateType = selectedPosition.toString();
        // The local file is decoded scaled to 315 by 200 for the preview, instead of loading the
        // image from the server.
        Bitmap bitmap = AppHelper.getInstance().decodeScaledBitmap(context,imagePath, 315, 200);
        uploadedImage.setImageBitmap(bitmap);
        uploadLayout.setVisibility(View.GONE);
        uploadedLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Method callback to capture and handle the result of the API call
     *
     * @param result returned by the API call
     * @param api    to track the function of the API call
     */
    @Override
    public void onResult(String result, String api) {
        // The pending markers are removed first, so even a response that fails to parse ends the
        // pending state.
        AppHelper.getInstance().removeKey(context,1,"IDENTITYLOAD");
        AppHelper.getInstance().removeKey(context,1,"IDENTITYIMG");
        InputStream stream = new ByteArrayInputStream(result.getBytes());
        ResponseParser parser = new ResponseParser();
        /** Parse the stream to upload image response model class **/
        ActionStatusResponse response = (ActionStatusResponse) parser.ObjParser(stream,27);
        // The controls are restored whether or not parsing succeeded; a null response only skips
        // the message toast.
        findViewById(R.id.progressBar).setVisibility(View.GONE);
        editDeleteLayout.setVisibility(View.VISIBLE);

        if (response != null)
            AppHelper.getInstance().showToast(context, response.MESSAGE);
    }

    @Override
    public void onResult(int resultCode, Bundle resultData) {

    }
    @Override
    public void onDestroy(){
        super.onDestroy();
        System.gc();
    }
}
