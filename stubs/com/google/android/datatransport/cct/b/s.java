// Stand-in: the JSON encoder of value type h of the transport backend, which no registry serves under this name.
package com.google.android.datatransport.cct.b;

import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;

public final class s implements ObjectEncoder<h> {
    @Override
    public void encode(h value, ObjectEncoderContext context) {
    }
}
