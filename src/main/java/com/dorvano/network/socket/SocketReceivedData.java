/*
 * Pairs one payload received over a socket with its message ID, both fixed at construction, and
 * offers a typed view of that payload.
 */
package com.dorvano.network.socket;

import com.dorvano.roots.AppObject;
import com.jackfelle.jfkit.utilities.Utilities;

public class SocketReceivedData extends AppObject
{
    private final Object _content;

    public Object getContent()
    {
        return _content;
    }

    private final String _messageID;

    public String getMessageID()
    {
        return _messageID;
    }

    public SocketReceivedData(final String messageID, final Object content)
    {
        super(false);

        _content = content;
        _messageID = messageID;
    }

    /**
     * Delegates type filtering of the stored content to Utilities.filterByType with the requested
     * class.
     */
    public <T> T getFilteredContent(final Class<T> contentType)
    {
        return Utilities.filterByType(getContent(), contentType);
    }
}
