/*
 * Shows the translation settings for one chat room. On create it inflates a layout with an
 * activity indicator, sets up the top bar's navigation button, and requests the chat room info for
 * the customer code taken from the launching intent. The request's completion is built from two
 * TranslationSettingsCallback objects bound to this activity. showSettingsFragment hides the
 * indicator and places the settings fragment, and the fragment is found again by its tag so that
 * isVoIPCall can ask it whether a save is in progress. The binding field is shared by these
 * methods and is null before layout building and after onDestroy.
 */
package com.dorvano.client.layout.fragments;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.dispatch.Logger2;

import com.dorvano.client.R;
import com.dorvano.client.databinding.ActivityIndicatorBaseBinding;
import com.dorvano.client.layout.ThemeManager;
import com.dorvano.core.managers.ExpertCoreManager;
import com.dorvano.data.TranslationSettings;
import com.dorvano.roots.BaseActivity;
import com.dorvano.roots.RootViewHolder;
import com.jackfelle.jfkit.data.Blocks;
import com.jackfelle.jfkit.utilities.Utilities;

import app.chat.requests.ExpertNetworkManager;

import api.ApiProvider;

import appbar.DrawerItem;

import app.chat.expert.ExpertChatRoomTranslationSettingsFragment;
import app.chat.expert.TranslationSettingsCallback;

public class ExpertChatRoomTranslationSettingsActivity
        extends     BaseActivity
{
    /**
     * Key for the customer code, used both as the intent extra read in onCreate and as the
     * argument key handed to the settings fragment.
     */
    private static final String CUSTOMER_CODE_KEY   = "customer_code";
    /**
     * Serves as the fragment tag in the container and as the argument key for the parcelable
     * settings, so lookups and arguments must use the same value.
     */
    private static final String SETTINGS_TAG        = "settings";

    private static final String LOG_TAG             = "ExpertChatRoomTranslationSettingsActivity";

    /**
     * Set by getLayoutBuilder and cleared in onDestroy, so code that runs later must check it for
     * null.
     */
    private ActivityIndicatorBaseBinding binding;

    //
    // region
    // ======
    // BaseActivity implementation.

    @Override
    public final String getTagName()
    {
        return LOG_TAG;
    }

    @NonNull
    @Override
    public final RootViewHolder getLayoutBuilder()
    {
        // The layout is inflated without a parent and without attaching, and the holder wraps its
        // root as the screen content.
        binding = DataBindingUtil.inflate(
                getLayoutInflater(),
                R.layout.preference_activity,
                null,
                false
        );
        return new RootViewHolder(binding.getRoot());
    }

    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Passes the binding, through Utilities.ifLet, to a callback of kind 0.
        Utilities.ifLet(
                binding,
                new TranslationSettingsCallback(this, 0),
                null
        );
        // The top bar may be absent, in which case navigation setup is skipped.
        DrawerItem drawerItem = getTopBar();
        if (drawerItem != null)
        {
            drawerItem.setNavigationVisible(true);
            drawerItem.prepareHome();
            drawerItem.setNavigationIcon(
                    ThemeManager.getInstance().getNavigationIcon(
                            this,
                            false
                    )
            );
            drawerItem.prepareHomeButton();
        }

        // Fetch the translation settings and show them when available.
        ApiProvider api             = (ApiProvider) ExpertCoreManager.getInstance().getNetworkManager();
        // A missing extra yields null, which is passed on to the request and later into the
        // fragment arguments unchanged.
        String customerCode         = getIntent().getStringExtra(CUSTOMER_CODE_KEY);
        // Kinds 1 and 2 of the callback make up the two blocks of the completion, and both hold
        // this activity.
        Blocks.Completion completion = new Blocks.Completion<>(
                new TranslationSettingsCallback(this, 1),
                new TranslationSettingsCallback(this, 2)
        );
        ((ExpertNetworkManager) api).getChatRoomInfo(
                completion,
                customerCode
        );
    }

    @Override
    public final void onDestroy()
    {
        // Dropping the binding before the superclass teardown lets later callers see null instead
        // of a destroyed view tree.
        binding = null;
        super.onDestroy();
    }

    /**
     * @return Always true for this functionality.
     */
    @Override
    public final boolean onSupportNavigateUp()
    {
        // Up navigation is handled as a back press with false.
        handleBackPressed(false);
        return true;
    }

    @Override
    public final boolean isVoIPCall()
    {
        // castOrNull gives null when no fragment has the tag or it is another type, so the result
        // is false until the settings fragment exists.
        ExpertChatRoomTranslationSettingsFragment fragment = Utilities.castOrNull(
                ExpertChatRoomTranslationSettingsFragment.class,
                getSupportFragmentManager().findFragmentByTag(SETTINGS_TAG)
        );
        return fragment != null && fragment.isSaving();
    }

    // ======
    // endregion
    //
    // region
    // ======
    // Screen updates.

    public static void showSettingsFragment(ExpertChatRoomTranslationSettingsActivity activity, TranslationSettings settings)
    {
        // Skipping the indicator update when the binding is gone keeps a call after onDestroy from
        // dereferencing null.
        if (activity.binding != null)
        {
            activity.binding.activityIndicatorView.setVisibility(View.GONE);
        }
        Fragment existingFragment = activity.getSupportFragmentManager()
                .findFragmentByTag(SETTINGS_TAG);
        // Only the first call adds the fragment; a repeat, for example a second settings result,
        // logs a warning and leaves the displayed fragment and its settings untouched.
        if (existingFragment == null)
        {
            String customerCode = activity.getIntent().getStringExtra(CUSTOMER_CODE_KEY);
            Bundle bundle = new Bundle();
            bundle.putString(CUSTOMER_CODE_KEY, customerCode);
            bundle.putParcelable(SETTINGS_TAG, settings);
            ExpertChatRoomTranslationSettingsFragment fragment = new ExpertChatRoomTranslationSettingsFragment();
            fragment.setArguments(bundle);
            FragmentManager fragmentManager = activity.getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.replace(
                    R.id.pref_container,
                    fragment,
                    SETTINGS_TAG
            );
            // commitAllowingStateLoss lets the transaction run even after the activity state is
            // saved, where commit would throw; the change may then be lost on restore.
            transaction.commitAllowingStateLoss();
        }
        else
        {
            Logger2.warn(
                    LOG_TAG,
                    "Fragment on screen already"
            );
        }
    }

    // ======
    // endregion
}
