package app.dispatch;

import android.net.Uri;
import android.view.MenuItem;
import android.widget.EditText;

import app.drawing.Shape;
import app.shapes.ShapeVisitor;

import cameracontrol.TaggedCallback;

import com.dorvano.assistance.AssistanceSession;
import com.dorvano.assistance.drawings.shapes.flat.FlatShape;
import com.dorvano.client.dependencies.webrtc.views.BoardView;
import com.dorvano.client.layout.fragments.customer.CustomerIdentitySelectionFragment;
import com.dorvano.client.layout.fragments.expert.ExpertChannelsFragment;
import com.dorvano.client.layout.fragments.expert.ExpertChatChannelCreateFragment;
import com.dorvano.client.layout.fragments.expert.ExpertChatRoomFragment;
import com.dorvano.client.layout.fragments.expert.ExpertChatRoomsFragment;
import com.dorvano.client.layout.fragments.expert.ExpertCustomerInvitationFragment;
import com.dorvano.core.managers.ExpertCoreManager;
import com.jackfelle.jfkit.data.Blocks;
import com.jackfelle.jfkit.data.Geometry;
import com.jackfelle.jfkit.utilities.BaseObserver;

import java.util.ArrayList;

/**
 * One object serves several callback interfaces of views and screens; kind selects what each
 * callback does with the one argument it was built with. A kind only means something for the
 * callback it reaches through; any other kind does nothing there.
 */
public final class ViewActionRouter implements Blocks.Block, BaseObserver.ExecutionBlock, Blocks.SuccessBlock, Blocks.FailureBlock,
    Blocks.BlockWithArray, ShapeVisitor {
  public final int kind;
  public final Object argument;
  // Set by the BoardView constructor only.
  private final boolean flag;

  public ViewActionRouter(int kind, Object argument) {
    this.kind = kind;
    this.argument = argument;
    this.flag = false;
  }

  /**
   * Tells the board's delegate whether a shape was added (kind -1).
   */
  public ViewActionRouter(BoardView board, boolean shapeAdded) {
    this.kind = -1;
    this.argument = board;
    this.flag = shapeAdded;
  }

  /**
   * Kind 14: the peer's speech timer ran out, so the session stops showing it as sending.
   */
  @Override
  public void b() {
    if (this.kind == 14) {
      ((AssistanceSession) this.argument).setSendingMessage(false);
    }
  }

  /**
   * Kinds 15 and 16 hand every shape of the board the new AR projection matrix or drawing bounds.
   */
  @Override
  public void visit(Shape shape, boolean minimized) {
    switch (this.kind) {
      case 15:
        ((FlatShape) shape).setProjectionMatrix((float[]) this.argument);
        return;
      case 16:
        ((FlatShape) shape).setDrawingBounds((Geometry.Rect) this.argument);
        return;
      default:
        return;
    }
  }

  /**
   * Kind 18: the text typed in the text-shape dialog goes to the board's text callback.
   */
  @Override
  public void e(Object[] values) {
    if (this.kind != 18) {
      return;
    }
    EditText[] fields = (EditText[]) values;
    String text = (fields == null || fields.length == 0 || fields[0].getText() == null) ? ""
        : fields[0].getText().toString();
    ((TaggedCallback) this.argument).a_5(text);
  }

  /**
   * Kind 24: creating a chat channel failed, so the create button is enabled again for a retry.
   */
  @Override
  public void i(Throwable error) {
    if (this.kind == 24) {
      ExpertChatChannelCreateFragment.updateCreateButton((ExpertChatChannelCreateFragment) this.argument);
    }
  }

  @Override
  public void a_5(Object object) {
    switch (this.kind) {
      // The text or symbol chosen in the editor goes to the board's shape callback.
      case 17:
      case 19:
        ((TaggedCallback) this.argument).a_5(object);
        return;
      // The add-account item can be used only while the screen shows its content.
      case 22:
        ((MenuItem) object).setEnabled(((CustomerIdentitySelectionFragment) this.argument).isIndicatorVisible());
        return;
      // The channels screen (ExpertChannelsObserver) hears that one of the manager's channels
      // changed and lists them again, on the main thread.
      case 25:
        ExpertChannelsFragment channels = (ExpertChannelsFragment) object;
        channels.runOnUiThread(() -> channels.updateChannels(((ExpertCoreManager) this.argument).getChatChannels()));
        return;
      // The open chat room (ExpertChannelObserver's fragment) hears that one of its messages has a
      // new status and downloads its messages again, with the statuses the server holds.
      case 27:
        ((ExpertChatRoomFragment) object).loadChatMessages();
        return;
      // The fetched chat rooms (an array) replace the list, on the main thread.
      case 28:
        ExpertChatRoomsFragment rooms = (ExpertChatRoomsFragment) this.argument;
        ArrayList sessions = new ArrayList<>(java.util.Arrays.asList((com.dorvano.data.ChatSession[]) object));
        rooms.runOnMainThread(() -> ExpertChatRoomsFragment.updateRooms(rooms, sessions));
        return;
      // The invitation link returned by the server is shared.
      case 29:
        if (object != null) {
          ((ExpertCustomerInvitationFragment) this.argument).shareLink(Uri.parse(String.valueOf(object)));
        }
        return;
      default:
        return;
    }
  }
}
