/*
 * Focus listener that, on every focus change, gained or lost, passes the weakly held
 * QueueItemViewHolder to ifLet with ActionCallback code 12; hasFocus is not read.
 */
package com.dorvano.client.layout.adapters;

import android.view.View;

import com.dorvano.client.dependencies.webrtc.activities.ActionCallback;
import com.jackfelle.jfkit.utilities.Utilities;

import java.lang.ref.WeakReference;

public final class FocusChangeHandler implements View.OnFocusChangeListener
{
	public final WeakReference target;

	public FocusChangeHandler(WeakReference target)
	{
		this.target = target;
	}

	@Override
	public final void onFocusChange(View v, boolean hasFocus)
	{
		Utilities.ifLet((QueueItemViewHolder) target.get(), new ActionCallback(12), null);
	}
}
