package rows;

import android.graphics.Bitmap;

import com.dorvano.client.layout.adapters.viewholders.chat.room.MessageRowType;
import com.dorvano.data.ChatRoomMessage;
import com.dorvano.data.Workflow;
import com.dorvano.data.WorkflowExecution;
import com.dorvano.utilities.DateFormatFactory;

import java.text.DateFormat;

/**
 * One row of a chat room list: the message, the message it quotes (or null) and what its cells
 * show: sender name, short local time, workflow. Expert screens build their rows highlighted,
 * customer screens not.
 */
public final class MessageRow extends RowItem {
  public final ChatRoomMessage message;
  public final ChatRoomMessage quoteMessage;
  public final boolean highlighted;
  public final String sender;
  public final String time;
  public final Bitmap image;
  public final Workflow workflow;
  public final WorkflowExecution workflowExecution;
  public final String quoteSender;
  public final Bitmap quoteImage;
  public final String quoteText;

  public MessageRow(ChatRoomMessage message, ChatRoomMessage quoteMessage, boolean highlighted) {
    super(MessageRowType.fromMessage(message.getType(), message.getDirection(), highlighted));
    this.message = message;
    this.quoteMessage = quoteMessage;
    this.highlighted = highlighted;
    this.sender = message.getSenderAvatar();
    this.time = (message.getDate() == null) ? null
        : DateFormatFactory.newLocalizedDateFormatWithTimeStyle(DateFormat.SHORT).format(message.getDate());
    this.image = message.getImage();
    this.workflow = message.getWorkflow();
    this.workflowExecution = message.getWorkflowExecution();
    // The quoted message shows its sender, its picture and its text (a workflow by its name).
    this.quoteSender = (quoteMessage == null) ? null : quoteMessage.getSenderAvatar();
    this.quoteImage = (quoteMessage == null) ? null : quoteMessage.getImage();
    String quoteText = (quoteMessage == null) ? null : quoteMessage.getText();
    if (quoteText == null && quoteMessage != null && quoteMessage.getWorkflow() != null) {
      quoteText = quoteMessage.getWorkflow().workflowName;
    }
    this.quoteText = quoteText;
  }
}
