/*
 * Reads the text from the input field and, if it is non-empty, passes it to the fragment's
 * conversation callbacks for sending.
 */
package com.dorvano.client.dependencies.webrtc.fragments;

import android.text.TextUtils;
import android.widget.EditText;

import com.jackfelle.jfkit.data.Blocks;

import helpers.EditTextHelper;

public final class SendTextBlock implements Blocks.Block {
    public final AssistanceFragment owner;
    public final EditText input;

    public SendTextBlock(AssistanceFragment fragment, EditText input) {
        super();
        this.owner = fragment;
        this.input = input;
    }

    @Override
    public void b() {
        String text = EditTextHelper.getText(this.input);
        // Null or empty text is dropped without notice, and the input is not cleared here in
        // either case.
        if(!TextUtils.isEmpty(text)) {
            ConversationCallbacks callbacks = this.owner.getCallbacks();
            if(callbacks != null) {
                callbacks.sendMessage(text);
            }
        }
    }
}
