/*
 * Shows a password recovery screen with an email field and a send button. The view binding created
 * in onCreateView is shared by every other method and cleared in onDestroyView, so each method
 * checks it for null first. The send button's click listener gets a weak reference to this
 * fragment. The static sendPasswordRecovery reads the email and shows an alert when it is empty;
 * otherwise it asks the customer core manager to look up a customer by that email, with a
 * completion that holds the fragment only weakly. Three inset callbacks each readjust the root
 * layout's margins and return true.
 */
package com.dorvano.client.layout.fragments.customer;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.databinding.DataBindingUtil;

import com.dorvano.assistance.drawings.shapes.flat.WeakActionBlock;
import com.dorvano.client.R;
import com.dorvano.client.databinding.ForgotPasswordBinding;
import com.dorvano.client.dependencies.webrtc.fragments.LayoutInsetsAdjuster;
import com.dorvano.client.layout.adapters.viewholders.chat.room.ChatRoomClickListener;
import com.dorvano.core.managers.CustomerCoreManager;
import com.jackfelle.jfkit.data.Blocks;
import com.jackfelle.jfkit.utilities.Utilities;
import app.chat.expert.IndicatorFragment;
import androidx.core.graphics.Insets;
import helpers.EditTextHelper;
import utils.ViewUtils;

import java.lang.ref.WeakReference;

public class PasswordRecoveryFragment extends IndicatorFragment {

    private ForgotPasswordBinding binding;

    // MARK: - Layout

    @NonNull
    @Override
    public final String getScreenName() {
        // This fixed screen name does not follow the class name, so renaming the class leaves it
        // unchanged.
        return "CustomerSignInEmailPasswordRecoveryFragment";
    }

    @Nullable
    @Override
    public final View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle state) {

        // The view is inflated with attachToRoot false because the fragment framework adds the
        // returned view to the container itself.
        binding = DataBindingUtil.inflate(inflater, R.layout.customer_sign_in_email_password_recovery_fragment, container, false);
        return binding.getRoot();
    }

    @Override
    public final void onDestroyView() {

        // The binding is cleared before the superclass call so it does not outlive its view
        // hierarchy.
        binding = null;
        super.onDestroyView();
    }

    // MARK: - Transitions

    @Override
    public final void onViewCreated(@NonNull View view, @Nullable Bundle state) {
        super.onViewCreated(view, state);

        if (binding != null) {

            // The listener holds the fragment only weakly, so a pending click cannot keep a
            // destroyed fragment alive.
            binding.sendButton.setOnClickListener(new ChatRoomClickListener(new WeakReference<>(this), 15));
        }
    }

    @Override
    public final void applyTheme(@NonNull View view) {
        super.applyTheme(view);

        Utilities.ifLet(binding, new LayoutStyler(view, 1), null);
    }

    // MARK: - System Responsibility

    @Override
    public final void applyComposerPadding() {

        if (binding != null) {

            // This is skipped once the view is gone, since rootLayout exists only while the
            // binding does.
            ViewUtils.applyMarginParams(binding.rootLayout, ViewGroup.MarginLayoutParams.class, new MarginConsumer(this, binding.rootLayout, 1));
        }
    }

    // MARK: - Callbacks

    @Override
    public final boolean onSendState(@NonNull Insets insets) {

        if (binding != null) {

            // All three inset callbacks make this same adjustment. They return true even when the
            // binding is null, so the insets count as handled either way.
            ViewUtils.applyMarginParams(binding.rootLayout, ViewGroup.MarginLayoutParams.class, new LayoutInsetsAdjuster(this, binding.rootLayout, insets, 2));
        }

        return true;
    }

    @Override
    public final boolean onComposerState(@NonNull Insets insets) {

        if (binding != null) {

            ViewUtils.applyMarginParams(binding.rootLayout, ViewGroup.MarginLayoutParams.class, new LayoutInsetsAdjuster(this, binding.rootLayout, insets, 2));
        }

        return true;
    }

    @Override
    public final boolean onFocusState(@NonNull Insets insets) {

        if (binding != null) {

            ViewUtils.applyMarginParams(binding.rootLayout, ViewGroup.MarginLayoutParams.class, new LayoutInsetsAdjuster(this, binding.rootLayout, insets, 2));
        }

        return true;
    }

    // MARK: - Actions

    public static void sendPasswordRecovery(@NonNull PasswordRecoveryFragment fragment) {

        // With no binding, the email is null and falls into the error branch below, the same as an
        // empty field.
        String email = fragment.binding != null ? EditTextHelper.getText(fragment.binding.emailField) : null;

        // TextUtils.isEmpty is true for both null and "", so this one check covers a destroyed
        // view and a blank field.
        if (TextUtils.isEmpty(email)) {

            Context context = fragment.getContext();

            // A detached fragment has no context to build the dialog, so the empty input is
            // dropped without any message.
            if (context != null) {

                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(R.string.error_general_description);
                builder.setMessage(R.string.error_general_failure_reason_missing_data);
                // A null listener means OK only dismisses the dialog.
                builder.setPositiveButton(R.string.general_ok, null);
                builder.create().show();
            }
        }
        else {

            // The lookup can finish after this method returns, so the completion holds only a weak
            // reference and does not keep the fragment alive.
            WeakReference<PasswordRecoveryFragment> fragmentReference = new WeakReference<>(fragment);

            CustomerCoreManager.getInstance().fetchCustomerByEmail(email, new Blocks.SimpleCompletion(new WeakActionBlock(fragmentReference, 3)));
        }
    }
}
