package com.dorvano.client.application;

/**
 * Application wide constants.
 */
public abstract class AppConstants
{
	/**
	 * Private, so DefaultAppConstants and other classes cannot read it.
	 */
	private static final int DEFAULT_SIZE = 72;
}
