package emoji;

import android.content.pm.ProviderInfo;

import java.util.concurrent.Executor;

/**
 * Loads the emoji font from the font provider of the system, on its executor.
 */
public final class FontLoader implements MetadataLoader {
    public final Object lock = new Object();
    public final ProviderInfo provider;
    public Executor executor;

    public FontLoader(ProviderInfo provider) {
        this.provider = provider;
    }

    /**
     * No font request can be made without the font contract of the support library, so the
     * callback hears that the font is not available.
     */
    @Override
    public void load(LoaderCallback callback) {
        Executor target;
        synchronized (lock) {
            target = executor;
        }
        target.execute(() -> callback.onFailed(
                new IllegalStateException("Emoji font from " + provider.authority + " could not be requested.")));
    }
}
