/*
 * Supplies a ViewPager with one full-screen page per picture in the list. Each page inflates a
 * layout and passes its image view to a loader callback set from outside. The page view itself is
 * the key object the pager tracks, so isViewFromObject compares by identity and destroyItem
 * removes that same view. The loader must be set before the first page is built, since
 * instantiateItem calls it without a check.
 */
package com.dorvano.client.layout.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.dorvano.client.R;
import com.dorvano.data.RemoteCommandPicture;

import java.util.List;

public class FullScreenImageGalleryAdapter extends PagerAdapter {

    /**
     * Stored as passed; the page count and each position's picture are read from it directly.
     */
    @NonNull
    private final List<RemoteCommandPicture> images;
    private FullScreenImageLoader fullScreenImageLoader;

    public FullScreenImageGalleryAdapter(@NonNull List<RemoteCommandPicture> images) {
        this.images = images;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        LayoutInflater inflater = (LayoutInflater) container.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflated without a parent, then attached to the container by hand.
        View itemView = inflater.inflate(R.layout.fullscreen_image, null);
        ImageView imageView = itemView.findViewById(R.id.iv_full_screen);

        LinearLayout linearLayout = itemView.findViewById(R.id.ll);


        RemoteCommandPicture img = images.get(position);

        fullScreenImageLoader.loadFullScreenImage(imageView, img);

        // The returned view is the key that isViewFromObject and destroyItem later receive.
        container.addView(itemView, 0);
        return itemView;
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    public void setFullScreenImageLoader(FullScreenImageLoader fullScreenImageLoader) {
        this.fullScreenImageLoader = fullScreenImageLoader;
    }

    /**
     * Lets the caller decide how a picture is fetched and shown.
     */
    public interface FullScreenImageLoader {
        void loadFullScreenImage(ImageView imageView, RemoteCommandPicture picture);
    }

}
