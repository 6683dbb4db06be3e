/*
 * Holds one API response as public mutable fields with no behavior. Nearly all fields are strings;
 * only RESPONSECODE and NEWAPIAVAILABLE are ints, and PREFILLDATA is a string-to-string map.
 */
package com.caldelix.response;

import java.util.HashMap;

public class ApiResponse {

    public String TOKENID;
    /**
     * As an int, this defaults to 0 when never assigned, so a missing code cannot be told apart
     * from an explicit 0.
     */
    public int RESPONSECODE;
    public String NOTIFICATIONHIDEFB;
    public String NOTIFICATIONMASKNAME;
    public String MEMBERDILSCOUNT;
    public String MEMBERDILSLEFT;
    public String MEMBERDILSEXPIRY;
    public String MEMBERDILSRENEW;
    public String MESSAGE;
    public String REQTYPE;
    public String MEMBERNAME;
    public String MEMBERSHORTNAME;
    public String NOTIFICATIONDAILY;
    public String NOTIFICATIONMUTUAL;
    public String NOTIFICATIONLIKE;
    public String NOTIFICATIONCEINADAY;
    public String MEMBERID;
    public String PAIDSTATUS;
    public String MEMBERAGE;
    public String MEMBERGENDER;
    public String MEMBERLOCATION;
    public String MEMBERLOGINDATE;
    public String MEMBERPHOTOMAIN;
    public String NOTIFICATIONCHAT;
    public String MEMBERREGCREDITS;
    public String MEMBERAVAILCREDITS;
    public String MEMBERDILSEXPIRY_VALUE;
    public String VALIDATED;
    public String REFERALCREDITS;
    public String REGENNEWTOKENID;
    public String MOBILEVERIFIED;
    public String PHOTOAVAILABLE;
    public String APISOCKET;
    public String ANIMPROMO;
    public String SHOWANIMPROMO;
    public String NOTIFICATIONSOUND;
    public String MEMBERPROMOCODE;
    /**
     * Declared as HashMap rather than Map, so only a HashMap or null can be assigned; it is null
     * until set.
     */
    public HashMap<String, String> PREFILLDATA;
    public String TOTALCREDITS;
    public String MEMBERFBPHOTO;
    public String MEMBERLIKESRECEIVEDCOUNT;
    public String NOTIFICATIONMATCHES;
    public String NOTIFICATIONHIDEMEFEMALE;
    public String ENCRYPTIONID;
    public String TAGS;
    public String VERSIONDETAILS;
    public String APIVERSION;
    public String APIVERSIONCODE;
    /**
     * Like RESPONSECODE, this defaults to 0 when unset, while every String field here defaults to
     * null.
     */
    public int NEWAPIAVAILABLE;
    public String FASTERRESPONSE;
    public String INTERMEDIATEPAGEPROMO;
    public String SHOWINTERMEDIATEPAGEPROMO;
}
