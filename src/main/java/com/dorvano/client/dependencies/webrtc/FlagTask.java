/*
 * Runnable that applies one boolean setting to the peer, chosen by mode. Mode 0 sets remote tracks
 * enabled, 1 the local video track, 2 the local video sender's active state, and 3 the local audio
 * track. Any other mode sets the muted state on the CallActivity acting as event listener.
 */
package com.dorvano.client.dependencies.webrtc;

import com.dorvano.assistance.MeetingStatsListener;
import com.dorvano.client.dependencies.webrtc.activities.CallActivity;

public final class FlagTask implements Runnable
{
	public final int name;
	public final PeerConnectionClient peer;

	public final boolean flag;

	public FlagTask(final PeerConnectionClient peer,
		final boolean flag, final int index)
	{
		this.name = index;
		this.peer = peer;

		this.flag = flag;
	}

	@Override
	public final void run()
	{
		switch( this.name )
		{
			default:
				final PeerConnectionClient peer = this.peer;
				final MeetingStatsListener listener = PeerConnectionClient.getEventListener(peer);

				// The default mode requires the listener to be a CallActivity, and the flag is
				// passed as its muted state.
				final CallActivity activity = (CallActivity)listener;
				final boolean isMuted = this.flag;

				activity.setMuted(isMuted);

				break;

			case 0:
				PeerConnectionClient.setRemoteTrackEnabled(this.peer, this.flag);

				break;

			case 1:
				PeerConnectionClient.setLocalVideoTrackEnabled(this.peer, this.flag);

				break;

			case 2:
				PeerConnectionClient.setLocalVideoSenderActive(this.peer, this.flag);

				break;

			case 3:
				PeerConnectionClient.setLocalAudioTrackEnabled(this.peer, this.flag);

				break;
		}
	}
}
