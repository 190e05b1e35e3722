/*
 * Base for the customer and expert screen registries. It sets up the shared screens (web views,
 * agreements, settings, contact and the image viewer) as Optionals built by ComponentFactory2 with
 * indices 20 to 28, and it keeps a weakly held ResultListener. wrapOptional pairs a builder with a
 * weak reference to this registry inside a DispatchCallback. The static buildAndNotify builds a
 * fragment and, if the registry and its listener are both still reachable, hands that fragment to
 * the listener.
 */
package app.chat.expert;

import com.dorvano.client.layout.fragments.common.AgreementFragment;
import com.dorvano.client.layout.fragments.common.CompanyAgreementFragment;
import com.dorvano.client.layout.fragments.common.ContactFragment;
import com.dorvano.client.layout.fragments.common.SettingsFragment;
import com.dorvano.client.layout.fragments.common.WebViewFragment;
import com.jackfelle.jfkit.utilities.Optional;
import com.jackfelle.jfkit.utilities.Utilities;

import app.dispatch2.DispatchCallback;
import app.ui.factory.ComponentFactory2;

import java.lang.ref.WeakReference;

public abstract class FragmentRegistry {
    public final Optional<WebViewFragment> firstWebView;
    public final Optional<CompanyAgreementFragment> companyAgreement;
    public final Optional<WebViewFragment> secondWebView;
    public final Optional<ImageViewerFragment> imageViewer;
    public final Optional<WebViewFragment> thirdWebView;
    public final Optional<WebViewFragment> fourthWebView;
    public final Optional<AgreementFragment> agreement;
    public final Optional<SettingsFragment> settings;
    public final Optional<ContactFragment> contact;
    /**
     * Null until setListener is called. It is held weakly, so the registry does not keep the
     * listener alive.
     */
    private WeakReference<ResultListener> listener;

    public FragmentRegistry() {
        this.firstWebView = wrapOptional(new ComponentFactory2(20));
        this.companyAgreement = wrapOptional(new ComponentFactory2(21));
        this.secondWebView = wrapOptional(new ComponentFactory2(22));
        // imageViewer skips wrapOptional, so its factory is not paired with a reference to this
        // registry.
        this.imageViewer = Optional.newInstance(new ComponentFactory2(23));
        this.thirdWebView = wrapOptional(new ComponentFactory2(24));
        this.fourthWebView = wrapOptional(new ComponentFactory2(25));
        this.agreement = wrapOptional(new ComponentFactory2(26));
        this.settings = wrapOptional(new ComponentFactory2(27));
        this.contact = wrapOptional(new ComponentFactory2(28));
    }

    /**
     * The built object must be an IndicatorFragment or the cast throws. A registry or listener
     * that has been collected is skipped quietly, and the fragment is still returned.
     */
    public static IndicatorFragment buildAndNotify(Optional.Builder builder, WeakReference weakReference) {
        IndicatorFragment fragment = (IndicatorFragment) builder.build();
        FragmentRegistry registry = (FragmentRegistry) weakReference.get();
        if (registry != null) {
            ResultListener listener = (ResultListener) Utilities.unwrapObject(registry.listener);
            if (listener != null) {
                listener.onResult(fragment);
            }
        }
        return fragment;
    }

    public final Optional wrapOptional(Optional.Builder builder) {
        WeakReference weakReference = new WeakReference(this);
        return Optional.newInstance(new DispatchCallback(builder, 1, weakReference));
    }

    public final void setListener(ResultListener resultListener) {
        this.listener = Utilities.weakWrapObject(resultListener);
    }
}
