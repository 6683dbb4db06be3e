/*
 * Builds the form body for an API call: eight fixed pairs come first, in the order OUTPUTTYPE,
 * APPTYPE, MODULEID, APPVERSION, APPVERSIONCODE, MEMBERID, ENCID and TOKENID, then DEVICEDETAILS
 * for three module ids, then the caller's own entries.
 */
package com.caldelix.httpservice;

import android.content.Context;

import com.caldelix.AppHelper;
import com.caldelix.config.AppConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class RequestParamsBuilder {
    public static ArrayList<NameValuePair> buildParams(Context context, int moduleId, HashMap<String,String> modParams) {
        ArrayList<NameValuePair> postParams = null;
        // The module id is sent as decimal text, so 14 becomes "14".
        String strModuleId = Integer.valueOf(moduleId).toString();
        postParams = new ArrayList<NameValuePair>();
        postParams.add(new BasicNameValuePair("OUTPUTTYPE", "2"));
        postParams.add(new BasicNameValuePair("APPTYPE", "101"));
        postParams.add(new BasicNameValuePair("MODULEID", strModuleId));
        postParams.add(new BasicNameValuePair("APPVERSION", AppConfig.appVersion));
        postParams.add(new BasicNameValuePair("APPVERSIONCODE", AppConfig.versionCode));
        // Member id, encryption id and token are read in one AppHelper.getStrings call and sent as
        // MEMBERID, ENCID and TOKENID.
        HashMap<String,String> strings = AppHelper.getInstance().getStrings(context, 1, new ArrayList<String>(Arrays.asList(new String[]{"MEMBER_ID", "MEMBER_ENCRYPTIONID", "MEMBER_TOKENID", "LATITUDE", "LONGITUDE"})));
        postParams.add(new BasicNameValuePair("MEMBERID", strings.get("MEMBER_ID")));
        postParams.add(new BasicNameValuePair("ENCID", strings.get("MEMBER_ENCRYPTIONID")));
        postParams.add(new BasicNameValuePair("TOKENID", strings.get("MEMBER_TOKENID")));

        /**add device details for the login, gcm registration and feedback api's*/
        if(moduleId == 1 || moduleId == 14 || moduleId == 29 ) {
            postParams.add(new BasicNameValuePair("DEVICEDETAILS", AppHelper.getInstance().buildDeviceInfo(context).toString()));
        }
        // Every module id takes the default branch, so all ids append the caller's entries the
        // same way.
        switch(moduleId){
            default:

                // A null map sends only the fixed pairs; entries follow HashMap iteration order,
                // which is not fixed, and a key equal to a fixed name adds a second pair rather
                // than replacing it.
                if(modParams!=null){
                    Iterator myVeryOwnIterator = modParams.entrySet().iterator();
                    while(myVeryOwnIterator.hasNext()) {
                        Map.Entry<String,String> item = (Map.Entry<String,String>)myVeryOwnIterator.next();
                        postParams.add(new BasicNameValuePair(item.getKey(), item.getValue()));
                    }
                }
                break;
        }
        return postParams;
    }
}
