/*
 * Shows the end-of-call rating screen: a skip control plus a pluggable RatingToolset that supplies
 * the rating buttons. Skip taps, the skip voice command, rating taps and rating voice commands all
 * end in rateAndDismiss. It passes one of the FEEDBACK_ codes to the listener's onConnectionEnd.
 * The toolset comes once per fragment from the overridable newRatingToolset factory. It is then
 * asked to wire its buttons in onPrepareLayout, to register phrases in onPrepareVoiceCommands and
 * to restyle in onUpdateLayout. Every callback captures the fragment weakly and does nothing once
 * it has been collected.
 */
package com.dorvano.client.layout.fragments.customer;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvano.client.R;
import com.dorvano.client.application.AppGlobals;
import com.dorvano.client.application.WearML;
import com.dorvano.client.layout.LayoutResourcesFactory;
import com.dorvano.client.layout.OnActyFragmentsListener;
import com.dorvano.client.layout.fragments.Fragment;
import com.dorvano.utilities.Views;
import com.dorvano.utilities.VoiceCommandDispatcher;
import com.jackfelle.jfkit.utilities.Utilities;

import java.lang.ref.WeakReference;

public class CustomerAssistanceFeedbackFragment extends Fragment {

    /**
     * These numbers are what the listener receives, so renumbering them changes the values
     * reported on connection end.
     */
    private static final int FEEDBACK_SKIPPED = 0;            // Nothing selected, or skip selected
    private static final int FEEDBACK_BAD = 1;                // The call went bad
    private static final int FEEDBACK_NEUTRAL = 2;            // The call went neither good, nor bad
    private static final int FEEDBACK_GOOD = 3;               // The call went good

    // <editor-fold desc="UI">

    /** The logo to display on the fragment screens background. */
    private WeakReference<ImageView> _backgroundLogoImageView;

    protected ImageView getBackgroundLogoImageView() {
        return Utilities.unwrapObject(_backgroundLogoImageView);
    }

    protected void setBackgroundLogoImageView(final ImageView imageView) {
        _backgroundLogoImageView = Utilities.weakWrapObject(imageView);
    }

    /** The toolset used to rate the call. */
    private final RatingToolset _toolset = newRatingToolset();

    protected RatingToolset getToolset() {
        return _toolset;
    }
    // </editor-fold>

    // <editor-fold desc="Lifecycle">

    public CustomerAssistanceFeedbackFragment() {
        setFullScreen(true);
    }

    /**
     * Plain construction with no arguments bundle; all state is set up in the constructor and
     * lifecycle callbacks.
     */
    public static CustomerAssistanceFeedbackFragment newInstance() {
        CustomerAssistanceFeedbackFragment fragment = new CustomerAssistanceFeedbackFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_connection_end, container, false);
    }
    // </editor-fold>

    // <editor-fold desc="Views">
    protected boolean isSkipButtonEnabled() {
        // Returns false when the view is gone or has no btn_skip. The skip voice command checks
        // this, so spoken skip follows the button's enabled state.
        final View view = getView();
        if(view == null) {
            return false;
        }

        TextView textView = (TextView) view.findViewById(R.id.btn_skip);
        return (textView != null && textView.isEnabled());
    }

    protected void rateAndDismiss(final int feedback) {
        // Only reports the code. With no listener attached the choice is discarded and the screen
        // stays as it is.
        final OnActyFragmentsListener listener = getListener();

        if(listener != null) {
            listener.onConnectionEnd(feedback);
        }
    }

    /**
     * Override point for a different rating layout; called from the field initializer above.
     */
    protected RatingToolset newRatingToolset() {
        return new ActyRatingToolset();
    }

    @Override
    protected void onPrepareLayout(View view, Bundle savedInstanceState) {
        super.onPrepareLayout(view, savedInstanceState);

        // Hide the WearML help on smart glasses
        if (AppGlobals.SMARTGLASSES_WEARML_READY) {
            WearML.hideHelp(view);
        }

        // The toolset wires its rating buttons before the skip button is hooked up.
        getToolset().prepareLayout(this, view);
        setBackgroundLogoImageView((ImageView)view.findViewById(R.id.background_logo));

        final WeakReference<CustomerAssistanceFeedbackFragment> weakThis = new WeakReference<>(this);
        final TextView skipButton = (TextView) view.findViewById(R.id.btn_skip);
        Views.setOnViewClickListener(skipButton, (View v) -> {
            CustomerAssistanceFeedbackFragment fragment = weakThis.get();
            if(fragment != null) {
                fragment.rateAndDismiss(FEEDBACK_SKIPPED);
            }
        });

        // This WearML registration is tied to the skip view itself, separate from the dispatcher
        // command registered in onPrepareVoiceCommands.
        if (AppGlobals.SMARTGLASSES_WEARML_READY) {
            WearML.registerVoiceCommand(skipButton, getString(R.string.general_skip));
        }
    }

    @Override
    protected void onPrepareVoiceCommands(VoiceCommandDispatcher dispatcher) {
        super.onPrepareVoiceCommands(dispatcher);

        // Skip
        final WeakReference<CustomerAssistanceFeedbackFragment> weakThis = new WeakReference<>(this);
        // The phrase is the same skip string used for WearML, but this route also requires the
        // skip button to be enabled.
        dispatcher.registerCommand(getString(R.string.general_skip), () -> {
            CustomerAssistanceFeedbackFragment fragment = weakThis.get();
            if(fragment != null && fragment.isSkipButtonEnabled()) {
                fragment.rateAndDismiss(FEEDBACK_SKIPPED);
            }
        });

        // Rating toolset
        getToolset().prepareVoiceCommands(this, dispatcher);
    }

    @Override
    protected void onUpdateLayout(View view) {
        super.onUpdateLayout(view);

        Context context = view.getContext();
        LayoutResourcesFactory f = LayoutResourcesFactory.getSharedInstance();
        final Integer backgroundColor = getBackgroundColor(f, context);
        final Integer textColor = getTextColor(f, context);
        final ImageView backgroundLogoImage = getBackgroundLogoImageView();

        // The dark background logo is used on this screen, and the title and skip text share one
        // text colour.
        Views.setImageDrawable(backgroundLogoImage, f.getBackgroundLogoDark(context));
        Views.setViewBackground(view, backgroundColor);
        Views.setTextColor((TextView) view.findViewById(R.id.title_label), textColor);
        Views.setTextColor((TextView) view.findViewById(R.id.btn_skip), textColor);

        // Toolset styling runs last, after the fragment's own colours.
        getToolset().updateLayout(view);
    }

    @Override
    protected boolean isVoiceCommandDispatcherNeeded() {
        return true;
    }

    //</editor-fold>

    // <editor-fold desc="Types">
    public static interface RatingToolset {
        void prepareLayout(CustomerAssistanceFeedbackFragment self, View view);
        void updateLayout(View view);

        void prepareVoiceCommands(CustomerAssistanceFeedbackFragment self, VoiceCommandDispatcher dispatcher);
    }

    /**
     * Maps three image buttons to codes: btn_down to FEEDBACK_BAD, btn_middle to FEEDBACK_NEUTRAL
     * and btn_up to FEEDBACK_GOOD.
     */
    public static class ActyRatingToolset implements RatingToolset {

        @Override
        public void prepareLayout(CustomerAssistanceFeedbackFragment self, View view) {
            final WeakReference<CustomerAssistanceFeedbackFragment> weakThis = new WeakReference<>(self);

            // The three buttons are used without null checks here, so the layout must contain
            // btn_down, btn_middle and btn_up. updateLayout, by contrast, tolerates their absence.
            final ImageButton btnDown = (ImageButton) view.findViewById(R.id.btn_down);
            btnDown.setOnClickListener((View v) -> {
                CustomerAssistanceFeedbackFragment fragment = weakThis.get();
                if(fragment != null) {
                    fragment.rateAndDismiss(FEEDBACK_BAD);
                }
            });

            final ImageButton btnMiddle = (ImageButton) view.findViewById(R.id.btn_middle);
            btnMiddle.setOnClickListener((View v) -> {
                CustomerAssistanceFeedbackFragment fragment = weakThis.get();
                if(fragment != null) {
                    fragment.rateAndDismiss(FEEDBACK_NEUTRAL);
                }
            });

            final ImageButton btnUp = (ImageButton) view.findViewById(R.id.btn_up);
            btnUp.setOnClickListener((View v) -> {
                CustomerAssistanceFeedbackFragment fragment = weakThis.get();
                if(fragment != null) {
                    fragment.rateAndDismiss(FEEDBACK_GOOD);
                }
            });

            if (AppGlobals.SMARTGLASSES_WEARML_READY) {
                // The very_bad phrase goes with FEEDBACK_BAD and the bad phrase with
                // FEEDBACK_NEUTRAL; keep these pairings identical to prepareVoiceCommands so
                // speaking and tapping give the same code.
                WearML.registerVoiceCommand(btnDown, self.getString(R.string.voice_command_assistance_feedback_very_bad));
                WearML.registerVoiceCommand(btnMiddle, self.getString(R.string.voice_command_assistance_feedback_bad));
                WearML.registerVoiceCommand(btnUp, self.getString(R.string.voice_command_assistance_feedback_good));
            }
        }

        @Override
        public void prepareVoiceCommands(CustomerAssistanceFeedbackFragment self, VoiceCommandDispatcher dispatcher) {
            // Uses the same phrase-to-code pairing as the WearML registrations in prepareLayout.
            final WeakReference<CustomerAssistanceFeedbackFragment> weakThis = new WeakReference<>(self);

            dispatcher.registerCommand(self.getString(R.string.voice_command_assistance_feedback_very_bad), () -> {
                CustomerAssistanceFeedbackFragment fragment = weakThis.get();
                if (fragment != null) {
                    fragment.rateAndDismiss(FEEDBACK_BAD);
                }
            });

            dispatcher.registerCommand(self.getString(R.string.voice_command_assistance_feedback_bad), () -> {
                CustomerAssistanceFeedbackFragment fragment = weakThis.get();
                if (fragment != null) {
                    fragment.rateAndDismiss(FEEDBACK_NEUTRAL);
                }
            });

            dispatcher.registerCommand(self.getString(R.string.voice_command_assistance_feedback_good), () -> {
                CustomerAssistanceFeedbackFragment fragment = weakThis.get();
                if (fragment != null) {
                    fragment.rateAndDismiss(FEEDBACK_GOOD);
                }
            });
        }

        @Override
        public void updateLayout(View view) {
            Context context = view.getContext();
            // The rating container is made visible on every update if the layout has one.
            View v = view.findViewById(R.id.acty_rating_layout);
            if (v != null) {
                v.setVisibility(View.VISIBLE);
            }

            // Each button's background comes from the shared factory's bad, neutral and good
            // drawables. A button missing from the layout is skipped.
            LayoutResourcesFactory f = LayoutResourcesFactory.getSharedInstance();
            final ImageButton btnDown = (ImageButton) view.findViewById(R.id.btn_down);
            if (btnDown != null) {
                Views.setViewBackground(btnDown, f.getAssistanceFeedbackBad(context));
            }

            final ImageButton btnMiddle = (ImageButton) view.findViewById(R.id.btn_middle);
            if (btnMiddle != null) {
                Views.setViewBackground(btnMiddle, f.getAssistanceFeedbackNeutral(context));
            }

            final ImageButton btnUp = (ImageButton) view.findViewById(R.id.btn_up);
            if (btnUp != null) {
                Views.setViewBackground(btnUp, f.getAssistanceFeedbackGood(context));
            }
        }
    }
    //</editor-fold>
}
