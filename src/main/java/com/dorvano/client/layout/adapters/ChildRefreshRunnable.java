/*
 * Walks the children currently attached to the owner's RecyclerView and refreshes the elapsed-time
 * label of each queue row. Other holder types are left alone, and nothing happens when there is no
 * list.
 */
package com.dorvano.client.layout.adapters;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class ChildRefreshRunnable
		implements Runnable
{

	public final RefreshTimerTask host;

	public ChildRefreshRunnable(RefreshTimerTask refreshTimerTask) {
		this.host = refreshTimerTask;
	}

	@Override
	public final void run() {
		RecyclerView recyclerView = host.owner.getRecyclerView();
		if (recyclerView != null) {
			for (int i = 0; i < recyclerView.getChildCount(); i++) {
				View child = recyclerView.getChildAt(i);
				RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(child);
				if (holder instanceof QueueRowHolder) {
					QueueRowHolder queueRowHolder = (QueueRowHolder) holder;
					queueRowHolder.updateTimer();
				}
			}
		}
	}
}
