// Stands in for the JFKit library (com.jackfelle.jfkit), which no registry serves: written from the app's callers.
package com.jackfelle.jfkit.layout;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.jackfelle.jfkit.data.Blocks;
import com.jackfelle.jfkit.data.Error;

import java.util.ArrayList;
import java.util.List;

/** Alerts, error alerts, forms and sheets shown as Android alert dialogs, with an optional timeout. */
public final class Dialogs
{
	/** Timeouts in seconds; a dialog with a timeout dismisses itself and runs its timeout block. */
	public static final int TIMEOUT_DISABLED = 0;
	public static final int TIMEOUT_SHORT = 5;
	public static final int TIMEOUT_LONG = 10;

	private Dialogs() {}

	public interface FormFieldConfigurator
	{
		void configure(EditText field);
	}

	public static class Button
	{
		private final String title;
		private final Blocks.Block action;

		public Button(String title) {
			this(title, null);
		}

		public Button(String title, Blocks.Block action) {
			this.title = title;
			this.action = action;
		}

		public Button(Context context, int titleResID) {
			this(context.getString(titleResID), null);
		}

		public Button(Context context, int titleResID, Blocks.Block action) {
			this(context.getString(titleResID), action);
		}

		public String getTitle() {
			return this.title;
		}

		public Blocks.Block getAction() {
			return this.action;
		}
	}

	/** A form button; its action gets the texts of the form's fields. */
	public static class FormButton
	{
		private final String title;
		private final Blocks.BlockWithArray<String> action;

		public FormButton(String title, Blocks.BlockWithArray<String> action) {
			this.title = title;
			this.action = action;
		}

		public FormButton(Context context, int titleResID, Blocks.BlockWithArray<String> action) {
			this(context.getString(titleResID), action);
		}

		public String getTitle() {
			return this.title;
		}

		public Blocks.BlockWithArray<String> getAction() {
			return this.action;
		}
	}

	public static boolean isTimeoutEnabled(int timeout) {
		return timeout > 0;
	}

	// Alerts

	public static AlertDialog presentAlert(Context context, String title, String message, Button positiveButton) {
		return presentAlert(context, title, message, positiveButton, null, null, null, TIMEOUT_DISABLED, null);
	}

	public static AlertDialog presentAlert(Context context, int titleResID, int messageResID, Button positiveButton) {
		return presentAlert(context, context.getString(titleResID), context.getString(messageResID), positiveButton);
	}

	public static AlertDialog presentAlert(Context context, String title, String message, Button positiveButton, Button neutralButton, Button negativeButton) {
		return presentAlert(context, title, message, positiveButton, neutralButton, negativeButton, null, TIMEOUT_DISABLED, null);
	}

	public static AlertDialog presentAlert(Context context, String title, String message, Button positiveButton, Button neutralButton, Button negativeButton, Blocks.Block onDismiss, int timeout, Blocks.Block onTimeout) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setMessage(message);
		setButtons(builder, positiveButton, neutralButton, negativeButton);
		return present(builder, onDismiss, timeout, onTimeout);
	}

	public static AlertDialog presentError(Context context, Throwable error, Button positiveButton, Button neutralButton, Button negativeButton, Blocks.Block onDismiss, int timeout, Blocks.Block onTimeout) {
		String title = null;
		String message = null;
		if (error instanceof Error) {
			Error jfError = (Error) error;
			title = jfError.getDescription();
			message = jfError.getFailureReason();
		} else if (error != null) {
			title = error.getLocalizedMessage();
		}
		if (title == null)
			title = context.getString(android.R.string.dialog_alert_title);
		return presentAlert(context, title, message, positiveButton, neutralButton, negativeButton, onDismiss, timeout, onTimeout);
	}

	// Forms

	public static AlertDialog presentForm(Context context, String title, String message, List<FormFieldConfigurator> fields, FormButton positiveButton, FormButton neutralButton, FormButton negativeButton, Blocks.Block onDismiss, int timeout, Blocks.Block onTimeout) {
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		List<EditText> editTexts = new ArrayList<>();
		if (fields != null) {
			for (FormFieldConfigurator configurator : fields) {
				EditText editText = new EditText(context);
				if (configurator != null)
					configurator.configure(editText);
				layout.addView(editText);
				editTexts.add(editText);
			}
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setView(layout);
		if (positiveButton != null)
			builder.setPositiveButton(positiveButton.getTitle(), (dialog, which) -> runFormAction(positiveButton, editTexts));
		if (neutralButton != null)
			builder.setNeutralButton(neutralButton.getTitle(), (dialog, which) -> runFormAction(neutralButton, editTexts));
		if (negativeButton != null)
			builder.setNegativeButton(negativeButton.getTitle(), (dialog, which) -> runFormAction(negativeButton, editTexts));
		return present(builder, onDismiss, timeout, onTimeout);
	}

	private static void runFormAction(FormButton button, List<EditText> editTexts) {
		if (button.getAction() == null)
			return;
		String[] texts = new String[editTexts.size()];
		for (int i = 0; i < texts.length; i++)
			texts[i] = editTexts.get(i).getText().toString();
		button.getAction().e(texts);
	}

	// Sheets

	/** A list of choices: the other buttons, then the destructive one; the cancel button closes it. */
	public static AlertDialog presentSheet(Context context, String title, Button cancelButton, Button destructiveButton, List<Button> otherButtons, Blocks.Block onDismiss, int timeout, Blocks.Block onTimeout) {
		List<Button> items = new ArrayList<>();
		if (otherButtons != null)
			for (Button button : otherButtons)
				if (button != null)
					items.add(button);
		if (destructiveButton != null)
			items.add(destructiveButton);
		CharSequence[] titles = new CharSequence[items.size()];
		for (int i = 0; i < titles.length; i++)
			titles[i] = items.get(i).getTitle();
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setItems(titles, (dialog, which) -> runAction(items.get(which)));
		if (cancelButton != null)
			builder.setNegativeButton(cancelButton.getTitle(), (dialog, which) -> runAction(cancelButton));
		return present(builder, onDismiss, timeout, onTimeout);
	}

	// Helpers

	private static void setButtons(AlertDialog.Builder builder, Button positiveButton, Button neutralButton, Button negativeButton) {
		if (positiveButton != null)
			builder.setPositiveButton(positiveButton.getTitle(), (dialog, which) -> runAction(positiveButton));
		if (neutralButton != null)
			builder.setNeutralButton(neutralButton.getTitle(), (dialog, which) -> runAction(neutralButton));
		if (negativeButton != null)
			builder.setNegativeButton(negativeButton.getTitle(), (dialog, which) -> runAction(negativeButton));
	}

	private static void runAction(Button button) {
		if (button.getAction() != null)
			button.getAction().b();
	}

	private static AlertDialog present(AlertDialog.Builder builder, Blocks.Block onDismiss, int timeout, Blocks.Block onTimeout) {
		boolean[] timedOut = {false};
		builder.setOnDismissListener(dialog -> {
			if (!timedOut[0] && onDismiss != null)
				onDismiss.b();
		});
		AlertDialog retObj = builder.create();
		retObj.show();
		if (isTimeoutEnabled(timeout)) {
			new Handler(Looper.getMainLooper()).postDelayed(() -> {
				if (!retObj.isShowing())
					return;
				timedOut[0] = true;
				retObj.dismiss();
				if (onTimeout != null)
					onTimeout.b();
			}, timeout * 1000L);
		}
		return retObj;
	}
}
