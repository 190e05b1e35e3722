package com.dorvano.client.layout.activities;

import android.content.DialogInterface;

import com.dorvano.client.layout.fragments.expert.ExpertChannelPictureFragment;
import com.dorvano.data.ChatMessage;

/**
 * Receives the choice made on a picture message of a channel: item 0 opens the picture, any other
 * item edits it and sends the result.
 */
public final class ExpertDialogListener implements DialogInterface.OnClickListener {
    public final ExpertActivity activity;
    public final ChatMessage message;
    public final int kind;

    public ExpertDialogListener(ExpertActivity activity, ChatMessage message, int kind) {
        this.activity = activity;
        this.message = message;
        this.kind = kind;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        if (which == 0) {
            ExpertChannelPictureFragment fragment = this.activity.tabFragments().channelPicture.get();
            fragment.setChannel(this.message);
            this.activity.fragmentStack.pushFragment(fragment);
        } else {
            ImageEditorActivity.launchFromMessage(this.activity, this.message);
        }
    }
}
