/*
 * Callback interface reporting whether sending a chat message succeeded, with status and error,
 * returning a message.
 */
package com.dorvano.client.layout;

import com.dorvano.data.old.OldChatMessage;

public interface OnActyChatMessagesListener
{
    public OldChatMessage responseSendChatMessage(OldChatMessage actyChatMessage, boolean success, final Object statusCode, final Throwable throwable);

}
