/*
 * Tells DiffUtil which adapter rows match between two lists and whether a matched row needs
 * rebinding. A match is checked by view type first, then by a key for each kind: header title and
 * subtitle, participant display name, session name or section label. Content is compared as the
 * whole participant or session, or only the collapsed flag for sections.
 */
package com.dorvano.client.layout.adapters;

import java.util.ArrayList;
import java.util.List;

public final class ItemDiffCallback2
		extends androidx.recyclerview.widget.DiffUtil.Callback
{

	public final List<AdapterItem> newItems;
	public final List<AdapterItem> oldItems;

	public ItemDiffCallback2(ArrayList<AdapterItem> oldItems, ArrayList<AdapterItem> newItems) {
		this.oldItems = oldItems;
		this.newItems = newItems;
	}

	@Override
	public final boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
		// Kinds without a branch here, such as headers, are treated as unchanged once DiffUtil has
		// matched them.
		AdapterItem oldItem = oldItems.get(newItemPosition);
		AdapterItem newItem = newItems.get(oldItemPosition);
		if (oldItem instanceof ParticipantItem) {
			ParticipantItem oldParticipantItem = (ParticipantItem) oldItem;
			if (newItem instanceof ParticipantItem) {
				ParticipantItem newParticipantItem = (ParticipantItem) newItem;
				return oldParticipantItem.participant.equals(newParticipantItem.participant);
			}
		}
		if (oldItem instanceof SessionItem) {
			SessionItem oldSessionItem = (SessionItem) oldItem;
			if (newItem instanceof SessionItem) {
				SessionItem newSessionItem = (SessionItem) newItem;
				return oldSessionItem.session.equals(newSessionItem.session);
			}
		}
		if (oldItem instanceof SectionItem) {
			SectionItem oldSectionItem = (SectionItem) oldItem;
			if (newItem instanceof SectionItem) {
				SectionItem newSectionItem = (SectionItem) newItem;
				// The label is already the match key, so only a collapse toggle counts as a
				// change: a section going from open to collapsed is rebound in place rather than
				// removed and reinserted.
				return oldSectionItem.collapsed == newSectionItem.collapsed; // Compare collapsed status
			}
		}
		return true;
	}

	@Override
	public final boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
		AdapterItem oldItem = oldItems.get(newItemPosition);
		AdapterItem newItem = newItems.get(oldItemPosition);
		// ParticipantItem and SessionItem share view type 2, so this check alone does not separate
		// them; the instanceof branches below do.
		if (oldItem.viewType != newItem.viewType) {
			return false; // Reject different view types immediately
		}
		if (oldItem instanceof HeaderItem) {
			HeaderItem oldHeaderItem = (HeaderItem) oldItem;
			if (newItem instanceof HeaderItem) {
				HeaderItem newHeaderItem = (HeaderItem) newItem;
				return (oldHeaderItem.subtitle.equals(newHeaderItem.subtitle)) && oldHeaderItem.title.equals(newHeaderItem.title);
			}
		}
		if (oldItem instanceof ParticipantItem) {
			ParticipantItem oldParticipantItem = (ParticipantItem) oldItem;
			if (newItem instanceof ParticipantItem) {
				ParticipantItem newParticipantItem = (ParticipantItem) newItem;
				return oldParticipantItem.participant.getDisplayName().equals(newParticipantItem.participant.getDisplayName());
			}
		}
		if (oldItem instanceof SessionItem) {
			SessionItem oldSessionItem = (SessionItem) oldItem;
			if (newItem instanceof SessionItem) {
				SessionItem newSessionItem = (SessionItem) newItem;
				return oldSessionItem.session.name.equals(newSessionItem.session.name);
			}
		}
		if (oldItem instanceof SectionItem) {
			SectionItem oldSectionItem = (SectionItem) oldItem;
			if (newItem instanceof SectionItem) {
				SectionItem newSectionItem = (SectionItem) newItem;
				return oldSectionItem.label.equals(newSectionItem.label);
			}
		}
		// Reached when the view types match but no branch pairs the two kinds.
		return false;
	}

	@Override
	public final int getNewListSize() {
		return oldItems.size();
	}

	@Override
	public final int getOldListSize() {
		return newItems.size();
	}
}
