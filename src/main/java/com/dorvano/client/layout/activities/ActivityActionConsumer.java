/*
 * Runs one of a fixed set of UI actions on an activity passed to accept, with the action chosen by
 * the kind given at construction. Kinds 0 to 10 cast the target to CustomerActivity and every
 * higher value casts it to ExpertActivity, so each kind must be paired with the matching activity
 * type or the cast throws ClassCastException. Most branches take a screen from the activity's
 * screen holder and push it on that activity's fragment stack. Other branches request the camera
 * permission, refresh state, launch a session or finish the activity.
 */
package com.dorvano.client.layout.activities;

import android.app.Activity;

import com.dorvano.persistence.PersistenceManager;
import com.dorvano.persistence.PersistenceStore;

public final class ActivityActionConsumer implements app.functions.MessageConsumer {

    /**
     * Fixed for the life of the object, so one instance always performs the same action however
     * many times accept is called.
     */
    public final int kind;

    public ActivityActionConsumer(int kind) {
        this.kind = kind;
    }

    @Override
    public final void accept(Object target) {
        // No case ever falls through, because each one returns. Any kind above 15, including
        // unlisted values, lands in the final branch and treats the target as an ExpertActivity.
        switch (kind) {
            case 0:
                CustomerActivity activity = (CustomerActivity) target;
                final int NONE = CustomerActivity.NONE;
                // The task is not run here. It is wrapped in an ActivityResultBlock and handed to
                // the CAMERA permission request. Case 5 follows the same flow and differs only in
                // task code 17 instead of 18.
                CustomerActivityTask cameraTask = new CustomerActivityTask(activity, 18);
                com.dorvano.core.utilities.PermissionUtils.requestPermission(activity, "android.permission.CAMERA", new ActivityResultBlock(activity, cameraTask, 2));
                return;
            case 1:
                ((CustomerActivity) target).refreshState(false);
                return;
            case 2:
                CustomerActivity activity2 = (CustomerActivity) target;
                final int NONE2 = CustomerActivity.NONE;
                activity2.launchWebExpert(null, false);
                return;
            case 3:
                CustomerActivity activity3 = (CustomerActivity) target;
                final int NONE3 = CustomerActivity.NONE;
                com.dorvano.client.layout.fragments.common.SettingsFragment fragment = activity3.getScreens().settings.get();
                final int NONE4 = PersistenceStore.NONE;
                // The settings screen is seeded from stored preferences before it is pushed, so it
                // opens already showing the saved values. The literals passed with each key (true,
                // true, false) are the values given to getBoolean alongside the key. Case 12
                // repeats these steps for the expert activity's tab holder.
                fragment.setPrimaryEnabled(PersistenceManager.getBoolean("arcore_enabled", true));
                fragment.setTertiaryEnabled(PersistenceManager.getBoolean("settings.media_privacy_allowed", true));
                fragment.setSecondaryEnabled(PersistenceManager.getBoolean("settings.seethrough_mode_enabled", false));
                fragment.setPageUri(com.dorvano.core.managers.AppLifecycleManager.getPageUri());
                // The stored web expert flavor string is mapped to an AgreementData value, with
                // PRODUCTION passed as the second argument to fromValue.
                fragment.setEnvironment(com.dorvano.data.AgreementData.fromValue(PersistenceManager.getString("settings.web_expert_flavor"), com.dorvano.data.AgreementData.PRODUCTION));
                activity3.fragmentStack.pushFragment(fragment);
                return;
            case 4:
                CustomerActivity activity4 = (CustomerActivity) target;
                final int NONE5 = CustomerActivity.NONE;
                com.dorvano.data.Customer defaultCustomer = PersistenceStore.getDefaultCustomer();
                // With no default customer stored, this branch does nothing and no sharing screen
                // is pushed.
                if (defaultCustomer != null) {
                    com.dorvano.client.layout.fragments.customer.CustomerIdentitySharingFragment sharingFragment = activity4.getScreens().identitySharing.get();
                    String sharedText = utils.JsonUtils.stringify(utils.JsonUtils.buildJson(new com.dorvano.client.layout.fragments.customer.AccountCallback(defaultCustomer, 3)));
                    // A null result from stringify becomes an empty string, so setQrData never
                    // receives null.
                    sharingFragment.setQrData(sharedText == null ? "" : sharedText);
                    activity4.fragmentStack.pushFragment(sharingFragment);
                }
                return;
            case 5:
                CustomerActivity activity5 = (CustomerActivity) target;
                final int NONE6 = CustomerActivity.NONE;
                CustomerActivityTask task = new CustomerActivityTask(activity5, 17);
                com.dorvano.core.utilities.PermissionUtils.requestPermission(activity5, "android.permission.CAMERA", new ActivityResultBlock(activity5, task, 2));
                return;
            case 6:
                CustomerActivity activity6 = (CustomerActivity) target;
                final int NONE7 = CustomerActivity.NONE;
                com.dorvano.client.layout.fragments.common.WebViewFragment webFragment = activity6.getScreens().secondWebView.get();
                com.dorvano.client.layout.FragmentStackController stack = activity6.fragmentStack;
                // The containment check stops the same fragment instance from being pushed twice.
                // refreshTopFragment runs on both paths, so a page already on the stack is still
                // refreshed. Cases 7, 13 and 14 use the same pattern.
                if (!stack.containsFragment(webFragment)) {
                    stack.pushFragment(webFragment);
                }
                stack.refreshTopFragment();
                return;
            case 7:
                CustomerActivity activity7 = (CustomerActivity) target;
                final int NONE8 = CustomerActivity.NONE;
                com.dorvano.client.layout.fragments.common.WebViewFragment supportFragment = activity7.getScreens().firstWebView.get();
                com.dorvano.client.layout.FragmentStackController stack2 = activity7.fragmentStack;
                if (!stack2.containsFragment(supportFragment)) {
                    stack2.pushFragment(supportFragment);
                }
                stack2.refreshTopFragment();
                return;
            case 8:
                CustomerActivity activity8 = (CustomerActivity) target;
                final int NONE9 = CustomerActivity.NONE;
                com.dorvano.client.layout.FragmentStackController stack3 = activity8.fragmentStack;
                // Unlike the first and second web views, this screen is pushed without a
                // containsFragment check, so every call pushes it again. Cases 9, 15 and 16 do the
                // same.
                stack3.pushFragment((androidx.fragment.app.Fragment) activity8.getScreens().fourthWebView.get());
                stack3.refreshTopFragment();
                return;
            case 9:
                CustomerActivity activity9 = (CustomerActivity) target;
                final int NONE10 = CustomerActivity.NONE;
                com.dorvano.client.layout.FragmentStackController stack4 = activity9.fragmentStack;
                stack4.pushFragment((androidx.fragment.app.Fragment) activity9.getScreens().thirdWebView.get());
                stack4.refreshTopFragment();
                return;
            case 10:
                CustomerActivity activity10 = (CustomerActivity) target;
                final int NONE11 = CustomerActivity.NONE;
                activity10.connectToHost(null, false, null);
                return;
            case 11:
                Activity finishingActivity = (ExpertActivity) target;
                final int RESULT_NONE = ExpertActivity.RESULT_NONE;
                // The result has to be set before finish for Android to deliver RESULT_OK to the
                // activity that started this one.
                finishingActivity.setResult(Activity.RESULT_OK);
                finishingActivity.finish();
                return;
            case 12:
                ExpertActivity expertActivity = (ExpertActivity) target;
                final int RESULT_NONE2 = ExpertActivity.RESULT_NONE;
                com.dorvano.client.layout.fragments.common.SettingsFragment expertSettings = expertActivity.tabFragments().settings.get();
                final int NONE12 = PersistenceStore.NONE;
                expertSettings.setPrimaryEnabled(PersistenceManager.getBoolean("arcore_enabled", true));
                expertSettings.setTertiaryEnabled(PersistenceManager.getBoolean("settings.media_privacy_allowed", true));
                expertSettings.setSecondaryEnabled(PersistenceManager.getBoolean("settings.seethrough_mode_enabled", false));
                expertSettings.setPageUri(com.dorvano.core.managers.AppLifecycleManager.getPageUri());
                expertSettings.setEnvironment(com.dorvano.data.AgreementData.fromValue(
                        PersistenceManager.getString("settings.web_expert_flavor"),
                        com.dorvano.data.AgreementData.PRODUCTION));
                expertActivity.fragmentStack.pushFragment(expertSettings);
                return;
            case 13:
                ExpertActivity expertActivity2 = (ExpertActivity) target;
                final int RESULT_NONE3 = ExpertActivity.RESULT_NONE;
                com.dorvano.client.layout.fragments.common.WebViewFragment webExpert = expertActivity2.tabFragments().secondWebView.get();
                com.dorvano.client.layout.FragmentStackController expertStack = expertActivity2.fragmentStack;
                if (!expertStack.containsFragment(webExpert)) {
                    expertStack.pushFragment(webExpert);
                }
                expertStack.refreshTopFragment();
                return;
            case 14:
                ExpertActivity expertActivity3 = (ExpertActivity) target;
                final int RESULT_NONE4 = ExpertActivity.RESULT_NONE;
                com.dorvano.client.layout.fragments.common.WebViewFragment supportWeb = expertActivity3.tabFragments().firstWebView.get();
                com.dorvano.client.layout.FragmentStackController supportStack = expertActivity3.fragmentStack;
                if (!supportStack.containsFragment(supportWeb)) {
                    supportStack.pushFragment(supportWeb);
                }
                supportStack.refreshTopFragment();
                return;
            case 15:
                ExpertActivity expertActivity4 = (ExpertActivity) target;
                final int RESULT_NONE5 = ExpertActivity.RESULT_NONE;
                com.dorvano.client.layout.FragmentStackController expertStack2 = expertActivity4.fragmentStack;
                expertStack2.pushFragment((androidx.fragment.app.Fragment) expertActivity4.tabFragments().fourthWebView.get());
                expertStack2.refreshTopFragment();
                return;
            case 16:
            // Kind 16 and every unlisted kind share this branch.
            default:
                ExpertActivity expertActivity5 = (ExpertActivity) target;
                final int RESULT_NONE6 = ExpertActivity.RESULT_NONE;
                com.dorvano.client.layout.FragmentStackController expertStack3 = expertActivity5.fragmentStack;
                expertStack3.pushFragment((androidx.fragment.app.Fragment) expertActivity5.tabFragments().thirdWebView.get());
                expertStack3.refreshTopFragment();
        }
    }
}
