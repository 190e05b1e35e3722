package com.dorvano.client.application;

/**
 * Holds lifecycle flags for the application.
 */
public final class LifecycleFlags
{
	//=======================================================================================================
	// MARK: - Fields

	/**
	 * Flag for that application has started.
	 */
	public boolean started = false;
	/**
	 * Flag for that application is active.
	 */
	public boolean resumed = false;
}
