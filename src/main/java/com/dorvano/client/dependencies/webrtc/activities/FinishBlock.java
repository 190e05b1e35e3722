/*
 * Tears down the RTC client and finishes a call activity, returning RESULT_OK with the given
 * intent. Type 0 treats the activity as a WebRtcMeetingActivity and unregisters the client from
 * that activity's core manager. Any other type treats it as an ExpertAssistanceActivity, uses the
 * ExpertCoreManager singleton, and also broadcasts two intents so the image gallery screens close.
 */
package com.dorvano.client.dependencies.webrtc.activities;

import android.content.Intent;

import com.dorvano.core.managers.ExpertCoreManager;
import com.jackfelle.jfkit.data.Blocks;

import app.rtc.core.RtcClient;

public final class FinishBlock implements Blocks.Block {

    public final int type;
    public final CallActivity activity;
    public final RtcClient rtcClient;
    public final Intent intent;

    public FinishBlock(CallActivity callActivity, RtcClient rtcClient, Intent intent, int type) {
        this.type = type;
        this.activity = callActivity;
        this.rtcClient = rtcClient;
        this.intent = intent;
    }

    @Override
    public final void b() {
        int type = this.type;
        Intent intent = this.intent;
        RtcClient rtcClient = this.rtcClient;
        CallActivity callActivity = this.activity;
        switch (type) {
            case 0:
                WebRtcMeetingActivity webRtcMeetingActivity = (WebRtcMeetingActivity) callActivity;
                // The client is unregistered before its executor is stopped. A null client skips
                // both steps, and only the activity's reference is cleared.
                if (rtcClient != null) {
                    webRtcMeetingActivity.getCoreManager().unregisterClient(rtcClient);
                    rtcClient.stopExecutor();
                }
                webRtcMeetingActivity.setRtcClient(null);
                // -1 is Activity.RESULT_OK, and the intent carries the result data back to the
                // caller.
                webRtcMeetingActivity.setResult(-1, intent);
                // finish() is skipped if the activity is already finishing.
                if (!webRtcMeetingActivity.isFinishing()) {
                    webRtcMeetingActivity.finish();
                    return;
                }
                return;
            default:
                ExpertAssistanceActivity expertAssistanceActivity = (ExpertAssistanceActivity) callActivity;
                if (rtcClient != null) {
                    ExpertCoreManager.getInstance().unregisterClient(rtcClient);
                    rtcClient.stopExecutor();
                }
                expertAssistanceActivity.setRtcClient(null);
                expertAssistanceActivity.setResult(-1, intent);
                expertAssistanceActivity.finish();
                String packageName = expertAssistanceActivity.getPackageName();
                Intent intent2 = new Intent("finish_image_gallery_activity");
                // setPackage limits each broadcast to receivers in this app's own package.
                intent2.setPackage(packageName);
                expertAssistanceActivity.sendBroadcast(intent2);
                Intent intent3 = new Intent("finish_image_full_gallery_activity");
                intent3.setPackage(packageName);
                expertAssistanceActivity.sendBroadcast(intent3);
                return;
        }
    }
}
