package com.dorvano.roots;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import navigation.DefaultNavigator;
import theming.DefaultResourceHolder;

/**
 * Base of the application class. It keeps the running application so that static code reaches its
 * context, services and settings without holding a context of its own.
 */
public class AppContext extends Application implements FocusListener
{
	/**
	 * Set when the application object is constructed, before onCreate, and never cleared: the
	 * application lives as long as the process.
	 */
	private static AppContext instance;

	private ResourceHolder services;
	private DefaultNavigator navigator;

	public AppContext()
	{
		AppContext.instance = this;
	}

	//=======================================================================================================
	// MARK: - Static access

	/**
	 * Loads this class, so that static code may run it first in its own initializer. The instance
	 * itself is set by the platform when it creates the application.
	 */
	public static void ensureInitialized()
	{
	}

	public static void prepare()
	{
		AppContext.ensureInitialized();
	}

	public static AppContext get()
	{
		return AppContext.instance;
	}

	public static AppContext getInstance()
	{
		return AppContext.instance;
	}

	public static AppContext getApp()
	{
		return AppContext.instance;
	}

	public static Application getApplication()
	{
		return AppContext.instance;
	}

	public static Context getContext()
	{
		return AppContext.instance;
	}

	public static AppContext getConnectivity()
	{
		return AppContext.instance;
	}

	public static AppContext getSettings()
	{
		return AppContext.instance;
	}

	/**
	 * The package name of the running application, or null before the application exists.
	 */
	public static String getApplicationId()
	{
		AppContext app = AppContext.instance;
		return (app == null) ? null : app.getPackageName();
	}

	//=======================================================================================================
	// MARK: - Instance access

	/**
	 * True while the active network is connected. A missing ConnectivityManager counts as not
	 * connected.
	 */
	public boolean isConnected()
	{
		ConnectivityManager manager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = (manager == null) ? null : manager.getActiveNetworkInfo();
		return (networkInfo != null) && networkInfo.isConnected();
	}

	/**
	 * AR tracking is only forced by a build setting; this build leaves it to the device support
	 * checks.
	 */
	public boolean isArTrackingForced()
	{
		return false;
	}

	public boolean isWikitudeSmart()
	{
		return false;
	}

	/**
	 * Whether expert assistance requests ask for the configuration step.
	 */
	public boolean getConfiguration()
	{
		return false;
	}

	public AppContext getDependencies()
	{
		return this;
	}

	public FocusListener getFocusListener()
	{
		return this;
	}

	public synchronized ResourceHolder getServices()
	{
		if (this.services == null)
		{
			this.services = new DefaultResourceHolder();
		}
		return this.services;
	}

	public synchronized DefaultNavigator getNavigator()
	{
		if (this.navigator == null)
		{
			this.navigator = new DefaultNavigator();
		}
		return this.navigator;
	}
}
