package runtime;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.EditText;

import com.dorvano.client.R;
import com.dorvano.client.application.AppDelegate;
import com.dorvano.client.core.NotificationHandler;
import com.dorvano.client.layout.dialogs.DialogManager;
import com.dorvano.roots.BaseActivity;
import com.jackfelle.jfkit.core.operations.Operation;

import alerts.AlertConfig;
import dialogs.DialogBuilder;

/**
 * The dialog queue as the incoming chat handlers use it: the screen in front, the priority of
 * their operations, and the alerts and reply forms they present.
 */
public final class Dialogs {
    /**
     * Operations of the incoming chat handlers run ahead of the queued alerts.
     */
    public static final Operation.QueuePriority executor = DialogManager.DEFAULT_CONTENT_OPERATION_PRIORITY;

    private Dialogs() {
    }

    /**
     * The app's screen in front, or null when none is.
     */
    public static BaseActivity currentActivity() {
        Activity activity = AppDelegate.getInstance().getForegroundActivity();
        return activity instanceof BaseActivity ? (BaseActivity) activity : null;
    }

    public static void enqueue(Operation operation) {
        DialogManager.enqueueOperation(operation);
    }

    /**
     * Runs the runnable on the main thread.
     */
    public static void postRunnable(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /**
     * Shows the alert on the screen in front; a null alert, or no screen, shows nothing.
     */
    public static void present(AlertConfig alert) {
        BaseActivity activity = currentActivity();
        if (alert == null || activity == null) {
            return;
        }
        DialogBuilder.show(activity, alert.title, alert.message, alert.positiveButton, alert.negativeButton);
    }

    /**
     * A form with one text field: a non-blank reply is sent through the handler.
     */
    public static void presentReply(Context context, NotificationHandler handler) {
        BaseActivity activity = currentActivity();
        if (activity == null) {
            return;
        }
        EditText field = new EditText(activity);
        new AlertDialog.Builder(activity)
                .setTitle(context.getString(R.string.operator_assistance_send_chat_message))
                .setView(field)
                .setPositiveButton(context.getString(R.string.general_send), (dialog, which) -> {
                    String text = field.getText().toString().trim();
                    if (!text.isEmpty()) {
                        handler.onStatus(text);
                    }
                })
                .setNegativeButton(context.getString(R.string.general_cancel), null)
                .show();
    }
}
