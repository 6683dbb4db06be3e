/*
 * Holds the code and message that ResponseParser binds for type 23.
 */
package com.caldelix.response;

public class AckResponse {
    public int RESPONSECODE;
    public String MESSAGE;
}
