/*
 * Holds order and pack fields, then request and member fields, all as public strings with no
 * behavior.
 */
package com.caldelix.response;

public class PaymentRequest {

    public String ORDERID;
    public String PACKEXPIRY;
    public String PACKDILSCOUNT;
    public String POWERPACKAMOUNT;
    public String DISCOUNTAMT;
    public String PROMOCODE;
    public String POWERPACKID;

    public String REQUESTTYPE;
    public String MEMBERID;
    public String MOBILENUMBER;
    public String FBEMAILID;
}
