/*
 * Read-only outcome of inviting, kicking or updating on a chat channel: the channel identifier
 * plus a map of errors keyed by string, both stored as given without copying or checks.
 */
package com.dorvano.data;

import com.dorvano.roots.AppObject;

import java.util.Map;

public class ChatChannelInvitedOrKickedOrUpdatedData extends AppObject {

    public String getChannelID() {return _channelID;}

    public Map<String, com.jackfelle.jfkit.data.Error> getExceptions() {return _exceptions;}

    public ChatChannelInvitedOrKickedOrUpdatedData(String channelID, Map<String, com.jackfelle.jfkit.data.Error> exceptions) {
        super(false);
        _channelID = channelID;
        _exceptions = exceptions;
    }

    private String _channelID;
    private Map<String, com.jackfelle.jfkit.data.Error> _exceptions;
}
