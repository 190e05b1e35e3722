package com.dorvano.client.dependencies.webrtc.activities;

import android.location.Location;
import android.text.TextUtils;

import com.dorvano.assistance.speech.ResponseHandler;
import com.dorvano.core.managers.AppLifecycleManager;
import com.dorvano.core.managers.ExpertCoreManager;
import com.dorvano.data.Expert;
import com.jackfelle.jfkit.data.Blocks;
import com.jackfelle.jfkit.utilities.Utilities;

import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.Locale;

import app.chat.requests.ExpertNetworkManager;
import app.chat.requests.LocationRequestBlock;
import app.dispatch.LogTagSupplier;
import app.dispatch.Logger2;
import com.dorvano.network.errors.ErrorCode;
import com.dorvano.network.errors.ErrorFactory;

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

        LogTagSupplier logTag = new LogTagSupplier(getLogName());

        String assistanceID = getAssistanceID();
        if (assistanceID == null) {
            Logger2.error(logTag, "Failed to upload image: missing assistance ID.");
            completion.b(ErrorFactory.create(ErrorCode.MISSING_DATA, "Missing assistance ID."), true);
            return;
        }

        ExpertCoreManager manager = ExpertCoreManager.getInstance();
        Expert expert = manager.getExpert();
        if (expert == null || TextUtils.isEmpty(expert.userName) || TextUtils.isEmpty(expert.webToken)) {
            Logger2.error(logTag, "Failed to upload image: missing expert credentials.");
            completion.b(ErrorFactory.create(ErrorCode.MISSING_DATA, "Missing expert."), true);
            return;
        }

        Logger2.info(logTag, String.format(Locale.US, "Uploading image. [attempts = '%s/3']", attempts));

        WeakReference<ExpertAsCustomerAssistanceActivity> weakParent = Utilities.r(this);
        Blocks.Completion fileRequest = new Blocks.Completion<>(
                new ImageUploadSuccessBlock(logTag, completion, 1),
                new ImageUploadFailureBlock(logTag, attempts, weakParent, imageDataProvider, timestamp, location, completion, 1));

        ((ExpertNetworkManager) manager.getNetworkManager()).getExecutor()
                .enqueue(
                        new LocationRequestBlock(expert.userName, expert.webToken, assistanceID, imageDataProvider, timestamp, location, fileRequest, 1),
                        new ResponseHandler(1, fileRequest));
    }
}
