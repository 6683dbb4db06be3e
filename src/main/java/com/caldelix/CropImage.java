/*
 * Lets the user crop the image named by IMAGEPATH and hands the result back according to
 * SOURCEFROM. onCreate sets the title, wires up the crop button and loads the bitmap. When FROMWEB
 * is "1", Picasso loads it in an AsyncTask; otherwise AppHelper.loadRotatedBitmap loads it on the
 * main thread. displayBitmap builds the CropImageView and shows the crop button in the same step.
 * Cropping writes a JPEG file and passes its path to a badge screen's uploadImage, to the caller's
 * result for ADDPHOTO, or nowhere for EDITPROFILE.
 */
package com.caldelix;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.edmodo.cropper.CropImageView;
import com.caldelix.Mod_EditProfile.IdentityBadge;
import com.caldelix.Mod_EditProfile.ProfessionalBadge;
import com.caldelix.Mod_Registration.AddPhotoActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class CropImage extends Activity{

    Button cropButton;
    Context context;
    String imagePath;
    String fromWeb;
    /**
     * Names the calling screen. A null or unrecognised value gets the default title and crops
     * without passing the file anywhere.
     */
    String sourceFrom;
    int gridIndex;
    ScrollView scrollView;
    ProgressBar loadingBar;
    CropImageView cropView;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        context = this;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_crop_image);

        cropButton = (Button) findViewById(R.id.cropaction);
        loadingBar = (ProgressBar) findViewById(R.id.progressBar);

        final Intent callingIntent = getIntent();
        imagePath = callingIntent.getStringExtra("IMAGEPATH");
        fromWeb = callingIntent.getStringExtra("FROMWEB");
        sourceFrom = callingIntent.getStringExtra("SOURCEFROM");
        gridIndex = callingIntent.getIntExtra("GRIDINDEX",0);

        // The two badge sources get the trust title; both branches apply the same font.
        if((sourceFrom != null) && ((sourceFrom.equals("IDENTITYBADGE")) || (sourceFrom.equals("PROFESSIONALBADGE")))) {
            TextView title = (TextView) findViewById(R.id.crop_title);
            title.setText(getResources().getString(R.string.title_trust_crop_image));
            AppHelper.getInstance().applyFont(context, title, "fonts/Neris-SemiBold.otf");
        }else {
            TextView title = (TextView) findViewById(R.id.crop_title);
            title.setText(getResources().getString(R.string.title_activity_crop_image));
            AppHelper.getInstance().applyFont(context,title, "fonts/Neris-SemiBold.otf");
        }

        // The listener reads cropView, which displayBitmap assigns only once a bitmap has loaded,
        // at the same moment it makes this button visible.
        cropButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Save cropped image
                    File imageFile = AppHelper.getInstance().createImageFile(context);
                    FileOutputStream out = new FileOutputStream(imageFile);
                    Bitmap croppedImage = cropView.getCroppedImage();
                    // Quality is 85. The stream is flushed and closed before the path is handed
                    // on, so the receiver reads a complete file.
                    croppedImage.compress(Bitmap.CompressFormat.JPEG, 85, out);
                    out.flush();
                    out.close();

                    // Return image path to previous activity
                    if((sourceFrom != null) && (sourceFrom.equals("IDENTITYBADGE"))){
                        // The badge screens are reached through their static instances; if the
                        // instance is null, the file is written but nothing uploads it.
                        if(IdentityBadge.instance != null) {
                            IdentityBadge.instance.uploadImage(imageFile.getAbsolutePath());
                        }
                    }else if((sourceFrom != null) && (sourceFrom.equals("PROFESSIONALBADGE"))){
                        if(ProfessionalBadge.instance != null) {
                            ProfessionalBadge.instance.uploadImage(imageFile.getAbsolutePath());
                        }
                    }else if((sourceFrom != null) && (sourceFrom.equals("EDITPROFILE"))){
                        // Nothing is returned for edit profile
                    }else if((sourceFrom != null) && (sourceFrom.equals("ADDPHOTO"))){
                        // The calling intent is reused as the result data, so its original
                        // IMAGEPATH is overwritten with the cropped file's path and its other
                        // extras go back unchanged.
                        callingIntent.putExtra("IMAGEPATH",imageFile.getAbsolutePath());
                        setResult(RESULT_OK, callingIntent);
                    }
                    finish();
                } catch (IOException e) {
                    AppHelper.getInstance().reportAnalytics(context,1,e,"CaldelixApp/CropImage/onCreate/cropImageClickListener/IOException/" + sourceFrom + "/while crop the image");
                    finish();
                }
            }
        });

        // Picasso's get() blocks, so the load runs off the main thread. On IOException it returns
        // null, and displayBitmap then leaves the progress bar showing.
        AsyncTask getImageTask = new AsyncTask<String , Void , Bitmap>(){
            @Override
            protected Bitmap doInBackground(String... param) {
                Bitmap propImage = null;
                try {
                    propImage = Picasso.with(context).load(imagePath).get();
                }catch(IOException e){
                    AppHelper.getInstance().reportAnalytics(context,1,e,"CaldelixApp/CropImage/onCreate/Exception/while getting image from URL");
                    e.printStackTrace();
                }
                return propImage;
            }
            @Override
            protected void onPostExecute(Bitmap image) {
                displayBitmap(image);
            }
        };

        // Only one of the two loads runs: the network load when FROMWEB is "1", the local load
        // otherwise.
        if(fromWeb.equals("1")){
            getImageTask.execute();
        }

        if(!fromWeb.equals("1")) {
            Bitmap curImage = AppHelper.getInstance().loadRotatedBitmap(context,imagePath);
            displayBitmap(curImage);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu){
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        return super.onOptionsItemSelected(item);
    }

    /**
     * Does nothing for a null bitmap, leaving the screen in its loading state.
     */
    private void displayBitmap(Bitmap curImage){

        if(curImage != null){
            cropView = new CropImageView(context);
            // Profile photos are locked to a square crop. Badge sources unlock a free aspect ratio
            // and relabel the button.
            cropView.setAspectRatio(1, 1);
            cropView.setGuidelines(2);
            cropView.setFixedAspectRatio(true);
            if ((sourceFrom != null) && ((sourceFrom.equals("IDENTITYBADGE")) || (sourceFrom.equals("PROFESSIONALBADGE")))) {
                cropButton.setText("Crop & Upload");
                cropView.setFixedAspectRatio(false);
            }
            cropView.setImageBitmap(curImage);

            scrollView = (ScrollView) findViewById(R.id.renderphotocrop);
            // Each call adds a new CropImageView to the ScrollView; onCreate reaches this at most
            // once.
            scrollView.addView(cropView);

            cropButton.setVisibility(View.VISIBLE);
            scrollView.setVisibility(View.VISIBLE);
            loadingBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // For ADDPHOTO, submitting is allowed again whether the crop finished or was abandoned.
        if (("ADDPHOTO".equals(sourceFrom)) && (AddPhotoActivity.instance != null)){
            AddPhotoActivity.instance.canSubmit = true;
        }
        System.gc();
    }

    @Override
    public void onBackPressed(){
        finish();
    }
}
