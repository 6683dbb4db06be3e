package com.caldelix.response;

/**
 * ResponseParser type 14 (GCM registration) maps to this class.
 */
public class SimpleResponse {

    public String MESSAGE;
    public int RESPONSECODE;
}
