/*
 * Shows a rating screen with four buttons: three send a rating and close the screen, and the
 * fourth only closes it. onCreateView inflates the binding that every other method reads, and W
 * clears it. The inset and padding handlers therefore check for null, while onViewCreated and
 * applyTheme require the binding to be present. Each button gets a ClickHandler that holds a weak
 * reference to the fragment and its rating, and it also gets a command text when voice commands
 * are enabled. Inset callbacks only grow the root's start, end and bottom padding, while
 * applyComposerPadding resets all four sides to the content padding.
 */
package com.dorvano.client.layout.fragments.customer;

import androidx.core.graphics.Insets;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;

import com.dorvano.client.R;
import com.dorvano.client.layout.LayoutResourcesFactory;
import com.dorvano.client.layout.ThemeManager;
import com.dorvano.data.AssistanceFeedback;
import com.dorvano.roots.AppContext;

import startup.AppStartup;
import app.chat.expert.IndicatorFragment;
import helpers.ChatInputHandler;
import utils.FeatureFlags;
import utils.ResourceUtils;
import utils.ViewUtils;

import java.lang.ref.WeakReference;
import java.util.Objects;

import voice.TextFormatter;

public class AssistanceFeedbackFragment extends IndicatorFragment {

    /**
     * Set in onCreateView and cleared in W, so it is null whenever no view exists.
     */
    private com.dorvano.client.databinding.CustomerAssistanceFeedbackFragmentBinding binding;

    @Override
    public final boolean onSendState(final Insets windowInsets) {
        final com.dorvano.client.databinding.CustomerAssistanceFeedbackFragmentBinding binding = this.binding;
        // Without a view there is nothing to pad, and true is still returned.
        if (binding == null) {
            return true;
        }

        final View view = binding.getRoot();
        final Context context = view.getContext();
        final int contentPadding = getContentPadding(context);
        // Each side becomes the larger of its current padding and the content padding plus the
        // inset, so padding can only grow here. With content padding 16 and a bottom inset of 48,
        // a bottom padding of 16 becomes 64, and a later call with inset 0 keeps 64 because
        // max(64, 16) is 64.
        final int bottom = Math.max(view.getPaddingBottom(), contentPadding + windowInsets.bottom) ;
        final int start = Math.max(view.getPaddingLeft(), contentPadding + windowInsets.left) ;
        final int end = Math.max(view.getPaddingRight(), contentPadding + windowInsets.right) ;
        // Top padding is kept as is, so a top inset has no effect.
        view.setPadding(start, view.getPaddingTop(), end, bottom);

        return true;
    }

    /**
     * Applies the same grow-only padding rule as onSendState.
     */
    @Override
    public final boolean onComposerState(final Insets windowInsets) {
        final com.dorvano.client.databinding.CustomerAssistanceFeedbackFragmentBinding binding = this.binding;
        if (binding == null) {
            return true;
        }

        final View view = binding.getRoot();
        final Context context = view.getContext();
        final int contentPadding = getContentPadding(context);
        final int bottom = Math.max(view.getPaddingBottom(), contentPadding + windowInsets.bottom) ;
        final int start = Math.max(view.getPaddingLeft(), contentPadding + windowInsets.left) ;
        final int end = Math.max(view.getPaddingRight(), contentPadding + windowInsets.right) ;
        view.setPadding(start, view.getPaddingTop(), end, bottom);

        return true;
    }

    @Override
    public final String getScreenName() {
        return "CustomerAssistanceFeedbackFragment";
    }

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Inflated with attachToParent false, so the container adds the returned root itself.
        this.binding = (com.dorvano.client.databinding.CustomerAssistanceFeedbackFragmentBinding) DataBindingUtil.inflate(inflater,
                R.layout.customer_assistance_feedback_fragment, container, false);

        return this.binding.getRoot();
    }

    @Override
    public final void W() {
        // The binding is dropped before delegating to super.W(), so the null-checking handlers in
        // this class do nothing from here on.
        this.binding = null;

        super.W();
    }

    public final ChatInputHandler getToolbarConfig() {
        AppContext.getInstance();
        AppStartup.getInstance();
        return null;
    }

    @Override
    public final void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // TextFormatter.prepare is called only when the voiceCommandsEnabled flag is set, and
        // bindFeedbackButton checks the same flag.
        if (FeatureFlags.voiceCommandsEnabled) {
            TextFormatter.prepare(view);
        }

        // Throws NullPointerException if onCreateView has not set the binding.
        final com.dorvano.client.databinding.CustomerAssistanceFeedbackFragmentBinding binding = Objects.requireNonNull(this.binding);
        // The rating sent is AssistanceFeedback.BAD for veryBadButton, NEUTRAL for badButton and GOOD
        // for goodButton.
        this.bindFeedbackButton(binding.veryBadButton, R.string.voice_command_assistance_feedback_very_bad, AssistanceFeedback.BAD);
        this.bindFeedbackButton(binding.goodButton, R.string.voice_command_assistance_feedback_good, AssistanceFeedback.GOOD);
        this.bindFeedbackButton(binding.badButton, R.string.voice_command_assistance_feedback_bad, AssistanceFeedback.NEUTRAL);
        // The skip button passes a null rating, so its click sends nothing and only closes the
        // screen.
        this.bindFeedbackButton(binding.skipButton, R.string.general_skip, null);
    }

    @Override
    public final void configure(final Context context, final ChatInputHandler listener) {
        super.configure(context, listener);

        new WeakReference<>(AssistanceFeedbackFragment.this);
        context.getString(R.string.voice_command_assistance_feedback_very_bad);
        new WeakReference<>(AssistanceFeedbackFragment.this);
        context.getString(R.string.voice_command_assistance_feedback_bad);
        new WeakReference<>(AssistanceFeedbackFragment.this);
        context.getString(R.string.voice_command_assistance_feedback_good);
        new WeakReference<>(AssistanceFeedbackFragment.this);
        context.getString(R.string.general_skip);
    }

    @Override
    public final void applyTheme(final View rootView) {
        super.applyTheme(rootView);

        final com.dorvano.client.databinding.CustomerAssistanceFeedbackFragmentBinding binding = Objects.requireNonNull(this.binding);
        final Context context = rootView.getContext();

        final ThemeManager theme = ThemeManager.getInstance();
        ViewUtils.setImage(binding.headerView, theme.getHeaderDrawable(context));
        ViewUtils.setBackgroundColor(rootView, LayoutResourcesFactory.getBackgroundColor(context));
        ViewUtils.setDrawable(binding.iconView, theme.getIconDrawable(context));

        // Only the three rating buttons get drawables: red for veryBad, green for good and yellow
        // for bad. The skip button is styled only through its text color below.
        ViewUtils.setDrawable(binding.veryBadButton, ResourceUtils.getDrawable(context, R.drawable.assistance_feedback_red, false));
        ViewUtils.setDrawable(binding.goodButton, ResourceUtils.getDrawable(context, R.drawable.assistance_feedback_green, false));
        ViewUtils.setDrawable(binding.badButton, ResourceUtils.getDrawable(context, R.drawable.assistance_feedback_yellow, false));
        final Integer textColor = LayoutResourcesFactory.getTextColor(context);
        ViewUtils.setTextColor(binding.titleLabel, textColor);
        ViewUtils.setTextColor(binding.skipButton, textColor);
    }

    @Override
    public final void applyComposerPadding() {
        final com.dorvano.client.databinding.CustomerAssistanceFeedbackFragmentBinding binding = this.binding;
        if (binding == null) {
            return;
        }

        final View view = binding.getRoot();
        final Context context = view.getContext();
        final int padding = getContentPadding(context);
        // Unlike the inset handlers, this sets all four sides, including top, straight to the
        // content padding, which undoes any growth they made.
        view.setPadding(padding, padding, padding, padding);
    }

    public final void bindFeedbackButton(final View button, final int stringResourceId, final AssistanceFeedback rating) {
        // The weak reference keeps the click listener from holding the fragment strongly, and
        // ClickHandler does nothing once the fragment is gone.
        final WeakReference<AssistanceFeedbackFragment> self = new WeakReference<>(AssistanceFeedbackFragment.this);
        // Mode 0 selects ClickHandler's feedback branch, which sends the rating when it is not
        // null and then closes the screen.
        button.setOnClickListener(new ClickHandler(self, 0, rating));

        if (FeatureFlags.voiceCommandsEnabled) {
            // The string returned by A for the resource id is handed to TextFormatter.setCommand
            // for this button.
            final String feedbackText = A(stringResourceId);

            TextFormatter.setCommand(button, feedbackText, null);
        }
    }
}
