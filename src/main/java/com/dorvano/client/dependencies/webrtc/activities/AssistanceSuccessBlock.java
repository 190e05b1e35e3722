/*
 * Callback for ExpertAssistanceActivity whose single entry point reads the value by taskId. With 0
 * the value is the HUD fragment, whose controls are synced with the activity's audio, source,
 * overlay, freeze, sharing and recording state. With 1 the value is an Image handed to
 * AssistanceTaskRunnable2 on the UI thread. With any other id the value is the fragment, which is
 * given the time since connection.
 */
package com.dorvano.client.dependencies.webrtc.activities;

import com.dorvano.client.dependencies.webrtc.fragments.ExpertAssistanceHudFragment;
import com.dorvano.data.AssistanceStarted;
import com.jackfelle.jfkit.data.Blocks;
import com.jackfelle.jfkit.data.Image;
import com.jackfelle.jfkit.utilities.Utilities;

import java.util.Objects;

public final class AssistanceSuccessBlock implements Utilities.IfLetBlock, Blocks.SuccessBlock {

    public final int taskId;
    public final ExpertAssistanceActivity activity;

    public AssistanceSuccessBlock(ExpertAssistanceActivity activity, int taskId) {
        this.taskId = taskId;
        this.activity = activity;
    }

    @Override
    public void a_5(Object value) {
        switch (taskId) {

            case 0: {
                ExpertAssistanceHudFragment fragment = (ExpertAssistanceHudFragment) value;

                int defaultMode = ExpertAssistanceActivity.DEFAULT_MODE;
                fragment.setAudioControlHidden(!activity.isAudioEnabled());

                AssistanceStarted startedEvent = activity.getStartedEvent();
                // Video control is hidden only when a started event exists and its source is
                // exactly "Web". A null event or a null source leaves it shown.
                fragment.setVideoControlHidden(startedEvent != null && Objects.equals(startedEvent.source, "Web"));
                fragment.setOverlayHidden(activity.overlayHidden);
                fragment.setFreezeControlHidden(!activity.isFreezeApplicable());
                fragment.setSharingState(activity.isScreenSharing());
                fragment.setRecordingControlHidden(!activity.canRecord());
                break;
            }

            case 1: {
                Image image = (Image) value;

                int defaultMode = ExpertAssistanceActivity.DEFAULT_MODE;
                // Id 12 has no numbered case in AssistanceTaskRunnable2, so it reaches that
                // class's default branch, which shows the image thumbnail in the HUD.
                AssistanceTaskRunnable2 r = new AssistanceTaskRunnable2(activity, 12, image);
                activity.runOnUiThread(r);
                break;
            }

            // Wall-clock difference in milliseconds. Connected at 1000 and now at 61000 gives
            // 60000.
            default: {
                ((ExpertAssistanceHudFragment) value).setElapsedMillis(
                        System.currentTimeMillis() - ExpertAssistanceActivity.getConnectedAtMillis(activity));
            }
        }
    }
}
