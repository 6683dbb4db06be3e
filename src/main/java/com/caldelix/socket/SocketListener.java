package com.caldelix.socket;

import org.json.JSONObject;

public interface SocketListener {
    public void connect();

    public void connectTransport(SocketError reason);

    public void emit(String event, SocketAckCallback ack);

    /**
     * Extra args come after ack because Java varargs must be the last parameter.
     */
    public void emitWithArgs(String event, SocketAckCallback ack, Object... args);

    public void sendJson(JSONObject data, SocketAckCallback ack);

    public void disconnect();
}
