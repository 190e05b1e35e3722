/*
 * Immutable key joining a Uri with the TextRange that owns it; it compares and hashes both parts,
 * so it can index hash-based maps and sets.
 */
package com.dorvano.data;

import android.net.Uri;

import java.util.Objects;

public final class UriKey
{
    /* <editor-fold  defaultstate="collapsed" desc="data"> */
    public final TextRange owner;
    public final Uri uri;

    public UriKey(final Uri uri, final TextRange owner)
    {
        this.owner = owner;
        this.uri = uri;
    }
    /* </editor-fold> */

    /* <editor-fold  defaultstate="collapsed" desc="component(s)"> */
    @Override
    public final boolean equals(final Object o)
    {
        if (!(o instanceof UriKey)) {
            return false;
        }
        final UriKey other = ((UriKey)o);
        /* <editor-fold  desc="equality"> */
        if (this == o) { return true; }
        // Both parts must match through Objects.equals, so the same Uri under two different owners
        // gives two distinct keys.
        if (!Objects.equals(this.owner, other.owner)) { return false; }
        if (!Objects.equals(this.uri, other.uri)) { return false; }
        /* </editor-fold> */
        return true;
    }

    @Override
    public final int hashCode()
    {
        int ret;
        /* <editor-fold  desc="digest"> */
        ret = Objects.hashCode(this.owner);
        // Sum of the owner and Uri hashes, each 0 when null.
        ret = Objects.hashCode(this.uri) + ret;
        /* </editor-fold> */
        return ret;
    }
    /* </editor-fold> */
}
