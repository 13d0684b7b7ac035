/*
 * Contract for opening a server connection and for closing it with a message.
 */
package com.game.mrr.util.connections;

public interface Connection {
    boolean connect();

    void disconnect(String message);
}
