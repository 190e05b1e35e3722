/*
 * Holds one stored customer and a mode, and plays two roles. In a_5 it receives the identity
 * selection fragment and starts an action on that account. In writeJson it writes the account's
 * fields into a JSON object. ObserverDispatchTask creates these objects with modes 0 and 1.
 */
package com.dorvano.client.layout.fragments.customer;

import com.dorvano.client.layout.activities.ActivityObserver;
import com.dorvano.client.layout.activities.ErrorDialogRunnable;
import com.dorvano.data.Customer;
import com.jackfelle.jfkit.utilities.BaseObserver;

import org.json.JSONException;
import org.json.JSONObject;

import utils.BackgroundExecutor;
import util.ResultCallback;

public final class AccountCallback implements BaseObserver.ExecutionBlock, ResultCallback {

    public final Customer account;
    /**
     * One value steers both methods: 0 starts the hosted job in a_5 and any other value requests a
     * delete, while writeJson uses the long keys only for 2.
     */
    public final int mode;

    public AccountCallback(final Customer account, final int mode) {
        super();
        this.mode = mode;
        this.account = account;
    }

    @Override
    public void a_5(final Object value) {
        switch (mode) {
            case 0: {
                final CustomerIdentitySelectionFragment fragment = (CustomerIdentitySelectionFragment) value;
                // Work starts only while the indicator is visible, and the indicator is hidden
                // before the job is queued, so a repeat call does nothing until something shows it
                // again.
                if (fragment.isIndicatorVisible()) {
                    final IdentityHost host = fragment.getIdentityHost();
                    if (host != null) {
                        fragment.setIndicatorVisible(false);
                        // Uses job code 7 with DeferredRunnable mode 1, where the confirmed delete
                        // in the fragment uses code 6 with mode 0.
                        BackgroundExecutor.execute(new ErrorDialogRunnable(7, (ActivityObserver) host, account, new DeferredRunnable(fragment, 1)));
                    }
                }
                return;
            }
            // Passing false makes deleteAccount queue a confirmation dialog instead of deleting at
            // once.
            default: {
                ((CustomerIdentitySelectionFragment) value).deleteAccount(account, false);
            }
        }
    }

    // Mode 2 writes the long keys, any other mode the short ones.
    @Override
    public void writeJson(final JSONObject object) throws JSONException {
        switch (mode) {
            case 2: {
                object.put("code", account.code);
                // The string fields go through putOpt, which skips null values, so a missing name,
                // password, user name or token adds no key.
                object.putOpt("first_name", account.firstName);
                object.put("guest", account.guest);
                object.putOpt("last_name", account.lastName);
                object.putOpt("password", account.password);
                object.put("social", account.social);
                object.putOpt("username", account.userName);
                object.put("validating", account.validating);
                object.putOpt("webtoken", account.webToken);
                return;
            }
            // The short form has no counterpart to webtoken, so the token is written only in mode
            // 2.
            default: {
                object.put("n", account.code);
                object.putOpt("f", account.firstName);
                object.put("k", account.guest);
                object.putOpt("l", account.lastName);
                object.putOpt("p", account.password);
                object.put("s", account.social);
                object.putOpt("u", account.userName);
                object.put("v", account.validating);
            }
        }
    }
}
