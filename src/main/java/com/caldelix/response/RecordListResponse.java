/*
 * Type 58 result: a code plus records keyed in parsed order.
 */
package com.caldelix.response;

import java.util.HashMap;
import java.util.LinkedHashMap;

public class RecordListResponse {

    public int RESPONSECODE;
    public LinkedHashMap<String, HashMap<String,String>>RECORDLIST;
}
