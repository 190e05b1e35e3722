/*
 * Three reporting modes: collect, handle, or ignore.
 */
package com.dorvano.client.application;

public enum ReportingMode
{
	COLLECT,
	HANDLE,
	IGNORE
}
