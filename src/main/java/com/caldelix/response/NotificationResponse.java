/*
 * Type 13 result naming the partner and the message for a notification.
 */
package com.caldelix.response;

public class NotificationResponse {

    public int RESPONSECODE;
    public int ACTIONTYPE;
    public String NOTIFICATIONTYPE;
    public String PARTNERID;
    public String PARTNERMESSAGE;
    public String MESSAGE;
}
