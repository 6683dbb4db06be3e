/*
 * Type 37 result. The age and height bounds are Integer rather than int, so a key absent from the
 * JSON leaves them null instead of 0.
 */
package com.caldelix.response;

import java.util.LinkedHashMap;

public class SearchPreferencesResponse {
    public String MESSAGE;
    public int RESPONSECODE;
    public Integer STAGE;
    public Integer ENDAGE;
    public Integer STHEIGHT;
    public Integer ENDHEIGHT;
    public String MOTHERTONGUE;
    public String COUNTRY;
    public String STATE;
    public String CITY;
    public LinkedHashMap<String, String> CITYLIST;
    public String EDUCATION;
    public String RELIGION;
}
