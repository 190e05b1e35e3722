/*
 * Contract for cache keys that test URIs and expose a string key.
 */
package app.cache.keys;

import android.net.Uri;

public interface CacheKey {
    boolean isWildcard();
    boolean matches(Uri uri);
    String getKey();
}
