/*
 * Robolectric tests that drive library classes through their public calls and check the results:
 * lock.held after b_2 runs, what the measurement wrapper hands to a g instance, and what o.a()'s
 * encoder writes for two value types.
 */
package com.google.android.gms.stats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.os.Bundle;

import com.google.android.datatransport.cct.b.e_2;
import com.google.android.datatransport.cct.b.j;
import com.google.android.datatransport.cct.b.o;
import com.google.firebase.encoders.DataEncoder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LibraryFragmentsTest {
    @Test
    public void wakeLockTimeoutReleasesTheOwner() {
        a lock = new a(3);
        new b_2(lock).run();
        assertEquals(0, lock.held);
    }

    @Test
    public void analyticsCallsReachTheDelegate() {
        // g keeps events in a list, the collection flag in a field, and user properties keyed
        // origin:name, so each call can be checked on it.
        c.a.a.b.e.f.g delegate = new c.a.a.b.e.f.g();
        com.google.android.gms.measurement.a.a analytics = new com.google.android.gms.measurement.a.a(delegate);
        analytics.a("app", "catch", new Bundle());
        analytics.c(false);
        analytics.b("app", "level", 3);
        // Expects one event, collection turned off, and the value 3 stored under app:level.
        assertEquals(1, delegate.events.size());
        assertFalse(delegate.collectionEnabled);
        assertEquals(3, delegate.userProperties.get("app:level"));
    }

    @Test
    public void encoderConfigEncodesTheRegisteredTypes() {
        DataEncoder encoder = o.a();
        // Both values must encode to an empty JSON object.
        assertEquals("{}", encoder.encode(new e_2()));
        assertEquals("{}", encoder.encode(new j()));
    }
}
