package com.dorvano.client.application;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;

import com.dorvano.client.R;
import com.facebook.react.modules.statusbar.StatusBarModule;

/**
 * Runs a UI action with a message on the given activity.
 */
public final class UiMessageRunnable
		implements Runnable
{
	//=======================================================================================================
	// MARK: - Fields

	public final int type;
	public final Activity activity;
	public final String message;

	//=======================================================================================================
	// MARK: - Initialization

	public UiMessageRunnable(Activity activity, String message, int type)
	{
		this.type = type;
		this.activity = activity;
		this.message = message;
	}

	//=======================================================================================================
	// MARK: - Public Methods - Runnable methods

	/**
	 * When an object implementing interface <code>Runnable</code> is used to create a
	 * thread, starting the thread causes the object's
	 * <code>run</code> method to be called in that separately executing
	 * thread.
	 * <p>
	 * The general contract of the method <code>run</code> is that it may
	 * take any action whatsoever.
	 *
	 * @see Thread#run()
	 */
	@Override
	public final void run()
	{
		// Type 0 shows an alert with the URL failure title, the message and a single OK button.
		// Any other type hands the activity and message to StatusBarModule. Both paths touch UI,
		// so run this on the UI thread.
		switch (this.type)
		{
			case 0:
				AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this.activity);
				alertBuilder.setTitle(R.string.error_push_notification_url_description);
				alertBuilder.setMessage(this.message);
				alertBuilder.setPositiveButton(R.string.general_ok, null);
				alertBuilder.create().show();
				break;
			default:
				StatusBarModule.b(this.activity, this.message);
				break;
		}
	}
}
