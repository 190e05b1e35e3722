/*
 * Reacts to applying the remote answer description, logging both outcomes with the ANSWER type. On
 * success, a DispatchTask with mode 12 is queued. That task drains queued ICE candidates and
 * completes the pending remote-set without error. On failure, the error is reported to the client
 * and an ErrorTask in mode 3 fails the pending completion.
 */
package com.dorvano.client.dependencies.webrtc;

import app.dispatch.Logger2;
import rtc.SdpObserverBase;

import java.util.Locale;
import java.util.concurrent.Executor;

import org.webrtc.SessionDescription;

public final class RemoteAnswerSdpObserver extends SdpObserverBase
{
	final PeerConnectionClient peer;

	public RemoteAnswerSdpObserver(final PeerConnectionClient peer)
	{
		this.peer = peer;
	}

	@Override
	public final void onSetFailure(final String error)
	{
		final PeerConnectionClient peer = this.peer;

		final SessionDescription.Type type = SessionDescription.Type.ANSWER;
		final String format = "Failed to set remote session description." +
								" [type = '%s'; error = '%s']";

		final Locale locale = Locale.US;

		final String message = String.format(locale, format, type.name(), error);

		Logger2.error(peer, message);

		peer.onPeerConnectionError("setSDP error: " + error);

		final Executor executor = PeerConnectionClient.getExecutor();
		final ErrorTask task = new ErrorTask(peer, error, 3);

		executor.execute(task);
	}

	@Override
	public final void onSetSuccess()
	{
		final PeerConnectionClient peer = this.peer;

		final SessionDescription.Type type = SessionDescription.Type.ANSWER;
		final String format = "Remote session description set." +
								" [type = '%s']";

		final Locale locale = Locale.US;

		final String message = String.format(locale, format, type.name());

		Logger2.info(peer, message);

		final Executor executor = PeerConnectionClient.getExecutor();
		// DispatchTask has no case for 12, so this selects its drain-and-complete default branch.
		final DispatchTask task = new DispatchTask(peer, 12);

		executor.execute(task);
	}
}
