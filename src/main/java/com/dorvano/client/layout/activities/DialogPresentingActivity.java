/*
 * Activity base that registers itself with DialogManager on each resume and forces landscape
 * orientation when the smart-glasses mode flag is on.
 */
package com.dorvano.client.layout.activities;

import android.content.pm.ActivityInfo;

import com.dorvano.client.application.AppGlobals;
import com.dorvano.client.layout.dialogs.DialogManager;
import com.dorvano.roots.AppActivity;

public abstract class DialogPresentingActivity extends AppActivity {
    @Override
    protected void onResume(){
        super.onResume();

        // Set after super.onResume, so dialogs go to whichever activity resumed last.
        DialogManager.setPresentingActivity(this);
    }

    @Override
    protected int getSupportedInterfaceOrientations() {
        return AppGlobals.SMARTGLASSES_MODE_ACTIVE ? ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE : super.getSupportedInterfaceOrientations();
    }
}
