/*
 * Member session details that ResponseParser binds for type 7. Apart from the int RESPONSECODE,
 * every field is a String, so age and credits need parsing before any arithmetic.
 */
package com.caldelix.response;

public class MemberInfoResponse {
    public int RESPONSECODE;
    public String MEMBERAVAILCREDITS;
    public String GOTREWARDPOPUP;
    public String INVITEREWARDPOPUP;
    public String MESSAGE;
    public String TOKENID;
    public String REQTYPE;
    public String ENCRYPTIONID;
    public String MEMBERID;
    public String MEMBERAGE;
    public String MEMBERNAME;
    public String MEMBERGENDER;
    public String PHOTOAVAILABLE;
    public String MEMBERPHOTOMAIN;
    public String MOBILEVERIFIED;
    public String MEMBERLOCATION;
    public String MEMBERCOUNTRYCODE;
    public String SHOWMYMATCHESPROMOPOPUP;
    public String MEMBERPROMOCODE;
}
