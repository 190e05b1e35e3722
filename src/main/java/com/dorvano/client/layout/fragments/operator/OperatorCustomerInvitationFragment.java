/*
 * Drives an operator screen that invites a customer, either by fetching a shareable link or by
 * sending an SMS through the operator core manager's network interface. Three enum-backed spinners
 * hold the current expiration, platform and visibility choices. Their setters write each change to
 * PersistenceManager and mirror it onto the matching spinner, and the constructor reads the stored
 * values back. onCreateView keeps the data binding, onViewCreated fills the phone fields and wires
 * every listener, and onDestroyView drops the binding, so view work is skipped whenever the
 * binding is null. Focus changes on the two text fields drive a short timer that hides the soft
 * keyboard, and a focus loss on the prefix field saves the prefix.
 */
package com.dorvano.client.layout.fragments.operator;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.FragmentActivity;

import com.dorvano.client.R;
import com.dorvano.client.databinding.OperatorCustomerInvitationBinding;
import com.dorvano.client.layout.activities.OperatorActivity;
import com.dorvano.client.layout.dialogs.DialogManager;
import com.dorvano.client.layout.fragments.Fragment;
import com.dorvano.core.managers.OperatorCoreManager;
import com.dorvano.data.Expert;
import com.dorvano.logs.Logger;
import com.dorvano.network.errors.ErrorFactory;
import com.dorvano.persistence.PersistenceManager;
import com.jackfelle.jfkit.data.Blocks;
import com.jackfelle.jfkit.data.Strings;
import com.jackfelle.jfkit.layout.Dialogs;
import com.jackfelle.jfkit.utilities.ParameterizedLazy;
import com.jackfelle.jfkit.utilities.Timers;
import com.jackfelle.jfkit.utilities.Utilities;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

public class OperatorCustomerInvitationFragment extends Fragment
{
    /**
     * Delay in milliseconds between a text field losing focus and the keyboard being hidden. If
     * another text field gains focus within this window, the pending hide is cancelled, so moving
     * between the prefix and number fields keeps the keyboard up.
     */
    private static int KEYBOARD_TIMER_MILLIS = 300;

    @NonNull
    private ExpirationItem getSelectedExpirationItem()
    {
        return _selectedExpirationItem;
    }

    /**
     * Persists the choice first, then mirrors it on the spinner. The identity check at the top
     * also stops a loop: setSelection can fire the spinner's onItemSelected listener, which calls
     * back here with the same item and returns at once. Before the view exists, or after the
     * binding has been dropped, only the stored value changes.
     */
    private void setSelectedExpirationItem(
            @NonNull
                    ExpirationItem expirationItem
    )
    {
        if (_selectedExpirationItem == expirationItem)
            return;

        _selectedExpirationItem = expirationItem;
        PersistenceManager
                .getSharedInstance()
                .setOperatorCustomerInvitationExpiration(expirationItem.getPersistenceValue());

        if (!isViewCreated())
            return;

        OperatorCustomerInvitationBinding operatorCustomerInvitationBinding = getBinding();
        if (operatorCustomerInvitationBinding == null)
            return;

        // Spinner positions equal enum ordinals because setUpExpirationField fills the adapter
        // from values() in declaration order. For example, DAYS_1 has ordinal 3 and sits at
        // position 3.
        operatorCustomerInvitationBinding
                .expirationField
                .setSelection(expirationItem.ordinal());
    }

    /**
     * Never null after construction, because the constructor falls back to the first constant when
     * nothing usable is stored.
     */
    @SuppressWarnings("NotNullFieldNotInitialized")
    @NonNull
    private ExpirationItem _selectedExpirationItem;

    /**
     * Expiration choices. Each one carries the string sent in invite requests, the string kept in
     * persistence (identical here, e.g. "1w" for both) and a title built from a time-unit string
     * resource and a count.
     */
    private enum ExpirationItem
    {
        HOURS_1(R.string.general_time_hours, 1, "1h", "1h"),
        HOURS_4(R.string.general_time_hours, 4, "4h", "4h"),
        HOURS_8(R.string.general_time_hours, 8, "8h", "8h"),
        DAYS_1(R.string.general_time_days, 1, "1d", "1d"),
        WEEKS_1(R.string.general_time_weeks, 1, "1w", "1w"),
        MONTHS_1(R.string.general_time_months, 1, "1M", "1M"),
        YEARS_1(R.string.general_time_years, 1, "1y", "1y"),
        YEARS_10(R.string.general_time_years, 10, "10y", "10y");

        public String getNetworkValue()
        {
            return _networkValue;
        }

        public String getPersistenceValue()
        {
            return _persistenceValue;
        }

        public String getTitleValue(
                @NonNull
                        Context context
        )
        {
            return _titleValue.get(context);
        }

        /**
         * Linear search over values(). Returns null when no constant's network value matches; for
         * example, "2h" finds nothing.
         */
        @Nullable
        public static ExpirationItem getForNetworkValue(@NonNull String networkValue)
        {
            return (networkValue == null) ?
                    null :
                    Utilities.seekEnumValue(values(), expirationItem -> expirationItem.getNetworkValue().equals(networkValue));
        }

        /**
         * Used by the constructor to restore the stored choice. An unknown or absent stored string
         * yields null, which triggers the constructor's fallback to the first constant.
         */
        @Nullable
        public static ExpirationItem getForPersistenceValue(@NonNull String persistenceValue)
        {
            return (persistenceValue == null) ?
                    null :
                    Utilities.seekEnumValue(values(), expirationItem -> expirationItem.getPersistenceValue().equals(persistenceValue));
        }

        @SuppressWarnings("NotNullFieldNotInitialized")
        @NonNull
        private String _networkValue;
        @SuppressWarnings("NotNullFieldNotInitialized")
        @NonNull
        private String _persistenceValue;
        @SuppressWarnings("NotNullFieldNotInitialized")
        @NonNull
        private ParameterizedLazy<String, Context> _titleValue;

        ExpirationItem(
                @StringRes
                        int titleValue,
                int titleSuffix,
                @NonNull
                        String networkValue,
                @NonNull
                        String persistenceValue
        )
        {
            _networkValue = networkValue;
            _persistenceValue = persistenceValue;
            // The title needs a Context to resolve its resource, so it is produced through
            // ParameterizedLazy from the context handed to getTitleValue. For HOURS_4 the text is
            // the hours resource string followed by ": 4", formatted with the default locale.
            _titleValue =
                    ParameterizedLazy.newInstance(
                            context -> String.format(Locale.getDefault(),
                                    "%s: %d",
                                    context.getString(titleValue),
                                    titleSuffix
                            )
                    )
            ;
        }
    }

    @NonNull
    private PlatformItem getSelectedPlatformItem()
    {
        return _selectedPlatformItem;
    }

    /**
     * Same pattern as the expiration setter: return on an equal item, persist, then select the
     * spinner position by ordinal. It also refreshes which rows are shown, because the platform
     * decides whether the expiration and visibility rows appear.
     */
    private void setSelectedPlatformItem(
            @NonNull
                    PlatformItem platformItem
    )
    {
        if (_selectedPlatformItem == platformItem)
            return;

        _selectedPlatformItem = platformItem;
        PersistenceManager
                .getSharedInstance()
                .setOperatorCustomerInvitationPlatform(platformItem.getPersistenceValue());

        if (!isViewCreated())
            return;

        OperatorCustomerInvitationBinding operatorCustomerInvitationBinding = getBinding();
        if (operatorCustomerInvitationBinding == null)
            return;

        operatorCustomerInvitationBinding
                .platformField
                .setSelection(platformItem.ordinal());

        // Run only when the view exists. During onViewCreated this setter is not called, so that
        // method applies the row visibility itself at the end.
        updateFormFieldsVisibility(operatorCustomerInvitationBinding);
    }

    @SuppressWarnings("NotNullFieldNotInitialized")
    @NonNull
    private PlatformItem _selectedPlatformItem;

    /**
     * Target platform of the invitation. The network and persistence values are the same lowercase
     * strings, and the title is a string resource id that setUpPlatformField resolves with the
     * fragment's context.
     */
    private enum PlatformItem
    {
        APP(R.string.operator_customer_invitation_platform_value_app, "app", "app"),
        WEB(R.string.operator_customer_invitation_platform_value_web, "web", "web");

        public String getNetworkValue()
        {
            return _networkValue;
        }

        public String getPersistenceValue()
        {
            return _persistenceValue;
        }

        public int getTitleValue()
        {
            return _titleValue;
        }

        @Nullable
        public static PlatformItem getForNetworkValue(@NonNull String networkValue)
        {
            return (networkValue == null) ?
                    null :
                    Utilities.seekEnumValue(values(), platformItem -> platformItem.getNetworkValue().equals(networkValue));
        }

        @Nullable
        public static PlatformItem getForPersistenceValue(@NonNull String persistenceValue)
        {
            return (persistenceValue == null) ?
                    null :
                    Utilities.seekEnumValue(values(), platformItem -> platformItem.getPersistenceValue().equals(persistenceValue));
        }

        @SuppressWarnings("NotNullFieldNotInitialized")
        @NonNull
        private String _networkValue;
        @SuppressWarnings("NotNullFieldNotInitialized")
        @NonNull
        private String _persistenceValue;
        @StringRes private int _titleValue;

        PlatformItem(
                @StringRes
                        int titleValue,
                @NonNull
                        String networkValue,
                @NonNull
                        String persistenceValue
        )
        {
            _networkValue = networkValue;
            _persistenceValue = persistenceValue;
            _titleValue = titleValue;
        }
    }

    @NonNull
    private VisibilityItem getSelectedVisibilityItem()
    {
        return _selectedVisibilityItem;
    }

    /**
     * Same pattern as the other two setters: return on an equal item, persist the string value,
     * and move the spinner only while a binding exists.
     */
    private void setSelectedVisibilityItem(
            @NonNull
                    VisibilityItem visibilityItem
    )
    {
        if (_selectedVisibilityItem == visibilityItem)
            return;

        _selectedVisibilityItem = visibilityItem;
        PersistenceManager
                .getSharedInstance()
                .setOperatorCustomerInvitationVisibility(visibilityItem.getPersistenceValue());

        if (!isViewCreated())
            return;

        OperatorCustomerInvitationBinding operatorCustomerInvitationBinding = getBinding();
        if (operatorCustomerInvitationBinding == null)
            return;

        operatorCustomerInvitationBinding
                .visibilityField
                .setSelection(visibilityItem.ordinal());
    }

    @SuppressWarnings("NotNullFieldNotInitialized")
    @NonNull
    private VisibilityItem _selectedVisibilityItem;

    /**
     * Who can see the invitation. Unlike the other enums, its network value is a boolean, true
     * only for OPERATOR. That boolean becomes the operatorVisibility argument of both invite
     * requests.
     */
    private enum VisibilityItem
    {
        COMPANY(R.string.operator_customer_invitation_visibility_value_company, false, "company"),
        OPERATOR(R.string.operator_customer_invitation_visibility_value_operator, true, "operator");

        @SuppressWarnings({"WeakerAccess", "BooleanMethodIsAlwaysInverted"})
        public boolean getNetworkValue()
        {
            return _networkValue;
        }

        public String getPersistenceValue()
        {
            return _persistenceValue;
        }

        public int getTitleValue()
        {
            return _titleValue;
        }

        /**
         * getForNetworkValue(true) returns OPERATOR and false returns COMPANY. The primitive
         * parameter cannot be null, so unlike the string lookups there is no null guard.
         */
        @Nullable
        public static VisibilityItem getForNetworkValue(boolean networkValue)
        {
            return Utilities.seekEnumValue(values(), visibilityItem -> visibilityItem.getNetworkValue() == networkValue);
        }

        @Nullable
        public static VisibilityItem getForPersistenceValue(@NonNull String persistenceValue)
        {
            return (persistenceValue == null) ?
                    null :
                    Utilities.seekEnumValue(values(), visibilityItem -> visibilityItem.getPersistenceValue().equals(persistenceValue));
        }

        private boolean _networkValue;
        @SuppressWarnings("NotNullFieldNotInitialized")
        @NonNull
        private String _persistenceValue;
        @StringRes private int _titleValue;

        VisibilityItem(
                @StringRes
                        int titleValue,
                boolean networkValue,
                @NonNull
                        String persistenceValue
        )
        {
            _networkValue = networkValue;
            _persistenceValue = persistenceValue;
            _titleValue = titleValue;
        }
    }

    @SuppressWarnings("WeakerAccess")
    @Nullable
    private OperatorCustomerInvitationBinding getBinding()
    {
        return _binding;
    }

    private void setBinding(@Nullable OperatorCustomerInvitationBinding operatorCustomerInvitationBinding)
    {
        _binding = operatorCustomerInvitationBinding;
    }

    /**
     * Set in onCreateView and cleared in onDestroyView. Every method that touches views reads it
     * through getBinding and returns early when it is null.
     */
    @SuppressWarnings("NullableProblems")
    @Nullable
    private OperatorCustomerInvitationBinding _binding;

    /**
     * Returns the text field that currently holds focus. Returns null when no field has focus or
     * when the weakly held view has been collected.
     */
    @Nullable
    private EditText getCurrentField()
    {
        return Utilities.unwrapObject(_currentField);
    }

    /**
     * Called from the shared focus listener with the newly focused field, or with null on a focus
     * loss. The equality check makes repeated reports for the same field do nothing.
     */
    private void setCurrentField(@Nullable EditText editText)
    {
        EditText oldEditText = getCurrentField();
        if (oldEditText == editText)
            return;

        // A focus loss schedules the keyboard hide for the field that lost focus, and a gain
        // cancels any pending hide. Android reports the old field's loss before the new field's
        // gain, so when focus passes straight from one field to the other, the loss starts the
        // timer and the gain cancels it.
        if (editText == null)
            setUpKeyboardTimer(oldEditText);
        else
            tearDownKeyboardTimer();

        _currentField = Utilities.weakWrapObject(editText);
        // showSoftKeyboard ignores null, so a focus loss requests nothing here and leaves the
        // hiding to the timer.
        showSoftKeyboard(editText);

        OperatorCustomerInvitationBinding operatorCustomerInvitationBinding = getBinding();
        if (operatorCustomerInvitationBinding == null)
            return;

        // Commit the new phone prefix
        if (oldEditText == operatorCustomerInvitationBinding.phonePrefixField)
        {
            // The prefix is saved only when its field loses focus, not on each keystroke. Because
            // onPause clears focus, an edited prefix is still stored when the screen is left.
            PersistenceManager
                    .getSharedInstance()
                    .setOperatorCustomerInvitationPhonePrefix(oldEditText.getText().toString().trim());
        }
    }

    /**
     * Held weakly, so this reference alone never keeps the text view alive.
     */
    @SuppressWarnings("NullableProblems")
    @Nullable
    private WeakReference<EditText> _currentField;

    @Nullable
    private CountDownTimer getKeyboardTimer()
    {
        return _keyboardTimer;
    }

    private void setKeyboardTimer(@Nullable CountDownTimer countDownTimer)
    {
        _keyboardTimer = countDownTimer;
    }

    /**
     * Non-null only while a keyboard hide is pending. tearDownKeyboardTimer clears it, both when a
     * field gains focus and when the timer itself fires.
     */
    @SuppressWarnings("NullableProblems")
    @Nullable private CountDownTimer _keyboardTimer;

    @NonNull
    public static OperatorCustomerInvitationFragment newInstance()
    {
        return new OperatorCustomerInvitationFragment();
    }

    /**
     * Restores the three choices from PersistenceManager. The fields are assigned directly rather
     * than through the setters, so nothing is written back and no view is touched (none exists
     * yet). An unknown or missing stored value falls back to the first constant: HOURS_1, APP or
     * COMPANY.
     */
    public OperatorCustomerInvitationFragment()
    {
        PersistenceManager persistenceManager = PersistenceManager.getSharedInstance();

         _selectedExpirationItem =
                Utilities.replaceIfNull(
                        ExpirationItem.getForPersistenceValue(persistenceManager.getOperatorCustomerInvitationExpiration()),
                        () -> {
                            ExpirationItem expirationItem = Utilities.getFirstArrayItem(ExpirationItem.values());
                            // getFirstArrayItem is treated as nullable. Each enum declares
                            // constants, so values() here is not empty.
                            Objects.requireNonNull(expirationItem);
                            return expirationItem;
                        }
                )
        ;
         _selectedPlatformItem =
                 Utilities.replaceIfNull(
                         PlatformItem.getForPersistenceValue(persistenceManager.getOperatorCustomerInvitationPlatform()),
                         () -> {
                            PlatformItem platformItem = Utilities.getFirstArrayItem(PlatformItem.values());
                            Objects.requireNonNull(platformItem);
                            return platformItem;
                         }
                 )
        ;
        _selectedVisibilityItem =
                Utilities.replaceIfNull(
                        VisibilityItem.getForPersistenceValue(persistenceManager.getOperatorCustomerInvitationVisibility()),
                        () -> {
                            VisibilityItem visibilityItem = Utilities.getFirstArrayItem(VisibilityItem.values());
                            Objects.requireNonNull(visibilityItem);
                            return visibilityItem;
                        }
                )
        ;
    }

    /**
     * Clearing focus fires the focus listener with hasFocus false, which routes through
     * setCurrentField(null). That call schedules the keyboard hide and, if the prefix field was
     * focused, saves the prefix. With no focused field this does nothing.
     */
    private void clearFocusOnCurrentField()
    {
        EditText editText = getCurrentField();
        if (editText != null)
            editText.clearFocus();
    }

    /**
     * Uses the root view's window token, so any view still attached to the window works. Returns
     * without effect when the view, the activity or the input method service is missing.
     * HIDE_NOT_ALWAYS leaves a keyboard that was shown with a forced request.
     */
    private void hideSoftKeyboard(@Nullable View view)
    {
        if (view == null)
            return;

        FragmentActivity fragmentActivity = getActivity();
        if (fragmentActivity == null)
            return;

        InputMethodManager inputMethodManager =
                Utilities.filterByType(fragmentActivity.getSystemService(Context.INPUT_METHOD_SERVICE),
                        InputMethodManager.class
                )
        ;
        if (inputMethodManager == null)
            return;

        inputMethodManager.hideSoftInputFromWindow(view.getRootView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Both click handlers hold the fragment weakly. They drop the click when the fragment is gone
     * or the clicked view is not a Button.
     */
    private void setUpButtons(@NonNull OperatorCustomerInvitationBinding operatorCustomerInvitationBinding)
    {
        WeakReference<OperatorCustomerInvitationFragment> weakThis = new WeakReference<>(this);

        operatorCustomerInvitationBinding
                .linkButton
                .setOnClickListener(
                        view -> {
                            Button button = Utilities.filterByType(view, Button.class);
                            if (button == null)
                                return;

                            OperatorCustomerInvitationFragment thiz = weakThis.get();
                            if (thiz == null)
                                return;

                            thiz.onLinkButtonClicked(button);
                        }
                )
        ;
        operatorCustomerInvitationBinding
                .smsButton
                .setOnClickListener(
                        view -> {
                            Button button = Utilities.filterByType(view, Button.class);
                            if (button == null)
                                return;

                            OperatorCustomerInvitationFragment thiz = weakThis.get();
                            if (thiz == null)
                                return;

                            thiz.onSMSButtonClicked(button);
                        }
                )
        ;
    }

    /**
     * Builds the spinner from ExpirationItem titles in declaration order, so position i maps to
     * values()[i]. The current choice is selected before the listener is attached. Nothing is set
     * up when the fragment has no context.
     */
    private void setUpExpirationField(@NonNull OperatorCustomerInvitationBinding operatorCustomerInvitationBinding)
    {
        Context context = getContext();
        if (context == null)
            return;

        ExpirationItem[] items = ExpirationItem.values();
        List<String> items2 = new ArrayList<>(items.length);

        for (ExpirationItem item : items)
            items2.add(item.getTitleValue(context));

        ArrayAdapter<String> arrayAdapter =
                new ArrayAdapter<>(context,
                        android.R.layout.simple_spinner_item,
                        items2
                )
        ;
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        Spinner spinner = operatorCustomerInvitationBinding.expirationField;
        spinner.setAdapter(arrayAdapter);
        spinner.setSelection(getSelectedExpirationItem().ordinal());

        WeakReference<OperatorCustomerInvitationFragment> weakThis = new WeakReference<>(this);

        //noinspection Convert2Diamond
        spinner.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener()
                {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
                    {
                        // The captured items array is the same one the adapter was built from, so
                        // the position indexes it directly. A callback reporting the item that is
                        // already selected changes nothing, because the setter returns on an equal
                        // item.
                        ExpirationItem expirationItem = items[position];
                        if (expirationItem == null)
                            return;

                        OperatorCustomerInvitationFragment thiz = weakThis.get();
                        if (thiz == null)
                            return;

                        thiz.setSelectedExpirationItem(expirationItem);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent)
                    {
                    }
                })
        ;
    }

    /**
     * One listener serves both text fields. Gaining focus records the field as current, and losing
     * focus passes null.
     */
    private void setUpFieldsFocusListener(@NonNull OperatorCustomerInvitationBinding operatorCustomerInvitationBinding)
    {
        WeakReference<OperatorCustomerInvitationFragment> weakThis = new WeakReference<>(this);

        View.OnFocusChangeListener onFocusChangeListener = (View view, boolean hasFocus) -> {
            OperatorCustomerInvitationFragment thiz = weakThis.get();
            if (thiz == null)
                return;

            // filterByType yields null for a view that is not an EditText, which is handled like a
            // loss of focus.
            thiz.setCurrentField(hasFocus ? Utilities.filterByType(view, EditText.class) : null);
        };

        operatorCustomerInvitationBinding
                .phoneNumberField
                .setOnFocusChangeListener(onFocusChangeListener)
        ;
        operatorCustomerInvitationBinding
                .phonePrefixField
                .setOnFocusChangeListener(onFocusChangeListener)
        ;
    }

    /**
     * Touching any spinner first takes focus from the text fields, which saves the prefix and
     * schedules the keyboard hide. Returning false leaves the touch to the spinner, so it still
     * opens its list.
     */
    private void setUpFieldsTouchListener(@NonNull OperatorCustomerInvitationBinding operatorCustomerInvitationBinding)
    {
        WeakReference<OperatorCustomerInvitationFragment> weakThis = new WeakReference<>(this);

        View.OnTouchListener onTouchListener = (view, motionEvent) -> {
            OperatorCustomerInvitationFragment thiz = weakThis.get();
            if (thiz == null)
                return false;

            thiz.clearFocusOnCurrentField();

            return false;
        };

        operatorCustomerInvitationBinding
                .expirationField
                .setOnTouchListener(onTouchListener)
        ;
        operatorCustomerInvitationBinding
                .platformField
                .setOnTouchListener(onTouchListener)
        ;
        operatorCustomerInvitationBinding
                .visibilityField
                .setOnTouchListener(onTouchListener)
        ;
    }

    /**
     * Starts a KEYBOARD_TIMER_MILLIS countdown. When it fires, the callback hides the keyboard
     * using the given view's window and then clears the stored timer. A null view, which occurs
     * when nothing was focused before, starts no timer.
     */
    private void setUpKeyboardTimer(@Nullable View view)
    {
        if (view == null)
            return;

        WeakReference<OperatorCustomerInvitationFragment> weakThis = new WeakReference<>(this);

        CountDownTimer countDownTimer = Timers.newCountDownTimer(KEYBOARD_TIMER_MILLIS, (CountDownTimer timer) -> {
            OperatorCustomerInvitationFragment thiz = weakThis.get();
            if (thiz == null)
                return;

            thiz.hideSoftKeyboard(view);
            thiz.tearDownKeyboardTimer();
        });
        setKeyboardTimer(countDownTimer);

        countDownTimer.start();
    }

    /**
     * Same construction as the expiration spinner, with titles resolved directly from each
     * PlatformItem's string resource. Row visibility is not applied here; onViewCreated and the
     * platform setter handle that.
     */
    private void setUpPlatformField(@NonNull OperatorCustomerInvitationBinding operatorCustomerInvitationBinding)
    {
        Context context = getContext();
        if (context == null)
            return;

        PlatformItem[] items = PlatformItem.values();
        List<String> items2 = new ArrayList<>(items.length);

        for (PlatformItem item : items)
            items2.add(context.getString(item.getTitleValue()));

        ArrayAdapter<String> arrayAdapter =
                new ArrayAdapter<>(context,
                        android.R.layout.simple_spinner_item,
                        items2
                )
        ;
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        Spinner spinner = operatorCustomerInvitationBinding.platformField;
        spinner.setAdapter(arrayAdapter);
        spinner.setSelection(getSelectedPlatformItem().ordinal());

        WeakReference<OperatorCustomerInvitationFragment> weakThis = new WeakReference<>(this);

        //noinspection Convert2Diamond
        spinner.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener()
                {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
                    {
                        // Position indexes the captured values() array. Choosing APP or WEB goes
                        // through the setter, which persists the choice and toggles the form rows.
                        PlatformItem platformItem = items[position];
                        if (platformItem == null)
                            return;

                        OperatorCustomerInvitationFragment thiz = weakThis.get();
                        if (thiz == null)
                            return;

                        thiz.setSelectedPlatformItem(platformItem);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent)
                    {
                    }
                })
        ;
    }

    /**
     * Same construction as the other two spinners, for the VisibilityItem choices. The stored
     * choice is selected before the listener is attached, so the first report of it is ignored by
     * the setter.
     */
    private void setUpVisibilityField(@NonNull OperatorCustomerInvitationBinding operatorCustomerInvitationBinding)
    {
        Context context = getContext();
        if (context == null)
            return;

        VisibilityItem[] items = VisibilityItem.values();
        List<String> items2 = new ArrayList<>(items.length);

        for (VisibilityItem item : items)
            items2.add(context.getString(item.getTitleValue()));

        ArrayAdapter<String> arrayAdapter =
                new ArrayAdapter<>(context,
                        android.R.layout.simple_spinner_item,
                        items2
                )
        ;
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        Spinner spinner = operatorCustomerInvitationBinding.visibilityField;
        spinner.setAdapter(arrayAdapter);
        spinner.setSelection(getSelectedVisibilityItem().ordinal());

        WeakReference<OperatorCustomerInvitationFragment> weakThis = new WeakReference<>(this);

        //noinspection Convert2Diamond
        spinner.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener()
                {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
                    {
                        VisibilityItem visibilityItem = items[position];
                        if (visibilityItem == null)
                            return;

                        OperatorCustomerInvitationFragment thiz = weakThis.get();
                        if (thiz == null)
                            return;

                        thiz.setSelectedVisibilityItem(visibilityItem);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent)
                    {
                    }
                })
        ;
    }

    /**
     * Taps on the content area outside the inputs end text editing in the same way a spinner touch
     * does: focus is cleared, the prefix is saved and the keyboard hide is scheduled.
     */
    private void setUpTapGestureRecognizer(@NonNull OperatorCustomerInvitationBinding operatorCustomerInvitationBinding)
    {
        WeakReference<OperatorCustomerInvitationFragment> weakThis = new WeakReference<>(this);

        operatorCustomerInvitationBinding
                .contentView
                .setOnClickListener(view -> {
                    OperatorCustomerInvitationFragment thiz = weakThis.get();
                    if (thiz == null)
                        return;

                    thiz.clearFocusOnCurrentField();
                });
    }

    /**
     * Ignores the argument and always passes false to the base class, whatever value the caller
     * requests.
     */
    @Override
    protected void setVisibilityBottomNavigation(boolean isVisible)
    {
        super.setVisibilityBottomNavigation(false);
    }

    /**
     * Called when a text field gains focus. SHOW_IMPLICIT marks the request as implicit, and it
     * returns without effect when the view, activity or input method service is missing.
     */
    private void showSoftKeyboard(@Nullable View view)
    {
        if (view == null)
            return;

        FragmentActivity fragmentActivity = getActivity();
        if (fragmentActivity == null)
            return;

        InputMethodManager inputMethodManager =
                Utilities.filterByType(fragmentActivity.getSystemService(Context.INPUT_METHOD_SERVICE),
                        InputMethodManager.class
                )
        ;
        if (inputMethodManager == null)
            return;

        inputMethodManager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Cancels the pending hide and forgets it. Does nothing when no hide is pending.
     */
    private void tearDownKeyboardTimer()
    {
        CountDownTimer countDownTimer = getKeyboardTimer();
        if (countDownTimer == null)
            return;

        countDownTimer.cancel();
        setKeyboardTimer(null);
    }

    /**
     * APP hides the bottom line, the expiration row and the visibility row, and WEB shows them.
     * GONE rather than INVISIBLE lets the rest of the layout close the gap.
     */
    private void updateFormFieldsVisibility(@NonNull OperatorCustomerInvitationBinding operatorCustomerInvitationBinding)
    {
        int visibility = (getSelectedPlatformItem() == PlatformItem.APP) ?
                View.GONE :
                View.VISIBLE;

        operatorCustomerInvitationBinding
                .bottomLine
                .setVisibility(visibility);
        operatorCustomerInvitationBinding
                .expirationRow
                .setVisibility(visibility);
        operatorCustomerInvitationBinding
                .visibilityRow
                .setVisibility(visibility);
    }

    /**
     * Requests a link invitation. It ends text editing, then checks that the operator, its user
     * name and its web token are present, logging and stopping otherwise. It then sends the three
     * current choices; the phone fields are not read. On success the returned Uri goes to
     * shareLinkURI. On failure the error is logged and, if the fragment is still attached, a
     * generic error alert with a single OK button is shown.
     */
    private void onLinkButtonClicked(@NonNull Button button)
    {
        // Stop all input
        clearFocusOnCurrentField();

        OperatorCoreManager operatorCoreManager = OperatorCoreManager.getSharedInstance();
        String tag = getLogTag();

        // Validate data
        Expert operator = operatorCoreManager.getOperator();
        if (operator == null)
        {
            Logger.logError(tag, "Missing operator.");
            return;
        }

        String operatorName = operator.userName;
        if (Strings.isEmptyString(operatorName))
        {
            Logger.logError(tag, "Missing operator name.");
            return;
        }

        String webToken = operator.webToken;
        if (Strings.isNullOrEmptyString(webToken))
        {
            Logger.logError(tag, "Missing webToken.");
            return;
        }

        String expiration = getSelectedExpirationItem().getNetworkValue();
        String platform = getSelectedPlatformItem().getNetworkValue();
        // Sent even while APP hides the expiration and visibility rows, so the last chosen values
        // still go out with the request.
        boolean operatorVisibility = getSelectedVisibilityItem().getNetworkValue();

        // Issue network query
        operatorCoreManager
                .getNetworkInterface()
                .inviteCustomerByLink(operatorName,
                        webToken,
                        platform,
                        expiration,
                        operatorVisibility,
                        new Blocks.Completion<>(this::shareLinkURI,
                                error -> {
                                    Logger.logError(tag, "Failed to fetch link to invite customer.", error);

                                    // The user may have left the screen before the reply came
                                    if (!isAdded())
                                        return;

                                    // Report the failure to the user

                                    // Build dialog
                                    Dialogs.Button cancelButton = new Dialogs.Button(getString(R.string.general_ok));

                                    // Present
                                    DialogManager.presentAlert(getString(R.string.general_error),
                                            null,
                                            null,
                                            cancelButton,
                                            null,
                                            Dialogs.TIMEOUT_DISABLED,
                                            DialogManager.DEFAULT_ERROR_PRIORITY
                                    );
                                }
                        )
                )
        ;
    }

    /**
     * Sends an SMS invitation to the prefix joined with the number, after the same operator checks
     * as the link flow. If either field is empty after trimming, no request is made and a short
     * alert titled with the phone number placeholder text is shown instead.
     */
    private void onSMSButtonClicked(@NonNull Button button)
    {
        // Stop all input
        clearFocusOnCurrentField();

        OperatorCustomerInvitationBinding operatorCustomerInvitationBinding = getBinding();
        if (operatorCustomerInvitationBinding == null)
            return;

        // Trimmed so that whitespace-only input counts as empty. For example, prefix " +39 " and
        // number "3331234567" become "+393331234567" in the request, with no separator added.
        String phoneNumber = operatorCustomerInvitationBinding.phoneNumberField.getText().toString().trim();
        String phonePrefix = operatorCustomerInvitationBinding.phonePrefixField.getText().toString().trim();

        if (Strings.isNullOrEmptyString(phoneNumber)
                ||
                Strings.isNullOrEmptyString(phonePrefix)
        )
        {
            // Ask user to fill required fields

            // Build dialog
            Dialogs.Button cancelButton = new Dialogs.Button(getString(R.string.general_ok));

            // Present
            DialogManager.presentAlert(getString(R.string.operator_customer_invitation_phone_number_placeholder),
                    null,
                    null,
                    cancelButton,
                    null,
                    Dialogs.TIMEOUT_SHORT,
                    DialogManager.DEFAULT_ERROR_PRIORITY
            );
            return;
        }

        // The operator checks come after the field check, so missing phone input is reported to
        // the user even when the operator data is also missing.
        OperatorCoreManager operatorCoreManager = OperatorCoreManager.getSharedInstance();
        String tag = getLogTag();

        // Validate data
        Expert operator = operatorCoreManager.getOperator();
        if (operator == null)
        {
            Logger.logError(tag, "Missing operator.");
            return;
        }

        String operatorName = operator.userName;
        if (Strings.isEmptyString(operatorName))
        {
            Logger.logError(tag, "Missing operator name.");
            return;
        }

        String webToken = operator.webToken;
        if (Strings.isNullOrEmptyString(webToken))
        {
            Logger.logError(tag, "Missing webToken.");
            return;
        }

        String expiration = getSelectedExpirationItem().getNetworkValue();
        String platform = getSelectedPlatformItem().getNetworkValue();
        boolean operatorVisibility = getSelectedVisibilityItem().getNetworkValue();

        // Issue network query
        operatorCoreManager
                .getNetworkInterface()
                .inviteCustomerBySMS(operatorName,
                        webToken,
                        phonePrefix + phoneNumber,
                        platform,
                        expiration,
                        operatorVisibility,
                        new Blocks.SimpleCompletion(() -> {
                                    // The user may have left the screen before the reply came
                                    if (!isAdded())
                                        return;

                                    // Report to user

                                    // Build dialog
                                    Dialogs.Button cancelButton = new Dialogs.Button(getString(R.string.general_ok));

                                    // Present
                                    DialogManager.presentAlert(getString(R.string.operator_customer_invitation_sms_sent),
                                            null,
                                            null,
                                            cancelButton,
                                            null,
                                            Dialogs.TIMEOUT_SHORT
                                    );
                                },
                                error -> {
                                    Logger.logError(tag, "Failed to send SMS message to invite customer.", error);

                                    // The user may have left the screen before the reply came
                                    if (!isAdded())
                                        return;

                                    // Translate error to user level

                                    com.jackfelle.jfkit.data.Error decodedError =
                                            Utilities.filterByType(error, com.jackfelle.jfkit.data.Error.class);

                                    // Both stay null unless the failure is a jfkit Error. A null
                                    // description leaves the alert with only its title.
                                    String errorDescription = null;

                                    Uri fallbackURI = null;

                                    if (decodedError != null)
                                    {
                                        String domain = decodedError.getDomain();
                                        int code = decodedError.getCode();

                                        // A Uri stored under the userInfo key "linkURI" becomes a
                                        // fallback: the alert then offers to share that link
                                        // instead of the failed SMS. A value of any other type is
                                        // ignored.
                                        if (decodedError.getUserInfo() != null)
                                            fallbackURI =
                                                    Utilities.filterByType(decodedError.getUserInfo().get("linkURI"),
                                                            Uri.class
                                                    )
                                            ;

                                        // For the first ErrorFactory domain checked, codes -1, 6
                                        // and 9 map to dedicated messages. Any other code is
                                        // appended to a generic message; for example, code 15
                                        // produces that message followed by " 15".
                                        if (Utilities.areObjectsEqual(domain, ErrorFactory.NEXMO_DOMAIN))
                                        {
                                            switch (code)
                                                {
                                                case -1:
                                                    errorDescription = getString(R.string.operator_customer_invitation_sms_free_exausted);
                                                    break;

                                                case 6:
                                                    errorDescription = getString(R.string.operator_customer_invitation_sms_wrong_phone_number);
                                                    break;

                                                case 9:
                                                    errorDescription = getString(R.string.operator_customer_invitation_sms_no_credit);
                                                    break;

                                                default:
                                                    errorDescription = String.format(Locale.getDefault(),
                                                            "%s %d",
                                                            getString(R.string.operator_customer_invitation_sms_nexmo_error),
                                                            code
                                                    );
                                                    break;
                                            }
                                        }
                                        else if (Utilities.areObjectsEqual(domain, ErrorFactory.SERVER_DOMAIN))
                                        {
                                            // In the server domain only code 610 gets a message.
                                            // Other server codes, and errors from other domains,
                                            // leave the description null.
                                            if (code == 610)
                                                errorDescription = getString(R.string.operator_customer_invitation_sms_license_exausted);
                                        }
                                    }

                                    Dialogs.Button fallbackButton = null;
                                    if (fallbackURI != null)
                                    {
                                        // Copied into an effectively final local so the lambda can
                                        // capture it, because fallbackURI is reassigned above.
                                        Uri fallbackURI2 = fallbackURI;
                                        fallbackButton =
                                                new Dialogs.Button(getString(R.string.operator_customer_invitation_link_button_title),
                                                        () -> shareLinkURI(fallbackURI2)
                                                )
                                        ;
                                    }

                                    // Ask user to try again

                                    // Build dialog
                                    Dialogs.Button okButton =
                                            new Dialogs.Button(getString(
                                                    (fallbackButton == null)  ?
                                                            R.string.general_ok :
                                                            R.string.general_cancel
                                                    )
                                            )
                                    ;
                                    // The dismiss button reads Cancel when a share button sits
                                    // beside it, and OK otherwise. The alert has no timeout,
                                    // unlike the short one shown after a successful send.
                                    DialogManager.presentAlert(getString(R.string.general_error),
                                            errorDescription,
                                            fallbackButton,
                                            okButton,
                                            null,
                                            Dialogs.TIMEOUT_DISABLED,
                                            DialogManager.DEFAULT_ERROR_PRIORITY
                                    );
                                }
                        )
                )
        ;
    }

    /**
     * Sends the link as plain text through the system chooser. A null chooser title leaves the
     * title to the system. Nothing is sent once the fragment has left its activity.
     */
    private void shareLinkURI(@NonNull Uri linkURI)
    {
        if (!isAdded())
            return;

        // Build intent for Android share activity to share the invite link
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        // The link travels as plain text via toString, so any app that accepts text/plain can be
        // chosen from the chooser.
        shareIntent.putExtra(Intent.EXTRA_TEXT, linkURI.toString());
        shareIntent.setType("text/plain");

        // Wrap in a chooser
        Intent intent = Intent.createChooser(shareIntent, null);

        // Launch activity
        startActivity(intent);
    }

    /**
     * Registers this fragment as the activity's current fragment when the host is an
     * OperatorActivity. Any other host is left untouched.
     */
    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);

        OperatorActivity operatorActivity = Utilities.filterByType(getActivity(),
                OperatorActivity.class
        );
        if (operatorActivity != null)
            operatorActivity.setCurrentActiveFragment(this);
    }

    @SuppressWarnings("ConstantConditions")
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);

        // Inflates without attaching to the container, which the fragment machinery does itself.
        // The binding is kept so that onViewCreated, the setters and the SMS handler can reach the
        // views.
        OperatorCustomerInvitationBinding operatorCustomerInvitationBinding =
                DataBindingUtil.inflate(inflater,
                        R.layout.operator_customer_invitation,
                        container,
                        false
                )
        ;
        setBinding(operatorCustomerInvitationBinding);

        return operatorCustomerInvitationBinding.getRoot();
    }

    @Override
    public void onDestroyView()
    {
        // Dropped before the base call, so the setters and handlers stop reaching into the
        // destroyed hierarchy. The current choices stay on the fragment and are reapplied when a
        // new view is created.
        setBinding(null);
        super.onDestroyView();
    }

    @Override
    public void onPause()
    {
        // Ends editing before pausing, so an edited prefix is saved and the keyboard hide is
        // scheduled.
        clearFocusOnCurrentField();

        super.onPause();
    }

    /**
     * The number field starts empty on each new view, while the prefix is restored from
     * persistence. Spinners are given their stored selections before their listeners are attached.
     * Because the platform setter is not called during setup, the final updateFormFieldsVisibility
     * call applies the current platform to the rows.
     */
    @CallSuper
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        OperatorCustomerInvitationBinding operatorCustomerInvitationBinding = getBinding();
        if (operatorCustomerInvitationBinding == null)
            return;

        // Set up form fields
        operatorCustomerInvitationBinding
                .phoneNumberField
                .setText(null);
        operatorCustomerInvitationBinding
                .phonePrefixField
                .setText(PersistenceManager.getSharedInstance().getOperatorCustomerInvitationPhonePrefix());

        // Listen for taps to buttons
        setUpButtons(operatorCustomerInvitationBinding);

        // Listen for value changes on expiration field
        setUpExpirationField(operatorCustomerInvitationBinding);

        // Listen for focus changes on fields
        setUpFieldsFocusListener(operatorCustomerInvitationBinding);

        // Listen for user interactions with form fields
        setUpFieldsTouchListener(operatorCustomerInvitationBinding);

        // Listen for value changes on platform field
        setUpPlatformField(operatorCustomerInvitationBinding);

        // Listen for taps on view content
        setUpTapGestureRecognizer(operatorCustomerInvitationBinding);

        // Listen for value changes on visibility field
        setUpVisibilityField(operatorCustomerInvitationBinding);

        updateFormFieldsVisibility(operatorCustomerInvitationBinding);
    }
}
