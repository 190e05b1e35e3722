/*
 * Block that acts on a hook: type 0 clears it to null, and every other type finishes the
 * AsynchronousBlockOperation the hook holds, so the hook must hold one.
 */
package com.dorvano.client.application;

import com.jackfelle.jfkit.core.operations.AsynchronousBlockOperation;
import com.jackfelle.jfkit.data.Blocks;
import com.jackfelle.jfkit.data.Hook;

public final class HookBlock
		implements Blocks.Block
{
	public final int type;

	public final Hook hook;

	public HookBlock(Hook hook, int type)
	{
		this.type = type;

		this.hook = hook;
	}

	@Override
	public final void b()
	{
		switch (this.type)
		{
			case 0:
				this.hook.set(null);

				break;
			case 1:
				AsynchronousBlockOperation.finishOperation((AsynchronousBlockOperation)this.hook.get());

				break;
			default:
				AsynchronousBlockOperation.finishOperation((AsynchronousBlockOperation)this.hook.get());

				break;
		}
	}
}
