/*
 * Filter option lists that ResponseParser binds for type 2.
 */
package com.caldelix.response;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class FilterOptionsResponse {

    public String MESSAGE;
    public int RESPONSECODE;

    public ArrayList<String> MARITALMALE;
    public ArrayList<String> MARITALFEMALE;
    public ArrayList<String> EDUCATIONGROUP;
    public ArrayList<String> EDUCATION;
    public ArrayList<String> OCCUPATIONGROUP;
    public ArrayList<String> OCCUPATION;


    /**
     * LinkedHashMap fields keep keys in the order parsed from the JSON object, and ArrayList
     * fields keep array order, so options can be shown as sent.
     */
    public LinkedHashMap<String,String> RELIGION;
    public LinkedHashMap<String,String> CASTE;
    public ArrayList<String> HEIGHT;
    public ArrayList<String> COUNTRY;
    public LinkedHashMap<String,String> STATELIST;
    public LinkedHashMap<String,String> MOTHERTONGUE;
    public LinkedHashMap<String,String> SALARY;
    public LinkedHashMap<String,String> TOPMOTHERTONGUE;

}
