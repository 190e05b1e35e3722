/*
 * Click listener that hands a weakly held view holder to Utilities.ifLet with an ActionCallback
 * code picked by the action number fixed at construction. Actions 0 and 1 cast the target to
 * QueueItemViewHolder, while 2, 3 and every other value cast it to CompanySelectionViewHolder.
 */
package com.dorvano.client.layout.adapters;

import android.view.View;

import com.dorvano.client.dependencies.webrtc.activities.ActionCallback;
import com.jackfelle.jfkit.utilities.Utilities;

import java.lang.ref.WeakReference;

public final class ActionClickListener implements View.OnClickListener
{
	public final int action;
	/**
	 * Weak, so a listener kept by a view does not keep its holder alive; once the holder is
	 * collected, get() returns null and that null is what ifLet receives.
	 */
	public final WeakReference target;

	public ActionClickListener(WeakReference target, int action)
	{
		this.action = action;
		this.target = target;
	}

	@Override
	public final void onClick(View v)
	{
		switch (action)
		{
			case 0: Utilities.ifLet((QueueItemViewHolder) target.get(), new ActionCallback(13), null); break;
			case 1: Utilities.ifLet((QueueItemViewHolder) target.get(), new ActionCallback(14), null); break;
			case 2: Utilities.ifLet((CompanySelectionViewHolder) target.get(), new ActionCallback(16), null); break;
			case 3: Utilities.ifLet((CompanySelectionViewHolder) target.get(), new ActionCallback(15), null); break;
			default: Utilities.ifLet((CompanySelectionViewHolder) target.get(), new ActionCallback(17), null);
		}
	}
}
