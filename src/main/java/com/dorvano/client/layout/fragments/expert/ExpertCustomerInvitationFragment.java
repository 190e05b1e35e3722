/*
 * Builds and sends a customer invitation from a form with expiration, platform and visibility
 * spinners, two text fields and two buttons. The constructor restores each choice from
 * PersistenceManager. onViewCreated fills the spinners with labels in enum order, so that a
 * choice's ordinal is its spinner position, and wires listeners that hold the fragment only
 * through weak references. The static setters and onFocusChanged update the fragment's state,
 * write the new value through PersistenceManager.applyUpdate and resync the view when it is
 * loaded. sendInvitation and sendPhoneInvitation read the operator's name and web token from
 * ExpertCoreManager and hand a request built from the current choices to the network executor.
 */
package com.dorvano.client.layout.fragments.expert;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;

import com.dorvano.assistance.ActionBlock;
import com.dorvano.assistance.speech.ResponseHandler;
import com.dorvano.client.R;
import com.dorvano.client.databinding.SettingsFormBaseBinding;
import com.dorvano.client.layout.adapters.viewholders.chat.room.ChatRoomClickListener;
import com.dorvano.core.managers.ExpertCoreManager;
import com.dorvano.core.managers.SessionCallback;
import com.dorvano.data.Expert;
import com.dorvano.persistence.PersistenceManager;
import com.jackfelle.jfkit.data.Blocks;
import com.jackfelle.jfkit.utilities.Timers;
import com.jackfelle.jfkit.utilities.Utilities;

import api.ApiProvider;
import app.chat.expert.IndicatorFragment;
import dialogs.DialogButton;
import dialogs.Dialogs;
import app.dispatch.ExpertCallbackBinder;
import app.dispatch.LogTagSupplier;
import app.dispatch.Logger2;
import app.dispatch.ViewActionRouter;
import app.chat.requests.ExecutionTask;
import app.chat.requests.ExpertNetworkManager;
import app.chat.requests.MessagesFetchBlock;
import helpers.EditTextHelper;
import touch.TouchListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class ExpertCustomerInvitationFragment extends IndicatorFragment {
    /**
     * Delay in milliseconds between a text field losing focus, with no other field taking it, and
     * the callback that onFocusChanged schedules; a field gaining focus within this window cancels
     * that callback through cancelFocusTimer.
     */
    private static final int FOCUS_DELAY_MS = 300;

    /**
     * Set in onCreateView and cleared in onDestroyView, so every method and static helper checks
     * it for null before touching views.
     */
    private SettingsFormBaseBinding binding;
    /**
     * The three current choices are never null once the constructor ends, and each one's ordinal
     * is also the selected position of its spinner.
     */
    private RetentionPeriod expiration;
    private InvitationPlatform platform;
    private InvitationVisibility visibility;

    /**
     * Held weakly so that remembering the focused field never keeps a destroyed view alive;
     * onPause, clearFocus and both send methods unwrap it and clear that field's focus.
     */
    private WeakReference<EditText> focusedField;
    /**
     * Non-null only while a focus-loss callback is pending; cancelFocusTimer cancels it and resets
     * it to null.
     */
    private CountDownTimer focusTimer;

    @Override
    public final String getFragmentName() {
        return "ExpertCustomerInvitationFragment";
    }

    // The navigation stays hidden on this screen.
    @Override
    public final void setNavigationVisible(final boolean isVisible) {
        super.setNavigationVisible(false);
    }

    /**
     * Restores the three choices saved under the expert.customer_invitation keys. For each one,
     * the stored string is tested against every enum value with that enum's matcher and the first
     * match wins. A missing key, or a string that matches no value, leaves the first declared
     * constant: if the expiration key holds text that no RetentionPeriod matches, expiration
     * becomes RetentionPeriod.values()[0].
     */
    public ExpertCustomerInvitationFragment() {
        String expirationValue = PersistenceManager.getString("expert.customer_invitation.expiration");
        RetentionPeriod expiration = null;
        if(expirationValue != null) {
            for(RetentionPeriod value : RetentionPeriod.values()) {
                if(RetentionPeriod.matchesCode(expirationValue, value)) {
                    expiration = value;
                    break;
                }
            }
        }
        if(expiration == null) {
            // requireNonNull makes construction fail rather than leave a null choice, which later
            // code dereferences without checks.
            expiration = Utilities.getFirstArrayItem(RetentionPeriod.values());
            Objects.requireNonNull(expiration);
        }
        this.expiration = expiration;

        String platformValue = PersistenceManager.getString("expert.customer_invitation.platform");
        InvitationPlatform platform = null;
        if(platformValue != null) {
            for(InvitationPlatform value : InvitationPlatform.values()) {
                if(InvitationPlatform.matches(platformValue, value)) {
                    platform = value;
                    break;
                }
            }
        }
        if(platform == null) {
            platform = Utilities.getFirstArrayItem(InvitationPlatform.values());
            Objects.requireNonNull(platform);
        }
        this.platform = platform;

        String visibilityValue = PersistenceManager.getString("expert.customer_invitation.visibility");
        InvitationVisibility visibility = null;
        if(visibilityValue != null) {
            for(InvitationVisibility value : InvitationVisibility.values()) {
                if(InvitationVisibility.matchesValue(visibilityValue, value)) {
                    visibility = value;
                    break;
                }
            }
        }
        if(visibility == null) {
            visibility = Utilities.getFirstArrayItem(InvitationVisibility.values());
            Objects.requireNonNull(visibility);
        }
        this.visibility = visibility;
    }

    @Nullable
    @Override
    public final View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Inflated with attachToRoot false, so the fragment manager adds the returned root to the
        // container itself.
        this.binding = DataBindingUtil.inflate(inflater, R.layout.expert_customer_invitation_fragment, container, false);
        return this.binding.getRoot();
    }

    @Override
    public final void onViewCreated(@NonNull final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        SettingsFormBaseBinding binding = this.binding;
        if(binding == null) {
            return;
        }

        // The first field starts empty each time the view is created, while the second is refilled
        // from the saved phone prefix; onFocusChanged writes that field's text through applyUpdate
        // whenever it loses focus.
        binding.firstEditText.setText(null);
        binding.secondEditText.setText(PersistenceManager.getString("expert.customer_invitation.phone_prefix"));

        WeakReference<ExpertCustomerInvitationFragment> fragmentRef = new WeakReference<>(this);
        // The listeners hold the fragment only through the weak reference, so a view that outlives
        // the fragment does not retain it.
        binding.firstButton.setOnClickListener(new ChatRoomClickListener(fragmentRef, 27));
        binding.secondButton.setOnClickListener(new ChatRoomClickListener(fragmentRef, 28));

        Context context = getContext();
        if(context != null) {
            // Labels are added in values() order, so spinner position i is the value with ordinal
            // i; setSelection(ordinal) here and the values array handed to the listener both
            // depend on that order.
            RetentionPeriod[] values = RetentionPeriod.values();
            List<String> items = new ArrayList<>(values.length);
            for(RetentionPeriod value : values) {
                items.add(value.getLabel(context));
            }

            ArrayAdapter<String> adapter 
                = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, items);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            Spinner spinner = binding.firstSpinner;
            spinner.setAdapter(adapter);
            spinner.setSelection(this.expiration.ordinal());

            WeakReference<ExpertCustomerInvitationFragment> listenerRef = new WeakReference<>(this);
            spinner.setOnItemSelectedListener(new ExpirationSpinnerListener(this, values, listenerRef));
        }

        WeakReference<ExpertCustomerInvitationFragment> focusListenerRef = new WeakReference<>(this);
        // One focus listener serves both text fields and one touch listener serves all three
        // spinners.
        FocusListener focusListener = new FocusListener(1, focusListenerRef);
        binding.firstEditText.setOnFocusChangeListener(focusListener);
        binding.secondEditText.setOnFocusChangeListener(focusListener);

        WeakReference<ExpertCustomerInvitationFragment> touchListenerRef = new WeakReference<>(this);
        TouchListener touchListener = new TouchListener(1, touchListenerRef);
        binding.firstSpinner.setOnTouchListener(touchListener);
        binding.secondSpinner.setOnTouchListener(touchListener);
        binding.thirdSpinner.setOnTouchListener(touchListener);

        // The context is read again before each spinner block, so each block is skipped on its own
        // when the fragment has no context.
        context = getContext();
        if(context != null) {
            InvitationPlatform[] platforms = InvitationPlatform.values();
            List<String> items = new ArrayList<>(platforms.length);
            for(InvitationPlatform item : platforms) {
                items.add(context.getString(item.getLabelResId()));
            }

            ArrayAdapter<String> adapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, items);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            Spinner spinner = binding.secondSpinner;
            spinner.setAdapter(adapter);
            spinner.setSelection(this.platform.ordinal());

            WeakReference<ExpertCustomerInvitationFragment> listenerRef = new WeakReference<>(this);
            spinner.setOnItemSelectedListener(new WeakItemSelectedListener(this, platforms, listenerRef));
        }

        WeakReference<ExpertCustomerInvitationFragment> backRef = new WeakReference<>(this);
        binding.formLayout.setOnClickListener(new ChatRoomClickListener(backRef, 26));

        context = getContext();
        if(context != null) {
            InvitationVisibility[] visibilities = InvitationVisibility.values();
            List<String> items = new ArrayList<>(visibilities.length);
            for(InvitationVisibility visibility: visibilities) {
                items.add(context.getString(visibility.getLabelResId()));
            }

            ArrayAdapter<String> adapter 
                = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, items);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            Spinner spinner = binding.thirdSpinner;
            spinner.setAdapter(adapter);
            spinner.setSelection(this.visibility.ordinal());

            WeakReference<ExpertCustomerInvitationFragment> listenerRef = new WeakReference<>(this);
            spinner.setOnItemSelectedListener(new WeakVisibilitySpinnerListener(this, visibilities, listenerRef));
        }

        // With the APP platform the divider and the first and third rows are hidden; setPlatform
        // applies the same rule after a change, so the two places must stay in step.
        int visibility = View.VISIBLE;
        if(this.platform == InvitationPlatform.APP) {
            visibility = View.GONE;
        }

        binding.contentDivider.setVisibility(visibility);
        binding.firstRow.setVisibility(visibility);
        binding.thirdRow.setVisibility(visibility);
    }

    @Override
    public final void onPause() {
        // Clearing focus before pausing lets the focus-loss handling in onFocusChanged, including
        // saving the phone prefix, run while the view still exists.
        EditText focusedField = Utilities.unwrapObject(this.focusedField);
        if(focusedField != null) {
            focusedField.clearFocus();
        }

        super.onPause();
    }

    @Override
    public final void onDestroyView() {
        // Dropping the binding makes late callbacks and the static helpers return early instead of
        // touching destroyed views.
        this.binding = null;
        super.onDestroyView();
    }

    /**
     * Shares the link as plain text through the system chooser, which has no title. uri must not
     * be null. Nothing is shared once the fragment has left its activity.
     */
    public final void shareLink(final Uri uri) {
        if(!isAdded()) {
            return;
        }

        Intent sendIt = new Intent();
        sendIt.setAction(Intent.ACTION_SEND);
        sendIt.putExtra(Intent.EXTRA_TEXT, uri.toString());
        sendIt.setType("text/plain");
        startActivity(Intent.createChooser(sendIt, null));
    }

    @SuppressWarnings("SameParameterValue")
    public static void sendInvitation(final WeakReference<ExpertCustomerInvitationFragment> fragmentRef, final View buttonView) {
        Button button = Utilities.castOrNull(Button.class, buttonView);
        if(button == null) {
            return;
        }

        ExpertCustomerInvitationFragment fragment = fragmentRef.get();
        if(fragment == null) {
            return;
        }

        // Focus is cleared first so that any focus-loss handling, such as saving the phone prefix,
        // runs before the request goes out.
        EditText focusedField = Utilities.unwrapObject(fragment.focusedField);
        if(focusedField != null) {
            focusedField.clearFocus();
        }

        ExpertCoreManager coreManager = ExpertCoreManager.getInstance();
        LogTagSupplier logTag = fragment.getLogTag();

        Expert expert = coreManager.getExpert();
        if(expert == null) {
            Logger2.logMessage(logTag, "Missing operator.");
            return;
        }

        final String expertName = expert.userName;
        if(TextUtils.isEmpty(expertName)) {
            Logger2.logMessage(logTag, "Missing operator name.");
            return;
        }

        final String webToken = expert.webToken;
        if(TextUtils.isEmpty(webToken)) {
            Logger2.logMessage(logTag, "Missing webToken.");
            return;
        }

        // The values come from the fragment's fields, not from the spinners; the static setters
        // keep the two in step.
        final String retentionPeriod = fragment.expiration.getName();
        final String platform = fragment.platform.getName();
        final boolean isVisible = fragment.visibility.isVisible();

        ApiProvider api = (ApiProvider) coreManager.getNetworkManager();
        Blocks.Completion completion = new Blocks.Completion<>(
                new ViewActionRouter(29, fragment), new InviteFailureBlock(fragment, logTag, 1));
        MessagesFetchBlock fetchFunc = new MessagesFetchBlock(expertName, webToken, platform, retentionPeriod, isVisible, completion, 2);
        ResponseHandler responder = new ResponseHandler(1, completion);
        
        ((ExpertNetworkManager) api).getExecutor().execute(fetchFunc, responder);
    }

    @SuppressWarnings("SameParameterValue")
    public static void sendPhoneInvitation(final WeakReference<ExpertCustomerInvitationFragment> fragmentRef, final View buttonView) {
        Button button = Utilities.castOrNull(Button.class, buttonView);
        if(button == null) {
            return;
        }

        ExpertCustomerInvitationFragment fragment = fragmentRef.get();
        if(fragment == null) {
            return;
        }

        EditText focusedField = Utilities.unwrapObject(fragment.focusedField);
        if(focusedField != null) {
            focusedField.clearFocus();
        }

        SettingsFormBaseBinding binding = fragment.binding;
        if(binding == null) {
            return;
        }

        String phoneNumber = null;
        String countryCode = EditTextHelper.getText(binding.firstEditText);
        String prefix = EditTextHelper.getText(binding.secondEditText);
        // Both fields must be non-empty, and the number is the second field's text followed by the
        // first's: "+44" in the second field and "7000" in the first give "+447000".
        if(!TextUtils.isEmpty(countryCode) && !TextUtils.isEmpty(prefix)) {
            phoneNumber = prefix.concat(countryCode);
        }

        // With a missing part, a message made from the phone number placeholder string is shown
        // with an OK button and nothing is sent.
        if(phoneNumber == null) {
            final DialogButton simpleTitle = new DialogButton(fragment.getString(R.string.general_ok), null);
            Dialogs.showMessage(fragment.getString(R.string.operator_customer_invitation_phone_number_placeholder), null,
                    null, simpleTitle, null, 4000, Dialogs.defaultStyle);
            return;
        }

        ExpertCoreManager coreManager = ExpertCoreManager.getInstance();
        LogTagSupplier logTag = fragment.getLogTag();

        Expert expert = coreManager.getExpert();
        if(expert == null) {
            Logger2.logMessage(logTag, "Missing operator.");
            return;
        }

        final String expertName = expert.userName;
        if(TextUtils.isEmpty(expertName)) {
            Logger2.logMessage(logTag, "Missing operator name.");
            return;
        }

        final String webToken = expert.webToken;
        if(TextUtils.isEmpty(webToken)) {
            Logger2.logMessage(logTag, "Missing webToken.");
            return;
        }

        final String retentionPeriod = fragment.expiration.getName();
        final String platform = fragment.platform.getName();
        final boolean isVisible = fragment.visibility.isVisible();

        ApiProvider api = (ApiProvider) coreManager.getNetworkManager();
        Blocks.SimpleCompletion completion = new Blocks.SimpleCompletion(
                new ActionBlock(8, fragment), new InviteFailureBlock(fragment, logTag, 0));
        ExecutionTask fetchFunc = new ExecutionTask(expertName, webToken, phoneNumber, platform, retentionPeriod, isVisible, completion, 1);
        SessionCallback responder = new SessionCallback(completion, 1);

        ((ExpertNetworkManager) api).getExecutor().execute(fetchFunc, responder);
    }

    /**
     * Stops a pending focus-loss callback, if there is one, and resets the field so a second call
     * does nothing.
     */
    public final void cancelFocusTimer() {
        CountDownTimer focusTimer = this.focusTimer;
        if(focusTimer == null) {
            return;
        }

        focusTimer.cancel();
        this.focusTimer = null;
    }

    /**
     * Tracks which text field has focus. A field gaining focus cancels any pending timer, becomes
     * the tracked field and asks the input method to show the soft keyboard. A field losing focus
     * with no new EditText taking over starts a FOCUS_DELAY_MS timer that runs an
     * ExpertSessionCallback for that old field. A view that is not an EditText counts as no field.
     */
    public static void onFocusChanged(final WeakReference<ExpertCustomerInvitationFragment> fragmentRef, final View v, final boolean hasFocus) {
        ExpertCustomerInvitationFragment fragment = fragmentRef.get();
        if(fragment == null) {
            return;
        }

        EditText newFocus = null;
        if(hasFocus) {
            newFocus = Utilities.castOrNull(EditText.class, v);
        }

        EditText oldFocus = Utilities.unwrapObject(fragment.focusedField);
        // Repeat events end here: regaining focus on the tracked field, or a loss when nothing was
        // tracked, gives equal old and new values.
        if(oldFocus == newFocus) {
            return;
        }

        if(newFocus == null) {
            if(oldFocus != null) {
                WeakReference<ExpertCustomerInvitationFragment> focusRef = new WeakReference<>(fragment);
                fragment.focusTimer = Timers.b(FOCUS_DELAY_MS, new ExpertSessionCallback(focusRef, oldFocus));
                fragment.focusTimer.start();
            }
        }else{
            fragment.cancelFocusTimer();
        }

        fragment.focusedField = Utilities.weakWrapObject(newFocus);
        if(newFocus != null) {
            Context context = fragment.getActivity();
            if(context != null) {
                InputMethodManager imm = Utilities.castOrNull(InputMethodManager.class, context.getSystemService(Context.INPUT_METHOD_SERVICE));
                if(imm != null) {
                    imm.showSoftInput(newFocus, InputMethodManager.SHOW_IMPLICIT);
                }
            }
        }

        // When the phone prefix field is the one losing focus, its text is saved whether focus
        // moved to the other field or left both.
        if(fragment.binding != null && oldFocus == fragment.binding.secondEditText) {
            String phonePrefix = EditTextHelper.getText(oldFocus);
            PersistenceManager.applyUpdate(new ExpertCallbackBinder(phonePrefix, 24));
        }
    }

    /**
     * Applies a new expiration: an unchanged value does nothing, otherwise the field is set, the
     * value from getCode() is persisted through applyUpdate, and the first spinner moves to the
     * matching position if the view is loaded.
     */
    public static void setExpiration(final ExpertCustomerInvitationFragment fragment, final RetentionPeriod expiration) {
        if(fragment.expiration == expiration) {
            return;
        }

        fragment.expiration = expiration;

        String retentionPeriod = expiration.getCode();
        PersistenceManager.applyUpdate(new ExpertCallbackBinder(retentionPeriod, 23));
        if(fragment.isViewLoaded() && fragment.binding != null) {
            fragment.binding.firstSpinner.setSelection(expiration.ordinal());
        }
    }

    /**
     * Follows the same steps as setExpiration, persisting getStorageValue() and moving the second
     * spinner, and then reapplies the APP rule that hides the divider and the first and third
     * rows.
     */
    public static void setPlatform(final ExpertCustomerInvitationFragment fragment, InvitationPlatform platform) {
        if(fragment.platform == platform) {
            return;
        }

        fragment.platform = platform;

        String sharePlatform = platform.getStorageValue();
        PersistenceManager.applyUpdate(new ExpertCallbackBinder(sharePlatform, 22));
        if(fragment.isViewLoaded() && fragment.binding != null) {
            fragment.binding.secondSpinner.setSelection(platform.ordinal());

            int visibility = View.VISIBLE;
            if(fragment.platform == InvitationPlatform.APP) {
                visibility = View.GONE;
            }

            fragment.binding.contentDivider.setVisibility(visibility);
            fragment.binding.firstRow.setVisibility(visibility);
            fragment.binding.thirdRow.setVisibility(visibility);
        }
    }

    /**
     * Follows the same steps as setExpiration, persisting getValue() and moving the third spinner.
     */
    public static void setVisibility(final ExpertCustomerInvitationFragment fragment, final InvitationVisibility visibility) {
        if(fragment.visibility == visibility) {
            return;
        }

        fragment.visibility = visibility;

        String sharePlatform = visibility.getValue();
        PersistenceManager.applyUpdate(new ExpertCallbackBinder(sharePlatform, 25));
        if(fragment.isViewLoaded() && fragment.binding != null) {
            fragment.binding.thirdSpinner.setSelection(visibility.ordinal());
        }
    }

    /**
     * Clears focus on the tracked field while it still exists; onPause and both send methods do
     * the same inline.
     */
    public final void clearFocus() {
        EditText focusedField = Utilities.unwrapObject(this.focusedField);
        if(focusedField == null) {
            return;
        }

        focusedField.clearFocus();
    }
}
