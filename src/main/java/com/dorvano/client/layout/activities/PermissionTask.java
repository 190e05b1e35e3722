/*
 * Bundles the permission, failure and value callbacks of the customer, expert, sign-in and gallery
 * screens into one block type. owner is usually the activity, extra is the payload, and kind picks
 * the branch. f receives a yes-or-no answer, i a failure and a_5 a value, and each method sends
 * unmatched kinds to its own default. Because the defaults differ, a kind only has meaning
 * together with the method the block is handed to: kind 13 picks the full-screen gallery in a_5
 * but falls to the assistance launch in f.
 */
package com.dorvano.client.layout.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.ImageView;

import alerts.AlertConfig;

import dialogs.DialogButton;
import dialogs.DialogPresenter;
import dialogs.Dialogs;

import com.dorvano.client.R;
import com.dorvano.client.layout.fragments.customer.DeferredRunnable;
import com.dorvano.client.workflows.LaunchParameters;
import com.dorvano.core.managers.ExpertCoreManager;
import com.dorvano.core.utilities.UserStatus;
import com.dorvano.data.ChatSession;
import com.dorvano.data.Customer;
import com.dorvano.data.Expert;
import com.dorvano.persistence.PersistenceManager;
import com.dorvano.persistence.PersistenceStore;
import com.jackfelle.jfkit.core.operations.Operation;
import com.jackfelle.jfkit.data.Blocks;
import com.jackfelle.jfkit.data.Image;
import com.jackfelle.jfkit.utilities.BaseObserver;
import com.jackfelle.jfkit.utilities.Utilities;

import startup.AppStartup;
import app.dispatch.Logger2;

import com.dorvano.network.errors.ErrorCode;

import utils.BackgroundExecutor;

import java.util.Locale;
import java.util.Map;
import java.util.Objects;

final public class PermissionTask implements Blocks.FailureBlock, Blocks.BlockWithBoolean, Blocks.BlockWithObject, BaseObserver.ExecutionBlock , Blocks.SuccessBlock {

    public final int kind;

    public final Object owner;

    public final Object extra;

    //region Initializers
    public PermissionTask(final Object owner,final Object extra ,final int kind) {

        // The constructor takes owner, extra and kind in that order, unlike ActivityActionBlock,
        // which takes kind first.
        this.kind=kind;
        this.owner= owner;
        this.extra =extra;
    }
    //endregion

    @Override
    public void f(final boolean yes) {

        switch (this.kind) {

            // Kind 2 guards a camera action. When permission is granted, the grant is logged and
            // extra runs. When it is denied, extra never runs and an error alert is queued
            // instead.
            case 2 : {

                final Context context = (CustomerActivity) this.owner;
                final Runnable runnable = (Runnable) this.extra;
                int requestCode = CustomerActivity.REQUEST_CODE;
                if (yes) {
                    final Object[] args = {"android.permission.CAMERA"};
                    int level = Logger2.level;
                    Logger2.logInfo(context, String.format(Locale.US, "%s: permission granted.", args));
                    runnable.run();
                } else {
                    Logger2.logWarningFormat(context, "%s: permission not granted.", new Object[]{"android.permission.CAMERA"});
                    final AlertConfig config = new AlertConfig();
                    config.title = context.getString(R.string.general_error);
                    config.message = context.getString(R.string.barcode_scanner_error_camera_permission_not_granted);
                    // The OK button has no action, so the alert only informs.
                    config.positiveButton = new DialogButton(context.getString(R.string.general_ok), null);
                    final Operation.QueuePriority priority = Dialogs.queuePriority;
                    // The alert is queued through Dialogs at the shared queue priority rather than
                    // shown directly.
                    Dialogs.enqueue(new DialogPresenter(config, 1), priority);
                }
                break;
            }
            case 4: {

                final CustomerActivity activity = (CustomerActivity) this.owner;
                final CustomerActivityBlock block = (CustomerActivityBlock) this.extra;
                // Kinds 4 and 6 pass the answer unchanged to static handlers on CustomerActivity.
                CustomerActivity.onActionPermissionResult(activity,block,yes);
                break;
            }
            case 6: {

                final CustomerActivity activity = (CustomerActivity) this.owner;
                final Blocks.BlockWithBoolean completion = (Blocks.BlockWithBoolean) this.extra;
                CustomerActivity.onRequiredPermissionsResult(activity,completion,yes);
                break;
            }
            case 7: {

                final CustomerActivity activity = (CustomerActivity) this.owner;
                final Intent intent = (Intent) this.extra;
                int requestCode = CustomerActivity.REQUEST_CODE;
                // A denial does nothing. On a grant, the app start is prepared before the UI
                // task and the voice input update start.
                if (yes) {
                    AppStartup.prepare();
                    activity.runOnUiThread(new CustomerActivityTask(activity, 15));
                    activity.updateVoiceInput(false, new IntentTask(activity, intent, 1));
                }
                break;
            }
            case 10: {

                final ExpertActivity activity = (ExpertActivity) this.owner;
                final ChatSession session = (ChatSession) this.extra;
                int requestCode = ExpertActivity.ASSISTANCE_REQUEST_CODE;
                // Kind 10 ignores the answer: the session goes to ActivityDispatchRunnable kind 8
                // on the UI thread whether or not permission was granted.
                activity.runOnUiThread(new ActivityDispatchRunnable(activity, session, 8));
                break;
            }
            default: {
                final ExpertActivity activity = (ExpertActivity) this.owner;
                final Intent intent = (Intent) this.extra;
                // Any other kind hands the intent and the answer to
                // ExpertActivity.launchAssistance.
                ExpertActivity.launchAssistance(activity,intent,yes);
                break;
            }
        }
    }

    @Override
    public void i(final Throwable t) {

        switch (kind) {

            case 0: {

                final ExpertSignInActivity activity = (ExpertSignInActivity) this.owner;
                final Blocks.SimpleCompletion completion = (Blocks.SimpleCompletion) this.extra;
                String tag = ExpertSignInActivity.TAG;
                Logger2.logWarning(activity, "Failed to sign out properly.");
                // Kind 0 logs the sign-out failure and still completes, passing the error along
                // with false.
                completion.executeWithError(t, false);
                break;
            }

            case 1: {

                final ExpertSignInActivity activity = (ExpertSignInActivity) this.owner;
                final Expert expert = (Expert) this.extra;
                String tag = ExpertSignInActivity.TAG;
                // Kind 1 first clears the session and both connection flags and re-enables the
                // sign-in form on the UI thread, so the form comes back whatever the error is.
                ExpertCoreManager.getInstance().resetSession();
                UserStatus.setExpertConnected(false);
                UserStatus.setExpertConnecting(false);
                activity.runOnUiThread(new ExpertSignInRunnable(activity, 3));
                // The rest walks the cause chain, and it stops silently as soon as a link is not a
                // jfkit Error. If the first cause has code SOCKET_OPEN_FAILED,
                // ActivityDispatchRunnable kind 12 with the expert is scheduled on the background
                // executor after 1000 ms. Otherwise a dialog appears only when the chain reaches a
                // fourth Error: t, cause, inner, root shows one, while a chain that ends at inner
                // shows nothing.
                final Throwable error = Utilities.castOrNull(com.jackfelle.jfkit.data.Error.class, t);
                if (error != null) {
                    final com.jackfelle.jfkit.data.Error cause = Utilities.castOrNull(com.jackfelle.jfkit.data.Error.class,
                            error.getCause());
                    if (cause != null) {
                        if (cause.getCode() == ErrorCode.SOCKET_OPEN_FAILED.b()) {
                            BackgroundExecutor.executeDelayed(new ActivityDispatchRunnable(activity, 12, expert), 1000L);
                        } else {
                            final Throwable innerCause = Utilities.castOrNull(com.jackfelle.jfkit.data.Error.class,
                                    cause.getCause());
                            if (innerCause != null) {
                                final com.jackfelle.jfkit.data.Error rootCause = Utilities.castOrNull(com.jackfelle.jfkit.data.Error.class,
                                        innerCause.getCause());
                                if (rootCause != null) {
                                    // The dialog receives both the original error and the deepest
                                    // cause found.
                                    activity.runOnUiThread(new ErrorDialogRunnable(1, activity, t, rootCause));
                                }
                            }
                        }
                    }
                }
                break;
            }
            case 3: {

                final CustomerActivity activity = (CustomerActivity) this.owner;
                final Customer customer = (Customer) this.extra;
                // Kind 3 leaves all handling to CustomerActivity.onConnectFailed.
                CustomerActivity.onConnectFailed(activity,customer,t);
                break;
            }
            default: {
                // The default does the same as kind 1 for the expert screen, with these
                // differences: it also clears the reconnecting flag, has no form to re-enable,
                // schedules ExpertReconnectTask kind 0 after 1000 ms on a socket-open failure, and
                // uses error dialog kind 0.
                final ExpertActivity activity = (ExpertActivity) this.owner;
                final Expert expert = (Expert) this.extra;
                int requestCode = ExpertActivity.ASSISTANCE_REQUEST_CODE;
                ExpertCoreManager.getInstance().resetSession();
                UserStatus.setExpertConnected(false);
                UserStatus.setExpertConnecting(false);
                UserStatus.setExpertReconnecting(false);
                final Throwable error = Utilities.castOrNull(com.jackfelle.jfkit.data.Error.class, t);
                if (error != null) {
                    final com.jackfelle.jfkit.data.Error cause = Utilities.castOrNull(com.jackfelle.jfkit.data.Error.class,
                            error.getCause());
                    if (cause != null) {
                        if (cause.getCode() == ErrorCode.SOCKET_OPEN_FAILED.b()) {
                            BackgroundExecutor.executeDelayed(new ExpertReconnectTask(activity, expert, 0), 1000L);
                        } else {
                            final Throwable innerCause = Utilities.castOrNull(com.jackfelle.jfkit.data.Error.class,
                                    cause.getCause());
                            if (innerCause != null) {
                                final com.jackfelle.jfkit.data.Error rootCause = Utilities.castOrNull(com.jackfelle.jfkit.data.Error.class,
                                        innerCause.getCause());
                                if (rootCause != null) {
                                    activity.runOnUiThread(new ErrorDialogRunnable(0, activity, t, rootCause));
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void a_5(final Object obj) {

        switch (this.kind){

            case 5: {

                final CustomerActivity activity = (CustomerActivity) this.owner;
                final LaunchParameters parameters = (LaunchParameters) this.extra;
                // Kind 5 expects obj to be a Map and passes it, with the launch parameters, to
                // onWorkflowInitialized.
                CustomerActivity.onWorkflowInitialized(activity,parameters,(Map) obj);
                break;
            }
            case 8: {

                // In kinds 8 and 9 the owner is the Customer and the activity arrives as obj, the
                // reverse of the other branches.
                final Customer customer  = (Customer) this.owner;
                final DeferredRunnable runnable = (DeferredRunnable) this.extra;
                final CustomerActivity activity = (CustomerActivity) obj;
                int requestCode = CustomerActivity.REQUEST_CODE;
                final String code = customer.code;
                int version = PersistenceStore.NONE;
                // Compares the customer's code with the persisted default_customer value, and
                // Objects.equals treats two nulls as equal. On a match the runnable runs at once.
                // Otherwise the activity switches customer first, and CustomerStepRunnable kind 2
                // carries the runnable along.
                if (Objects.equals(code, PersistenceManager.getString("default_customer"))) {
                    runnable.run();
                } else {
                    activity.switchCustomer(new CustomerStepRunnable(activity, customer, runnable, 2));
                }
                break;
            }
            case 9: {

                final Customer customer  = (Customer) this.owner;
                final DeferredRunnable runnable = (DeferredRunnable) this.extra;
                final CustomerActivity activity = (CustomerActivity) obj;
                int requestCode = CustomerActivity.REQUEST_CODE;
                // Kind 9 selects the customer without checking the stored default.
                activity.selectCustomer(customer, runnable);
                break;
            }
            case 13: {

                final Activity activity = (ExpertFullScreenImageGalleryActivity) this.owner;
                final ImageView view = (ImageView) this.extra;
                final Image image = (Image) obj;
                String tag = ExpertFullScreenImageGalleryActivity.TAG;
                // The received Image is set on the ImageView from extra on the UI thread, through
                // ImageDisplayTask kind 0 here and kind 1 in the default.
                activity.runOnUiThread(new ImageDisplayTask(view, image, 0));
                break;
            }
            default: {
                final Activity activity = (ExpertImageGalleryActivity) this.owner;
                final ImageView view = (ImageView) this.extra;
                final Image image = (Image) obj;
                String tag = ExpertImageGalleryActivity.TAG;
                activity.runOnUiThread(new ImageDisplayTask(view, image, 1));
            }
        }
    }


}
