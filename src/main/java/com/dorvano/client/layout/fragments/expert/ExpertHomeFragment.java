/*
 * Home screen where an expert enters a nine-digit session code on an on-screen number pad and
 * submits it to the hosting ExpertActivity. onCreateView inflates the layout and keeps two
 * bindings: binding holds the raw digits, and codeBinding shows a title and a grouped form.
 * onKeyPressed edits the digits and refreshes both bindings, and copyFromClipboard can fill them
 * from a pasted code. submitSessionCode wraps the raw text in a LocaleInfo for onRoomRequested.
 * The options menu opens an action sheet whose entries run ExpertActivityBlock actions.
 */
package com.dorvano.client.layout.fragments.expert;

import com.dorvano.client.application.AppGlobals;

import android.content.ClipData;
import android.content.ClipboardManager;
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

import com.dorvano.client.R;
import com.dorvano.client.databinding.ExpertNumpadBinding;
import com.dorvano.client.databinding.ExpertNumpadHeaderLayoutBinding;
import com.dorvano.client.layout.ExpertViewModel;
import com.dorvano.client.layout.activities.ExpertActivity;
import com.dorvano.client.layout.adapters.viewholders.chat.room.ChatRoomLongClickListener;
import com.dorvano.data.Customer;
import com.dorvano.data.LocaleInfo;
import com.jackfelle.jfkit.data.Strings;
import com.jackfelle.jfkit.utilities.Utilities;

import app.chat.expert.IndicatorFragment;
import dialogs.DialogButton;
import dialogs.Dialogs;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class ExpertHomeFragment extends IndicatorFragment implements ExpertViewModel {
    /**
     * Both bindings stay null until onCreateView runs. onViewCreated, onKeyPressed and
     * copyFromClipboard dereference them directly, so they depend on that order.
     */
    private ExpertNumpadBinding binding = null;
    private ExpertNumpadHeaderLayoutBinding codeBinding = null;

    /**
     * Reaches the fragment through a weak reference; once it has been collected, the call does
     * nothing.
     */
    public static void copyFromClipboard(WeakReference weakReference) {
        ExpertHomeFragment expertHomeFragment = (ExpertHomeFragment) weakReference.get();
        if (expertHomeFragment != null) {
            ClipData primaryClip = ((ClipboardManager) expertHomeFragment.p().getSystemService("clipboard")).getPrimaryClip();
            if (primaryClip != null) {
                // Only the first clip item is considered.
                ClipData.Item itemAt = primaryClip.getItemAt(0);
                if (itemAt == null) {
                    return;
                }
                CharSequence text = itemAt.getText();
                // Only a nine-digit session code is accepted.
                if (text == null || text.length() != 9) {
                    return;
                }
                Set digits = Strings.b("0123456789");
                HashSet characters = Strings.b(text.toString());
                // A null from either Strings.b call rejects the text.
                if (digits != null && characters != null && digits.containsAll(characters)) {
                    String string = text.toString();
                    // The header shows the formatNumericID form, while binding keeps the
                    // unformatted digits that submitSessionCode later reads.
                    expertHomeFragment.codeBinding.setCode(string == null ? null : AppGlobals.formatNumericID(string));
                    expertHomeFragment.binding.setText(string);
                    // 0 is Toast.LENGTH_SHORT.
                    Toast.makeText(expertHomeFragment.p(), "Copied from the clipboard.", 0).show();
                }
            }
        }
    }

    @Override
    public final String getTagName() {
        return "ExpertHomeKeyboardFragment";
    }

    @Override // androidx.fragment.app.Fragment
    public final void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        menuInflater.inflate(R.menu.operator_home, menu);
    }

    @Override // androidx.fragment.app.Fragment
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        setHasOptionsMenu(true);
        ExpertNumpadBinding expertNumpadBinding = (ExpertNumpadBinding) androidx.databinding.DataBindingUtil.inflate(layoutInflater, R.layout.expert_home_keyboard_fragment, viewGroup, false);
        this.binding = expertNumpadBinding;
        this.codeBinding = expertNumpadBinding.header;
        // Starts with the empty-field title; onKeyPressed switches titles as digits are added or
        // removed.
        this.codeBinding.setTitle(z().getString(R.string.operator_session_code_field_empty_title));
        final View codeView = this.codeBinding.codeView;
        // Posted to the view's queue so it runs once the view is attached and has a window token.
        // It hides the system soft keyboard because digits come from the layout's own keys. The
        // flag 1 is InputMethodManager.HIDE_IMPLICIT_ONLY.
        codeView.post(() -> ((InputMethodManager) p().getSystemService("input_method")).hideSoftInputFromWindow(codeView.getWindowToken(), 1));
        return this.binding.getRoot();
    }

    @Override // androidx.fragment.app.Fragment
    public final boolean onOptionsItemSelected(MenuItem menuItem) {
        // Only the other_actions item is handled here; returning false leaves other items to other
        // handlers.
        if (menuItem.getItemId() != R.id.other_actions) {
            return false;
        }
        // The action sheet has a cancel button with no action, plus two entries. The customer
        // invitation entry runs ExpertActivityBlock kind 0, which shows the assistance fragment.
        // The most recent session code entry runs kind 1, which pushes the history fragment.
        Dialogs.showActionSheet(null, new DialogButton(A(R.string.general_cancel), null), Arrays.asList(new DialogButton(A(R.string.operator_customer_invitation_title), new ExpertActivityBlock(this, 0)), new DialogButton(A(R.string.operator_session_code_most_recent), new ExpertActivityBlock(this, 1))));
        return true;
    }

    @Override // androidx.fragment.app.Fragment
    public final void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        // The fragment itself is set as the layout's ExpertViewModel.
        this.binding.setViewModel(this);
        // The long-click listener gets kind 1 and only a weak reference, so it does not keep this
        // fragment reachable.
        this.codeBinding.codeView.setOnLongClickListener(new ChatRoomLongClickListener(new WeakReference(this), 1));
    }

    @Override
    public final void setNavigationVisible(boolean z) {
        // Ignores the requested value and always hides navigation on this screen.
        super.setNavigationVisible(false);
    }

    /**
     * Key views are told apart by tag. A Button tagged numericKey appends its label, an ImageView
     * tagged deleteKey drops the last digit, and anything else only refreshes the display. Every
     * Button or ImageView routed here needs a non-null tag, because getTag().toString() is called
     * on it.
     */
    public final void onKeyPressed(View view) {
        String code = this.binding.getText();
        if ((view instanceof Button) && "numericKey".equals(view.getTag().toString())) {
            Button button = (Button) view;
            if (code == null || code.isEmpty()) {
                code = button.getText().toString();
            } else if (code.length() < 9) {
                code = code.concat(button.getText().toString());
            }
        } else if ((view instanceof ImageView) && "deleteKey".equals(view.getTag().toString()) && code != null && !code.isEmpty()) {
            // Deleting from an empty or null code leaves it unchanged.
            code = code.substring(0, code.length() - 1);
        }
        this.binding.setText(code);
        // Groups the digits in threes separated by dashes.
        String formatted = code != null ? code.replaceAll("(.{3})", "$1-") : null;
        if (code != null && code.length() == 9) {
            // At nine digits the pattern gives 123-456-789-, and the final dash is cut here.
            // Shorter codes keep theirs, so six digits show as 123-456-.
            formatted = formatted.substring(0, formatted.length() - 1);
        }
        // The title reflects whether any digit is present: the empty title for null or empty, and
        // the filled title otherwise.
        if (code == null || code.isEmpty()) {
            this.codeBinding.setTitle(z().getString(R.string.operator_session_code_field_empty_title));
        }
        if (code != null && !code.isEmpty()) {
            this.codeBinding.setTitle(z().getString(R.string.operator_session_code_field_title));
        }
        this.codeBinding.setCode(formatted);
    }

    /**
     * Does nothing outside an ExpertActivity. If the view was never created, the request is sent
     * without a code set.
     */
    public final void submitSessionCode() {
        ExpertActivity starter = Utilities.castOrNull(ExpertActivity.class, getActivity());
        if (starter == null) {
            return;
        }
        LocaleInfo request = new LocaleInfo();
        ExpertNumpadBinding expertNumpadBinding = this.binding;
        if (expertNumpadBinding != null) {
            request.setCode(expertNumpadBinding.getText());
        }
        starter.onRoomRequested(request);
    }
}
