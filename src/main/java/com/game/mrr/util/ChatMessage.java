/*
 * A mutable chat message record. Its text fields start as empty strings and its kind starts as
 * Public.
 */
package com.game.mrr.util;

public class ChatMessage {

    public String extra = "";
    public String message = "";
    public String origin = "";
    public String sender = "";
    public Kind type = Kind.Public;

    public enum Kind {
        Private,
        Public,
        Notify,
        RedNotify,
        PrivateFrom
    }
}
