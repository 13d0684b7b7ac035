/*
 * Clamps a value to the range min to max, testing max first: clamp(15, 10, 0) gives 10.
 */
package com.game.mrr.util;

public class MathUtils {
    public static int clamp(int value, int max, int min) {
        if (value > max) {
            return max;
        }
        return value < min ? min : value;
    }
}
