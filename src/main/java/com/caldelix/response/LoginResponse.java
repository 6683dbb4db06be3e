/*
 * Login result of ResponseParser type 10. Every field except RESPONSECODE is a String, MEMBERID
 * included.
 */
package com.caldelix.response;

public class LoginResponse {
    public String MESSAGE;
    public int RESPONSECODE;
    public String TOKENID;
    public String ENCRYPTIONID;
    public String MEMBERID;
    public String MEMBERNAME;
    public String MEMBERGENDER;
    public String PHOTOAVAILABLE;
    public String MEMBERPHOTOMAIN;
    public String MOBILEVERIFIED;
    public String MEMBERLOCATION;
    public String REQTYPE;





}
