/*
 * Builds a JSON DataEncoder with six class-to-encoder registrations. Each call to a() makes a new
 * builder and a new encoder.
 */
package com.google.android.datatransport.cct.b;

import com.google.firebase.encoders.DataEncoder;
import com.google.firebase.encoders.json.JsonDataEncoderBuilder;

public class o {
    public static DataEncoder a() {
        JsonDataEncoderBuilder builder = new JsonDataEncoderBuilder();
        builder.registerEncoder(e_2.class, new l());
        builder.registerEncoder(h.class, new s());
        builder.registerEncoder(f.class, new n());
        builder.registerEncoder(g.class, new q());
        builder.registerEncoder(d_2.class, new c_2());
        builder.registerEncoder(j.class, new v());
        return builder.build();
    }
}
