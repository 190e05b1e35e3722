/*
 * Reacts to setting the local answer description on the peer connection, logging both outcomes
 * with the ANSWER type. On success, a LocalDescriptionSender in mode 0 is queued on the client's
 * executor. On failure, the error is first reported to the client directly. Then an ErrorTask in
 * mode 2 is queued, which fails the pending remote-set completion with a RuntimeException carrying
 * the error text.
 */
package com.dorvano.client.dependencies.webrtc;

import app.dispatch.Logger2;
import rtc.SdpObserverBase;

import java.util.Locale;
import java.util.concurrent.Executor;

import org.webrtc.SessionDescription;

public final class AnswerLocalSdpObserver extends SdpObserverBase
{
	final PeerConnectionClient peer;

	public AnswerLocalSdpObserver(final PeerConnectionClient peer)
	{
		this.peer = peer;
	}

	@Override
	public final void onSetFailure(final String error)
	{
		final PeerConnectionClient peer = this.peer;

		final SessionDescription.Type type = SessionDescription.Type.ANSWER;
		final String format = "Failed to set local session description." +
								" [type = '%s'; error = '%s']";

		final Locale locale = Locale.US;

		final String message = String.format(locale, format, type.name(), error);

		Logger2.error(peer, message);

		// The report is made synchronously, before the queued ErrorTask runs.
		peer.onPeerConnectionError("setSDP error: " + error);

		final Executor executor = PeerConnectionClient.getExecutor();
		final ErrorTask task = new ErrorTask(peer, error, 2);

		executor.execute(task);
	}

	@Override
	public final void onSetSuccess()
	{
		final PeerConnectionClient peer = this.peer;

		final SessionDescription.Type type = SessionDescription.Type.ANSWER;
		final String format = "Local session description set." +
								" [type = '%s']";

		final Locale locale = Locale.US;

		final String message = String.format(locale, format, type.name());

		Logger2.info(peer, message);

		final Executor executor = PeerConnectionClient.getExecutor();
		// Mode 0 marks the answer path; the offer observer queues the same sender with mode 1.
		final LocalDescriptionSender sender = new LocalDescriptionSender(peer, type, 0);

		executor.execute(sender);
	}
}
