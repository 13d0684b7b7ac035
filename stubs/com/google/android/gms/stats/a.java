// Stand-in for the wake lock of play-services-stats, whose timeout member is not public.
package com.google.android.gms.stats;

public class a {
    public int held;

    public a(int held) {
        this.held = held;
    }

    static void access$000(a lock, int count) {
        lock.held = count;
    }
}
