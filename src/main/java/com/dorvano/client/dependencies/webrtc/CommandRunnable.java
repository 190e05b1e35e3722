package com.dorvano.client.dependencies.webrtc;

/**
 * Runs one AssistanceContext processing step on the stored value: the message step (type 0).
 */
public final class CommandRunnable
implements Runnable {
    // Selects which context action is run.
    public final int type;
    public final String value;
    public final AssistanceContext context;

    public CommandRunnable(AssistanceContext context, String value, int type) {
        this.type = type;
        this.context = context;
        this.value = value;
    }

    @Override
    public final void run() {
        AssistanceContext.processMessage(this.context, this.value);
    }
}
