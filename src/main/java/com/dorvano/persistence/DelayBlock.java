package com.dorvano.persistence;

import com.jackfelle.jfkit.core.operations.Operation;
import com.jackfelle.jfkit.data.Blocks;
import com.jackfelle.jfkit.data.Hook;

import utils.BackgroundExecutor;

/**
 * Block of a timer operation: the operation it runs in (read from the hook) finishes after the
 * delay, in seconds, so operations that depend on it wait that long.
 */
public final class DelayBlock implements Blocks.Block
{
	public final Hook hook;
	public final long delay;

	public DelayBlock(Hook hook, long delay)
	{
		this.hook = hook;
		this.delay = delay;
	}

	@Override
	public void b()
	{
		final Hook hook = this.hook;
		BackgroundExecutor.postDelayed(() -> {
			Operation operation = (Operation) hook.get();
			if (operation != null)
			{
				operation.f();
			}
		}, this.delay * 1000L);
	}
}
