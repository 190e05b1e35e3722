/*
 * Forwards chat channel errors, channel notices and status notices to the observed object, each
 * wrapped in an ExpertCallbackBinder with a different number and passed to BaseObserver's v with a
 * null second argument.
 */
package com.dorvano.client.layout.fragments.expert;

import com.jackfelle.jfkit.utilities.BaseObserver;

import app.dispatch.ExpertCallbackBinder;
import com.dorvano.core.managers.ChatListener;

public final class ExpertInvitationObserver extends BaseObserver implements ChatListener {
    public ExpertInvitationObserver(Object observer) {
        super(observer);
    }

    @Override
    public final void onChannelError(final String message) {
        v(new ExpertCallbackBinder(message, 3), null);
    }

    @Override
    public final void onChannelNotice(final String message) {
        v(new ExpertCallbackBinder(message, 4), null);
    }

    @Override
    public final void onStatusNotice(final String title) {
        v(new ExpertCallbackBinder(title, 5), null);
    }
}
