/*
 * Cache key that matches a URI when the URI's full string appears inside the stored key.
 */
package app.cache.keys;

import android.net.Uri;

public final class SubstringCacheKey implements CacheKey {
    public final String key;

    public SubstringCacheKey(String str) {
        // A null key is rejected at construction, so key is never null in the other methods.
        if (str != null) {
            this.key = str;
        } else {
            throw new NullPointerException();
        }
    }

    @Override
    public boolean matches(Uri uri) {
        // The check runs from key to URI: key "abc/def" matches a URI whose string is "abc", but
        // not one whose string is "abc/def/g".
        return this.key.contains(uri.toString());
    }

    @Override
    public boolean isWildcard() {
        return false;
    }

    @Override
    public String getKey() {
        return this.key;
    }

    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj instanceof SubstringCacheKey) {
            return this.key.equals(((SubstringCacheKey) obj).key);
        }
        return false;
    }

    public int hashCode() {
        return this.key.hashCode();
    }

    public String toString() {
        return this.key;
    }
}
