/*
 * Runnable that removes a remote media stream from the peer when the mode is 0 and adds it for any
 * other mode.
 */
package com.dorvano.client.dependencies.webrtc;

import org.webrtc.MediaStream;

public final class MediaStreamTask implements Runnable
{
	public final int name;
	public final MediaStream stream;

	public final PeerConnectionClient peer;

	public MediaStreamTask(final PeerConnectionClient peer,
		final MediaStream stream, final int index)
	{
		this.name = index;
		this.peer = peer;

		this.stream = stream;
	}

	@Override
	public final void run()
	{
		switch( this.name )
		{
			default:
				PeerConnectionClient.addRemoteStream(this.peer, this.stream);

				break;

			case 0:
				PeerConnectionClient.removeRemoteStream(this.peer, this.stream);

				break;
		}
	}
}
