/*
 * Defines a checked exception that carries an error message and, through the second constructor, a
 * cause; SocketListener.onError receives it.
 */
package com.caldelix.socket;

@SuppressWarnings("serial")
public class SocketError extends Exception {

    public SocketError(String error) {
        super(error);
    }

    public SocketError(String error, Exception e) {
        super(error, e);
    }

}
