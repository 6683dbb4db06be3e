/*
 * Defines a single varargs callback that SocketListener methods receive alongside incoming data.
 */
package com.caldelix.socket;

public interface SocketAckCallback {
    public void call(Object... args);
}
