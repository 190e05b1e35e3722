/*
 * Shows operator assistance pictures one per page in a ViewPager, starting at the page index
 * passed in the intent. onCreate reads the picture list, builds the adapter with this activity as
 * its full-image loader, then sets up the status bar and gallery toolbar and locks the drawer.
 * When the adapter asks for an image, the logged-in operator's user name and web token go to the
 * network interface to download the full-size picture, and the bitmap is set on the UI thread. A
 * FINISH_IMAGE_FULL_GALLERY_OP broadcast finishes the activity through the inherited receiver.
 */
package com.dorvano.client.layout.activities;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import com.dorvano.client.R;
import com.dorvano.client.layout.adapters.FullScreenImageGalleryAdapter;
import com.dorvano.core.managers.OperatorCoreManager;
import com.dorvano.data.Expert;
import com.dorvano.data.RemoteCommandPicture;
import com.dorvano.logs.Logger;
import com.jackfelle.jfkit.data.Blocks;
import com.jackfelle.jfkit.data.Image;
import com.jackfelle.jfkit.data.Strings;

import java.util.ArrayList;

public class FullScreenImageGalleryActivity extends BaseActivity implements FullScreenImageGalleryAdapter.FullScreenImageLoader {
    //region Properties
    private ViewPager                           viewPager;
    private Toolbar                             toolbar;

    private ArrayList<RemoteCommandPicture>     images;
    private int                                 position;
    /**
     * Static, so a value stored through setFullScreenImageLoader belongs to the class, not to any
     * one screen.
     */
    private static FullScreenImageGalleryAdapter.FullScreenImageLoader fullScreenImageLoader;
    //endregion


    //region Lifecycle
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Turn the screen on and keep it on
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON|WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Registered here and unregistered in onDestroy, so the finish broadcast is only heard
        // while the activity exists.
        registerReceiver(broadcastReceiverImageActivity, new IntentFilter(FINISH_IMAGE_FULL_GALLERY_OP));

        // Must come before bindViews and getDrawerLayout, because the pager, toolbar and drawer
        // exist only once this layout is nested into the base drawer layout.
        setContentView(R.layout.activity_full_screen_image_gallery);
        bindViews();

        // Get the images and the start position from the intent
        Intent intent = getIntent();
        if(intent !=null) {
            // ImageGalleryActivity sends a one-item list with position 0; a missing position also
            // defaults to 0.
            images   =   intent.getParcelableArrayListExtra(ImageGalleryActivity.KEY_IMAGES);
            position =   intent.getIntExtra(ImageGalleryActivity.KEY_POSITION, 0);
        }

        // Runs after the intent is read, because the adapter is built from the list and the start
        // page comes from position.
        setUpViewPager();
        updateStatusBar();
        // true selects the back icon for the home button; the grid gallery passes false and gets
        // the close icon.
        setActionBarGallery(true);
        getDrawerLayout().setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
        // Detaches the page listener that setUpViewPager attached.
        removeListeners();
        unregisterReceiver(broadcastReceiverImageActivity);
    }
    //endregion


    //region Inherited
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar home button behaves like the system back button.
        if(id == android.R.id.home) {
            this.onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    //endregion


    //region Interface methods - FullScreenImageGalleryAdapter.FullScreenImageLoader
    @Override
    public void loadFullScreenImage(final ImageView iv, RemoteCommandPicture picture) {
        OperatorCoreManager operatorCoreManager = OperatorCoreManager.getSharedInstance();
        Expert operator = operatorCoreManager.getOperator();
        // Without a signed-in operator nothing is downloaded and the ImageView is left as it was.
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

        // The download callback may arrive off the main thread, so the bitmap is set through
        // runOnUiThread; the full image is used, not the thumbnail.
        Blocks.SuccessBlock<Image> success = (Image image) -> runOnUiThread(() -> iv.setImageBitmap(image.getImage()));
        Blocks.FailureBlock failure = (Throwable exception) -> {
            Logger.logError(getLogTag(), "Failed to download image.", exception);
            // The toast is also posted to the UI thread, since it touches the view system.
            runOnUiThread(() -> Toast.makeText(this, R.string.assistance_image_download_failed, Toast.LENGTH_LONG).show());
        };

        // false goes with reading the full image; the thumbnail path in ImageGalleryActivity
        // passes true and reads getThumbnail.
        operatorCoreManager.getNetworkInterface().downloadAssistanceImage(username, token, assistanceID, imageID, false, new Blocks.Completion<Image>(success, failure));
    }
    //endregion


    //region Helpers
    private void bindViews(){
        viewPager = (ViewPager) findViewById(R.id.vp);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
    }

    private void setUpViewPager(){
        // The adapter gets its own copy, so later changes to the field do not alter what it holds.
        ArrayList<RemoteCommandPicture> images = new ArrayList<>();
        images.addAll(this.images);
        FullScreenImageGalleryAdapter fullScreenImageGalleryAdapter = new FullScreenImageGalleryAdapter(images);
        fullScreenImageGalleryAdapter.setFullScreenImageLoader(this);
        viewPager.setAdapter(fullScreenImageGalleryAdapter);
        viewPager.addOnPageChangeListener(viewPagerOnPageChangeListener);
        // Must follow setAdapter; with no adapter there is no page to move to.
        viewPager.setCurrentItem(position);
    }

    private void removeListeners(){
        viewPager.removeOnPageChangeListener(viewPagerOnPageChangeListener);
    }
    //endregion


    //region Listeners
    private final ViewPager.OnPageChangeListener viewPagerOnPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Sets the page the pager has just reported as selected.
            if(viewPager!=null) {
                viewPager.setCurrentItem(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };
    //endregion

    //region Getters and Setters
    public static void setFullScreenImageLoader(FullScreenImageGalleryAdapter.FullScreenImageLoader fullScreenImageLoader) {
        FullScreenImageGalleryActivity.fullScreenImageLoader = fullScreenImageLoader;
    }
    //endregion

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        // Hides the black overlay once the views exist.
        super.onPostCreate(savedInstanceState);

        // Hide black_screen - we delegate most of the status bar logic to BaseActivity.
        View blackScreen = this.findViewById(R.id.black_screen);
        if (blackScreen != null) {
            blackScreen.setVisibility(View.GONE);
        }
    }

    //region Activity Settings Override
    @Override
    protected int getSupportedInterfaceOrientations() {
        // Allow all four orientations, following the user's rotation setting.
        return ActivityInfo.SCREEN_ORIENTATION_FULL_USER;
    }
    //endregion
}
