/*
 * Handles three buttons on the chat channel fragment, chosen by kind: sending the typed text,
 * offering a choice of picture source, and a click handled by FragmentActions.
 */
package com.dorvano.client.layout.fragments.expert;

import android.content.Context;
import android.view.View;

import actions.FragmentActions;

import com.dorvano.client.R;

public final class SwitchingClickListener implements View.OnClickListener {
    public final int kind;
    public final ExpertChatChannelFragment owner;

    public SwitchingClickListener(ExpertChatChannelFragment owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                ExpertChatChannelFragment.sendInputText(this.owner);
                break;
            case 1:
                ExpertChatChannelFragment fragment = this.owner;
                // Without a Context from t(), no dialog is shown and the click is ignored.
                Context context = fragment.t();
                if (context != null) {
                    // Lets the user pick the source of the picture to attach.
                    androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(context);
                    builder.setTitle(R.string.chat_action_title);
                    String[] items = new String[]{fragment.getString(R.string.chat_action_open_camera), fragment.getString(R.string.chat_action_photo_library)};
                    // WritingTask kind 0 receives the chosen index: 0 for the camera item and 1
                    // for the photo library item, matching the order of items.
                    WritingTask listener = new WritingTask(0, fragment);
                    builder.setItems(items, listener);
                    builder.create().show();
                }
                break;
            // Every kind other than 0 and 1 lands here.
            default:
                FragmentActions.handleClick(this.owner);
        }

    }
}
