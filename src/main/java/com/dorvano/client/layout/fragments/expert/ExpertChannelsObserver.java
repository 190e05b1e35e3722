/*
 * Relays two ChatListener callbacks to v with no second argument. Session readiness is wrapped in
 * a ViewActionRouter of kind 25 that holds the manager. Removed channels are wrapped in a
 * ChannelListEvent of kind 3 that holds the list.
 */
package com.dorvano.client.layout.fragments.expert;

import bridge.ChannelListEvent;
import app.dispatch.ViewActionRouter;

import com.dorvano.core.managers.ChatListener;
import com.dorvano.core.managers.ExpertCoreManager;
import com.jackfelle.jfkit.utilities.BaseObserver;

import java.util.List;

public final class ExpertChannelsObserver extends BaseObserver implements ChatListener {
    public ExpertChannelsObserver(Object observer) {
        super(observer);
    }

    @Override
    public final void onSessionReady(ExpertCoreManager manager) {
        ViewActionRouter action = new ViewActionRouter(25, manager);
        this.v(action, null);
    }

    @Override
    public final void onChannelsRemoved(List channels) {
        ChannelListEvent event = new ChannelListEvent(3, channels);
        this.v(event, null);
    }
}
