/*
 * Type 20 result; RECORDLIST maps each record key to its string fields, in parsed order.
 */
package com.caldelix.response;

import java.util.HashMap;
import java.util.LinkedHashMap;

public class MatchifiedResponse {

    public int RESPONSECODE;
    public String MESSAGE;
    public String DATETIME;
    public int TOTALRECORDS;
    public int MATCHIFIEDCOUNT;
    public LinkedHashMap<String, HashMap<String, String>> RECORDLIST;

}
