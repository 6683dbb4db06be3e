/*
 * Type 17 result. Each MATCHES value is bound as a full ProfileResponse, so nested match objects
 * use that class's fields.
 */
package com.caldelix.response;

import java.util.LinkedHashMap;

public class MatchesResponse {

    public int TOTALMATCHES;
    public String REFERALCREDITS;
    public String TOTALCREDITS;
    public String MESSAGE;
    public String LOGINID;
    public int RESPONSECODE;
    public String SCORES;
    public int APITYPE;
    public String VALIDATED;
    public String VALIDATEDMESSAGE;
    public String PHOTOAVAILABLE;

    public LinkedHashMap<String, ProfileResponse> MATCHES;
}
