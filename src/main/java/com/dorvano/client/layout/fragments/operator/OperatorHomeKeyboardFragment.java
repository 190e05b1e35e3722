/*
 * Lets an operator enter a nine-digit session code on an on-screen numeric keypad, or paste one by
 * long-pressing the code field, and then hands it to the activity listener to start an assistance
 * session. The raw digits live in the main binding's session code value. The header binding shows
 * a dash-grouped copy and a title that switches between the empty and filled wording. Keypad taps
 * arrive through onClickKeyboard, and onClickNumberComplete reads the stored digits back. The
 * options menu opens a sheet whose buttons forward to the hosting OperatorActivity.
 */
package com.dorvano.client.layout.fragments.operator;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;

import com.dorvano.client.R;
import com.dorvano.client.application.AppGlobals;
import com.dorvano.client.databinding.FragmentHomeOperatorSessionCodeBinding;
import com.dorvano.client.databinding.HeaderStartNewAssistanceBinding;
import com.dorvano.client.layout.OnActyFragmentsListener;
import com.dorvano.client.layout.OnActyNumericKeypadListener;
import com.dorvano.client.layout.activities.OperatorActivity;
import com.dorvano.client.layout.dialogs.DialogManager;
import com.dorvano.client.layout.fragments.Fragment;
import com.dorvano.data.SessionCode;
import com.jackfelle.jfkit.data.Strings;
import com.jackfelle.jfkit.layout.Dialogs;
import com.jackfelle.jfkit.utilities.Utilities;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class OperatorHomeKeyboardFragment extends Fragment implements OnActyNumericKeypadListener {
    /**
     * Holds the unformatted digits through its session code value; it is null until onCreateView
     * runs, and the keypad callbacks read it.
     */
    private FragmentHomeOperatorSessionCodeBinding mBinding = null;
    /**
     * Header part of mBinding that displays the formatted code and its title; it is the same
     * object as mBinding.headerStartNewAssistance.
     */
    private HeaderStartNewAssistanceBinding mBindingHeader = null;

    /* Listeners */

    public interface OnListFragmentInteractionListener {
        void onListFragmentInteraction(SessionCode item);
    }

    /* Constructor */
    public OperatorHomeKeyboardFragment() {

    }

    public static OperatorHomeKeyboardFragment newInstance() {
        OperatorHomeKeyboardFragment fragment = new OperatorHomeKeyboardFragment();

        return fragment;
    }


    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);

        menuInflater.inflate(R.menu.operator_home, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Only the other_actions item opens the sheet, and returning true marks it handled; any
        // other item falls through to the superclass.
        if (item.getItemId() == R.id.other_actions) {
            final List<Dialogs.Button> buttons = new ArrayList<>();
            buttons.add(new Dialogs.Button(getString(R.string.operator_customer_invitation_title),
                    () -> {
                // Send a customer email invitation.
                final OperatorActivity operatorActivity = Utilities.filterByType(getActivity(), OperatorActivity.class);

                // When filterByType gives null, for example because the host is not an
                // OperatorActivity, the tap does nothing.
                if (operatorActivity != null) {
                    operatorActivity.presentCustomerInvitationScreen();
                }
            }));
            buttons.add(new Dialogs.Button(getString(R.string.operator_session_code_most_recent),
                    () -> {
                // Show the most recent session codes.
                final OperatorActivity operatorActivity = Utilities.filterByType(getActivity(), OperatorActivity.class);

                if (operatorActivity != null) {
                    operatorActivity.presentHomeOperatorRecentSessionCodesFragment();
                }
            }));
            DialogManager.presentSheet(null,
                    new Dialogs.Button(getString(R.string.general_cancel)),
                    null,
                    buttons);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /* Lifecycle */


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Needed for onCreateOptionsMenu to be called, so the operator_home menu and its
        // other_actions item appear.
        this.setHasOptionsMenu(true);

        mBinding = DataBindingUtil.inflate(inflater, R.layout.fragment_home_operator_session_code, container, false);
        mBindingHeader = mBinding.headerStartNewAssistance;
        // Starts with the empty-field title because no digits exist yet; onClickKeyboard switches
        // it later.
        mBindingHeader.setStringTypeSessionCode(getResources().getString(R.string.operator_session_code_field_empty_title));

        final View sessionCodeEditText = mBindingHeader.editTextHomeOperatorSessioncode;
        // Posted so it runs once the view is attached and has a window token, since getWindowToken
        // is null before that. The field is filled by the on-screen keypad, so the system keyboard
        // is dismissed.
        sessionCodeEditText.post(() -> hideSoftKeyboard(sessionCodeEditText));

        return mBinding.getRoot();
    }

    private void hideSoftKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The flag value 1 is InputMethodManager.HIDE_IMPLICIT_ONLY, so the keyboard is hidden
        // only if the user did not explicitly request it.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 1);
    }

    /**
     * Accepts clipboard text only when it is exactly nine characters, all digits. For example,
     * 123456789 is stored raw and shown through AppGlobals.formatNumericID, while 123-456-789 or
     * an eight-digit value is ignored without any message.
     */
    private void pasteSessionCodeFromClipboard () {
        // Get the clipboard item if any.
        final ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        final ClipData primaryClip = clipboard.getPrimaryClip();

        if (primaryClip != null) {
            // Only the first clip item is considered.
            final ClipData.Item item = primaryClip.getItemAt(0);

            if (item != null) {
                final CharSequence value = item.getText();

                // Make sure the value is valid.
                if (value != null && value.length() == 9 && Strings.isStringMadeOfCharacters(value.toString(), "0123456789")) {
                    final String sessionCode = value.toString();

                    mBindingHeader.setValueViewSessionCode(AppGlobals.formatNumericID(sessionCode));
                    // Both bindings are set so the displayed value and the digits later read by
                    // onClickKeyboard and onClickNumberComplete stay in step.
                    mBinding.setValueSessionCode(sessionCode);

                    Toast.makeText(getActivity(), "Copied from the clipboard.", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    @Override
    protected void onPrepareLayout(@NonNull final View layout, @Nullable final Bundle savedInstanceState) {
        super.onPrepareLayout(layout, savedInstanceState);

        mBinding.setListener(this);

        // The long-click lambda captures only a weak reference, so the listener held by the view
        // does not by itself keep the fragment reachable. A cleared reference turns the long press
        // into a no-op.
        final WeakReference<OperatorHomeKeyboardFragment> thisFragment = new WeakReference<>(this);

        // Handle paste request.
        mBindingHeader.editTextHomeOperatorSessioncode.setOnLongClickListener(longClickedView -> {
            final OperatorHomeKeyboardFragment fragment = thisFragment.get();

            if (fragment != null) {
                fragment.pasteSessionCodeFromClipboard();
            }

            // Returning true consumes the long press, so the field's own long-press handling does
            // not run after the paste.
            return true;
        });
    }

    @Override
    protected void setVisibilityBottomNavigation(final boolean visible) {
        // Ignores the argument and always passes false, which keeps the bottom navigation hidden
        // for this screen.
        super.setVisibilityBottomNavigation(false);
    }

    @Override
    public void onClickNumberComplete(final View keyboard) {

        // Nothing is sent when there is no listener. With a listener, a SessionCode is always
        // sent, and its code is left unset when mBinding is null. No length check is made here, so
        // the code may be empty or shorter than nine digits.
        final OnActyFragmentsListener listener = getListener();

        if (listener == null) {
            // Leave void.
        } else {

            SessionCode sessionCode = new SessionCode();

            if (mBinding != null) {

                String sessionCodeString = mBinding.getValueSessionCode();
                sessionCode.setCode(sessionCodeString);
            }
            listener.sendOperatorStartAssistance(sessionCode);
        }
    }

    @Override
    public void onClickKeyboard(final View keyboard) {

        String sessionCode = mBinding.getValueSessionCode();
        String sessionFormattedCode = null;

        // Keys are told apart by view type plus tag: a Button tagged numericKey appends its label,
        // and an ImageView tagged deleteKey drops the last digit. Any other view leaves the code
        // unchanged but still refreshes the display.
        if (keyboard instanceof Button && keyboard.getTag().toString().equals("numericKey")) {

            Button buttonText = (Button) keyboard;

            if (sessionCode == null || sessionCode.isEmpty()) {
                sessionCode = buttonText.getText().toString();
            } else if ((sessionCode == null || sessionCode.isEmpty()) || sessionCode.length() < 9) {
                sessionCode = sessionCode.concat(buttonText.getText().toString());
            }
        } else if (keyboard instanceof ImageView && keyboard.getTag().toString().equals("deleteKey")) {

            if (sessionCode == null || sessionCode.isEmpty()) {
                // Nothing to delete.
            } else {
                sessionCode = sessionCode.substring(0, sessionCode.length()-1);
            }
        }

        mBinding.setValueSessionCode(sessionCode);

        if (sessionCode != null) {
            // Inserts a dash after every full group of three: 12345 becomes 123-45, and 123456789
            // becomes 123-456-789- before the trailing dash is trimmed below.
            sessionFormattedCode = sessionCode.replaceAll("(.{3})", "$1-");
        }

        if (sessionCode != null) {

            // The trailing dash is trimmed only for a full nine-digit code; at three or six digits
            // it stays, for example 123-.
            if (sessionCode.length() == 9) {
                sessionFormattedCode = sessionFormattedCode.substring(0, sessionFormattedCode.length() - 1);
            }
        }

        // A null or empty code restores the empty-field title, and any digit switches to the
        // filled title in the next check.
        if (sessionCode == null || sessionCode.length() == 0) {
            mBindingHeader.setStringTypeSessionCode(getResources().getString(R.string.operator_session_code_field_empty_title));
        }

        if (sessionCode != null && sessionCode.length() > 0) {
            mBindingHeader.setStringTypeSessionCode(getResources().getString(R.string.operator_session_code_field_title));
        }
        mBindingHeader.setValueViewSessionCode(sessionFormattedCode);
    }

    @Override
    public void onAttach(Context context) {

        // The cast assumes an OperatorActivity host and throws ClassCastException otherwise; the
        // fragment registers itself as the current active fragment before the superclass attach
        // runs.
        final OperatorActivity mainActivity = (OperatorActivity) getActivity();

        mainActivity.setCurrentActiveFragment(this);

        super.onAttach(context);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }
}
