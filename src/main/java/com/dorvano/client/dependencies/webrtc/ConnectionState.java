/*
 * Three lifecycle states of a connection: inactive, started and stopped.
 */
package com.dorvano.client.dependencies.webrtc;

public enum ConnectionState
{
	INACTIVE,
	STARTED,
	STOPPED;
}
