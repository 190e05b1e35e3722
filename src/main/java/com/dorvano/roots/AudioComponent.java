package com.dorvano.roots;

import app.dispatch.LogTagSupplier;
import app.dispatch.LogTagged;

/**
 * Base of the app's components that log through a LogTagSupplier, as in "AudioRouter<3>". The
 * component's name is the first of getTagName, getComponentName, getName, getTag, getClassKey and getTypeName
 * that a subclass gives; without one it is the simple class name.
 */
public abstract class AudioComponent implements LogTagged
{
	private LogTagSupplier logTag;

	protected AudioComponent()
	{
	}

	@Override
	public synchronized LogTagSupplier getLogTag()
	{
		// Built on first use, so the name methods of subclasses never run during construction.
		if (this.logTag == null)
		{
			this.logTag = new LogTagSupplier(getTagName());
		}
		return this.logTag;
	}

	public String getTagName()
	{
		return getComponentName();
	}

	public String getComponentName()
	{
		return getName();
	}

	public String getName()
	{
		return getTag();
	}

	public String getTag()
	{
		return getClassKey();
	}

	public String getClassKey()
	{
		return getTypeName();
	}

	public String getTypeName()
	{
		return getClass().getSimpleName();
	}
}
