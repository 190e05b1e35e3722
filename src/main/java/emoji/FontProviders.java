package emoji;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;

import androidx.recyclerview.widget.r0_2;

import java.util.List;

/**
 * Finds the emoji font provider that the system offers.
 */
public final class FontProviders {
    private FontProviders() {
    }

    /**
     * The provider of a system app that answers the emoji font action, or null when there is none.
     */
    public static r0_2 find(Context context) {
        PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> providers = packageManager.queryIntentContentProviders(
                new Intent("androidx.content.action.LOAD_EMOJI_FONT"), 0);
        for (ResolveInfo info : providers) {
            ProviderInfo provider = info.providerInfo;
            if (provider != null && provider.applicationInfo != null
                    && (provider.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                return new r0_2(provider, new FontLoader(provider));
            }
        }
        return null;
    }
}
