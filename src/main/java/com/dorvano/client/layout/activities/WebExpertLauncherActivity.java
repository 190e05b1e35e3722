/*
 * Opens the web launcher through the base class, using a URI built once and cached. The URI
 * carries query parameters for the app id, the back URI, the device model and OS version, the
 * mobile and ringing flags and the full server URI. It also carries the company code when one is
 * set, and whatever ActivityActionBlock kind 15 adds from the launch intent. launch logs that URI,
 * hands off to the base class and then applies a persisted flag update.
 */
package com.dorvano.client.layout.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import app.bridge.FlagOption;
import app.dispatch.LogTagged;
import app.dispatch.Logger2;
import app.dispatch.LogTagSupplier;
import com.dorvano.client.application.AppSkinManager;
import com.dorvano.core.managers.AppLifecycleManager;
import com.dorvano.network.utilities.URIs;
import com.dorvano.persistence.PersistenceManager;
import com.dorvano.roots.AppContext;
import com.jackfelle.jfkit.utilities.Utilities;
import utils.DeviceInfo;

import java.util.Locale;

import launcher.BaseLauncherActivity;

public class WebExpertLauncherActivity extends BaseLauncherActivity implements LogTagged
{
	public static final String TAG = "WebExpertLauncherActivity";
	public static final String URI_PATH_KEY = "UriPath";
	public static final String AUTOLOGON_ENABLED_KEY = "AutologonEnabled";
	public static final String PUSH_TOKEN_KEY = "PushToken";
	public static final String RINGING_CUSTOMER_CODE_KEY = "RingingCustomerCode";

	private static final Uri BACK_URI;

	private static final Uri WEB_EXPERT_URI = Uri.parse( "https://launcher.example/" );

	/**
	 * BACK_URI is built once per class load, from the default server with the path
	 * "closewebexpert" and the app id string.
	 */
	static
	{
		AppContext.getApplicationId( );
		BACK_URI = URIs.buildURI( URIs.URI_DEFAULT_SERVER, "closewebexpert", "com.example.client" );
	}

	private final LogTagSupplier logTag = new LogTagSupplier( "WebExpertLauncherActivity"  );

	/**
	 * Set on the first getLaunchUri call and reused afterwards, so later changes to the intent,
	 * company code or server are not reflected.
	 */
	private Uri cachedUri;

	@NonNull
	@Override
	public final Uri getLaunchUri( )
	{
		Uri uri = this.cachedUri;
		if( uri == null )
		{
			final Uri base = WEB_EXPERT_URI;
			final Uri.Builder builder = base.buildUpon( );
			AppContext.getApplicationId( );
			builder.appendQueryParameter("appid", "com.example.client" );
			builder.appendQueryParameter("backurl", BACK_URI.toString( ) );
			builder.appendQueryParameter("devicemodel", DeviceInfo.model );
			builder.appendQueryParameter("mobile", "true");
			builder.appendQueryParameter("ostype", "android");
			builder.appendQueryParameter("osversion", Build.VERSION.RELEASE );
			builder.appendQueryParameter("ringing", "true");
			final Uri serverUri = AppLifecycleManager.getServerUri( );
			builder.appendQueryParameter("servercomplete", serverUri.toString( ) );
			final String company = AppSkinManager.getCompanyCode( );
			// A null or empty company code leaves the companycode parameter out entirely.
			if( !TextUtils.isEmpty( company ) )
			{
				builder.appendQueryParameter( "companycode", company );
			}
			final Intent intent = this.getIntent( );
			// With a null intent no block runs, so only the fixed parameters end up in the URI.
			Utilities.ifLet( intent, new ActivityActionBlock( 15, builder), null);
			uri = this.cachedUri = builder.build( );
		}

		return uri;
	}

	@Override
	public final void launch( )
	{
		final Uri uri = this.getLaunchUri( );
		final Object[ ] args = { uri };
		// Locale.US keeps the log message format independent of the device locale.
		final String message = String.format( Locale.US, "Launching WebExpert. [uri = '%s']", args );
		Logger2.info( this, message );
		super.launch( );
		// The flag update is applied only after super.launch returns.
		PersistenceManager.applyUpdate( new FlagOption( true, 13 ) );
	}

	@NonNull
	@Override
	public final LogTagSupplier getLogTag( )
	{
		return this.logTag;
	}
}
