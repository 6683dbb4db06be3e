/*
 * Verification state that ResponseParser binds for type 28. Each document kind has an int status
 * field and a String URL field bound from keys of the same names, such as PANCARDSTATUS with
 * PANCARDURL. FBFRIENDCOUNT is a String.
 */
package com.caldelix.response;

public class VerificationResponse {

    public String MESSAGE;
    public int RESPONSECODE;
    public int PROFESSIONALBADGE;
    public int IDENTITYBADGE;
    public int SOCIALBADGE;
    public int LINKEDINSTATUS;
    public int FACEBOOKSTATUS;
    public String FBFRIENDCOUNT;
    public int AADHARCARDSTATUS;
    public String AADHARCARDURL;
    public int DRIVINGLICENSESTATUS;
    public String DRIVINGLICENSEURL;
    public int VOTERCARDSTATUS;
    public String VOTERCARDURL;
    public int PANCARDSTATUS;
    public String PANCARDURL;
    public int PASSPORTSTATUS;
    public String PASSPORTURL;
    public int EDUCATIONALSTATUS;
    public String EDUCATIONALURL;
    public String CERTIFICATELEVEL;


}
