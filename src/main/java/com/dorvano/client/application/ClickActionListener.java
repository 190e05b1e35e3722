package com.dorvano.client.application;

import android.content.DialogInterface;
import android.net.Uri;
import android.widget.EditText;

import com.jackfelle.jfkit.data.Blocks;

/**
 * A listener for click events.
 */
public final class ClickActionListener
		implements DialogInterface.OnClickListener
{
	//=======================================================================================================
	// MARK: - Fields

	public final int type;
	public final Object target;
	public final Object value;

	//=======================================================================================================
	// MARK: - Initialization

	public ClickActionListener(Object target, int type, Object value)
	{
		this.type = type;
		this.target = target;
		this.value = value;
	}

	//=======================================================================================================
	// MARK: - Public Methods - DialogInterface.OnClickListener methods

	/**
	 * This method will be invoked when a button in the dialog is clicked.
	 *
	 * @param dialog the dialog that received the click
	 * @param which  the button that was clicked (ex.
	 *               {@link DialogInterface#BUTTON1}) or the position
	 *               of the item clicked
	 */
	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		// Type 0 needs an AppDelegate target and a Uri value, and opens that URL. Other types need
		// a Blocks.BlockWithArray target and an EditText array value; anything else throws
		// ClassCastException.
		switch (this.type)
		{
			case 0:
				AppDelegate appDelegate = (AppDelegate)this.target;
				// A null Uri throws NullPointerException at toString.
				Uri uri = (Uri)this.value;

				appDelegate.openUrl(uri.toString());

				break;
			default:
				((Blocks.BlockWithArray)this.target).e((EditText[])this.value);
				break;
		}
	}
}
