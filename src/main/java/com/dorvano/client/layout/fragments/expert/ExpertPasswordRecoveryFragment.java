/*
 * Password recovery screen for expert sign-in, built with data binding and driven by the sign-in
 * listener the base fragment provides. The binding is created in onCreateView and used in
 * onViewCreated, which depends on Android calling onCreateView first.
 */
package com.dorvano.client.layout.fragments.expert;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;

import app.chat.expert.IndicatorFragment;
import com.dorvano.client.R;
import com.dorvano.client.databinding.ActivityIndicatorEditBinding;

public class ExpertPasswordRecoveryFragment extends IndicatorFragment {

    /**
     * Null until onCreateView runs; onViewCreated dereferences it, so it must have been set by
     * then.
     */
    private ActivityIndicatorEditBinding binding;

    public ExpertPasswordRecoveryFragment() {
        this.binding = null;
    }

    @Nullable
    @Override
    public final String getTagName() {
        // The tag differs from the class name, so any lookup by tag must use this exact string.
        return "ExpertSignInPasswordRecoveryFragment";
    }

    @Nullable
    @Override
    public final View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        this.binding = (ActivityIndicatorEditBinding) DataBindingUtil.inflate(inflater, R.layout.expert_sign_in_password_recovery_fragment, container, false);
        return this.binding.getRoot();
    }

    @Override
    public final void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.binding.setPresenter(getSignInListener());
    }
}
