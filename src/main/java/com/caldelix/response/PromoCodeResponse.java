/*
 * Type 60 result. Every field, the discount and the validity flag included, is a String.
 */
package com.caldelix.response;

public class PromoCodeResponse {

    public String PROMOCODEMSG;
    public String PROMOCODE;
    public String DISCOUNTAMOUNT;
    public String POWERPACKID;
    public String REQUESTTYPE;
    public String MEMBERID;
    public String PROMOCODEVALID;


}
