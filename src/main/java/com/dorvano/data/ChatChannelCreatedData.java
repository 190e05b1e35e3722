/*
 * Read-only result of creating a chat channel: the channel plus a map of errors keyed by string,
 * both stored as given without copying.
 */
package com.dorvano.data;

import com.dorvano.roots.AppObject;

import java.util.Map;

public class ChatChannelCreatedData extends AppObject {

    public ChatChannel getChannel() {return _channel;}

    public Map<String, com.jackfelle.jfkit.data.Error> getExceptions() {return _exceptions;}

    public ChatChannelCreatedData(ChatChannel channel, Map<String, com.jackfelle.jfkit.data.Error> exceptions) {
        _channel = channel;
        _exceptions = exceptions;
    }

    private ChatChannel _channel;
    private Map<String, com.jackfelle.jfkit.data.Error> _exceptions;
}
