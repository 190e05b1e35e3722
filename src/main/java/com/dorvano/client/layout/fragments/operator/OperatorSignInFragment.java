/*
 * Shows the operator sign-in form, pre-filling the email from the persisted operator and passing
 * the typed email and password to the login listener when the sign-in button is tapped.
 * onCreateView inflates the data-binding layout, and onPrepareLayout then wires the listener,
 * fields and button. onUpdateLayout restyles the views with colors and backgrounds from the shared
 * LayoutResourcesFactory. When the WearML flag is set, the button also answers a voice command.
 * enableRecoverPassword lets the host toggle a recovery button once the view exists.
 */
package com.dorvano.client.layout.fragments.operator;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;

import com.dorvano.client.R;
import com.dorvano.client.application.AppGlobals;
import com.dorvano.client.application.WearML;
import com.dorvano.client.databinding.FragmentLoginOperatorBinding;
import com.dorvano.client.layout.LayoutResourcesFactory;
import com.dorvano.client.layout.fragments.Fragment;
import com.dorvano.data.old.OldOperator;
import com.dorvano.logs.Logger;
import com.dorvano.persistence.PersistenceManager;
import com.dorvano.utilities.Views;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link OperatorSignInFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class OperatorSignInFragment extends Fragment {

    /*
       Attributes
     */

    /* View */
    private EditText mEmailField = null;
    /**
     * Looked up in onPrepareLayout and read only when the sign-in button is clicked.
     */
    private EditText mPasswordField = null;
    /**
     * Null until onCreateView runs; onPrepareLayout and onUpdateLayout both dereference it.
     */
    private FragmentLoginOperatorBinding mBinding = null;

    /*
       Constructor
     */

    public static OperatorSignInFragment newInstance() {
        OperatorSignInFragment fragment = new OperatorSignInFragment();
        return fragment;
    }

    /*
       Lifecycle
     */


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mBinding = DataBindingUtil.inflate(inflater, R.layout.fragment_login_operator, container, false);
        return mBinding.getRoot();
    }

    @Override
    protected void onPrepareLayout(@NonNull final View layout, @Nullable final Bundle savedInstanceState){
        super.onPrepareLayout(layout, savedInstanceState);

        // Hands the base Fragment's login listener to the layout binding.
        mBinding.setListener(this.getLoginListener());

        mEmailField = (EditText) layout.findViewById(R.id.email_field);
        mPasswordField = (EditText) layout.findViewById(R.id.password_field);

        // Must follow the field lookups above, because updateUserInfo writes into mEmailField.
        updateUserInfo();

        Button signInButton = (Button) layout.findViewById(R.id.sign_in_button);
        signInButton.setOnClickListener((View v) -> {
            // The email is trimmed, but the password is passed exactly as typed, so leading or
            // trailing spaces in it reach the listener unchanged.
            String email = mEmailField.getText().toString().trim();
            String password = mPasswordField.getText().toString();

            getLoginListener().onLoginOperator(email, password);
        });

        // Registers the button title as a spoken command only when the WearML flag is set.
        if (AppGlobals.SMARTGLASSES_WEARML_READY) {
            WearML.registerVoiceCommand(signInButton,getString(R.string.operator_login_done_button_title));
        }
    }

    @Override
    protected void onUpdateLayout(@NonNull final View layout){
        super.onUpdateLayout(layout);

        final Context context = layout.getContext();
        final LayoutResourcesFactory layoutResourcesFactory = LayoutResourcesFactory.getSharedInstance();

        this.mBinding.activityIndicatorView.setText(context.getString(R.string.general_please_wait_server));

        // Each color has a flag that is cleared when its lookup throws. A view's color is set only
        // while its flag stays true, so the placeholder 0 values are never applied.
        boolean isButtonColorDefined = true;
        int buttonTextColor = 0;
        boolean isTextColorDefined = true;
        int textColor = 0;
        boolean isTitleTextColorDefined = true;
        int titleTextColor = 0;

        // Each lookup has its own try block, so one missing color does not stop the others. The
        // failure is logged, and the affected views keep the color from the layout.
        try {
            buttonTextColor = layoutResourcesFactory.getButtonTextColor(context);
        } catch (NullPointerException | Resources.NotFoundException e){
            isButtonColorDefined = false;
            Logger.logError(this, "Failed to get button text color.", e);
        }

        try {
            textColor = layoutResourcesFactory.getTextColor(context);
        } catch (NullPointerException | Resources.NotFoundException e){
            isTextColorDefined = false;
            Logger.logError(this, "Failed to get text color.", e);
        }

        try {
            titleTextColor = layoutResourcesFactory.getTitleTextColor(context);
        } catch (NullPointerException | Resources.NotFoundException e){
            isTitleTextColorDefined = false;
            Logger.logError(this, "Failed to get title text color.", e);
        }

        final View mainBox = layout.findViewById(R.id.main_box);

        // Without main_box, the background, title, field labels and sign-in button are left
        // unstyled.
        if (mainBox != null){
            final Drawable boxBackground = layoutResourcesFactory.getBackgroundLogoLight(context);
            Views.setViewBackground(mainBox, boxBackground);

            final TextView pageTitle = (TextView) mainBox.findViewById(R.id.pageTitle);

            if (pageTitle != null){
                if(isTitleTextColorDefined){
                    pageTitle.setTextColor(titleTextColor);
                }
            }

            final TextView emailTextView = (TextView) layout.findViewById(R.id.tv_email);

            if (emailTextView != null) {
                if (isTextColorDefined) {
                    emailTextView.setTextColor(textColor);
                }
            }

            final TextView passwordTextView = (TextView) layout.findViewById(R.id.tv_password);

            if (passwordTextView != null) {
                if (isTextColorDefined) {
                    passwordTextView.setTextColor(textColor);
                }
            }

            final Drawable buttonBackground = layoutResourcesFactory.getButtonBackground(context);

            final Button signInButton = (Button) layout.findViewById(R.id.sign_in_button);

            if (signInButton != null){
                Views.setViewBackground(signInButton, buttonBackground);

                if(isButtonColorDefined){
                    signInButton.setTextColor(buttonTextColor);
                }
            }
        }

        // Colored outside the main_box check, so it is styled even when main_box is absent.
        final TextView passwordRecoveryButton = (TextView) layout.findViewById(R.id.retrieve_password_button);

        if (passwordRecoveryButton != null) {
            if (isTextColorDefined) {
                passwordRecoveryButton.setTextColor(textColor);
            }
        }
    }

    private void updateUserInfo() {
        // If the user already has input its credentials, its email is filled in again; the
        // password is not: it is typed at each sign-in.
        OldOperator cachedOperator = PersistenceManager.getSharedInstance().loadCurrentOperator();
        // Starts empty, so a missing operator or user name clears the field instead of leaving
        // earlier text.
        String operatorEmail = "";
        if (cachedOperator != null) {
            if (cachedOperator.getUserName() != null) {
                operatorEmail = cachedOperator.getUserName();
            }
        }

        mEmailField.setText(operatorEmail);
    }

    /*
       Interface
     */

    /**
     * Enable or disable the recover password button.
     *
     * @param enable Pass {@code true} to enable the password recovery button; {@code false} to disable the password recovery button.
     */
    public void enableRecoverPassword (final boolean enable) {
        // Returns without effect when the view has not been created yet or is already gone.
        final View layout = this.getView();

        if (layout == null) {
            return;
        }

        final Button recoverPasswordButton = layout.findViewById(R.id.btn_recover_psw);

        // A layout without btn_recover_psw makes the call a no-op.
        if (recoverPasswordButton != null) {
            recoverPasswordButton.setEnabled(enable);
        }
    }


}
