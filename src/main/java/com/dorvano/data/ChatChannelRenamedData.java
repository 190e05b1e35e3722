/*
 * Holds a channel rename event: the channel identifier with its new and previous names, all set
 * once through the constructor and exposed only through getters, so the values cannot change
 * afterwards.
 */
package com.dorvano.data;

import com.dorvano.roots.AppObject;

public class ChatChannelRenamedData extends AppObject {

    private String _channelID;

    public String getChannelID() {
        return this._channelID;
    }

    private String _channelNewName;

    public String getChannelNewName() {
        return this._channelNewName;
    }

    private String _channelOldName;

    public String getChannelOldName() {
        return this._channelOldName;
    }

    public ChatChannelRenamedData(String channelID, String newChannelName, String previousChannelName) {

        super(false);

        this._channelID      = channelID;
        this._channelNewName = newChannelName;
        this._channelOldName = previousChannelName;
    }
}
