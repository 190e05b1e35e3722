package dialogs;

import android.app.Activity;

import com.jackfelle.jfkit.core.operations.AsynchronousOperation;
import com.jackfelle.jfkit.core.operations.Operation;
import com.jackfelle.jfkit.layout.Dialogs;

import alerts.AlertConfig;
import utils.BackgroundExecutor;

/**
 * The queued operation that shows one alert on the screen in front (see dialogs.Dialogs) and
 * stays running until the alert is dismissed, so that queued alerts appear one at a time.
 */
public final class DialogPresenter extends AsynchronousOperation {
  public static final Operation.QueuePriority PRIORITY = Operation.QueuePriority.NORMAL;

  public final AlertConfig config;
  public final int kind;
  private final int timeout;

  public DialogPresenter(AlertConfig config, int kind) {
    this(config, kind, Dialogs.TIMEOUT_DISABLED);
  }

  DialogPresenter(AlertConfig config, int kind, int timeout) {
    this.config = config;
    this.kind = kind;
    this.timeout = timeout;
  }

  public static void show(Operation operation, Operation.QueuePriority priority) {
    dialogs.Dialogs.enqueue(operation, priority);
  }

  @Override
  protected void p() {
    BackgroundExecutor.runOnMain(() -> {
      Activity activity = dialogs.Dialogs.currentActivity();
      if (this.config == null || activity == null || activity.isFinishing()) {
        finish();
        return;
      }
      Dialogs.presentAlert(activity, this.config.title, this.config.message, this.config.positiveButton,
          this.config.neutralButton, this.config.negativeButton, this::finish, this.timeout, null);
    });
  }
}
