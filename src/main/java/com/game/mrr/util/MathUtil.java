/*
 * Limits value to [min, max], e.g. clamp(15, 0, 10) is 10; if min exceeds max, any value below min
 * returns min.
 */
package com.game.mrr.util;

public class MathUtil {

    public static int clamp(int value, int min, int max) {
        if (value < min) {
            return min;
        }

        if (value > max) {
            return max;
        }
        return value;
    }

}
