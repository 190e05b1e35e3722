/*
 * Support levels for a feature: off, native, web, or both.
 */
package com.dorvano.client.application;

public enum FeatureSupportMode
{
	DISABLED,
	NATIVE_ONLY,
	WEB_ONLY,
	WEB_AND_NATIVE
}
