/*
 * Shows a form bound through BaseFormBinding whose submit button leads to submitForm, which passes
 * the email and password fields to the listener's signUp. onCreateView sets the binding and W
 * clears it, and every method that touches it checks for null first. The three inset callbacks
 * adjust formContainer's margins with a LayoutInsetsAdjuster, and applyComposerPadding uses a
 * MarginConsumer instead. Customer info set before the view exists is stored, and i0 later writes
 * it into the fields.
 */
package com.dorvano.client.layout.fragments.customer;

import androidx.core.graphics.Insets;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;

import com.dorvano.client.R;
import com.dorvano.client.dependencies.webrtc.fragments.LayoutInsetsAdjuster;
import com.dorvano.client.layout.QueueActions;
import com.dorvano.client.layout.adapters.viewholders.chat.room.ChatRoomClickListener;
import com.dorvano.data.Customer;
import com.jackfelle.jfkit.utilities.Utilities;

import helpers.EditTextHelper;
import app.chat.expert.IndicatorFragment;
import utils.ViewUtils;

import java.lang.ref.WeakReference;

public class CustomerSignUpFragment extends IndicatorFragment {

    private com.dorvano.client.databinding.BaseFormBinding binding;

    /**
     * Kept so that i0 can fill the form once the view exists; may be null.
     */
    private com.dorvano.data.Customer customerInfo;

    /**
     * Does nothing when the fragment has no view, and listener must not be null. The email goes
     * through EditTextHelper.getText, while the password is read and trimmed directly, so " pw "
     * is sent as "pw".
     */
    public static void submitForm(final CustomerSignUpFragment fragment, final QueueActions listener) {
        final com.dorvano.client.databinding.BaseFormBinding binding = fragment.binding;
        if (binding != null) {
            listener.signUp(EditTextHelper.getText(binding.emailField), binding.passwordField.getText().toString().trim());
        }
    }
    @Override
    public final boolean onSendState(final Insets windowInsets) {
        final com.dorvano.client.databinding.BaseFormBinding binding = this.binding;
        if (binding == null) {
            return true;
        }

        // The three inset callbacks are identical: each builds a LayoutInsetsAdjuster with mode 5
        // for formContainer's margin parameters, and each returns true even without a view.
        ViewUtils.withLayoutParams(binding.formContainer, ViewGroup.MarginLayoutParams.class, new LayoutInsetsAdjuster(this, binding.formContainer, windowInsets, 5));

        return true;
    }

    @Override
    public final boolean onFocusState(final Insets windowInsets) {
        final com.dorvano.client.databinding.BaseFormBinding binding = this.binding;
        if (binding == null) {
            return true;
        }

        ViewUtils.withLayoutParams(binding.formContainer, ViewGroup.MarginLayoutParams.class, new LayoutInsetsAdjuster(this, binding.formContainer, windowInsets, 5));

        return true;
    }

    @Override
    public final boolean onComposerState(final Insets windowInsets) {
        final com.dorvano.client.databinding.BaseFormBinding binding = this.binding;
        if (binding == null) {
            return true;
        }

        ViewUtils.withLayoutParams(binding.formContainer, ViewGroup.MarginLayoutParams.class, new LayoutInsetsAdjuster(this, binding.formContainer, windowInsets, 5));

        return true;
    }

    @Override
    public final String getScreenName() {
        return "CustomerSignUpFragment";
    }

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        this.binding = (com.dorvano.client.databinding.BaseFormBinding) DataBindingUtil.inflate(inflater,
                R.layout.customer_sign_up_fragment, container, false);

        return this.binding.getRoot();
    }

    @Override
    public final void W() {
        // Cleared before super.W(), so the null checks in the other methods apply from here on.
        this.binding = null;

        super.W();
    }

    @Override
    public final void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final com.dorvano.client.databinding.BaseFormBinding binding = this.binding;
        if (binding != null) {
            // The weak reference keeps the submit listener from holding the fragment strongly;
            // mode 21 is passed to ChatRoomClickListener.
            final WeakReference<CustomerSignUpFragment> self = new WeakReference<>(this);

            binding.submitButton.setOnClickListener(new ChatRoomClickListener(self, 21));
        }
    }

    @Override
    public final void applyTheme(final View view) {
        super.applyTheme(view);

        // The binding, which may be null, is handed to Utilities.ifLet together with a
        // LayoutStyler for the root view.
        Utilities.ifLet(this.binding, new LayoutStyler(view, 5), null);
    }

    @Override
    public final void applyComposerPadding() {
        final com.dorvano.client.databinding.BaseFormBinding binding = this.binding;
        if (binding == null) {
            return;
        }

        // Uses MarginConsumer with mode 4 instead of the inset adjuster, on the same formContainer
        // margins.
        ViewUtils.withLayoutParams(binding.formContainer, ViewGroup.MarginLayoutParams.class, new MarginConsumer(this, binding.formContainer, 4));
    }

    @Override
    public final void i0() {
        super.i0();

        // Update UI
        final Customer customer = this.customerInfo;
        final com.dorvano.client.databinding.BaseFormBinding binding = this.binding;
        if (binding != null) {
            // A null customerInfo passes null for both fields.
            ViewUtils.setText(binding.emailField, customer == null ? null : customer.firstName);
            ViewUtils.setText(binding.passwordField, customer == null ? null : customer.lastName);
        }
    }


    public final void setCustomerInfo(final Customer customerInfo) {
        this.customerInfo = customerInfo;

        // Before the view is loaded the value is only stored, and i0 later reads the stored value
        // and writes the same two fields.
        if (this.isViewLoaded() == false) {
            return;
        }

        // Update UI
        final Customer customer = this.customerInfo;
        final com.dorvano.client.databinding.BaseFormBinding binding = this.binding;
        if (binding != null) {
            ViewUtils.setText(binding.emailField, customer == null ? null : customer.firstName);
            ViewUtils.setText(binding.passwordField, customer == null ? null : customer.lastName);
        }
    }
}
