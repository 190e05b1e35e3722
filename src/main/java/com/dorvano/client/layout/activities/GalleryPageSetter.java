/*
 * When a thumbnail is chosen, moves the full-screen gallery's pager to the same position. If the
 * pager does not exist yet, the selection is ignored.
 */
package com.dorvano.client.layout.activities;

public final class GalleryPageSetter implements com.dorvano.client.layout.adapters.ThumbnailSelectionListener {

    final ExpertFullScreenImageGalleryActivity activity;

    public GalleryPageSetter(ExpertFullScreenImageGalleryActivity activity) {
        this.activity = activity;
    }

    public final void onThumbnailSelected(int position) {
        if (ExpertFullScreenImageGalleryActivity.getViewPager(activity) != null) {
            ExpertFullScreenImageGalleryActivity.getViewPager(activity).setCurrentItem(position);
        }
    }
}
