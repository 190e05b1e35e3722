/*
 * Serves as one callback for timer finishes, activity results and failures, and holds its activity
 * only through a weak reference, so a late callback does nothing once the activity is gone. For
 * results, kind selects the handler. Kinds 1 and 2 route to CustomerScanResultBlock modes 0 and 1,
 * kind 3 to Google sign-in handling, and kinds 4 and 5 to the recheck handlers on
 * CustomerActivity. Other kinds do nothing. The timer path expects a ScannerActivity as the
 * referent, and the failure path an ExpertActivity.
 */
package com.dorvano.client.layout.activities;

import android.app.Activity;
import android.os.CountDownTimer;

import com.jackfelle.jfkit.data.Blocks;
import com.jackfelle.jfkit.utilities.Timers;
import com.jackfelle.jfkit.utilities.Utilities;
import androidx.activity.result.ActivityResult;
import results.ResultListener;

import java.lang.ref.WeakReference;

public final class WeakActivityCallback implements Timers.OnFinishBlock, ResultListener, Blocks.FailureBlock
{
	public final int kind;
	/**
	 * A raw reference; each path casts its referent to the activity type it expects, so a
	 * mismatched referent throws ClassCastException.
	 */
	public final WeakReference activityRef;

	public WeakActivityCallback( final WeakReference activityRef, final int kind )
	{
		this.kind = kind;
		this.activityRef = activityRef;
	}

	@Override
	public void onResult( final Object obj )
	{
		// The result object must be an ActivityResult, whatever the kind.
		final ActivityResult result = (ActivityResult) obj;
		switch( this.kind )
		{
			case 1:
			{
				Utilities.ifLet( (CustomerActivity) this.activityRef.get( ), new CustomerScanResultBlock( result, 0 ), null );
				return;
			}
			case 2:
			{
				Utilities.ifLet( (CustomerActivity) this.activityRef.get( ), new CustomerScanResultBlock( result, 1 ), null );
				return;
			}
			case 3:
			{
				final CustomerActivity activity = (CustomerActivity) this.activityRef.get( );
				if( activity != null )
				{
					CustomerActivity.handleGoogleSignInResult( result, activity );
				}
				return;
			}
			case 4:
			{
				final CustomerActivity activity = (CustomerActivity) this.activityRef.get( );
				if( activity != null )
				{
					CustomerActivity.onRecheckResult( result, activity );
				}
				return;
			}
			case 5:
			{
				final CustomerActivity activity = (CustomerActivity) this.activityRef.get( );
				if( activity != null )
				{
					CustomerActivity.onRecheckRequested( activity );
				}
				return;
			}
			default:
			{
				// Any unhandled kind only reads the reference and does nothing with it.
				if( (CustomerActivity) this.activityRef.get( ) != null )
				{
				}
				return;
			}
		}
	}

	/**
	 * When the timer finishes, the scanner activity, if still alive, gets ActivityDispatchBlock
	 * kind 1.
	 */
	@Override
	public void g( final CountDownTimer timer )
	{
		// The referent must be a ScannerActivity or null, or the cast throws.
		Utilities.ifLet( (ScannerActivity) this.activityRef.get( ), new ActivityDispatchBlock( 1 ), null );
	}

	@Override
	public void i( final Throwable error )
	{
		final Activity activity = (ExpertActivity) this.activityRef.get( );
		if( activity != null )
		{
			// Only an Error whose cause is also an Error is forwarded, posted to the UI thread
			// with the cause; every other failure is dropped.
			final Throwable failure = Utilities.castOrNull( com.jackfelle.jfkit.data.Error.class, error );
			if( failure != null )
			{
				final com.jackfelle.jfkit.data.Error cause = Utilities.castOrNull( com.jackfelle.jfkit.data.Error.class, failure.getCause( ) );
				if( cause != null )
				{
					activity.runOnUiThread( new ActivityDispatchRunnable( cause, 0, activity ) );
					return;
				}
			}
		}
	}
}
