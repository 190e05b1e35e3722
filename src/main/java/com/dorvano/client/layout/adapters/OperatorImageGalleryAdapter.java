package com.dorvano.client.layout.adapters;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvano.client.R;
import com.dorvano.data.RemoteCommandPicture;

import java.util.List;

/**
 * Grid of the operator's remote pictures (ImageGalleryActivity): the cells are sized from the
 * screen width and the column count, the thumbnails come from the loader and a tap goes to the
 * click listener with the picture's position.
 */
public class OperatorImageGalleryAdapter extends RecyclerView.Adapter<ThumbnailViewHolder> {

    private final List<RemoteCommandPicture> images;
    private final int thumbHeight;
    private final int thumbWidth;
    private OnImageClickListener onImageClickListener;
    private ImageThumbnailLoader imageThumbnailLoader;

    /**
     * The list is kept as given (null counts as empty). The width left after the padding and the
     * cell margins is shared by the columns; cells are 4:3.
     */
    public OperatorImageGalleryAdapter(Activity activity, List<RemoteCommandPicture> images, int columnsCnt, DisplayMetrics metrics) {
        this.images = images;
        columnsCnt = Math.max(1, columnsCnt);
        int padding = (int) activity.getResources().getDimension(R.dimen.margin_gallery_padding);
        int margin = (int) activity.getResources().getDimension(R.dimen.margin_gallery_thumbnail);
        int imageWidth = metrics.widthPixels - padding * 2 - margin * 2 * columnsCnt;
        this.thumbWidth = imageWidth / columnsCnt;
        this.thumbHeight = thumbWidth * 3 / 4;
    }

    public void setOnImageClickListener(OnImageClickListener onImageClickListener) {
        this.onImageClickListener = onImageClickListener;
    }

    public void setImageThumbnailLoader(ImageThumbnailLoader imageThumbnailLoader) {
        this.imageThumbnailLoader = imageThumbnailLoader;
    }

    @NonNull
    @Override
    public ThumbnailViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.image_thumbnail, parent, false);
        return new ThumbnailViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ThumbnailViewHolder holder, int position) {
        FrameLayout container = ThumbnailViewHolder.getContainer(holder);
        ImageView thumbnail = ThumbnailViewHolder.getThumbnail(holder);
        thumbnail.setImageBitmap(null);
        if (imageThumbnailLoader != null) {
            imageThumbnailLoader.loadImageThumbnail(container, thumbnail, images.get(position), thumbWidth, thumbHeight);
        }
        container.setOnClickListener(view -> {
            int adapterPosition = holder.getAdapterPosition();
            if (adapterPosition != RecyclerView.NO_POSITION && onImageClickListener != null) {
                onImageClickListener.onImageClick(adapterPosition);
            }
        });
    }

    @Override
    public int getItemCount() {
        return images == null ? 0 : images.size();
    }

    public interface OnImageClickListener {
        void onImageClick(int position);
    }

    public interface ImageThumbnailLoader {
        void loadImageThumbnail(FrameLayout frameLayout, ImageView iv, RemoteCommandPicture picture, int width, int height);
    }
}
