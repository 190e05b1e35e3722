package dialogs;

import android.app.Activity;

import app.alerts.ImageDialogBuilder;
import com.jackfelle.jfkit.core.operations.AsynchronousOperation;
import com.jackfelle.jfkit.layout.Dialogs.Button;

import java.util.ArrayList;
import java.util.List;

import utils.BackgroundExecutor;

/**
 * The queued operation that shows an action sheet (a chat message's actions) on the screen in
 * front and stays running until it is dismissed, like DialogPresenter does for alerts.
 */
public final class DialogShowTask extends AsynchronousOperation {
  public final ImageDialogBuilder dialog;
  public final int kind;

  public DialogShowTask(ImageDialogBuilder dialog, int kind) {
    this.dialog = dialog;
    this.kind = kind;
  }

  @Override
  protected void p() {
    BackgroundExecutor.runOnMain(() -> {
      Activity activity = Dialogs.currentActivity();
      if (this.dialog == null || activity == null || activity.isFinishing()) {
        finish();
        return;
      }
      final List<Button> buttons = new ArrayList<>();
      if (this.dialog.buttons != null) {
        buttons.addAll(this.dialog.buttons);
      }
      com.jackfelle.jfkit.layout.Dialogs.presentSheet(activity, this.dialog.title, this.dialog.cancelButton, null, buttons,
          this::finish, com.jackfelle.jfkit.layout.Dialogs.TIMEOUT_DISABLED, null);
    });
  }
}
