package com.dorvano.client.layout.fragments.expert;

import com.dorvano.core.utilities.UserStatusListener;
import com.jackfelle.jfkit.utilities.BaseObserver;

public final class ChannelObserver extends BaseObserver implements UserStatusListener {

    public ChannelObserver(Object object) {
        super(object);
    }

    /**
     * Called when the connecting state changes; acts only when it becomes true.
     * @param connecting the new connecting state
     */
    @Override
    public final void onConnectingChanged(final boolean connecting) {
        if(connecting) {
            // Every true notification builds a fresh mode-2 router, so repeated connecting signals
            // are routed each time.
            v(new ExpertCallbackRouter(2), null);
        }
    }
}
