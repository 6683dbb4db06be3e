package com.caldelix.socket;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * The app's handle on the socket.io 0.9 chat socket for one namespace; the shared connection per
 * origin (handshake, transport, heartbeats, acks) is SocketConfig.
 */
public class SocketClient {

    private final String origin;
    private final String namespace;
    private SocketListener listener;
    private SocketConfig connection;

    /**
     * "http://host:port/ns" gives origin "http://host:port" (no trailing slash) and namespace
     * "/ns"; a path of "/" or "" is the default namespace "".
     */
    public SocketClient(String url) throws MalformedURLException {
        URL u = new URL(url);
        origin = u.getProtocol() + "://" + u.getAuthority();
        // An empty path and "/" both map to the default namespace "", so either URL form joins the
        // same namespace.
        String path = u.getPath();
        namespace = (path == null || path.equals("/")) ? "" : path;
    }

    /**
     * Stores the listener and starts connecting in the background.
     */
    public void setListener(SocketListener listener) {
        this.listener = listener;
        // Each call adds this client to the connection again, so call it once per client. The
        // listener must be set before any packet arrives, because dispatch calls it without a null
        // check.
        connection = SocketConfig.register(origin, this);
    }

    public SocketListener getListener() {
        return listener;
    }

    public String getNamespace() {
        return namespace;
    }

    public int getState() {
        // Before setListener there is no connection, so the state reads as INIT.
        return connection == null ? SocketConfig.STATE_INIT : connection.getState();
    }

    public boolean isConnected() {
        return getState() == SocketConfig.STATE_READY;
    }

    public void disconnect() {
        if (connection != null)
            connection.unregister(this);
    }

    public void emit(String event, Object... args) {
        // Before setListener, emits are dropped rather than buffered. Afterwards, SocketConfig
        // buffers them until READY.
        if (connection != null)
            connection.emit(this, event, null, args);
    }

    public void emitWithAck(String event, SocketAckCallback ack, Object... args) {
        if (connection != null)
            connection.emit(this, event, ack, args);
    }
}
