package rows;

import com.dorvano.client.layout.adapters.viewholders.chat.room.MessageRowType;

/**
 * One row of a chat room list; its type picks the row's view (the adapter's view type is the
 * type's ordinal).
 */
public abstract class RowItem {
  public final MessageRowType type;

  protected RowItem(MessageRowType type) {
    this.type = type;
  }
}
