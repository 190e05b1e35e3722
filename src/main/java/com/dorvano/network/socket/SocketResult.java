/*
 * Immutable holder pairing a parsed socket payload with an optional message id; the parsers return
 * it, and getDataAs hands the payload back as the requested class through Utilities.castOrNull.
 */
package com.dorvano.network.socket;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dorvano.roots.AudioComponent;
import com.jackfelle.jfkit.utilities.Utilities;

public final class SocketResult extends AudioComponent
{
    @NonNull
    @Override
    public final String getName() { return "SocketReceivedData"; }

    @Nullable
    private final Object data;
    public final Object getData() { return data; }
    public final Object getDataAs(Class clazz) { return Utilities.castOrNull(clazz, data); }

    @Nullable
    private final String msgId;
    public final String getMsgId() { return msgId; }

    public SocketResult(@Nullable Object data, @Nullable String msgId)
    {
        this.data = data;
        this.msgId = msgId;
    }
}
