package com.dorvano.client.dependencies.webrtc.activities;

import android.location.Location;

import com.dorvano.core.managers.AppLifecycleManager;
import com.dorvano.core.managers.ExpertCoreManager;
import com.dorvano.data.Expert;
import com.jackfelle.jfkit.data.Blocks;
import com.jackfelle.jfkit.utilities.Utilities;

import java.util.Date;

/**
 * Meeting screen of an expert who takes the customer's side of an assistance (the expert's
 * camera is shown to the other expert). Pictures taken during the call are uploaded with the
 * expert's credentials.
 */
public class ExpertAsCustomerAssistanceActivity extends WebRtcMeetingActivity {
    public static final int DEFAULT_MODE = 0;

    @Override
    public final AppLifecycleManager getAssistanceManager() {
        return ExpertCoreManager.getInstance();
    }

    @Override
    public final void uploadImage(
            final Utilities.Getter imageDataProvider,
            final Date timestamp,
            final Location location,
            final int attempts,
            final Blocks.Completion completion) {
        ExpertCoreManager manager = ExpertCoreManager.getInstance();
        Expert expert = manager.getExpert();
        uploadImage("expert", expert == null ? null : expert.userName, expert == null ? null : expert.webToken,
                manager.getNetworkManager(), 1,
                imageDataProvider, timestamp, location, attempts, completion);
    }
}
