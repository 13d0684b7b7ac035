// Stand-in: the JSON encoder of value type j of the transport backend, which no registry serves under this name.
package com.google.android.datatransport.cct.b;

import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;

public final class v implements ObjectEncoder<j> {
    @Override
    public void encode(j value, ObjectEncoderContext context) {
    }
}
