package com.dorvano.client.core;

import com.dorvano.data.ChatRoomMessage;
import com.dorvano.data.old.OldChatMessage;
import com.dorvano.data.old.OldCompany;
import com.dorvano.logs.Logger;
import com.dorvano.persistence.ChatRoomsStore;
import com.dorvano.persistence.PersistenceManager;
import com.jackfelle.jfkit.core.operations.BlockOperation;
import com.jackfelle.jfkit.core.operations.OperationQueue;
import com.jackfelle.jfkit.data.Blocks;
import com.jackfelle.jfkit.data.Strings;
import com.jackfelle.jfkit.utilities.Lazy;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Handles incoming chat notifications.
 *
 * @see IncomingChatMessageHandler
 */
public class CustomerIncomingChatMessageHandler extends IncomingChatMessageHandler
{
    /**
     * Shared {@link CustomerIncomingChatMessageHandler} instance.
     */
    private static Lazy<CustomerIncomingChatMessageHandler> _sharedInstance =
            Lazy.newSynchronizedInstance(CustomerIncomingChatMessageHandler::new);

    /**
     * {@code true} if this instance's chat message handling is enabled, {@code false} otherwise.
     */
    private boolean _chatMessageHandlingEnabled;

    /**
     * Internal list used to hold chat messages blocks that are waiting to be executed.
     */
    private final List<Blocks.Block> _chatMessageHandlingBlocks = new ArrayList<>();

    /**
     * Returns the shared {@link CustomerIncomingChatMessageHandler} instance.
     *
     * @return the shared {@link CustomerIncomingChatMessageHandler} instance.
     */
    public static CustomerIncomingChatMessageHandler getSharedInstance()
    {
        return _sharedInstance.get();
    }

    /**
     * {@code true} if this singleton instance's chat message handling is enabled, {@code false} otherwise.
     *
     * @return {@code true} if this singleton instance's chat message handling is enabled, {@code false} otherwise.
     */
    public boolean isChatMessageHandlingEnabled()
    {
        synchronized(_chatMessageHandlingBlocks)
        {
            return _chatMessageHandlingEnabled;
        }
    }

    /**
     * Sets whether handling of chat messages should be enabled.
     *
     * @param enabled {@code true} to allow chat messages to be handled, {@code false} otherwise.
     *
     * @see #isChatMessageHandlingEnabled()
     */
    public void setChatMessageHandlingEnabled(boolean enabled)
    {
        synchronized(_chatMessageHandlingBlocks)
        {
            // Setting the current value again is a no-op, so a repeated enable schedules no extra
            // flush.
            if(_chatMessageHandlingEnabled == enabled)
            {
                return;
            }

            _chatMessageHandlingEnabled = enabled;

            // Disabling flushes nothing; messages arriving from now on wait in the list until
            // handling is enabled again.
            if(!enabled)
            {
                return;
            }

            // Copy and clear while the lock is held, so each queued block is replayed once and
            // blocks added after re-enabling are not mixed into this batch.
            final List<Blocks.Block> pendingBlocks = new ArrayList<>(_chatMessageHandlingBlocks);
            _chatMessageHandlingBlocks.clear();

            // Queued messages are replayed later on the background queue, not on the thread that
            // enabled handling.
            OperationQueue.getBackgroundQueue().addOperation(new BlockOperation(() -> {
                List<Runnable> runnables = new ArrayList<>();

                for(Blocks.Block block : pendingBlocks)
                {
                    block.execute();
                }
            }));
        }
    }

    @Override
    public void handleIncomingChatMessage(OldChatMessage chatMessage, boolean isSentAsNotification, OldCompany company)
    {
        // Checking the flag and queueing under the same lock as setChatMessageHandlingEnabled
        // means a message is either handled now or caught by the next flush, never stranded in the
        // list.
        synchronized(_chatMessageHandlingBlocks)
        {
            Blocks.Block block = () -> super.handleIncomingChatMessage(chatMessage, isSentAsNotification, company);

            if(_chatMessageHandlingEnabled)
            {
                // While enabled, the message is handled on the caller's thread with the lock still
                // held.
                block.execute();
            }
            else
            {
                _chatMessageHandlingBlocks.add(block);
            }
        }
    }

    @Override
    protected void sendChatMessage(String text)
    {
        // Whitespace-only text trims to empty and nothing is sent.
        text = text.trim();

        if(Strings.isEmptyString(text))
        {
            return;
        }

        PersistenceManager persistenceManager = PersistenceManager.getSharedInstance();

        String fromID = persistenceManager.getDefaultCompany().getCode();
        Date timestamp = new Date();

        String messageID = ChatRoomMessage.buildClientId(timestamp);
        String toID;

        // The recipient ID comes from the current operator in operator mode, otherwise from the
        // current customer.
        if(persistenceManager.isOperatorModeActive())
        {
            toID = persistenceManager.loadCurrentOperator().getCustomerNumericID();
        }
        else
        {
            toID = persistenceManager.loadCurrentCustomer().getNumericID();
        }

        // Without a recipient ID the message is dropped silently.
        if(toID == null)
        {
            return;
        }

        OldChatMessage message;

        try
        {
            message = OldChatMessage.newChatMessageWithRecipient(messageID, text, fromID, timestamp, fromID, toID);
        }
        catch(UnsupportedEncodingException e)
        {
            Logger.logError(getLogTag(), "Failed to create chat message.", e);
            return;
        }

        sendChatMessage(message);
    }

    /**
     * Stores the given chat message in the chat rooms store.
     *
     * @param chatMessage the message to send
     */
    protected void sendChatMessage(OldChatMessage chatMessage)
    {
        ChatRoomsStore.insertMessage(chatMessage);
    }
}
