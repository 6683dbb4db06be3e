/*
 * Type 48 result; CITYLIST keeps its keys in the order they were parsed.
 */
package com.caldelix.response;

import java.util.LinkedHashMap;

public class CityListResponse {

    public String MESSAGE;
    public int RESPONSECODE;
    public LinkedHashMap<String,String> CITYLIST;

}
