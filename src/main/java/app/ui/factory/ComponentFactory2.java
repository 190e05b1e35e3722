/*
 * Builds one object per call, picked by the integer kind fixed at construction, through two
 * separate switches. get() hands back a React Native view manager for kinds 0 to 11, while build()
 * hands back a screen fragment for kinds 20 to 28. Each switch falls back to its own default for
 * any other value. So a kind meant for one method still yields an object, the fallback, from the
 * other. apply() ignores kind: it unwraps a ReactEvent and passes its value to Mapper.map.
 */
package app.ui.factory;

import androidx.fragment.app.DialogFragment;

import com.dorvano.client.R;
import com.dorvano.client.application.AppConstantsProvider;
import com.dorvano.client.layout.fragments.common.AgreementFragment;
import com.dorvano.client.layout.fragments.common.CompanyAgreementFragment;
import com.dorvano.client.layout.fragments.common.SettingsFragment;
import com.dorvano.client.layout.fragments.common.PrimaryContentItem;
import com.dorvano.client.layout.fragments.common.SecondaryContentItem;
import com.dorvano.client.layout.fragments.common.WebViewFragment;
import com.dorvano.client.layout.fragments.common.ContactFragment;
import com.dorvano.client.layout.fragments.customer.AssistanceFeedbackFragment;
import com.dorvano.network.utilities.URIs;
import com.dorvano.roots.AppContext;
import com.facebook.react.views.drawer.ReactDrawerLayoutManager;
import com.facebook.react.views.image.ReactImageManager;
import com.facebook.react.views.modal.ReactModalHostManager;
import com.facebook.react.views.scroll.ReactHorizontalScrollViewManager;
import com.facebook.react.views.swiperefresh.SwipeRefreshLayoutManager;
import com.facebook.react.views.switchview.ReactSwitchManager;
import com.facebook.react.views.text.PreparedLayoutTextViewManager;
import com.facebook.react.views.text.ReactRawTextManager;
import com.facebook.react.views.text.ReactTextViewManager;
import com.facebook.react.views.text.ReactVirtualTextViewManager;
import com.facebook.react.views.text.frescosupport.FrescoBasedReactTextInlineImageViewManager;
import com.facebook.react.views.textinput.ReactTextInputManager;
import com.facebook.react.views.unimplementedview.ReactUnimplementedViewManager;
import com.facebook.react.views.view.ReactViewManager;
import com.jackfelle.jfkit.utilities.Optional;

import featureflags.Flags;

import utils.ResourceUtils;

import java.util.Locale;
import java.util.Objects;

import javax.inject.Provider;

import app.chat.expert.ImageViewerFragment;

import events.ReactEvent;

import transformers.Transformer;

import mappers.Mapper;

import text.Strings2;

final public class ComponentFactory2
    implements Provider, Transformer, Optional.Builder {

    /**
     * Final and unchecked: any int is accepted, and the same value is read by both build() and
     * get(), so one instance serves a single product for its whole life.
     */
    public final int kind;

    public ComponentFactory2(int kind) {
        this.kind = kind;
    }

    /**
     * Casts without a check, so an argument that is not a ReactEvent throws ClassCastException
     * before Mapper.map is reached.
     */
    @Override
    public Object apply(Object arg) {
        ReactEvent event = (ReactEvent) arg;
        return Mapper.map(event.value);
    }

    /**
     * Each call constructs a fresh fragment; nothing is cached between calls.
     */
    @Override
    public Object build() {

        switch (kind) {

            // Any kind outside 20 to 28, including the view-manager kinds 0 to 11, lands here.
            default:
                return new AssistanceFeedbackFragment();

            case 20: {


                SecondaryContentItem contentProvider;

                AppConstantsProvider.getInstance();
                Locale locale = Locale.getDefault();
                // The path is locale-dependent: with language en and country US, the second
                // segment is assembled from about/, en, / and US. A locale with no country
                // contributes an empty string, so the segment ends with the slash.
                String[] segments = new String[]{
                    "fecli",
                    Strings2.concat(
                        "about/",
                        locale.getLanguage(),
                        "/",
                        locale.getCountry()
                    )
                };

                // The URL is computed on every build() call, so a change to the default locale
                // takes effect on the next fragment without rebuilding this factory.
                String strUrl = URIs.buildURI(
                    URIs.URI_DEFAULT_SERVER,
                    segments).toString();

                contentProvider = new SecondaryContentItem(
                    strUrl);

                // Remote content is wrapped as a SecondaryContentItem with the flag true. Local
                // raw text further down uses PrimaryContentItem with false.
                return WebViewFragment.newInstance(
                    contentProvider, true, 0);
            }

            case 21:
                return createCompanyAgreementFragment();

            case 22: {

                SecondaryContentItem contentProvider;

                AppConstantsProvider.getInstance();
                Locale locale = Locale.getDefault();
                String[] segments = new String[]{
                    "fecli",
                    Strings2.concat(
                        "help/",
                        locale.getLanguage(),
                        "/",
                        locale.getCountry()
                    )
                };

                String strUrl = URIs.buildURI(
                    URIs.URI_DEFAULT_SERVER,
                    segments).toString();

                contentProvider = new SecondaryContentItem(
                    strUrl);

                // Same construction as case 20 except for the help/ prefix and the third argument,
                // -1 here instead of 0.
                return WebViewFragment.newInstance(
                    contentProvider, true, -1);
            }

            case 23:
                return createImageViewerFragment();

            case 24:
                return createLicenseFragment();

            case 25: {
                // The privacy text is read synchronously from the raw resource through the
                // application-wide context, on whatever thread calls build().
                String text = ResourceUtils.readRawResource(
                    AppContext.getContext(), R.raw.privacy);
                // A null read throws NullPointerException here, so build() fails instead of
                // creating a WebViewFragment around null content.
                Objects.requireNonNull(text);
                PrimaryContentItem contentProvider = new PrimaryContentItem(
                    text);

                return WebViewFragment.newInstance(
                    contentProvider, false, -1);
            }

            case 26:
                return new AgreementFragment();

            case 27:
                return new SettingsFragment();

            case 28:
                return new ContactFragment();
        }
    }

    @Override
    public Object get() {
        // Delegates so the Provider contract returns view managers, while fragments come only from
        // build().
        return createViewManager();
    }

    private Object createViewManager() {

        switch (kind) {

            // Any kind other than 0 to 11, including the fragment kinds 20 to 28, yields this
            // scroll-view manager.
            default:
                return new ReactHorizontalScrollViewManager();

            case 0:
                return new ReactSwitchManager();

            case 1:
                return new SwipeRefreshLayoutManager();

            case 2:
                return new FrescoBasedReactTextInlineImageViewManager();

            case 3:
                return new ReactImageManager();

            case 4:
                return new ReactDrawerLayoutManager();

            case 5:
                return new ReactModalHostManager();

            case 6:
                return new ReactRawTextManager();

            case 7:
                return new ReactTextInputManager();

            case 8:


                // The flag is consulted on every call, so two calls for kind 8 can return
                // different manager classes if the flag changes between them.
                if (Flags.usePreparedLayoutText())
                    return new PreparedLayoutTextViewManager();
                else
                    return new ReactTextViewManager();

            case 9:
                return new ReactViewManager();

            case 10:
                return new ReactVirtualTextViewManager();

            case 11:
                return new ReactUnimplementedViewManager();
        }
    }

    private CompanyAgreementFragment createCompanyAgreementFragment() {
        return new CompanyAgreementFragment();
    }

    private DialogFragment createImageViewerFragment() {

        DialogFragment fragment;

        fragment = new ImageViewerFragment();
        // setShowsDialog(false) is applied before the fragment leaves this method, so callers always
        // receive it already set.
        fragment.setShowsDialog(false);

        return fragment;
    }

    private Object createLicenseFragment() {
        // Mirrors case 25 with the license resource: same null check, the same PrimaryContentItem
        // wrapping and the same false, -1 arguments.
        String text = utils.ResourceUtils.readRawResource(
            AppContext.getContext(), R.raw.license);
        Objects.requireNonNull(text);
        PrimaryContentItem contentProvider;

        contentProvider = new PrimaryContentItem(
            text);

        return WebViewFragment.newInstance(
            contentProvider, false, -1);
    }
}
