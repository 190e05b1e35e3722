package l7;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.util.List;

import cameracontrol.TaggedCallback;

import dialogs.TextInputListener;

/**
 * Dialogs that ask for text, shown over the screen in front.
 */
public final class Dialogs {
    private Dialogs() {
    }

    /**
     * Shows one text field per listener, which sets its field up. A tap on a button hands the
     * fields to the button's handler and closes the dialog.
     */
    public static void showTextInputDialog(String title, String message, List<? extends TextInputListener> fields,
            DialogButton positiveButton, DialogButton negativeButton) {
        dialogs.Dialogs.post(() -> {
            Activity activity = dialogs.Dialogs.currentActivity();
            if (activity == null) {
                return;
            }
            LinearLayout layout = new LinearLayout(activity);
            layout.setOrientation(LinearLayout.VERTICAL);
            EditText[] editTexts = new EditText[fields.size()];
            for (int i = 0; i < editTexts.length; i++) {
                EditText editText = new EditText(activity);
                fields.get(i).onText(editText);
                layout.addView(editText);
                editTexts[i] = editText;
            }
            DialogSession session = new DialogSession();
            AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                    .setTitle(title)
                    .setMessage(message)
                    .setView(layout);
            if (positiveButton != null) {
                builder.setPositiveButton(positiveButton.title,
                        (dialog, which) -> new TaggedCallback(positiveButton, 1, session).e(editTexts));
            }
            if (negativeButton != null) {
                builder.setNegativeButton(negativeButton.title,
                        (dialog, which) -> new TaggedCallback(negativeButton, 1, session).e(editTexts));
            }
            session.dialog = builder.show();
        });
    }
}
