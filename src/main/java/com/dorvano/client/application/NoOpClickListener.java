/*
 * Dialog click listener that the notification URL dialog uses for its cancel button; onClick takes
 * no action of its own in either type, so a click leaves only the dialog's default dismissal.
 */
package com.dorvano.client.application;

import android.content.DialogInterface;

import io.branch.referral.validators.IntegrationValidatorDialogRowItem;

/**
 * No operation listener for click events.
 */
public final class NoOpClickListener
		implements DialogInterface.OnClickListener
{
	//=======================================================================================================
	// MARK: - Fields

	public final int type;

	//=======================================================================================================
	// MARK: - Initialization

	public NoOpClickListener(int type)
	{
		this.type = type;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		switch (this.type)
		{
			case 0:
				boolean appDebug = AppDelegate.DEBUG;
				break;
			default:
				int validatorFlag = IntegrationValidatorDialogRowItem.c;
				break;
		}
	}
}
