/*
 * Passes a CustomerActionBlock(25) to BaseObserver's v when a connection attempt starts; a change
 * back to not connecting is ignored.
 */
package com.dorvano.client.layout.fragments.expert;

import com.jackfelle.jfkit.utilities.BaseObserver;

import com.dorvano.client.layout.fragments.customer.CustomerActionBlock;
import com.dorvano.core.utilities.UserStatusListener;

public final class ExpertStateObserver extends BaseObserver implements UserStatusListener {
    public ExpertStateObserver(Object observer) {
        super(observer);
    }

    @Override
    public final void onConnectingChanged(final boolean isConnecting) {
        if(isConnecting) {
            v(new CustomerActionBlock(25), null);
        }
    }
}
