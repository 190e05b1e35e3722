/*
 * Shows a customer's queue screen: a company name, a queue title, a queue message that may name a
 * target, a pause notice while paused, and a stop button. Callers push state in through the
 * setters. Each setter ignores an equal value, stores a new one, and redraws at once only when the
 * view and binding exist. onStart redraws from the stored fields, so changes made while there was
 * no view still appear. All drawing goes through the two static update methods, which read the
 * fragment's fields and write into the binding passed in.
 */
package com.dorvano.client.layout.fragments.customer;

import com.dorvano.client.layout.ViewLifecycleListener;
import androidx.core.graphics.Insets;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;

import app.dispatch.CallbackRouter;
import app.chat.expert.IndicatorFragment;
import startup.AppStartup;
import helpers.ChatInputHandler;
import utils.FeatureFlags;
import utils.ViewUtils;
import voice.TextFormatter;

import com.dorvano.client.R;
import com.dorvano.client.databinding.CustomerAssistanceQueueFragmentBinding;
import com.dorvano.client.layout.ThemeManager;
import com.dorvano.client.layout.LayoutResourcesFactory;
import com.dorvano.client.layout.activities.CustomerActivity;
import com.dorvano.client.layout.adapters.viewholders.chat.room.ChatRoomClickListener;
import com.dorvano.data.AssistanceQueueExpert;
import com.dorvano.data.Company;
import com.dorvano.data.SessionData;
import com.dorvano.roots.AppContext;
import com.jackfelle.jfkit.utilities.Utilities;

import java.lang.ref.WeakReference;
import java.util.Locale;
import java.util.Objects;

public class CustomerAssistanceQueueFragment extends IndicatorFragment {
    /**
     * Held weakly so the fragment does not keep the activity alive; connectToActivity does nothing
     * once it has been cleared.
     */
    private WeakReference<CustomerActivity> activityRef;
    /**
     * Set in onCreateView and cleared in onDestroyView, so every use outside view callbacks checks
     * it for null first.
     */
    private CustomerAssistanceQueueFragmentBinding binding;
    private Company company;
    /**
     * When true, the pause title and text replace the queue title and text.
     */
    private boolean paused;
    /**
     * Its targetName is the first choice for the name shown in the queue message.
     */
    private SessionData queueState;
    /**
     * Its display name is the fallback when the queue state gives no target name.
     */
    private AssistanceQueueExpert session;

    /**
     * A null company clears the text, since null is passed through instead of a name.
     */
    public static void updateCompanyName(CustomerAssistanceQueueFragment fragment, CustomerAssistanceQueueFragmentBinding binding) {
        TextView viewVar = binding.companyNameText;
        Company company2 = fragment.company;
        ViewUtils.setText(viewVar, company2 != null ? company2.name : null);
    }

    /**
     * Each text view is null-checked, so the update still works if the binding lacks either one.
     */
    public static void updateQueueView(CustomerAssistanceQueueFragment fragment, CustomerAssistanceQueueFragmentBinding binding) {
        TextView queueText;
        if (fragment.paused) {
            TextView queueText2 = binding.queueText;
            if (queueText2 != null) {
                queueText2.setText(R.string.av_queue_pause_text);
            }
            queueText = binding.queueTitleText;
            if (queueText != null) {
                queueText.setText(R.string.av_queue_pause_title);
                // Returning here keeps the normal queue title and text from overwriting the pause
                // strings.
                return;
            }
            return;
        }
        queueText = binding.queueText;
        // An empty or null name selects the generic text; otherwise the name fills the targeted
        // format. For example, "Ana" becomes "ANA" there, upper-cased with the default locale.
        String name = fragment.getTargetName();
        ViewUtils.setText(queueText, TextUtils.isEmpty(name) ? fragment.getString(R.string.av_queue_text) : String.format(Locale.getDefault(), fragment.getString(R.string.av_queue_targeted_text), name.toUpperCase()));
        TextView queueText3 = binding.queueTitleText;
        if (queueText3 != null) {
            queueText3.setText(R.string.av_queue_title);
        }
    }

    public final void setActivity(CustomerActivity activity) {
        this.activityRef = Utilities.weakWrapObject(activity);
    }

    /**
     * Same pattern as the other setters: equal values are ignored, and with no view the new value
     * waits for onStart to draw it.
     */
    public final void setCompany(Company company2) {
        if (!Objects.equals(this.company, company2)) {
            this.company = company2;
            if (isViewAvailable() && this.binding != null) {
                updateCompanyName(this, this.binding);
            }
        }
    }

    /**
     * Redraws the queue view instead of a single field, because getTargetName reads the queue
     * state.
     */
    public final void setQueueState(SessionData state) {
        if (!Objects.equals(this.queueState, state)) {
            this.queueState = state;
            if (isViewAvailable() && this.binding != null) {
                updateQueueView(this, this.binding);
            }
        }
    }

    /**
     * Also redraws the queue view, because the session supplies the fallback target name.
     */
    public final void setSession(AssistanceQueueExpert expert) {
        if (!Objects.equals(this.session, expert)) {
            this.session = expert;
            if (isViewAvailable() && this.binding != null) {
                updateQueueView(this, this.binding);
            }
        }
    }

    public final void setPaused(boolean paused) {
        if (this.paused != paused) {
            this.paused = paused;
            if (isViewAvailable() && this.binding != null) {
                updateQueueView(this, this.binding);
            }
        }
    }

    /**
     * Resets the activity to this fragment before the company is handed on, and only if the
     * activity is still reachable.
     */
    public final void connectToActivity() {
        final CustomerActivity activity = Utilities.unwrapObject(this.activityRef);
        if (activity != null) {
            activity.resetToFragment(this);
            Utilities.ifLet(this.company, new CallbackRouter(this, 22, activity), null);
        }
    }

    /**
     * Prefers queueState.targetName. If that is null or empty it falls back to the session's
     * display name, and it returns null when neither is available.
     */
    public final String getTargetName() {
        String name;
        SessionData sessionData = this.queueState;
        if (sessionData != null) {
            name = sessionData.targetName;
        } else {
            name = null;
        }
        if (TextUtils.isEmpty(name)) {
            AssistanceQueueExpert assistanceQueueExpert = this.session;
            if (assistanceQueueExpert != null) {
                return assistanceQueueExpert.getDisplayName();
            }
            return null;
        }
        return name;
    }

    /**
     * Grows the left, right and bottom padding to at least content padding plus the inset, and
     * leaves the top alone. For example, with a content padding of 16, a left inset of 10 and a
     * current left of 0, the left becomes 26. A later, smaller inset never shrinks it.
     */
    @Override
    public final boolean onSendState(Insets insets) {
        if (this.binding != null) {
            View root = this.binding.getRoot();
            int pad = IndicatorFragment.getContentPadding(root.getContext());
            root.setPadding(Math.max(root.getPaddingLeft(), pad + insets.left), root.getPaddingTop(), Math.max(root.getPaddingRight(), pad + insets.right), Math.max(root.getPaddingBottom(), pad + insets.bottom));
        }
        return true;
    }

    @Override
    public final boolean onComposerState(Insets insets) {
        if (this.binding != null) {
            View root = this.binding.getRoot();
            int pad = IndicatorFragment.getContentPadding(root.getContext());
            root.setPadding(Math.max(root.getPaddingLeft(), pad + insets.left), root.getPaddingTop(), Math.max(root.getPaddingRight(), pad + insets.right), Math.max(root.getPaddingBottom(), pad + insets.bottom));
        }
        return true;
    }

    @Override
    public final String getFragmentName() {
        return "CustomerAssistanceQueueFragment";
    }

    public final ChatInputHandler getToolbarConfig() {
        AppContext.getInstance();
        AppStartup.getInstance();
        return null;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The binding is kept so the setters, onStart and applyTheme can reach the views.
        this.binding = DataBindingUtil.inflate(inflater, R.layout.customer_assistance_queue_fragment, container, false);
        return this.binding.getRoot();
    }

    @Override
    public final void onDestroyView() {
        // Dropping the binding lets the old view tree be freed and makes later setter calls skip
        // drawing.
        this.binding = null;
        super.onDestroyView();
    }

    @Override
    public final void onViewLoaded(View view, Bundle savedInstanceState) {
        super.onViewLoaded(view, savedInstanceState);
        // Fails fast if the view was loaded without a binding from onCreateView.
        Objects.requireNonNull(this.binding);
        final WeakReference<CustomerAssistanceQueueFragment> objRef = new WeakReference<CustomerAssistanceQueueFragment>(this);
        final View stopButton = this.binding.stopButton;
        // The click listener gets a weak reference, so a view that outlives the fragment does not
        // keep it alive.
        ViewUtils.setOnClickHandler(stopButton, new ChatRoomClickListener(objRef, 3));
        if (FeatureFlags.FOCUS_HIGHLIGHT_ENABLED) {
            stopButton.setOnFocusChangeListener(new FocusChangeHandler(0));
        }
        if (FeatureFlags.VOICE_COMMANDS_ENABLED) {
            TextFormatter.setLabel(stopButton, getString(R.string.voice_command_assistance_stop), null);
        }
    }

    @Override
    public final void configure(Context context, final ChatInputHandler handler) {
        super.configure(context, handler);
        final WeakReference<CustomerAssistanceQueueFragment> objRef = new WeakReference<CustomerAssistanceQueueFragment>(this);
        getString(R.string.voice_command_assistance_stop);
    }

    @Override
    public final void onResume() {
        // Gives the stop button focus each time the screen resumes, so it is the default target
        // for focus-based input.
        super.onResume();
        if (this.binding != null) {
            this.binding.stopButton.requestFocus();
        }
    }

    @Override
    public final void onStart() {
        // Draws from the stored fields because setters called while the view was absent only
        // stored their values.
        super.onStart();
        if (this.binding != null) {
            updateCompanyName(this, this.binding);
        }
        if (this.binding != null) {
            updateQueueView(this, this.binding);
        }
    }

    @Override
    public final void applyComposerPadding() {
        if (this.binding != null) {
            View root = this.binding.getRoot();
            int pad = IndicatorFragment.getContentPadding(root.getContext());
            root.setPadding(pad, pad, pad, pad);
        }
    }

    @Override
    public final void applyTheme(View view) {
        super.applyTheme(view);
        // Needs the binding, so this must run only while the view exists.
        Objects.requireNonNull(this.binding);
        Context context = view.getContext();
        ThemeManager theme = ThemeManager.getInstance();
        ViewUtils.setImage(this.binding.logoImage, theme.getLogo(context));
        ViewUtils.setBackgroundColor(view, LayoutResourcesFactory.getBackgroundColor(context));
        ViewUtils.setBackgroundImage(this.binding.backgroundImage, theme.getBackgroundImage(context));
        // One text colour is applied to all three labels.
        Integer textColor = LayoutResourcesFactory.getTextColor(context);
        ViewUtils.setTextColor(this.binding.companyNameText, textColor);
        ViewUtils.setTextColor(this.binding.queueText, textColor);
        ViewUtils.setTextColor(this.binding.queueTitleText, textColor);
    }
}
