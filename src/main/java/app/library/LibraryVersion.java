/*
 * Abstract name-and-version pair whose only shown concrete type is LibraryVersionValue, built
 * through create().
 */
package app.library;

import javax.annotation.Nonnull;

/**
 * Value class holding the name and version of a library. Instances made by the {@link #create}
 * factory method reject {@code null} for the library name or version value.
 */
abstract class LibraryVersion {

    /**
     * The null checks live in the LibraryVersionValue constructor, so a null argument throws
     * NullPointerException from here.
     */
    static LibraryVersion create(String libraryName, String version) {
        return new LibraryVersionValue(libraryName, version);
    }

    @Nonnull
    public abstract String getLibraryName();

    @Nonnull
    public abstract String getVersion();
}
