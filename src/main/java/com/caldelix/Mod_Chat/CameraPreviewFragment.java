package com.caldelix.Mod_Chat;

import android.app.Activity;
import android.app.Fragment;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

/**
 * Camera preview for CameraDisplayActivity (framework Camera API): a tap or the camera key takes the
 * picture, whose JPEG bytes go to CameraDisplayActivity.pendingImage for the caller; with several
 * cameras a long tap switches between them.
 */
public class CameraPreviewFragment extends Fragment implements SurfaceHolder.Callback {

	private Camera camera;
	private SurfaceHolder holder;
	private int cameraId = 0;
	private boolean taking = false;

	public static CameraPreviewFragment newInstance(boolean hasMultipleCameras) {
		CameraPreviewFragment fragment = new CameraPreviewFragment();
		Bundle args = new Bundle();
		args.putBoolean("MULTIPLECAMERAS", hasMultipleCameras);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		SurfaceView preview = new SurfaceView(getActivity());
		preview.getHolder().addCallback(this);
		preview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				takePicture();
			}
		});
		if (getArguments().getBoolean("MULTIPLECAMERAS")) {
			preview.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					cameraId = (cameraId + 1) % Camera.getNumberOfCameras();
					stopCamera();
					startCamera();
					return true;
				}
			});
		}
		return preview;
	}

	@Override
	public void onPause() {
		super.onPause();
		stopCamera();
	}

	@Override
	public void surfaceCreated(SurfaceHolder surfaceHolder) {
		holder = surfaceHolder;
		startCamera();
	}

	@Override
	public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
		stopCamera();
		holder = null;
	}

	private void startCamera() {
		try {
			camera = Camera.open(cameraId);
			camera.setPreviewDisplay(holder);
			camera.startPreview();
		} catch (Exception e) {
			camera = null;
		}
	}

	private void stopCamera() {
		if (camera != null) {
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	/**
	 * Takes the picture; the activity then returns RESULT_OK with the bytes in pendingImage.
	 */
	void takePicture() {
		if (camera == null || taking)
			return;
		taking = true;
		camera.takePicture(null, null, new Camera.PictureCallback() {
			@Override
			public void onPictureTaken(byte[] data, Camera cam) {
				taking = false;
				CameraDisplayActivity.pendingImage = data;
				Activity activity = getActivity();
				if (activity != null) {
					activity.setResult(Activity.RESULT_OK);
					activity.finish();
				}
			}
		});
	}
}
