/*
 * Type 39 result; TAGLIST is a plain list of strings.
 */
package com.caldelix.response;

import java.util.ArrayList;

public class TagListResponse {

    public String MESSAGE;
    public int RESPONSECODE;
    public ArrayList<String> TAGLIST;
}
