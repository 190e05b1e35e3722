/*
 * Pages through a list of image name pairs, one full-screen view per page, and starts a network
 * download for each page as it is created. instantiateItem inflates the page, asks
 * ExpertNetworkManager.downloadAttachment for the pair using the current expert's customer code
 * and web token, and adds the view to the pager. destroyItem removes it again. The download
 * completion pairs an ActivityResultBlock bound to the page's ImageView with an
 * ActivityActionBlock, both built around the activity stored by setHost.
 */
package com.dorvano.client.layout.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.dorvano.client.R;
import com.dorvano.client.layout.activities.ActivityActionBlock;
import com.dorvano.client.layout.activities.ActivityResultBlock;
import com.dorvano.client.layout.activities.ExpertFullScreenImageGalleryActivity;
import com.dorvano.core.managers.ExpertCoreManager;
import com.dorvano.data.Expert;
import com.dorvano.data.StringPair2;
import com.jackfelle.jfkit.data.Blocks;
import app.chat.requests.ExpertNetworkManager;
import api.ApiProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for paging through full screen images of every image received
 */
public final class FullScreenImagePagerAdapter extends PagerAdapter
{
	/**
	 * Kept as passed in, not copied, so getCount follows whatever the caller's list holds.
	 */
	@NonNull private final List<StringPair2> images;

	private FullScreenGalleryHost host = null;

	public FullScreenImagePagerAdapter(ArrayList<StringPair2> images)
	{
		this.images = images;
	}

	@Override
	public final boolean isViewFromObject(@NonNull View view, @NonNull Object object)
	{
		// Pages are keyed by their root view, because instantiateItem returns the view itself as
		// the page object.
		return view == object;
	}

	@Override
	public final void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object)
	{
		container.removeView((View) object);
	}

	@Override
	public final int getCount()
	{
		return images.size();
	}

	@NonNull
	@Override
	public final Object instantiateItem(@NonNull ViewGroup container, int position)
	{
		LayoutInflater inflater = (LayoutInflater) container.getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent; it is attached below with addView at index 0.
		View view = inflater.inflate(R.layout.fullscreen_image, null);
		ImageView ivFullScreen = view.findViewById(R.id.iv_full_screen);

		StringPair2 image = images.get(position);
		// The host is cast back to the gallery activity; it is the activity handed to both
		// completion blocks.
		ExpertFullScreenImageGalleryActivity activity = (ExpertFullScreenImageGalleryActivity) host;

		ExpertCoreManager manager = ExpertCoreManager.getInstance();
		Expert expert = manager.getExpert();

		if (expert != null)
		{
			String code = expert.customerCode;
			String token = expert.customerWebToken;
			String first = image.getFirst();
			String second = image.getSecond();

			// All four strings must be non-empty, otherwise no download starts and the page keeps
			// its image as inflated.
			if (!TextUtils.isEmpty(code) && !TextUtils.isEmpty(token) && !TextUtils.isEmpty(first) && !TextUtils.isEmpty(second))
			{
				ActivityResultBlock success = new ActivityResultBlock(activity, ivFullScreen, 13);
				ApiProvider provider = (ApiProvider) manager.getNetworkManager();
				Blocks.Completion completion = new Blocks.Completion<>(success, new ActivityActionBlock(13, activity));
				// The fifth argument is false here, while the thumbnail adapter passes true to the
				// same call.
				ExpertNetworkManager.downloadAttachment(code, token, first, second, false, completion, (ExpertNetworkManager) provider);
			}
		}

		container.addView(view, 0);
		return view;
	}

	public void setHost(ExpertFullScreenImageGalleryActivity host)
	{
		this.host = host;
	}
}
