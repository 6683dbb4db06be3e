/*
 * Type 49 result describing an uploaded photo; LASTPHOTOADDEDINDEX is an int while POSITION stays
 * a String.
 */
package com.caldelix.response;

import java.util.ArrayList;

public class PhotoUploadResponse {

    public String MESSAGE;
    public int RESPONSECODE;
    public String MEMBERPHOTOMAIN;
    public String LOGINID;
    public int LASTPHOTOADDEDINDEX;
    public String LASTPHOTOADDEDURL;
    public String POSITION;
    public String IMAGEURL;
    public ArrayList<String> FBACTUALFILE;
}
