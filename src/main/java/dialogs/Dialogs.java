package dialogs;

import android.app.Activity;

import com.jackfelle.jfkit.core.operations.AsynchronousBlockOperation;
import com.jackfelle.jfkit.core.operations.AsynchronousOperation;
import com.jackfelle.jfkit.core.operations.Operation;
import com.jackfelle.jfkit.core.operations.OperationQueue;
import com.jackfelle.jfkit.data.Hook;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import alerts.AlertConfig;
import alerts.DialogBuilderSource;
import utils.BackgroundExecutor;

/**
 * The queue of dialogs: they appear one at a time, by priority, on the screen that registered
 * itself in front (register/unregister from onResume/onPause). While no screen is registered the
 * queue waits.
 */
public final class Dialogs {
  /**
   * The only alert style: the default alert presentation.
   */
  public static final int DEFAULT_STYLE = 0;
  public static final int defaultStyle = DEFAULT_STYLE;
  public static final int STYLE_DEFAULT = DEFAULT_STYLE;
  public static final int DEFAULT = DEFAULT_STYLE;

  public static final Operation.QueuePriority DEFAULT_PRIORITY = Operation.QueuePriority.NORMAL;
  public static final Operation.QueuePriority defaultPriority = DEFAULT_PRIORITY;
  public static final Operation.QueuePriority queuePriority = DEFAULT_PRIORITY;
  public static final Operation.QueuePriority priority = DEFAULT_PRIORITY;
  public static final Operation.QueuePriority normalPriority = DEFAULT_PRIORITY;
  public static final Operation.QueuePriority highPriority = Operation.QueuePriority.HIGH;

  private static final OperationQueue QUEUE = OperationQueue.newSerialQueue("Dialogs");
  private static WeakReference<Activity> presentingActivity;

  static {
    QUEUE.setSuspended(true);
  }

  private Dialogs() {
  }

  // The screen in front.

  public static synchronized void register(Activity activity) {
    presentingActivity = new WeakReference<>(activity);
    QUEUE.setSuspended(activity == null);
  }

  public static synchronized void unregister(Activity activity) {
    if (currentActivity() == activity) {
      presentingActivity = null;
      QUEUE.setSuspended(true);
    }
  }

  public static synchronized Activity currentActivity() {
    return (presentingActivity == null) ? null : presentingActivity.get();
  }

  // Queueing.

  public static void enqueue(Operation operation, Operation.QueuePriority priority) {
    operation.setQueuePriority(priority);
    QUEUE.addOperation(operation);
  }

  public static void present(Operation operation, Operation.QueuePriority priority) {
    enqueue(operation, priority);
  }

  public static void execute(Operation operation, Operation.QueuePriority priority) {
    enqueue(operation, priority);
  }

  /**
   * Ends a dialog operation, which lets the next queued dialog appear.
   */
  public static void complete(AsynchronousOperation operation) {
    AsynchronousOperation.finishOperation(operation);
  }

  public static void post(Runnable runnable) {
    BackgroundExecutor.post(runnable);
  }

  // Alerts.

  public static void show(DialogBuilderSource source) {
    enqueue(new DialogPresenter(source.build(), 1), DEFAULT_PRIORITY);
  }

  public static void show(String title, String message, com.jackfelle.jfkit.layout.Dialogs.Button positiveButton,
      com.jackfelle.jfkit.layout.Dialogs.Button neutralButton, com.jackfelle.jfkit.layout.Dialogs.Button negativeButton,
      int timeout) {
    show(title, message, positiveButton, neutralButton, negativeButton, timeout, DEFAULT_STYLE);
  }

  public static void show(String title, String message, com.jackfelle.jfkit.layout.Dialogs.Button positiveButton,
      com.jackfelle.jfkit.layout.Dialogs.Button neutralButton, com.jackfelle.jfkit.layout.Dialogs.Button negativeButton,
      int timeout, int style) {
    AlertConfig config = new AlertConfig();
    config.title = title;
    config.message = message;
    config.positiveButton = positiveButton;
    config.neutralButton = neutralButton;
    config.negativeButton = negativeButton;
    enqueue(new DialogPresenter(config, 1, timeout), DEFAULT_PRIORITY);
  }

  public static void showAlert(String title, String message, com.jackfelle.jfkit.layout.Dialogs.Button positiveButton,
      com.jackfelle.jfkit.layout.Dialogs.Button neutralButton, com.jackfelle.jfkit.layout.Dialogs.Button negativeButton,
      int timeout) {
    show(title, message, positiveButton, neutralButton, negativeButton, timeout, DEFAULT_STYLE);
  }

  public static void showAlert(String title, String message, com.jackfelle.jfkit.layout.Dialogs.Button positiveButton,
      com.jackfelle.jfkit.layout.Dialogs.Button neutralButton, com.jackfelle.jfkit.layout.Dialogs.Button negativeButton,
      int timeout, int style) {
    show(title, message, positiveButton, neutralButton, negativeButton, timeout, style);
  }

  public static void showDialog(String title, String message, com.jackfelle.jfkit.layout.Dialogs.Button positiveButton,
      com.jackfelle.jfkit.layout.Dialogs.Button neutralButton, com.jackfelle.jfkit.layout.Dialogs.Button negativeButton,
      int timeout) {
    show(title, message, positiveButton, neutralButton, negativeButton, timeout, DEFAULT_STYLE);
  }

  public static void showDialog(String title, String message, com.jackfelle.jfkit.layout.Dialogs.Button positiveButton,
      com.jackfelle.jfkit.layout.Dialogs.Button neutralButton, com.jackfelle.jfkit.layout.Dialogs.Button negativeButton,
      int timeout, int style) {
    show(title, message, positiveButton, neutralButton, negativeButton, timeout, style);
  }

  public static void showMessage(String title, String message, com.jackfelle.jfkit.layout.Dialogs.Button positiveButton,
      com.jackfelle.jfkit.layout.Dialogs.Button neutralButton, com.jackfelle.jfkit.layout.Dialogs.Button negativeButton,
      int timeout, int style) {
    show(title, message, positiveButton, neutralButton, negativeButton, timeout, style);
  }

  /**
   * A list of actions under a title, with a cancel button.
   */
  public static void showActionSheet(String title, com.jackfelle.jfkit.layout.Dialogs.Button cancelButton,
      List<? extends com.jackfelle.jfkit.layout.Dialogs.Button> otherButtons) {
    final List<com.jackfelle.jfkit.layout.Dialogs.Button> buttons = new ArrayList<>();
    if (otherButtons != null) {
      buttons.addAll(otherButtons);
    }
    final Hook<AsynchronousBlockOperation> hook = new Hook<>();
    AsynchronousBlockOperation operation = new AsynchronousBlockOperation(() -> BackgroundExecutor.runOnMain(() -> {
      Activity activity = currentActivity();
      if (activity == null || activity.isFinishing()) {
        complete(hook.get());
        return;
      }
      com.jackfelle.jfkit.layout.Dialogs.presentSheet(activity, title, cancelButton, null, buttons,
          () -> complete(hook.get()), com.jackfelle.jfkit.layout.Dialogs.TIMEOUT_DISABLED, null);
    }));
    hook.set(operation);
    enqueue(operation, DEFAULT_PRIORITY);
  }
}
