/*
 * Type 55 result; GIFTARRAY maps each key to a string map, in parsed order.
 */
package com.caldelix.response;

import java.util.HashMap;
import java.util.LinkedHashMap;

public class GiftsResponse {

    public String MESSAGE;
    public int RESPONSECODE;
    public String TOTALLEFTCREDITS;

    public LinkedHashMap<String,HashMap<String,String>>GIFTARRAY;

}
