/*
 * Shows the images from the launching intent full screen in a ViewPager, reading them under the
 * gallery's IMAGES_EXTRA key and opening at EXTRA_POSITION. onCreate registers a receiver for
 * FINISH_ACTION and adds a page-change listener, and onDestroy removes both, so the two methods
 * must stay paired. When the intent carries no images, the activity logs an error and finishes
 * right away.
 */
package com.dorvano.client.layout.activities;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import android.content.Context;
import androidx.viewpager.widget.ViewPager;

import com.dorvano.client.R;
import com.dorvano.client.layout.ThemeManager;
import com.dorvano.client.layout.adapters.FullScreenGalleryHost;
import com.dorvano.client.layout.adapters.FullScreenImagePagerAdapter;
import com.dorvano.data.StringPair2;
import com.dorvano.roots.LayoutContentBinder;

import compat.ReceiverCompat;
import content.ContentBinder;
import app.dispatch.Logger2;

import java.util.ArrayList;

public class ExpertFullScreenImageGalleryActivity extends BaseDrawerActivity implements FullScreenGalleryHost {

    public static final String TAG = "ExpertFullScreenImageGalleryActivity";

    public static final String FINISH_ACTION = "finish_image_full_gallery_activity";
    private ArrayList<StringPair2> images;
    private int position;
    private ViewPager viewPager;
    private Toolbar toolbar;
    private static FullScreenGalleryHost sharedListener;

    //The broadcastReceiver responsible to receive the intents
    private final BroadcastReceiver finishReceiver = new GalleryFinishReceiver(this);

    /**
     * Page changes are reported to an ExpertSessionItem built around this activity.
     */
    private final ViewPager.OnPageChangeListener pageChangeListener = new ExpertSessionItem(this);

    /**
     * Static accessor that gives code outside the instance the pager field, which stays null until
     * onCreate looks it up.
     */
    public static ViewPager getViewPager(ExpertFullScreenImageGalleryActivity activity) {
        return activity.viewPager;
    }

    @Override
    public final void setupLayout() {
        super.setupLayout();

        setNavigationTitle(getString(R.string.general_back));
        setNavigationHidden(false);
        setNavigationIcon(ThemeManager.getInstance().getBackIcon(this, true));

        setDrawerLocked(true);
    }

    @Override
    public final ContentBinder createContentBinder() {
        return new LayoutContentBinder(R.layout.expert_full_screen_image_gallery_activity);
    }

    @Override
    public final boolean isTopBarDark() {
        return true;
    }

    @Override
    public final int getDefaultOrientation() {
        return 13;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setDrawerLocked(true);

        refreshTopBar();
        setBackButtonHidden(false);
        setBackButtonEnabled(true);

        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts sent from this app. Registration
        // happens before the early finish below, so the unregister in onDestroy always has a
        // matching registration.
        ReceiverCompat.registerReceiver(this, finishReceiver, new IntentFilter(FINISH_ACTION), Context.RECEIVER_NOT_EXPORTED);

        // The pager is looked up before the empty-images check, so onDestroy can still remove the
        // listener when the activity finished early.
        viewPager = (ViewPager) findViewById(R.id.vp);
        toolbar = (Toolbar) findViewById(R.id.toolbar);

        Intent intent = getIntent();
        if(intent != null){
            this.images = intent.getParcelableArrayListExtra(ExpertImageGalleryActivity.IMAGES_EXTRA);
            // A missing position defaults to 0, the first image.
            this.position = intent.getIntExtra(ExpertImageGalleryActivity.EXTRA_POSITION, 0);
        }
        if(images == null || images.isEmpty()) {
            Logger2.error(this, "Failed to show full screen image gallery: no images to show.");
            finish();
            return;
        }

        // The adapter gets its own copy of the list rather than the list read from the intent.
        ArrayList<StringPair2> listImages = new ArrayList<>(images);
        FullScreenImagePagerAdapter prova = new FullScreenImagePagerAdapter(listImages);
        prova.setHost(this);
        viewPager.setAdapter(prova);
        viewPager.addOnPageChangeListener(pageChangeListener);
        // displaying selected image first
        viewPager.setCurrentItem(position);

    }

    @Override
    public final void onDestroy() {
        super.onDestroy();

        viewPager.removeOnPageChangeListener(pageChangeListener);

        unregisterReceiver(finishReceiver);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Treats the toolbar home button as back navigation through handleBackPressed(false)
            // and consumes the event.
            handleBackPressed(false);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final String getTagName() {
        return "ExpertFullScreenImageGalleryActivity";
    }
}
