/*
 * Checks LibraryVersion's value behaviour: the toString format, equality and matching hash codes
 * for equal fields, inequality when only the version differs, and NullPointerException messages
 * that name the null argument.
 */
package app.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

public class LibraryVersionTest {
    @Test
    public void valueHoldsNameAndVersionAndRejectsNulls() {
        LibraryVersion v = LibraryVersion.create("fire-core", "20.0.0");
        assertEquals("LibraryVersion{libraryName=fire-core, version=20.0.0}", v.toString());
        assertEquals(v, LibraryVersion.create("fire-core", "20.0.0"));
        assertEquals(v.hashCode(), LibraryVersion.create("fire-core", "20.0.0").hashCode());
        assertNotEquals(v, LibraryVersion.create("fire-core", "20.0.1"));
        assertEquals("Null libraryName",
                assertThrows(NullPointerException.class, () -> LibraryVersion.create(null, "1")).getMessage());
        assertEquals("Null version",
                assertThrows(NullPointerException.class, () -> LibraryVersion.create("x", null)).getMessage());
    }
}
