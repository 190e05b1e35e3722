/*
 * Applies window state by reaching the params handler in the owner's state and replacing a queued
 * message 2 with message 22.
 */
package app.bridge;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import p4.ApplyContext;
import p4.StateApplier;
import r3.ApplyOptions;
import u3.ParamsBuilder;

public final class WindowStateApplier implements StateApplier {

	@NonNull public final ActivityHolder owner;

	public WindowStateApplier(@NonNull ActivityHolder owner) {
		this.owner = owner;
	}

	@Override
	public void apply(@NonNull ApplyContext applyContext, @Nullable ApplyOptions applyOptions) {
		ParamsBuilder paramsBuilder = ((WindowState) owner.state).params;
		// Any queued message 2 is dropped before message 22 is sent. Neither argument of apply is
		// read.
		paramsBuilder.removeMessages(2);
		paramsBuilder.sendEmptyMessage(22);
	}
}
