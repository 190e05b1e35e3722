package rows;

import com.dorvano.client.layout.adapters.viewholders.chat.room.MessageRowType;

/**
 * The header row that starts each day of a chat room list; roomName is the text it shows
 * ("Today", "Yesterday" or the date).
 */
public final class DateRow extends RowItem {
  public final String roomName;

  public DateRow(String roomName) {
    super(MessageRowType.HEADER);
    this.roomName = roomName;
  }
}
