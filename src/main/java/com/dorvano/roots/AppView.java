package com.dorvano.roots;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import app.dispatch.LogTagSupplier;
import app.dispatch.LogTagged;

/**
 * Base of the app's drawing views (the board, canvases, shapes). A view logs under the name that
 * getLogTagPrefix gives, the simple class name by default.
 */
public class AppView extends View implements LogTagged
{
	private LogTagSupplier logTag;

	public AppView(Context context)
	{
		super(context);
	}

	public AppView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public AppView(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
	}

	public AppView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
	{
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	public String getLogTagPrefix()
	{
		return getClass().getSimpleName();
	}

	@Override
	public synchronized LogTagSupplier getLogTag()
	{
		if (this.logTag == null)
		{
			this.logTag = new LogTagSupplier(getLogTagPrefix());
		}
		return this.logTag;
	}
}
