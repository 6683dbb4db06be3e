/*
 * Holds one chat row's data; the constructor fills the fields, creating a key when none is given,
 * and imageUrl always starts empty until setImageUrl turns an id or local path into a loadable
 * URL.
 */
package com.caldelix.Mod_Chat;

import com.caldelix.config.AppConfig;

import java.util.Date;

public class ChatMessage {

    public Object content;
    public String displayName;
    public String senderId;
    public String type;
    public String time;
    public String dateFlag;
    public String kind;
    public String subtype;
    public String imageUrl;
    public String status;
    public String key;

    /**
     * The argument order differs from the field order: flag becomes dateFlag and senderName, the
     * eighth argument, becomes displayName.
     */
    public ChatMessage(Object content, String senderId, String type, String time, String flag, String kind, String subtype, String senderName, String key, String status) {
        this.content = content;
        this.displayName = senderName;
        this.senderId = senderId;
        this.type = type;
        this.time = time;
        this.dateFlag = flag;
        this.kind = kind;
        this.subtype = subtype;
        this.imageUrl = "";
        this.status = status;
        // A null or empty key is replaced by a generated one, so every message has a non-empty
        // key.
        if (key == null || (key != null && key.isEmpty())) {
            this.key = generateKey();
        } else {
            this.key = key;
        }
    }

    public void setFlag(String flag) {
        this.dateFlag = flag;
    }

    private String generateKey() {
        Long tsLong = new Date().getTime();
        // Key is sender id, current time in milliseconds and a random fraction, e.g.
        // "u7-1234-0.42".
        return this.senderId + "-" + tsLong + "-" + Math.random();
    }

    // Local files are kept as is, other ids are turned into a server URL
    public void setImageUrl(String imageUrl) {
        if (imageUrl != null) {
            if (!imageUrl.isEmpty() && imageUrl.startsWith("file://")) {
                this.imageUrl = imageUrl;
            } else if (!imageUrl.isEmpty()) {
                this.imageUrl = AppConfig.apiBaseUrl + "chatimgget?_id=" + imageUrl;
            } else {
                this.imageUrl = "";
            }
        } else {
            this.imageUrl = "";
        }
    }

    /**
     * Unlike the constructor, this sets the key as given, even when it is null or empty.
     */
    public void setKey(String key) {
        this.key = key;
    }
}
