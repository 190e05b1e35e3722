/*
 * Runnable that fills the given list in place for an operation: mode 0 copies the queue adapter's
 * current items into it, and any other mode hands it to ChatListUpdateOperation.copyItems. The
 * caller keeps the same list reference.
 */
package com.dorvano.client.layout.adapters;

import com.jackfelle.jfkit.core.operations.Operation;

import java.util.ArrayList;

public final class ListFillTask implements Runnable
{
	public final ArrayList list;
	public final Operation operation;
	public final int mode; // 0: queue selection, 1: chat list update

	public ListFillTask(Operation operation, ArrayList list, int mode)
	{
		this.mode = mode;
		this.operation = operation;
		this.list = list;
	}

	@Override
	public final void run()
	{
		switch (mode)
		{
			case 0: QueueSelectionOperation.collectSource((QueueSelectionOperation) operation, list); break;
			default: ChatListUpdateOperation.copyItems((ChatListUpdateOperation) operation, list);
		}
	}
}
