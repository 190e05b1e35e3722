/*
 * Adjusts an EditText for a dialog form field, with the id picking the chat message setup or the
 * password setup.
 */
package com.dorvano.client.layout.activities;

import android.widget.EditText;

import com.dorvano.client.R;

import com.jackfelle.jfkit.layout.Dialogs;

/**
 * Configures a text field either for chat messages (id 0) or for password input.
 */
public final class EditTextConfigurer implements Dialogs.FormFieldConfigurator {
    public final int id;

    public EditTextConfigurer(int id) {
        this.id = id;
    }

    @Override
    public final void configure(EditText editText) {
        switch (this.id) {
            case 0: {
                int i = CustomerActivity.NONE;
                editText.setHint(R.string.chat_message_placeholder);
                // Input type 1 is InputType.TYPE_CLASS_TEXT, plain text.
                editText.setInputType(1);
                return;
            }
            default: {
                int i = CustomerActivity.NONE;
                // Gravity 1 is Gravity.CENTER_HORIZONTAL, and input type 129 combines
                // TYPE_CLASS_TEXT (1) with TYPE_TEXT_VARIATION_PASSWORD (128), so typed characters
                // are masked.
                editText.setGravity(1);
                editText.setInputType(129);
                editText.setLines(1);
                return;
            }
        }
    }
}
