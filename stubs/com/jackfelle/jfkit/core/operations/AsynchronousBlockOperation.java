// Stands in for the JFKit library (com.jackfelle.jfkit), which no registry serves: written from the app's callers.
package com.jackfelle.jfkit.core.operations;

import com.jackfelle.jfkit.data.Blocks;

import java.util.ArrayList;
import java.util.List;

/** Runs its block when started and stays executing until someone calls finish(). */
public class AsynchronousBlockOperation extends AsynchronousOperation
{
	private final List<Blocks.Block> blocks = new ArrayList<>();

	public AsynchronousBlockOperation() {}

	public AsynchronousBlockOperation(Blocks.Block block) {
		if (block != null)
			this.blocks.add(block);
	}

	/** The blocks run one after the other when the operation starts. */
	public AsynchronousBlockOperation(List<Blocks.Block> blocks) {
		if (blocks != null)
			this.blocks.addAll(blocks);
	}

	/** Replaces the blocks with the one given; set it before the operation starts. */
	public void setExecutionBlock(Blocks.Block block) {
		this.blocks.clear();
		if (block != null)
			this.blocks.add(block);
	}

	@Override
	protected void p() {
		for (Blocks.Block block : this.blocks)
			if (block != null)
				block.b();
	}
}
