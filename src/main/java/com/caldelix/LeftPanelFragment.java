/*
 * Side panel showing the signed-in member's photo, name, age and location, plus a likes-received
 * badge, all read from stored values through AppHelper. onAttach supplies the context before
 * onCreateView reads those values, and onDetach and onDestroy clear it. Each child of the list
 * layout carries its navigation key as its view tag, and tapping the child navigates there.
 * updateProfile can be run again to refresh the header, and it skips reloading a photo or name
 * that has not changed.
 */
package com.caldelix;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.caldelix.views.ChatViewHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class LeftPanelFragment extends Fragment implements View.OnClickListener {

	private Context context;
	private View rootView;
	private LinearLayout editPhotoLink;
	/**
	 * Points at the live fragment from onCreateView until onDestroy clears it.
	 */
	public static LeftPanelFragment instance;
	HashMap<String, String> memberDetails;
	HashMap<String, String> memberSummary;
	private ImageView profilePic;
	private TextView memberName, likesReceived;
	private RelativeLayout listLayout;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		instance = this;
		rootView = inflater.inflate(R.layout.fragment_left_panel, container,
				false);
		listLayout = (RelativeLayout) rootView.findViewById(R.id.lp_list_item);
		profilePic = (ImageView) rootView.findViewById(R.id.profilepicmain);
		
		editPhotoLink = (LinearLayout) rootView.findViewById(R.id.editphotolink);
		memberName = (TextView) rootView.findViewById(R.id.lp_member_name);
		likesReceived = (TextView) rootView.findViewById(R.id.member_likereceived);
		
		String lrCount =AppHelper.getInstance().getStringValue(context, 1,"LIKESRECEIVEDCNT");
		String dilsExpiry = AppHelper.getInstance().getStringValue(context, 1,"MEMBERDILSEXPIRY");
	    String dilsExpiryDate = AppHelper.getInstance().getStringValue(context, 1,"MEMBERDILSEXPIRY_VALUE");
	    String gotDilsRenew = AppHelper.getInstance().getStringValue(context, 1,"MEMBERDILSRENEW");
	    String mdc = AppHelper.getInstance().getStringValue(context, 1,"MEMBERDILSCOUNT");
	    String mdl = AppHelper.getInstance().getStringValue(context, 1,"MEMBERDILSLEFT");
	    String memberGenderPref = AppHelper.getInstance().getStringValue(context, 1,"MEMBER_GENDER");
		
		// The badge stays hidden unless the stored count is non-empty and is not "0".
		if(!"".equals(lrCount) && lrCount != null && !lrCount.equals("0")){
			likesReceived.setVisibility(View.VISIBLE);
			likesReceived.setText(lrCount);
		}
		
		
		// Empty tags give updateProfile a non-null value to compare against, so the first call
		// that finds stored values loads them.
		profilePic.setTag("");
		memberName.setTag("");

		editPhotoLink.setOnClickListener(this);
		
		memberDetails = AppHelper.getInstance()
				.getStrings(
						context,
						1,
						new ArrayList<String>(
								Arrays.asList("MEMBER_ID", "MEMBER_NAME",
										"MEMBER_LOCATION", "MEMBER_AGE",
										"MEMBER_PHOTOMAIN", "MEMBER_AVAILCREDITS")));

		updateProfile();

		// Children whose tag is null get a listener but do nothing when tapped. For the others,
		// navigation is posted 200 ms later on a handler for the current thread.
		for (int i = 0; i < listLayout.getChildCount(); i++) {
			listLayout.getChildAt(i).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							final String attr = (String) arg0.getTag();
							if (attr != null) {
								new Handler().postDelayed(new Runnable() {
									
									@Override
									public void run() {
										AppHelper.getInstance().navigateTo(getActivity(), attr, (Intent) null);
									}
								}, 200);
								
							}
						}
					});
		}

		AppHelper.getInstance().applyFont(getActivity().getApplicationContext(),
				rootView, new String[] {});
		return rootView;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.context = activity;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		this.context = null;
	}

	/**
	 * Every click first checks the network, and without it only a toast is shown. The edit photo
	 * link opens the member's own profile using the stored MEMBER_ID.
	 */
	@Override
	public void onClick(View v) {
		if (AppHelper.getInstance().isNetworkAvailable(context)) {
		switch (v.getId()) {
		case R.id.editphotolink:
			 AppHelper.getInstance().reportAnalytics(context, 3, null,
			 "SettingsEditProfile", new String[] {});
			
			String loginId = AppHelper.getInstance().getStringValue(context, 1, "MEMBER_ID");
			AppHelper.getInstance().openViewProfile(context, loginId, "SELFPROFILE", new String[]{});
			break;
		}
		}
		else {
			AppHelper.getInstance().showToast(context, getResources().getString(R.string.connect_internet), new int[]{});
		}
	}

	public void updateProfile() {
		HashMap<String, String> profileInfo = AppHelper
				.getInstance()
				.getStrings(context, 1,
						new ArrayList<String>(Arrays.asList("MEMBER_NAME",
								"MEMBER_LOCATION", "MEMBER_PHOTOMAIN")));

		String MEMBER_PHOTOMAIN = profileInfo.get("MEMBER_PHOTOMAIN");

		if (MEMBER_PHOTOMAIN != null && !MEMBER_PHOTOMAIN.isEmpty()
				&& !profilePic.getTag().equals(MEMBER_PHOTOMAIN)) {
			String prefix = (MEMBER_PHOTOMAIN.substring(0, 4));
			if (prefix.equals("file")) {
				File file = new File(MEMBER_PHOTOMAIN.replace("file://", ""));
				Picasso.with(context).load(file).placeholder(R.drawable.contact_picture_placeholder)
						.transform(new ChatViewHelper()).into(profilePic);
			} else {
				Picasso.with(context).load(MEMBER_PHOTOMAIN)
						.placeholder(R.drawable.contact_picture_placeholder)
						.transform(new ChatViewHelper()).into(profilePic);
			}
			profilePic.setTag(MEMBER_PHOTOMAIN);
		}

		String MEMBER_NAME = profileInfo.get("MEMBER_NAME");
		// Names over 16 characters are cut to 16 plus "...", so "Alexandra Montgomery" shows as
		// "Alexandra Montgo...". The tag keeps the full name for the next comparison.
		if (!MEMBER_NAME.isEmpty() && !memberName.getTag().equals(MEMBER_NAME)) {
			String nameFull = (MEMBER_NAME.length() > 16) ? (MEMBER_NAME.substring(
					0, 16) + "...") : MEMBER_NAME;
			memberName.setText(nameFull);
			memberName.setTag(MEMBER_NAME);
		}

		memberSummary = AppHelper.getInstance().getStrings(
				context,
				1,
				new ArrayList<String>(Arrays.asList("MEMBER_LOCATION",
						"MEMBER_AGE")));

		// Age and location are joined with ", ", skipping empty ones. "27" and "Leeds" give "27,
		// Leeds", and an empty age gives just "Leeds".
		ArrayList<String> parts = new ArrayList<String>();

		if (!memberSummary.get("MEMBER_AGE").isEmpty()) {
			parts.add(memberSummary.get("MEMBER_AGE"));
		}

		if (!memberSummary.get("MEMBER_LOCATION").isEmpty()) {
			parts.add(memberSummary.get("MEMBER_LOCATION"));
		}

		TextView location = (TextView) rootView
				.findViewById(R.id.lp_member_location);

		location.setText(TextUtils.join(", ", parts));
	}

	@Override
	public void onDestroy() {
		// Clearing the static instance keeps it from holding this fragment and its views after
		// destruction.
		super.onDestroy();
		this.context = null;
		instance = null;
		listLayout = null;
		rootView = null;
		profilePic = null;
		memberName = null;
		System.gc();
	}
}
