// Stand-in: one of the six log-request value types of the transport backend, which no registry serves under this name.
package com.google.android.datatransport.cct.b;

public final class e_2 {
}
