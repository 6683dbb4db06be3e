/*
 * Lists the signed-in Facebook user's albums in a grid and passes photo picks from FbAlbumPicture
 * back to its own caller. onCreate loads the albums at once when a valid access token exists;
 * otherwise it starts a read-permission login whose success callback loads them. loadAlbums asks
 * the Graph API for /me/albums with picture, name and id, fills albums, and showAlbums binds them
 * to the grid. Tapping an album opens FbAlbumPicture with request code 1000, and a RESULT_OK from
 * it is handed on with the same data before this screen finishes.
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
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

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

public class FbAlbum extends BaseActivity2 {
	/**
	 * Set to the live screen in onCreate.
	 */
	public static FbAlbum instance;
	CallbackManager callbackManager;
	ArrayList<HashMap<String, String>> albums;
	private List permissions = new ArrayList<>(Arrays.asList("email", "user_likes", "user_birthday", "user_photos", "user_location",
			"user_education_history", "user_work_history", "user_religion_politics", "user_friends", "user_relationships"));
	GridView albumGrid;
	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		instance = this;
		FacebookSdk.sdkInitialize(getApplicationContext());
		setContentView(R.layout.activity_fbalbum);
		setupToolbar(getResources().getString(R.string.title_activity_fb_album));
		// The login result comes back later through onActivityResult, and by then the callback
		// registered below is in place.
		if (AccessToken.getCurrentAccessToken() != null && !AccessToken.getCurrentAccessToken().isExpired()) {

			loadAlbums();

		} else {
			LoginManager.getInstance().logInWithReadPermissions((Activity) context, permissions);
		}
		callbackManager = CallbackManager.Factory.create();

		LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
			@Override
			public void onSuccess(LoginResult loginResult) {
				loadAlbums();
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

	private void loadAlbums() {

		GraphRequest request = GraphRequest.newGraphPathRequest(AccessToken.getCurrentAccessToken(), "/me/albums",
				new GraphRequest.Callback() {

					@Override
					public void onCompleted(GraphResponse response) {
						// Logs the whole Graph response before parsing.
						AppHelper.getInstance().logError("Responce", response.toString());

						try {
							// Each entry must have id, name and picture.data.url; a missing key
							// raises JSONException, which stops parsing and leaves the progress
							// bar showing with no grid.
							JSONArray data = response.getJSONObject().getJSONArray("data");
							if (data.length() > 0) {
								// A new list per reply, so repeated loads do not pile up entries.
								albums = new ArrayList<HashMap<String, String>>();
								for (int i = 0; i < data.length(); i++) {

									HashMap<String, String> albumdata = new HashMap<String, String>();
									albumdata.put("id", ((JSONObject) data.get(i)).getString("id"));
									albumdata.put("name", ((JSONObject) data.get(i)).getString("name"));
									// Reads the album's cover image URL from the nested picture
									// object.
									albumdata.put("picture", ((JSONObject) data.get(i)).getJSONObject("picture").getJSONObject("data").getString("url"));
									albums.add(albumdata);
								}
								showAlbums();
								AppHelper.getInstance().logError("FBALBUM", albums.toString());
							} else {
								findViewById(R.id.noPhoto).setVisibility(View.VISIBLE);
								findViewById(R.id.progressBar).setVisibility(View.GONE);
							}

						} catch (JSONException e1) {

						}

					}
				});
		Bundle parameters = new Bundle();
		// Limits the reply to the three fields the parser reads.
		parameters.putString("fields", "picture,name,id");

		request.setParameters(parameters);
		request.executeAsync();

	}

	private void showAlbums() {
		findViewById(R.id.progressBar).setVisibility(View.GONE);
		albumGrid = (GridView) findViewById(R.id.albumgrid);
		albumGrid.setVisibility(View.VISIBLE);

		// The adapter keeps this same list reference, so the grid and the click handler index the
		// same entries.
		AlbumGridAdapter albumAdapter = new AlbumGridAdapter(albums);
		albumGrid.setAdapter(albumAdapter);
		albumGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View arg1, int position, long id) {
				Intent intent = new Intent(context, FbAlbumPicture.class);
				intent.putExtra("ALBUMID", albums.get(position).get("id"));
				// The caller's "length" value is forwarded unchanged; FbAlbumPicture uses it to
				// cap how many photos may be picked.
				intent.putExtra("length", getIntent().getIntExtra("length", 0));
				startActivityForResult(intent, 1000);
				overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);
			}
		});
	}

	class AlbumGridAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		/**
		 * Shadows the outer albums field with the list given to the constructor.
		 */
		ArrayList<HashMap<String, String>> albums;;

		AlbumGridAdapter(ArrayList<HashMap<String, String>> albums) {
			this.albums = albums;
			inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {

			return albums.size();
		}

		@Override
		public Object getItem(int position) {

			return albums.get(position);
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Inflates a fresh view on every call and ignores convertView, so the font is
			// reapplied to each cell.
			convertView = inflater.inflate(R.layout.albumitem, null);
			AppHelper.getInstance().applyFont(context, convertView);
			ImageView itempic = (ImageView) convertView.findViewById(R.id.albumpic);
			TextView itemtitle = (TextView) convertView.findViewById(R.id.albumtitle);
			HashMap<String, String> item = albums.get(position);
			itemtitle.setText(item.get("name"));
			Picasso.with(context).load(item.get("picture")).placeholder(R.drawable.contact_picture_placeholder).into(itempic);

			return convertView;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a RESULT_OK from the picture screen is forwarded; otherwise the user stays on the
		// album grid.
		if (resultCode == Activity.RESULT_OK && requestCode == 1000) {
			setResult(Activity.RESULT_OK, data);
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
		// Hands the result to the SDK's callback manager so the login callback above can fire.
		callbackManager.onActivityResult(requestCode, resultCode, data);
	}
}
