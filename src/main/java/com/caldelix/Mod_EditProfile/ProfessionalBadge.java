/*
 * Lets the user upload, view, replace and remove an education badge image. The PROFESSIONALBADGE
 * extra picks the starting mode: either an upload form, or the uploaded badge with its image,
 * level text and edit/delete actions. A gallery pick or a camera capture is handed to CropImage.
 * uploadImage then posts the image with the typed certificate level as a multipart request and
 * shows a local preview at once. It also records EDULOAD and EDUIMG in preference store 1 until
 * the reply reaches onResult(String, String). Deleting asks for confirmation, resets the views and
 * sends a separate request whose reply goes to onResult(int, Bundle).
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
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.caldelix.AppHelper;
import com.caldelix.BaseActivity2;
import com.caldelix.CropImage;
import com.caldelix.ApiRequestTask;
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

/**
 * Screen for uploading, viewing and removing the education badge. It receives upload results
 * through ApiRequestTask.ResultCallback and delete results through
 * OverrideResultReceiver.ResultListener.
 */
public class ProfessionalBadge extends BaseActivity2 implements
		ApiRequestTask.ResultCallback, OverrideResultReceiver.ResultListener {
	Button galleryButton, cameraButton;
	LinearLayout uploadLayout, uploadedLayout;
	ImageView uploadedImage;
	TextView uploadedTypeLabel, editLabel, deleteLabel;
	EditText certificateLevelInput;
	/**
	 * Absolute path of the file the camera app is told to write to. It is set before the camera is
	 * launched and read back in onActivityResult, because this path is what gets passed on for a
	 * capture. It is reset to null whenever preparing the capture fails.
	 */
	private String imagePath;
	private final int cameraRequestCode = 1;
	private final int galleryRequestCode = 2;
	Context context;
	/**
	 * Level text shown under the uploaded image, taken from the PROFESSIONALOPTION extra or from
	 * the typed level after an upload.
	 */
	private String option;
	/**
	 * Sent as CERTIFICATETYPE when deleting; comes from the PROFESSIONALOPTIONNUM extra, or is set
	 * to "1" by uploadImage.
	 */
	String optionNum;
	RelativeLayout editDeleteLayout;
	private Handler handler;
	private OverrideResultReceiver resultReceiver;
	/**
	 * Holds the most recently created screen in a public static field so code outside this class
	 * can reach it, for example to call uploadImage. It is set in onCreate and never cleared here.
	 */
	public static ProfessionalBadge instance;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// context is this activity; the later casts of context to Activity and to
		// ProfessionalBadge rely on that.
		context = this;
		instance = this;
		setContentView(R.layout.activity_professional_badge);
		setupToolbar(getResources().getString(R.string.professional_badge));
		AppHelper.getInstance().applyFont(getApplicationContext(),
				getWindow().getDecorView().getRootView());
		setTitle("Education Badge");
		initViews();
	}

	@Override
	public void onBackPressed() {
		// Starts the home screen again instead of returning to it, because the home screen
		// finishes itself when it opens this one. Reopening it also reloads the badge status.
		startActivity(new Intent(context, TrustBadgeHome.class));
		finish();
		overridePendingTransition(R.anim.left_slide_in,
                R.anim.left_slide_out);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled picks are ignored. A successful one goes to CropImage with the SOURCEFROM and
		// FROMWEB extras plus the image path.
		if (resultCode == Activity.RESULT_OK) {
			Intent i = new Intent(context, CropImage.class);
			i.putExtra("SOURCEFROM", "PROFESSIONALBADGE");
			i.putExtra("FROMWEB", "0");
			switch (requestCode) {
			case cameraRequestCode:
				// The camera wrote into the file prepared in the camera click handler, so the
				// stored imagePath is passed on rather than anything read from data.
				i.putExtra("IMAGEPATH", imagePath);
				startActivity(i);
				break;
			case galleryRequestCode:
				// The gallery returns a content Uri, which AppHelper turns into a file path for
				// CropImage.
				Uri selectedImage = data.getData();
				String fPath = AppHelper.getInstance().getFilePathFromUri(
						selectedImage, context);
				i.putExtra("IMAGEPATH", fPath);
				startActivity(i);
				break;
			}
		}
	}

	private void initViews() {
		// Widgets
		uploadLayout = (LinearLayout) findViewById(R.id.uploadprofessinal);
		uploadedLayout = (LinearLayout) findViewById(R.id.uploadedprofessional);
		editLabel = (TextView) findViewById(R.id.editbadge);
		uploadedImage = (ImageView) findViewById(R.id.uploadedimage);
		uploadedTypeLabel = (TextView) findViewById(R.id.uploadedprofessionaltype);
		certificateLevelInput = (EditText) findViewById(R.id.selectedprofessional);
		deleteLabel = (TextView) findViewById(R.id.deletebadge);
		editDeleteLayout = (RelativeLayout) findViewById(R.id.tbeditndelete);
		final ImageView educationImage = (ImageView) findViewById(R.id.educationimg);
		galleryButton = (Button) findViewById(R.id.fromgallery);
		cameraButton = (Button) findViewById(R.id.takephoto);

		// Get Intent
		String professionalVerified = getIntent().getStringExtra(
				"PROFESSIONALVERIFIED");
		// Only the value "1" switches the header icon to the verified education drawable; a
		// missing or other value keeps the layout default.
		if (professionalVerified != null) {
			if (professionalVerified.equals("1")) {
				educationImage.setImageResource(R.drawable.education_v);
			}
		}

		// "0" opens the upload form; "1" opens the uploaded view with the image, level and option
		// number from the other extras. Any other value leaves both layouts as the layout file
		// sets them.
		String strAction = getIntent().getStringExtra("PROFESSIONALBADGE");
		editLabel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Editing only swaps back to the upload form; the existing badge is untouched
				// until a new upload or a delete.
				uploadLayout.setVisibility(View.VISIBLE);
				uploadedLayout.setVisibility(View.GONE);
			}
		});
		deleteLabel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
							context);
					alertDialogBuilder.setMessage(Html
							.fromHtml(getResources().getString(
									R.string.education_remove)));
					alertDialogBuilder.setPositiveButton("Yes",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface arg0,
										int arg1) {
									// The views, toast and icon are reset before deleteBadge sends
									// its request, so the screen shows the badge as removed
									// whatever the server later answers.
									uploadLayout.setVisibility(View.VISIBLE);
									uploadedLayout.setVisibility(View.GONE);
									AppHelper
											.getInstance()
											.showToast(
													context,
													getResources()
															.getString(
																	R.string.document_removed));
									educationImage
											.setImageResource(R.drawable.education);
									deleteBadge();
								}
							});
					alertDialogBuilder.setNegativeButton("No",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});
					AlertDialog alertDialog = alertDialogBuilder.create();

					// The dialog is shown only while the activity is not finishing. Any exception
					// while building or showing it is reported to analytics instead of
					// propagating.
					if (!((Activity) context).isFinishing()) {
						// show dialog
						alertDialog.show();

						AppHelper.getInstance().applyDialogFont(context,
								alertDialog);
					}
				} catch (Exception e) {
					AppHelper
							.getInstance()
							.reportAnalytics(
									context,
									1,
									e,
									"CaldelixApp/ProfessionalBadge/constructProfessional()/Exception/while dialog show");
				}
			}
		});
		if (strAction.equals("0")) {
			uploadLayout.setVisibility(View.VISIBLE);
			uploadedLayout.setVisibility(View.GONE);
		} else if (strAction.equals("1")) {
			uploadLayout.setVisibility(View.GONE);
			uploadedLayout.setVisibility(View.VISIBLE);
			String urlImage = getIntent().getStringExtra("PROFESSIONALIMGURL");
			option = getIntent().getStringExtra("PROFESSIONALOPTION");
			optionNum = getIntent().getStringExtra("PROFESSIONALOPTIONNUM");
			uploadedTypeLabel.setText(option);
			Picasso.with(context).load(urlImage).into(uploadedImage, new Callback() {
				@Override
				public void onSuccess() {
					// A non-empty EDULOAD means an upload is still waiting for its reply, so the
					// spinner stays and edit/delete stay hidden; otherwise the actions are
					// offered. A failed image load changes nothing.
					if(!AppHelper.getInstance().getStringValue(context, 1, "EDULOAD").equals("")) {
						findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
						editDeleteLayout.setVisibility(View.GONE);
					}else {
						findViewById(R.id.progressBar).setVisibility(View.GONE);
						editDeleteLayout.setVisibility(View.VISIBLE);
					}
				}
				@Override
				public void onError() { }
			});
		}

		galleryButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				try {
					Intent galIntent = new Intent();
					galIntent.setType("image/*");
					galIntent.setAction(Intent.ACTION_PICK);
					startActivityForResult(
							Intent.createChooser(galIntent, "Choose Photo"),
							galleryRequestCode);
				} catch (Exception e) {
					AppHelper.getInstance().showToast(context, e.getMessage(), 1);
					AppHelper
							.getInstance()
							.reportAnalytics(
									context,
									1,
									e,
									"CaldelixApp/ProfessionalBadge/constructProfessional/ChooseGalleryClickListener/Exception/while create intent for choose gallary");
					imagePath = null;
				}
			}
		});

		cameraButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					Intent callCameraApplicationIntent = new Intent(
							MediaStore.ACTION_IMAGE_CAPTURE);
					// The camera intent is sent only if some app can handle it and a capture file
					// could be created; otherwise the click ends with at most a toast.
					if (getPackageManager() != null) {
						if (callCameraApplicationIntent
								.resolveActivity(getPackageManager()) != null) {
							File photoFile = null;
							try {
								photoFile = AppHelper.getInstance()
										.createImageFile(context);
								imagePath = photoFile.getAbsolutePath();
								AppHelper.getInstance().logError("PHOTOPATH",
										imagePath);
							} catch (IOException ex) {
								imagePath = null;
								AppHelper.getInstance().showToast(
										context,
										ex.getMessage());
							}
							if (photoFile != null) {
								// EXTRA_OUTPUT makes the camera app write the full image into
								// photoFile, whose path is already in imagePath.
								callCameraApplicationIntent.putExtra(
										MediaStore.EXTRA_OUTPUT,
										Uri.fromFile(photoFile));
								startActivityForResult(
										callCameraApplicationIntent,
										cameraRequestCode);
							}
						}
					}
				} catch (Exception e) {
					imagePath = null;
					AppHelper.getInstance().showToast(context, e.getMessage());
					AppHelper
							.getInstance()
							.reportAnalytics(
									context,
									1,
									e,
									"CaldelixApp/ProfessionalBadge/constructProfessional/TakePictureClickListener/Exception/while create intent for take photo");
				}
			}
		});
	}
	
	public void uploadImage(String imageFilePath) {
		JSONArray imgArray = new JSONArray();
		String imgPath = imageFilePath.replace("file://", "");
		imgArray.put(imgPath);
		// Get member info
		HashMap<String, String> memberInfo = AppHelper
				.getInstance()
				.getStrings(
						context,
						1,
						new ArrayList<String>(Arrays.asList("MEMBER_ID",
								"MEMBER_ENCRYPTIONID", "MEMBER_TOKENID",
								"LATITUDE", "LONGITUDE")));

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("files", imgArray.toString());
		params.put("OUTPUTTYPE", "2");
		params.put("APPTYPE", "101");
		params.put("APPVERSION", AppConfig.appVersion);
		params.put("MEMBERID", memberInfo.get("MEMBER_ID"));
		params.put("TOKENID", memberInfo.get("MEMBER_TOKENID"));
		params.put("ENCID", memberInfo.get("MEMBER_ENCRYPTIONID"));
		params.put("BADGETYPE", "2");
		params.put("CERTIFICATELEVEL", certificateLevelInput.getText()
				.toString());
		params.put("CERTIFICATETYPE", "1");

		// This is the ResultCallback task, so its reply reaches onResult(String, String) with the
		// tag "trustbadgeupload". context is cast to this class to act as that callback.
		ApiRequestTask reqTask = new ApiRequestTask(
				(ProfessionalBadge) context, "POSTMULTIPART", params,
				"trustbadgeupload");
		ApiUrl apiUrl = new ApiUrl(1);

		// The task's own progress display is turned off; this screen shows its own spinner
		// instead.
		reqTask.disableProgress();
		reqTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
				apiUrl.appendEndpoint(27));

		// Saved right after the request starts. The home screen and the Picasso callback read
		// these keys to treat the upload as pending and to show the local image meanwhile.
		AppHelper.getInstance().saveString(context, 1,
				"EDULOAD", certificateLevelInput.getText().toString());
		AppHelper.getInstance().saveString(context, 1,
				"EDUIMG", imageFilePath);

		findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
		editDeleteLayout.setVisibility(View.GONE);

		// The preview is decoded from the local file and shown at once, and the uploaded view
		// replaces the form.
		Bitmap bitmap = AppHelper.getInstance().decodeScaledBitmap(context,
				imageFilePath, 315, 200);
		option = certificateLevelInput.getText().toString();
		uploadedTypeLabel.setText(option);
		// optionNum becomes "1" so a later delete from this screen sends CERTIFICATETYPE "1", the
		// same value the upload sent.
		optionNum = "1";
		uploadedImage.setImageBitmap(bitmap);
		uploadLayout.setVisibility(View.GONE);
		uploadedLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Sends the delete request for the education badge with optionNum as CERTIFICATETYPE. The
	 * Handler made here binds to the calling thread, which is the main thread when called from the
	 * dialog. OverrideResultReceiver uses that Handler to deliver the reply.
	 */
	private void deleteBadge() {
		handler = new Handler();
		resultReceiver = new OverrideResultReceiver(handler);
		resultReceiver.setListener((ProfessionalBadge) context);

		final HashMap<String, String> params = new HashMap<String, String>();
		params.put("BADGETYPE", "2");
		params.put("CERTIFICATETYPE", optionNum);

		// The request is built on the handler's thread, the main thread here, and the result is
		// delivered through resultReceiver to onResult(int, Bundle).
		handler.post(new Runnable() {
			@Override
			public void run() {
				ApiUrl apiUrl = new ApiUrl(1);
				// This is the httpservice ApiRequestTask, not the imported ResultCallback task
				// used for uploads. RequestParamsBuilder builds its parameters from params for
				// request 34.
				com.caldelix.httpservice.ApiRequestTask reqTask = new com.caldelix.httpservice.ApiRequestTask(
						getApplicationContext(), RequestParamsBuilder
								.buildParams(context, 34,
										params), 34,
						resultReceiver,
						apiUrl.appendEndpoint(34));

				reqTask.execute(AppConfig.postMethod);
			}
		});
	}

	@Override
	public void onResult(int requestCode, Bundle resultData) {
	}

	@Override
	public void onResult(String apiResult, String tag) {
		// The pending-upload markers are cleared as soon as any reply arrives, before parsing, so
		// the next visit no longer treats the upload as pending even if it failed.
		AppHelper.getInstance().removeKey(context, 1,
				"EDULOAD");
		AppHelper.getInstance().removeKey(context, 1,
				"EDUIMG");

		InputStream resultStream = new ByteArrayInputStream(
				apiResult.getBytes());
		ResponseParser parser = new ResponseParser();
		// The reply is parsed as an ActionStatusResponse with parser type 27. The spinner is
		// hidden and edit/delete shown again whatever the result, and the server message is
		// toasted only if parsing produced an object.
		ActionStatusResponse res = (ActionStatusResponse) parser.ObjParser(
				resultStream, 27);
		findViewById(R.id.progressBar).setVisibility(View.GONE);
		editDeleteLayout.setVisibility(View.VISIBLE);
		if (res != null) {
			AppHelper.getInstance().showToast(context, res.MESSAGE);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Requests a garbage collection after the activity is torn down.
		System.gc();
	}
}
