/*
 * Holds the data for an alert dialog: a title, a message and negative, neutral and positive
 * buttons. Each is a plain field with a getter and setter and no checks, so any of them stays null
 * until it is set. The nested Builder lets a caller hand over a fully set-up instance.
 */
package com.dorvano.client.layout.dialogs.contents;

import com.jackfelle.jfkit.layout.Dialogs;

public class DialogAlertContent extends DialogContent {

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

    private String _message;

    public String getMessage() {
        return this._message;
    }

    public void setMessage(String value) {
        this._message = value;
    }

    private String _title;

    public String getTitle() {
        return this._title;
    }

    public void setTitle(String value) {
        this._title = value;
    }

    /**
     * Implementers return a finished instance from build(); this interface sets no rule on which
     * fields must be filled.
     */
    public static interface Builder {

        public DialogAlertContent build();

    }

}
