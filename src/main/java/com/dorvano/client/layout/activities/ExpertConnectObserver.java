package com.dorvano.client.layout.activities;

import com.jackfelle.jfkit.utilities.BaseObserver;

/**
 * Forwards a settings result as a ConnectStep of kind 1, so the observed target must be an
 * ExpertActivity.
 */
public final class ExpertConnectObserver extends BaseObserver implements com.dorvano.client.layout.fragments.common.ResultCallback {

    public ExpertConnectObserver(Object target) {
        super(target);
    }

    @Override
    public final void onResult(com.dorvano.client.layout.fragments.common.SettingsFragment fragment, String host, com.dorvano.data.AgreementData agreement, boolean primaryFlag, boolean secondaryFlag, boolean tertiaryFlag) {
        v(new ConnectStep(fragment, host, agreement, primaryFlag, secondaryFlag, tertiaryFlag, 1), null);
    }
}
