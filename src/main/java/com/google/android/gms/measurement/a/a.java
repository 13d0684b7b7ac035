/*
 * Wraps a g delegate and forwards each call to one of its methods, passing the arguments through
 * unchanged.
 */
package com.google.android.gms.measurement.a;

import android.os.Bundle;

import c.a.a.b.e.f.g;

public class a {
    private final g a;

    public a(g delegate) {
        this.a = delegate;
    }

    public void a(String origin, String name, Bundle params) {
        this.a.n(origin, name, params);
    }

    public final void c(boolean enabled) {
        this.a.q(enabled);
    }

    /**
     * Unlike the other forwards, this one adds a fixed true argument.
     */
    public void b(String origin, String name, Object value) {
        this.a.p(origin, name, value, true);
    }
}
