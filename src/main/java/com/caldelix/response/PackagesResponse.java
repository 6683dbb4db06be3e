/*
 * Type 61 result. PACKAGES keys are converted to Integer, and each value is left in Jackson's
 * untyped form, such as a map or a list.
 */
package com.caldelix.response;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class PackagesResponse {

    public String PACK_1_SAVE;
    public String PACK_2_SAVE;
    public String PACK_3_SAVE;
    public String USEDDILS;
    public String VALIDITY;
    public String PAIDSTATUS;
    public ArrayList<String> GETDILSIMAGES;
    public String RENUALDATE;
    public String ACTIVEPACKES;
    public String TOTALAVAILABLE;
    public LinkedHashMap<Integer, Object> PACKAGES;
}
