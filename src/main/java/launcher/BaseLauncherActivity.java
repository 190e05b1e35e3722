package launcher;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

/**
 * An activity that, once created, opens its launch URI in the browser and closes.
 */
public abstract class BaseLauncherActivity extends AppCompatActivity
{
	@NonNull
	public abstract Uri getLaunchUri( );

	public void launch( )
	{
		final Intent intent = new Intent( Intent.ACTION_VIEW, this.getLaunchUri( ) );
		try
		{
			this.startActivity( intent );
		}
		catch( ActivityNotFoundException ignored )
		{
			// Nothing can open the URI: the launcher just closes.
		}
	}

	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		if( savedInstanceState == null )
		{
			this.launch( );
		}
		this.finish( );
	}
}
