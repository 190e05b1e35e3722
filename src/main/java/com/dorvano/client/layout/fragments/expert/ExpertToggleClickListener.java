/*
 * Forwards each click to the selection fragment's static handleNextAction, together with the flag
 * fixed at construction.
 */
package com.dorvano.client.layout.fragments.expert;

import android.view.View;

public final class ExpertToggleClickListener implements View.OnClickListener {
	public final boolean enabled;
	public final ExpertSelectionFragment owner;

	public ExpertToggleClickListener(ExpertSelectionFragment expertSelectionFragment, boolean z) {
		this.owner = expertSelectionFragment;
		this.enabled = z;
	}

	@Override // android.view.View.OnClickListener
	public final void onClick(View view) {
		ExpertSelectionFragment.handleNextAction(this.owner, this.enabled);
	}
}
