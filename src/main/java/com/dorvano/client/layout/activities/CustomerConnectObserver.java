/*
 * Receives the settings result and passes all six values unchanged in a ConnectStep of kind 0, the
 * customer branch, to the inherited v call with null.
 */
package com.dorvano.client.layout.activities;

import com.jackfelle.jfkit.utilities.BaseObserver;

public final class CustomerConnectObserver extends BaseObserver implements com.dorvano.client.layout.fragments.common.ResultCallback {

    public CustomerConnectObserver(Object target) {
        super(target);
    }

    @Override
    public final void onResult(com.dorvano.client.layout.fragments.common.SettingsFragment fragment, String host, com.dorvano.data.AgreementData agreement, boolean primaryFlag, boolean secondaryFlag, boolean tertiaryFlag) {
        v(new ConnectStep(fragment, host, agreement, primaryFlag, secondaryFlag, tertiaryFlag, 0), null);
    }
}
