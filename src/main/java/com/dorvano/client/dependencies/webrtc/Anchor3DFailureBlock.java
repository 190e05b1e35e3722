/*
 * Handles a failed 2D-to-3D anchor request for one shape. The stored mode picks one of two
 * branches. One logs a conversion failure and completes the shape's anchor with null. The other
 * logs a preparation failure and reports an error for the shape. The target context is held only
 * through a weak reference and is unwrapped on each failure. If the reference has been cleared,
 * nothing is logged, completed or reported.
 */
package com.dorvano.client.dependencies.webrtc;

import app.dispatch.Logger2;
import com.jackfelle.jfkit.data.Blocks;
import com.jackfelle.jfkit.data.Geometry;
import com.jackfelle.jfkit.utilities.Utilities;

import java.lang.ref.WeakReference;
import java.util.Locale;

public final class Anchor3DFailureBlock implements Blocks.FailureBlock
{
	/**
	 * Selects the branch in i: 0 reports a preparation failure, and any other value reports a
	 * conversion failure.
	 */
	public final int name;
	public final WeakReference ref;

	public final String shapeId;
	public final Geometry.Point anchor2D;

	public Anchor3DFailureBlock(final WeakReference ref,
		final String shapeId, final Geometry.Point anchor2D, final int type)
	{
		this.name = type;
		this.ref = ref;

		this.shapeId = shapeId;
		this.anchor2D = anchor2D;
	}

	@Override
	public final void i(final Throwable error)
	{
		switch( this.name )
		{
			default:
				// The referent is unwrapped on every call, and the cast below assumes it is an
				// AssistanceContext.
				final Object context = Utilities.unwrapObject(this.ref);

				if( context != null )
				{
					final String command = "aranchor3drequest";
					final String format = "Failed to convert point 2D to 3D." +
											" [command = '%s'; shapeID = '%s'; anchor2D = '%s']";

					final Object[] args = new Object[] {command, this.shapeId, this.anchor2D};
					final Locale locale = Locale.US;

					final String message = String.format(locale, format, args);
					final AssistanceContext client = (AssistanceContext)context;

					Logger2.error(client, message);

					// This branch completes the shape's anchor with no value instead of calling
					// reportError, unlike the mode 0 branch.
					client.completeAnchor(this.shapeId, null);
				}

				break;

			case 0:
				final Object context1 = Utilities.unwrapObject(this.ref);

				if( context1 != null )
				{
					final String command = "aranchor3drequest";
					final String format = "Failed to prepare anchor3D." +
											" [command = '%s'; shapeID = '%s'; anchor2D = '%s']";

					final Object[] args = new Object[] {command, this.shapeId, this.anchor2D};
					final Locale locale = Locale.US;

					final String message = String.format(locale, format, args);
					final AssistanceContext client = (AssistanceContext)context1;

					Logger2.error(client, message);

					final String reason = "Failed to prepare anchor3D.";
					final String refId = this.shapeId;

					// Mode 0 reports the error against the shape ID and does not call
					// completeAnchor.
					client.reportError(refId, reason);
				}

				break;
		}
	}
}
