/*
 * Holds the data for an error dialog: the Throwable to report plus negative, neutral and positive
 * buttons. The error comes from the constructor and can later be replaced through its setter. The
 * buttons start null and are set afterwards. Builder hands over a ready instance.
 */
package com.dorvano.client.layout.dialogs.contents;

import com.jackfelle.jfkit.layout.Dialogs;

public class DialogErrorContent extends DialogContent {

    private Dialogs.Button _negativeButton;

    public Dialogs.Button getNegativeButton() {
        return this._negativeButton;
    }

    public void setNegativeButton(Dialogs.Button value) {
        this._negativeButton = value;
    }

    private Dialogs.Button _neutralButton;

    public Dialogs.Button getNeutralButton() {
        return this._neutralButton;
    }

    public void setNeutralButton(Dialogs.Button value) {
        this._neutralButton = value;
    }

    private Dialogs.Button _positiveButton;

    public Dialogs.Button getPositiveButton() {
        return this._positiveButton;
    }

    public void setPositiveButton(Dialogs.Button value) {
        this._positiveButton = value;
    }

    private Throwable _error;

    public Throwable getError() {
        return this._error;
    }

    public void setError(Throwable value) {
        this._error = value;
    }

    /**
     * The error is stored as given, so a null Throwable is accepted here and returned by
     * getError().
     */
    public DialogErrorContent(Throwable error) {
        this._error = error;
    }

    public static interface Builder {

        public DialogErrorContent build();

    }

}
