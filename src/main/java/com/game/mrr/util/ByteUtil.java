/*
 * Reads four little-endian bytes back into an int, the inverse of ByteConverter.intToBytes.
 */
package com.game.mrr.util;

public class ByteUtil {

    public static int bytesToInt(byte[] bytes) {
        // After reversal, index 0 is the most significant byte, e.g. {1, 0, 0, 0} gives 1 and {4,
        // 3, 2, 1} gives 0x01020304. Only four bytes are read, so a shorter array throws.
        byte[] reversed = reverseBytes(bytes);
        int count = 0;
        int result = (reversed[0] & 0x80) != 0 ? Integer.MAX_VALUE : 0;
        int index = 0;
        while (count < 4) {
            result = (result << 8) + (reversed[index] & 0xFF);
            count += 1;
            index += 1;
        }
        return result;
    }

    private static byte[] reverseBytes(byte[] bytes) {
        byte[] result = new byte[4];
        int i = 0;
        while (i < 4) {
            result[i] = bytes[(3 - i)];
            i += 1;
        }
        return result;
    }
}
