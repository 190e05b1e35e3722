/*
 * Connects an owning action block to view targets. bindState gives the target the owner's wrapper
 * plus a ViewState built around the observer source, and invoke reports the owner's current
 * commands. Both read the owner's fields at call time, not at construction.
 */
package app.bridge;

import androidx.annotation.NonNull;

import r3.ObserverSource;
import r3.ViewState;
import r3.ViewTarget;
import u3.Binding;
import u3.Operation;

public final class StateBinder implements Binding, Operation {

	@NonNull public final ChatChannelActionBlock owner;

	public StateBinder(@NonNull ChatChannelActionBlock owner) {
		this.owner = owner;
	}

	@Override
	public void bindState(@NonNull Object attribute, @NonNull ObserverSource observerSource) {
		((ViewTarget) attribute).onEvents(owner.wrapper, new ViewState(observerSource));
	}

	@Override
	public void invoke(@NonNull Object attribute) {
		((ViewTarget) attribute).onCommandsChanged(owner.commands);
	}
}
