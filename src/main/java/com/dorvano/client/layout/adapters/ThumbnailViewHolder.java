/*
 * Holder for one gallery thumbnail cell that looks up its image view and frame container once, at
 * construction. Static getters expose both to ImageGalleryAdapter, which sizes the container,
 * loads the download into the image and listens for clicks on the container.
 */
package com.dorvano.client.layout.adapters;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvano.client.R;

public final class ThumbnailViewHolder extends RecyclerView.ViewHolder
{
	private final ImageView thumbnail;
	private final FrameLayout container;

	public ThumbnailViewHolder(View itemView)
	{
		super(itemView);
		thumbnail = itemView.findViewById(R.id.iv);
		container = itemView.findViewById(R.id.fl);
	}

	public static FrameLayout getContainer(ThumbnailViewHolder holder)
	{
		return holder.container;
	}

	public static ImageView getThumbnail(ThumbnailViewHolder holder)
	{
		return holder.thumbnail;
	}
}
