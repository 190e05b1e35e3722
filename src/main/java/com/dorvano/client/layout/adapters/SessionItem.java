/*
 * Row wrapping one session, with view type 2, shared with ParticipantItem.
 */
package com.dorvano.client.layout.adapters;

import com.dorvano.data.SessionData;

public final class SessionItem
		extends AdapterItem
{
	public final SessionData session;

	public SessionItem(SessionData session) {
		super(2);
		this.session = session;
	}
}
