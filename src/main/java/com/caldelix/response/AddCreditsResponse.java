/*
 * Type 22 result from ResponseParser, with the added credits as an int.
 */
package com.caldelix.response;

public class AddCreditsResponse {

    public String MESSAGE;
    public int RESPONSECODE;
    public int ADDEDCREDITS;


}
