// Stands in for the JFKit library (com.jackfelle.jfkit), which no registry serves: written from the app's callers.
package com.jackfelle.jfkit.core.operations;

import com.jackfelle.jfkit.data.Blocks;

/** An operation that runs its block and is finished when the block returns. */
public class BlockOperation extends Operation
{
	private final Blocks.Block block;

	public BlockOperation(Blocks.Block block) {
		this.block = block;
	}

	@Override
	protected void p() {
		if (this.block != null)
			this.block.b();
	}
}
