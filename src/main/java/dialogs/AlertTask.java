package dialogs;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;

import alerts.OptionsAlertConfig;
import com.jackfelle.jfkit.core.operations.AsynchronousOperation;
import com.jackfelle.jfkit.layout.Dialogs.Button;

import java.util.List;

import utils.BackgroundExecutor;

/**
 * The queued operation that shows an options alert on the screen in front and stays running until
 * it is dismissed, like DialogPresenter does for plain alerts. The choices are listed with their
 * detail under their title; a list leaves no room for the message, which then heads the title.
 */
public final class AlertTask extends AsynchronousOperation {
  public final OptionsAlertConfig config;
  public final int kind;

  public AlertTask(OptionsAlertConfig config, int kind) {
    this.config = config;
    this.kind = kind;
  }

  @Override
  protected void p() {
    BackgroundExecutor.runOnMain(() -> {
      Activity activity = Dialogs.currentActivity();
      if (this.config == null || activity == null || activity.isFinishing()) {
        finish();
        return;
      }
      final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
      final List<DialogOption> options = this.config.options;
      if (options == null || options.isEmpty()) {
        builder.setTitle(this.config.title);
        builder.setMessage(this.config.message);
      } else {
        builder.setTitle(this.config.message == null ? this.config.title : this.config.title + "\n" + this.config.message);
        final CharSequence[] items = new CharSequence[options.size()];
        for (int i = 0; i < items.length; i++) {
          final DialogOption option = options.get(i);
          items[i] = option.detail == null ? option.getTitle() : option.getTitle() + "\n" + option.detail;
        }
        builder.setItems(items, (dialog, which) -> run(options.get(which)));
      }
      if (this.config.confirmButton != null)
        builder.setPositiveButton(this.config.confirmButton.getTitle(), (dialog, which) -> run(this.config.confirmButton));
      if (this.config.otherButton != null)
        builder.setNeutralButton(this.config.otherButton.getTitle(), (dialog, which) -> run(this.config.otherButton));
      if (this.config.cancelButton != null)
        builder.setNegativeButton(this.config.cancelButton.getTitle(), (dialog, which) -> run(this.config.cancelButton));
      final AlertDialog dialog = builder.create();
      dialog.setOnDismissListener(d -> finish());
      dialog.show();
    });
  }

  private static void run(Button button) {
    if (button.getAction() != null)
      button.getAction().b();
  }
}
