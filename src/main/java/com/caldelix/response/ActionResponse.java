/*
 * Result of ResponseParser type 31; Jackson fills each field from the same-named key.
 */
package com.caldelix.response;

public class ActionResponse {

    public String MESSAGE;
    public int RESPONSECODE;
    public int ACTION;
    public String LOGINID;
    public int ACTIONTYPE;
}
