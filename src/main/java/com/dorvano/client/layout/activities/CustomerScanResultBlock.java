/*
 * Handles the result of a scanner activity started from CustomerActivity, in one of two modes
 * chosen by kind. Mode 0 reads a company code and a QR code from the result extras and passes them
 * to the home fragment. Any other mode reads a Customer extra and either runs a switch completion
 * at once, when that customer is already the stored default, or asks the activity to change
 * customer first. In both modes, result code 1 queues the camera-not-available error dialog, and
 * RESULT_OK (-1) triggers the read.
 */
package com.dorvano.client.layout.activities;

import android.content.Intent;
import android.text.TextUtils;

import app.dispatch.Logger2;
import com.dorvano.client.R;
import com.dorvano.client.layout.fragments.customer.CustomerHomeFragment;
import com.dorvano.data.Customer;
import com.dorvano.persistence.PersistenceManager;
import com.jackfelle.jfkit.core.operations.Operation;
import com.jackfelle.jfkit.utilities.Utilities;
import androidx.activity.result.ActivityResult;
import dialogs.DialogButton;
import dialogs.DialogPresenter;
import dialogs.Dialogs;
import alerts.AlertConfig;
import intents.IntentExtractor;

import java.util.Objects;

public final class CustomerScanResultBlock implements Utilities.IfLetBlock
{
	/**
	 * Selects the branch in a_5: 0 handles a company/QR scan, and every other value handles a
	 * customer identity scan.
	 */
	public final int kind;
	public final ActivityResult result;

	public CustomerScanResultBlock( final ActivityResult result, final int kind )
	{
		this.kind = kind;
		this.result = result;
	}

	@Override
	public final void a_5( final Object obj )
	{
		final ActivityResult result = this.result;
		// The object handed in must be a CustomerActivity; any other type throws
		// ClassCastException at this cast.
		final CustomerActivity activity = (CustomerActivity) obj;
		switch( this.kind )
		{
			case 0:
			{
				final int resultCode = result.getResultCode();
				if( resultCode == 1 )
				{
					final AlertConfig config = new AlertConfig( );
					config.title = activity.getString( R.string.general_error );
					config.message = activity.getString( R.string.barcode_scanner_error_camera_not_available );
					config.positiveButton = new DialogButton( activity.getString( R.string.general_ok ), null );
					final Operation.QueuePriority priority = Dialogs.defaultPriority;
					// The dialog is queued rather than shown directly, so it waits its turn behind
					// other queued dialogs at the default priority.
					Dialogs.enqueue( new DialogPresenter( config, 1 ), priority );
				}
				else if( resultCode == -1 )
				{
					final Intent data = result.getData();
					// A RESULT_OK without data is dropped without any log.
					if( data != null )
					{
						final String companyCode = data.getStringExtra( "company" );
						final String qrCode = data.getStringExtra( "qrcode" );
						// TextUtils.isEmpty is true for both null and "", so both extras must be
						// present and non-blank; otherwise the two values are logged as a warning
						// and nothing else happens.
						if( !TextUtils.isEmpty( companyCode ) && !TextUtils.isEmpty( qrCode ) )
						{
							// If the home screen has no fragment at this moment, the scanned codes
							// are dropped silently.
							final CustomerHomeFragment fragment = activity.getScreens( ).home.a( );
							if( fragment != null )
							{
								fragment.handleCompanyCode( companyCode, qrCode );
							}
						}
						else
						{
							Logger2.warning( activity, "Barcode scanner returned unacceptable values. [companyCode = '%s'; qrCode = '%s']", new Object[ ]{ companyCode, qrCode } );
						}
					}
				}
				return;
			}
			default:
			{
				final int resultCode = result.getResultCode();
				if( resultCode == 1 )
				{
					final AlertConfig config = new AlertConfig( );
					config.title = activity.getString( R.string.general_error );
					config.message = activity.getString( R.string.barcode_scanner_error_camera_not_available );
					config.positiveButton = new DialogButton( activity.getString( R.string.general_ok ), null );
					final Operation.QueuePriority priority = Dialogs.defaultPriority;
					Dialogs.enqueue( new DialogPresenter( config, 1 ), priority );
				}
				else if( resultCode == -1 )
				{
					final Intent data = result.getData();
					if( data != null )
					{
						final Customer customer = IntentExtractor.getExtra( data, "customer", Customer.class );
						if( customer == null )
						{
							// A missing or wrongly typed customer extra only logs an error; no
							// switch is attempted.
							Logger2.error( activity, "Customer identity scanner returned an unacceptable value." );
						}
						else
						{
							final CustomerSwitchCompletion completion = new CustomerSwitchCompletion( );
							final String customerId = customer.code;
							// Objects.equals also treats two nulls as equal, so a customer with no
							// code runs the completion directly when no default customer is
							// stored.
							if( Objects.equals( customerId, PersistenceManager.getString( "default_customer" ) ) )
							{
								completion.run( );
							}
							else
							{
								// The customer differs from the stored default, so the change runs
								// through the activity, and the same completion is handed along to
								// run after the step.
								activity.runCustomerChange( new CustomerStepRunnable( activity, customer, completion, 2 ) );
							}
						}
					}
				}
				return;
			}
		}
	}
}
