/*
 * Connects to a socket.io endpoint over WebSocket and relays the connection's lifecycle to a
 * SocketConfig. create turns an http(s) URL into the session's ws(s) URL, and the constructor
 * installs an SSL factory for wss. The open, message and close callbacks reach the SocketConfig
 * only while it is attached; close() detaches it, whereas disconnect() closes the real connection.
 */
package com.caldelix.socket;

import java.net.URI;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.SSLContext;

class WebSocketTransport extends org.java_websocket.client.WebSocketClient implements Transport {

    private static final Pattern SCHEME_PATTERN = Pattern.compile("^http");

    private SocketConfig client;

    public static Transport create(URL url, SocketConfig client) {
        Matcher matcher = SCHEME_PATTERN.matcher(url.toString());
        URI uri = URI.create(matcher.replaceFirst("ws") + "/socket.io/1/websocket/" + client.getSessionId());

        return new WebSocketTransport(uri, client);
    }

    public WebSocketTransport(URI uri, SocketConfig client) {
        super(uri);
        this.client = client;
        SSLContext sslContext = SocketConfig.getSslContext();
        // Otherwise the library's default socket factory is kept.
        if ("wss".equals(uri.getScheme()) && sslContext != null) {
            setWebSocketFactory(new org.java_websocket.client.DefaultSSLWebSocketClientFactory(sslContext));
        }
    }

    @Override
    public void disconnect() {
        try {
            // This is the library's close, not this class's close(), which only detaches.
            super.close();
        } catch (Exception ex) {
            client.onError(ex);
        }
    }

    @Override
    public boolean isConnected() {
        return false;
    }

    @Override
    public void sendBulk(String[] text) {
        // Bulk sending is not supported; callers must send texts one by one.
        throw new RuntimeException("Cannot send Bulk!");
    }

    @Override
    public void close() {
        // After this, onOpen, onMessage and onClose stop forwarding.
        client = null;
    }

    // Called by the WebSocket client when the connection is closed.
    @Override
    public void onClose(int code, String reason, boolean remote) {
        if (client != null)
            client.onTransportClosed();
    }

    // Called by the WebSocket client for each incoming text message.
    @Override
    public void onMessage(String message) {
        if (client != null)
            client.onTransportMessage(message);
    }

    // Called by the WebSocket client on errors; they are ignored here.
    @Override
    public void onError(Exception ex) {

    }

    // Called by the WebSocket client once the handshake has completed.
    @Override
    public void onOpen(org.java_websocket.handshake.ServerHandshake handshake) {
        if (client != null)
            client.onTransportOpen();
    }

}
