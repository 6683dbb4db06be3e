/*
 * Type 44 result; INTERESTS maps each key to a list of strings, kept in the order parsed.
 */
package com.caldelix.response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class InterestsResponse {

    public String MESSAGE;
    public int RESPONSECODE;
    public int LOGINID;
    public ArrayList<String> REACT;
    public LinkedHashMap<String, ArrayList<String>> INTERESTS;
    public ArrayList<String> GENERAL;
    public HashMap<String, String> INTERESTSLOGO;
}
