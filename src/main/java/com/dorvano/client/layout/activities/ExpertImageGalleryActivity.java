/*
 * Shows a grid of image thumbnails taken from a static list that callers fill with addImage, and
 * empty with clearImages, before starting the activity. onCreate copies that list, finds the
 * RecyclerView and builds the grid. The column count follows the screen width and is rebuilt on
 * configuration changes. Tapping a thumbnail opens ExpertFullScreenImageGalleryActivity with just
 * that image. A FINISH_ACTION receiver is registered in onCreate, and onDestroy swaps in an empty
 * adapter before unregistering it.
 */
package com.dorvano.client.layout.activities;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.MenuItem;

import android.content.Context;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvano.client.R;
import com.dorvano.client.layout.ThemeManager;
import com.dorvano.client.layout.adapters.ImageGalleryAdapter;
import com.dorvano.client.layout.adapters.ImageGalleryHost;
import com.dorvano.client.layout.adapters.ThumbnailSelectionListener;
import com.dorvano.data.StringPair2;
import com.dorvano.roots.LayoutContentBinder;

import compat.ReceiverCompat;
import content.ContentBinder;

import java.util.ArrayList;
import java.util.List;

public class ExpertImageGalleryActivity extends BaseDrawerActivity
        implements ThumbnailSelectionListener, ImageGalleryHost {

    public static final String TAG = "ExpertImageGalleryActivity";
    public static final String FINISH_ACTION = "finish_image_gallery_activity";
    public static final String IMAGES_EXTRA = "KEY_IMAGES";
    public static final String EXTRA_POSITION = "KEY_POSITION";

    /**
     * Shared by every instance and kept between launches until clearImages is called, so items
     * added for one gallery remain for the next unless they are cleared.
     */
    private static final List<StringPair2> selectedImages = new ArrayList<>();
    public static void addImage(StringPair2 item){
        selectedImages.add(item);
    }
    public static void clearImages(){
        selectedImages.clear();
    }
    private ArrayList<StringPair2> images;

    private static ImageGalleryHost sharedListener;

    private RecyclerView recyclerView;

    private int columnCount;

    //The broadcastReceiver responsible to receive the intents
    private final BroadcastReceiver finishReceiver = new GalleryFinishReceiver(this);

    @Override
    public final void setupLayout() {
        super.setupLayout();

        setNavigationTitle(getString(R.string.general_close));
        setNavigationHidden(false);
        setNavigationIcon(ThemeManager.getInstance().getCloseIcon(this, true));

        setDrawerLocked(true);
    }

    public final void openFullScreen(int position){
        // Sends only the tapped image, as a one-item list at position 0, so the full-screen pager
        // shows it alone. An index outside images throws IndexOutOfBoundsException.
        StringPair2 fileItem = images.get(position);
        List<StringPair2> tmp = new ArrayList<>();
        tmp.add(fileItem);
        // putParcelableArrayListExtra takes an ArrayList, hence the copy.
        ArrayList<StringPair2> listFullScreen = new ArrayList<>(tmp);
        Intent intent = new Intent(this, ExpertFullScreenImageGalleryActivity.class);

        intent.putParcelableArrayListExtra(IMAGES_EXTRA, listFullScreen);
        intent.putExtra(EXTRA_POSITION, 0);

        startActivity(intent);
    }
    public final void setupGrid(){
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);
        float columnSize = 100;
        // Converts the 100 dp column width to pixels; at a density of 2.625 it is 262.5 px.
        float realColumnWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, columnSize, displayMetrics);

        // Counts the whole columns that fit the width: 1080 px / 262.5 px = 4.11, floored to 4.
        columnCount = (int) Math.round(Math.floor(displayMetrics.widthPixels / realColumnWidth));
        recyclerView.setLayoutManager(new GridLayoutManager(this, columnCount));

        ImageGalleryAdapter adapter = new ImageGalleryAdapter(this, images, columnCount, displayMetrics);
        adapter.setThumbnailClickListener(this);
        adapter.setFullScreenHost(this);

        recyclerView.setAdapter(adapter);
    }

    @Override
    public final ContentBinder createContentBinder() {
        return new LayoutContentBinder(R.layout.expert_image_gallery_activity);
    }

    @Override
    public final boolean isTopBarDark() {
        return true;
    }

    @Override
    public final int getDefaultOrientation() {
        return 3;
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);

        // The width changes with rotation, so the column count and the adapter are rebuilt.
        setupGrid();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setDrawerLocked(true);

        refreshTopBar();
        setBackButtonHidden(false);
        setBackButtonEnabled(true);

        ReceiverCompat.registerReceiver(this, finishReceiver, new IntentFilter(FINISH_ACTION), Context.RECEIVER_NOT_EXPORTED);

        Intent intent = getIntent();
        // images is filled only when the intent has extras. The extras themselves are not read,
        // only the static list.
        if(intent != null && intent.getExtras() != null){
            this.images = new ArrayList<>(ExpertImageGalleryActivity.selectedImages);
        }

        recyclerView = (RecyclerView) findViewById(R.id.recyclerViewImages);

        // Must follow the findViewById above, because setupGrid sets the layout manager and the
        // adapter on recyclerView.
        setupGrid();
    }

    @Override
    public final void onDestroy() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Replacing the adapter with an empty one-column adapter drops the grid's reference to the
        // old adapter and its images before the explicit garbage-collection request.
        ImageGalleryAdapter adapter = new ImageGalleryAdapter(this, new ArrayList<>(), 1, displayMetrics);
        recyclerView.setAdapter(adapter);

        unregisterReceiver(finishReceiver);

        System.gc();

        // super.onDestroy runs last here, after the view and receiver teardown.
        super.onDestroy();
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            handleBackPressed(false);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final String getTagName() {
        return "ExpertImageGalleryActivity";
    }
}
