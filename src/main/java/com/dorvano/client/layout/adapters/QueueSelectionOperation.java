/*
 * Builds the queue selection list off the adapter: an optional header, then a groups section of
 * sessions and an experts section of participants, each filtered by a lower-cased substring and
 * sorted with a secondary-strength collator. Inputs are copied in the constructor. After building,
 * it takes the adapter's current items through ListFillTask, computes a DiffUtil result between
 * the two lists and, unless cancelled, hands the new list and the result to a TaskRunnable with
 * code 11. dispatchUpdate replaces the adapter's items and dispatches the diff.
 */
package com.dorvano.client.layout.adapters;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dorvano.client.R;
import com.dorvano.data.AssistanceQueueExpert;
import com.dorvano.data.SessionData;
import com.dorvano.roots.AppContext;
import com.jackfelle.jfkit.core.operations.Operation;
import com.jackfelle.jfkit.utilities.Utilities;
import utils.BackgroundExecutor;
import media.codec.TaskRunnable;
import androidx.recyclerview.widget.DiffUtil;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class QueueSelectionOperation extends Operation
{
	@Nullable private final String name;
	@Nullable private final String filter; // lower-case
	@NonNull private final String subtitle;
	@NonNull private final List<SessionData> groups;
	@NonNull private final List<AssistanceQueueExpert> experts;
	@NonNull private final QueueSelectionAdapter source;
	/**
	 * One collator per operation; secondary strength counts accent differences but ignores case.
	 */
	private final Collator collator = Collator.getInstance();

	public QueueSelectionOperation(QueueSelectionAdapter source, String name, String subtitle, List<SessionData> groups, List<AssistanceQueueExpert> experts, String filter)
	{
		this.source = source;
		this.collator.setStrength(Collator.SECONDARY);
		// Copied, so changes to the caller's lists do not reach the running operation; empty
		// inputs share the immutable empty list.
		this.experts = experts.isEmpty() ? Collections.emptyList() : new ArrayList<>(experts);
		this.groups = groups.isEmpty() ? Collections.emptyList() : new ArrayList<>(groups);
		this.subtitle = subtitle == null ? "" : subtitle;
		this.name = name == null ? "" : name;
		// Null means no filtering; lower-cased once here because every match below compares
		// lower-cased names against it.
		this.filter = TextUtils.isEmpty(filter) ? null : filter.toLowerCase();
	}

	public static void dispatchUpdate(QueueSelectionOperation op, ArrayList source, DiffUtil.DiffResult result)
	{
		QueueSelectionAdapter adapter = op.source;
		// Items are replaced before dispatching, so the adapter's count already matches the new
		// list when the change notifications fire.
		Utilities.replaceContents(QueueSelectionAdapter.getItems(adapter), source);
		result.dispatchUpdatesTo(adapter);
	}

	public static void collectSource(QueueSelectionOperation op, ArrayList source)
	{
		source.addAll(QueueSelectionAdapter.getItems(op.source));
	}

	@Override
	public final void p()
	{
		// Capacity covers the header, two section titles and every group and expert.
		ArrayList output = new ArrayList<>(3 + experts.size() + groups.size());

		// ---
		// Create header item

		HeaderItem headerItem = subtitle.isEmpty() && name.isEmpty() ? null : new HeaderItem(subtitle, name);

		if (headerItem != null)
		{
			output.add(headerItem);
		}

		// ---
		// Create filtered/sorted list of groups

		List<SessionItem> groupItems = groups.isEmpty() ? Collections.emptyList() : groups.stream().reduce(new ArrayList<>(groups.size()), (a, e) -> {

			String group = e.name;
			String filter = QueueSelectionOperation.this.filter;

			// A group matches on its name or on its target id when present, e.g. filter "sal"
			// matches the name "Sales" or the target id "SAL-2".
			if (filter == null || group.toLowerCase().contains(filter) || (e.targetId != null && e.targetId.toLowerCase().contains(filter)))
			{
				a.add(new SessionItem(e));
			}

			return a;
		}, (a, e) -> a);

		groupItems.sort(new ItemComparator(collator, 1));

		if (!groupItems.isEmpty())
		{
			Context context = AppContext.getContext();
			String title = context.getString(R.string.av_queue_selection_header_groups);
			// The flag is true for whichever section comes first: always for groups, and for
			// experts only when no group matched.
			output.add(new SectionItem(title, true));
			output.addAll(groupItems);
			// Cancellation is checked after each section is built and again before the update is
			// posted.
			if (isCanceled())
			{
				return;
			}
		}

		// ---
		// Create filtered/sorted list of experts

		List<ParticipantItem> participantItems = experts.isEmpty() ? Collections.emptyList() : experts.stream().reduce(new ArrayList<>(experts.size()), (a, e) -> {

			// Experts match on their lower-cased display name only.
			String name = e.getDisplayName();
			name = name.toLowerCase();
			String filter = QueueSelectionOperation.this.filter;

			if (filter == null || name.contains(filter))
			{
				a.add(new ParticipantItem(e));
			}

			return a;
		}, (a, e) -> a);

		participantItems.sort(new ItemComparator(collator, 0));

		if (!participantItems.isEmpty())
		{
			Context context = AppContext.getContext();
			String title = context.getString(R.string.av_queue_selection_header_experts);
			output.add(new SectionItem(title, groupItems.isEmpty()));
			output.addAll(participantItems);
			if (isCanceled())
			{
				return;
			}
		}

		// ---
		// Apply data to adapter

		ArrayList source = new ArrayList();
		BackgroundExecutor.execute(new ListFillTask(this, source, 0), true);
		ItemDiffCallback2 cb = new ItemDiffCallback2(output, source);
		DiffUtil.DiffResult result = DiffUtil.calculateDiff(cb);

		if (!isCanceled())
		{
			BackgroundExecutor.execute(new TaskRunnable(11, this, output, result), true);
		}
	}
}
