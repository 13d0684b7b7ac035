/*
 * Holds the working state of an MD5 digest: four 32-bit chaining words, a byte count and a 64-byte
 * block buffer. The copy constructor copies all three into its own new arrays, so the copy and the
 * original can advance independently.
 */
package com.game.mrr.util;

public class Md5State {
    public Md5State() {
        this.state = new int[4];
        this.count = 0L;
        this.buffer = new byte[64];
        this.state[0] = 1732584193;
        this.state[1] = -271733879;
        this.state[2] = -1732584194;
        this.state[3] = 271733878;
    }

    public Md5State(Md5State other) {
        this();
        int i2 = 0;
        while (true) {
            if (i2 >= this.buffer.length) {
                break;
            }
            this.buffer[i2] = other.buffer[i2];
            i2++;
        }
        for (int i1 = 0; ; i1++) {
            if (i1 >= this.state.length) {
                this.count = other.count;
                return;
            }
            this.state[i1] = other.state[i1];
        }
    }

    public int[] state;
    public long count;
    public byte[] buffer;
}
