package com.dorvano.client.dependencies.webrtc.activities;

import android.location.Location;

import com.dorvano.core.managers.AppLifecycleManager;
import com.dorvano.core.managers.CustomerCoreManager;
import com.dorvano.data.Customer;
import com.jackfelle.jfkit.data.Blocks;
import com.jackfelle.jfkit.utilities.Utilities;

import java.util.Date;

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
        CustomerCoreManager manager = CustomerCoreManager.getInstance();
        Customer customer = manager.getActiveCustomer();
        uploadImage("customer", customer == null ? null : customer.code, customer == null ? null : customer.webToken,
                manager.getNetworkManager(), 0,
                imageDataProvider, timestamp, location, attempts, completion);
    }
}
