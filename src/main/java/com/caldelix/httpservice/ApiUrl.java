/*
 * Builds request URLs by joining a scheme and host from AppConfig with a path chosen by a numeric
 * module id. The constructor stores the base in the public url field, and appendEndpoint appends
 * the path for one id to that same field and returns it. Because the field is changed in place, a
 * second call on the same instance appends a second path after the first.
 */
package com.caldelix.httpservice;

import com.caldelix.config.AppConfig;

public class ApiUrl {
    /**
     * Empty only until the constructor runs; afterwards it holds scheme, host and a trailing slash
     * until appendEndpoint changes it.
     */
    public String url = "";
    public ApiUrl(int httpType ) {
        // Only the value 1 picks AppConfig.httpScheme; 0, 2 or any other number picks httpsScheme,
        // so with host h an httpType of 2 gives httpsScheme followed by h/.
        if(httpType == 1) {
            url = AppConfig.httpScheme + AppConfig.serverHost + "/";
        } else {
            url = AppConfig.httpsScheme + AppConfig.serverHost + "/";
        }

    }

    /**
     * Returns the updated field rather than a fresh string: new ApiUrl(2).appendEndpoint(5) gives
     * the secure base followed by the getprofile.php path under appmymatches.
     */
    public String appendEndpoint(int moduleId) {
        // There is no default branch: ids 6, 11, 12, 15, 16, 22 and 49, and any id below 1 or
        // above 61, leave url as the bare base with its trailing slash.
        switch(moduleId){
            // Paths are appended without a leading slash because the constructor's base already
            // ends in one, and most sit under one shared top directory.
            case 1:
                url +="matchifyapi/applogin/authenticateuser.php";
                break;
            case 2:
                url +="matchifyapi/appregistration/appregarray.php";
                break;
            case 3:
                url +="matchifyapi/appregistration/appajaxcastearray.php";
                break;
            case 4:
                url +="matchifyapi/appaction/applistall.php";
                break;
            case 5:
                url +="matchifyapi/appmymatches/getprofile.php";
                break;
            case 7:
                url +="matchifyapi/appregistration/registerprofile.php";
                break;
            case 8:
                url +="matchifyapi/appphoto/photoupload.php";
                break;
            case 9:
                url +="matchifyapi/appmymatches/appgetphotos.php";
                break;
            case 10:
                url +="matchifyapi/appphoneverify/phoneverify.php";
                break;
            case 13:
                url +="matchifyapi/appaction/applikeskip.php";
                break;
            case 14:
                url +="matchifyapi/appnotification/gcmregistration.php";
                break;
            case 17:
                url +="matchifyapi/appmymatches/findmatches.php";
                break;
            case 18:
                url +="matchifyapi/appchat/appmymatches.php";
                break;
            case 19:
                url +="matchifyapi/appchat/appstartconversation.php";
                break;
            case 20:
                url +="matchifyapi/appchat/appchatlistall.php";
                break;
            case 21:
                url +="matchifyapi/applocation/latandlongupdateapi.php";
                break;
            case 23:
                url +="matchifyapi/appchat/appclearconversation.php";
                break;
            case 24:
                url +="matchifyapi/applogin/applogout.php";
                break;
            case 25:
                url +="matchifyapi/applogin/appdelete.php";
                break;
            case 26:
                url +="matchifyapi/applogin/appserviceupdateflag.php";
                break;
            case 27:
                url +="matchifyapi/apptrustbadge/certificateupload.php";
                break;
            case 28:
                url +="matchifyapi/apptrustbadge/getcertificates.php";
                break;
            case 29:
                url +="matchifyapi/appfeedback/feedback.php";
                break;
            case 30:
                url +="matchifyapi/appreportabuse/appreportabuse.php";
                break;
            case 31:
                url +="matchifyapi/appsettings/appsettingchanges.php";
                break;
            case 32:
                url +="matchifyapi/appnotification/appnotificationlistall.php";
                break;
            case 33:
                url +="matchifyapi/applogin/appmemstats.php";
                break;
            case 34:
                url +="matchifyapi/apptrustbadge/certificatedelete.php";
                break;
            case 35:
                url +="matchifyapi/appmymatches/sendmymatchesnotification.php";
                break;
            case 36:
                url +="matchifyapi/apppreferences/setpreference.php";
                break;
            case 37:
                url +="matchifyapi/apppreferences/getpreference.php";
                break;
            case 38:
                url +="matchifyapi/apptrustbadge/viewedentry.php";
                break;
            case 39:
                url +="matchifyapi/appregistration/appusertags.php";
                break;
            case 40:
                url +="matchifyapi/appchat/appchatinitiate.php";
                break;
            case 41:
                url +="matchifyapi/appchat/appchat.php";
                break;
            case 42:
                // Unlike its neighbours, this path sits directly under the host instead of inside
                // the shared directory.
                url +="feedback/feedback.php";
                break;
            case 43:
                // Assignment instead of +=: scheme, host and the httpType choice are discarded and
                // the result is AppConfig.apiBaseUrl followed directly by chatimgupload, so any
                // separating slash has to come from apiBaseUrl itself.
                url = AppConfig.apiBaseUrl+"chatimgupload";
                break;
            case 44:
                url +="matchifyapi/appchat/appchatice.php";
                break;
            case 45:
                url +="matchifyapi/appchat/appicebreaker.php";
                break;
            case 46:
                url +="matchifyapi/appaction/appotherlistall.php";
                break;
            case 47:
                url +="matchifyapi/appnotification/appnotificationstatusupdate.php";
                break;
            case 48:
                url +="matchifyapi/appregistration/appajaxcityarray.php";
                break;
            case 50:
                url +="matchifyapi/appregistration/apputmentry.php";
                break;
            case 51:
                url +="matchifyapi/appmymatches/getfbfriendscount.php";
                break;
            case 52:
                url +="matchifyapi/appaction/appactiondelete.php";
                break;
            case 53:
                url +="matchifyapi/appphoto/photoreorder.php";
                break;
            case 54:
                url +="matchifyapi/appregistration/installregister.php";
                break;
            case 55:
                url +="matchifyapi/appgift/appgiftlist.php";
                break;
            case 56:
                url +="matchifyapi/appgift/appcreditlist.php";
                break;
            case 57:
                url +="matchifyapi/appgift/appgiftsend.php";
                break;
            case 58:
                url +="matchifyapi/appgift/gifttransactionhistory.php";
                break;
            case 59:
                url +="matchifyapi/apppayment/makepaymententry.php";
                break;
            case 60:
                url +="matchifyapi/apppayment/checkpromocodevalid.php";
                break;
            case 61:
                url +="matchifyapi/apppayment/GetDilsad.php";
                break;

        }
        // The same string stays in url, so reading the field afterwards matches this return value;
        // for an unhandled id it is just the base.
        return url;
    }
}
