/*
 * Logs the outcome of entering and leaving a chat room, tagging each line with roomId. Neither
 * callback changes state or passes the error on.
 */
package com.dorvano.client.dependencies.webrtc.activities;

import com.jackfelle.jfkit.data.Blocks;

import app.dispatch.LogTagSupplier;
import helpers.EditTextHelper;

import com.dorvano.data.ChatRoomCustomerUpdate;

public final class ChatRoomCompletionBlock implements Blocks.CompletionBlock, Blocks.SimpleCompletionBlock {

    public final LogTagSupplier logger;
    public final String roomId;

    public ChatRoomCompletionBlock(LogTagSupplier logger, String roomId) {
        this.logger = logger;
        this.roomId = roomId;
    }

    @Override
    public void d(boolean success, Object value, Throwable error) {
        ChatRoomCustomerUpdate customerUpdate = (ChatRoomCustomerUpdate) value;

        int defaultMode = ExpertAssistanceActivity.DEFAULT_MODE;
        if(success) {
            EditTextHelper.info("Entered in chat room. [roomID = '", roomId, "']",
                    logger);
        } else {
            EditTextHelper.warning("Failed to enter in chat room. [roomID = '", roomId, "']",
                    logger);
        }
    }

    @Override
    public void g(Throwable value, boolean success) {
        int defaultMode = ExpertAssistanceActivity.DEFAULT_MODE;
        if(success) {
            EditTextHelper.info("Exited from chat room. [roomID = '", roomId, "']",
                    logger);
        } else {
            EditTextHelper.warning("Failed to exit from chat room. [roomID = '", roomId, "']",
                    logger);
        }
    }
}
