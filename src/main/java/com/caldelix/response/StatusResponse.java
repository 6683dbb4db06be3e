package com.caldelix.response;

/**
 * Filled for type 18.
 */
public class StatusResponse {
    /**
     * Public fields with no accessors; whatever fills this object writes them directly.
     */
    public int RESPONSECODE;
    public String MESSAGE;
}
