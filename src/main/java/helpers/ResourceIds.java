package helpers;

import com.dorvano.client.R;

/**
 * Resource ids that the roots read.
 */
public final class ResourceIds {
    /** True on tablet-sized screens. */
    public static final int TABLET_RES_ID = R.bool.is_tablet;

    private ResourceIds() {
    }
}
