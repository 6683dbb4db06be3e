/*
 * Holds a response code, a message and one string-to-string map of member statistics.
 */
package com.caldelix.response;

import java.util.HashMap;

public class MemberStatsResponse {

    public int RESPONSECODE;
    public String MESSAGE;
    public HashMap<String, String> MEMSTATSUPDATE;
}
