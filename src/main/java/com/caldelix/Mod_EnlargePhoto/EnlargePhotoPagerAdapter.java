/*
 * Supplies the pager pages for EnlargePhotoActivity straight from its static photoList. Each page
 * is a new ImageViewTouch set to fit the screen and filled by Picasso from the URL, or with the
 * placeholder drawable when the entry is empty. getCount reads the list size live, so the activity
 * must call notifyDataSetChanged after changing the list. The view itself serves as the page key:
 * it is added in instantiateItem and removed in destroyItem.
 */
package com.caldelix.Mod_EnlargePhoto;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.caldelix.R;
import com.caldelix.views.imagezoom.ImageViewTouch;
import com.caldelix.views.imagezoom.ImageZoomTypes;

public class EnlargePhotoPagerAdapter extends PagerAdapter {

	Context context;

	EnlargePhotoPagerAdapter(Context context) {

		this.context = context;
	}

	@Override
	public int getCount() {

		return EnlargePhotoActivity.photoList.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {

		// The object returned by instantiateItem is the page view itself, so identity comparison
		// is enough.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup viewGroup, int position) {

		final ImageViewTouch imageView = new ImageViewTouch(context);
		imageView.setDisplayType(ImageZoomTypes.DisplayType.FIT_TO_SCREEN);
		

		// An empty entry loads the placeholder drawable instead of a URL, so the page still shows
		// an image.
		if (!EnlargePhotoActivity.photoList.get(position).isEmpty()) {

			Picasso.with(context).load(EnlargePhotoActivity.photoList.get(position))
					.placeholder(R.drawable.contact_picture_placeholder).into(imageView, new Callback() {

						@Override
						public void onSuccess() {

							// Success and error both make the view visible, so a failed load still
							// leaves the page showing its placeholder.
							imageView.setVisibility(View.VISIBLE);

						}

						@Override
						public void onError() {

							imageView.setVisibility(View.VISIBLE);

						}
					});

		} else {

			Picasso.with(context).load(R.drawable.contact_picture_placeholder)
					.placeholder(R.drawable.contact_picture_placeholder).into(imageView, new Callback() {

						@Override
						public void onSuccess() {

							imageView.setVisibility(View.VISIBLE);

						}

						@Override
						public void onError() {

							imageView.setVisibility(View.VISIBLE);

						}
					});
		}
		
		// The returned view is the key that isViewFromObject checks and destroyItem removes.
		viewGroup.addView(imageView, 0);

		return imageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {

		container.removeView((ImageView) object);

	}

}
