/*
 * Runs one step of the customer screen's flow, usually posted through runOnUiThread, as
 * ActivityDispatchBlock does with id 24. The two constructors pick one of two dispatch tables. The
 * two-argument one leaves info null and runs the plain switch in run. The one taking a Customer
 * sets withCustomer and routes to runWithCustomer, where the same id numbers mean customer
 * actions. Actions range from alert dialogs and toasts to permission requests, guest connections
 * and a session teardown that writes to the persistence store and the core manager.
 */
package com.dorvano.client.layout.activities;

import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.dorvano.client.R;
import com.dorvano.core.managers.CustomerCoreManager;
import com.dorvano.core.utilities.PermissionUtils;
import com.dorvano.core.utilities.UserStatus;
import com.dorvano.data.Customer;
import com.dorvano.persistence.PersistenceManager;
import com.dorvano.persistence.PersistenceStore;

import components.Component;
import app.bridge.BitrateOption;
import app.dispatch.ExpertCallbackBinder;

/**
 * Runs one of several actions on a customer activity, selected by the id given at construction.
 */
public final class CustomerActivityTask implements Runnable {
    /**
     * Selects the action, and its meaning depends on withCustomer, so the same number picks
     * different actions in the two tables.
     */
    public final int id;
    public final CustomerActivity activity;
    /**
     * The customer handed to the action, for tasks made with one.
     */
    public final Customer info;
    /**
     * Whether this task was made with a customer: its id then selects among the customer actions,
     * and any value outside 0 to 6 shows the validation alert.
     */
    private final boolean withCustomer;

    public CustomerActivityTask(CustomerActivity customerActivity, int id) {
        this.id = id;
        this.activity = customerActivity;
        this.info = null;
        this.withCustomer = false;
    }

    /**
     * mode is stored in the same id field that the two-argument constructor fills.
     */
    public CustomerActivityTask(CustomerActivity activity, Customer info, int mode) {
        this.id = mode;
        this.activity = activity;
        this.info = info;
        this.withCustomer = true;
    }

    private void runWithCustomer() {
        switch (id) {
            case 0:
                CustomerActivity.showConnectingMessage(activity, info);
                break;
            case 1:
                // Runs only when no join is underway, and the flag is set before connectWhenReady,
                // so a second run during the join does nothing.
                if (!activity.isJoinInProgress()) {
                    activity.setJoinInProgress(true);
                    activity.connectWhenReady(info);
                }
                break;
            case 2:
                CustomerActivity.onSessionStateChanged(activity, info);
                break;
            // Same join-once guard as case 1.
            case 3:
                if (!activity.isJoinInProgress()) {
                    activity.setJoinInProgress(true);
                    activity.connectWhenReady(info);
                }
                break;
            case 4:
                CustomerActivity.onLoginPending(activity, info);
                break;
            case 5:
                // Unlike cases 1 and 3, connects directly with no join-in-progress check.
                activity.connectCustomer(info);
                break;
            case 6:
                CustomerActivity.handleCustomerLoad(activity, info);
                break;
            default:
                CustomerActivity.showValidationAlert(activity, info);
                break;
        }
    }

    @Override
    public final void run() {
        // The customer check comes first, since both tables share id values and only withCustomer
        // tells them apart.
        if (this.withCustomer) {
            runWithCustomer();
            return;
        }
        int id = this.id;
        CustomerActivity customerActivity = this.activity;
        switch (id) {
            case 0: {
                int i = CustomerActivity.NONE;
                // Shows a registration failure alert whose single OK button has no listener and
                // just dismisses it; case 12 shows the same title and message.
                AlertDialog.Builder builder = new AlertDialog.Builder(customerActivity);
                builder.setTitle(R.string.error_network_register_description);
                builder.setMessage(R.string.error_network_register_failure_reason);
                builder.setPositiveButton(R.string.general_ok, null);
                builder.create().show();
                return;
            }
            case 1: {
                int i = CustomerActivity.NONE;
                CustomerActivityBlock block = new CustomerActivityBlock(customerActivity, 0);
                // Asks for fine location, with the result going to an ActivityResultBlock built
                // with CustomerActivityBlock 0 and id 4.
                PermissionUtils.requestPermission(customerActivity, "android.permission.ACCESS_FINE_LOCATION", new ActivityResultBlock(customerActivity, block, 4));
                return;
            }
            case 2:
                CustomerActivity.onLaunch(customerActivity);
                return;
            case 3:
                CustomerActivity.resumeConnection(customerActivity);
                return;
            case 4: {
                int i = CustomerActivity.NONE;
                // Teardown order: clear the default company, clear the stored workflow token and
                // offline count (as the expert's resetToStart does), reset the
                // core manager's workflows count to 0, then update the activity. updateInterface runs last, so
                // it sees the cleared session and the disconnected flag.
                PersistenceStore.saveDefaultCompany(null);
                PersistenceManager.applyUpdate(new ExpertCallbackBinder(null, 29));
                PersistenceManager.applyUpdate(new BitrateOption(0, 4));
                CustomerCoreManager.getInstance().setWorkflowsCount(0);
                customerActivity.updateSession(null, false, null);
                UserStatus.setCustomerConnected(false);
                customerActivity.updateInterface();
                return;
            }
            case 5: {
                int i = CustomerActivity.NONE;
                // Clears the default customer before connecting as a guest. Cases 8 and 9 do the
                // same, while case 10 connects as a guest without clearing it.
                PersistenceStore.notifyDefaultCustomer(null);
                customerActivity.connectAsGuest();
                return;
            }
            case 6:
                CustomerActivity.restartSession(customerActivity);
                return;
            case 7: {
                int i = CustomerActivity.NONE;
                // Alert for a server host that was not validated, again with only an OK button.
                AlertDialog.Builder builder = new AlertDialog.Builder(customerActivity);
                builder.setTitle(R.string.general_error);
                builder.setMessage(R.string.error_network_server_host_failure_reason_not_validated);
                builder.setPositiveButton(R.string.general_ok, null);
                builder.create().show();
                return;
            }
            case 8: {
                int i = CustomerActivity.NONE;
                PersistenceStore.notifyDefaultCustomer(null);
                customerActivity.connectAsGuest();
                return;
            }
            case 9: {
                int i = CustomerActivity.NONE;
                PersistenceStore.notifyDefaultCustomer(null);
                customerActivity.connectAsGuest();
                return;
            }
            case 10: {
                int i = CustomerActivity.NONE;
                customerActivity.connectAsGuest();
                return;
            }
            case 11: {
                int i = CustomerActivity.NONE;
                // Same title as case 0 but with the missing-data reason as message.
                AlertDialog.Builder builder = new AlertDialog.Builder(customerActivity);
                builder.setTitle(R.string.error_network_register_description);
                builder.setMessage(R.string.error_network_register_failure_reason_missing_data);
                builder.setPositiveButton(R.string.general_ok, null);
                builder.create().show();
                return;
            }
            case 12: {
                int i = CustomerActivity.NONE;
                AlertDialog.Builder builder = new AlertDialog.Builder(customerActivity);
                builder.setTitle(R.string.error_network_register_description);
                builder.setMessage(R.string.error_network_register_failure_reason);
                builder.setPositiveButton(R.string.general_ok, null);
                builder.create().show();
                return;
            }
            case 13: {
                int i = CustomerActivity.NONE;
                // Progress is turned on here and off in case 22.
                customerActivity.updateProgress(true);
                return;
            }
            case 14: {
                int i = CustomerActivity.NONE;
                customerActivity.refreshStatus();
                return;
            }
            case 15: {
                int i = CustomerActivity.NONE;
                // Duration 1 is Toast.LENGTH_LONG.
                Toast.makeText(customerActivity, R.string.connection_in_progress, 1).show();
                return;
            }
            case 16: {
                int i = CustomerActivity.NONE;
                // Fetches the provider's default component, casts it to Component and registers it
                // as a one-element array.
                customerActivity.componentRegistry.add(new Component[]{(Component) customerActivity.getComponentProvider().defaultComponent.get()});
                return;
            }
            case 17:
                CustomerActivity.onIdentityReady(customerActivity);
                return;
            case 18:
                CustomerActivity.updateIdentity(customerActivity);
                return;
            case 19: {
                int i = CustomerActivity.NONE;
                // Case 19 passes false and case 20 passes true to updateConnectionState.
                customerActivity.updateConnectionState(false);
                return;
            }
            case 20: {
                int i = CustomerActivity.NONE;
                customerActivity.updateConnectionState(true);
                return;
            }
            case 21:
                CustomerActivity.refreshLayout(customerActivity);
                return;
            case 22: {
                int i = CustomerActivity.NONE;
                customerActivity.updateProgress(false);
                return;
            }
            case 23:
                customerActivity.onRemovePinnedFragment();
                return;
            default:
                // Any id above 23 or below 0 closes the screen, including 24, which
                // ActivityDispatchBlock case 15 posts.
                customerActivity.closeScreen();
                return;
        }
    }
}
