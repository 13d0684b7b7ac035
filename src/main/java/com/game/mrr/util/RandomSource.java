/*
 * Creates one Random seeded from System.nanoTime on first use and returns that same instance to
 * every caller.
 */
package com.game.mrr.util;

import java.util.Random;

public class RandomSource {
    private static Random random;

    public static Random getRandom() {
        if (random == null) {
            random = new Random(System.nanoTime());
        }
        return random;
    }
}
