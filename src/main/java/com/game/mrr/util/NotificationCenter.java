package com.game.mrr.util;

import java.util.ArrayList;
import java.util.List;

public class NotificationCenter {

    private static NotificationCenter instance;

    private List<Notification2> messages = new ArrayList<Notification2>();

    public static NotificationCenter getInstance() {
        if (instance == null) {
            instance = new NotificationCenter();
        }
        return instance;
    }

    private void add(Notification2 n) {
        if(messages.size() > 100)
            messages.remove(0);
        this.messages.add(n);
    }

    public void addNotify(String msg) {
        Notification2 n2 = new Notification2();
        n2.type = Notification2.Kind.Notify;
        n2.sender = "";
        n2.message = msg;
        n2.extra = "";
        add(n2);
    }

    public void addPrivateFrom(String to, String from, String msg){
        Notification2 n2 = new Notification2();
        n2.type = Notification2.Kind.PrivateFrom;
        n2.sender = "";
        n2.message = msg;
        n2.origin = from;
        n2.extra = "";
        add(n2);
    }

    public void addPrivate(String from, String msg) {
        Notification2 n2 = new Notification2();
        n2.type = Notification2.Kind.Private;
        n2.sender = from;
        n2.message = msg;
        n2.extra = "";
        add(n2);
    }

    public void addPublic(String sender, String text) {
        Notification2 n2 = new Notification2();
        n2.type = Notification2.Kind.Public;
        n2.sender = sender;
        n2.message = text;
        n2.extra = "";
        add(n2);
    }

    public void addRed(String msg) {
        Notification2 n2 = new Notification2();
        n2.type = Notification2.Kind.RedNotify;
        n2.sender = "";
        n2.message = msg;
        n2.extra = "";
        add(n2);
    }

    public void clear() {
        this.messages.clear();
    }

    public List<Notification2> getMessages() {
        return messages;
    }

    public synchronized void handleCommand(String[] commandParts){
        if (commandParts[1].equals("mail")) {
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
            this.messages.clear();
        } else if (commandParts[1].equals("clearfor")) {
            if (commandParts.length < 3) {
                return;
            }
            String sender = commandParts[2];
            List<Notification2> itemsToRemove = new ArrayList<Notification2>();
            for (Notification2 n : messages) {
                if (n.sender.equals(sender) && n.type != Notification2.Kind.Private) {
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
