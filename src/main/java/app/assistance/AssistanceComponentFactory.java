/*
 * Gathers several unrelated callbacks in one final class. Its only field, variant, is fixed at
 * construction and picks what k and get build. k turns variants 0 to 13 into toolbar or floating
 * buttons and any other value into a divider. get turns a few values into React view managers,
 * with a scroll view manager as the fallback. compute reads the outcome of enqueueing a crash
 * report and deletes the report file on success, and createComponent pairs the registered entries
 * with one shared registry.
 */
package app.assistance;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;


import com.dorvano.client.R;
import com.facebook.react.views.progressbar.ReactProgressBarViewManager;
import com.facebook.react.views.safeareaview.ReactSafeAreaViewManager;
import com.facebook.react.views.scroll.ReactHorizontalScrollContainerViewManager;
import com.facebook.react.views.scroll.ReactScrollViewManager;
import com.jackfelle.jfkit.layout.OptionalView;
import com.jackfelle.jfkit.utilities.Utilities;
import com.swmansion.gesturehandler.react.RNGestureHandlerButtonViewManager;
import com.swmansion.gesturehandler.react.RNGestureHandlerRootViewManager;

import app.tasks.ConnectionEvent;
import app.tasks.ResultFunction;



import components.ComponentKey;
import components.InstanceFactory;

import controls.ExposureController;

import display.ErrorDisplay;

import events.EventFilter;

import extensions.Extension;

import handlers.FailureHandler;

import java.io.File;
import java.util.Set;

import javax.inject.Provider;

import logging.CrashLogger;

import registry.EntryAggregator;
import registry.EntryRegistry;
import registry.RegisteredEntry;

import reports.CrashReport;




public final class AssistanceComponentFactory implements OptionalView.Builder, ResultFunction,
        FailureHandler, EventFilter, Extension,
        Utilities.IfLetBlock, InstanceFactory, Provider {
    /**
     * The value is stored without a range check, so a value with no matching case in k or get
     * takes that method's default branch.
     */
    public AssistanceComponentFactory(int i) {
        this.variant = i;
    }

    /**
     * The controller argument is not kept. The variant is fixed at 15, which k turns into the
     * divider button and get turns into a ReactScrollViewManager.
     */
    public AssistanceComponentFactory(ExposureController exposureController) {
        this.variant = 15;
    }

    /**
     * Returns false for every input, whatever the five arguments hold.
     */
    @Override
    public boolean handleEvent(int i, int i2, int i3, int i4, int i5) {
        return false;
    }

    @Override
    public View k(Context context) {
        // Variants 3 and 4 build floating buttons by hand and the other numbered cases use the
        // icon helper. The default, which value 15 from the second constructor also reaches,
        // builds a divider.
        switch (this.variant) {
            case 0:
                return ToolbarButtons.createToolbarButtonWithIcon(context, R.drawable.assistance_toolbar_button_drawing_tool_shape_v);
            case 1:
                return ToolbarButtons.createToolbarButtonWithIcon(context, R.drawable.assistance_toolbar_button_drawing_tool_shape_x);
            case 2:
                return ToolbarButtons.createToolbarButtonWithIcon(context, R.drawable.assistance_toolbar_button_drawing_tool_text);
            case 3:
                {
                    ImageButton createToolbarButton = ToolbarButtons.createToolbarButton(context);
                    // One dimension resource is passed for both size arguments, so the floating
                    // button takes the same value in each direction.
                    int i = R.dimen.assistance_floating_button_size;
                    ToolbarButtons.sizeButton(context, createToolbarButton, i, i);
                    createToolbarButton.setImageResource(R.drawable.assistance_floating_button_speech);
                    return createToolbarButton;
                }
            case 4:
                {
                    ImageButton createToolbarButton = ToolbarButtons.createToolbarButton(context);
                    int i = R.dimen.assistance_floating_button_size;
                    ToolbarButtons.sizeButton(context, createToolbarButton, i, i);
                    createToolbarButton.setImageResource(R.drawable.assistance_floating_button_stop);
                    return createToolbarButton;
                }
            case 5:
                return ToolbarButtons.createToolbarButtonWithIcon(context, R.drawable.assistance_toolbar_button_augmented_reality);
            case 6:
                return ToolbarButtons.createToolbarButtonWithIcon(context, R.drawable.assistance_toolbar_button_camera);
            case 7:
                return ToolbarButtons.createToolbarButtonWithIcon(context, R.drawable.assistance_toolbar_button_cancel);
            case 8:
                return ToolbarButtons.createToolbarButtonWithIcon(context, R.drawable.assistance_toolbar_button_chat_message);
            case 9:
                return ToolbarButtons.createToolbarButtonWithIcon(context, R.drawable.assistance_toolbar_button_recycle_bin);
            case 10:
                return ToolbarButtons.createToolbarButtonWithIcon(context, R.drawable.assistance_toolbar_button_take_picture);
            case 11:
                return ToolbarButtons.createToolbarButtonWithIcon(context, R.drawable.assistance_toolbar_button_torch);
            case 12:
                return ToolbarButtons.createToolbarButtonWithIcon(context, R.drawable.assistance_toolbar_button_undo);
            case 13:
                return ToolbarButtons.createToolbarButtonWithIcon(context, R.drawable.assistance_toolbar_button_zoom);
            default:
                {
                    ImageButton createToolbarButton = ToolbarButtons.createToolbarButton(context);
                    // The divider takes the divider thickness for its first size argument and the
                    // toolbar button size for its second, unlike the floating buttons above.
                    int i1 = R.dimen.assistance_toolbar_buttons_divider_thickness;
                    int i2 = R.dimen.assistance_toolbar_button_size;
                    ToolbarButtons.sizeButton(context, createToolbarButton, i1, i2);
                    createToolbarButton.setImageResource(R.drawable.assistance_toolbar_buttons_divider);
                    return createToolbarButton;
                }
        }
    }

    @Override
    public Object compute(ConnectionEvent connectionEvent) {
        boolean enqueued;
        if (connectionEvent.isSuccessful()) {
            // The cast requires the result of a successful event to be a CrashReport; any other
            // type ends the call with a ClassCastException.
            CrashReport report = (CrashReport) connectionEvent.getResult();
            CrashLogger logger = CrashLogger.shared;
            logger.debug("Crashlytics report successfully enqueued to DataTransport: " + report.id);
            File file = report.file;
            // A failed delete only logs a warning. enqueued is still set to true, because the
            // report was already accepted for sending.
            if (file.delete()) {
                logger.debug("Deleted report file: " + file.getPath());
            } else {
                logger.warn("Crashlytics could not delete report file: " + file.getPath(), null);
            }
            enqueued = true;
        } else {
            // The event's exception is passed to the warning, so its stack trace is logged with
            // it.
            Log.w("FirebaseCrashlytics", "Crashlytics report could not be enqueued to DataTransport", connectionEvent.getException());
            enqueued = false;
        }
        return enqueued;
    }

    @Override
    public void onError(Exception exc) {
    }

    @Override
    public Object get() {
        // Example: variant 27 passes the 23 and 24 checks, then 27 != 26 holds and 27 != 27 fails,
        // so a ReactProgressBarViewManager comes back. 26 gives
        // ReactHorizontalScrollContainerViewManager, 28 gives ReactSafeAreaViewManager, and any
        // other value gives ReactScrollViewManager.
        int i = this.variant;
        if (i == 23) {
            return new RNGestureHandlerRootViewManager();
        }
        if (i != 24) {
            return i != 26 ? i != 27 ? i != 28 ? new ReactScrollViewManager(null, 1, null) : new ReactSafeAreaViewManager() : new ReactProgressBarViewManager() : new ReactHorizontalScrollContainerViewManager();
        }
        return new RNGestureHandlerButtonViewManager();
    }

    @Override
    public void a_5(Object nativeDialog) {
        // The argument must be a Dialog, or the cast throws. It is dismissed only while showing, so
        // repeat calls do nothing.
        Dialog dialog = (Dialog)nativeDialog;
        if (dialog.isShowing()) {dialog.dismiss();}
    }

    @Override
    public Object createComponent(ErrorDisplay errorDisplay) {
        // Looks up the set bound to the RegisteredEntry key in the given display.
        Set set = errorDisplay.setOf(ComponentKey.of(RegisteredEntry.class));
        // The shared registry is created lazily on first use.
        EntryRegistry sharedRegistry = EntryRegistry.instance;
        if (sharedRegistry == null) {
            synchronized (EntryRegistry.class) {
                // The field is read again inside the lock, so a thread that waited while another
                // created the registry reuses that one instead of making a second.
                sharedRegistry = EntryRegistry.instance;
                if (sharedRegistry == null) {
                    sharedRegistry = new EntryRegistry(0);
                    EntryRegistry.instance = sharedRegistry;
                }
            }
        }
        // Each call returns a new aggregator, but all of them share the one registry.
        return new EntryAggregator(set, sharedRegistry);
    }

    /**
     * Set once by a constructor and read by k and get to pick a branch. Because it is final, one
     * instance always builds the same kind of object.
     */
    public final int variant;
}
