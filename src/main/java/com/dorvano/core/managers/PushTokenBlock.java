/*
 * Bridges a push token fetch to a completion. Success logs through the lifecycle manager and
 * passes the token string on, and failure logs and passes the cause unchanged with false.
 */
package com.dorvano.core.managers;

import com.jackfelle.jfkit.data.Blocks;

import app.dispatch.Logger2;

public final class PushTokenBlock implements Blocks.SuccessBlock, Blocks.FailureBlock
{
    public final AppLifecycleManager manager;
    public final Blocks.Completion completion;

    public PushTokenBlock(AppLifecycleManager manager, Blocks.Completion channelName)
    {
        this.manager = manager;
        this.completion = channelName;
    }

    @Override public void a_5(Object value)
    {
        // value must be a String, or the cast throws. A null token is passed on as is.
        String token = (String)value;
        String message = "Push notifications token fetched.";
        Logger2.logInfo(this.manager, message);

        String name = token;
        Blocks.Completion completion = this.completion;
        completion.executeWithResult(name);
    }

    @Override public void i(Throwable cause)
    {
        Logger2.logError(this.manager, "Failed to fetch push notifications token.");
        Throwable error = cause;
        this.completion.executeWithError(error, false);
    }

}
