package com.dorvano.client.dependencies.webrtc;

import java.util.Locale;

/**
 * Immutable capture size and rate. Values below 1 are replaced at construction, so every field is
 * at least 1.
 */
public final class VideoCaptureFormat
{
	private static final String TAG = "PeerConnectionClient.VideoCaptureFormat";

	/**
	 * The size the constructor falls back to when the given width or height is invalid.
	 */
	public static final int DEFAULT_WIDTH = 1280;
	public static final int DEFAULT_HEIGHT = 720;

	public final int width;
	public final int height;
	public final int framerate;

	public VideoCaptureFormat(int width, int height, final int framerate)
	{
		// Width and height must both be at least 1. Otherwise both are reset, e.g. (0, 480)
		// becomes 1280x720, not 1280x480.
		if( width >= 1 && height >= 1 ) // The 'width' and 'height' are valid.
		{
			// NOP
		}
		else // The 'width' and/or 'height' are invalid.
		{
			width = DEFAULT_WIDTH; // This is the default width!
			height = DEFAULT_HEIGHT; // This is the default height!
		}

		int resolvedFramerate;

		// Resolve the specified frame rate!
		if( framerate >= 1 ) // The 'framerate' is valid.
		{
			resolvedFramerate = framerate;
		}
		else // The 'framerate' is invalid.
		{
			// For example, 0 or -5 becomes 30.
			resolvedFramerate = 30; // This is the default frame rate!
		}

		this.framerate = resolvedFramerate;
		this.height = height;
		this.width = width;
	}

	@Override
	public final boolean equals(final Object object)
	{
		final VideoCaptureFormat that;

		if( object instanceof VideoCaptureFormat )
		{
			that = (VideoCaptureFormat)object;

			if( this == object )
			{
				return true;
			}
			else if( this.framerate != that.framerate )
			{
				return false;
			}
			else if( this.height != that.height )
			{
				return false;
			}

			return this.width == that.width;
		}
		else
		{
			return false;
		}
	}

	/**
	 * Integer.hashCode returns the value itself, so this is width + height + framerate, e.g. 1280
	 * + 720 + 30 = 2030. Swapped sizes collide but are not equal.
	 */
	@Override
	public final int hashCode()
	{
		final Integer framerateHash = Integer.valueOf(this.framerate);
		final Integer heightHash = Integer.valueOf(this.height);
		final Integer widthHash = Integer.valueOf(this.width);

		int hashCode = framerateHash.hashCode();

		hashCode += heightHash.hashCode();
		hashCode += widthHash.hashCode();

		return hashCode;
	}

	@Override
	public final String toString()
	{
		// Locale.US keeps the digits ASCII whatever the device locale is.
		final String format = "%s { width = '%d'; height = '%d'; framerate = '%d' }";

		final Object[] args = new Object[] {TAG, this.width, this.height, this.framerate};
		final Locale locale = Locale.US;

		return String.format(locale, format, args);
	}
}
