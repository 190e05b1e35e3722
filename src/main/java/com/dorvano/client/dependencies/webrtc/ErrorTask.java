/*
 * Runnable that turns an SDP failure message into follow-up work on the executor. Mode 0 passes
 * the message to PeerConnectionClient.reportError. Every other mode wraps the message in a
 * RuntimeException and fails the peer's pending remote-set completion with it.
 */
package com.dorvano.client.dependencies.webrtc;

public final class ErrorTask implements Runnable
{
	/**
	 * Callers use 2 for a failed local answer and 3 for a failed remote answer. A failed remote
	 * offer uses 4, which reaches the default branch.
	 */
	public final int name;
	public final PeerConnectionClient peer;

	public final String message;

	public ErrorTask(final PeerConnectionClient peer,
		final String error, final int index)
	{
		this.name = index;
		this.peer = peer;

		this.message = error;
	}

	@Override
	public final void run()
	{
		final RuntimeException exception;

		final String message = this.message;

		final PeerConnectionClient peer = this.peer;

		switch( this.name )
		{
			default:
				exception = new RuntimeException(message);

				peer.completePendingSetRemote(exception);

				break;

			case 0:
				PeerConnectionClient.reportError(peer, message);

				break;

			case 1:
				exception = new RuntimeException(message);

				peer.completePendingSetRemote(exception);

				break;

			case 2:
				exception = new RuntimeException(message);

				peer.completePendingSetRemote(exception);

				break;

			case 3:
				exception = new RuntimeException(message);

				peer.completePendingSetRemote(exception);

				break;
		}
	}
}
