/*
 * Turns an int into four little-endian bytes and parses Russian-locale dates.
 */
package com.game.mrr.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ByteConverter {

    public static byte[] intToBytes(int value) {
        byte[] array = null;
        byte[] bytes = new byte[4];
        int i = 0;
        while (i < 4) {
            // Fills bytes most significant first; the reversal below makes it little-endian, e.g.
            // 0x01020304 becomes {4, 3, 2, 1}.
            bytes[(4 - i - 1)] = ((byte) (255 & value >> i * 8));
            i += 1;
        }
        array = reverseBytes(bytes);
        return array;
    }

    public static byte[] reverseBytes(byte[] bytes) {
        int i = 0;
        byte[] result = new byte[4];
        while (i < 4) {
            result[i] = bytes[(3 - i)];
            i += 1;
        }
        return result;
    }

    public static Date parseDate(String date, String format) {

        Date result;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(format, new Locale("ru"));
            result = sdf.parse(date);
            System.out.println(result);
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Any parse failure yields the current time rather than null, so callers cannot tell a
        // failure from a real date.
        return new Date();
    }


}
