/*
 * Expert sign-in screen backed by a data-bound layout. onCreateView inflates the binding,
 * onViewCreated hands it to DispatchingBlock kind 0 to fill and wire the form, and the enable,
 * focus and submit helpers act on it afterwards. submitSignIn reads the user name and password and
 * passes them to the presenter's loginWithCredentials.
 */
package com.dorvano.client.layout.fragments.expert;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;

import app.chat.expert.IndicatorFragment;
import helpers.EditTextHelper;

import com.dorvano.client.R;
import com.dorvano.client.databinding.SignInBinding;
import com.dorvano.client.layout.SignInPresenter;
import com.dorvano.client.layout.activities.ExpertSignInActivity;
import com.jackfelle.jfkit.utilities.Utilities;

public class ExpertSignInFragment extends IndicatorFragment {

    /**
     * Null until onCreateView runs; every helper below checks it, so a call before then does
     * nothing.
     */
    private SignInBinding binding;

    @Override
    public final String getTagName() {
        return "ExpertSignInFragment";
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.expert_sign_in_fragment, container, false);
        return binding.getRoot();
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // DispatchingBlock kind 0 receives the binding as its data and this fragment as its
        // target.
        Utilities.ifLet(binding, new DispatchingBlock(0, this), null);
    }

    public final void setSignInEnabled(boolean isEnabled) {
        if (this.binding != null) {
            this.binding.actionButton.setEnabled(isEnabled);
        }
    }

    public final void setInputEnabled(boolean isEnabled) {
        if (this.binding != null) {
            this.binding.emailField.setEnabled(isEnabled);
            this.binding.passwordField.setEnabled(isEnabled);
        }
    }

    public final void focusPasswordField() {
        if (this.binding != null) {
            this.binding.passwordField.requestFocus();
        }
    }

    /**
     * The presenter is cast to ExpertSignInActivity, so it must be one; the password is read as
     * is, while the user name is read through EditTextHelper.
     */
    public static void submitSignIn(ExpertSignInFragment fragment, SignInPresenter presenter) {
        if (fragment.binding != null) {
            String username = EditTextHelper.textOf(fragment.binding.emailField);
            String password = fragment.binding.passwordField.getText().toString();
            ((ExpertSignInActivity) presenter).loginWithCredentials(username, password);
        }
    }
}
