// Stand-in: the JSON encoder of value type e_2 of the transport backend, which no registry serves under this name.
package com.google.android.datatransport.cct.b;

import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;

public final class l implements ObjectEncoder<e_2> {
    @Override
    public void encode(e_2 value, ObjectEncoderContext context) {
    }
}
