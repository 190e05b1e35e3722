/*
 * Holds the data for a form dialog: a title, a message, the list of field configurators and
 * negative, neutral and positive FormButton slots. Only the field list is passed to the
 * constructor. The other fields start null and are filled through setters. The list is kept by
 * reference, so later changes the caller makes to it show through getFields().
 */
package com.dorvano.client.layout.dialogs.contents;

import com.jackfelle.jfkit.layout.Dialogs;

import java.util.List;

public class DialogFormContent extends DialogContent {

    private Dialogs.FormButton _negativeButton;

    public Dialogs.FormButton getNegativeButton() {
        return this._negativeButton;
    }

    public void setNegativeButton(Dialogs.FormButton value) {
        this._negativeButton = value;
    }

    private Dialogs.FormButton _neutralButton;

    public Dialogs.FormButton getNeutralButton() {
        return this._neutralButton;
    }

    public void setNeutralButton(Dialogs.FormButton value) {
        this._neutralButton = value;
    }

    private Dialogs.FormButton _positiveButton;

    public Dialogs.FormButton getPositiveButton() {
        return this._positiveButton;
    }

    public void setPositiveButton(Dialogs.FormButton value) {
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
     * No copy and no null check are made, either here or in the setter.
     */
    private List<Dialogs.FormFieldConfigurator> _fields;

    public List<Dialogs.FormFieldConfigurator> getFields() {
        return this._fields;
    }

    public void setFields(List<Dialogs.FormFieldConfigurator> value) {
        this._fields = value;
    }

    /**
     * A null list is accepted and handed back unchanged by getFields().
     */
    public DialogFormContent(List<Dialogs.FormFieldConfigurator> fields) {
        this._fields = fields;
    }

    /**
     * Implementers produce the finished form content, buttons included, from build().
     */
    public static interface Builder {

        public DialogFormContent build();

    }

}
