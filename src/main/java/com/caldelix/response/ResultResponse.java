/*
 * Type 57 result holding only a code and a message.
 */
package com.caldelix.response;

public class ResultResponse {

    public String MESSAGE;
    public int RESPONSECODE;
}
