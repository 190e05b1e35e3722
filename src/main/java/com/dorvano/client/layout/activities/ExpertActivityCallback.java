/*
 * Routes an expert activity's callbacks. a_5 handles a fetched chat room status or a signed-in
 * expert, i turns failures into log entries or a follow-up task, and the bottom navigation
 * listener switches tabs. Each instance is tied to one ExpertActivity and one id, which picks the
 * branch in a_5 and i.
 */
package com.dorvano.client.layout.activities;

import android.view.MenuItem;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import com.dorvano.core.managers.ExpertCoreManager;
import com.dorvano.core.utilities.UserStatus;
import com.dorvano.data.ChatRoomStatus;
import com.dorvano.data.Expert;
import com.dorvano.network.socket.SocketDataSource;
import com.dorvano.persistence.PersistenceManager;
import com.dorvano.persistence.PersistenceStore;
import com.jackfelle.jfkit.data.Blocks;

import org.json.JSONObject;

import app.dispatch.Logger2;

/**
 * Success and failure callbacks of an expert activity, selected by the id given at construction.
 */
public final class ExpertActivityCallback implements Blocks.FailureBlock, Blocks.SuccessBlock, BottomNavigationView.OnNavigationItemSelectedListener {
    /**
     * In a_5, id 1 expects a ChatRoomStatus and every other id expects an Expert. In i, ids 0 and
     * 2 log info, 3 logs an error, and any other id posts ExpertActivityTask 5. As the bottom
     * navigation listener, a selected tab replaces the screen's stack with that tab.
     */
    public final int id;
    public final ExpertActivity activity;

    public ExpertActivityCallback(ExpertActivity expertActivity, int id) {
        this.id = id;
        this.activity = expertActivity;
    }

    @Override
    public void a_5(Object obj) {
        int id = this.id;
        ExpertActivity expertActivity = this.activity;
        switch (id) {
            case 1: {
                ChatRoomStatus chatRoomStatus = (ChatRoomStatus) obj;
                int i = ExpertActivity.RESULT_NONE;
                // The status is handed to ActivityDispatchRunnable 7 through runOnUiThread rather
                // than handled on the calling thread.
                expertActivity.runOnUiThread(new ActivityDispatchRunnable(expertActivity, chatRoomStatus, 7));
                return;
            }
            default: {
                Expert expert = (Expert) obj;
                int i = ExpertActivity.RESULT_NONE;
                int state = PersistenceStore.NONE;
                // The expert is stored as JSON through SocketDataSource 9. The connected,
                // connecting and reconnecting flags are then settled before startSession, so the
                // session starts with the expert already marked connected.
                JSONObject object = Expert.toJson(expert);
                PersistenceManager.applyUpdate(new SocketDataSource(object, 9));
                UserStatus.setExpertConnected(true);
                UserStatus.setExpertConnecting(false);
                UserStatus.setExpertReconnecting(false);
                ExpertCoreManager.getInstance().startSession(expertActivity, null);
                return;
            }
        }
    }

    @Override
    public void i(Throwable error) {
        int id = this.id;
        if (id == 0) {
            int i = ExpertActivity.RESULT_NONE;
            Logger2.info(this.activity, "Failed to update chat channels.");
        } else if (id == 2) {
            int i = ExpertActivity.RESULT_NONE;
            Logger2.info(this.activity, "Failed to fetch chat rooms status.");
        } else if (id != 3) {
            ExpertActivity expertActivity = this.activity;
            int i = ExpertActivity.RESULT_NONE;
            // runOnUiThread runs ExpertActivityTask 5 at once when already on the UI thread and
            // queues it otherwise.
            expertActivity.runOnUiThread(new ExpertActivityTask(expertActivity, 5));
        } else {
            int i = ExpertActivity.RESULT_NONE;
            Logger2.error(this.activity, "Failed to sign out properly.");
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Returning true tells BottomNavigationView to show the tapped item as selected.
        this.activity.selectTab(item.getItemId());
        return true;
    }
}
