/*
 * Callback for the app skin update check that logs the outcome and stores it in one hook, either
 * the checked last-modified date or the failure.
 */
package com.dorvano.client.application;

import app.dispatch.Logger2;

import utils.DateFormatter;

import com.jackfelle.jfkit.data.Blocks;
import com.jackfelle.jfkit.data.Hook;

import java.util.Date;
import java.util.Locale;

public final class AppSkinUpdateCallback
		implements Blocks.SuccessBlock, Blocks.FailureBlock
{
	public final Hook hook;

	public AppSkinUpdateCallback(Hook hook)
	{
		super();

		this.hook = hook;
	}

	@Override
	public void a_5(Object result)
	{
		// The result must be a Date, or the cast throws before anything is logged or stored.
		Logger2.infoTagged(
				"AppSkin",
				String.format(
						Locale.US,
						"App skin updates availability checked. [lastModifiedDate = '%s']",
						new Object[]{
								DateFormatter.format((Date)result, true)
						}));
		this.hook.set(result);
	}

	@Override
	public void i(Throwable throwable)
	{
		Logger2.errorTagged("AppSkin", "Failed to check app skin updates.");
		this.hook.set(throwable);
	}
}
