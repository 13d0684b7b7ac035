/*
 * A Runnable that, when run, calls a.access$000 on its owner with 0.
 */
package com.google.android.gms.stats;

final class b_2 implements Runnable {
    private final a b;

    b_2(a owner) {
        this.b = owner;
    }

    @Override // java.lang.Runnable
    public final void run() {
        a.access$000(this.b, 0);
    }
}
