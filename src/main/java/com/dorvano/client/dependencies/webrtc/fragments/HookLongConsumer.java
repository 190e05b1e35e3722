/*
 * Takes each Long it receives as the delay passed to executeAfter, and schedules an ActionRunnable
 * of case 1 holding the stored hook on the background executor.
 */
package com.dorvano.client.dependencies.webrtc.fragments;

import com.jackfelle.jfkit.data.Hook;

import utils.BackgroundExecutor;
import app.functions.MessageConsumer;

public final class HookLongConsumer implements MessageConsumer {
    public final Hook hook;

    public HookLongConsumer(Hook hook) {
        super();
        this.hook = hook;
    }

    @Override
    public void accept(Object value) {
        BackgroundExecutor.executeAfter(new ActionRunnable(1, this.hook), ((Long)value));
    }
}
