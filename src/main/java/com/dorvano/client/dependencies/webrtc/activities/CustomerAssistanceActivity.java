package com.dorvano.client.dependencies.webrtc.activities;

import android.location.Location;
import android.text.TextUtils;

import com.dorvano.assistance.speech.ResponseHandler;
import com.dorvano.core.managers.AppLifecycleManager;
import com.dorvano.core.managers.CustomerCoreManager;
import com.dorvano.data.Customer;
import com.jackfelle.jfkit.data.Blocks;
import com.jackfelle.jfkit.utilities.Utilities;

import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.Locale;

import app.chat.requests.CustomerNetworkManager;
import app.chat.requests.LocationRequestBlock;
import app.dispatch.LogTagSupplier;
import app.dispatch.Logger2;
import com.dorvano.network.errors.ErrorCode;
import com.dorvano.network.errors.ErrorFactory;

/**
 * Meeting screen of the customer: the customer's camera is streamed to the expert or operator,
 * who draws on it. Pictures taken during the call are uploaded with the customer's credentials.
 */
public class CustomerAssistanceActivity extends WebRtcMeetingActivity {
    public static final int DEFAULT_MODE = 0;

    @Override
    public final AppLifecycleManager getAssistanceManager() {
        return CustomerCoreManager.getInstance();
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

        CustomerCoreManager manager = CustomerCoreManager.getInstance();
        Customer customer = manager.getActiveCustomer();
        if (customer == null || TextUtils.isEmpty(customer.code) || TextUtils.isEmpty(customer.webToken)) {
            Logger2.error(logTag, "Failed to upload image: missing customer credentials.");
            completion.b(ErrorFactory.create(ErrorCode.MISSING_DATA, "Missing customer."), true);
            return;
        }

        Logger2.info(logTag, String.format(Locale.US, "Uploading image. [attempts = '%s/3']", attempts));

        WeakReference<CustomerAssistanceActivity> weakParent = Utilities.r(this);
        Blocks.Completion fileRequest = new Blocks.Completion<>(
                new ImageUploadSuccessBlock(logTag, completion, 0),
                new ImageUploadFailureBlock(logTag, attempts, weakParent, imageDataProvider, timestamp, location, completion, 0));

        ((CustomerNetworkManager) manager.getNetworkManager()).getExecutor()
                .enqueue(
                        new LocationRequestBlock(customer.code, customer.webToken, assistanceID, imageDataProvider, timestamp, location, fileRequest, 0),
                        new ResponseHandler(1, fileRequest));
    }
}
