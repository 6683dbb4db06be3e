/*
 * Handles socket events relayed as broadcasts with "event" and "data" extras. For "chatrecive",
 * the data is parsed into a ChatPayload, and its type picks a branch: CHAT stores the message and
 * shows it in an open ChatActivity; REVEAL and REACTIMGUPDATE update state or send their own
 * notifications; DELIVERED marks sent messages. Only new CHAT messages not shown in the open chat,
 * and NOTIFY, reach a shared block. That block raises per-sender counts in static MyHomeActivity
 * and AppHelper fields and posts a notification if that type's flag allows it. Other events update
 * partner status, log disconnects or show typing, and any exception is reported to analytics.
 */
package com.caldelix.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.caldelix.AppHelper;
import com.caldelix.BoundService;
import com.caldelix.Mod_Chat.ChatActivity;
import com.caldelix.Mod_Chat.ChatDatabase;
import com.caldelix.Mod_Chat.ChatMessage;
import com.caldelix.Mod_Matches.MyHomeActivity;
import com.caldelix.R;
import com.caldelix.response.ResponseParser;
import com.caldelix.response.ChatPayload;

import java.io.ByteArrayInputStream;

import org.json.JSONObject;

public class ChatReceiveReceiver extends BroadcastReceiver {

    /**
     * A new database helper is created on every broadcast.
     */
    private ChatDatabase chatDatabase;
    /**
     * Set in the notification block: "3" for CHAT, otherwise the payload's own notificationtype.
     */
    public String notificationType;


    @Override
    public void onReceive(Context context, Intent intent) {

        try {

            chatDatabase = new ChatDatabase(context);
            // A missing extras bundle or a null event throws here, and the outer catch reports it.
            String event = intent.getExtras().getString("event");
            String data = intent.getExtras().getString("data");

            AppHelper.getInstance().logError("CHATRESPONSE", event + "==" + data);


            if (event.equals("chatrecive")) {
                ByteArrayInputStream inChat = new ByteArrayInputStream(data.getBytes());
                // The same parser selector, 16, is used in the oppmemberstatus branch. If the
                // result is not a ChatPayload, the cast throws and the outer catch handles it.
                ChatPayload chatPayload = (ChatPayload) new ResponseParser().ObjParser(inChat, 16);
                JSONObject item = new JSONObject();
                item.put("memberid", chatPayload.rid);
                item.put("partnerid", chatPayload.userid);

                // Starts true, and every branch except CHAT and NOTIFY clears it. So only those
                // two types (CHAT only when newly stored) reach the shared notification block below.
                boolean calledNotification = true;
                if (chatPayload.type != null && chatPayload.type.equals("CHAT")) {

                    // The bound service gets the raw JSON string before the message is stored.
                    BoundService.getInstance().handleChatData(data);
                    // The sender id is passed as both of the first two arguments. A copy already
                    // stored (-1) raises no notification or count.
                    calledNotification = chatDatabase.insertMessageAndUpdateList(chatPayload.userid,chatPayload.userid,chatPayload.message, chatPayload.msgtype, chatPayload._id, chatPayload.msguniqid, chatPayload.time, chatPayload.iceid) != -1;

                    // If this sender's chat is on screen, the message is appended there and no
                    // notification is raised. If a different partner's chat is open, the
                    // notification still goes ahead.
                    if (ChatActivity.isOpen) {
                        if (ChatActivity.partnerId.equals(chatPayload.userid)) {
                            String chatTimeStamp = AppHelper.getInstance().formatChatTime("chat", "current", "0");
                            ChatMessage chatMessage = new ChatMessage(chatPayload.message, chatPayload.rid, "receive", chatTimeStamp, "0",
                                    chatPayload.msgtype, chatPayload.iceid, chatPayload._id, chatPayload.msguniqid, "0");

                            if (chatPayload.react_resimg != null) {
                                chatMessage.setImageUrl(chatPayload.react_resimg);
                            }

                            ChatActivity.addMessage(chatMessage);
                            calledNotification = false;

                            // Getting a message stores "1" under PARTNERONLINESTATUS.
                            AppHelper.getInstance().saveString(context, 1, "PARTNERONLINESTATUS", "1");
                            ChatActivity.showStatus("showoffline");
                        }
                        // This runs for any CHAT while the activity is open, so the list replaces
                        // the empty placeholder even when the message belongs to another partner.
                        ChatActivity.chatLayout.setVisibility(View.VISIBLE);
                        ChatActivity.emptyLayout.setVisibility(View.GONE);

                    } else {

                        try {
                            String message = (chatPayload.message);
                        } catch (Exception e) {
                            e.printStackTrace();
                            calledNotification = false;
                        }
                    }

                } else if (chatPayload.type != null && chatPayload.type.equals("NOTIFY")) {
                    // notification is shown below
                } else if (chatPayload.type != null && chatPayload.type.equals("REVEAL")) {
                    calledNotification = false;
                    // While the chat is open, the flag is stored per sender under
                    // "<userid>_ANOCHAT", and the view changes only if that sender's chat is
                    // shown. Otherwise a notification with code "31" is sent.
                    if (ChatActivity.isOpen) {
                        AppHelper.getInstance().saveString(context, 1, chatPayload.userid + "_ANOCHAT", chatPayload.anonymousflag);

                        if (ChatActivity.partnerId.equals(chatPayload.userid)) {
                            ChatActivity.updateAnonymousFlag(chatPayload.anonymousflag);
                        }
                    } else {
                        String message = ChatActivity.getRevealMessage(chatPayload.anonymousflag);
                        Intent i = AppHelper.getInstance().buildNotificationIntent(context, chatPayload.userid, chatPayload.partnerimage, "3");
                        AppHelper.getInstance().sendNotification(context, message, chatPayload.partnerimage, i, new String[]{"31", chatPayload.userid, "", chatPayload.partnername});
                    }


                } else if (chatPayload.type != null && chatPayload.type.equals("REACTIMGUPDATE")) {
                    calledNotification = false;
                    // The database row and the view's react image are updated only when the
                    // displayed partner is the sender. A notification with code "32" is sent only
                    // while the chat is closed.
                    if (ChatActivity.partnerId.equals(chatPayload.userid)) {
                        chatDatabase.updateReactImage(chatPayload.msguniqid, chatPayload.react_resimg);
                        ChatActivity.updateReactImage(chatPayload.react_resimg, chatPayload.msguniqid);
                    }

                    if (!ChatActivity.isOpen) {
                        String message = "Please check your react response.";
                        Intent i = AppHelper.getInstance().buildNotificationIntent(context, chatPayload.userid, chatPayload.partnerimage, "3");
                        AppHelper.getInstance().sendNotification(context, message, chatPayload.partnerimage, i, new String[]{"32", chatPayload.userid, "", chatPayload.partnername});
                    }

                } else {
                    // A null type or any other type gets no notification, and this includes
                    // DELIVERED.
                    calledNotification = false;
                }

                // Checked after the chain, so DELIVERED has already cleared the flag in the final
                // else. All messages to partner rid get status "2", and the list is redrawn.
                if (chatPayload.type != null && chatPayload.type.equals("DELIVERED")) {
                    calledNotification = false;
                    chatDatabase.updateSentStatusByPartner(chatPayload.rid, "2");
                    ChatActivity.updateMessageStatus("2", chatPayload.msguniqid);
                    ChatActivity.adapter.notifyDataSetChanged();
                }

                if (calledNotification) {
                    if (chatPayload.type != null && chatPayload.type.equals("CHAT")) {
                        notificationType = "3";
                    } else {
                        notificationType = chatPayload.notificationtype;
                    }
                    // userid must parse as an int; otherwise NumberFormatException skips the
                    // counts and the notification. For example, a stored count of 2 becomes 3, and
                    // a missing entry starts at 1.
                    Integer previousCount = MyHomeActivity.pendingActionMap.get(Integer.parseInt(chatPayload.userid));
                    if (previousCount != null) {
                        MyHomeActivity.pendingActionMap.put(Integer.parseInt(chatPayload.userid), previousCount + 1);
                    } else {
                        MyHomeActivity.pendingActionMap.put(Integer.parseInt(chatPayload.userid), 1);
                    }
                    // conversationCount rises once per distinct sender. pendingActionMap counts every
                    // message.
                    if (!AppHelper.pendingIds.contains(Integer.parseInt(chatPayload.userid))) {
                        AppHelper.conversationCount = AppHelper.conversationCount + 1;
                        AppHelper.pendingIds.add(Integer.parseInt(chatPayload.userid));
                    }
                    // The per-type notification flag must equal 1, or the counts rise without any
                    // notification.
                    if (AppHelper.getInstance().getNotificationFlag(context, notificationType) == 1) {


                        // While a home refresh is pending, no system notification is posted, and
                        // the home options menu is rebuilt instead.
                        if (!MyHomeActivity.pendingRefresh) {

                            // The intent uses the payload's notificationtype, while the extras
                            // array below uses notificationType, which is "3" for CHAT.
                            Intent i = AppHelper.getInstance().buildNotificationIntent(context, chatPayload.userid, chatPayload.partnerimage, chatPayload.notificationtype);

                            // An empty message still updates the counts but posts nothing.
                            if (!chatPayload.message.isEmpty()) {
                                String message = chatPayload.message;
                                // Gift messages (msgtype "3") lose the "#GIFTID#" marker and are
                                // split on "~". For example, "#GIFTID#Rose~12" becomes
                                // ["Rose","12"], and "Rose" fills the giftchat_received text.
                                if(chatPayload.msgtype.equals("3")){
                                    String msg = message.replace("#GIFTID#","");
                                    String[] gift = msg.split("\\~");
                                    message = String.format(context.getString(R.string.giftchat_received), chatPayload.partnername, gift[0]);
                                }

                                AppHelper.getInstance().sendNotification(context, message, chatPayload.partnerimage, i, new String[]{notificationType, chatPayload.userid, "", chatPayload.partnername});
                            }
                        } else if (MyHomeActivity.currentInstance != null)
                            MyHomeActivity.currentInstance.invalidateOptionsMenu();

                    }
                }

            } else if (event.equals("chatoldmessage")) {
                // old messages are not handled here
            } else if (event.equals("oppmemberstatus")) {
                // The online and block status strings are stored as received. Any block status
                // other than "0" shows the block state before the member status view is updated.
                ByteArrayInputStream inChat = new ByteArrayInputStream(data.getBytes());
                ChatPayload chatPayload = (ChatPayload) new ResponseParser().ObjParser(inChat, 16);
                AppHelper.getInstance().saveString(context, 1, "PARTNERONLINESTATUS", chatPayload.OnlineStatus);
                AppHelper.getInstance().saveString(context, 1, "PARTNERBLOCK", chatPayload.blockstatus);
                AppHelper.getInstance().logError("Member Status ", chatPayload.OnlineStatus);
                AppHelper.getInstance().logError("Block Status ", chatPayload.blockstatus);
                if (!chatPayload.blockstatus.equals("0")) {
                    ChatActivity.showStatus("showblock");
                }
                ChatActivity.updateMemberStatus(chatPayload);

            } else if (event.equals("disconnect")) {
                AppHelper.getInstance().logError("Socket Connection ", "Disconnect Happens");
            } else if (event.equals("typing") && ChatActivity.isOpen) {
                // Typing is shown only while ChatActivity is open, using the raw data string.
                ChatActivity.showTyping(data);
            }
        } catch (Exception e) {
            // Any failure in any branch ends up here. It is reported to analytics, and the rest of
            // the broadcast is dropped.
            AppHelper.getInstance().reportAnalytics(context, 1, e, "CaldelixApp/ChatReceiveReceiver/onReceive/Exception/while receive chat", new String[0]);
        }
    }


}
