package com.dorvano.client.application;

/**
 * The default set of application constants.
 */
public final class DefaultAppConstants
		extends AppConstants
{
}
