/*
 * Shows the customer home page in a WebView and links it to native code in both directions. The
 * page calls the acty JavaScript interface, whose methods parse JSON and dispatch to the weakly
 * held CustomerWebHost. Native code pushes scripts into the page through injectScript, which
 * defers evaluation through runWhenReady. File uploads go through fileCallback: it is stored
 * through setFileCallback and answered when the picker launcher returns. The WebView reference is
 * valid only between onViewCreated and onDestroyView, so the static helpers check it for null.
 */
package com.dorvano.client.layout.fragments.customer;

import android.content.Intent;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import actions.ActionTask;
import app.dispatch.CallbackRouter;
import app.dispatch.LogTagSupplier;
import app.dispatch.Logger2;
import app.dispatch.ViewActionRouter;
import androidx.activity.result.ActivityResult;
import app.runtime.TaskRunnable;
import app.chat.expert.IndicatorFragment;
import utils.JsonUtils;

import com.dorvano.client.R;
import com.dorvano.client.application.ReportingMode;
import com.dorvano.client.layout.LayoutResourcesFactory;
import com.dorvano.roots.BarColorProvider;
import com.dorvano.client.layout.activities.ActivityDispatchBlock;
import com.dorvano.persistence.ChatRoomsStore;
import com.dorvano.persistence.StorageCallback;
import com.jackfelle.jfkit.utilities.Utilities;

import java.lang.ref.WeakReference;

public class CustomerWebHomeFragment extends IndicatorFragment implements StorageCallback, BarColorProvider {
    /**
     * Name under which this fragment is exposed to page JavaScript. The scripts injected by
     * CustomerActionBlock call window.acty, so the two must match, and onDestroyView removes the
     * interface by this same name.
     */
    private static final String jsBridgeName = "acty";

    /**
     * Weak, so the fragment does not keep its host alive. Each bridge method that needs the host
     * unwraps it and does nothing if it is gone or was never set.
     */
    private WeakReference<CustomerWebHost> host;

    private WebView webView;

    /**
     * Pending callback of a file chooser opened by the page. It is set through setFileCallback and
     * cleared in completeFileChooser just before it is answered.
     */
    private ValueCallback<Uri[]> fileCallback;

    /**
     * Decides whether handleLoadError shows the retry page or only logs. It is read and written
     * only through the synchronized accessors.
     */
    private boolean homeUrlSet;

    private final ActivityResultLauncher<Intent> filePickerLauncher;

    public CustomerWebHomeFragment() {
        // Registered in the constructor because AndroidX requires result launchers to be
        // registered before the fragment is created. The result goes to a type-3
        // CustomerCallbackHandler that holds only a weak reference to this fragment.
        filePickerLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new CustomerCallbackHandler(new WeakReference<>(this), 3)::onResult);
    }

    /*
    Accessor Methods
     */

    public final synchronized boolean getHomeUrlSet() { return homeUrlSet; }

    public final synchronized void setHomeUrlSet(final boolean homeUrlSet) {
        this.homeUrlSet = homeUrlSet;
    }

    public final void setHost(final CustomerWebHost host) {
        // Keeps only a weak reference, so the caller must hold the host elsewhere for the bridge
        // to keep working.
        this.host = Utilities.weakWrapObject(host);
    }

    public final void injectScript(final String scriptString) {
        // Queues TaskRunnable 26 through runWhenReady instead of evaluating now. Consecutive
        // calls, as in CustomerActionBlock type 19, each queue their own script.
        runWhenReady(new TaskRunnable(this, 26, scriptString));
    }

    public static void evaluateScript(
        final CustomerWebHomeFragment           holder,
        final String                            scriptString)
    {
        final WebView                           webView;

        webView = holder.webView;
        // After onDestroyView the field is null and the script is skipped. Because no result
        // callback is passed, any value the script returns is discarded.
        if (webView != null) {
            webView.evaluateJavascript(scriptString, null);
        }
    }

    // Shows the retry page when a home URL is set, otherwise only logs the problem.
    public static void handleLoadError(final CustomerWebHomeFragment holder)
    {
        final WebView                           webView;

        // Hides the loading indicator in both branches.
        holder.setIndicatorVisible(false);
        if (holder.getHomeUrlSet()) {
            webView = holder.webView;
            if (webView != null) {
                webView.loadUrl("file:///android_asset/retry.html");
            }
            return;
        }

        Logger2.error(holder, "No Home URL for Home Web View.");
    }

    public final boolean goBackInWebView() {
        final WebView                           webView;

        webView = this.webView;
        // Returns true only when it used up one history step, so a caller can fall back to its own
        // back handling on false.
        if ((webView != null) && webView.canGoBack()) {
            webView.goBack();
            return true;
        } else {
            return false;
        }
    }

    /*
    File Chooser Result Methods
     */

    public static void onFileChooserResult(
        final ActivityResult                    result,
        final CustomerWebHomeFragment           holder)
    {
        // Passes the pending callback, possibly null, to Utilities.ifLet with a CallbackRouter of
        // type 26 that carries the result.
        Utilities.ifLet(
            holder.fileCallback,
            new CallbackRouter(holder, 26, result),
            null);
    }

    public static void completeFileChooser(
        final CustomerWebHomeFragment           holder,
        final ActivityResult                    result,
        final ValueCallback<Uri[]>              fileCallback)
    {
        // Cleared before answering so a later result cannot reach the same callback again.
        // parseResult turns a non-OK result into null, which the WebView treats as a cancelled
        // chooser.
        holder.fileCallback = null;
        fileCallback.onReceiveValue(
            WebChromeClient.FileChooserParams.parseResult(
                result.getResultCode(),
                result.getData()));
    }

    public static ValueCallback<Uri[]> getFileCallback(final CustomerWebHomeFragment holder) {
        return holder.fileCallback;
    }

    public static void setFileCallback(
        final CustomerWebHomeFragment           holder,
        final ValueCallback<Uri[]>              fileCallback)
    {
        holder.fileCallback = fileCallback;
    }

    public static ActivityResultLauncher<Intent> getFilePickerLauncher(final CustomerWebHomeFragment holder) {
        return holder.filePickerLauncher;
    }

    @Override
    public View onCreateView(
        final LayoutInflater                    inflater,
        final ViewGroup                         container,
        final Bundle                            savedInstanceState)
    {
        return inflater.inflate(
            R.layout.fragment_home_web,
            container,
            false);
    }

    @Override
    public void onViewCreated(
        final View                              view,
        final Bundle                            savedInstanceState)
    {
        final WebView                           webView;
        final WebSettings                       settings;
        final LogTagSupplier                    logTag;
        final WeakReference<CustomerWebHomeFragment> weakThis;

        super.onViewCreated(view, savedInstanceState);
        // R.id.webView must exist in fragment_home_web; otherwise findViewById returns null and
        // the next line throws.
        webView = (WebView)view.findViewById(R.id.webView);
        webView.setVisibility(View.VISIBLE);

        this.webView = webView;
        // Turns on remote debugging of web content only for debuggable builds. The setting is
        // static and applies to every WebView in the process.
        if ((view.getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            WebView.setWebContentsDebuggingEnabled(true);
        }

        settings = webView.getSettings();
        settings.setDatabaseEnabled(true);
        settings.setDomStorageEnabled(true);
        // Clears the cache and disables it, so each load fetches fresh content. DOM storage and
        // databases stay enabled for the page's own state.
        webView.clearCache(true);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setJavaScriptEnabled(true);

        // Exposes this fragment as window.acty before any page loads. Only methods annotated with
        // @JavascriptInterface can be reached from JavaScript.
        webView.addJavascriptInterface(this, jsBridgeName);
        logTag = getLogTag();
        weakThis = new WeakReference<>(this);
        // Both clients receive the log tag, a strong reference to this fragment and a weak one.
        webView.setWebChromeClient(new CustomerWebChromeClient(
            logTag,
            this,
            weakThis));
        webView.setWebViewClient(new CustomerWebViewClient(
            logTag,
            this,
            weakThis));
        webView.setDownloadListener(new DownloadHandler(this));

        runWhenReady(new ActionTask(21, this));
    }

    @Override
    public void onDestroyView() {
        final WebView                   webView;

        webView = this.webView;
        if (webView != null) {
            // Removes the bridge and clears the field, so evaluateScript, handleLoadError and
            // goBackInWebView find null afterwards and skip the WebView.
            webView.removeJavascriptInterface(jsBridgeName);
            this.webView = null;
        }

        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered as a ChatRoomsStore observer only between onResume and onPause.
        ChatRoomsStore.addObserver(this);
    }

    @Override
    public void onPause() {
        ChatRoomsStore.removeObserver(this);
        super.onPause();
    }

    @Override
    public Integer getStatusBarColor() {
        final Context                           context;

        context = getContext();

        // Both bars use the layout's background colour. Before the fragment is attached there is
        // no context, so null is returned.
        return context != null ? LayoutResourcesFactory.getBackgroundColor(context) : null;
    }

    @Override
    public Integer getNavigationBarColor() {
        final Context                           context;

        context = getContext();

        return context != null ? LayoutResourcesFactory.getBackgroundColor(context) : null;
    }

    @Override
    public final String getScreenName() {
        return "CustomerWebHomeFragment";
    }

    public final void loadHome() {
        // Fetches chat rooms, with ViewActionRouter 23 receiving the outcome, only when
        // ReportingMode.HANDLE equals ReportingMode.COLLECT.
        if (ReportingMode.HANDLE == ReportingMode.COLLECT) {
            ChatRoomsStore.fetchChatRooms(
                new ViewActionRouter(23, this));
        }
    }

    /*
    StorageCallback Methods:
    ────────────────────────────────────────
    */

    @Override
    public void onSuccess() {
        // Handles success and failure alike by calling loadHome again.
        loadHome();
    }

    @Override
    public void onFailure() {
        loadHome();
    }

    /*
    JavaScript Interface Methods:
    ────────────────────────────────────────
    */

    /**
     * Called by the page's ACTYObjCall function.
     *
     * @param jsonString JSON with the company code and company name.
     */
    @JavascriptInterface
    public void onJSCall(final String jsonString) {
        final CustomerWebHost                   host;

        // Bridge methods are invoked on a WebView background thread, not the main thread. Each one
        // logs the raw JSON and passes the parsed result to Utilities.ifLet with
        // SettingsJsonHandler 2 for a call, 0 for a chat or 1 for settings.
        host = Utilities.unwrapObject(this.host);
        if (host != null) {
            Logger2.debug(this, "onJSCall [jsonString = '" + jsonString + "']");
            Utilities.ifLet(
                JsonUtils.parse(jsonString),
                new SettingsJsonHandler(this, host, 2),
                null);
        }
    }

    /**
     * Called by the page's ACTYObjChat function.
     *
     * @param jsonString JSON with the company code and company name.
     */
    @JavascriptInterface
    public void onJSChat(final String jsonString) {
        final CustomerWebHost                   host;

        host = Utilities.unwrapObject(this.host);
        if (host != null) {
            Logger2.debug(this, "onJSChat [jsonString = '" + jsonString + "']");
            Utilities.ifLet(
                JsonUtils.parse(jsonString),
                new SettingsJsonHandler(this, host, 0),
                null);
        }
    }

    /**
     * Called by the page's ACTYObjGetGPS function.
     */
    @JavascriptInterface
    public void onJSFetchGPS() {
        final CustomerWebHost                   host;

        host = Utilities.unwrapObject(this.host);
        if (host != null) {
            Logger2.debug(this, "onJSFetchGPS");
            // GPS and work instructions send ActivityDispatchBlock 17 and 16 to the host's v.
            host.v(new ActivityDispatchBlock(17), null);
        }
    }

    /**
     * Called by the page's ACTYObjOpenWorkInstructions function.
     */
    @JavascriptInterface
    public void onJSOpenWorkInstructions() {
        final CustomerWebHost                   host;

        host = Utilities.unwrapObject(this.host);
        if (host != null) {
            Logger2.debug(this, "onJSOpenWorkInstructions");
            host.v(new ActivityDispatchBlock(16), null);
        }
    }

    /**
     * Called by the page's ACTYObjRetry function.
     */
    @JavascriptInterface
    public void onJSRetry() {
        Logger2.debug(this, "onJSRetry");
        // Needs no host: it queues ActionTask 21 again, the same task that onViewCreated queues.
        runWhenReady(new ActionTask(21, this));
    }

    /**
     * Called by the page's ACTYObjSetConfig function.
     *
     * @param jsonString JSON with the server and the media recording flag.
     */
    @JavascriptInterface
    public void onJSSaveSettings(final String jsonString) {
        final CustomerWebHost                   host;

        host = Utilities.unwrapObject(this.host);
        if (host != null) {
            Logger2.debug(this, "onJSSaveSettings [jsonString = '" + jsonString + "']");
            Utilities.ifLet(
                JsonUtils.parse(jsonString),
                new SettingsJsonHandler(this, host, 1),
                null);
        }
    }
}
