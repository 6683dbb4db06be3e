/*
 * Full profile view, which ResponseParser binds for type 5 and MatchesResponse uses for each
 * MATCHES entry. Jackson fills each public field from the key of the same name, and absent keys
 * leave the field at 0 or null.
 */
package com.caldelix.response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class ProfileResponse {

    public int RESPONSECODE;
    public String MESSAGE;
    public int APITYPE;
    public int ACTIONSTAT;
    public String SCORES;
    public String PHOTOAVAILABLE;
    public ArrayList<String> PROFILEPHOTO;
    public ArrayList<String> PROFILEPHOTOSTATUS;
    public int TOTALPROFILEPHOTO;
    public String GIFTEDSTATUS;
    public String GIFTMESSAGE;
    public String GIFTNAME;
    public String GIFTIMAGEURL;
    public int TOTALFBFRIENDS;
    public int LINKEDIN_CONNECTIONS;
    public int TOTALFBLIKES;
    public int TOTALFBFRIENDSCOUNT;
    public int MUTFRIENDSCOUNT;
    public int MUTLIKESCOUNT;
    public int MEMBERMUTUALFRIENDSCOUNT;
    /**
     * Unlike the other count fields this one is a String, so it must be parsed before any numeric
     * comparison.
     */
    public String MEMBERFRIENDSCOUNT;
    public int MEMBERLIKESCOUNT;
    public String VALIDATED;
    public LinkedHashMap<String, String> CITYLIST;

    public HashMap<String, String> PROFILEINFO;

    public HashMap<String, ArrayList<String>> PHOTODETAILS;

    public HashMap<String,String>TAGSINFO;

    /**
     * Both the outer and the inner maps keep their keys in the order parsed.
     */
    public LinkedHashMap<String,LinkedHashMap<String,String>> TAGLIST;

    /**
     * Each list item is one JSON object holding string values.
     */
    public ArrayList<HashMap<String, String>> MUTFRIENDS;

    public ArrayList<HashMap<String, String>> MUTLIKES;

    public ArrayList<HashMap<String, String>> FBFRIENDS;

    public ArrayList<HashMap<String, String>> FBLIKES;

    public ArrayList<HashMap<String, String>> MEMBERLIKESLIST;

    public ArrayList<HashMap<String, String>> MEMBERMUTUALFRIENDSLIST;

}
