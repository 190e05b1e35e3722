// Stands in for the JFKit library (com.jackfelle.jfkit), which no registry serves: written from the app's callers.
package com.jackfelle.jfkit.utilities;

import com.jackfelle.jfkit.data.Blocks;
import com.jackfelle.jfkit.data.Error;

import java.lang.ref.WeakReference;

/**
 * Runs blocks with its owner, held weakly: a block whose owner is gone is not run and its failure
 * block gets an "Owner finalized." error.
 */
public class Executor<T>
{
	public static final String ERROR_DOMAIN = "Executor";
	public static final int ERROR_OWNER_FINALIZED = 2;

	public interface ExecutorBlock<T> extends Blocks.BlockWithObject<T> {}

	private final WeakReference<T> owner;

	public Executor(T owner) {
		this.owner = new WeakReference<>(owner);
	}

	public T getOwner() {
		return this.owner.get();
	}

	public void execute(Blocks.BlockWithObject<? super T> block) {
		execute(block, null);
	}

	public void execute(Blocks.BlockWithObject<? super T> block, Blocks.FailureBlock failureBlock) {
		T owner = getOwner();
		if (owner == null) {
			if (failureBlock != null)
				failureBlock.i(new Error(ERROR_OWNER_FINALIZED, ERROR_DOMAIN, "Owner finalized.", null));
			return;
		}
		block.a_5(owner);
	}

	public void enqueue(Blocks.BlockWithObject<? super T> block, Blocks.FailureBlock failureBlock) {
		execute(block, failureBlock);
	}

	public void submit(Blocks.BlockWithObject<? super T> block) {
		execute(block, null);
	}

	/** Runs the block with the owner, on the background queue when async is set. */
	public void e(Blocks.BlockWithObject<? super T> block, boolean async) {
		if (async)
			com.jackfelle.jfkit.core.operations.OperationQueue.getBackgroundQueue().addOperation(() -> execute(block, null));
		else
			execute(block, null);
	}
}
