/*
 * Reacts to applying a remote offer description, logging both outcomes with the OFFER type. On
 * failure, the error is reported and an ErrorTask is queued; its mode 4 takes that task's default
 * branch, which fails the pending remote-set completion. On success, scheduleRestart is called on
 * the client instead of queuing any executor task.
 */
package com.dorvano.client.dependencies.webrtc;

import app.dispatch.Logger2;
import rtc.SdpObserverBase;

import java.util.Locale;
import java.util.concurrent.Executor;

import org.webrtc.SessionDescription;

public final class RemoteOfferSdpObserver extends SdpObserverBase
{
	final PeerConnectionClient peer;

	public RemoteOfferSdpObserver(final PeerConnectionClient peer)
	{
		this.peer = peer;
	}

	@Override
	public final void onSetFailure(final String error)
	{
		final PeerConnectionClient peer = this.peer;

		final SessionDescription.Type type = SessionDescription.Type.OFFER;
		final String format = "Failed to set remote session description." +
								" [type = '%s'; error = '%s']";

		final Locale locale = Locale.US;

		final String message = String.format(locale, format, type.name(), error);

		Logger2.error(peer, message);

		peer.onPeerConnectionError("setSDP error: " + error);

		final Executor executor = PeerConnectionClient.getExecutor();
		final ErrorTask task = new ErrorTask(peer, error, 4);

		executor.execute(task);
	}

	@Override
	public final void onSetSuccess()
	{
		final PeerConnectionClient peer = this.peer;

		final SessionDescription.Type type = SessionDescription.Type.OFFER;
		final String format = "Remote session description set." +
								" [type = '%s']";

		final Locale locale = Locale.US;

		final String message = String.format(locale, format, type.name());

		Logger2.info(peer, message);

		// Unlike the remote answer observer, success here does not go through DispatchTask to
		// drain candidates or complete the pending remote-set.
		peer.scheduleRestart();
	}
}
