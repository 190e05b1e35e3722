/*
 * Shows queued customers in two sections, each under a header row with its count: users whose
 * expert code equals the default expert's customer code come first in pausedUsers, and all others
 * follow in queuedUsers. setUsers splits the array, stores both lists and the header positions,
 * and redraws the whole list; onBindViewHolder maps a flat position back to a section and an
 * index. A one-second repeating Timer runs RefreshTimerTask while there are users. It starts in
 * setUsers or on attach and is cancelled on detach or when users become empty.
 */
package com.dorvano.client.layout.adapters;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvano.client.R;
import com.dorvano.client.layout.fragments.expert.ExpertHomeFragment2;
import com.dorvano.data.Expert;
import com.dorvano.persistence.PersistenceStore;
import com.jackfelle.jfkit.utilities.Utilities;
import queue.QueueUser;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Timer;

public final class QueuedCustomersAdapter extends RecyclerView.Adapter
{
	private WeakReference<ListMarker> host = null;

	private final ArrayList<QueueUser> pausedUsers = new ArrayList<>();
	/**
	 * Set only by setUsers: the paused header is at 0 when there are paused users, and the queued
	 * header follows the last paused row.
	 */
	private int pausedHeaderPosition = -1; // -1 is none
	private final ArrayList<QueueUser> queuedUsers = new ArrayList<>();
	private int queuedHeaderPosition = -1; // -1 is none
	private WeakReference<RecyclerView> recyclerView = null;
	private Timer refreshTimer = null;
	private QueueUser[] users = null;

	@Override
	public final int getItemCount()
	{
		// Example: 2 paused and 3 queued users with both headers give 2 + 3 + 1 + 1 = 7 rows.
		int count = pausedUsers.size() + queuedUsers.size();
		count += pausedHeaderPosition == -1 ? 0 : 1;
		count += queuedHeaderPosition == -1 ? 0 : 1;
		return count;
	}

	@Override
	public final int getItemViewType(int position)
	{
		// 0 is a header, 1 is a user row
		return position == pausedHeaderPosition || position == queuedHeaderPosition ? 0 : 1;
	}

	@Override
	public final void onAttachedToRecyclerView(@NonNull RecyclerView rv)
	{
		recyclerView = new WeakReference<>(rv);

		// Starts the timer only when users are already present, which covers an adapter reattached
		// after detach cancelled it.
		if (refreshTimer == null && users != null && users.length > 0)
		{
			RefreshTimerTask task = new RefreshTimerTask(this);
			refreshTimer = new Timer();
			// Timer runs the task on its own background thread, first after one second and then
			// every second.
			refreshTimer.schedule(task, 1000L, 1000L);
		}
	}

	@Override
	public final void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position)
	{
		if (position == pausedHeaderPosition)
		{
			String title = getRecyclerView().getContext().getResources().getString(R.string.operator_home_paused_users_header).toUpperCase();
			LabelViewHolder lbvh = (LabelViewHolder) holder;
			lbvh.getLengthLabel().setText(String.valueOf(pausedUsers.size()));
			lbvh.getTitleLabel().setText(title);
		}
		else if (position == queuedHeaderPosition)
		{
			String title = getRecyclerView().getContext().getResources().getString(R.string.operator_home_queued_users_header).toUpperCase();
			LabelViewHolder lbvh = (LabelViewHolder) holder;
			lbvh.getLengthLabel().setText(String.valueOf(queuedUsers.size()));
			lbvh.getTitleLabel().setText(title);
		}
		else
		{
			QueueUser user;
			int queuePosition;

			// Example: with 2 paused users the rows are header 0, users 1 and 2, header 3 and
			// queued users from 4 on. Position 2 gives 2 - 1 - 0 = 1 in pausedUsers. Position 5
			// gives 5 - 1 - 3 = 1 in queuedUsers, then 1 + 2 = 3 overall. With no paused users the
			// queued header is 0 and every row takes the second branch.
			if (queuedHeaderPosition == -1 || position < queuedHeaderPosition)
			{
				queuePosition = position - 1 - pausedHeaderPosition;
				user = pausedUsers.get(queuePosition);
			}
			else
			{
				queuePosition = position - 1 - queuedHeaderPosition;
				user = queuedUsers.get(queuePosition);
				// Turns the section index into an index across both lists, which is what
				// setRetryCount receives.
				queuePosition += pausedUsers.size();
			}

			QueueRowHolder qrh = (QueueRowHolder) holder;
			qrh.setRetryCount(queuePosition);
			qrh.bind(user);
			// The paused flag comes from a linear search of pausedUsers by equals.
			qrh.setPaused(pausedUsers.contains(user));
		}
	}

	@NonNull
	@Override
	public final RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
	{
		LayoutInflater inflater = LayoutInflater.from(parent.getContext());

		if (viewType == 0)
		{
			return new LabelViewHolder(inflater.inflate(R.layout.expert_home_queued_customers_header, parent, false));
		}
		else
		{
			return new QueueRowHolder(this, inflater.inflate(R.layout.expert_home_queued_customers_row, parent, false));
		}
	}

	@Override
	public final void onDetachedFromRecyclerView(@NonNull RecyclerView rv)
	{
		// The timer is cancelled on detach so its thread stops while no list is shown.
		recyclerView = null;

		if (refreshTimer != null)
		{
			refreshTimer.cancel();
			refreshTimer = null;
		}
	}

	public final ListMarker getHost()
	{
		return Utilities.unwrapObject(host);
	}

	public final RecyclerView getRecyclerView()
	{
		return recyclerView == null ? null : recyclerView.get();
	}

	public final QueueUser[] getUsers()
	{
		return users;
	}

	public final void setHost(ExpertHomeFragment2 host)
	{
		this.host = Utilities.weakWrapObject(host);
	}

	public final void setUsers(QueueUser[] users)
	{
		// Arrays.equals treats two nulls, or two arrays with equal elements, as equal, so
		// unchanged input leaves the lists, the timer and the display untouched.
		if (Arrays.equals(this.users, users))
		{
			return;
		}

		this.users = users;

		int usersCount = users == null ? 0 : users.length;

		ArrayList<QueueUser> pausedUsers = new ArrayList<>(usersCount);
		ArrayList<QueueUser> queuedUsers = new ArrayList<>(usersCount);

		if (usersCount > 0)
		{
			Expert expert = PersistenceStore.getDefaultExpert();
			// With no default expert an empty code is used, so the equals call below never runs on
			// null.
			String expertCode = expert == null ? "" : expert.customerCode;

			for (QueueUser user : users)
			{
				// A user with a null expert code lands in queuedUsers, since equals with null is
				// false.
				if (expertCode.equals(user.getExpertCode()))
				{
					pausedUsers.add(user);
				}
				else
				{
					queuedUsers.add(user);
				}
			}

			if (refreshTimer == null)
			{
				RefreshTimerTask task = new RefreshTimerTask(this);
				refreshTimer = new Timer();
				refreshTimer.schedule(task, 1000L, 1000L);
			}
		}
		else if (refreshTimer != null)
		{
			refreshTimer.cancel();
			refreshTimer = null;
		}

		// The lists are replaced only when their contents differ, but the whole list is still
		// redrawn below.
		if (!this.pausedUsers.equals(pausedUsers))
		{
			this.pausedUsers.clear();
			this.pausedUsers.addAll(pausedUsers);
		}

		if (!this.queuedUsers.equals(queuedUsers))
		{
			this.queuedUsers.clear();
			this.queuedUsers.addAll(queuedUsers);
		}

		this.pausedHeaderPosition = pausedUsers.size() > 0 ? 0 : -1;
		// Example: 2 paused users put the queued header at 0 + 2 + 1 = 3; with none it is -1 + 0 +
		// 1 = 0.
		this.queuedHeaderPosition = queuedUsers.size() > 0 ? this.pausedHeaderPosition + this.pausedUsers.size() + 1 : -1;

		notifyDataSetChanged();
	}
}
