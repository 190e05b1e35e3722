/*
 * Success, if-let and failure callback for quote fetches in chat rooms, with the mode choosing the
 * path in a_5. Modes 0 and 2 search fetched message arrays for a customer room, and mode 1 applies
 * one found quote. Mode 3 and any other value handle the expert room. Any empty array is logged
 * and dropped. i handles every failure the same way regardless of mode, logging it and showing a
 * no-license dialog for one error code.
 */
package com.dorvano.client.layout.fragments.customer;

import androidx.fragment.app.Fragment;

import blocks.MessageListBlock;

import com.dorvano.assistance.ActionBlock;
import com.dorvano.client.R;
import com.dorvano.client.dependencies.webrtc.activities.CallbackTask;
import com.dorvano.client.layout.fragments.common.ChatRoomFragment;
import com.dorvano.client.layout.fragments.expert.ExpertChatRoomFragment;
import com.dorvano.client.layout.fragments.expert.LoggingBlock;
import com.dorvano.data.ChatRoomMessage;
import com.dorvano.persistence.ChatRoomsStore;
import com.jackfelle.jfkit.data.Blocks;
import com.jackfelle.jfkit.data.Error;
import com.jackfelle.jfkit.utilities.Utilities;

import dialogs.DialogButton;
import dialogs.Dialogs;
import com.dorvano.network.errors.ErrorCode;
import helpers.EditTextHelper;
import app.dispatch.LogTagSupplier;
import app.dispatch.Logger2;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

public final class QuoteFetchCallback implements Blocks.SuccessBlock, Utilities.IfLetBlock, Blocks.FailureBlock {

    /**
     * Weak, so a pending fetch does not hold the fragment; each use re-reads it and skips fragment
     * work when it is gone.
     */
    public final WeakReference fragmentRef;
    public final LogTagSupplier logger;
    public final String quoteId;
    public final int mode;
    
    public QuoteFetchCallback(final int mode, final LogTagSupplier logger, final String quoteId, final WeakReference fragmentRef) {
        super();
        this.mode = mode;
        this.logger = logger;
        this.quoteId = quoteId;
        this.fragmentRef = fragmentRef;
    }

	@Override
	public void a_5(final Object value) {
        switch (mode) {
            case 0: {
                final ChatRoomMessage[] messages = (ChatRoomMessage[]) value;
                // An empty array is logged as a missing result and stops here. A non-empty array
                // lacking the quote goes to ResultLogBlock mode 1 instead.
                if (messages.length == 0) {
                    EditTextHelper.warnWithTag("Failed to fetch quote context: missing result. [quoteID = '", quoteId, "']", logger);
                    return;
                }
                final List<ChatRoomMessage> list = Arrays.asList(messages);
                final ChatRoomMessage quote = findQuote(list, quoteId);
                // Built up front but executed only when the quote is absent.
                final Blocks.Block block = new ResultLogBlock(logger, quoteId, 1);
                if (quote != null) {
                    Logger2.info(logger, "Quote context fetched. [quoteID = '" + quoteId + "']");
                    // The whole list, not just the quote, goes to the fragment through
                    // MessageListBlock(2). The same messages are then deleted from ChatRoomsStore
                    // even if the fragment is gone.
                    Utilities.ifLet((CustomerChatRoomFragment) fragmentRef.get(), new MessageListBlock(2, list), null);
                    ChatRoomsStore.deleteMessages(list);
                } else {
                    block.execute();
                }
                return;
            }
            case 1: {
                final ChatRoomMessage quote = (ChatRoomMessage) value;
                Logger2.info(logger, "Quote fetched. [quoteID = '" + quoteId + "']");
                // The referent must be a CustomerChatRoomFragment for this cast, and a null
                // referent just skips the update.
                final ChatRoomFragment fragment = (CustomerChatRoomFragment) fragmentRef.get();
                if (fragment != null) {
                    fragment.updateTemporaryQuote(quote);
                }
                return;
            }
            case 2: {
                final ChatRoomMessage[] messages = (ChatRoomMessage[]) value;
                if (messages.length == 0) {
                    EditTextHelper.warnWithTag("Failed to fetch quote: missing result. [quoteID = '", quoteId, "']", logger);
                    return;
                }
                final List<ChatRoomMessage> list = Arrays.asList(messages);
                // A found quote is handed to a new callback in mode 1 carrying the same logger, ID
                // and reference. A null result goes to ResultLogBlock mode 2.
                Utilities.ifLet(findQuote(list, quoteId), new QuoteFetchCallback(1, logger, quoteId, fragmentRef), new ResultLogBlock(logger, quoteId, 2));
                return;
            }
            case 3: {
                final ChatRoomMessage[] messages = (ChatRoomMessage[]) value;
                if (messages.length == 0) {
                    // The expert modes log an empty result at error level through errorFormat,
                    // where the customer modes warn.
                    Logger2.errorFormat(logger, "Failed to fetch quote context: missing result. [quoteID = '%s']", new Object[]{quoteId});
                    return;
                }
                final List<ChatRoomMessage> list = Arrays.asList(messages);
                // A found quote goes to CallbackTask mode 5 together with the full list, and a
                // missing one goes to LoggingBlock mode 2.
                Utilities.ifLet(findQuote(list, quoteId), new CallbackTask(logger, quoteId, fragmentRef, list, 5), new LoggingBlock(logger, quoteId, 2));
                return;
            }
            default: {
                final ChatRoomMessage[] messages = (ChatRoomMessage[]) value;
                if (messages.length == 0) {
                    Logger2.errorFormat(logger, "Failed to fetch quote: missing result. [quoteID = '%s']", new Object[]{quoteId});
                    return;
                }
                final List<ChatRoomMessage> list = Arrays.asList(messages);
                final ChatRoomMessage quote = findQuote(list, quoteId);
                // LoggingBlock mode 0 reports the missing quote here, as ResultLogBlock does for
                // the customer modes.
                final Blocks.Block block = new LoggingBlock(logger, quoteId, 0);
                if (quote != null) {
                    Logger2.info(logger, "Quote fetched. [quoteID = '" + quoteId + "']");
                    final ChatRoomFragment fragment = (ExpertChatRoomFragment) fragmentRef.get();
                    if (fragment != null) {
                        fragment.updateTemporaryQuote(quote);
                    }
                } else {
                    block.execute();
                }
            }
        }
	}

	@Override
	public final void i(final Throwable value) {
        // Logged first for every failure, with the quote ID inside the brackets.
        Logger2.error(logger, String.format(Locale.US, "Failed to enter in chat room. [%s]", quoteId));

        // castOrNull gives null for non-Error values, so only an Error whose cause is an Error
        // with the invalid-license code reaches the dialog.
        final Error error = Utilities.castOrNull(Error.class, value);
        if (error != null) {
            final Error cause = Utilities.castOrNull(Error.class, error.getCause());
            if (cause != null && cause.getCode() == ErrorCode.INVALID_LICENSE.getCode()) {
                final Fragment fragment = (ExpertChatRoomFragment) fragmentRef.get();
                // The dialog strings come from the fragment, so with no fragment the failure is
                // only logged.
                if (fragment != null) {
                    Dialogs.show(fragment.getString(R.string.general_error), fragment.getString(R.string.error_chat_nolicense), null, new DialogButton(fragment.getString(R.string.general_ok), new ActionBlock(7, fragment)), null, 0);
                }
            }
        }
	}

    // Returns the first message whose identifier equals the quote ID, or null.
    private static ChatRoomMessage findQuote(final List<ChatRoomMessage> messages, final String quoteId) {
        // Objects.equals tolerates null client IDs, so a null quote ID matches a message with a
        // null ID instead of throwing.
        for (final ChatRoomMessage message : messages) {
            if (Objects.equals(message.getClientId(), quoteId)) {
                return message;
            }
        }
        return null;
    }
}
