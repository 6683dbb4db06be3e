/*
 * Code and message that ResponseParser binds for type 27 responses.
 */
package com.caldelix.response;

public class ActionStatusResponse {

    public String MESSAGE;
    public int RESPONSECODE;
}
