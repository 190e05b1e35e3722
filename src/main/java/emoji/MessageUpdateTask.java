package emoji;

import android.content.Context;

/**
 * Loads the emoji font for the messages, from the given context.
 */
public final class MessageUpdateTask {
    public final Context source;

    public MessageUpdateTask(Context source) {
        this.source = source;
    }
}
