/*
 * Shows the operator's assistance pictures as a grid of thumbnails. onCreate takes the list from
 * GalleryStore, builds a RecyclerView grid with one column per 100dp of screen width, and sets
 * itself as both click listener and thumbnail loader. Each thumbnail is sized by the adapter and
 * downloaded with the operator's credentials. A tap opens FullScreenImageGalleryActivity with just
 * that picture. A rotation rebuilds the grid for the new width, and a FINISH_IMAGE_GALLERY_OP
 * broadcast finishes the activity.
 */
package com.dorvano.client.layout.activities;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvano.client.R;
import com.dorvano.client.layout.adapters.OperatorImageGalleryAdapter;
import com.dorvano.core.managers.OperatorCoreManager;
import com.dorvano.data.Expert;
import com.dorvano.data.RemoteCommandPicture;
import com.dorvano.logs.Logger;
import com.dorvano.persistence.GalleryStore;
import com.jackfelle.jfkit.data.Blocks;
import com.jackfelle.jfkit.data.Image;
import com.jackfelle.jfkit.data.Strings;

import java.util.ArrayList;

public class ImageGalleryActivity extends BaseActivity implements OperatorImageGalleryAdapter.OnImageClickListener,
                                                                  OperatorImageGalleryAdapter.ImageThumbnailLoader {
    //region Properties
    public static final String  KEY_IMAGES          = "KEY_IMAGES";
    /**
     * FullScreenImageGalleryActivity reads its picture list and start page from the intent under
     * these two keys.
     */
    public static final String  KEY_POSITION        = "KEY_POSITION";

    private ArrayList<RemoteCommandPicture> mImages;
    private RecyclerView            recyclerView;
    private int                     numOfColumns;

    /**
     * Static, so a value stored here belongs to the class rather than to one screen.
     */
    private static OperatorImageGalleryAdapter.ImageThumbnailLoader imageThumbnailLoader;
    //endregion


    //region ActivityLifecycle
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Turn the screen on and keep it on
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        registerReceiver(broadcastReceiverImageActivity, new IntentFilter(FINISH_IMAGE_GALLERY_OP));

        Intent intent = getIntent();
        // Extras only decide whether the list is loaded; the pictures come from GalleryStore, not
        // from the intent.
        if(intent !=null && intent.getExtras() != null){
            this.mImages  =  GalleryStore.getImages();
        }

        setContentView(R.layout.activity_image_gallery);

        bindViews();
        setUpRecyclerView();
        updateStatusBar();
        setActionBarGallery(false);
        // The drawer stays shut, so the gallery cannot open the side menu.
        getDrawerLayout().setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    @Override
    protected void onDestroy() {
        final DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Swaps in an empty one-column adapter so the grid lets go of the old adapter and its
        // bitmaps before the garbage-collection hint below.
        this.recyclerView.setAdapter(new OperatorImageGalleryAdapter(this, new ArrayList<RemoteCommandPicture>(), 1, metrics));

        unregisterReceiver(broadcastReceiverImageActivity);

        //Suggest a call to the garbage collector to clean up the memory and Bitmaps.
        System.gc();

        // super.onDestroy runs last, after the receiver is unregistered and the adapter replaced.
        super.onDestroy();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Hide black_screen - we delegate most of the status bar logic to BaseActivity.
        View blackScreen = this.findViewById(R.id.black_screen);
        if (blackScreen != null) {
            blackScreen.setVisibility(View.GONE);
        }
    }
    //endregion


    //region Inherited
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if(id == android.R.id.home) {
            this.onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    //endregion


    //region Helpers
    private void bindViews(){
        this.recyclerView = (RecyclerView) findViewById(R.id.recyclerViewImages);
    }

    private void setUpRecyclerView(){
        final DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // One column per 100dp of screen width
        float dp = 100.0F;
        // Example: a 1080-pixel-wide screen where 100dp is 262.5 pixels gives 1080 / 262.5 = 4.11.
        float fpixels = metrics.widthPixels / TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics);
        // floor cuts 4.11 to 4; round only turns the whole number into an int, so partial columns
        // are dropped.
        this.numOfColumns = (int) Math.round(Math.floor(fpixels));
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, this.numOfColumns);
        recyclerView.setLayoutManager(gridLayoutManager);
        // The adapter gets the column count and display metrics along with the pictures; it
        // supplies the width and height later passed to loadImageThumbnail.
        OperatorImageGalleryAdapter imageGalleryAdapter = new OperatorImageGalleryAdapter(this, mImages, this.numOfColumns, metrics);
        imageGalleryAdapter.setOnImageClickListener(this);
        imageGalleryAdapter.setImageThumbnailLoader(this);
        recyclerView.setAdapter(imageGalleryAdapter);
    }
    //endregion


    //region Activity Configuration Override
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rebuilt on each configuration change, so after rotation the column count follows the new
        // screen width.
        setUpRecyclerView();
    }
    //endregion


    //region Interface methods - OperatorImageGalleryAdapter.OnImageClickListener
    @Override
    public void onImageClick(int position) {
        // position indexes mImages, so the adapter's positions must match this list; only the
        // tapped picture is sent, at position 0.
        final RemoteCommandPicture remoteCommandPicture = this.mImages.get(position);
        ArrayList<RemoteCommandPicture> images = new ArrayList<>();
        images.add(remoteCommandPicture);

        Intent intent = new Intent(this, FullScreenImageGalleryActivity.class);
        intent.putParcelableArrayListExtra(KEY_IMAGES, images);
        intent.putExtra(KEY_POSITION, 0);
        startActivity(intent);
    }
    //endregion


    //region Interface methods - OperatorImageGalleryAdapter.ImageThumbnailLoader
    @Override
    public void loadImageThumbnail(FrameLayout frameLayout, final ImageView iv, RemoteCommandPicture picture, int width, int height) {
        // The frame takes the adapter's size plus an equal margin on all four sides before any
        // download check, so the cell keeps its size even when no thumbnail loads.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, height);
        int margin = (int) getResources().getDimension(R.dimen.margin_gallery_thumbnail);
        layoutParams.setMargins(margin, margin, margin, margin);
        frameLayout.setLayoutParams(layoutParams);

        OperatorCoreManager operatorCoreManager = OperatorCoreManager.getSharedInstance();
        Expert operator = operatorCoreManager.getOperator();
        // With no signed-in operator, or any empty credential or ID below, the cell stays without
        // an image.
        if (operator == null) {
            return;
        }

        String username = operator.userName;
        String token = operator.webToken;
        String assistanceID = picture.getAssistanceId();
        String imageID = picture.getAttachmentId();
        if (Strings.isEmptyString(username) || Strings.isNullOrEmptyString(token) || Strings.isNullOrEmptyString(assistanceID) || Strings.isNullOrEmptyString(imageID)) {
            return;
        }

        // Only the thumbnail of the downloaded image is shown, set on the UI thread.
        Blocks.SuccessBlock<Image> success = (Image image) -> runOnUiThread(() -> iv.setImageBitmap(image.getThumbnail()));
        Blocks.FailureBlock failure = (Throwable exception) -> {
            Logger.logError(getLogTag(), "Failed to download image.", exception);
            Toast.makeText(this, R.string.assistance_image_download_failed, Toast.LENGTH_LONG).show();
        };

        // true pairs with reading getThumbnail above; the full-screen loader passes false and
        // reads the full image.
        operatorCoreManager.getNetworkInterface().downloadAssistanceImage(username, token, assistanceID, imageID, true, new Blocks.Completion<Image>(success, failure));
    }
    //endregion

    //region Activity Settings Override
    @Override
    protected int getSupportedInterfaceOrientations() {
        // Allow all four orientations, following the user's rotation setting.
        return ActivityInfo.SCREEN_ORIENTATION_FULL_USER;
    }
    //endregion
}
