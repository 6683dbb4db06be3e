/*
 * A camera screen with two modes, chosen by the TYPE extra. "CONFIRM" decodes the bytes left in
 * the static pendingImage, shows them full-screen and then clears the slot. Any other value hosts
 * a CameraPreviewFragment in camcontainer, created with whether the device reports more than one
 * camera. While the fragment exists, the hardware camera key calls its takePicture.
 */
package com.caldelix.Mod_Chat;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.Toast;

import com.caldelix.R;

public class CameraDisplayActivity extends Activity {
	
	/**
	 * A static hand-off slot shared across instances. It is filled elsewhere before a CONFIRM
	 * launch and read only once.
	 */
	static byte[] pendingImage = null;
	private boolean hasMultipleCameras = (Camera.getNumberOfCameras()>1); //Should never change
	private CameraPreviewFragment cameraFragment = null;
	private boolean pendingSwitch = false;
	
	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(getIntent().getStringExtra("TYPE")!=null && getIntent().getStringExtra("TYPE").equals("CONFIRM")){
			if(pendingImage==null){
				Toast.makeText(this,R.string.no_image,Toast.LENGTH_LONG).show();
				// finish does not end onCreate early, but nothing else runs on this branch.
				finish();
			}
			else{
				ImageView imgView = new ImageView(this);
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inPurgeable = true;         // inPurgeable is used to free up memory while required
				options.inInputShareable = true;    //inInputShareable is needed to make inPurgeable work
				options.inMutable = false;
				// Decodes at half width and half height, so a 2000x1500 image becomes 1000x750, a
				// quarter of the pixels.
				options.inSampleSize = 2;
				imgView.setScaleType(ImageView.ScaleType.FIT_CENTER);
				imgView.setImageBitmap(BitmapFactory.decodeByteArray(pendingImage, 0, pendingImage.length,options));
				// Clearing the slot makes a later CONFIRM launch with no new image show the
				// no-image toast.
				pendingImage = null;
				// This replaces the FIT_CENTER set above, so CENTER_INSIDE is the scale type that
				// takes effect.
				imgView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				setContentView(imgView);
			}
		}
		else{
			setContentView(R.layout.activity_camera_main);
			if(hasMultipleCameras){
				cameraFragment = CameraPreviewFragment.newInstance(true);
			}
			else{
				cameraFragment = CameraPreviewFragment.newInstance(false);
			}
			// replace swaps out any fragment already in camcontainer instead of stacking a second
			// one.
			getFragmentManager().beginTransaction().replace(R.id.camcontainer,cameraFragment).commit();
		}
	}
	@Override public boolean onOptionsItemSelected(MenuItem item) {
	    switch(item.getItemId()){
	    case android.R.id.home:
	        onBackPressed();
	        return true;
	    }
	    return false;
	}
	
	@Override public boolean onKeyDown(int keyCode,KeyEvent event){
		// In CONFIRM mode cameraFragment stays null, so the camera key falls through to the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_CAMERA && cameraFragment!=null) {
			cameraFragment.takePicture();
			return true;
		}else{
			return super.onKeyDown(keyCode, event);
		}
	}
}
