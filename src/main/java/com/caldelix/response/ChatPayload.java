/*
 * Holds one chat message or notification as public mutable fields with no behavior, mixing string
 * fields, two int timestamps and loosely typed map and list fields.
 */
package com.caldelix.response;

import java.util.ArrayList;
import java.util.HashMap;

public class ChatPayload {

    public String Memberid;
    public String Name;
    public String partnername;
    /**
     * LastActivity and TimeCreated are ints, so they read as 0 when unset.
     */
    public int LastActivity;
    public int TimeCreated;
    public String message;
    public String status;
    public String type;
    public String userid;
    public String iceid;
    public String tmpuniqid;
    public String tmpmsguniqid;
    public String msguniqid;
    public String msgtype;
    public String notificationtype;
    public String react_resimg;
    /**
     * Values are typed Object, so readers must cast each entry themselves.
     */
    public HashMap<String, Object> redirection;
    public ArrayList<HashMap<String, String>> receivemsg;
    public String time;
    public String rid;
    public String partnerimage;
    public String OnlineStatus;
    public String blockstatus;
    public String anonymousflag;
    public String _id;
}
