package com.dorvano.client.layout.dialogs.contents;

import com.jackfelle.jfkit.core.operations.Operation;

import java.util.List;

/**
 * What every dialog payload has: the seconds after which the dialog goes away by itself, or
 * Dialogs.TIMEOUT_DISABLED (0) to keep it until a button is pressed; and the operations that
 * DialogManager queues when the dialog is presented (none unless a content type sets them).
 */
public abstract class DialogContent {

    private int _timeout;

    protected List<Operation> _operations;

    public int getTimeout() {
        return this._timeout;
    }

    public void setTimeout(int value) {
        this._timeout = value;
    }

    public List<Operation> getOperations() {
        return this._operations;
    }
}
