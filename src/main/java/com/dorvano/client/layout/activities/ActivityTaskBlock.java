/*
 * Runs one of six tasks chosen by type when b is invoked, with target and arg cast per case. Types
 * 0, 4 and the default only post a runnable to the UI thread, and type 1 applies a persistence
 * update and logs a skin notification. Type 2 picks and tints the drawer item's icon, and type 3
 * passes a weakly held drawer activity to Utilities.ifLet before running a given Runnable.
 */
package com.dorvano.client.layout.activities;

import app.bridge.FlagOption;
import logformat.LogConcat;
import app.dispatch.LogTagSupplier;
import appbar.DrawerItem;
import util.DrawableUtils;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;

import com.dorvano.client.R;
import com.dorvano.client.layout.FragmentStackController;
import com.dorvano.client.layout.ThemeManager;
import com.dorvano.client.layout.fragments.common.SettingsFragment;
import com.dorvano.data.Expert;
import com.dorvano.persistence.PersistenceManager;
import com.dorvano.persistence.PersistenceStore;
import com.jackfelle.jfkit.data.Blocks;
import com.jackfelle.jfkit.utilities.Utilities;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.Locale;

/**
 * Block that performs one of several activity tasks, selected by its type.
 */
public final class ActivityTaskBlock implements Blocks.Block {

    /**
     * Second operand, by type: a SettingsFragment, a company code, a DrawerItem, a Runnable or an
     * Expert.
     */
    public final Object arg;
    /**
     * First operand, by type: an activity, a LogTagSupplier or a WeakReference to a
     * BaseDrawerActivity.
     */
    public final Object target;
    public final int type;

    public ActivityTaskBlock(Object target, int type, Object arg) {
        this.type = type;
        this.target = target;
        this.arg = arg;
    }

    @Override
    public final void b() {
        switch (type) {
            case 0: {
                CustomerActivity activity = (CustomerActivity) target;
                SettingsFragment fragment = (SettingsFragment) arg;
                int number = CustomerActivity.NONE;
                // LoadingRunnable type 0 skips a null fragment, so a missing SettingsFragment is
                // tolerated here.
                activity.runOnUiThread(new LoadingRunnable(fragment, 0));
                break;
            }
            case 1: {
                LogTagSupplier logTag = (LogTagSupplier) target;
                String companyCode = (String) arg;
                int number = CustomerActivity.NONE;
                int mode = PersistenceStore.NONE;
                PersistenceManager.applyUpdate(new FlagOption(false, 14));
                Locale locale = Locale.US;
                LogConcat.info("Notified skin installed. [companyCode = '", companyCode, "']", logTag);
                break;
            }
            case 2: {
                BaseDrawerActivity activity2 = (BaseDrawerActivity) target;
                DrawerItem item = (DrawerItem) arg;
                boolean isTopBarDark = activity2.isTopBarDark();
                ThemeManager themeManager = ThemeManager.getInstance();
                FragmentStackController stack = activity2.fragmentStack;
                if (stack.getStack().size() == 1) {
                    /* Root of the stack: tinted menu icon */
                    Drawable icon = null;
                    // The operator icon is tried when the top bar is dark or expert mode is
                    // active; a null result, or the other condition, falls through to the customer
                    // icon, and if that is also null the item is given a null icon.
                    if (isTopBarDark || PersistenceStore.isExpertModeActive()) {
                        icon = DrawableUtils.getDrawable(activity2, R.drawable.layout_navigation_menu_operator, true);
                    }
                    if (icon == null) {
                        icon = DrawableUtils.getDrawable(activity2, R.drawable.layout_navigation_menu_customer, true);
                    }
                    if (icon != null) {
                        // mutate gives this drawable its own state, so the colour filter does not
                        // tint other drawables loaded from the same resource.
                        icon.mutate();
                        int tint = themeManager.getTint(activity2, isTopBarDark);
                        icon.setColorFilter(tint, PorterDuff.Mode.SRC_IN);
                    }
                    item.setIcon(icon);
                } else {
                    // Any stack size other than one, including an empty stack, takes its icon
                    // directly from ThemeManager.
                    Drawable icon2 = themeManager.getIcon(activity2, isTopBarDark);
                    item.setIcon(icon2);
                }
                break;
            }
            case 3: {
                Reference<?> reference = (WeakReference<?>) target;
                Runnable runnable = (Runnable) arg;
                // reference.get may be null once the activity is collected; runnable.run is still
                // called after ifLet either way.
                Utilities.ifLet((BaseDrawerActivity) reference.get(), new ActivityDispatchBlock(22), null);
                runnable.run();
                break;
            }
            case 4: {
                ExpertActivity activity3 = (ExpertActivity) target;
                Expert expert = (Expert) arg;
                int number = ExpertActivity.RESULT_NONE;
                activity3.runOnUiThread(new ExpertSessionRunnable(activity3, expert, 1));
                break;
            }
            default: {
                ExpertActivity activity4 = (ExpertActivity) target;
                SettingsFragment fragment2 = (SettingsFragment) arg;
                int number = ExpertActivity.RESULT_NONE;
                // LoadingRunnable type 1 does not null-check, so arg must be a non-null fragment
                // here.
                activity4.runOnUiThread(new LoadingRunnable(fragment2, 1));
                break;
            }
        }
    }

}
