/*
 * onCreate reads image paths once into imagePaths, newest first. Picks are kept as grid positions
 * in selectedPositions, in the order they were made. The adapter redraws each cell's tick and
 * background from that list on every bind. The OK button maps the positions back to paths for the
 * result.
 */
package com.caldelix.photogallary;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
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
import com.caldelix.AppHelper;
import com.caldelix.BaseActivity2;
import com.caldelix.R;

import java.io.File;
import java.util.ArrayList;

/**
 * Multi-pick of local images (started with AppConfig.multiplePickAction): the device's images from
 * MediaStore in a grid, a tick on each picked one, and "done" returns RESULT_OK with the String[]
 * extra "all_path" of absolute file paths in the order they were picked. The optional int extra
 * "length" is the number of photos the caller already holds; at most 20 in all can be held.
 */
public class CustomGalleryActivity extends BaseActivity2 {
	private Context context;
	ArrayList<String> imagePaths = new ArrayList<String>();
	/**
	 * The order of this list is the pick order and becomes the order of "all_path".
	 */
	ArrayList<Integer> selectedPositions = new ArrayList<Integer>();
	int heldPhotoCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.activity_fbalbumpicture);
		setupToolbar(getResources().getString(R.string.photos), new String[0]);
		AppHelper.getInstance().applyFont(context, getWindow().getDecorView().getRootView());
		// Without the extra this is 0, allowing up to 20 picks.
		heldPhotoCount = getIntent().getIntExtra("length", 0);

		// Newest first; DATA is the absolute path the callers upload from.
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA}, null, null,
				MediaStore.Images.Media.DATE_ADDED + " DESC");
		// The query can return a null cursor, in which case the list stays empty and the no-photo
		// view shows.
		if (cursor != null) {
			int dataColumn = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
			while (cursor.moveToNext()) {
				String path = cursor.getString(dataColumn);
				// Rows without a path are skipped, so grid positions count only usable images.
				if (path != null && !path.isEmpty()) {
					imagePaths.add(path);
				}
			}
			cursor.close();
		}
		findViewById(R.id.progressBar).setVisibility(View.GONE);
		if (imagePaths.isEmpty()) {
			findViewById(R.id.noPhoto).setVisibility(View.VISIBLE);
			return;
		}
		showPictures();
	}

	private void showPictures() {
		GridView pictureGrid = (GridView) findViewById(R.id.albumpicturegrid);
		Button okButton = (Button) findViewById(R.id.btnalbumOk);
		pictureGrid.setVisibility(View.VISIBLE);
		okButton.setVisibility(View.VISIBLE);

		final GalleryGridAdapter adapter = new GalleryGridAdapter();
		pictureGrid.setAdapter(adapter);
		pictureGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (selectedPositions.contains(position)) {
					// Removal goes by index through indexOf, because remove(position) with an int
					// would remove by index, not by value.
					selectedPositions.remove(selectedPositions.indexOf(position));
				} else if (selectedPositions.size() < 20 - heldPhotoCount) {
					selectedPositions.add(position);
				} else {
					AppHelper.getInstance().showToast(context, "You have reached the maximum limit for uploading photos");
				}
				// The grid is redrawn so that ticks follow the updated list.
				adapter.notifyDataSetChanged();
			}
		});
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With nothing picked, a toast is shown and the screen stays open.
				if (selectedPositions.size() > 0) {
					String[] allPath = new String[selectedPositions.size()];
					for (int i = 0; i < selectedPositions.size(); i++) {
						allPath[i] = imagePaths.get(selectedPositions.get(i));
					}
					Intent data = new Intent().putExtra("all_path", allPath);
					setResult(Activity.RESULT_OK, data);
					finish();
				} else {
					AppHelper.getInstance().showToast(context, "Please select a picture !");
				}
			}
		});
	}

	class GalleryGridAdapter extends BaseAdapter {
		private LayoutInflater inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

		@Override
		public int getCount() {
			return imagePaths.size();
		}

		@Override
		public Object getItem(int position) {
			return imagePaths.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// A recycled cell is reused; new cells are inflated without a parent.
				convertView = inflater.inflate(R.layout.albumpictureitem, null);
			}
			ImageView picture = (ImageView) convertView.findViewById(R.id.albumpic);
			ImageView tick = (ImageView) convertView.findViewById(R.id.selecteditem);
			RelativeLayout root = (RelativeLayout) convertView.findViewById(R.id.albumpictureroot);
			// The tick and the highlight follow selectedPositions on every bind.
			if (selectedPositions.contains(position)) {
				tick.setSelected(true);
				root.setBackgroundResource(R.color.btncolor);
			} else {
				tick.setSelected(false);
				root.setBackgroundResource(R.color.grey);
			}
			// Picasso loads the file scaled to the photow by photoh dimensions, centre-cropped,
			// with a placeholder until it loads.
			Picasso.with(context).load(new File(imagePaths.get(position))).resizeDimen(R.dimen.photow, R.dimen.photoh).centerCrop().placeholder(R.drawable.contact_picture_placeholder).into(picture);
			return convertView;
		}
	}
}
