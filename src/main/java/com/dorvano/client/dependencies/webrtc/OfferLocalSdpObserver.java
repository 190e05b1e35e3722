/*
 * Reacts to setting the local offer description, logging both outcomes with the OFFER type. On
 * success, a LocalDescriptionSender in mode 1 is queued on the client's executor. On failure, the
 * error is reported to the client directly and no ErrorTask is queued, unlike the answer
 * observers.
 */
package com.dorvano.client.dependencies.webrtc;

import app.dispatch.Logger2;
import rtc.SdpObserverBase;

import java.util.Locale;
import java.util.concurrent.Executor;

import org.webrtc.SessionDescription;

public final class OfferLocalSdpObserver extends SdpObserverBase
{
	final PeerConnectionClient peer;

	public OfferLocalSdpObserver(final PeerConnectionClient peer)
	{
		this.peer = peer;
	}

	@Override
	public final void onSetFailure(final String error)
	{
		final PeerConnectionClient peer = this.peer;

		final SessionDescription.Type type = SessionDescription.Type.OFFER;
		final String format = "Failed to set local session description." +
								" [type = '%s'; error = '%s']";

		final Locale locale = Locale.US;

		final String message = String.format(locale, format, type.name(), error);

		Logger2.error(peer, message);

		peer.onPeerConnectionError("setSDP error: " + error);
	}

	@Override
	public final void onSetSuccess()
	{
		final PeerConnectionClient peer = this.peer;

		final SessionDescription.Type type = SessionDescription.Type.OFFER;
		final String format = "Local session description set." +
								" [type = '%s']";

		final Locale locale = Locale.US;

		final String message = String.format(locale, format, type.name());

		Logger2.info(peer, message);

		final Executor executor = PeerConnectionClient.getExecutor();
		// Mode 1 marks the offer path for the sender; the answer observer uses 0.
		final LocalDescriptionSender sender = new LocalDescriptionSender(peer, type, 1);

		executor.execute(sender);
	}
}
