package app.compat;

import androidx.core.view.a2_2;

public final class CompatInfo {
    public static final CompatInfo INSTANCE = new CompatInfo();

    /**
     * Returns whatever a2_2.C() reports, with no caching or adjustment.
     */
    public final int getApiLevel() {
        return a2_2.C();
    }
}
