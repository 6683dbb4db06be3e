package com.caldelix.response;

/**
 * No ResponseParser type maps to this class.
 */
public class SimpleResponse {

    public String MESSAGE;
    public int RESPONSECODE;
}
