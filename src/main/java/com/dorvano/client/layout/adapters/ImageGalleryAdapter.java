/*
 * Grid adapter that shows one thumbnail per image name pair and downloads each thumbnail when its
 * cell is bound. The constructor fixes a single cell size from the screen width, padding, margin
 * and column count; onCreateViewHolder sizes the cell root with it and onBindViewHolder sizes the
 * inner container. Binding also sets a click listener on the container, and notifyThumbnailClicked
 * turns a click into the activity's openFullScreen at the holder's adapter position. The host and
 * click listener are set after construction and cast back to the gallery activity.
 */
package com.dorvano.client.layout.adapters;

import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvano.client.R;
import com.dorvano.client.layout.activities.ActivityActionBlock;
import com.dorvano.client.layout.activities.ActivityResultBlock;
import com.dorvano.client.layout.activities.ExpertImageGalleryActivity;
import com.dorvano.core.managers.ExpertCoreManager;
import com.dorvano.data.Expert;
import com.dorvano.data.StringPair2;
import com.jackfelle.jfkit.data.Blocks;
import app.chat.requests.ExpertNetworkManager;
import api.ApiProvider;

import java.util.List;

/**
 * Adapter that creates a thumbnail view for every image received.
 */
public final class ImageGalleryAdapter extends RecyclerView.Adapter
{
	@NonNull private final List<StringPair2> items;
	private final int thumbHeight;
	private final int thumbWidth;

	private ThumbnailSelectionListener thumbnailClickListener = null;

	private ImageGalleryHost fullScreenHost = null;

	public ImageGalleryAdapter(ExpertImageGalleryActivity activity, @NonNull List<StringPair2> items, int columnsCnt, DisplayMetrics metrics)
	{
		this.items = items;

		// Clamped to at least 1, so the divisor below is at least 2.
		columnsCnt = Math.max(1, columnsCnt);
		int padding = (int) activity.getResources().getDimension(R.dimen.margin_gallery_padding);
		int margin = (int) activity.getResources().getDimension(R.dimen.margin_gallery_thumbnail);
		// Example: width 1080, padding 16 and margin 8 with 3 columns gives 1080 - 32 = 1048, then
		// 1048 - 24 = 1024.
		int imageWidth = metrics.widthPixels - padding * 2;
		imageWidth -= margin * columnsCnt;
		// Divides by one more than the column count: 1024 / 4 = 256.
		this.thumbWidth = imageWidth / (columnsCnt + 1);
		// Three quarters of the width with integer truncation, e.g. 256 gives 192 and 101 gives
		// 75.
		this.thumbHeight = thumbWidth * 3 / 4;
	}

	public static void notifyThumbnailClicked(ImageGalleryAdapter adapter, ThumbnailViewHolder holder)
	{
		// NO_POSITION means the holder has no current adapter position, such as during a pending
		// layout after removal, so the click is dropped rather than opening a stale index.
		int position = holder.getAdapterPosition();

		if (position == RecyclerView.NO_POSITION)
		{
			return;
		}

		if (adapter.thumbnailClickListener != null)
		{
			((ExpertImageGalleryActivity) adapter.thumbnailClickListener).openFullScreen(position);
		}
	}

	@Override
	public int getItemCount()
	{
		return items != null ? items.size() : 0;
	}

	@Override
	public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position)
	{
		ThumbnailViewHolder gHolder = (ThumbnailViewHolder) holder;
		StringPair2 item = items.get(position);
		ImageGalleryHost host = fullScreenHost;
		FrameLayout container = ThumbnailViewHolder.getContainer(gHolder);
		ImageView thumbnail = ThumbnailViewHolder.getThumbnail(gHolder);
		int w = thumbWidth;
		int h = thumbHeight;
		// setFullScreenHost must have been called before any bind, since this activity's resources
		// are read just below and it owns the download callbacks.
		ExpertImageGalleryActivity activity = (ExpertImageGalleryActivity) host;

		// The container gets the cell size with the thumbnail margin on all four sides.
		FrameLayout.LayoutParams flparms = new FrameLayout.LayoutParams(w, h);
		int margin = (int) activity.getResources().getDimension(R.dimen.margin_gallery_thumbnail);
		flparms.setMargins(margin, margin, margin, margin);

		container.setLayoutParams(flparms);

		ExpertCoreManager manager = ExpertCoreManager.getInstance();
		Expert expert = manager.getExpert();

		if (expert != null)
		{
			String code = expert.customerCode;
			String token = expert.customerWebToken;
			String first = item.getFirst();
			String second = item.getSecond();

			// Same rule as the pager: all four strings non-empty, or no download is started.
			if (!TextUtils.isEmpty(code) && !TextUtils.isEmpty(token) && !TextUtils.isEmpty(first) && !TextUtils.isEmpty(second))
			{
				ActivityResultBlock success = new ActivityResultBlock(activity, thumbnail, 14);
				ApiProvider provider = (ApiProvider) manager.getNetworkManager();
				Blocks.Completion completion = new Blocks.Completion<>(success, new ActivityActionBlock(14, activity));
				ExpertNetworkManager.downloadAttachment(code, token, first, second, true, completion, (ExpertNetworkManager) provider);
			}
		}

		// A fresh listener replaces the previous one each time the holder is rebound, carrying
		// this adapter, tag 1 and the holder.
		ThumbnailViewHolder.getContainer(gHolder).setOnClickListener(
				new TaggedClickListener(this, 1, gHolder));
	}

	@NonNull
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
	{
		View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.image_thumbnail, parent, false);

		// These params exist because inflation was given the parent with attachToRoot false; they
		// are overwritten in place with the fixed cell size.
		ViewGroup.LayoutParams gvLayParms = v.getLayoutParams();
		gvLayParms.width = thumbWidth;
		gvLayParms.height = thumbHeight;
		v.setLayoutParams(gvLayParms);
		return new ThumbnailViewHolder(v);
	}

	public void setFullScreenHost(ExpertImageGalleryActivity fsHost)
	{
		this.fullScreenHost = fsHost;
	}

	public void setThumbnailClickListener(ExpertImageGalleryActivity thumbnailClickListener)
	{
		this.thumbnailClickListener = thumbnailClickListener;
	}
}
