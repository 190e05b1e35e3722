/*
 * Sign-in form that fills its e-mail field from the stored customer and sends the e-mail and
 * password through QueueActions.signIn when submitSignIn is called. A customer passed to
 * setCustomer is written to the fields at once if the view is loaded, and again on each onResume;
 * the password field is cleared both times. The inset callbacks only grow the content layout's
 * padding, while applyComposerPadding resets it to the plain content padding on all sides. Views
 * are reached only through a binding that onDestroyView nulls.
 */
package com.dorvano.client.layout.fragments.customer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;

import com.dorvano.client.R;
import com.dorvano.client.databinding.CustomerSignInEmailBinding;
import com.dorvano.client.layout.QueueActions;
import com.dorvano.client.layout.adapters.viewholders.chat.room.ChatRoomClickListener;
import com.dorvano.data.Customer;
import com.jackfelle.jfkit.utilities.Utilities;
import app.chat.expert.IndicatorFragment;
import androidx.core.graphics.Insets;
import helpers.EditTextHelper;

import java.lang.ref.WeakReference;
import java.util.Objects;

/**
 * Sign-in form with email and password inputs (the binding names the password field nameInput),
 * the email prefilled from the customer passed to setCustomer.
 */
public class CustomerSignInEmailFragment extends IndicatorFragment {

    /**
     * Non-null between onCreateView and onDestroyView; every method except onViewCreated checks it
     * before use.
     */
    private CustomerSignInEmailBinding binding;
    /**
     * Outlives the view, so onResume can refill the fields after the view is recreated.
     */
    private Customer customer;

    /**
     * Does nothing once the view is destroyed. The password (nameInput) is sent as typed, while the
     * email goes through EditTextHelper.
     */
    public static void submitSignIn(CustomerSignInEmailFragment customerSignInEmailFragment, QueueActions queueActions) {
        if (customerSignInEmailFragment.binding != null) {
            queueActions.signIn(EditTextHelper.getText(customerSignInEmailFragment.binding.emailInput), customerSignInEmailFragment.binding.nameInput.getText().toString());
        }
    }

    @Override
    public final boolean onComposerState(Insets insets) {
        if (this.binding != null) {
            View view = this.binding.contentLayout;
            int contentPadding = getContentPadding(view.getContext());
            // Each side takes the larger of its current padding and the inset plus the content
            // padding, so padding only grows, and the top is left as is. For example, bottom
            // padding 16, insets.bottom 300 and content padding 16 give max(16, 316) = 316. A
            // later inset of 0 keeps 316 until applyComposerPadding runs.
            view.setPadding(Math.max(view.getPaddingLeft(), insets.left + contentPadding), view.getPaddingTop(), Math.max(view.getPaddingRight(), insets.right + contentPadding), Math.max(view.getPaddingBottom(), insets.bottom + contentPadding));
        }
        return true;
    }

    @Override
    public final boolean onSendState(Insets insets) {
        // Same growth-only padding rule as onComposerState.
        if (this.binding != null) {
            View view = this.binding.contentLayout;
            int contentPadding = getContentPadding(view.getContext());
            view.setPadding(Math.max(view.getPaddingLeft(), insets.left + contentPadding), view.getPaddingTop(), Math.max(view.getPaddingRight(), insets.right + contentPadding), Math.max(view.getPaddingBottom(), insets.bottom + contentPadding));
        }
        return true;
    }

    @Override
    public final boolean onFocusState(Insets insets) {
        if (this.binding != null) {
            View view = this.binding.contentLayout;
            int contentPadding = getContentPadding(view.getContext());
            view.setPadding(Math.max(view.getPaddingLeft(), insets.left + contentPadding), view.getPaddingTop(), Math.max(view.getPaddingRight(), insets.right + contentPadding), Math.max(view.getPaddingBottom(), insets.bottom + contentPadding));
        }
        return true;
    }

    @Override
    public final String getFragmentName() {
        return "CustomerSignInEmailFragment";
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.binding = (CustomerSignInEmailBinding) DataBindingUtil.inflate(inflater, R.layout.customer_sign_in_email_fragment, container, false);
        return this.binding.getRoot();
    }

    @Override
    public final void onDestroyView() {
        this.binding = null;
        super.onDestroyView();
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        CustomerSignInEmailBinding customerSignInEmailBinding = this.binding;
        // Unlike the other methods, this throws NullPointerException when there is no binding
        // instead of skipping.
        Objects.requireNonNull(customerSignInEmailBinding);
        // Both listeners share one weak reference to the fragment and differ only in the kind
        // passed: 13 for the link text, 14 for the sign-in button.
        WeakReference weakReference = new WeakReference<>(this);
        customerSignInEmailBinding.linkText.setOnClickListener(new ChatRoomClickListener(weakReference, 13));
        customerSignInEmailBinding.signInButton.setOnClickListener(new ChatRoomClickListener(weakReference, 14));
    }

    @Override
    public final void applyTheme(View view) {
        super.applyTheme(view);
        // Kind 0 is the LayoutStyler case that casts its argument to CustomerSignInEmailBinding,
        // so the kind must stay matched to this binding.
        Utilities.ifLet(this.binding, new LayoutStyler(view, 0), null);
    }

    @Override
    public final void applyComposerPadding() {
        if (this.binding != null) {
            View view = this.binding.contentLayout;
            int contentPadding = getContentPadding(view.getContext());
            // Unlike the inset callbacks, this sets the padding outright, shrinking any
            // inset-grown padding back to the content padding.
            view.setPadding(contentPadding, contentPadding, contentPadding, contentPadding);
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        if (this.binding != null) {
            // Refilled from the stored customer on every resume, replacing anything typed. A null
            // customer empties the e-mail; the password field (nameInput) is always emptied, as the
            // stored password is never shown.
            this.binding.emailInput.setText(this.customer == null ? null : this.customer.userName);
        }
        if (this.binding != null) {
            TextView textView = this.binding.nameInput;
            textView.setText(null);
        }
    }

    public final void setCustomer(Customer customer) {
        // Compares references, so passing the same object again does not refresh the fields even
        // if its email changed.
        if (this.customer != customer) {
            this.customer = customer;
            // Without a loaded view the customer is only stored and reaches the fields on the next
            // onResume.
            if (isViewLoaded()) {
                if (this.binding != null) {
                    this.binding.emailInput.setText(this.customer == null ? null : this.customer.userName);
                }
                if (this.binding != null) {
                    TextView textView = this.binding.nameInput;
                    textView.setText(null);
                }
            }
        }
    }
}
