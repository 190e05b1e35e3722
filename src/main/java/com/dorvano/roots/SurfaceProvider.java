package com.dorvano.roots;

import androidx.activity.OnBackPressedCallback;

import app.dispatch.Logger2;

/**
 * Back button handler of a BaseActivity (BaseActivity.createBackHandler). It logs the press and
 * then asks the activity's back hook (isVoIPCall) first; when the hook does not handle it, the
 * activity handles it as it would without this handler: the fragment back stack is popped first,
 * else the activity finishes. Subclasses change what a press does.
 */
public class SurfaceProvider extends OnBackPressedCallback
{
	protected final BaseActivity activity;

	public SurfaceProvider(BaseActivity activity)
	{
		super(true);
		this.activity = activity;
	}

	@Override
	public void handleOnBackPressed()
	{
		Logger2.log(this.activity, "Back button pressed.");
		if (this.activity.isVoIPCall())
		{
			return;
		}
		// Disabled while the dispatcher runs again, so the press reaches the handlers registered
		// before this one.
		setEnabled(false);
		this.activity.getOnBackPressedDispatcher().onBackPressed();
		setEnabled(true);
	}
}
