/*
 * Holds one paged list result: a code, a message, a total count and the records as string maps.
 */
package com.caldelix.response;

import java.util.ArrayList;
import java.util.HashMap;

public class ListResponse {
    public int RESPONSECODE;
    public String MESSAGE;
    public int TOTALRECORDS;
    public String LOGINID;
    public ArrayList<HashMap<String, String>> RECORDLIST;
}
