/*
 * Supplies one profile page per entry in the shared AppHelper.navigationHistory list, so the
 * pager's size follows that list and not any count kept here. Each page is built from the title
 * and source strings given to the constructor plus its position. When a list reply of api type 4
 * or 46 arrives in onResult and matches the expected title, its member ids are appended to the
 * history, and notifyDataSetChanged makes the pager grow to match.
 */
package com.caldelix.Mod_PrevNext;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.caldelix.AppHelper;
import com.caldelix.config.AppConfig;
import com.caldelix.httpservice.OverrideResultReceiver;
import com.caldelix.response.LikeRecordsResponse;
import com.caldelix.response.ResponseParser;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;

/**
 * Pager adapter whose page count is the size of AppHelper.navigationHistory; onResult adds member
 * ids to that list and tells the pager.
 */
public class ProfilePagerAdapter extends FragmentStatePagerAdapter implements OverrideResultReceiver.ResultListener {
    Context context;
    String title, source;
    /**
     * Never read here; getCount() uses the history size instead.
     */
    int pageCount = 19;

    /**
     * The first two varargs are read as title then source; Viewprofilepager passes (fromActivity,
     * partnerId), so title holds the origin code and source holds the partner id.
     */
    public ProfilePagerAdapter(FragmentManager fragmentManager, Context context, String... params) {
        super(fragmentManager);
        this.context = context;
        if (params.length > 0) {
            source = params[1];
            title = params[0];
        }
    }

    @Override
    public Fragment getItem(int position) {
        return new ViewProfileFragment(source, position, title);
    }

    @Override
    public int getCount() {
        return AppHelper.navigationHistory.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return (title);
    }

    @Override
    public int getItemPosition(Object object) {
        // Returning POSITION_NONE makes the pager drop and recreate every page on
        // notifyDataSetChanged instead of keeping the existing fragments.
        return POSITION_NONE;
    }

    @Override
    public void onResult(int apiType, Bundle resultData) {
        String apiResponse = resultData.getString(AppConfig.apiOutputKey);
        ByteArrayInputStream resultInputStream = new ByteArrayInputStream(apiResponse.getBytes());
        LikeRecordsResponse likesRecievedResponse;
        ResponseParser responseParser = new ResponseParser();
        int responseCode;
        String responseMessage;

        switch (apiType) {
            case 4:
            case 46:
                likesRecievedResponse = (LikeRecordsResponse) responseParser.ObjParser(resultInputStream, 4);
                responseCode = likesRecievedResponse.RESPONSECODE;
                responseMessage = likesRecievedResponse.MESSAGE;
                int totalRecords = likesRecievedResponse.TOTALRECORDS;
                ArrayList<String> recordMemberIds = likesRecievedResponse.RecordMemberId;

                // The reply's MESSAGE must equal title, so only a reply tagged with this pager's
                // origin code, with response code 1 and a nonzero record total, extends the
                // history.
                if (responseMessage.equals(title) && responseCode == 1 && recordMemberIds != null && totalRecords != 0) {
                    for (String memberId : recordMemberIds) {
                        AppHelper.navigationHistory.add(Integer.parseInt(memberId));
                    }
                    notifyDataSetChanged();

                }
                break;
        }
    }
}
