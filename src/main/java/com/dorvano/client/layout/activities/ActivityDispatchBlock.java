/*
 * Serves as one callback object for several callback interfaces, with the id fixed at construction
 * choosing what a_5 and j do. a_5 casts its argument to the activity, toggle or company that the
 * id expects and runs one action on it. j builds and returns an observer or component for the
 * given activity. onActivityResult, g and i ignore the id: an activity result refreshes the app
 * startup, and i shows a queued error dialog with a single OK button. Callers must pass an
 * argument of the type the id expects, or the cast throws ClassCastException.
 */
package com.dorvano.client.layout.activities;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import com.dorvano.client.R;
import com.dorvano.client.layout.fragments.expert.DispatchingBlock;
import com.dorvano.core.utilities.UserStatus;
import com.dorvano.data.Company;
import com.dorvano.data.Customer;
import com.dorvano.persistence.PersistenceManager;
import com.dorvano.persistence.PersistenceStore;
import com.dorvano.roots.ActivityRoot;
import com.dorvano.roots.AppContext;
import com.jackfelle.jfkit.core.operations.Operation;
import com.jackfelle.jfkit.data.Blocks;
import com.jackfelle.jfkit.utilities.BaseObserver;
import com.jackfelle.jfkit.utilities.ParameterizedLazy;
import com.jackfelle.jfkit.utilities.Utilities;

import alerts.ErrorDialogConfig;
import components.BaseComponent;
import components.CustomerComponent;
import components.ExpertSignInComponent;
import dialogs.DialogButton;
import dialogs.Dialogs;
import dialogs.DialogPresenter;
import startup.AppStartup;

/**
 * Shared callback whose behaviour is selected by the id given at construction.
 */
public final class ActivityDispatchBlock implements ParameterizedLazy.Builder, Utilities.IfLetBlock, Blocks.FailureBlock,
        Blocks.SuccessBlock, BaseObserver.ExecutionBlock, ActivityResultCallback<ActivityResult>, Blocks.SimpleCompletionBlock {
    /**
     * No id is listed in both switches, so whatever id a_5 or j does not list falls into that
     * method's default branch, which casts to a drawer activity or an expert activity.
     */
    public final int id;

    public ActivityDispatchBlock(int id) {
        this.id = id;
    }

    @Override
    public void a_5(Object obj) {
        // Ids missing from this switch, such as 0, 3 or 21, reach the default branch and post
        // DrawerActivityTask 0 on a BaseDrawerActivity.
        switch (this.id) {
            case 1:
                ((ScannerActivity) obj).setMessage("");
                return;
            case 2:
                ((ActivityRoot) obj).applyContrast();
                return;
            case 4:
                CustomerActivity.refreshCustomerState((CustomerActivity) obj);
                return;
            case 11: {
                Company company = (Company) obj;
                int state = PersistenceStore.NONE;
                // The company is not acted on here. A DispatchingBlock with id 12 rewrites the
                // stored default company with it, when it is that company.
                PersistenceManager.applyUpdate(new DispatchingBlock(12, company));
                return;
            }
            case 12: {
                CustomerActivity customerActivity = (CustomerActivity) obj;
                // Returns early while assistance is returning, when the company selection is not
                // marked as shown (case 13 marks it), while a reconnect is already running, or in
                // expert mode.
                if (customerActivity.isAssistanceReturning() || !CustomerActivity.isCompanySelectionShown(customerActivity) || UserStatus.isCustomerReconnecting() || PersistenceStore.isExpertModeActive()) {
                    return;
                }
                // The reconnecting flag is raised before connecting, so a second run of this
                // branch returns at the guard above instead of starting another connection.
                UserStatus.setCustomerReconnecting(true);
                Customer defaultCustomer = PersistenceStore.getDefaultCustomer();
                // With no stored default customer the activity connects as a guest; otherwise it
                // connects as that customer.
                if (defaultCustomer == null) {
                    customerActivity.connectAsGuest();
                } else {
                    customerActivity.connectAsCustomer(defaultCustomer);
                }
                return;
            }
            case 13: {
                CustomerActivity customerActivity = (CustomerActivity) obj;
                // Acts only when nothing is pending, assistance is not returning, no sign-in is
                // running, the session is not ready yet and expert mode is off.
                if (!CustomerActivity.hasPendingAction(customerActivity) && !customerActivity.isAssistanceReturning() && !CustomerActivity.isSigningIn(customerActivity) && !customerActivity.isSessionReady() && !PersistenceStore.isExpertModeActive()) {
                    // A connection still in progress is only marked for refresh. Otherwise the
                    // company selection appears once the customer is connected, and it is marked
                    // before being shown, which is the flag case 12 checks.
                    if (CustomerActivity.isConnecting(customerActivity)) {
                        CustomerActivity.markForRefresh(customerActivity);
                    } else if (UserStatus.isCustomerConnected()) {
                        CustomerActivity.markCompanySelectionShown(customerActivity);
                        customerActivity.showCompanySelection();
                    }
                    // Voice recognition is switched on whenever assistance was launched, whichever
                    // branch above ran, with CustomerActivityBlock 6 as its callback.
                    if (CustomerActivity.isAssistanceLaunched(customerActivity)) {
                        customerActivity.toggleVoiceRecognition(true, new CustomerActivityBlock(customerActivity, 6));
                    }
                }
                return;
            }
            case 14: {
                int i = CustomerActivity.NONE;
                ((CustomerActivity) obj).showSignInModeFragment();
                return;
            }
            case 15: {
                CustomerActivity customerActivity = (CustomerActivity) obj;
                // CustomerActivityTask 24 has no case of its own, so it reaches that task's
                // default branch and closes the screen on the UI thread.
                customerActivity.runOnUiThread(new CustomerActivityTask(customerActivity, 24));
                return;
            }
            case 16: {
                int i = CustomerActivity.NONE;
                ((CustomerActivity) obj).openWorkflows(null, null);
                return;
            }
            case 17:
                CustomerActivity.requestCameraPermission((CustomerActivity) obj);
                return;
            case 18: {
                CustomerActivity customerActivity = (CustomerActivity) obj;
                // The activity's customer is reset through updateCustomer with null arguments
                // before the queue join is requested; case 19 does the same before showing the
                // customer fragment.
                CustomerActivity.updateCustomer(customerActivity, null, null);
                customerActivity.onQueueJoinRequested(null);
                return;
            }
            case 19: {
                CustomerActivity customerActivity = (CustomerActivity) obj;
                CustomerActivity.updateCustomer(customerActivity, null, null);
                customerActivity.showCustomerFragment();
                return;
            }
            case 20:
                ((androidx.appcompat.app.ActionBarDrawerToggle) obj).syncState();
                return;
            case 22:
                ((BaseDrawerActivity) obj).closeDrawerIfOpen();
                return;
            case 23:
                ((BaseDrawerActivity) obj).onPreCreateContent();
                return;
            case 24:
                ((BaseDrawerActivity) obj).onPostCreateContent();
                return;
            case 25: {
                BaseDrawerActivity baseDrawerActivity = (BaseDrawerActivity) obj;
                // Posts DrawerActivityTask 1 to the UI thread; the default branch below does the
                // same with task 0.
                baseDrawerActivity.runOnUiThread(new DrawerActivityTask(baseDrawerActivity, 1));
                return;
            }
            default: {
                BaseDrawerActivity baseDrawerActivity = (BaseDrawerActivity) obj;
                baseDrawerActivity.runOnUiThread(new DrawerActivityTask(baseDrawerActivity, 0));
                return;
            }
        }
    }

    @Override
    public void onActivityResult(ActivityResult result) {
        // The result is not read, so every activity result just triggers a startup refresh.
        AppStartup.refresh();
    }

    @Override
    public void g(Throwable error, boolean succeeded) {
        int i = ExpertActivity.RESULT_NONE;
    }

    @Override
    public void i(Throwable error) {
        int i = CustomerActivity.NONE;
        // The dialog gets only a positive OK button, with the negative and neutral buttons
        // cleared, and its config is built from the error.
        DialogButton button = new DialogButton(AppContext.getContext().getString(R.string.general_ok), null);
        Operation.QueuePriority priority = Dialogs.DEFAULT_PRIORITY;
        ErrorDialogConfig config = new ErrorDialogConfig(error);
        config.negativeButton = null;
        config.positiveButton = button;
        config.neutralButton = null;
        // The presenter is enqueued at Dialogs.DEFAULT_PRIORITY rather than shown directly.
        Dialogs.enqueue(new DialogPresenter(config, 0), priority);
    }

    @Override
    public Object j(Object obj) {
        // Any id not listed, 1 or 28 for instance, builds an ExpertActivityObserver, so the caller
        // must pass an ExpertActivity then.
        switch (this.id) {
            case 0: {
                ExpertSignInActivity activity = (ExpertSignInActivity) obj;
                String operatorExtra = ExpertSignInActivity.PUSH_EXTRA_OPERATOR;
                BaseComponent component = new ExpertSignInComponent();
                // The component is attached to the activity before it is returned, so the caller
                // receives it already attached.
                component.attach(activity);
                return component;
            }
            case 3:
                return new CustomerActivityObserver((CustomerActivity) obj);
            case 6: {
                CustomerActivity customerActivity = (CustomerActivity) obj;
                int i = CustomerActivity.NONE;
                BaseComponent component = new CustomerComponent();
                component.attach(customerActivity);
                return component;
            }
            case 7:
                return new ClientObserver((CustomerActivity) obj);
            case 8:
                return new CustomerConnectObserver((CustomerActivity) obj);
            case 9:
                return new ActivityObserver((CustomerActivity) obj);
            case 10:
                return new com.dorvano.client.layout.fragments.customer.CustomerWebHost((CustomerActivity) obj);
            case 27:
                return new ExpertConnectObserver((ExpertActivity) obj);
            default:
                return new ExpertActivityObserver((ExpertActivity) obj);
        }
    }
}
