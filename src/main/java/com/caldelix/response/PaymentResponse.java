/*
 * Type 19 result; CREDITLIMIT is kept as a String.
 */
package com.caldelix.response;

public class PaymentResponse {
    public String MESSAGE;
    public int RESPONSECODE;
    public String OPENPAGE;
    public String PAYMENTTYPE;
    public String CREDITLIMIT;
}
