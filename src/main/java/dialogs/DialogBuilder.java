package dialogs;

import android.content.Context;

import com.jackfelle.jfkit.data.Blocks;
import com.jackfelle.jfkit.layout.Dialogs;

/**
 * Shows an alert at once on the given screen, outside the dialog queue.
 */
public final class DialogBuilder {
  private DialogBuilder() {
  }

  public static void show(Context context, String title, String message, Dialogs.Button positiveButton,
      Dialogs.Button negativeButton) {
    Dialogs.presentAlert(context, title, message, positiveButton, null, negativeButton);
  }

  public static void show(Context context, String title, String message, Dialogs.Button positiveButton,
      Dialogs.Button neutralButton, Dialogs.Button negativeButton, Blocks.Block onDismiss, int timeout,
      Blocks.Block onTimeout) {
    Dialogs.presentAlert(context, title, message, positiveButton, neutralButton, negativeButton, onDismiss, timeout, onTimeout);
  }

  public static void showAlert(Context context, String title, String message, Dialogs.Button positiveButton,
      Dialogs.Button neutralButton, Dialogs.Button negativeButton, Blocks.Block onDismiss, int timeout,
      Blocks.Block onTimeout) {
    Dialogs.presentAlert(context, title, message, positiveButton, neutralButton, negativeButton, onDismiss, timeout, onTimeout);
  }
}
