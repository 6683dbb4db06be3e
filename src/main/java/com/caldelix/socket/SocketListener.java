package com.caldelix.socket;

import org.json.JSONObject;

/**
 * Receives socket lifecycle callbacks, plus incoming plain messages, named events and JSON
 * objects. Each incoming kind comes with a SocketAckCallback.
 */
public interface SocketListener {
    public void onConnect();

    public void onError(SocketError reason);

    public void onMessage(String data, SocketAckCallback ack);

    public void onEvent(String event, SocketAckCallback ack, Object... args);

    public void onJson(JSONObject data, SocketAckCallback ack);

    public void onDisconnect();
}
