/*
 * Announces app events as broadcasts carrying one String message, where the action and the extra
 * name are the same random UUID string. Receivers match only by reading these static keys within
 * the same process.
 */
package com.game.mrr.util;

import android.content.Context;
import android.content.Intent;

import java.util.UUID;

public final class BroadcastSender {

    /**
     * Values are generated when the class loads and change on every process start, so they must
     * not be stored or hard-coded elsewhere.
     */
    public final static String sessionKey = UUID.randomUUID().toString();
    private final static String scorePanKey = UUID.randomUUID().toString();
    public final static String closedKey = UUID.randomUUID().toString();
    public final static String disconnectKey = UUID.randomUUID().toString();
    public final static String messageKey = UUID.randomUUID().toString();
    public final static String timeKey = UUID.randomUUID().toString();
    private final static String removeTacklesKey = UUID.randomUUID().toString();


    public static void sendDisconnectBroadcast(Context context,String message) {
        // The action doubles as the extra's name, so a receiver reads the message with
        // getStringExtra(disconnectKey).
        Intent intent = new Intent(disconnectKey);
        intent.putExtra(disconnectKey, message);
        context.sendBroadcast(intent);
    }

    public static void sendClosedBroadcast(Context context,String message) {
        Intent intent = new Intent(closedKey);
        intent.putExtra(closedKey, message);
        context.sendBroadcast(intent);
    }

    public static void sendMessageBroadcast(Context context,String message) {
        Intent intent = new Intent(messageKey);
        intent.putExtra(messageKey, message);
        context.sendBroadcast(intent);
    }


    public static void sendSessionBroadcast(Context context,String message) {
        Intent intent = new Intent(sessionKey);
        intent.putExtra(sessionKey, message);
        context.sendBroadcast(intent);
    }

}
