/*
 * Forwards view show and hide events to the base observer's v method, using ActivityDispatchBlock
 * kind 25 for show and kind 26 for hide.
 */
package com.dorvano.client.layout.activities;

import com.dorvano.client.layout.ViewLifecycleListener;
import com.jackfelle.jfkit.utilities.BaseObserver;

public final class ScannerObserver extends BaseObserver implements ViewLifecycleListener {

	public ScannerObserver(Object o) {
		super(o);
	}

	@Override
	public final void onShow() {
		v(new ActivityDispatchBlock(25), null);
	}

	@Override
	public final void onHide() {
		v(new ActivityDispatchBlock(26), null);
	}
}
