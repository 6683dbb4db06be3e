/*
 * Type 3 result; CASTE keeps its keys in the order they were parsed.
 */
package com.caldelix.response;

import java.util.LinkedHashMap;

public class CasteListResponse {

    public String MESSAGE;
    public int RESPONSECODE;
    public LinkedHashMap<String,String> CASTE;
}
