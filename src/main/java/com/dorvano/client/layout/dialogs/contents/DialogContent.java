package com.dorvano.client.layout.dialogs.contents;

/**
 * What every dialog payload has: the seconds after which the dialog goes away by itself, or
 * Dialogs.TIMEOUT_DISABLED (0) to keep it until a button is pressed.
 */
public abstract class DialogContent {

    private int _timeout;

    public int getTimeout() {
        return this._timeout;
    }

    public void setTimeout(int value) {
        this._timeout = value;
    }
}
