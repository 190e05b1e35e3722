/*
 * Combines several keys into one. A URI matches when any member key matches, and the first member
 * supplies the string key.
 */
package app.cache.keys;

import android.net.Uri;

import java.util.ArrayList;

public final class MultiCacheKey implements CacheKey {
    public final ArrayList<CacheKey> keys;

    public MultiCacheKey(ArrayList<CacheKey> keys) {
        this.keys = keys;
    }

    @Override
    public boolean matches(Uri uri) {
        // Members are tried in list order, and the loop stops at the first match. An empty list
        // matches nothing.
        for (int i = 0; i < this.keys.size(); i++) {
            if (this.keys.get(i).matches(uri)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isWildcard() {
        return false;
    }

    @Override
    public String getKey() {
        // An empty list makes get(0) throw IndexOutOfBoundsException.
        return this.keys.get(0).getKey();
    }

    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj instanceof MultiCacheKey) {
            // Equality and hashCode follow the list, so order counts: keys [a, b] and [b, a] are
            // not equal.
            return this.keys.equals(((MultiCacheKey) obj).keys);
        }
        return false;
    }

    public int hashCode() {
        return this.keys.hashCode();
    }

    public String toString() {
        return "MultiCacheKey:" + this.keys.toString();
    }
}
