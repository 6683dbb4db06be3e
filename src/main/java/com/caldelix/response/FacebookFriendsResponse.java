/*
 * Type 51 result; the friend count arrives as a String, not an int.
 */
package com.caldelix.response;

public class FacebookFriendsResponse {
    public int RESPONSECODE;
    public String MESSAGE;
    public String LOGINID;
    public String FBTOTALFRIENDSCOUNT;
}
