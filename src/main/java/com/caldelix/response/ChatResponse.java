/*
 * Chat state read by ResponseParser for type 41. Flags arrive as ints, and names, locations and
 * the partner image as strings.
 */
package com.caldelix.response;

import java.util.ArrayList;
import java.util.HashMap;

public class ChatResponse {

    public int RESPONSECODE;
    public String MESSAGE;
    public int SHOWTOAST;
    public int SHOWERROR;
    public String PARTNERID;
    public String LOGINID;
    public int BLOCKSTATUS;
    public int BLOCKEDSTATUS;
    public String CHATALERTMSG;
    public int ALERTPOPUP;
    public String PARTNERNAME;
    public String LOGINNAME;
    public int LOGINAGE;
    public int PARTNERAGE;
    public String LOGINLOCATION;
    public String PARTNERLOCATION;
    public String PARTNERIMAGE;
    public int MATCHIFIED;
    public int RECORDALL;
    public int CONTROLANOVERI;
    public int RECORDLISTCOUNT;
    public String ANONYMOUSFLAG;
    public int HIDEANONYMOUS;
    /**
     * Each element is one JSON object read as string keys to string values, kept in array order.
     */
    public ArrayList<HashMap<String, String>> RECORDLIST;
}
