/*
 * Row wrapping one queue participant, with view type 2, the same as SessionItem.
 */
package com.dorvano.client.layout.adapters;

import com.dorvano.data.AssistanceQueueExpert;

public final class ParticipantItem
		extends AdapterItem
{
	public final AssistanceQueueExpert participant;

	public ParticipantItem(AssistanceQueueExpert participant) {
		super(2);
		this.participant = participant;
	}
}
