package com.dorvano.roots;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;

/**
 * Shared access to the running application for code without a context of its own.
 */
public abstract class AppRoot
{
	/**
	 * The server the app talks to unless the settings name another one.
	 */
	private static final String DEFAULT_SERVER_HOST = "http://127.0.0.1:8080";

	public static Application getSharedInstance()
	{
		return AppContext.getApplication();
	}

	public static Context getSharedContext()
	{
		return AppContext.getContext();
	}

	public static Resources getSharedResources()
	{
		return AppContext.getContext().getResources();
	}

	public static String getSharedDefaultServerHost()
	{
		return DEFAULT_SERVER_HOST;
	}

	/**
	 * A clone app runs under another package name than the app's own.
	 */
	public static boolean isSharedCloneApp()
	{
		String applicationId = AppContext.getApplicationId();
		return (applicationId != null) && !applicationId.equals("com.dorvano.client");
	}

	protected AppRoot()
	{
	}
}
