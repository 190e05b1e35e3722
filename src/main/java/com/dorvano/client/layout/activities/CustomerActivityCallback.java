/*
 * Routes the outcomes of customer-side asynchronous requests back into one CustomerActivity by
 * implementing the success, failure and completion blocks in a single class whose int tag picks
 * the branch. Successes deliver a Customer or a Location and either call the activity directly or
 * publish the customer and post a CustomerActivityTask to the UI thread. Failures log, post a chat
 * message or post a follow-up task. The completion block resets the customer connection state, and
 * the UserStatus flags and the PersistenceStore default customer are shared state written here.
 */
package com.dorvano.client.layout.activities;

import android.location.Location;

import com.dorvano.client.R;
import com.dorvano.client.dependencies.webrtc.activities.CallActivity;
import com.dorvano.core.managers.CustomerCoreManager;
import com.dorvano.core.utilities.UserStatus;
import com.dorvano.data.Customer;
import com.dorvano.persistence.PersistenceStore;
import app.dispatch.Logger2;
import com.dorvano.network.errors.ErrorCode;
import com.jackfelle.jfkit.data.Blocks;
import com.jackfelle.jfkit.data.Error;
import com.jackfelle.jfkit.utilities.Utilities;

public final class CustomerActivityCallback implements Blocks.SuccessBlock, Blocks.FailureBlock, Blocks.SimpleCompletionBlock {

    /**
     * Held strongly, unlike the weak references in ActivityConsumerRunnable and
     * ActivityStringCallback, so the activity stays reachable while this callback is pending.
     */
    public final CustomerActivity activity;
    /**
     * Matched separately in each callback method, so a value that a method doesn't list falls to
     * that method's default branch.
     */
    public final int tag;

    public CustomerActivityCallback(CustomerActivity activity, int tag) {
        super();
        this.activity = activity;
        this.tag = tag;
    }

    @Override
    public void a_5(Object object) {
        // Tag 6 expects a Location and every other tag a Customer, and a payload of the other type
        // fails the cast with ClassCastException.
        switch (tag) {
            case 0: {
                final Customer customer = (Customer) object;
                activity.connectCustomer(customer);
                break;
            }
            case 2: {
                final Customer customer = (Customer) object;
                activity.onCustomerSaved(customer);
                break;
            }
            case 4: {
                final Customer customer = (Customer) object;
                // A customer that is still validating takes the same path as tag 2 instead of
                // being connected.
                if (customer.validating) {
                    activity.onCustomerSaved(customer);
                } else {
                    // Publishes the customer, sets connected and clears connecting and
                    // reconnecting, all before the session starts and before the UI task is
                    // posted.
                    PersistenceStore.notifyDefaultCustomer(customer);
                    UserStatus.setCustomerConnected(true);
                    UserStatus.setCustomerConnecting(false);
                    UserStatus.setCustomerReconnecting(false);
                    CustomerCoreManager.getInstance().startSession(activity, null);
                    final Runnable next = new CustomerActivityTask(activity, customer, 2);
                    // runOnUiThread runs the task at once when already on the UI thread and posts
                    // it otherwise, so this callback may arrive on any thread.
                    activity.runOnUiThread(next);
                }
                break;
            }
            case 6: {
                final Location location = (Location) object;
                activity.onLocationUpdateFinished(location, null);
                break;
            }
            default: {
                // Any tag other than 0, 2, 4 and 6 lands here: the customer becomes the default
                // one and task 7 follows on the UI thread.
                final Customer customer = (Customer) object;
                PersistenceStore.notifyDefaultCustomer(customer);
                final Runnable next = new CustomerActivityTask(activity, customer, 7);
                activity.runOnUiThread(next);
                break;
            }
        }
    }

    @Override
    public void g(Throwable throwable, boolean success) {
        // Both branches do the same thing: all three status flags go false, the default customer
        // is cleared by notifying null, and the activity picks its screen. Neither the throwable
        // nor the success flag is read.
        switch (tag) {
            case 14: {
                UserStatus.setCustomerConnected(false);
                UserStatus.setCustomerConnecting(false);
                UserStatus.setCustomerReconnecting(false);
                PersistenceStore.notifyDefaultCustomer(null);
                activity.showAppropriateScreen();
                break;
            }
            default: {
                UserStatus.setCustomerConnected(false);
                UserStatus.setCustomerConnecting(false);
                UserStatus.setCustomerReconnecting(false);
                PersistenceStore.notifyDefaultCustomer(null);
                activity.showAppropriateScreen();
                break;
            }
        }
    }

    @Override
    public void i(Throwable throwable) {
        switch (tag) {
            case 1: {
                final Runnable next = new CustomerActivityTask(activity, 0);
                activity.runOnUiThread(next);
                break;
            }
            case 3: {
                activity.onConnectError(throwable, null);
                break;
            }
            case 5: {
                final Runnable next = new CustomerActivityTask(activity, 7);
                activity.runOnUiThread(next);
                break;
            }
            case 7: {
                Logger2.logError(activity, "Failed to update location.");
                final String reason;
                // Only a jfkit Error carries a domain and code, and any other throwable gets the
                // generic reason. For example, domain "location" with code 2 yields "Request not
                // authorized.", while the same domain with code 3 yields "Request failed."
                if (throwable instanceof Error) {
                    final Error error = (Error) throwable;
                    final int code = error.getCode();
                    final String domain = error.getDomain();
                    if (domain.equals(CallActivity.FEATURE_UNSUPPORTED_ERROR_DOMAIN) && code == CallActivity.FEATURE_UNSUPPORTED_ERROR_CODE) {
                        reason = "Feature not supported.";
                    } else if (domain.equals("location") && code == 2) {
                        reason = "Request not authorized.";
                    } else {
                        reason = "Request failed.";
                    }
                } else {
                    reason = "Request failed.";
                }
                activity.onLocationUpdateFinished(null, reason);
                break;
            }
            case 9: {
                // The relevant error code sits three causes deep.
                final Error level2 = Utilities.castOrNull(Error.class, throwable.getCause());
                // If any cause in the chain is absent or not an Error, castOrNull gives null and
                // the branch ends without action.
                if (level2 != null) {
                    final Error level3 = Utilities.castOrNull(Error.class, level2.getCause());
                    if (level3 != null) {
                        final Error level4 = Utilities.castOrNull(Error.class, level3.getCause());
                        if (level4 != null) {
                            final int code = level4.getCode();
                            // Only MISSING_DATA and REQUEST_FAILED lead anywhere, to tasks 11 and
                            // 12 respectively, and any other code at that depth is dropped
                            // silently.
                            if (code == ErrorCode.MISSING_DATA.getCode()) {
                                final Runnable next = new CustomerActivityTask(activity, 11);
                                activity.runOnUiThread(next);
                            } else if (code == ErrorCode.REQUEST_FAILED.getCode()) {
                                final Runnable next = new CustomerActivityTask(activity, 12);
                                activity.runOnUiThread(next);
                            }
                        }
                    }
                }
                break;
            }
            case 10: {
                Logger2.logError(activity, "Failed to check workflow execution existence.");
                activity.postWithPriority(R.string.chat_message_error_workflow_execution_resume_failed);
                break;
            }
            case 11: {
                Logger2.logError(activity, "Failed to check workflow existence.");
                activity.postWithPriority(R.string.chat_message_error_workflow_start_failed);
                break;
            }
            case 12: {
                // Only a warning is logged here; unlike tags 10, 11 and 13, no chat message is
                // posted.
                Logger2.logWarning(activity, "Failed to fetch push notifications token for embedded WebExpert.");
                break;
            }
            case 13: {
                Logger2.logError(activity, "Failed to fetch workflow execution.");
                activity.postWithPriority(R.string.chat_message_error_workflow_execution_resume_failed);
                break;
            }
            case 15: {
                Logger2.logError(activity, "Failed to get JWT token.");
                break;
            }
            default: {
                // Reached by every tag not listed above, including values such as 0 or 14 that
                // have branches only in the other methods.
                Logger2.logWarning(activity, "Failed to sign out properly.");
                break;
            }
        }
    }
}
