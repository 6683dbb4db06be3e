/*
 * Type 56 result giving credit totals and an invite message, with all credits as Strings.
 */
package com.caldelix.response;

public class ReferralResponse {

    public String TOTALREGCREDITS;
    public String MESSAGE;
    public int RESPONSECODE;
    public String TOTALINVITEDCREDITS;
    public String REFERCREDITSAVAILABLE;
    public String TOTALLEFTCREDITS;
    public String REGISTERCREDITSAVAILABLE;
    public String INVITEMESSAGE;
}
