/*
 * Handles the outcome of joining a chat channel from the join fragment. Kind 0 pops the top
 * fragment off the host ExpertActivity's fragment stack; any other kind shows a short failure
 * snackbar.
 */
package com.dorvano.client.layout.fragments.expert;

import android.view.View;

import com.dorvano.client.layout.activities.ExpertActivity;
import com.jackfelle.jfkit.utilities.Utilities;
import com.google.android.material.snackbar.Snackbar;

public final class ExpertJoinChannelTask implements Runnable {

	public final ExpertChatChannelJoinFragment owner;
	public final int kind;

	public ExpertJoinChannelTask(ExpertChatChannelJoinFragment expertChatChannelJoinFragment, int i) {
		this.kind = i;
		this.owner = expertChatChannelJoinFragment;
	}

	@Override
	public final void run() {
		switch (kind) {
			case 0:
				Object activity = Utilities.safeCast(ExpertActivity.class, owner.getActivity());
				// Nothing happens when the cast helper gives null for the fragment's activity.
				if (activity != null) {
					((ExpertActivity) activity).fragmentStack.popTopFragment();
					return;
				}
				return;
			default:
				View view = owner.getView();
				// -1 is Snackbar.LENGTH_SHORT; when the fragment has no view, no snackbar is
				// shown.
				if (view != null) {
					Snackbar.make(view, "Failed to join chat channel.", -1).show();
				}
		}
	}
}
