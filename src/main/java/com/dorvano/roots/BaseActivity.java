/*
 * Base activity that wraps each screen's content in a shared frame of edge and corner views. It
 * tracks its own lifecycle flags and keeps system bar and window settings in fields so they can be
 * replayed later. Each setter stores its new value and touches the window at once only while the
 * activity is resumed; onResume and every gain of window focus replay all stored settings through
 * applyWindowStyle. Insets reported by the window are cached by onWindowInsetsChanged and pushed
 * through reapplyInsets into the per-kind apply hooks and the edge tinting. onCreate must build
 * the frame binding before setupLayout runs, and onDestroy detaches the listener before dropping
 * the binding.
 */
package com.dorvano.roots;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import app.dispatch.LogTagSupplier;
import appbar.DrawerItem;
import app.dispatch.LogTagged;
import app.dispatch.Logger2;

import com.dorvano.client.R;
import com.dorvano.client.layout.fragments.customer.CustomerCallbackHandler;
import com.dorvano.core.managers.CompositeBlock;
import com.dorvano.core.utilities.MultiRoleHandler;
import com.dorvano.core.voip.VoIPCallActivity;
import com.dorvano.persistence.WeakTaskRunnable;
import com.jackfelle.jfkit.utilities.Utilities;

import androidx.core.graphics.Insets;
import databinding.ActivityLayoutBinding;
import utils.BackgroundExecutor;
import helpers.ColorUtils;
import utils.DeviceInfo;
import utils.FeatureFlags;
import helpers.ResourceIds;

import java.lang.ref.WeakReference;
import java.util.Locale;
import java.util.Objects;

import content.ContentBinder;

import views.ViewFinder;

/**
 * Subclasses must supply a tag name and a ContentBinder. They may override the four apply*Insets
 * hooks, which by default forward unrestricted insets to applyInsetsPadding, and the updateLayout
 * and onOrientationChanged hooks.
 */
public abstract class BaseActivity extends androidx.appcompat.app.AppCompatActivity implements LogTagged {
    /**
     * Built by createBackHandler in onCreate and registered with the back dispatcher; removed and
     * set to null in onDestroy, so it is null outside that span.
     */
    private SurfaceProvider backHandler;

    /**
     * Non-null from setupLayout until onDestroy; onDestroy uses it as the sign that the root
     * view's insets listener must be cleared.
     */
    private OnApplyWindowInsetsListener insetsListener;

    private final LogTagSupplier logTag;

    private ActivityLayoutBinding layoutBinding;

    /**
     * The four inset caches hold the last values seen by onWindowInsetsChanged and start as
     * Insets.NONE, so the first report with any nonzero side counts as a change.
     */
    private Insets cutoutInsets;

    private Insets keyboardInsets;

    private Insets navigationInsets;

    private Insets statusInsets;

    /**
     * Starts true; refreshLayoutIfReady runs updateLayout only while this is true and clears it
     * first, and onDestroy sets it back to true.
     */
    private boolean backButtonEnabled;

    private boolean created;

    private boolean keepScreenOn;

    private boolean lightStatusBars;

    private boolean navigationBarContrast;

    private boolean navigationBarHidden;

    /**
     * While true, getDefaultOrientation picks user landscape unless a feature flag locks
     * orientation, and updateWindowFlags keeps the screen on.
     */
    private boolean orientationHold;

    private boolean orientationLocked;

    private boolean resumed;

    private boolean restarted;

    private boolean showOverLockScreen;

    private boolean started;

    private boolean statusBarContrast;

    private boolean statusBarsHidden;

    /**
     * Last Configuration orientation seen by onConfigurationChanged; it starts as
     * ORIENTATION_UNDEFINED, so the first reported change logs the old value as Undefined.
     */
    private int orientation;

    /**
     * For all three colours, null falls back to opaque black 0xFF000000 wherever they are used,
     * both for the tint and for deciding the bar icon appearance.
     */
    private Integer cutoutColor;

    private Integer navigationBarColor;

    private Integer lightStatusBarColor;

    /**
     * Calls the abstract getTagName before any subclass constructor body runs, so an override must
     * not depend on subclass fields, which still hold their default values at that point.
     */
    public BaseActivity() {
        super();
        this.orientation = Configuration.ORIENTATION_UNDEFINED;
        this.backButtonEnabled = true;
        this.lightStatusBars = true;
        // All four caches begin at Insets.NONE, so the equals checks in onWindowInsetsChanged
        // start from zero on every side.
        this.cutoutInsets = keyboardInsets = navigationInsets = statusInsets = Insets.NONE;
        this.logTag = new LogTagSupplier(getTagName());

        Logger2.log(logTag, "Allocated.");
    }

    public abstract String getTagName();

    public final boolean isCreated() { return this.created; }


    public final boolean isStarted() { return this.started; }

    /** True between onResume and onPause. */
    public final boolean isInForeground() { return this.resumed; }

    /**
     * When an override returns true, onCreate skips applyRequestedOrientation and leaves the
     * orientation request to the subclass.
     */
    public boolean shouldApplyOrientation() {
        return false;
    }

    /**
     * Decides in priority order: a feature-flag lock picks user portrait or user landscape;
     * otherwise a hold picks user landscape; otherwise a true tablet resource allows any user
     * orientation; otherwise user portrait. Example: lockOrientation false, no hold and the tablet
     * resource true give SCREEN_ORIENTATION_FULL_USER.
     */
    public int getDefaultOrientation() {
        if (FeatureFlags.lockOrientation) {
            return FeatureFlags.portraitLocked
                    ? ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT
                    : ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE;
        } else if (this.orientationHold) {
            return ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE;
        }

        var model = DeviceInfo.model;

        if (this.getResources().getBoolean(ResourceIds.TABLET_RES_ID)) {
            return ActivityInfo.SCREEN_ORIENTATION_FULL_USER;
        }

        return ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT;
    }

    /**
     * Hook called from onConfigurationChanged only when the stored orientation actually differs
     * from the new one; the base version only logs both names.
     */
    public void onOrientationChanged(
            int newOrientation,
            int oldOrientation
    ) {
        Logger2.log(this, String.format(Locale.US,
                "Interface orientation changed. [new = '%s'; old = '%s']",
                orientationName(newOrientation), orientationName(oldOrientation)));
    }

    /**
     * Called from onCreate right after layoutBinding is assigned. It lets the subclass's
     * ContentBinder fill the content area with the activity's inflater, then attaches the insets
     * listener to the root view. Both steps are skipped when the binding is null.
     */
    public void setupLayout() {
        Logger2.log(this, "onPrepareLayout");

        final var layoutBinding = this.layoutBinding;

        if (layoutBinding != null) {
            final ContentBinder layoutBuilder = this.getLayoutBuilder();

            if (layoutBuilder != null) {
                layoutBuilder.bind(layoutBinding.contentLayout, this.getLayoutInflater());
            }
        }

        final var rootBinding = this.layoutBinding;

        if (rootBinding != null) {
            Logger2.log(this, "Setting up window insets listener.");
            // The listener gets the activity only through a WeakReference, so the root view
            // holding the listener does not keep the activity strongly reachable.
            CustomerCallbackHandler listener =
                    new CustomerCallbackHandler(new WeakReference<>(this), 13);
            this.insetsListener = listener;

            ViewCompat.setOnApplyWindowInsetsListener(rootBinding.getRoot(), listener);
        }
    }

    /**
     * Hook run by refreshLayoutIfReady once the activity has started and while the back-button
     * flag is set; the base version only logs.
     */
    public void updateLayout() {
        Logger2.log(this, "onUpdateLayout");
    }

    /**
     * First step of reapplyInsets, ahead of the four per-kind hooks; it passes the binding to
     * Utilities.ifNotNull together with a MultiRoleHandler.
     */
    public void applyLayoutInsets() {
        Utilities.ifNotNull(this.layoutBinding, new MultiRoleHandler(14), null);
    }

    /**
     * Sets the insets padding back to none; subclasses reset their own insets too.
     */
    public void resetInsets() {
        applyInsetsPadding(Insets.NONE);
    }

    /**
     * Factory called once in onCreate before the result is registered with the back dispatcher;
     * override it to supply a different SurfaceProvider.
     */
    public SurfaceProvider createBackHandler() {
        return new SurfaceProvider(this);
    }

    /**
     * A positive delay schedules the runnable on BackgroundExecutor, passing the activity only
     * weakly. Zero or a negative delay uses runOnUiThread, which runs the runnable at once when
     * already on the UI thread and otherwise posts it.
     */
    public final void postDelayed(Runnable runnable, long delay) {
        if (delay > 0L) {
            BackgroundExecutor.schedule(
                    new WeakActivityRunnable(new WeakReference<>(this), runnable, 0), delay);
        } else {
            this.runOnUiThread(runnable);
        }
    }

    /**
     * Default hook shared by all four inset kinds: when restricted is false, the insets go to
     * applyInsetsPadding. reapplyInsets calls cutout, keyboard, navigation and status in that
     * order, each unrestricted, so without overrides the status insets are the last ones passed.
     */
    public void applyCutoutInsets(Insets insets, boolean restricted) {
        if (!restricted) {
            applyInsetsPadding(insets);
        }
    }

    public void applyKeyboardInsets(Insets insets, boolean restricted) {
        if (!restricted) {
            applyInsetsPadding(insets);
        }
    }

    public void applyNavigationInsets(Insets insets, boolean restricted) {
        if (!restricted) {
            applyInsetsPadding(insets);
        }
    }

    public void applyStatusInsets(Insets insets, boolean restricted) {
        if (!restricted) {
            applyInsetsPadding(insets);
        }
    }

    /**
     * Null before onCreate and after onDestroy.
     */
    public SurfaceProvider getBackHandler() { return this.backHandler; }

    /** The top bar: the support action bar that setTopBar installed, or null. */
    public final DrawerItem getTopBar() {
        final androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        return actionBar != null ? new DrawerItem(actionBar) : null;
    }

    public final void setTopBar(androidx.appcompat.widget.Toolbar toolbar) {
        setSupportActionBar(toolbar);
    }

    public abstract ContentBinder getLayoutBuilder();

    @Override
    public final LogTagSupplier getLogTag() { return this.logTag; }

    /**
     * Acts only on a change. Locking requests SCREEN_ORIENTATION_LOCKED, which keeps whatever
     * orientation is current; unlocking requests getDefaultOrientation again.
     */
    public final void setOrientationLocked(boolean locked) {
        if (this.orientationLocked != locked) {
            this.orientationLocked = locked;

            setRequestedOrientation(locked
                    ? ActivityInfo.SCREEN_ORIENTATION_LOCKED
                    : this.getDefaultOrientation());
        }
    }

    /**
     * Clears the hold, then re-requests the default orientation only once created and refreshes
     * the screen-on flags only while resumed. In the other states, onCreate and applyWindowStyle
     * read the cleared value later.
     */
    public final void releaseOrientationHold() {
        if (this.orientationHold) {
            this.orientationHold = false;

            if (this.created) {
                this.applyRequestedOrientation();
            }

            if (this.resumed) {
                var window = this.getWindow();

                if (window != null) {
                    updateWindowFlags(this, window);
                }
            }
        }
    }

    public final int getOrientation() { return this.orientation; }

    public boolean isVoIPCall() { return this instanceof VoIPCallActivity; }

    public final Insets getNavigationInsets() { return this.navigationInsets; }

    /**
     * Needs a focused view for its window token; with nothing focused it does nothing.
     * HIDE_NOT_ALWAYS hides the keyboard unless it was shown with SHOW_FORCED.
     */
    public final void hideKeyboard() {
        View currentFocus = this.getCurrentFocus();

        if (currentFocus != null) {
            InputMethodManager inputMethodManager = Utilities.castOrNull(InputMethodManager.class,
                    this.getSystemService(INPUT_METHOD_SERVICE));

            if (inputMethodManager != null) {
                inputMethodManager.hideSoftInputFromWindow(currentFocus.getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    /**
     * Acts only on a change. Enabling schedules a WeakTaskRunnable with no delay through
     * BackgroundExecutor, with the activity passed weakly; disabling only clears the flag.
     * refreshLayoutIfReady disables it before calling updateLayout.
     */
    public final void setBackButtonEnabled(boolean enabled) {
        if ((this.backButtonEnabled != enabled)) {
            this.backButtonEnabled = enabled;

            if (enabled) {
                WeakTaskRunnable task = new WeakTaskRunnable(new WeakReference<>(this), 1);

                BackgroundExecutor.schedule(
                        new WeakActivityRunnable(new WeakReference<>(this), task, 0), 0L);
            }
        }
    }

    /**
     * Stores the colour and, only while resumed, updates the navigation icon appearance and
     * re-tints the frame edges. When not resumed, onResume applies it later through reapplyInsets
     * and applyWindowStyle. Example: changing from 0xFF000000 to null still counts as a change
     * under Objects.equals, but the painted result is the same black.
     */
    public final void setNavigationBarColor(Integer color) {
        if (!Objects.equals(this.navigationBarColor, color)) {
            this.navigationBarColor = color;

            if (this.resumed) {
                Window window = this.getWindow();

                if (window != null) {
                    setLightNavigationBarAppearance(color, window);
                }

                final var layoutBinding = this.layoutBinding;

                if (layoutBinding != null) {
                    updateInsetColors(this, layoutBinding);
                }
            }
        }
    }

    /**
     * Contrast enforcement exists from API 29 (Q); below that the stored flag has no effect on the
     * window.
     */
    public final void setNavigationBarContrast(boolean contrast) {
        if (this.navigationBarContrast != contrast) {
            this.navigationBarContrast = contrast;

            if (this.resumed) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    var window = this.getWindow();

                    if (window != null) {
                        window.setNavigationBarContrastEnforced(contrast);
                    }
                }
            }
        }
    }

    /**
     * Acts only the first time it is called, and nothing in this class clears the flag, so
     * applyWindowStyle keeps hiding the bar on every resume and focus gain. On API 30 and above it
     * goes through the insets controller; below that it ORs SYSTEM_UI_FLAG_HIDE_NAVIGATION into
     * the decor flags, keeping the other bits.
     */
    public final void hideNavigationBars() {
        if (!this.navigationBarHidden) {
            this.navigationBarHidden = true;

            if (this.resumed) {
                Window window = this.getWindow();

                if (window != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        applyInsetsVisibility(window,
                                WindowInsets.Type.navigationBars(),
                                true);
                    } else {
                        View decorView = window.getDecorView();
                        int uiVisibility = decorView.getSystemUiVisibility();
                        int hideNavigation = uiVisibility
                                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;

                        decorView.setSystemUiVisibility(hideNavigation);
                    }
                }
            }
        }
    }

    /**
     * Same pattern as setNavigationBarColor, applied to the status bar icon appearance and to the
     * status inset tint.
     */
    public final void setStatusBarColor(Integer color) {
        if (!Objects.equals(this.lightStatusBarColor, color)) {
            this.lightStatusBarColor = color;

            if (this.resumed) {
                Window window = this.getWindow();

                if (window != null) {
                    setLightStatusBarAppearance(color, window);
                }

                final var layoutBinding = this.layoutBinding;

                if (layoutBinding != null) {
                    updateInsetColors(this, layoutBinding);
                }
            }
        }
    }

    /**
     * Like setNavigationBarContrast, this only reaches the window on API 29 and above.
     */
    public final void setStatusBarContrast(boolean contrast) {
        if (this.statusBarContrast != contrast) {
            this.statusBarContrast = contrast;

            if (this.resumed) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    var window = this.getWindow();

                    if (window != null) {
                        window.setStatusBarContrastEnforced(contrast);
                    }
                }
            }
        }
    }

    /**
     * Below API 30, SYSTEM_UI_FLAG_FULLSCREEN is set or cleared with bit operations. Example:
     * flags 0x0 with hidden true become 0x4, and hidden false clears only that bit, leaving the
     * others as they were.
     */
    public final void setStatusBarsHidden(boolean hidden) {
        if (this.statusBarsHidden != hidden) {
            this.statusBarsHidden = hidden;

            if (this.resumed) {
                Window window = this.getWindow();

                if (window != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        applyInsetsVisibility(window,
                                WindowInsets.Type.statusBars(),
                                hidden);
                    } else {
                        View decorView = window.getDecorView();
                        int uiVisibility = decorView.getSystemUiVisibility();

                        decorView.setSystemUiVisibility(hidden
                                ? uiVisibility | View.SYSTEM_UI_FLAG_FULLSCREEN
                                : uiVisibility & ~View.SYSTEM_UI_FLAG_FULLSCREEN);
                    }
                }
            }
        }
    }

    /**
     * The change applies at once only while resumed; updateWindowFlags combines this flag with
     * orientationHold.
     */
    public final void setKeepScreenOn(boolean keepScreenOn) {
        if (this.keepScreenOn != keepScreenOn) {
            this.keepScreenOn = keepScreenOn;

            if (this.resumed) {
                var window = this.getWindow();

                if (window != null) {
                    updateWindowFlags(this, window);
                }
            }
        }
    }

    /**
     * A one-way switch. API 27 and above use setShowWhenLocked; older levels add
     * FLAG_SHOW_WHEN_LOCKED, and below API 26 also FLAG_DISMISS_KEYGUARD.
     */
    public final void showOverLockScreen() {
        if (!this.showOverLockScreen) {
            this.showOverLockScreen = true;

            if (this.resumed) {
                var window = this.getWindow();

                if (window != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                        this.setShowWhenLocked(true);
                    } else {
                        window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                            window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
                        }
                    }
                }
            }
        }
    }

    /**
     * The two branches differ only in the log line. The dispatcher then invokes the most recently
     * added enabled callback, which may be backHandler, or its fallback when none is enabled.
     */
    public final void handleBackPressed(boolean forwarded) {
        if (forwarded) {
            Logger2.log(this, "Forwarding back button pressed.");
        } else {
            Logger2.log(this, "Simulating back button pressed.");
        }

        this.getOnBackPressedDispatcher().onBackPressed();
    }

    /**
     * Logs when the instance is finalized, then defers to the superclass finalize.
     */
    @Override
    public void finalize() throws Throwable {
        Logger2.log(this, "Finalized.");
        super.finalize();
    }

    /**
     * Tracks orientation changes delivered to this instance. Example: stored 1 (portrait) and new
     * 2 (landscape) store 2 first, then call onOrientationChanged(2, 1); an unchanged value calls
     * nothing.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        int newOrientation = newConfig.orientation;

        if (this.orientation != newOrientation) {
            var oldOrientation = this.orientation;

            this.orientation = newOrientation;

            this.onOrientationChanged(this.orientation, oldOrientation);
        }
    }

    /**
     * Order matters here. The back handler is registered first, density overrides are applied
     * before any view is inflated, the orientation is requested, and then the frame is inflated,
     * bound and set as the content view before setupLayout runs.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger2.log(this, String.format(Locale.US,
                "onCreate [state = '%s']", savedInstanceState));

        super.onCreate(savedInstanceState);

        this.created = true;

        Logger2.log(this, "Setting up back button handler.");

        this.backHandler = this.createBackHandler();

        // Passing the activity as LifecycleOwner ties the callback to its lifecycle, so the
        // dispatcher uses it only while the activity is started and removes it on destroy.
        this.getOnBackPressedDispatcher().addCallback(this, this.backHandler);

        var featureFlag = FeatureFlags.current;

        if (featureFlag != null) {
            // Only the listed feature values override density; any other value, or a null feature,
            // leaves the system metrics untouched. Example: ALMER_ARC sets density to 2.5, so 16dp
            // becomes 40 pixels.
            Float density = switch (featureFlag) {
                case ALMER_ARC, ALMER_ARC_V1, ALMER_ARC_V2 -> 2.5f;
                case VUZIX_BLADE2 -> 1.0f;
                default -> null;
            };

            if (density != null) {
                Logger2.log(this, String.format(Locale.US,
                        "Overriding display metrics. [density = '%g']", density));

                // The DisplayMetrics object is changed in place. scaledDensity gets the same
                // value, so sp and dp sizes scale alike.
                DisplayMetrics metrics = this.getResources().getDisplayMetrics();

                metrics.density = density;
                metrics.scaledDensity = density;
            }
        }

        if (!shouldApplyOrientation()) {
            this.applyRequestedOrientation();
        }

        Utilities.ifNotNull(this.getWindow(), new MultiRoleHandler(13), null);

        // The frame is inflated without a parent, then checked view by view. The first lookup that
        // returns null leaves its ID in id and drops through to the exception below.
        View view = this.getLayoutInflater().inflate(R.layout.activity_base, null, false);
        int id;

        // Each lookup also assigns its ID to id, so the error message names exactly the view that
        // was missing.
        View bottomEdge = ViewFinder.find(view, id = R.id.bottom_edge);

        if (bottomEdge != null) {
            View bottomLeftCorner = ViewFinder.find(view,
                    id = R.id.bottom_left_corner);

            if (bottomLeftCorner != null) {
                View bottomRightCorner = ViewFinder.find(view,
                        id = R.id.bottom_right_corner);

                if (bottomRightCorner != null) {
                    FrameLayout contentLayout = (FrameLayout) ViewFinder.find(view,
                            id = R.id.content_layout);

                    if (contentLayout != null) {
                        View leftEdge = ViewFinder.find(view,
                                id = R.id.left_edge);

                        if (leftEdge != null) {
                            View rightEdge = ViewFinder.find(view,
                                    id = R.id.right_edge);

                            if (rightEdge != null) {
                                View topEdge = ViewFinder.find(view,
                                        id = R.id.top_edge);

                                if (topEdge != null) {
                                    View topLeftCorner = ViewFinder.find(view,
                                            id = R.id.top_left_corner);

                                    if (topLeftCorner != null) {
                                        View topRightCorner = ViewFinder.find(view,
                                                id = R.id.top_right_corner);

                                        if (topRightCorner != null) {
                                             // The root is cast to ConstraintLayout and
                                             // content_layout to FrameLayout, so a layout with
                                             // other view types fails with ClassCastException
                                             // instead of the missing-view error.
                                             this.layoutBinding = new ActivityLayoutBinding(
                                                     (ConstraintLayout) view,
                                                     bottomEdge,
                                                     bottomLeftCorner,
                                                     bottomRightCorner,
                                                     contentLayout,
                                                     leftEdge,
                                                     rightEdge,
                                                     topEdge,
                                                     topLeftCorner,
                                                     topRightCorner);

                                            this.setContentView(this.layoutBinding.getRoot());

                                            // setupLayout reads layoutBinding, so it must run
                                            // after the assignment; the return that follows skips
                                            // the error path.
                                            this.setupLayout();

                                            return;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // Reached only when a lookup returned null. getResourceName gives the package:type/name
        // form of that ID.
        String missingId = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    /**
     * Teardown order: the back handler is removed from the dispatcher, then the insets listener is
     * detached from the root view while the binding still exists, and only then is the binding
     * dropped, since detaching needs its root.
     */
    @Override
    public void onDestroy() {
        Logger2.log(this, "onDestroy");

        var backHandler = this.getBackHandler();

        if (backHandler != null) {
            Logger2.log(this, "Tearing down back button handler.");

            backHandler.remove();

            this.backHandler = null;
        }

        if (this.insetsListener != null) {
            Logger2.log(this, "Tearing down window insets listener.");

            this.insetsListener = null;

            final var layoutBinding = this.layoutBinding;

            if (layoutBinding != null) {
                ViewCompat.setOnApplyWindowInsetsListener(layoutBinding.getRoot(), null);
            }
        }

        this.layoutBinding = null;

        this.created = false;

        // Restores the starting value of the flag; when it was false, this schedules a
        // WeakTaskRunnable as setBackButtonEnabled does for any re-enable.
        this.setBackButtonEnabled(true);

        super.onDestroy();
    }

    @Override
    public void onPause() {
        Logger2.log(this, "onPause");

        // Cleared before super so that setters called during or after the pause only store their
        // values and leave the window alone.
        this.resumed = false;

        super.onPause();
    }

    @Override
    public void onRestart() {
        Logger2.log(this, "onRestart");

        this.restarted = true;

        super.onRestart();
    }

    @Override
    public void onResume() {
        Logger2.log(this, "onResume");

        super.onResume();

        // Set after super, then the cached insets and every stored window setting are pushed
        // again, covering changes made while the activity was not resumed.
        this.resumed = true;

        this.reapplyInsets();
        this.applyWindowStyle();
    }

    @Override
    public void onStart() {
        Logger2.log(this, "onStart");
        super.onStart();

        // Must be true before refreshLayoutIfReady, which checks it.
        this.started = true;

        this.refreshLayoutIfReady();
    }

    @Override
    public void onStop() {
        Logger2.log(this, "onStop");

        this.restarted = false;
        this.started = false;

        super.onStop();
    }

    /**
     * Final; reapplies the stored window style each time focus is gained, while losing focus
     * changes nothing.
     */
    @Override
    public final void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        if (hasFocus) {
            this.applyWindowStyle();
        }
    }

    /**
     * Example: 2 gives Landscape, and 3, which has no case here, gives Unsupported (3).
     */
    public static String orientationName(int orientation) {
        switch (orientation) {
            case Configuration.ORIENTATION_UNDEFINED:
                return "Undefined";
            case Configuration.ORIENTATION_LANDSCAPE:
                return "Landscape";
            case Configuration.ORIENTATION_PORTRAIT:
                return "Portrait";
        }

        return String.format(Locale.US,
                "Unsupported (%d)", orientation);
    }

    /**
     * Runs only through Utilities.ifNotNull on the binding, which is null before onCreate builds
     * it and after onDestroy drops it; the activity, a constant and the insets go to a
     * CompositeBlock.
     */
    public final void applyInsetsPadding(Insets insets) {
        Utilities.ifNotNull(this.layoutBinding, new CompositeBlock(this, 26, insets), null);
    }

    /**
     * Uses Window.getInsetsController, which exists from API 30; each caller in this class checks
     * for API 30 (R) before calling.
     */
    public static void applyInsetsVisibility(
            Window window,
            int types,
            boolean hidden
    ) {
        Utilities.ifNotNull(window.getInsetsController(),
                new SystemBarsVisibilityHandler(hidden, types), null);
    }

    // Stores the insets reported by the window and reapplies them if any of them changed.
    public static void onWindowInsetsChanged(WindowInsetsCompat windowInsets, BaseActivity activity) {
        // Cutout and keyboard use getInsets, which gives zero for types that are not visible;
        // navigation and status use getInsetsIgnoringVisibility, so a hidden bar still reports its
        // size. The masks match the logged kinds in WindowInsetsCompat.Type: 128 cutout, 8 IME, 2
        // navigation bars, 1 status bars.
        Insets cutoutInsets = windowInsets.getInsets(128);
        Insets keyboardInsets = windowInsets.getInsets(8);
        Insets navigationInsets = windowInsets.getInsetsIgnoringVisibility(2);
        Insets statusInsets = windowInsets.getInsetsIgnoringVisibility(1);
        // All four kinds are compared and stored before a single reapplyInsets, so several changes
        // in one report cause only one reapply.
        boolean changed = false;

        if (!activity.cutoutInsets.equals(cutoutInsets)) {
            activity.cutoutInsets = cutoutInsets;
            Logger2.log(activity, String.format(Locale.US,
                    "Window display cutout insets changed. [insets = '%s']",
                    formatInsets(cutoutInsets)));
            changed = true;
        }

        if (!activity.keyboardInsets.equals(keyboardInsets)) {
            activity.keyboardInsets = keyboardInsets;
            Logger2.log(activity, String.format(Locale.US,
                    "Window keyboard insets changed. [insets = '%s']",
                    formatInsets(keyboardInsets)));
            changed = true;
        }

        if (!activity.navigationInsets.equals(navigationInsets)) {
            activity.navigationInsets = navigationInsets;
            Logger2.log(activity, String.format(Locale.US,
                    "Window navigation bar insets changed. [insets = '%s']",
                    formatInsets(navigationInsets)));
            changed = true;
        }

        if (!activity.statusInsets.equals(statusInsets)) {
            activity.statusInsets = statusInsets;
            Logger2.log(activity, String.format(Locale.US,
                    "Window status bar insets changed. [insets = '%s']",
                    formatInsets(statusInsets)));
            changed = true;
        }

        if (changed) {
            activity.reapplyInsets();
        }
    }

    /**
     * Tints in the order cutout, navigation, status, so a side covered by more than one kind ends
     * up with the later colour. Example: a bottom navigation inset with a null colour paints the
     * bottom edge and both bottom corners 0xFF000000.
     */
    public static void updateInsetColors(
            BaseActivity activity,
            ActivityLayoutBinding binding
    ) {
        tintInsetViews(binding,
                activity.cutoutInsets,
                false,
                activity.cutoutColor != null
                        ? activity.cutoutColor : 0xFF000000);

        tintInsetViews(binding,
                activity.navigationInsets,
                false,
                activity.navigationBarColor != null
                        ? activity.navigationBarColor : 0xFF000000);

        tintInsetViews(binding,
                activity.statusInsets,
                true,
                activity.lightStatusBarColor != null
                        ? activity.lightStatusBarColor : 0xFF000000);
    }

    /**
     * Example: keepScreenOn true with no hold adds FLAG_KEEP_SCREEN_ON and asks for
     * turn-screen-on; both false clear both. API 27 and above use setTurnScreenOn in place of the
     * window flag.
     */
    public static void updateWindowFlags(BaseActivity activity, Window window) {
        var preventPowerSaving = false;

        if (activity.orientationHold || activity.keepScreenOn) {
            preventPowerSaving = true;
        }

        if (preventPowerSaving) {
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            activity.setTurnScreenOn(preventPowerSaving);
        } else if (preventPowerSaving) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        }
    }

    /**
     * Prints sides in the order top, left, bottom, right. Example: Insets.of(0, 24, 0, 48) prints
     * { T:24 - L:0 - B:48 - R:0 }.
     */
    public static String formatInsets(Insets insets) {
        return String.format(Locale.US,
                "{ T:%s - L:%s - B:%s - R:%s }",
                insets.top,
                insets.left,
                insets.bottom,
                insets.right);
    }

    /**
     * When ColorUtils.isDark is false for the colour, the light navigation appearance is set;
     * otherwise it is cleared, and null counts as black. API 30 and above change only that bit
     * through the controller's mask, API 26 to 29 edit the decor flag, and lower levels are left
     * unchanged.
     */
    public static void setLightNavigationBarAppearance(
            Integer color,
            Window window
    ) {
        final boolean isDarkNavigationBar = ColorUtils.isDark(color == null
                ? 0xFF000000 : color.intValue());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            WindowInsetsController insetsController = window.getInsetsController();

            if (insetsController != null) {
                insetsController.setSystemBarsAppearance(!isDarkNavigationBar
                                ? WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS : 0,
                        WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS);
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            View decorView = window.getDecorView();
            int systemUiVisibility = decorView.getSystemUiVisibility();

            if (!isDarkNavigationBar) {
                systemUiVisibility |= View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
            } else {
                systemUiVisibility &= ~View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
            }

            decorView.setSystemUiVisibility(systemUiVisibility);
        }
    }

    /**
     * Same rule as setLightNavigationBarAppearance, applied to the status bar appearance bit.
     */
    public static void setLightStatusBarAppearance(
            Integer color,
            Window window
    ) {
        final boolean isDarkStatusBar = ColorUtils.isDark(color == null
                ? 0xFF000000 : color.intValue());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            WindowInsetsController insetsController = window.getInsetsController();

            if (insetsController != null) {
                insetsController.setSystemBarsAppearance(!isDarkStatusBar
                                ? WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS : 0,
                        WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS);
            }
        } else {
            View decorView = window.getDecorView();
            int systemUiVisibility = decorView.getSystemUiVisibility();

            if (!isDarkStatusBar) {
                systemUiVisibility |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                systemUiVisibility &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }

            decorView.setSystemUiVisibility(systemUiVisibility);
        }
    }

    // Paints the edge views covered by the insets; corners are painted too unless edgesOnly is set.
    public static void tintInsetViews(
            ActivityLayoutBinding binding,
            Insets insets,
            boolean edgesOnly,
            int color
    ) {
        // A side is painted only when its inset is above zero; sides at zero keep whatever colour
        // they had before. Example: top 24 with edgesOnly true paints only topEdge.
        if (insets.bottom > 0) {
            binding.bottomEdge.setBackgroundColor(color);

            if (!edgesOnly) {
                binding.bottomLeftCorner.setBackgroundColor(color);
                binding.bottomRightCorner.setBackgroundColor(color);
            }
        }

        if (insets.left > 0) {
            binding.leftEdge.setBackgroundColor(color);

            if (!edgesOnly) {
                binding.bottomLeftCorner.setBackgroundColor(color);
                binding.topLeftCorner.setBackgroundColor(color);
            }
        }

        if (insets.right > 0) {
            binding.rightEdge.setBackgroundColor(color);

            if (!edgesOnly) {
                binding.bottomRightCorner.setBackgroundColor(color);
                binding.topRightCorner.setBackgroundColor(color);
            }
        }

        if (insets.top > 0) {
            binding.topEdge.setBackgroundColor(color);

            if (!edgesOnly) {
                binding.topLeftCorner.setBackgroundColor(color);
                binding.topRightCorner.setBackgroundColor(color);
            }
        }
    }

    /**
     * Pushes the cached insets through applyLayoutInsets and the four hooks in a fixed order,
     * always unrestricted, then re-tints the edges. It is called from onResume and whenever
     * onWindowInsetsChanged sees a change.
     */
    public final void reapplyInsets() {
        this.applyLayoutInsets();
        this.applyCutoutInsets(this.cutoutInsets, false);
        this.applyKeyboardInsets(this.keyboardInsets, false);
        this.applyNavigationInsets(this.navigationInsets, false);
        this.applyStatusInsets(statusInsets, false);

        final var layoutBinding = this.layoutBinding;

        if (layoutBinding != null) {
            updateInsetColors(this,layoutBinding);
        }
    }

    /**
     * Clears the flag before updateLayout, so a call made again from inside updateLayout finds it
     * false and does not run updateLayout a second time.
     */
    public final void refreshLayoutIfReady() {
        if (this.backButtonEnabled && this.started) {
            this.setBackButtonEnabled(false);

            this.updateLayout();
        }
    }

    /**
     * Makes the same choice as setOrientationLocked, but without the change check; called in
     * onCreate and after a hold is released.
     */
    public final void applyRequestedOrientation() {
        this.setRequestedOrientation(this.orientationLocked
                ? ActivityInfo.SCREEN_ORIENTATION_LOCKED
                : this.getDefaultOrientation());
    }

    /**
     * Replays every stored window setting in turn: navigation appearance, contrast and visibility;
     * then the same for the status bar; then appearance, screen-on flags and lock-screen display.
     * Unlike the one-way setters, it also clears flags when a stored value is false.
     */
    public final void applyWindowStyle() {
        final var navigationBarColor = this.navigationBarColor;
        var window = this.getWindow();

        if (window != null) {
            setLightNavigationBarAppearance(navigationBarColor, window);
        }

        final var navigationBarContrast = this.navigationBarContrast;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            var window2 = this.getWindow();

            if (window2 != null) {
                window2.setNavigationBarContrastEnforced(navigationBarContrast);
            }
        }

        final var navigationBarHidden = this.navigationBarHidden;
        var window3 = this.getWindow();

        if (window3 != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                applyInsetsVisibility(window3,
                        WindowInsets.Type.navigationBars(),
                        navigationBarHidden);
            } else {
                View decorView = window3.getDecorView();
                int uiVisibility = decorView.getSystemUiVisibility();

                decorView.setSystemUiVisibility(navigationBarHidden
                        ? uiVisibility | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        : uiVisibility & ~View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            }
        }

        final var lightStatusBarColor = this.lightStatusBarColor;
        var window5 = this.getWindow();

        if (window5 != null) {
            setLightStatusBarAppearance(lightStatusBarColor, window5);
        }

        final var statusBarContrast = this.statusBarContrast;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            var window6 = this.getWindow();

            if (window6 != null) {
                window6.setStatusBarContrastEnforced(statusBarContrast);
            }
        }

        final var statusBarsHidden = this.statusBarsHidden;
        var window7 = this.getWindow();

        if (window7 != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                applyInsetsVisibility(window7,
                        WindowInsets.Type.statusBars(),
                        statusBarsHidden);
            } else {
                View decorView = window7.getDecorView();
                int uiVisibility = decorView.getSystemUiVisibility();

                decorView.setSystemUiVisibility(statusBarsHidden
                        ? uiVisibility | View.SYSTEM_UI_FLAG_FULLSCREEN
                        : uiVisibility & ~View.SYSTEM_UI_FLAG_FULLSCREEN);
            }
        }

        // Handed to WindowAppearanceHandler after setLightStatusBarAppearance has already run, so
        // whatever that handler applies to the window comes last.
        final var lightStatusBars = this.lightStatusBars;

        Utilities.ifNotNull(this.getWindow(), new WindowAppearanceHandler(lightStatusBars), null);

        var window9 = this.getWindow();

        if (window9 != null) {
            updateWindowFlags(this, window9);
        }

        // Unlike showOverLockScreen(), this path also clears the lock-screen flags when the stored
        // value is false.
        final var showOverLockScreen = this.showOverLockScreen;
        var window10 = this.getWindow();

        if (window10 != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                this.setShowWhenLocked(showOverLockScreen);
            } else {
                if (showOverLockScreen) {
                    window10.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
                } else {
                    window10.clearFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
                }

                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    if (showOverLockScreen) {
                        window10.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
                    } else {
                        window10.clearFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
                    }
                }
            }
        }
    }

}
