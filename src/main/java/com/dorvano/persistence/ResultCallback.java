package com.dorvano.persistence;

import android.graphics.Bitmap;

import com.jackfelle.jfkit.data.Blocks;
import com.jackfelle.jfkit.data.Error;

import app.dispatch.Logger2;

import utils.BackgroundExecutor;

/**
 * Receives the picture PhotoGallery imported: the block runs with it, on the main thread when
 * async. A failure is logged; the screens keep what they showed. Built with a completion, the
 * completion gets the outcome, the picture as an ImportedPicture.
 */
public final class ResultCallback
{
	private final Blocks.BlockWithObject<Bitmap> successBlock;
	private final Blocks.CompletionBlock completion;

	public ResultCallback(Blocks.BlockWithObject<Bitmap> successBlock)
	{
		this.successBlock = successBlock;
		this.completion = null;
	}

	public ResultCallback(Blocks.CompletionBlock completion)
	{
		this.successBlock = null;
		this.completion = completion;
	}

	private void deliver(boolean succeeded, Bitmap bitmap, Error error)
	{
		if (this.completion != null)
		{
			this.completion.d(succeeded, succeeded ? new ImportedPicture(bitmap) : null, error);
		}
		else if (succeeded)
		{
			this.successBlock.a_5(bitmap);
		}
	}

	public void onSuccess(Bitmap bitmap, boolean async)
	{
		if (async)
		{
			BackgroundExecutor.runOnMain(() -> deliver(true, bitmap, null));
		}
		else
		{
			deliver(true, bitmap, null);
		}
	}

	public void onError(Error error, boolean async)
	{
		Logger2.warning("PhotoGallery", "Failed to import picture. [error = '" + error + "']");
		if (this.completion == null)
		{
			return;
		}
		if (async)
		{
			BackgroundExecutor.runOnMain(() -> deliver(false, null, error));
		}
		else
		{
			deliver(false, null, error);
		}
	}
}
