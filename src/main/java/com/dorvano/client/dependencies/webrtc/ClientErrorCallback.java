/*
 * Receives a text description of an error raised for a given assistance client.
 */
package com.dorvano.client.dependencies.webrtc;

public interface ClientErrorCallback
{
	void onClientError(AssistanceContext client, String description);
}
