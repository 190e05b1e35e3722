package com.dorvano.client.application;

import android.content.Context;
import android.graphics.Typeface;
import android.net.Uri;

import com.dorvano.client.R;
import com.dorvano.roots.AppContext;

/**
 * What this build of the app is made of: the customer home it shows, whether it handles incoming
 * chat messages, its font, its about page and its feedback screen.
 */
public class AppFlavor
{
	public enum HomeType
	{
		STANDARD,
		SESSION_CODE,
		WEB
	}

	public enum ChatMessagePolicy
	{
		HANDLE,
		IGNORE
	}

	private static final AppFlavor instance = new AppFlavor();

	public static AppFlavor get()
	{
		return instance;
	}

	public HomeType getHomeType()
	{
		return HomeType.STANDARD;
	}

	public ChatMessagePolicy getChatMessagePolicy()
	{
		return ChatMessagePolicy.HANDLE;
	}

	/**
	 * The app's font; null keeps the platform's.
	 */
	public Typeface getFont(Context context)
	{
		return null;
	}

	public Uri getAboutURI()
	{
		return Uri.parse(AppContext.getContext().getString(R.string.about_url));
	}

	/**
	 * The licence key of the AR engine; this build carries none.
	 */
	public String getWikitudeLicenseKey()
	{
		return null;
	}

	/**
	 * Whether a skin's linked companies always replace the favourites; this flavor keeps them.
	 */
	public boolean isCompanySelectionForcedFavoritesModeActive()
	{
		return false;
	}
}
