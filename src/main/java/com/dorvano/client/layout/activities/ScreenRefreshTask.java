/*
 * Runnable that enables the back button on the given drawer activity when run. Every kind, whether
 * 0, 1 or any other value, makes the same call.
 */
package com.dorvano.client.layout.activities;

public final class ScreenRefreshTask implements Runnable {

	public final int kind;

	public final BaseDrawerActivity activity;

	/**
	 * The activity is held by a strong final reference for as long as the task exists.
	 */
	public ScreenRefreshTask(BaseDrawerActivity activity, int kind) {
		this.kind = kind;
		this.activity = activity;
	}

	@Override
	public final void run() {
		switch (this.kind) {
			case 0: {
				int defaultState = BaseDrawerActivity.DEFAULT_STATE;
				this.activity.setBackButtonEnabled(true);
				break;
			}
			case 1: {
				int defaultState = BaseDrawerActivity.DEFAULT_STATE;
				this.activity.setBackButtonEnabled(true);
				break;
			}
			default: {
				int defaultState = BaseDrawerActivity.DEFAULT_STATE;
				this.activity.setBackButtonEnabled(true);
				break;
			}
		}
	}
}
