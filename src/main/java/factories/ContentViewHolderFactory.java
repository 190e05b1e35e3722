package factories;

import android.view.ViewGroup;

import com.dorvano.client.R;
import com.dorvano.client.layout.adapters.viewholders.chat.room.ImageOrWorkflowViewHolder;
import com.dorvano.client.layout.adapters.viewholders.chat.room.TextMessageViewHolder;

import functions.MessageFilter;

/**
 * Builds the content holder of a chat room row inside the container it is given: kind 1 a text
 * message (with its translation), kind 2 a picture, kind 3 a workflow.
 */
public final class ContentViewHolderFactory implements MessageFilter {
    public final int kind;

    public ContentViewHolderFactory(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object apply(Object container) {
        ViewGroup parent = (ViewGroup) container;
        switch (kind) {
            case 1:
                return new TextMessageViewHolder(parent, R.layout.row_chat_room_message_content_text);
            case 2:
                return new ImageOrWorkflowViewHolder(parent, 0);
            case 3:
                return new ImageOrWorkflowViewHolder(parent, 1);
            default:
                throw new IllegalArgumentException("Unknown content kind " + kind);
        }
    }
}
