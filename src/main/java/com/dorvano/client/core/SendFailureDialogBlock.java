/*
 * Mode 0 shows an error dialog with the failed text and Cancel, plus Retry when there is text.
 * Retry is itself a mode 1 block, which sends the text again through
 * ExpertIncomingChatHandler.onStatus.
 */
package com.dorvano.client.core;

import android.content.Context;

import com.dorvano.client.R;
import com.dorvano.roots.AppContext;
import com.jackfelle.jfkit.data.Blocks;

import dialogs.DialogBuilder;
import dialogs.DialogButton;

public final class SendFailureDialogBlock implements Blocks.Block {
    public final int mode;
    public final String text;
    public final ExpertIncomingChatHandler handler;

    public SendFailureDialogBlock(final ExpertIncomingChatHandler handler, final String text, final int mode) {
        this.mode = mode;
        this.handler = handler;
        this.text = text;
    }

    @Override
    public final void b() {
        switch (this.mode) {
            case 0:
                final Context context = AppContext.getContext();

                final DialogButton button1 = new DialogButton(context.getString(R.string.general_cancel), null);
                // Without text there is nothing to resend, so the retry button is null.
                final DialogButton button2 = (this.text != null ? new DialogButton(context.getString(R.string.general_retry), new SendFailureDialogBlock(this.handler, this.text, 1)) : null);

                final String format = context.getString(R.string.operator_assistance_send_chat_message_failure);
                // The failed text is placed into the localized message format.
                final String message = String.format(format, this.text);

                DialogBuilder.show(context, context.getString(R.string.general_error), message, button2, button1);

                break;
            default:
                // onStatus builds a new message with a fresh date and id, so a retry is a new send
                // of the same text.
                this.handler.onStatus(this.text);
                break;
        }
    }
}
