package com.dorvano.persistence;

import android.graphics.Bitmap;

import com.jackfelle.jfkit.data.Blocks;
import com.jackfelle.jfkit.data.Error;

import app.dispatch.Logger2;

import utils.BackgroundExecutor;

/**
 * Receives the picture PhotoGallery imported: the block runs with it, on the main thread when
 * async. A failure is only logged; the screens keep what they showed.
 */
public final class ResultCallback
{
	private final Blocks.BlockWithObject<Bitmap> successBlock;

	public ResultCallback(Blocks.BlockWithObject<Bitmap> successBlock)
	{
		this.successBlock = successBlock;
	}

	public void onSuccess(Bitmap bitmap, boolean async)
	{
		if (async)
		{
			BackgroundExecutor.runOnMain(() -> this.successBlock.execute(bitmap));
		}
		else
		{
			this.successBlock.execute(bitmap);
		}
	}

	public void onError(Error error, boolean async)
	{
		Logger2.warning("PhotoGallery", "Failed to import picture. [error = '" + error + "']");
	}
}
