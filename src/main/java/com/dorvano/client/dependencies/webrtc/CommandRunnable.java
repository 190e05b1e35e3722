package com.dorvano.client.dependencies.webrtc;

/**
 * Runs one AssistanceContext processing step on the stored value. Type 0 is a message, 1 a reply
 * and 2 a request. Any other value is handled as a notification.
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
        switch (this.type) {
            default: {
                AssistanceContext.processNotification(this.context, this.value);
                return;
            }
            case 2: {
                AssistanceContext.processRequest(this.context, this.value);
                return;
            }
            case 1: {
                AssistanceContext.processReply(this.context, this.value);
                return;
            }
            // The empty case 0 label leaves the switch and falls to the processMessage call below.
            case 0:
        }
        AssistanceContext.processMessage(this.context, this.value);
    }
}
