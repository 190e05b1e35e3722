/*
 * When Firebase refreshes the instance token, re-registers the push token, but only if the active
 * mode's user is connected: the operator in operator mode, otherwise the customer.
 */
package com.dorvano.client.core.services;

import com.dorvano.client.application.AppGlobals;
import com.dorvano.persistence.PersistenceManager;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class FirebaseInstanceIDService extends FirebaseInstanceIdService {

    // Overrides

    @Override
    public void onTokenRefresh() {
        boolean signedIn = PersistenceManager.getSharedInstance().isOperatorModeActive() ? AppGlobals.isOperatorConnected() : AppGlobals.isCustomerConnected();
        if (signedIn) {
            AppGlobals.registerPushToken();
        }
    }
}
