/*
 * Collects chat and notice messages in one shared list with a size cap. The add methods tag a
 * ChatMessage with a Kind and a sender, and handleCommand maps a split server command onto those
 * methods or onto clearing. getMessages returns the list itself, so callers see later changes in
 * what they already hold. Only handleCommand is synchronized.
 */
package com.game.mrr.util;

import java.util.ArrayList;
import java.util.List;

public class NotificationCenter {

    /**
     * Created on the first getInstance call and reused after that.
     */
    private static NotificationCenter instance;

    private List<ChatMessage> messages = new ArrayList<ChatMessage>();

    public static NotificationCenter getInstance() {
        if (instance == null) {
            instance = new NotificationCenter();
        }
        return instance;
    }

    private void add(ChatMessage n) {
        // Drops the oldest entry once more than 100 are held, before appending, so the list tops
        // out at 101: adding to a list of 101 removes index 0 and still leaves 101.
        if(messages.size() > 100)
            messages.remove(0);
        this.messages.add(n);
    }

    public void addNotify(String msg) {
        ChatMessage n2 = new ChatMessage();
        n2.type = ChatMessage.Kind.Notify;
        n2.sender = "";
        n2.message = msg;
        n2.extra = "";
        add(n2);
    }

    public void addPrivateFrom(String to, String from, String msg){
        ChatMessage n2 = new ChatMessage();
        n2.type = ChatMessage.Kind.PrivateFrom;
        // The sender stays empty and the other party goes to origin, so clearfor with a name does
        // not match these messages.
        n2.sender = "";
        n2.message = msg;
        n2.origin = from;
        n2.extra = "";
        add(n2);
    }

    public void addPrivate(String from, String msg) {
        ChatMessage n2 = new ChatMessage();
        n2.type = ChatMessage.Kind.Private;
        n2.sender = from;
        n2.message = msg;
        n2.extra = "";
        add(n2);
    }

    public void addPublic(String sender, String text) {
        ChatMessage n2 = new ChatMessage();
        n2.type = ChatMessage.Kind.Public;
        n2.sender = sender;
        n2.message = text;
        n2.extra = "";
        add(n2);
    }

    public void addRed(String msg) {
        ChatMessage n2 = new ChatMessage();
        n2.type = ChatMessage.Kind.RedNotify;
        n2.sender = "";
        n2.message = msg;
        n2.extra = "";
        add(n2);
    }

    public void clear() {
        this.messages.clear();
    }

    public List<ChatMessage> getMessages() {
        return messages;
    }

    /**
     * commandParts needs at least two elements. Index 1 picks the action, arguments start at index
     * 2, and unknown actions are ignored.
     */
    public synchronized void handleCommand(String[] commandParts){
        if (commandParts[1].equals("mail")) {
            // Commands missing their arguments are dropped without error.
            if (commandParts.length < 4) {
                return;
            }
            this.addPublic(commandParts[2], commandParts[3]);
        } else if (commandParts[1].equals("locmessage")) {
            if (commandParts.length < 3) {
                return;
            }
            this.addNotify(commandParts[2]);
        } else if (commandParts[1].equals("privatemail")) {
            if (commandParts.length < 4) {
                return;
            }
            this.addPrivate(commandParts[2], commandParts[3]);
        } else if (commandParts[1].equals("text")) {
            if (commandParts.length < 3) {
                return;
            }
            this.addRed(commandParts[2]);
        } else if (commandParts[1].equals("clearall")) {
            // Removes every message, private ones included, unlike clearfor.
            this.messages.clear();
        } else if (commandParts[1].equals("clearfor")) {
            if (commandParts.length < 3) {
                return;
            }
            String sender = commandParts[2];
            // Matches are collected first and removed afterwards, since removing inside the
            // for-each loop would throw ConcurrentModificationException.
            List<ChatMessage> itemsToRemove = new ArrayList<ChatMessage>();
            for (ChatMessage n : messages) {
                // Private messages from the sender are kept: with one Public and one Private
                // message from sender X, "clearfor X" removes only the Public one.
                if (n.sender.equals(sender) && n.type != ChatMessage.Kind.Private) {
                    itemsToRemove.add(n);
                }
            }
            if (itemsToRemove.isEmpty()) {
                return;
            }
            this.messages.removeAll(itemsToRemove);
        }
    }

}
