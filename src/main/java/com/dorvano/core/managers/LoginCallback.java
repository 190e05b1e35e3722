/*
 * Passes a login outcome to the session. Success registers a push token using the received value,
 * and failure lets the session handle the error first; both paths carry the same callback.
 */
package com.dorvano.core.managers;

import app.chat.requests.NetworkManager;
import com.jackfelle.jfkit.data.Blocks;

public final class LoginCallback implements Blocks.SuccessBlock, Blocks.FailureBlock {
    public final AppLifecycleManager session;
    public final Blocks.Block callback;

    public LoginCallback(AppLifecycleManager session, Blocks.Block callback) {
        this.session = session;
        this.callback = callback;
    }

    @Override
    public void a_5(Object host) {
        NetworkManager manager = this.session.getNetworkManager();
        // The success value must be a String, or this cast throws.
        manager.registerPushToken((String) host, this.callback);
    }

    @Override
    public void i(Throwable error) {
        this.session.handleFailure();
        Blocks.a(this.callback);
    }
}
