/*
 * Shows the photos of one Facebook album in a grid, lets the user toggle a limited selection, and
 * returns the chosen image URLs. The album id comes from "ALBUMID" and the count of photos already
 * held from "length". Login is handled as in FbAlbum: load at once with a valid token, or log in
 * and load on success. loadPictures stores a small and a large URL per photo, and showPictures
 * binds the grid and the OK button. selectedPositions is shared by the click handler, the
 * adapter's highlighting and the OK handler, which returns two parallel arrays with RESULT_OK.
 */
package com.caldelix.Mod_FBAlbum;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.squareup.picasso.Picasso;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.caldelix.AppHelper;
import com.caldelix.BaseActivity2;
import com.caldelix.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FbAlbumPicture extends BaseActivity2 {
	public static FbAlbumPicture instance;
	CallbackManager callbackManager;
	ArrayList<HashMap<String, String>> pictures;
	private List permissions = new ArrayList<>(Arrays.asList("email", "user_likes", "user_birthday", "user_photos", "user_location",
			"user_education_history", "user_work_history", "user_religion_politics", "user_friends", "user_relationships"));
	GridView pictureGrid;
	Button okButton;
	/**
	 * Grid positions picked so far, kept in the order they were picked.
	 */
	ArrayList<Integer> selectedPositions = new ArrayList<Integer>();;
	private Context context;
	/**
	 * Photos the caller already has; it lowers how many more may be picked out of 20.
	 */
	int heldPhotoCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		instance = this;
		FacebookSdk.sdkInitialize(getApplicationContext());
		setContentView(R.layout.activity_fbalbumpicture);
		setupToolbar(getResources().getString(R.string.title_activity_fb_album), new String[0]);
		final String albumId = getIntent().getStringExtra("ALBUMID");
		heldPhotoCount = getIntent().getIntExtra("length", 0);
		if (AccessToken.getCurrentAccessToken() != null && !AccessToken.getCurrentAccessToken().isExpired()) {

			loadPictures(albumId);

		} else {
			LoginManager.getInstance().logInWithReadPermissions((Activity) context, permissions);
		}
		callbackManager = CallbackManager.Factory.create();

		LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
			@Override
			public void onSuccess(LoginResult loginResult) {
				loadPictures(albumId);
			}

			@Override
			public void onCancel() {
			}

			@Override
			public void onError(FacebookException exception) {
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void loadPictures(String albumId) {

		GraphRequest request = GraphRequest.newGraphPathRequest(AccessToken.getCurrentAccessToken(), "/" + albumId,
				new GraphRequest.Callback() {

					@Override
					public void onCompleted(GraphResponse response) {

						try {
							// optJSONObject gives null when the reply has no photos object, which
							// shows the no-photo message instead of the grid.
							JSONObject photos = response.getJSONObject().optJSONObject("photos");
							if (photos != null) {
								JSONArray data = photos.getJSONArray("data");
								pictures = new ArrayList<HashMap<String, String>>();
								for (int i = 0; i < data.length(); i++) {
									HashMap<String, String> albumdata = new HashMap<String, String>();
									JSONArray images = ((JSONObject) data.get(i)).getJSONArray("images");
									// The first entry of the images array becomes BIGIMG and the
									// picture field becomes SMALLIMG; a missing key ends parsing
									// through JSONException.
									albumdata.put("BIGIMG", ((JSONObject) images.get(0)).getString("source"));
									albumdata.put("SMALLIMG", ((JSONObject) data.get(i)).getString("picture"));
									pictures.add(albumdata);
								}
								showPictures();
							} else {
								findViewById(R.id.noPhoto).setVisibility(View.VISIBLE);
								findViewById(R.id.progressBar).setVisibility(View.GONE);
							}
						} catch (JSONException e1) {

						}

					}
				});
		Bundle parameters = new Bundle();
		// The nested field syntax asks for the album's photos edge with only picture and images.
		parameters.putString("fields", "photos{picture,images}");
		request.setParameters(parameters);
		request.executeAsync();
	}

	private void showPictures() {
		findViewById(R.id.progressBar).setVisibility(View.GONE);
		pictureGrid = (GridView) findViewById(R.id.albumpicturegrid);
		okButton = (Button) findViewById(R.id.btnalbumOk);
		pictureGrid.setVisibility(View.VISIBLE);
		okButton.setVisibility(View.VISIBLE);

		final AlbumPictureGridAdapter picutreadapter = new AlbumPictureGridAdapter(pictures);
		pictureGrid.setAdapter(picutreadapter);
		pictureGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View arg1, int position, long id) {
				if (selectedPositions.contains(position)) {
					// indexOf finds where the Integer sits, and remove(int) then drops that slot;
					// calling remove(position) directly would remove by index instead of by value.
					selectedPositions.remove(selectedPositions.indexOf(position));

				} else {
					// Two limits apply: at most 10 picks per session, and at most 20 minus
					// heldPhotoCount in total. For example, with 15 already held only 5 can be
					// chosen, and with 20 or more none can.
					if (selectedPositions.size() < 10) {
						int allowed = 20 - heldPhotoCount;
						if (allowed > 0) {
							if (selectedPositions.size() < allowed) {
								selectedPositions.add(position);
							} else {
								AppHelper.getInstance().showToast(context, "You have reached the maximum limit for uploading photos");
							}
						} else {
							AppHelper.getInstance().showToast(context, "You have reached the maximum limit for uploading photos");
						}

					} else {
						AppHelper.getInstance().showToast(context, "You cannot choose more than 10 photos");
					}

				}
				// Redraws the grid so each cell's highlight matches the new selection.
				picutreadapter.notifyDataSetChanged();
			}
		});
		okButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (selectedPositions.size() > 0) {
					// Parallel arrays in pick order, so SMALLIMG[i] and BIGIMG[i] describe the
					// same photo.
					String[] SMALLIMG = new String[selectedPositions.size()];
					String[] BIGIMG = new String[selectedPositions.size()];
					for (int i = 0; i < selectedPositions.size(); i++) {
						SMALLIMG[i] = pictures.get(selectedPositions.get(i)).get("SMALLIMG");
						BIGIMG[i] = pictures.get(selectedPositions.get(i)).get("BIGIMG");
					}
					// Reuses the launching intent, so its ALBUMID and length extras go back along
					// with the two arrays.
					Intent i = getIntent();
					i.putExtra("FBALBUMIMGSMALL", SMALLIMG);
					i.putExtra("FBALBUMIMGBIG", BIGIMG);
					setResult(Activity.RESULT_OK, i);
					finish();
				} else {
					AppHelper.getInstance().showToast(context, "Please select a picture !");
				}

			}
		});
	}

	class AlbumPictureGridAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		ArrayList<HashMap<String, String>> pictures;;

		AlbumPictureGridAdapter(ArrayList<HashMap<String, String>> pictures) {
			this.pictures = pictures;
			inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {

			return pictures.size();
		}

		@Override
		public Object getItem(int position) {

			return pictures.get(position);
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			convertView = inflater.inflate(R.layout.albumpictureitem, null);
			AppHelper.getInstance().applyFont(context, convertView);
			ImageView itempic = (ImageView) convertView.findViewById(R.id.albumpic);
			ImageView selected = (ImageView) convertView.findViewById(R.id.selecteditem);
			RelativeLayout rootLay = (RelativeLayout) convertView.findViewById(R.id.albumpictureroot);

			// Selected cells get the selected state and the highlight colour; all others are
			// reset, because every cell is inflated anew.
			if (selectedPositions.contains(position)) {
				selected.setSelected(true);
				rootLay.setBackgroundResource(R.color.btncolor);
			} else {
				selected.setSelected(false);
				rootLay.setBackgroundResource(R.color.grey);
			}
			HashMap<String, String> item = pictures.get(position);
			// The grid cell loads the large image URL, not the small one.
			Picasso.with(context).load(item.get("BIGIMG")).placeholder(R.drawable.contact_picture_placeholder).into(itempic);

			return convertView;
		}
	}
}
