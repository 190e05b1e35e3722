package com.dorvano.client.application;

import android.app.Activity;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;

import com.dorvano.client.R;

import media.ChannelState;
import media.ServiceRegistry;
import media.SurfaceRequest;

import java.util.Objects;

import pipeline.FrameSink;
import pipeline.VideoPipeline;
import render.FrameRenderer;
import services.DefaultServiceRegistry;

/**
 * Shows the notification URL dialog or forwards a rendered frame, depending on the type.
 */
public final class UrlDialogRunnable
		implements Runnable
{
	//=======================================================================================================
	// MARK: - Fields

	public final int type;
	/**
	 * Contents depend on type. For type 0 they are an AppDelegate, an Activity, two Strings and a
	 * Uri. Otherwise they are a VideoPipeline, FrameRenderer, ChannelState, DefaultServiceRegistry
	 * and SurfaceRequest. A mismatch throws ClassCastException in run.
	 */
	public final Object delegate;
	public final Object activity;
	public final Object title;
	public final Object message;
	public final Comparable uri;

	//=======================================================================================================
	// MARK: - Initialization

	/**
	 * Construct this instance.
	 */
	public UrlDialogRunnable(Object delegate, Object activity, Object title, Object message, Comparable uri, int type)
	{
		this.type = type;
		this.delegate = delegate;
		this.activity = activity;
		this.title = title;
		this.message = message;
		this.uri = uri;
	}

	//=======================================================================================================
	// MARK: - Public Methods - Runnable methods

	/**
	 * When an object implementing interface <code>Runnable</code> is used to create a
	 * thread, starting the thread causes the object's
	 * <code>run</code> method to be called in that separately executing
	 * thread.
	 * <p>
	 * The general contract of the method <code>run</code> is that it may
	 * take any action whatsoever.
	 *
	 * @see Thread#run()
	 */
	@Override
	public final void run()
	{
		AppDelegate appDelegate;
		Activity targetActivity;
		String notificationTitle;
		String notificationMessage;
		Uri webUrl;

		switch (this.type)
		{
			case 0:
				appDelegate = (AppDelegate)this.delegate;

				targetActivity = (Activity)this.activity;
				notificationTitle = (String)this.title;
				notificationMessage = (String)this.message;
				webUrl = (Uri)this.uri;

				AlertDialog.Builder alertBuilder = new AlertDialog.Builder(targetActivity);
				// A null title or message is left unset instead of being passed to the builder.
				if (notificationTitle != null)
				{
					alertBuilder.setTitle(notificationTitle);
				}
				if (notificationMessage != null)
				{
					alertBuilder.setMessage(notificationMessage);
				}
				alertBuilder.setNegativeButton(R.string.general_cancel, new NoOpClickListener(0));
				// The positive button sends the URL back through openUrl, which adds placeholder
				// substitution and error dialogs; cancel does nothing.
				alertBuilder.setPositiveButton(R.string.push_notification_button_open_url, new ClickActionListener(appDelegate, 0, webUrl));
				alertBuilder.create().show();

				break;
			default:
				VideoPipeline videoPipeline = (VideoPipeline)this.delegate;
				FrameRenderer frameRenderer = (FrameRenderer)this.activity;
				ChannelState videoFrame = (ChannelState)this.title;
				ServiceRegistry channel = (DefaultServiceRegistry)this.message;
				SurfaceRequest displayOptions = (SurfaceRequest)this.uri;
				// Identity check: a frame whose channel is no longer current is dropped without
				// rendering.
				if (videoFrame == videoPipeline.getCurrentChannel())
				{
					videoPipeline.renderedFrame = frameRenderer.render(videoFrame, true);
					FrameSink surface = (FrameSink)channel.lookup(DefaultServiceRegistry.SINK_KEY);
					// A registry without a sink throws here, after renderedFrame has already been
					// replaced.
					Objects.requireNonNull(surface);
					surface.accept(videoPipeline.renderedFrame, displayOptions);
					videoPipeline.flush();
				}
				break;
		}
	}
}
