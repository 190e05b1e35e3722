// Stands in for the JFKit library (com.jackfelle.jfkit), which no registry serves: written from the app's callers.
package com.jackfelle.jfkit.utilities;

import com.jackfelle.jfkit.data.Blocks;

import java.lang.ref.WeakReference;

/** An observer that forwards its notifications to an owner it holds weakly. */
public abstract class BaseObserver<T>
{
	public interface ExecutionBlock<T> extends Blocks.BlockWithObject<T> {}

	public interface ExecutionBlockWithBooleanResult<T>
	{
		boolean a(T owner);
	}

	private final WeakReference<T> owner;

	public BaseObserver(T owner) {
		this.owner = new WeakReference<>(owner);
	}

	public T getOwner() {
		return this.owner.get();
	}

	/** Runs the block with the owner, if it is still there. */
	public void execute(ExecutionBlock<T> block) {
		T owner = getOwner();
		if (owner != null)
			block.a_5(owner);
	}

	/** Runs the block with the owner, else the fallback block (if any). */
	public void v(ExecutionBlock<T> block, Blocks.Block fallbackBlock) {
		T owner = getOwner();
		if (owner != null)
			block.a_5(owner);
		else if (fallbackBlock != null)
			fallbackBlock.b();
	}

	/** The block's result with the owner, or defaultValue when the owner is gone. */
	public boolean execute(ExecutionBlockWithBooleanResult<T> block, boolean defaultValue) {
		T owner = getOwner();
		return (owner == null) ? defaultValue : block.a(owner);
	}
}
