package com.dorvano.client.layout.activities;

import androidx.viewpager.widget.ViewPager;

/**
 * Keeps the full screen gallery's pager on the page that was selected.
 */
public final class ExpertSessionItem implements ViewPager.OnPageChangeListener {
    private final ExpertFullScreenImageGalleryActivity activity;

    public ExpertSessionItem(ExpertFullScreenImageGalleryActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public final void onPageSelected(int position) {
        ViewPager viewPager = ExpertFullScreenImageGalleryActivity.getViewPager(this.activity);
        if (viewPager != null) {
            viewPager.setCurrentItem(position);
        }
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
    }
}
