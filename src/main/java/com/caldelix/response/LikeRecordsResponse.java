/*
 * Record list that ResponseParser binds for both type 4 and type 46.
 */
package com.caldelix.response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class LikeRecordsResponse {
    public int RESPONSECODE;
    public String HEADERCONT;
    public int TOTALRECORDS;
    public int LIKERECEIVEDCOUNT;
    public String MESSAGE;
    public int LOGINID;
    public String NAME;
    public int PARTNERID;
    public String RECORDFROM;
    /**
     * Binds only to a JSON key spelled RecordMemberId exactly.
     */
    public ArrayList<String> RecordMemberId;
    public LinkedHashMap<String, HashMap<String, String>> RECORDLIST;
}
