/*
 * Callbacks a peer uses to deliver a text message, report a ready session with its connection
 * quality, and report connection state changes.
 */
package com.dorvano.client.dependencies.webrtc;

import com.dorvano.assistance.ConnectionQuality;

public interface PeerEventListener
{
	abstract void onPeerMessage(String msgId, String msg);

	abstract void onSessionReady(AssistanceContext context, ConnectionQuality quality);

	abstract void onStateChanged(AssistanceContext context, boolean isConnected);
}
