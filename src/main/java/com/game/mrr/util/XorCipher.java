/*
 * XORs each char of the message with key, so applying the same key twice restores the text, e.g.
 * 'A' (65) with key 5 becomes 'D' (68) and back.
 */
package com.game.mrr.util;

public class XorCipher {


    public static String xorEncode(String message, int key) {
        int messageLen = message.length();
        int keyLen = key;
        char[] newMessage = new char[messageLen];
        message.getChars(0, messageLen, newMessage, 0);
        char[] result;
        int messageIndex;

        for (result = newMessage, messageIndex = 0; messageIndex < messageLen; messageIndex++) {
            result[messageIndex] ^= keyLen;
        }

        return new String(result);
    }

}
