package com.dorvano.client.layout.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;

import com.dorvano.client.R;
import com.dorvano.client.layout.FragmentStackController;
import com.dorvano.client.layout.LayoutResourcesFactory;
import com.dorvano.logs.Logger;
import com.dorvano.utilities.Colors;

/**
 * Base for screens that sit inside the shared drawer layout. setContentView nests each screen's
 * layout into activity_base_drawer, so every subclass gets the drawer, toolbar and status bar handling.
 */
public class BaseActivity extends DialogPresentingActivity {
    //region Properties
    public static final String FINISH_IMAGE_GALLERY_OP = "finish_image_gallery_activity";
    public static final String FINISH_IMAGE_FULL_GALLERY_OP = "finish_image_full_gallery_activity";

    private DrawerLayout mDrawerLayout;
    private ExpandableListView mDrawerList;
    private ActionBarDrawerToggle mDrawerToggle;

    /**
     * Stays null until a subclass calls setUpFragmentStackController.
     */
    private FragmentStackController mFragmentStackController = null;
    //endregion


    //region ActionBarDrawerToggle handling
    protected void setDrawerToggle(ActionBarDrawerToggle drawerToggle) {
        // Set drawer toggle for side menu. if already set do nothing
        if (mDrawerToggle == null) {
            mDrawerToggle = drawerToggle;
        }
    }

    protected ActionBarDrawerToggle getDrawerToggle() {
        return mDrawerToggle;
    }
    //endregion


    //region ExpandableListView handling
    protected ExpandableListView getDrawerList() {
        return mDrawerList;
    }

    // setDrawerList shall only be used by subclasses of BaseActivity. Note: Not thread safe.
    protected void setDrawerList(ExpandableListView expandableListView) {
        mDrawerList = expandableListView;
    }
    //endregion


    //region DrawerLayout handling
    protected DrawerLayout getDrawerLayout() {
        return mDrawerLayout;
    }

    // setDrawerLayout shall only be used by subclasses of BaseActivity. Note: Not thread safe.
    protected void setDrawerLayout(DrawerLayout drawerLayout) {
        mDrawerLayout = drawerLayout;
    }
    //endregion


    //region FragmentStackController handling
    public FragmentStackController getFragmentStackController() {
        return mFragmentStackController;
    }

    // This should be called by a sub-class when relevant.
    protected void setUpFragmentStackController() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        mFragmentStackController = new FragmentStackController(fragmentManager);
    }
    //endregion


    //region Content handling
    @Override
    public void setContentView(final int layoutResId) {
        // Inflated with no parent because it becomes the root view passed to super.setContentView.
        final DrawerLayout drawer = (DrawerLayout) getLayoutInflater().inflate(R.layout.activity_base_drawer, null);
        FrameLayout container = (FrameLayout) drawer.findViewById(R.id.activity_content);
        // attachToRoot is true, so the screen layout is added straight into the activity_content
        // frame.
        getLayoutInflater().inflate(layoutResId, container, true);

        super.setContentView(drawer);
        // Must run after super.setContentView; the toolbar is looked up in the view just set.
        setupToolbar();
    }

    @Override
    protected void onContentViewSet() {
        super.onContentViewSet();

        // This must be called on each setContentView to ensure mDrawerLayout is updated accordingly.
        setDrawerLayout((DrawerLayout) findViewById(R.id.drawer_layout));
    }

    public void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.my_toolbar);
        if (toolbar != null) {
            if (useToolbar()) {
                setSupportActionBar(toolbar);
            } else {
                toolbar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Subclasses return false to hide the toolbar instead of making it the action bar.
     */
    protected boolean useToolbar() {
        return true;
    }
    //endregion


    //region Catch back button
    @Override
    public void onBackPressed() {
        // Close the navigation drawer instead of popping fragments if the drawer is still open.
        DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }
    //endregion


    //region StatusBarUpdate
    protected void updateStatusBar() {
        Window window = getWindow();
        if (window == null) {
            return;
        }
        // Below API 23 (M) the status bar is always black and light-icon mode is never requested,
        // since SYSTEM_UI_FLAG_LIGHT_STATUS_BAR needs API 23.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            int color = Color.BLACK;
            window.setStatusBarColor(color);
            return;
        }
        View blackScreen = this.findViewById(R.id.black_screen);
        // A visible black_screen forces a black bar regardless of the theme colour.
        final boolean blackScreenVisible = blackScreen != null && blackScreen.getVisibility() == View.VISIBLE;
        int color = Color.BLACK;
        if (!blackScreenVisible) {
            try {
                LayoutResourcesFactory layoutResourcesFactory = LayoutResourcesFactory.getSharedInstance();
                boolean isOperatorLoginActivity = (this instanceof OperatorLoginActivity);
                color = layoutResourcesFactory.getStatusBarBackgroundColor(this, isOperatorLoginActivity);
            } catch (NullPointerException | Resources.NotFoundException exception) {
                Logger.logError(getLogTag(), "Failed to set status bar color; falling back to black color.", exception);
            }
        }
        window.setStatusBarColor(color);
        boolean isLightColor = Colors.isLightColor(color);
        // Light colours request dark status icons; a dark colour clears only the light-status-bar
        // flag and leaves the decor view's other flags as they are.
        if (isLightColor) {
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        } else {
            View decorView = window.getDecorView();
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }
    //endregion


    //region Hamburger Menu
    protected void setActionBarGallery(boolean fullScreenImageGallery) {
        LayoutResourcesFactory layoutResourcesFactory = LayoutResourcesFactory.getSharedInstance();

        Toolbar toolbar = (Toolbar) findViewById(R.id.my_toolbar);
        ImageView logo = (ImageView) toolbar.findViewById(R.id.actionbar_logo);
        logo.setImageDrawable(layoutResourcesFactory.getLogo(this));

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayUseLogoEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);

        // If the colour lookup fails, the drawable stays null and the toolbar background is
        // cleared.
        int color = 0;
        boolean gotColor = false;
        try {
            color = layoutResourcesFactory.getTopBarBackgroundColor(this);
            gotColor = true;
        } catch (NullPointerException | Resources.NotFoundException exception) {
            Logger.logError(this, "Failed to get action bar color.", exception);
        }

        ColorDrawable drawable = null;
        if (gotColor) {
            drawable = new ColorDrawable(color);
        }

        toolbar.setBackgroundDrawable(drawable);

        // The full-screen gallery shows a back arrow; the thumbnail grid shows a close icon.
        if (fullScreenImageGallery) {
            actionBar.setHomeAsUpIndicator(layoutResourcesFactory.getNavigationBackIcon(this));
        } else {
            actionBar.setHomeAsUpIndicator(layoutResourcesFactory.getNavigationCloseIcon(this));
        }
    }
    //endregion


    //region Callbacks
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // The toggle is optional, so activities without a side menu skip syncing.
        if (mDrawerToggle != null) {
            mDrawerToggle.syncState();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (mDrawerToggle != null) {
            mDrawerToggle.onConfigurationChanged(newConfig);
        }
    }
    //endregion


    //region Finish from child activities
    public BroadcastReceiver broadcastReceiverImageActivity = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Either finish action closes the receiving activity; each gallery registers its
            // filter for only one of them.
            if (action.equals(FINISH_IMAGE_GALLERY_OP) || action.equals(FINISH_IMAGE_FULL_GALLERY_OP)) {
                finish();
            }
        }
    };
    //endregion
}
