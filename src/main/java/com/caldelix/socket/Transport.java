package com.caldelix.socket;

/**
 * disconnect ends the connection; close only detaches the owner.
 */
interface Transport {
    // Provided by the WebSocket client base class in WebSocketTransport.
    public void connect();

    // Provided by the WebSocket client base class in WebSocketTransport.
    public void send(String text);

    /**
     * WebSocketTransport always throws here, so send messages one at a time.
     */
    public void sendBulk(String[] text);

    public void disconnect();

    public boolean isConnected();

    public void close();

}
