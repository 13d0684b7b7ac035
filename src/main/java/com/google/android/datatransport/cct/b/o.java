package com.google.android.datatransport.cct.b;

public class o {
    /**
     * Registers one handler instance per class on a fresh builder, then returns the built result.
     */
    public static c.a.b.f.a a() {
        c.a.b.f.g.c_2 builder = new c.a.b.f.g.c_2();
        builder.f(e_2.class, new l());
        builder.f(h.class, new s());
        builder.f(f.class, new n());
        builder.f(g.class, new q());
        builder.f(d_2.class, new c_2());
        builder.f(j.class, new v());
        return builder.c();
    }
}
