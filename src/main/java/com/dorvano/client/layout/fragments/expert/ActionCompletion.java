package com.dorvano.client.layout.fragments.expert;

import android.text.Editable;
import android.text.TextWatcher;

import com.jackfelle.jfkit.core.operations.OperationQueue;

/**
 * A typed newline acts as the send key. Sending is posted to the main queue, so the field is not
 * cleared while its Editable is still being changed.
 */
public final class ActionCompletion implements TextWatcher {
    public final ExpertChatChannelFragment fragment;

    public ActionCompletion(ExpertChatChannelFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void beforeTextChanged(CharSequence text, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence text, int start, int before, int count) {
    }

    @Override
    public final void afterTextChanged(Editable editable) {
        String text = editable.toString();
        if (text.contains("\n")) {
            OperationQueue.getMainQueue().addOperation(new SwitchingBlock(new ChatInputAction(this.fragment), 0, text));
        }
    }
}
