package com.caldelix.response;

/**
 * Filled for type 59.
 */
public class ConfigResponse {
    /**
     * Public fields with no accessors; whatever fills this object writes them directly.
     */
    public int RESPONSECODE;
    public String MESSAGE;
}
