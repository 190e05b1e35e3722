/*
 * Runnable that performs one peer-connection operation chosen by an integer mode, so callers can
 * queue the work on the client's executor. Modes 0 to 9 each call a matching static helper on
 * PeerConnectionClient. Mode 11 posts an action to the CallActivity's UI thread. Any unlisted
 * value, such as the 12 queued after a remote answer is set, drains queued ICE candidates and
 * completes the pending remote-set with no error.
 */
package com.dorvano.client.dependencies.webrtc;

import com.dorvano.client.dependencies.webrtc.activities.ActivityActionRunnable2;
import com.dorvano.client.dependencies.webrtc.activities.CallActivity;

import org.webrtc.IceCandidate;

public final class DispatchTask implements Runnable
{
	/**
	 * Operation selector; the candidate constructor fixes it at 10.
	 */
	public final int name;
	public final PeerConnectionClient peer;

	public DispatchTask(final PeerConnectionClient peer,
		final IceCandidate[] candidates)
	{
		this.name = 10;
		this.peer = peer;
	}

	public DispatchTask(final PeerConnectionClient peer, final int type)
	{
		this.name = type;
		this.peer = peer;
	}

	@Override
	public final void run()
	{
		switch( this.name )
		{
			default:
				final PeerConnectionClient peer = this.peer;

				PeerConnectionClient.drainIceCandidates(peer);
				// Draining comes first, so the completion is signalled only after the queued
				// candidates have been handled.
				peer.completePendingSetRemote(null);

				break;

			case 0:
				PeerConnectionClient.createOffer(this.peer);

				break;

			case 1:
				PeerConnectionClient.createAnswer(this.peer);

				break;

			case 2:
				PeerConnectionClient.resumeVideoCapture(this.peer);

				break;

			case 3:
				PeerConnectionClient.addLocalAudioSender(this.peer);

				break;

			case 4:
				PeerConnectionClient.requestStatsWithCheck(this.peer);

				break;

			case 5:
				PeerConnectionClient.collectStats(this.peer);

				break;

			case 6:
				PeerConnectionClient.reset(this.peer);

				break;

			case 7:
				PeerConnectionClient.closePeerConnection(this.peer);

				break;

			case 8:
				PeerConnectionClient.pauseVideoCapture(this.peer);

				break;

			case 9:
				PeerConnectionClient.updateOrientation(this.peer);

				break;

			case 10:
				// Removed ICE candidates are not forwarded.
				PeerConnectionClient.getEventListener(this.peer);

				break;

			case 11:
				final PeerConnectionClient peer2 = this.peer;
				// Mode 11 requires the event listener to be a CallActivity, since action code 22
				// is posted through its UI thread.
				final PeerEventListener listener1 = (PeerEventListener) PeerConnectionClient.getEventListener(peer2);
				final CallActivity activity = (CallActivity)listener1;

				final ActivityActionRunnable2 runnable = new ActivityActionRunnable2(activity, 22);

				activity.runOnUiThread(runnable);

				break;

		}
	}
}
