// Stand-in: the JSON encoder of value type d_2 of the transport backend, which no registry serves under this name.
package com.google.android.datatransport.cct.b;

import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;

public final class c_2 implements ObjectEncoder<d_2> {
    @Override
    public void encode(d_2 value, ObjectEncoderContext context) {
    }
}
