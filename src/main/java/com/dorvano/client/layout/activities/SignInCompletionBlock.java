/*
 * Finishes expert sign-in. On success it stores the expert, marks the expert connected and starts
 * the session with ExpertSignInCallback kind 0. When the completion fires, it closes the sign-in
 * screen on the UI thread.
 */
package com.dorvano.client.layout.activities;

import app.bridge.FlagOption;

import com.dorvano.core.managers.AppLifecycleManager;
import com.dorvano.core.managers.ExpertCoreManager;
import com.dorvano.core.utilities.UserStatus;
import com.dorvano.data.Expert;
import com.dorvano.network.socket.SocketDataSource;
import com.dorvano.persistence.PersistenceManager;
import com.dorvano.persistence.PersistenceStore;
import com.jackfelle.jfkit.data.Blocks;

import org.json.JSONObject;

public final class SignInCompletionBlock implements Blocks.SuccessBlock, Blocks.SimpleCompletionBlock {

    public final ExpertSignInActivity activity;

    public SignInCompletionBlock(final ExpertSignInActivity activity) {

        this.activity = activity;
    }

    @Override
    public final void a_5(final Object expert) {

        final Expert signedInExpert = (Expert) expert;
        String tag = ExpertSignInActivity.TAG;
        int version = PersistenceStore.NONE;
        final JSONObject json = Expert.toJson(signedInExpert);
        // The expert is saved as JSON and a flag is set in persistence before the status changes
        // and the session start.
        PersistenceManager.applyUpdate(new SocketDataSource(json, 9));
        PersistenceManager.applyUpdate(new FlagOption(true, 13));
        UserStatus.setExpertConnected(true);
        UserStatus.setExpertConnecting(false);
        final AppLifecycleManager manager = ExpertCoreManager.getInstance();
        final ExpertSignInActivity activity = this.activity;
        manager.startSession(activity, new ExpertSignInCallback(activity, 0));
    }

    @Override
    public final void g(final Throwable error, final boolean canceled) {

        String tag = ExpertSignInActivity.TAG;
        final ExpertSignInActivity activity = this.activity;
        // error and canceled are not inspected: every completion ends with ExpertSignInRunnable
        // kind 2, which sets RESULT_OK and finishes.
        activity.runOnUiThread(new ExpertSignInRunnable(activity, 2));
    }
}
