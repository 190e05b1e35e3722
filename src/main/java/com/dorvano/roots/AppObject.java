package com.dorvano.roots;

import com.dorvano.logs.Logger;

/**
 * Base of the app's objects that log under their own tag. A shared (singleton) object logs under
 * its class name alone; any other instance adds its identifier, as in "Company<12>", so that the
 * lines of several instances can be told apart.
 */
public abstract class AppObject
{
	private final boolean shared;
	private String logTag;

	protected AppObject()
	{
		this(false);
	}

	protected AppObject(boolean shared)
	{
		this.shared = shared;
	}

	public synchronized String getLogTag()
	{
		if (this.logTag == null)
		{
			this.logTag = this.shared ? Logger.tagForClass(getClass()) : Logger.tagForObject(this);
		}
		return this.logTag;
	}
}
