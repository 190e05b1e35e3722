package rows;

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
public final class MessageRow {
  public final ChatRoomMessage message;
  public final ChatRoomMessage quoteMessage;
  public final boolean highlighted;
  public final String sender;
  public final String time;
  public final Workflow workflow;
  public final WorkflowExecution workflowExecution;

  public MessageRow(ChatRoomMessage message, ChatRoomMessage quoteMessage, boolean highlighted) {
    this.message = message;
    this.quoteMessage = quoteMessage;
    this.highlighted = highlighted;
    this.sender = message.getSenderName();
    this.time = (message.getDate() == null) ? null
        : DateFormatFactory.newLocalizedDateFormatWithTimeStyle(DateFormat.SHORT).format(message.getDate());
    this.workflow = message.getWorkflow();
    this.workflowExecution = message.getWorkflowExecution();
  }
}
