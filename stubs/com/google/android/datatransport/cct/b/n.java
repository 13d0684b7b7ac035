// Stand-in: the JSON encoder of value type f of the transport backend, which no registry serves under this name.
package com.google.android.datatransport.cct.b;

import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;

public final class n implements ObjectEncoder<f> {
    @Override
    public void encode(f value, ObjectEncoderContext context) {
    }
}
