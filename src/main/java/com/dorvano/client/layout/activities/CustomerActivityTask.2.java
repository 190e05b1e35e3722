package com.dorvano.client.layout.activities;

import com.dorvano.data.Customer;

/**
 * Runs one customer activity action, chosen by mode. Any value outside 0 to 6 shows the validation
 * alert.
 */
public final class CustomerActivityTask implements Runnable
{
	// region Members

	public final int mode;

	public final CustomerActivity activity;

	public final Customer info;

	// endregion Members

	// region Constructors

	public CustomerActivityTask(CustomerActivity activity, Customer info, int mode)
	{
		this.mode = mode;

		this.activity = activity;

		this.info = info;
	}

	// endregion Constructors

	// region Overrides

	@Override
	public final void run()
	{
		switch (mode)
		{
			case 0:
				CustomerActivity.showConnectingMessage(activity, info);
				break;
			case 1:
				// Modes 1 and 3 behave the same. The join flag is set before connecting, so a
				// later task of either mode does nothing while a join is in progress.
				if (!activity.isJoinInProgress()) {
                    activity.setJoinInProgress(true);
                    activity.connectWhenReady(info);
                }
				break;
			case 2:
				CustomerActivity.onSessionStateChanged(activity, info);
				break;
			case 3:
				if (!activity.isJoinInProgress()) {
                    activity.setJoinInProgress(true);
                    activity.connectWhenReady(info);
                }
				break;
			case 4:
				CustomerActivity.onLoginPending(activity, info);
				break;
			case 5:
				activity.connectCustomer(info);
				break;
			case 6:
				CustomerActivity.handleCustomerLoad(activity, info);
				break;
			default:
				CustomerActivity.showValidationAlert(activity, info);
				break;
		}
	}

	// endregion Overrides
}
