package dialogs;

import com.jackfelle.jfkit.data.Blocks;
import com.jackfelle.jfkit.layout.Dialogs;

/**
 * A dialog button: its title and the block run when it is tapped (none: the tap only closes the
 * dialog).
 */
public class DialogButton extends Dialogs.Button {
  public DialogButton(String title, Blocks.Block action) {
    super(title, action);
  }
}
