package browser;

import android.content.Intent;

/**
 * Builds the intent that opens an address in a browser tab.
 */
public final class TabIntentBuilder {
    public static final class Tab {
        public final Intent intent;

        Tab(Intent intent) {
            this.intent = intent;
        }
    }

    public Tab build() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.putExtra("android.support.customtabs.extra.SESSION", (android.os.Bundle) null);
        return new Tab(intent);
    }
}
