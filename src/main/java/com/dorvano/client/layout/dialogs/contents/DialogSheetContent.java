/*
 * Holds the data for a sheet dialog: a title, a cancel button, a destructive button and a list of
 * further buttons. All four start null and are set through setters. The list is stored by
 * reference, not copied.
 */
package com.dorvano.client.layout.dialogs.contents;

import com.jackfelle.jfkit.layout.Dialogs;

import java.util.List;

public class DialogSheetContent extends DialogContent {

    private Dialogs.Button _cancelButton;

    public Dialogs.Button getCancelButton() {
        return this._cancelButton;
    }

    public void setCancelButton(Dialogs.Button value) {
        this._cancelButton = value;
    }

    private Dialogs.Button _destructiveButton;

    public Dialogs.Button getDestructiveButton() {
        return this._destructiveButton;
    }

    public void setDestructiveButton(Dialogs.Button value) {
        this._destructiveButton = value;
    }

    /**
     * Stays null until set, so code reading it must allow for a missing list.
     */
    private List<Dialogs.Button> _otherButtons;

    public List<Dialogs.Button> getOtherButtons() {
        return this._otherButtons;
    }

    public void setOtherButtons(List<Dialogs.Button> value) {
        this._otherButtons = value;
    }

    private String _title;

    public String getTitle() {
        return this._title;
    }

    public void setTitle(String value) {
        this._title = value;
    }

    public static interface Builder {

        public DialogSheetContent build();

    }

}
