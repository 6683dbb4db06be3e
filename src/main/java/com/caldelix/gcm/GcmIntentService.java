package com.caldelix.gcm;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.caldelix.AppHelper;
import com.caldelix.BoundService;

/**
 * This {@code IntentService} does the app's actual work.
 * {@code GcmBroadcastReceiver} (a {@code WakefulBroadcastReceiver}) holds a
 * partial wake lock for this service while the service does its work. When the
 * service is finished, it calls {@code completeWakefulIntent()} to release the
 * wake lock.
 */
public class GcmIntentService extends IntentService {
    public GcmIntentService() {
        super("BoundService");
        AppHelper.getInstance().logError("XXXPUSHXXX", "Service2 started");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Intents that carry an "is_notiphi" extra are not handled by this service.
        if (intent.getStringExtra("is_notiphi") == null) {
            Bundle extras = intent.getExtras();
            GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
            AppHelper.getInstance().logError("+++GcmIntentService+++", extras.toString());
            String messageType = gcm.getMessageType(intent);

            if (!extras.isEmpty()) {  // has effect of unparcelling Bundle
            /*
             * Filter messages based on message type. Since it is likely that GCM
             * will be extended in the future with new message types, just ignore
             * any message types you're not interested in, or that you don't
             * recognize.
             * */
                if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
                    String response_type = extras.getString("type");
                    String response_message = extras.getString("message");
                    String partnerId = extras.getString("partnerid");
                    String partnerimage = extras.getString("partnerimage");
                    // Fallbacks for keys the payload may omit: no call-to-action, bell shown, app
                    // name as title.
                    String ctacontent = "";
                    String belldisplay = "1";
                    String contenttitle = "Caldelix";

                    if (extras.getString("ctacontent") != null)
                        ctacontent = extras.getString("ctacontent");
                    if (extras.getString("belldisplay") != null)
                        belldisplay = extras.getString("belldisplay");
                    if (extras.getString("Title") != null)
                        contenttitle = extras.getString("Title");

                    int notificationFlag = AppHelper.getInstance().getNotificationFlag(getApplicationContext(), response_type);

                    // A regular notification needs a type, a per-type flag of exactly 1, and a
                    // type other than "999".
                    if (response_type != null && notificationFlag == 1 && !response_type.equals("999")) {
                        // Post notification of received message.
                        Intent iNoti = AppHelper.getInstance().buildNotificationIntent(getApplicationContext(), partnerId, partnerimage, response_type);

                        // An empty or missing message posts nothing, leaves both counters
                        // unchanged and sends no broadcast.
                        if (response_message != null && !response_message.isEmpty()) {
                            AppHelper.getInstance().logError("===GcmIntentService=====", response_type);

                            // Type "3" is shown only when BoundService.socketClient is null, and
                            // it never raises the bell count because belldisplay is forced to "0".
                            if (response_type != null && response_type.equals("3")) {
                                if (BoundService.socketClient == null) {
                                    AppHelper.getInstance().sendNotification(this, response_message, partnerimage, iNoti, new String[]{response_type, partnerId, ctacontent, contenttitle});
                                }
                                belldisplay = "0";
                            } else if (!response_type.equals("37")) {
                                AppHelper.getInstance().sendNotification(this, response_message, partnerimage, iNoti, new String[]{response_type, partnerId, ctacontent, contenttitle});
                            }

                            // A non-empty belldisplay decides the count on its own: only "1" adds
                            // to the bell. When it is empty, the type list decides: types 4, 31,
                            // 999, 20, 23, 3, 2 and 42 add nothing to the bell, and type "2" adds
                            // to the conversation count instead.
                            if (!belldisplay.isEmpty()) {
                                if (belldisplay.equals("1"))
                                    AppHelper.notificationCounter++;
                            } else {
                                if (response_type != null && !response_type.equals("4") && !response_type.equals("31") && !response_type.equals("999") && !response_type.equals("20") && !response_type.equals("23") && !response_type.equals("3") && !response_type.equals("2") && !response_type.equals("42")) {
                                    AppHelper.notificationCounter++;
                                } else if (response_type.equals("2")) {
                                    AppHelper.conversationCount++;
                                }
                            }
                            // the open home screen redraws its bell and chat counts
                            sendBroadcast(new Intent("com.caldelix.receivernotification").setPackage(getPackageName()));
                        }
                    } else if (response_type != null && response_type.equals("999")) {
                        // Type "999" ignores the notification flag and reads its title, image and
                        // landing data from their own keys.
                        AppHelper.getInstance().showBigPictureNotification(getApplicationContext(), extras.getString("contenttitle"), extras.getString("message"), extras.getString("bigimageurl"), extras.getString("landingtype"), partnerId, partnerimage, extras.getString("landingurl"));
                    }
                    AppHelper.getInstance().logError("MATCHIFYGCM", "Received: " + extras.toString());
                }
            }
            // Release the wake lock provided by the WakefulBroadcastReceiver.
            GcmBroadcastReceiver.completeWakefulIntent(intent);
        }
    }

    @Override
    public void onDestroy() {
        AppHelper.getInstance().logError("XXXPUSHXXX", "Service2 stopped");
        super.onDestroy();
    }
}
