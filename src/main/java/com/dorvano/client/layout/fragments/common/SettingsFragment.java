/*
 * Shows a settings form for a server address and three on/off choices, each drawn as a pair of
 * radio buttons, and hands the result to a weakly held ResultCallback. State lives in the fields.
 * Each setter changes its field only when the value differs and redraws the matching view only
 * while a binding exists, and i0 redraws everything from the fields. Clicks arrive through
 * FragmentClickListener with codes 7 to 13, and code 13 runs submitSettings, which parses the
 * typed address back into pageUri and environment before calling the listener. Inset callbacks
 * grow the root layout's margins through MarginConsumer, and applyComposerPadding resets them.
 */
package com.dorvano.client.layout.fragments.common;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;

import app.chat.expert.IndicatorFragment;
import com.dorvano.client.R;
import com.dorvano.client.databinding.RoleSelectionBinding;
import com.dorvano.client.layout.LayoutResourcesFactory;
import com.dorvano.client.layout.ThemeManager;
import com.dorvano.data.AgreementData;
import com.dorvano.network.utilities.URIs;
import com.dorvano.persistence.PersistenceStore;
import com.jackfelle.jfkit.utilities.Utilities;
import androidx.core.graphics.Insets;
import helpers.EditTextHelper;
import utils.FeatureFlags;
import utils.ResourceUtils;
import utils.ViewUtils;

import java.lang.ref.WeakReference;
import java.util.Objects;

public class SettingsFragment extends IndicatorFragment {

    /**
     * Query parameter that carries a non-production environment in the address field, both when
     * the label is built and when typed text is parsed back.
     */
    private static final String EXPERT_PARAM = "expert";

    private RoleSelectionBinding binding;
    /**
     * With these starting values the first draw checks optionFive, optionSix and studentButton.
     */
    private boolean primaryEnabled = true;
    private boolean secondaryEnabled;
    private boolean tertiaryEnabled = true;
    /**
     * PRODUCTION means no query parameter is added to the shown address.
     */
    private AgreementData environment = AgreementData.PRODUCTION;
    /**
     * Stored without a query, because the environment is kept separately and joined back only when
     * the label is drawn; null means no address was entered.
     */
    private Uri pageUri;
    /**
     * Weak, so this fragment does not keep the callback alive; the caller must hold it elsewhere
     * or results are dropped.
     */
    private WeakReference<ResultCallback> listener2;

    /**
     * Checks buttonA when selectAIfTrue holds and buttonB otherwise, and gives the checked one the
     * button text colour and the other gray, so each pair shows a single choice.
     */
    public static void setRadioPair(final Context context, final RadioButton buttonA, final RadioButton buttonB, final boolean selectAIfTrue) {
        final Integer color1 = LayoutResourcesFactory.getButtonTextColor(context);
        final Integer color2 = ResourceUtils.getColor(context, R.color.gray);
        if ( buttonA != null ) {
            buttonA.setChecked(selectAIfTrue);
        }
        if ( buttonB != null ) {
            buttonB.setChecked(!selectAIfTrue);
        }
        ViewUtils.setTextColor(buttonA, selectAIfTrue ? color1 : color2);
        ViewUtils.setTextColor(buttonB, selectAIfTrue ? color2 : color1);
    }

    /**
     * Builds nameField's text from pageUri and environment. With PRODUCTION only the host is
     * shown; otherwise the expert parameter is appended to pageUri, or to URIs.URI_DEFAULT_SERVER
     * when pageUri is null, and the label reads host?query, so host a.test with value v gives
     * a.test?expert=v. submitSettings parses this same form back.
     */
    public static void updateUrlLabel(final SettingsFragment fragment, final RoleSelectionBinding binding) {
        final Uri pageUri = fragment.pageUri;
        final AgreementData environment = fragment.environment;

        // Non-production environments are shown as a query parameter after the host.
        final Uri finalUrl;
        if ( environment != AgreementData.PRODUCTION ) {
            final Uri base = (pageUri != null ? pageUri : URIs.URI_DEFAULT_SERVER);
            final Uri.Builder builder = base.buildUpon();
            builder.appendQueryParameter(EXPERT_PARAM, environment.value);
            finalUrl = builder.build();
        } else {
            finalUrl = pageUri;
        }
        // Null only when the environment is production and no address is stored, which clears the
        // field.
        if (finalUrl == null) {
            ViewUtils.setText(binding.nameField, null);
        } else if ( environment == AgreementData.PRODUCTION ) {
            ViewUtils.setText(binding.nameField, finalUrl.getHost());
        } else {
            ViewUtils.setText(binding.nameField, finalUrl.getHost() + "?" + finalUrl.getQuery());
        }
    }

    /**
     * Reads nameField, turns the text into an https address, stores that address without its query
     * as pageUri and its expert parameter as environment, then reports to the listener. Empty text
     * or a missing binding clears pageUri and falls back to PRODUCTION.
     */
    public static void submitSettings(final View src, final SettingsFragment fragment) {
        final Uri newUrl;
        final RoleSelectionBinding binding = fragment.binding;
        if ( binding != null ) {
            final String text = EditTextHelper.getText(binding.nameField);
            if (!TextUtils.isEmpty(text)) {
                // The entered address is always used over https.
                final Uri parsedUri = Uri.parse(text.indexOf("://") < 0 ? String.format("https://%s", text) : text);
                final Uri.Builder builder = parsedUri.buildUpon();
                builder.scheme("https");
                newUrl = builder.build();
            } else {
                newUrl = null;
            }
        } else {
            newUrl = null;
        }

        if ( newUrl != null ) {
            fragment.setPageUri(newUrl.buildUpon().clearQuery().build());
            fragment.setEnvironment(AgreementData.parse(newUrl.getQueryParameter(EXPERT_PARAM), AgreementData.PRODUCTION));
        } else {
            fragment.setPageUri(null);
            fragment.setEnvironment(AgreementData.PRODUCTION);
        }

        final Uri url = fragment.pageUri;
        String host = null;
        if ( url != null ) host = url.getHost();
        // The callback always gets a non-null host, which is empty when no address is stored or
        // the address has no host.
        if ( host == null ) host = "";

        final ResultCallback listener = Utilities.unwrapObject(fragment.listener2);
        if ( listener != null ) {
            // The argument order is fragment, host, environment, tertiary, primary, secondary,
            // which differs from the field order; keep it in step with ResultCallback.
            listener.onResult(fragment, host, fragment.environment, fragment.tertiaryEnabled, fragment.primaryEnabled, fragment.secondaryEnabled);
        }
    }

    public static void refreshPrimaryRadios(final SettingsFragment fragment, final RoleSelectionBinding binding) {
        // When primaryEnabled (AR) is true, optionFive is checked and optionFour is not.
        setRadioPair(binding.getRoot().getContext(), binding.optionFive, binding.optionFour, fragment.primaryEnabled);
    }

    public static void refreshSecondaryRadios(final SettingsFragment fragment, final RoleSelectionBinding binding) {
        // When secondaryEnabled (see-through) is true, teacherButton is checked and studentButton is not.
        setRadioPair(binding.getRoot().getContext(), binding.teacherButton, binding.studentButton, fragment.secondaryEnabled);
    }

    public static void refreshTertiaryRadios(final SettingsFragment fragment, final RoleSelectionBinding binding) {
        // When tertiaryEnabled (media privacy) is true, optionSix is checked and parentButton is not.
        setRadioPair(binding.getRoot().getContext(), binding.optionSix, binding.parentButton, fragment.tertiaryEnabled);
    }

    /**
     * Does nothing when the value is unchanged and redraws the radios only while the view is
     * loaded and bound; otherwise the new value appears when i0 next redraws.
     */
    public final void setTertiaryEnabled(final boolean tertiaryEnabled) {
        if ( this.tertiaryEnabled != tertiaryEnabled ) {
            this.tertiaryEnabled = tertiaryEnabled;
            if ( isViewLoaded() ) {
                final RoleSelectionBinding binding = this.binding;
                if ( binding != null ) refreshTertiaryRadios(this, binding);
            }
        }
    }

    public final void setSecondaryEnabled(final boolean secondaryEnabled) {
        if ( this.secondaryEnabled != secondaryEnabled ) {
            this.secondaryEnabled = secondaryEnabled;
            if ( isViewLoaded() ) {
                final RoleSelectionBinding binding = this.binding;
                if ( binding != null ) refreshSecondaryRadios(this, binding);
            }
        }
    }

    public final boolean isTertiaryEnabled() {
        return tertiaryEnabled;
    }

    public final Uri getPageUri() {
        return pageUri;
    }

    /**
     * Objects.equals is used, so setting an equal address, or null twice, does not redraw the
     * label.
     */
    public final void setPageUri(final Uri uri) {
        if ( !Objects.equals(this.pageUri, uri) ) {
            this.pageUri = uri;
            if ( isViewLoaded() ) {
                final RoleSelectionBinding binding = this.binding;
                if ( binding != null ) updateUrlLabel(this, binding);
            }
        }
    }

    /**
     * Both this setter and setPageUri redraw the same label, because it shows the address and the
     * environment together.
     */
    public final void setEnvironment(final AgreementData source) {
        if ( this.environment != source ) {
            this.environment = source;
            if ( isViewLoaded() ) {
                final RoleSelectionBinding binding = this.binding;
                if ( binding != null ) updateUrlLabel(this, binding);
            }
        }
    }

    /**
     * Each of the three inset callbacks widens the root layout's bottom, left and right margins to
     * at least inset plus content padding and returns true; none of them shrinks a margin, which
     * is left to applyComposerPadding.
     */
    @Override
    public final boolean onComposerState(final Insets insets) {
        if ( this.binding != null ) {
            final ConstraintLayout view = this.binding.rootLayout;
            ViewUtils.applyLayoutParams(view, ViewGroup.MarginLayoutParams.class, new MarginConsumer(this, view, insets, 2));
        }
        return true;
    }

    @Override
    public final boolean onSendState(final Insets insets) {
        if ( this.binding != null ) {
            final ConstraintLayout view = this.binding.rootLayout;
            ViewUtils.applyLayoutParams(view, ViewGroup.MarginLayoutParams.class, new MarginConsumer(this, view, insets, 2));
        }
        return true;
    }

    @Override
    public final boolean onFocusState(final Insets insets) {
        if ( this.binding != null ) {
            final ConstraintLayout view = this.binding.rootLayout;
            ViewUtils.applyLayoutParams(view, ViewGroup.MarginLayoutParams.class, new MarginConsumer(this, view, insets, 2));
        }
        return true;
    }

    @Override
    public final String getScreenName() {
        return "SettingsFragment";
    }

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // The binding is kept for the life of the view, and every other method checks it before
        // touching views.
        this.binding = DataBindingUtil.inflate(inflater, R.layout.settings_fragment, container, false);
        return this.binding.getRoot();
    }

    @Override
    public final void W() {
        // Cleared before delegating, so setters and inset callbacks that run afterwards find no
        // binding and skip view work.
        this.binding = null;
        super.W();
    }

    @Override
    public final void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final RoleSelectionBinding binding = this.binding;
        // Fails at once if no binding was created in onCreateView.
        Objects.requireNonNull(binding);
        // One weak reference is shared by every listener, so the buttons do not keep this fragment
        // alive.
        final WeakReference<SettingsFragment> weak = new WeakReference<>(this);
        binding.nameLabel.setText(String.format(A(R.string.options_server_host_title), A(R.string.app_name)));
        // The role group and label are hidden here; the third group follows
        // FeatureFlags.THIRD_GROUP_ENABLED.
        ViewUtils.setVisibility(binding.roleGroup, View.GONE);
        ViewUtils.setVisibility(binding.roleLabel, View.GONE);
        final int tertiaryVisibility = FeatureFlags.THIRD_GROUP_ENABLED ? View.VISIBLE : View.GONE;
        ViewUtils.setVisibility(binding.groupThird, tertiaryVisibility);
        ViewUtils.setVisibility(binding.labelThird, tertiaryVisibility);
        // Buttons that share a setting are studentButton and teacherButton (10, 9), parentButton
        // and optionSix (7, 8), and optionFour and optionFive (11, 12).
        ViewUtils.setClickListener(binding.studentButton, new FragmentClickListener(weak, 10));
        ViewUtils.setClickListener(binding.parentButton, new FragmentClickListener(weak, 7));
        ViewUtils.setClickListener(binding.teacherButton, new FragmentClickListener(weak, 9));
        ViewUtils.setClickListener(binding.optionFour, new FragmentClickListener(weak, 11));
        ViewUtils.setClickListener(binding.optionFive, new FragmentClickListener(weak, 12));
        ViewUtils.setClickListener(binding.optionSix, new FragmentClickListener(weak, 8));
        ViewUtils.setClickListener(binding.nextButton, new FragmentClickListener(weak, 13));
    }

    @Override
    public final void applyTheme(final View view) {
        super.applyTheme(view);
        final Context context = view.getContext();
        final ThemeManager theme = ThemeManager.getInstance();
        final RoleSelectionBinding binding = this.binding;
        // Needs a live binding, so this must not run before onCreateView or after W has cleared
        // it.
        Objects.requireNonNull(binding);

        final Integer backgroundColor = LayoutResourcesFactory.getBackgroundColor(context);
        final Integer buttonTextColor = LayoutResourcesFactory.getButtonTextColor(context);
        final Integer textColor = LayoutResourcesFactory.getTextColor(context);
        final Integer titleTextColor = LayoutResourcesFactory.getTitleTextColor(context);

        ViewUtils.setBackgroundColor(view, backgroundColor);
        ViewUtils.setBackground(binding.rootLayout, theme.getRootBackground(context));

        ViewUtils.setImage(binding.roleImage, theme.getImageDrawable(context));

        ViewUtils.setTextColor(binding.roleLabel, textColor);
        ViewUtils.setTextColor(binding.labelSecond, textColor);
        ViewUtils.setTextColor(binding.nameLabel, textColor);

        ViewUtils.setTextColor(binding.footerLabel, titleTextColor);

        // setRadioPair overrides this colour whenever it runs afterwards, greying the unchecked
        // button of each pair.
        ViewUtils.setTextColor(binding.studentButton, buttonTextColor);
        ViewUtils.setBackground(binding.studentButton, theme.getRadioBackground(context, false, true));

        ViewUtils.setTextColor(binding.parentButton, buttonTextColor);
        ViewUtils.setBackground(binding.parentButton, theme.getRadioBackground(context, true, false));

        ViewUtils.setTextColor(binding.teacherButton, buttonTextColor);
        ViewUtils.setBackground(binding.teacherButton, theme.getRadioBackground(context, true, false));

        ViewUtils.setTextColor(binding.optionFour, buttonTextColor);
        ViewUtils.setBackground(binding.optionFour, theme.getRadioBackground(context, false, true));

        ViewUtils.setTextColor(binding.optionFive, buttonTextColor);
        ViewUtils.setBackground(binding.optionFive, theme.getRadioBackground(context, false, true));

        ViewUtils.setTextColor(binding.optionSix, buttonTextColor);
        ViewUtils.setBackground(binding.optionSix, theme.getRadioBackground(context, true, false));

        ViewUtils.setTextColor(binding.nextButton, buttonTextColor);
        ViewUtils.setBackground(binding.nextButton, theme.getButtonBackground(context));
    }

    @Override
    public final void applyComposerPadding() {
        // Sets the root layout's margins back to the bare content padding on all four sides,
        // removing what the inset callbacks added.
        if ( this.binding != null ) {
            final ConstraintLayout view = this.binding.rootLayout;
            ViewUtils.applyLayoutParams(view, ViewGroup.MarginLayoutParams.class, new MarginResetConsumer(this, view, 2));
        }
    }

    @Override
    public final void i0() {
        // Redraws all three radio pairs and the address label from the fields, so values set while
        // no view was loaded show up once this runs; the binding is checked before each step.
        super.i0();
        if ( this.binding != null ) refreshPrimaryRadios(this, this.binding);
        if ( this.binding != null ) refreshTertiaryRadios(this, this.binding);
        if ( this.binding != null ) refreshSecondaryRadios(this, this.binding);
        if ( this.binding != null ) {
            updateUrlLabel(this, this.binding);
        }
    }

    @Override
    public final void setNavigationVisible(final boolean visible) {
        // The visible argument is ignored: navigation is hidden while expert mode is active, and
        // otherwise the superclass is not called, so its current state stays as it is.
        if ( PersistenceStore.isExpertModeActive() ) {
            super.setNavigationVisible(false);
        }
    }

    public final void setPrimaryEnabled(final boolean primaryEnabled) {
        if ( this.primaryEnabled != primaryEnabled ) {
            this.primaryEnabled = primaryEnabled;
            if ( isViewLoaded() ) {
                final RoleSelectionBinding binding = this.binding;
                if ( binding != null ) refreshPrimaryRadios(this, binding);
            }
        }
    }

    public final void setListener(final ResultCallback callback) {
        // Replaces any earlier listener, and only a weak reference to the new one is kept.
        this.listener2 = Utilities.weakWrapObject(callback);
    }
}
