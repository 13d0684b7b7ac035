// Stand-in: the JSON encoder of value type g of the transport backend, which no registry serves under this name.
package com.google.android.datatransport.cct.b;

import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;

public final class q implements ObjectEncoder<g> {
    @Override
    public void encode(g value, ObjectEncoderContext context) {
    }
}
