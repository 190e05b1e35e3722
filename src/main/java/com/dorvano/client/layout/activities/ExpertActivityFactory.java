package com.dorvano.client.layout.activities;

import com.dorvano.client.layout.fragments.expert.ExpertCustomerInvitationFragment;
import com.jackfelle.jfkit.utilities.Optional;
import com.jackfelle.jfkit.utilities.ParameterizedLazy;

import app.chat.expert.ExpertFragments;

/**
 * Builds what ExpertActivity creates on first use: kind 0 the customer invitation screen, kind 1
 * the registry of the tab screens (reporting to the activity), kind 2 the app event observer.
 */
public final class ExpertActivityFactory implements Optional.Builder, ParameterizedLazy.Builder {
    public final int kind;

    public ExpertActivityFactory(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object build() {
        return new ExpertCustomerInvitationFragment();
    }

    @Override
    public final Object j(Object parameter) {
        ExpertActivity activity = (ExpertActivity) parameter;
        if (this.kind == 1) {
            return new ExpertFragments(activity);
        }
        return new ActivityEventObserver(activity);
    }
}
