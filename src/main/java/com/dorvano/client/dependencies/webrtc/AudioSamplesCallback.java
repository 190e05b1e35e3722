/*
 * Adapter that forwards two callbacks for one peer to static helpers on PeerConnectionClient. Each
 * batch of recorded audio samples goes to processAudioSamples. A PeerConnectionFactory handed to
 * a_5 goes to tearDownPeerConnectionFactory.
 */
package com.dorvano.client.dependencies.webrtc;

import com.jackfelle.jfkit.utilities.Utilities;

import org.webrtc.PeerConnectionFactory;
import org.webrtc.audio.JavaAudioDeviceModule;

public final class AudioSamplesCallback implements Utilities.IfLetBlock, JavaAudioDeviceModule.SamplesReadyCallback
{
	public final PeerConnectionClient peer;

	public AudioSamplesCallback(final PeerConnectionClient peer)
	{
		this.peer = peer;
	}

	@Override
	public final void a_5(final Object context)
	{
		// The context must be a PeerConnectionFactory, or the cast throws.
		final PeerConnectionFactory factory = (PeerConnectionFactory)context;

		PeerConnectionClient.tearDownPeerConnectionFactory(this.peer, factory);
	}

	@Override
	public final void onWebRtcAudioRecordSamplesReady(final JavaAudioDeviceModule.AudioSamples samples)
	{
		PeerConnectionClient.processAudioSamples(this.peer, samples);
	}
}
