/*
 * Type 21 result holding only a code and a message.
 */
package com.caldelix.response;

public class MessageResponse {

    public int RESPONSECODE;
    public String MESSAGE;

}
