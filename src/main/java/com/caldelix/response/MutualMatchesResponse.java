/*
 * Holds mutual-match data as two record lists, each paired with a separate string count, plus
 * records keyed by string and a score.
 */
package com.caldelix.response;

import java.util.ArrayList;
import java.util.HashMap;

public class MutualMatchesResponse {
    public int RESPONSECODE;
    /**
     * LOGINID is an int here but a String in ListResponse.
     */
    public int LOGINID;
    public String MESSAGE;
    public ArrayList<HashMap<String, String>> MUTFRIENDS;
    /**
     * Nothing ties this count to the size of MUTFRIENDS.
     */
    public String MUTFRIENDSCOUNT;
    public ArrayList<HashMap<String, String>> MUTLIKES;
    public String MUTLIKESCOUNT;
    public HashMap<String, HashMap<String, String>> RECORDLIST;
    public String COMPATIBILITYSCORE;
}
