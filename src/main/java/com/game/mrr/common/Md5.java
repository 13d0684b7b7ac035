/*
 * Computes MD5 incrementally. update() encodes text as UTF-8 and feeds it byte by byte into a
 * 64-byte buffer, compressing each full block into the four state words. getResult() pads a copy
 * of the state and prints the words as lowercase hex, low byte first.
 */
package com.game.mrr.common;

import com.game.mrr.util.Md5State;

/**
 * MD5 of the text handed to update(); getResult() gives the 32 hex digits of the digest.
 */
public class Md5 {
    private static final int[] SHIFT = {7, 12, 17, 22, 5, 9, 14, 20, 4, 11, 16, 23, 6, 10, 15, 21};
    private static final int[] SINE = new int[64];

    static {
        for (int i = 0; i < 64; i++) {
            // The value is floor(|sin(i+1)| times 2^32). Going through long keeps values above
            // Integer.MAX_VALUE, so the int cast wraps them to the same 32 bits; a direct
            // double-to-int cast would clamp them instead.
            SINE[i] = (int) (long) Math.floor(Math.abs(Math.sin(i + 1)) * 4294967296.0);
        }
    }

    private final Md5State state = new Md5State();

    public void update(String text) {
        byte[] bytes = text.getBytes(java.nio.charset.StandardCharsets.UTF_8);
        update(state, bytes);
    }

    private static void update(Md5State state, byte[] bytes) {
        for (byte b : bytes) {
            // count holds every byte ever added, so count & 63 is the byte's position in the
            // current block. Reaching position 63 means the block is full and gets compressed.
            int index = (int) (state.count & 63);
            state.buffer[index] = b;
            state.count++;
            if (index == 63) {
                transform(state.state, state.buffer);
            }
        }
    }

    /**
     * Pads a copy of the state, so more text may still be added afterwards.
     */
    public String getResult() {
        Md5State last = new Md5State(state);
        long bits = last.count * 8;
        // Pads up to 56 bytes mod 64 and leaves room for the 8 length bytes. For example, count 10
        // gives 46 bytes of padding (0x80, then zeros) plus 8, which completes the block; count 60
        // gives 60 plus 8, which runs into one more block.
        int padding = (int) (((last.count & 63) < 56 ? 56 : 120) - (last.count & 63));
        byte[] pad = new byte[padding + 8];
        pad[0] = (byte) 0x80;
        for (int i = 0; i < 8; i++) {
            // The message length in bits is written low byte first.
            pad[padding + i] = (byte) (bits >>> (8 * i));
        }
        update(last, pad);
        StringBuilder hex = new StringBuilder();
        for (int word : last.state) {
            for (int i = 0; i < 4; i++) {
                hex.append(String.format("%02x", (word >>> (8 * i)) & 0xff));
            }
        }
        return hex.toString();
    }

    /**
     * Reads the block as sixteen little-endian words, runs four rounds of sixteen steps that each
     * pick a mixing function, a word index and a shift, then adds the result into the state.
     */
    private static void transform(int[] words, byte[] block) {
        int[] x = new int[16];
        for (int i = 0; i < 16; i++) {
            x[i] = (block[i * 4] & 0xff) | (block[i * 4 + 1] & 0xff) << 8
                    | (block[i * 4 + 2] & 0xff) << 16 | (block[i * 4 + 3] & 0xff) << 24;
        }
        int a = words[0], b = words[1], c = words[2], d = words[3];
        for (int i = 0; i < 64; i++) {
            int f, g;
            if (i < 16) {
                f = (b & c) | (~b & d);
                g = i;
            } else if (i < 32) {
                f = (d & b) | (~d & c);
                g = (5 * i + 1) & 15;
            } else if (i < 48) {
                f = b ^ c ^ d;
                g = (3 * i + 5) & 15;
            } else {
                f = c ^ (b | ~d);
                g = (7 * i) & 15;
            }
            int temp = d;
            d = c;
            c = b;
            b = b + Integer.rotateLeft(a + f + SINE[i] + x[g], SHIFT[(i / 16) * 4 + i % 4]);
            a = temp;
        }
        words[0] += a;
        words[1] += b;
        words[2] += c;
        words[3] += d;
    }
}
