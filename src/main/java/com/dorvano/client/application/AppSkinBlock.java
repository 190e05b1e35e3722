/*
 * Block that starts an app skin update check in one of two ways, set by the constructor used. Type
 * 0 hands the company code and three hooks to AppSkinManager.checkNeedsUpdate. Type 1 logs the
 * check and runs a network request through the customer network manager's executor, routing its
 * outcome into the hooks.
 */
package com.dorvano.client.application;

import app.dispatch.Logger2;

import com.dorvano.assistance.speech.ResponseHandler;
import com.dorvano.core.managers.CustomerCoreManager;
import com.dorvano.core.managers.NetworkCallback;
import com.jackfelle.jfkit.data.Blocks;
import com.jackfelle.jfkit.data.Hook;

import app.chat.requests.CustomerNetworkManager;

import java.util.Locale;

public final class AppSkinBlock
		implements Blocks.Block
{
	public final Hook failureHook;
	public final Hook hook;
	public final String companyCode;
	public final Hook successHook;

	public final int type;

	/**
	 * Both constructors store the same parameters into the same fields and differ only in argument
	 * order and the type they set; the second hook argument lands in successHook and the fourth in
	 * failureHook.
	 */
	public AppSkinBlock(Hook updateSuccessHook, Hook updateFailureHook, String companyCode, Hook updateCompletionHook)
	{
		super();

		this.type = 0;

		this.hook = updateSuccessHook;
		this.successHook = updateFailureHook;
		this.companyCode = companyCode;
		this.failureHook = updateCompletionHook;
	}

	public AppSkinBlock(String companyCode, Hook updateSuccessHook, Hook updateFailureHook, Hook updateCompletionHook)
	{
		super();

		this.type = 1;

		this.companyCode = companyCode;
		this.hook = updateSuccessHook;
		this.successHook = updateFailureHook;
		this.failureHook = updateCompletionHook;
	}

	@Override
	public final void b()
	{
		Object[] objArray;

		switch (this.type)
		{
			case 0:
				AppSkinManager.checkNeedsUpdate(this.hook, this.successHook, this.companyCode, this.failureHook);

				break;
			default:
				objArray = new Object[1];
				objArray[0] = this.companyCode;
				Logger2.infoTagged("AppSkin", String.format(
						Locale.US,
						"Checking app skin updates availability. [companyCode = '%s']",
						objArray));

				CustomerNetworkManager networkAccess = (CustomerNetworkManager)CustomerCoreManager.getInstance().getNetworkManager();
				Blocks.Completion completion;

				// The first two callbacks store their result in hook and successHook; the third, a
				// type 1 HookBlock, finishes the AsynchronousBlockOperation that failureHook
				// holds.
				completion = new Blocks.Completion(new AppSkinUpdateCallback(this.hook), new AppSkinUpdateCallback(this.successHook), new HookBlock(
						this.failureHook,
						1));
				networkAccess.getExecutor().execute(
						new NetworkCallback(this.companyCode, completion, 4),
						new ResponseHandler(1, completion));

				break;
		}
	}
}
