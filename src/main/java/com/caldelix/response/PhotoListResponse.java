/*
 * Type 9 result: photo URLs and descriptions as lists, with TOTALPHOTOS as a separate int count.
 */
package com.caldelix.response;

import java.util.ArrayList;

public class PhotoListResponse {
    public String MESSAGE;
    public int RESPONSECODE;
    public ArrayList<String> PHOTOURL;
    public int TOTALPHOTOS;
    public ArrayList<String> PHOTODESC;
    public int SHOWACTIONIMAGE;
    public int PARTNERID;
    public int LOGINID;
    public String PARTNERNAME;


}
