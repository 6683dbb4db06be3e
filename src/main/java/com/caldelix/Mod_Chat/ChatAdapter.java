/*
 * Backs the chat screen's message list: getView reuses or inflates a row, shows the message as
 * text or as an image, and then hands the row to bindMessage, which lays it out by direction
 * ("send" or anything else for received) and by kind (react request, gift, date header or plain
 * bubble). getView stores the current message and its content in the fields message and content,
 * and bindMessage reads them back, so bindMessage only works right after getView has set them for
 * the same row. The context is cast to ChatActivity throughout, both to find views and to serve as
 * the click listener for images.
 */
package com.caldelix.Mod_Chat;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.util.Patterns;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.caldelix.AppHelper;
import com.caldelix.R;
import com.caldelix.config.AppConfig;
import com.caldelix.views.ChatBubbles;
import com.caldelix.views.ChatViewHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ChatAdapter extends BaseAdapter {
    String label = "";
    private Context context;
    private ArrayList<ChatMessage> messages;
    /**
     * Content of the row being bound; getView may rewrite it (bracketed URL stripped, then
     * emptied), and bindMessage uses it as the date text for date-header rows.
     */
    Object content;
    /**
     * Message of the row being bound, set at the start of getView and read by bindMessage.
     */
    ChatMessage message;
    /**
     * gender is re-read from stored settings on every getView and only used to choose pronouns for
     * gift rows; photoUrl is set at the end of bindMessage.
     */
    String photoUrl, gender;

    ChatBubbles bubbleView;
    ChatViewHelper bubbleHelper;

    /**
     * Pairs an image URL with its caption so a single view tag can carry both to ChatActivity's
     * click handler for react images.
     */
    public class ImageTag {
        private String text = "", url = "";

        ImageTag(String url, String text) {
            this.text = text;
            this.url = url;
        }

        public String getUrl() {
            return url;
        }

        public String getText() {
            return text;
        }
    }

    /**
     * The list is held by reference, so rows added to it show up after notifyDataSetChanged.
     */
    public ChatAdapter(Context context, ArrayList<ChatMessage> messages) {
        this.context = context;
        this.messages = messages;
        bubbleView = new ChatBubbles(context);
        bubbleHelper = new ChatViewHelper();
    }

    @Override
    public void notifyDataSetChanged() {
        // After each refresh, if the full-screen photo layout is showing, it is hidden and the
        // chat screen shown again; this needs the context to be a ChatActivity or the cast fails.
        super.notifyDataSetChanged();
        if (((ChatActivity) context).findViewById(R.id.chat_photo_fulllayout).getVisibility() == View.VISIBLE) {
            ((ChatActivity) context).findViewById(R.id.chat_screen).setVisibility(View.VISIBLE);
            ((ChatActivity) context).findViewById(R.id.chat_photo_fulllayout).setVisibility(View.GONE);

        }
    }


    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Object getItem(int i) {
        return messages.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }


    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        // Kept in a field so bindMessage can read the same message without being passed it.
        message = (ChatMessage) this.getItem(i);

        com.caldelix.Mod_Chat.ChatAdapter.ViewHolder holder;

        // A holder is made only when a row view is inflated and stays on it as its tag; the font
        // is applied only then, since recycled views already have it.
        if (view == null) {
            holder = new com.caldelix.Mod_Chat.ChatAdapter.ViewHolder();

            view = LayoutInflater.from(context).inflate(R.layout.chatlist, viewGroup, false);
            holder.messageText = (TextView) view.findViewById(R.id.message_text);
            holder.messageImage = (ImageView) view.findViewById(R.id.image_text);
            view.setTag(holder);
            AppHelper.getInstance().applyFont(context, view);
        } else {
            holder = (com.caldelix.Mod_Chat.ChatAdapter.ViewHolder) view.getTag();
        }

        content = message.content;
        // A Uri is an image: text is hidden and the Uri is put on the image as its tag, so the
        // activity's click handler can tell which image was tapped.
        if (content instanceof Uri) {
            holder.messageText.setVisibility(View.GONE);
            holder.messageImage.setVisibility(View.VISIBLE);
            holder.messageImage.setTag(content);
            Picasso.with(context).load((Uri) content).transform(AppHelper.imageTransform).resizeDimen(R.dimen.viewprofile_phowidth, R.dimen.viewprofile_phowidth)
                    .placeholder(R.drawable.contact_picture_placeholder).centerCrop().into(holder.messageImage);
            holder.messageImage.setOnClickListener((ChatActivity) context);
        } else if (content instanceof String) {
            // A URL wrapped in square brackets is shown as an image
            Pattern patt = Patterns.WEB_URL;
            Matcher matcher = patt.matcher(content.toString().replace("[", "").replace("]", ""));
            if (matcher.matches() && content.toString().startsWith("[") && content.toString().endsWith("]")) {
                // matches() covers the whole input, so group() is the full bracket-free URL.
                content = matcher.toMatchResult().group();
                holder.messageText.setVisibility(View.GONE);
                holder.messageImage.setVisibility(View.VISIBLE);
                Picasso.with(context).load(content.toString()).transform(AppHelper.imageTransform).resizeDimen(R.dimen.viewprofile_phowidth, R.dimen.viewprofile_phowidth)
                        .placeholder(R.drawable.contact_picture_placeholder).centerCrop().into(holder.messageImage);
                holder.messageImage.setTag(content);
                // Since the match spans the whole string, replaceAll leaves it empty, which makes
                // the text branch below skip and keeps the image showing.
                content = matcher.replaceAll("");
                holder.messageImage.setOnClickListener((ChatActivity) context);
            }

            // Empty content (a bracketed URL) leaves the image settings from above in place.
            if (!content.toString().isEmpty()) {
                holder.messageText.setVisibility(View.VISIBLE);
                holder.messageImage.setVisibility(View.GONE);
                holder.messageText.setText(content.toString());
                // Short text is centred: "Hi there" (8 characters) is centred, while "See you
                // soon" (12) is left-aligned.
                if (content.toString().length() < 10) {
                    holder.messageText.setGravity(Gravity.CENTER);
                } else {
                    holder.messageText.setGravity(Gravity.LEFT);
                }
            }
        }

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        gender = AppHelper.getInstance().getStringValue(context, 1, "MEMBER_GENDER");
        // For "oldmessage" rows the direction is worked out by comparing the sender with the
        // current user, and the activity is told to hide its loading state; for any other type,
        // that type is passed on as the direction.
        if (message.type.equals("oldmessage")) {
            ChatActivity.handleAction("hideloading");
            if (ChatActivity.currentUserId.equals(message.senderId)) {
                bindMessage(holder, view, i, "send");
            } else {
                bindMessage(holder, view, i, "receive");
            }
        } else {
            bindMessage(holder, view, i, message.type);
        }

        return view;
    }

    /**
     * Only type "send" is tested, so any other value is laid out as a received message.
     */
    private void bindMessage(com.caldelix.Mod_Chat.ChatAdapter.ViewHolder holder, View view, int pos, String type) {
        LinearLayout layout = (LinearLayout) view.findViewById(R.id.layout_chat);
        LinearLayout memberparentlayout = (LinearLayout) view.findViewById(R.id.member_parent_layout);
        LinearLayout messagedesc = (LinearLayout) view.findViewById(R.id.message_desc);
        LinearLayout messagetime = (LinearLayout) view.findViewById(R.id.message_time);
        TextView messtimetext = (TextView) view.findViewById(R.id.message_time_text);
        TextView chatdate = (TextView) view.findViewById(R.id.chat_start_date);

        ImageView deliverystatus = (ImageView) view.findViewById(R.id.deliverystat);
        TextView deliveryretry = (TextView) view.findViewById(R.id.msgretry);
        // messagedesc is looked up before its parent is emptied, so the same view can be added
        // back below in either direction.
        memberparentlayout.removeAllViewsInLayout();

        LinearLayout reactlayout = (LinearLayout) view.findViewById(R.id.reactlayout);

        if (type.equals("send")) {
            memberparentlayout.addView(messagedesc);
            // Status "1" shows a single tick, "2" the delivered tick, and "0" hides the icon; any
            // other value leaves the icon as the reused row had it.
            if (message.status.equals("1")) {
                deliverystatus.setImageResource(R.drawable.icn_tick_1);
                deliverystatus.setVisibility(View.VISIBLE);
            } else if (message.status.equals("2")) {
                deliverystatus.setImageResource(R.drawable.icn_tick_delivered);
                deliverystatus.setVisibility(View.VISIBLE);
            } else if (message.status.equals("0")) {
                deliverystatus.setVisibility(View.GONE);
            }
        } else {
            memberparentlayout.addView(messagedesc);
            deliverystatus.setVisibility(View.GONE);
        }

        // The reaction panel and gift parts start hidden on every bind so a reused row drops them;
        // only the kind "2" and "3" branches show them again.
        reactlayout.setVisibility(View.GONE);

        ImageView react_images = (ImageView) reactlayout.findViewById(R.id.react_resimg);
        final ProgressBar react_imgprogress = (ProgressBar) reactlayout.findViewById(R.id.react_resimgload);

        reactlayout.findViewById(R.id.giftcontainer).setVisibility(View.GONE);
        reactlayout.findViewById(R.id.gifttime).setVisibility(View.GONE);

        // kind "2": react request, kind "3": gift
        if (message.kind != null && message.kind.equals("2")) {
            // A react request hides the normal bubble and date and uses only the reaction panel.
            memberparentlayout.setVisibility(View.GONE);
            chatdate.setVisibility(View.GONE);
            reactlayout.setVisibility(View.VISIBLE);
            ((TextView) reactlayout.findViewById(R.id.reactmessagereceive_img)).setText(message.content.toString());
            if(type.equals("send")) {
                ((TextView) reactlayout.findViewById(R.id.reactmessage)).setText(message.content.toString());
            }else {
                ((TextView) reactlayout.findViewById(R.id.reactmessagereceive)).setText(message.content.toString());
            }
            react_images.setVisibility(View.GONE);
            react_imgprogress.setVisibility(View.GONE);
            // A react request with an image shows it, carries an ImageTag for the click handler,
            // and loads it either from a local file or remotely.
            if (message.imageUrl != null && !message.imageUrl.isEmpty()) {
                AppHelper.getInstance().logError("message.react_resimg", message.imageUrl);
                reactlayout.findViewById(R.id.react_receivernotify_img).setVisibility(View.VISIBLE);
                react_images.setVisibility(View.VISIBLE);
                react_images.setTag(new ImageTag(message.imageUrl, message.content.toString()));
                react_images.setOnClickListener((ChatActivity) context);
                if (message.imageUrl.startsWith("file://")) {
                    Picasso.with(context).load(new File(message.imageUrl.replace("file://", ""))).resizeDimen(R.dimen.react_resimgw, R.dimen.react_resimgh).centerCrop()
                            .into(react_images);
                } else {
                    react_imgprogress.setVisibility(View.VISIBLE);
                    Picasso.with(context).load(message.imageUrl).resizeDimen(R.dimen.react_resimgw, R.dimen.react_resimgh).centerCrop()
                            .into(react_images, new Callback() {
                                @Override
                                public void onSuccess() {
                                    react_imgprogress.setVisibility(View.GONE);
                                }

                                @Override
                                public void onError() {
                                    react_imgprogress.setVisibility(View.VISIBLE);
                                }
                            });
                }

            } else {
                reactlayout.findViewById(R.id.react_receivernotify_img).setVisibility(View.GONE);
            }
            // The sender's caption uses the react_receivesentreq string when an image is attached
            // and react_sentreq when not, both formatted with the partner's name.
            if (type.equals("send")) {
                if (message.imageUrl != null && !message.imageUrl.isEmpty()) {
                    ((TextView) reactlayout.findViewById(R.id.reactsenderinfo)).setText(String.format(context.getString(R.string.react_receivesentreq), ChatActivity.partnerName));
                    ((TextView) reactlayout.findViewById(R.id.reactsenderinforeceive_img)).setText(String.format(context.getString(R.string.react_receivesentreq), ChatActivity.partnerName));
                } else {
                    ((TextView) reactlayout.findViewById(R.id.reactsenderinfo)).setText(String.format(context.getString(R.string.react_sentreq), ChatActivity.partnerName));
                    ((TextView) reactlayout.findViewById(R.id.reactsenderinforeceive_img)).setText(String.format(context.getString(R.string.react_sentreq), ChatActivity.partnerName));
                }
                // With an image the sender sees it instead of the sender notice; without one, the
                // notice is shown.
                if (message.imageUrl != null && !message.imageUrl.isEmpty()) {

                    react_images.setVisibility(View.VISIBLE);
                    reactlayout.findViewById(R.id.react_sendernotify).setVisibility(View.GONE);
                } else {
                    react_images.setVisibility(View.GONE);
                    react_imgprogress.setVisibility(View.GONE);
                    reactlayout.findViewById(R.id.react_sendernotify).setVisibility(View.VISIBLE);
                }
                reactlayout.findViewById(R.id.react_receivernotify).setVisibility(View.GONE);
                ((TextView) reactlayout.findViewById(R.id.reactmessage_time_text)).setText(message.time);
                ((TextView) reactlayout.findViewById(R.id.reactmessage_time_text_img)).setText(message.time);
            } else {

                ((TextView) reactlayout.findViewById(R.id.reactsenderinforeceive)).setText(context.getString(R.string.react_receivereq));
                ((TextView) reactlayout.findViewById(R.id.reactsenderinforeceive_img)).setText(context.getString(R.string.react_receivereq));
                // The receiver's notice is shown only while no image is attached; tapping it
                // starts the reply through onReactRequest.
                reactlayout.findViewById(R.id.react_sendernotify).setVisibility(View.GONE);
                if (message.imageUrl != null && !message.imageUrl.isEmpty()) {
                    react_images.setVisibility(View.VISIBLE);
                    reactlayout.findViewById(R.id.react_receivernotify).setVisibility(View.GONE);
                } else {
                    react_images.setVisibility(View.GONE);
                    react_imgprogress.setVisibility(View.GONE);
                    reactlayout.findViewById(R.id.react_receivernotify).setVisibility(View.VISIBLE);
                }

                ((TextView) reactlayout.findViewById(R.id.reactmessage_time_text_receive)).setText(message.time);
                ((TextView) reactlayout.findViewById(R.id.reactmessage_time_text_img)).setText(message.time);
            }
            // The message key is carried on the notice as its tag; the click passes it on, or ""
            // when the tag is null.
            reactlayout.findViewById(R.id.react_receivernotify).setTag(message.key);
            reactlayout.findViewById(R.id.react_receivernotify).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((ChatActivity) ChatActivity.instance).onReactRequest(v.getTag() != null ? v.getTag().toString() : "");
                }
            });
        } else {
            // A dateFlag of "1" makes the row a date header: its content is shown as the date and
            // saved as "CHAT_LASTDATE", and the bubble is hidden.
            if (message.dateFlag != null && message.dateFlag.equals("1")) {
                chatdate.setText(content.toString());
                chatdate.setVisibility(View.VISIBLE);
                AppHelper.getInstance().saveString(context, 1, "CHAT_LASTDATE", content.toString());
                memberparentlayout.setVisibility(View.GONE);
            } else {
                // A gift uses the reaction panel's gift parts only; every react-request part is
                // hidden.
                if (message.kind != null && message.kind.equals("3")) {
                    memberparentlayout.setVisibility(View.GONE);
                    chatdate.setVisibility(View.GONE);
                    reactlayout.setVisibility(View.VISIBLE);
                    reactlayout.findViewById(R.id.react_receivernotify).setVisibility(View.GONE);
                    reactlayout.findViewById(R.id.react_sendernotify).setVisibility(View.GONE);
                    reactlayout.findViewById(R.id.react_receivernotify_img).setVisibility(View.GONE);
                    reactlayout.findViewById(R.id.giftcontainer).setVisibility(View.VISIBLE);
                    reactlayout.findViewById(R.id.gifttime).setVisibility(View.VISIBLE);
                    ((TextView) reactlayout.findViewById(R.id.gifttime)).setText(message.time);
                    // Gift content: "#GIFTID#" marker, then title~image url~optional message
                    String giftParts[] = message.content.toString().replace("#GIFTID#", "").split("\\~");
                    // The pronoun comes from the viewer's own stored gender: "M" gives "her" when
                    // sending and "She" when receiving; any other value gives "him" or "He".
                    if (type.equals("send")) {
                        String pronoun = gender.equals("M") ? "her" : "him";
                        ((TextView) reactlayout.findViewById(R.id.gifttitle)).setText(
                                String.format(context.getString(R.string.giftchat_send), pronoun, giftParts[0]));
                    } else {
                        String pronoun = gender.equals("M") ? "She" : "He";
                        ((TextView) reactlayout.findViewById(R.id.gifttitle)).setText(
                                String.format(context.getString(R.string.giftchat_received), pronoun, giftParts[0]));
                    }
                    if (giftParts.length == 3 && !giftParts[2].equals("")) {
                        ((TextView) reactlayout.findViewById(R.id.giftmessage)).setText("\"" + giftParts[2] + "\"");
                        reactlayout.findViewById(R.id.giftmessage).setVisibility(View.VISIBLE);
                    } else {
                        reactlayout.findViewById(R.id.giftmessage).setVisibility(View.GONE);
                    }
                    ImageView giftImageView = (ImageView) reactlayout.findViewById(R.id.giftimage);
                    giftImageView.setVisibility(View.VISIBLE);
                    final ProgressBar giftProgress = (ProgressBar) reactlayout.findViewById(R.id.giftload);
                    // The spinner stays visible until callback onSuccess() hides it.
                    giftProgress.setVisibility(View.VISIBLE);

                    // giftParts[1] is the image URL, so gift content needs at least a title and a
                    // URL or this index throws.
                    Picasso.with(context).load(giftParts[1]).into(giftImageView, new Callback() {
                        @Override
                        public void onSuccess() {
                            giftProgress.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError() {
                            giftProgress.setVisibility(View.VISIBLE);
                        }
                    });

                } else {
                    // Plain bubble: sent rows get the img_chat background and align right,
                    // received rows img_chat1 and align left; both set the time text.
                    chatdate.setVisibility(View.GONE);
                    memberparentlayout.setVisibility(View.VISIBLE);
                    if (type.equals("send")) {
                        messtimetext.setText(message.time);
                        // Sent bubbles use img_chat, the layout's text colours (#212121, #757575) and
                        // right alignment. Received ones use img_chat1, grey text and left alignment.
                        holder.messageText.setTextColor(Color.parseColor("#212121"));
                        messtimetext.setTextColor(Color.parseColor("#757575"));
                        messagedesc.setBackgroundResource(R.drawable.img_chat);
                        holder.messageImage.setBackgroundResource(R.drawable.img_chat);
                        layout.setGravity(Gravity.RIGHT);
                    } else {
                        messtimetext.setText(message.time);
                        holder.messageText.setTextColor(Color.parseColor("#777777"));
                        messtimetext.setTextColor(Color.parseColor("#777777"));
                        messagedesc.setBackgroundResource(R.drawable.img_chat1);
                        holder.messageImage.setBackgroundResource(R.drawable.img_chat1);
                        layout.setGravity(Gravity.LEFT);
                    }
                }
            }
        }

        // Sent rows take the user's own photo from stored settings, received rows the partner's
        // photo from ChatActivity.
        if (type.equals("send")) {
            photoUrl = AppHelper.getInstance().getStringValue(context, 1, "MEMBER_PHOTOMAIN");
        } else {
            photoUrl = ChatActivity.partnerPhoto;
        }
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            String convertedUrl = AppConfig.imageConversionUrl + URLUtil.guessFileName(photoUrl, null, null);
        } else {
            String url = photoUrl;
        }


    }

    /**
     * Caches the text and image views of one row so recycled rows skip those lookups.
     */
    private static class ViewHolder {
        TextView messageText;
        ImageView messageImage;
    }
}
