/*
 * Feeds a RecyclerView with chat room rows: header rows that show the room name, and message rows
 * of text, image or workflow content in an outgoing form and two incoming colour variants.
 * updateRows diffs a new row list against the current one, copies it into the adapter's own list
 * and dispatches the changes; RecyclerView then asks for view types, creates holders and binds
 * them. Binding applies the current insets to every row, gives message holders the weakly held
 * room fragment as listener, and moves viewed incoming messages on to double viewed. The fragment
 * and RecyclerView come in through their setters and are held only weakly.
 */
package com.dorvano.client.layout.adapters;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvano.client.R;
import com.dorvano.client.layout.adapters.viewholders.chat.room.BaseContainerViewHolder;
import com.dorvano.client.layout.adapters.viewholders.chat.room.ChatRoomCallbacks;
import com.dorvano.client.layout.adapters.viewholders.chat.room.MessageContainerViewHolder;
import com.dorvano.client.layout.adapters.viewholders.chat.room.MessageRowType;
import com.dorvano.client.layout.adapters.viewholders.chat.room.RoomNameViewHolder;
import com.dorvano.client.layout.fragments.common.ChatRoomFragment;
import com.dorvano.data.ChatDirection;
import com.dorvano.data.ChatMessage2;
import com.dorvano.data.ChatRoomMessage;
import com.dorvano.data.MessageStatus;
import com.dorvano.persistence.ChatRoomsStore;
import com.jackfelle.jfkit.utilities.Utilities;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import factories.ContentViewHolderFactory;
import androidx.core.graphics.Insets;
import app.dispatch.LogTagSupplier;
import app.dispatch.LogTagged;
import app.dispatch.Logger2;
import rows.DateRow;
import rows.MessageRow;
import rows.RowItem;

/**
 * Chat room adapter. The view type is the ordinal of the row's type, and onCreateViewHolder maps
 * it back through MessageRowType.ALL_TYPES. The order of that array must therefore match the
 * ordinals.
 */
public final class ChatRoomAdapter extends RecyclerView.Adapter implements LogTagged {


    private final LogTagSupplier logTag = new LogTagSupplier("ChatRoomAdapter");

    /**
     * Held weakly so the adapter does not keep the fragment reachable; set through setRoomFragment
     * and handed to message holders on every bind.
     */
    private WeakReference<ChatRoomCallbacks> roomFragment;

    /**
     * Used only by setInsets to reach rows already on screen.
     */
    private WeakReference<RecyclerView> recyclerView;

    /**
     * Final list whose contents updateRows replaces; every position-based method reads it, so it
     * must match what was last dispatched to RecyclerView.
     */
    private final List<RowItem> rows;

    /**
     * Starts as Insets.NONE so the equality check in setInsets and setSpacing in onBindViewHolder
     * never see null.
     */
    private Insets insets = Insets.NONE;

    public ChatRoomAdapter() {
        rows = new ArrayList<>();
    }

    /**
     * Linear scan that returns the first message row whose message client id equals the argument;
     * header rows are skipped and -1 means no match. Objects.equals lets a null id match a message
     * whose client id is null.
     */
    public int findRowIndex(final String messageClientId) {
        for (int i = 0; i < rows.size(); i++) {
            final MessageRow messageRow = Utilities.castOrNull(MessageRow.class, rows.get(i));
            if (messageRow != null) {
                if (Objects.equals(messageRow.message.getClientId(), messageClientId)) {
                    return i;
                }
            }
        }
        return -1;
    }

    public Insets getInsets() {
        return insets;
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    @Override
    public int getItemViewType(final int position) {
        // The enum ordinal becomes the view type, so rows of the same type share recycled holders;
        // onCreateViewHolder reverses the mapping.
        return rows.get(position).type.ordinal();
    }

    @Override
    public LogTagSupplier getLogTag() {
        return logTag;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder,
                                 final int position) {
        // Every holder created here is a BaseContainerViewHolder, so the cast holds for holders
        // from onCreateViewHolder.
        final BaseContainerViewHolder containerHolder = (BaseContainerViewHolder) holder;
        final RowItem item = rows.get(position);
        // Spacing is applied on each bind, which is how rows scrolled in later pick up insets
        // changed through setInsets.
        containerHolder.setSpacing(this.insets);
        // A row and holder of mismatched kinds get only the spacing; a match depends on each row
        // type being created as the matching holder.
        if (item instanceof DateRow && containerHolder instanceof RoomNameViewHolder) {
            final RoomNameViewHolder roomNameHolder = (RoomNameViewHolder) containerHolder;
            roomNameHolder.setRoomName(((DateRow) item).roomName);
        } else if (item instanceof MessageRow &&
                containerHolder instanceof MessageContainerViewHolder) {
            final MessageContainerViewHolder messageHolder = (MessageContainerViewHolder) containerHolder;
            messageHolder.setListener(Utilities.unwrapObject(roomFragment));
            final MessageRow messageRow = (MessageRow) item;
            messageHolder.setItem(messageRow);
            final ChatRoomMessage message = messageRow.message;
            // An incoming message that is already VIEWED is moved on when bound: its attachment is
            // flagged read, set to DOUBLE_VIEWED and saved in the background with no completion
            // callback, so scrolling a viewed message into view persists the change.
            if (message.getDirection() != ChatDirection.OUTGOING
                    && message.getStatus() == MessageStatus.VIEWED) {
                final ChatMessage2 messageAttachment = message.getAttachment();
                messageAttachment.setRead(true);
                messageAttachment.setState(MessageStatus.DOUBLE_VIEWED);
                ChatRoomsStore.saveMessageAsync(messageAttachment, null);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent,
                                                      final int viewType) {
        final RecyclerView.ViewHolder returnValue;
        // viewType indexes ALL_TYPES directly; a value outside the array throws
        // ArrayIndexOutOfBoundsException before the switch is reached.
        switch (MessageRowType.ALL_TYPES[viewType]) {
            case HEADER: {
                final RoomNameViewHolder roomNameViewHolder = new RoomNameViewHolder(parent,
                        R.layout.row_chat_room_header);
                roomNameViewHolder.refreshName();
                returnValue = roomNameViewHolder;
                break;
            }
            case OUTGOING_MESSAGE_TEXT: {
                // Text cases pass 1 to ContentViewHolderFactory, image cases 2 and workflow cases
                // 3; outgoing holders take no background, incoming ones a white or yellow
                // drawable.
                returnValue = MessageContainerViewHolder.createOutgoing(parent,
                                                                        new ContentViewHolderFactory(1));
                break;
            }
            case INCOMING_MESSAGE_TEXT_WHITE: {
                returnValue = MessageContainerViewHolder.createIncoming(parent,
                                                                        R.drawable.row_chat_room_message_container_incoming_background_white,
                                                                        new ContentViewHolderFactory(1));
                break;
            }
            case INCOMING_MESSAGE_TEXT_YELLOW: {
                returnValue = MessageContainerViewHolder.createIncoming(parent,
                                                                        R.drawable.row_chat_room_message_container_incoming_background_yellow,
                                                                        new ContentViewHolderFactory(1));
                break;
            }
            case OUTGOING_MESSAGE_IMAGE: {
                returnValue = MessageContainerViewHolder.createOutgoing(parent,
                                                                        new ContentViewHolderFactory(2));
                break;
            }
            case INCOMING_MESSAGE_IMAGE_WHITE: {
                returnValue = MessageContainerViewHolder.createIncoming(parent,
                                                                        R.drawable.row_chat_room_message_container_incoming_background_white,
                                                                        new ContentViewHolderFactory(2));
                break;
            }
            case INCOMING_MESSAGE_IMAGE_YELLOW: {
                returnValue = MessageContainerViewHolder.createIncoming(parent,
                                                                        R.drawable.row_chat_room_message_container_incoming_background_yellow,
                                                                        new ContentViewHolderFactory(2));
                break;
            }

            case OUTGOING_MESSAGE_WORKFLOW: {
                returnValue = MessageContainerViewHolder.createOutgoing(parent,
                                                                        new ContentViewHolderFactory(3));
                break;
            }
            case INCOMING_MESSAGE_WORKFLOW_WHITE: {
                returnValue = MessageContainerViewHolder.createIncoming(parent,
                                                                        R.drawable.row_chat_room_message_container_incoming_background_white,
                                                                        new ContentViewHolderFactory(3));
                break;
            }
            case INCOMING_MESSAGE_WORKFLOW_YELLOW: {
                returnValue = MessageContainerViewHolder.createIncoming(parent,
                                                                        R.drawable.row_chat_room_message_container_incoming_background_yellow,
                                                                        new ContentViewHolderFactory(3));
                break;
            }
            default:
                // A type with no case here fails with an error rather than returning a null
                // holder.
                throw new IncompatibleClassChangeError();
        }
        return returnValue;
    }

    public void setInsets(final Insets insets) {
        // Equal insets return early, so repeated calls with the same value do no work.
        if (!this.insets.equals(insets)) {
            this.insets = insets;
            // The RecyclerView is unwrapped from its weak reference and passed with the new insets
            // to an ActionBlock of kind 0; rows bound later get the new value from
            // onBindViewHolder either way.
            Utilities.ifLet(Utilities.unwrapObject(this.recyclerView), new ActionBlock(this, insets, 0), null);
        }
    }

    public void setRecyclerView(final RecyclerView recyclerView) {
        this.recyclerView = Utilities.weakWrapObject(recyclerView);
    }

    public void setRoomFragment(final ChatRoomFragment roomFragment) {
        this.roomFragment = Utilities.weakWrapObject(roomFragment);
    }

    public void updateRows(final List<RowItem> rows) {
        // The argument must be an ArrayList, since it is cast to one here and below; any other
        // List type throws ClassCastException.
        final RowDiffCallback callback = new RowDiffCallback(this.rows, (ArrayList<RowItem>) rows);
        // The diff is computed before the contents change because the callback reads this.rows as
        // the old list.
        final androidx.recyclerview.widget.DiffUtil.DiffResult result = androidx.recyclerview.widget.DiffUtil.calculateDiff(callback);
        final int logLevel = Logger2.level;
        Logger2.debug(this, String.format(Locale.US, "Updating rows. [count = '%s']",
                                                     ((ArrayList<RowItem>) rows).size()));
        // rows is final, so its contents are replaced in place rather than the field being
        // reassigned.
        Utilities.replaceContents(this.rows, (ArrayList<RowItem>) rows);
        // Dispatching after the replacement means RecyclerView's follow-up calls to getItemCount
        // and onBindViewHolder already see the new rows.
        result.dispatchUpdatesTo(this);
    }
}
