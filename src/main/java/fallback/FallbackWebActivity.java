package fallback;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * Shows the launch address in a plain web view when no browser can open it in a tab.
 */
public class FallbackWebActivity extends Activity {
    public static final int REQUEST_CODE = 100;

    private static final String PREFIX = "com.google.browser.examples.twawebviewfallback.WebViewFallbackActivity.";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int statusBarColor = getIntent().getIntExtra(PREFIX + "KEY_STATUS_BAR_COLOR", 0);
        int navigationBarColor = getIntent().getIntExtra(PREFIX + "KEY_NAVIGATION_BAR_COLOR", 0);
        getWindow().setStatusBarColor(statusBarColor);
        getWindow().setNavigationBarColor(navigationBarColor);
        WebView webView = new WebView(this);
        setContentView(webView);
        Uri uri = getIntent().getParcelableExtra(PREFIX + "LAUNCH_URL");
        if (uri != null) {
            webView.loadUrl(uri.toString());
        }
    }
}
