/*
 * Runnable that carries one ICE candidate in one of two directions. Mode 0 adds it to the peer
 * connection. Any other mode hands it outward: to the PeerConnectionEvents callback when one is
 * set, otherwise to the CallActivity on its UI thread.
 */
package com.dorvano.client.dependencies.webrtc;

import com.dorvano.client.dependencies.webrtc.activities.AssistanceTaskRunnable2;
import com.dorvano.client.dependencies.webrtc.activities.CallActivity;

import org.webrtc.IceCandidate;

public final class IceCandidateTask implements Runnable
{
	public final int name;
	public final IceCandidate candidate;

	public final PeerConnectionClient peer;

	public IceCandidateTask(final PeerConnectionClient peer,
		final IceCandidate candidate, final int index)
	{
		this.name = index;
		this.peer = peer;

		this.candidate = candidate;
	}

	@Override
	public final void run()
	{
		switch( this.name )
		{
			default:
				final PeerConnectionClient peer = this.peer;
				final PeerConnectionClient.PeerConnectionEvents events = PeerConnectionClient.getEvents(peer);
				if (events != null) {
					events.onIceCandidate(this.candidate);
					// The events callback takes priority, and breaking here skips the UI-thread
					// fallback.
					break;
				}
				final CallActivity activity = (CallActivity) PeerConnectionClient.getEventListener(peer);
				final IceCandidate candidate = this.candidate;

				// Action code 7 on the activity carries the candidate.
				final AssistanceTaskRunnable2 runnable = new AssistanceTaskRunnable2(activity, 7, candidate);

				activity.runOnUiThread(runnable);

				break;

			case 0:
				PeerConnectionClient.addIceCandidate(this.peer, this.candidate);

				break;
		}
	}
}
