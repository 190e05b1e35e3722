/*
 * Hosts the operator password-recovery screen: it inflates its data-binding layout and gives that
 * layout the base Fragment's login listener, the same handler the sign-in screen's binding
 * receives.
 */
package com.dorvano.client.layout.fragments.operator;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;

import com.dorvano.client.R;
import com.dorvano.client.databinding.FragmentRecoverPswOperatorBinding;
import com.dorvano.client.layout.fragments.Fragment;

/**
 * Fragment handling the password reset.
 */

public class OperatorSignInPasswordRecoveryFragment extends Fragment {

    /*
       Attributes
     */

    /* Views */
    private FragmentRecoverPswOperatorBinding mBinding = null;

    /*
       Constructors
     */

    public OperatorSignInPasswordRecoveryFragment () {
    }

    /**
     * Create the fragment instance.
     *
     * @return the fragment instance.
     */
    public static OperatorSignInPasswordRecoveryFragment newInstance() {
        final OperatorSignInPasswordRecoveryFragment fragment = new OperatorSignInPasswordRecoveryFragment();

        return fragment;
    }

    /*
        Lifecycle
     */

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Kept so onPrepareLayout can assign the listener once the view exists.
        this.mBinding = DataBindingUtil.inflate(inflater, R.layout.fragment_recover_psw_operator, container, false);
        return mBinding.getRoot();
    }

    @Override
    protected void onPrepareLayout(@NonNull final View layout, @Nullable final Bundle savedInstanceState){
        super.onPrepareLayout(layout, savedInstanceState);

        // Only the listener is wired here; unlike the sign-in screen, no views are looked up or
        // restyled.
        this.mBinding.setListener(this.getLoginListener());
    }
}
