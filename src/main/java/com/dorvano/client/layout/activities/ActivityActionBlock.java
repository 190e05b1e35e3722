/*
 * Serves as whichever callback type the caller needs, from one discriminator kind and one payload
 * extra: a CameraX image analyzer, a source listener, and several jfkit block shapes. a_5 and i
 * switch on kind to decide how to cast extra and the argument and what to do. e, f, analyze and
 * onSourceReady ignore kind and use extra directly. The creator must pair kind and the extra type
 * with the interface the block is handed to, because a mismatched cast only fails when the
 * callback runs.
 */
package com.dorvano.client.layout.activities;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.EditText;

import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageProxy;

import com.dorvano.client.R;
import com.dorvano.client.application.AppDelegate;
import com.dorvano.client.layout.fragments.customer.CustomerWebHomeFragment;
import com.dorvano.core.managers.CustomerCoreManager;
import com.dorvano.core.managers.ExpertCoreManager;
import com.dorvano.data.ExpertRecord;
import com.dorvano.data.Workflow;
import com.dorvano.data.WorkflowExecution;
import com.jackfelle.jfkit.data.Blocks;
import com.jackfelle.jfkit.utilities.BaseObserver;
import com.jackfelle.jfkit.utilities.Utilities;

import app.dispatch.LogTagSupplier;
import app.dispatch.Logger2;

import java.util.Locale;

import app.tasks.ConnectionEvent;
import app.tasks.SourceListener;

/**
 * Designated class isolating generic block type inner classes
 * of the activities.
 */

public final class ActivityActionBlock
        implements ImageAnalysis.Analyzer,
        SourceListener, Blocks.BlockWithArray,
        Utilities.IfLetBlock, Blocks.SuccessBlock,
        Blocks.FailureBlock, Blocks.BlockWithBoolean,
        Blocks.BlockWithObject, BaseObserver.ExecutionBlock
{

    /**
     * Extra associated with the block.
     */
    public final Object extra;

    /**
     * Discriminator.
     */
    public final int kind;

    /**
     * Designated constructor.
     */
    public ActivityActionBlock(final int kind, final Object extra) {

        // Only a_5 and i read kind. A kind with no case of its own falls to their defaults, which
        // expect a Uri.Builder in a_5 and an ExpertImageGalleryActivity in i.
        this.kind = kind;
        this.extra = extra;
    }

    @Override
    public void a_5(Object obj) {

        switch (this.kind) {

            case 3: {
                final Location location = (Location) this.extra;
                final CustomerWebHomeFragment fragment = (CustomerWebHomeFragment) obj;
                int requestCode = CustomerActivity.REQUEST_CODE;
                // Sends the location to the web page as a script call. The latitude is signed with
                // four decimals and the longitude signed with three, each padded to seven
                // characters, then a slash: latitude 48.8566 and longitude 2.3522 give '+48.8566
                // +2.352/'. A null location sends an empty argument, so the page still gets the
                // call.
                fragment.injectScript("ACTYObjSetGPS('" + (location == null ? ""
                        : String.format(Locale.US, "%+7.4f%+7.3f/", Double.valueOf(location.getLatitude()),
                        Double.valueOf(location.getLongitude()))) + "');");
                break;
            }
            case 4: {
                final Intent intent = (Intent) this.extra;
                final String token = (String) obj;
                int requestCode = CustomerActivity.REQUEST_CODE;
                // Stores the token under PushToken, the extra that the default case later copies
                // into the pushtoken query parameter.
                intent.putExtra("PushToken", token);
                break;
            }
            case 8: {
                final boolean[] executed = (boolean[]) this.extra;
                final Blocks.Block block = (Blocks.Block) obj;
                // The one-element array is shared by every block built around it. Locking on it
                // makes the check and set atomic, so block.b() runs at most once across them even
                // if callbacks race.
                synchronized (executed) {
                    if (!executed[0]) {
                        executed[0] = true;
                        block.b();
                    }
                }
                break;
            }
            case 9: {
                final WorkflowExecution execution = (WorkflowExecution) this.extra;
                final CustomerActivity activity = (CustomerActivity) obj;
                int requestCode = CustomerActivity.REQUEST_CODE;
                // A submitted execution is only reported to the user. Otherwise a workflows token
                // is requested for its id, with CustomerActionBlock kind 3 on success and
                // CustomerActivityCallback kind 10 on failure.
                if (execution.isSubmitted) {
                    Logger2.logWarning(activity, "Workflow execution has already been submitted.");
                    activity.showMessage(R.string.chat_message_error_workflow_execution_already_submitted);
                } else {
                    final String executionId = execution.executionId;
                    final CustomerCoreManager manager = CustomerCoreManager.getInstance();
                    manager.requestWorkflowsToken(new Blocks.Completion<>(new CustomerActionBlock(3, activity, execution, executionId),
                            new CustomerActivityCallback(activity, 10)), manager.getWorkflowsJwtToken(), executionId);
                }
                break;
            }
            case 10: {
                final Workflow workflow = (Workflow) this.extra;
                final CustomerActivity activity = (CustomerActivity) obj;
                int requestCode = CustomerActivity.REQUEST_CODE;
                final String workflowId = workflow.workflowId;
                final CustomerCoreManager manager = CustomerCoreManager.getInstance();
                // Requests a company token for the workflow with the current workflows JWT.
                // Success goes to WorkflowCheckBlock and failure to CustomerActivityCallback kind
                // 11.
                manager.requestCompanyToken(new Blocks.Completion<>(new WorkflowCheckBlock(activity, workflowId, 0),
                        new CustomerActivityCallback(activity, 11)), manager.getWorkflowsJwtToken(), workflowId);
                break;
            }
            case 11: {
                final ExpertRecord record = (ExpertRecord) this.extra;
                final ExpertActivity activity = (ExpertActivity) obj;
                // Kinds 11 and 12 do no work here: they post an ActivityDispatchRunnable of kind 9
                // or 11, carrying their payload, to the UI thread.
                activity.runOnUiThread(new ActivityDispatchRunnable(activity, record, 9));
                break;
            }
            case 12: {
                final ExpertCoreManager manager = (ExpertCoreManager) this.extra;
                final ExpertActivity activity = (ExpertActivity) obj;
                activity.runOnUiThread(new ActivityDispatchRunnable(activity, manager, 11));
                break;
            }
            default: {
                // Default extends the launch URI from intent extras. A missing or empty UriPath,
                // token or customer code adds nothing. AutologonEnabled counts as true when
                // absent, so for UriPath 'home' and token 'abc' alone the builder gains path home
                // and the query autologon=true&pushtoken=abc.
                final Uri.Builder builder = (Uri.Builder) this.extra;
                final Intent intent = (Intent) obj;
                String tag = WebExpertLauncherActivity.TAG;
                final String uriPath = intent.getStringExtra("UriPath");
                if (!TextUtils.isEmpty(uriPath)) {
                    builder.appendPath(uriPath);
                }
                if (intent.getBooleanExtra("AutologonEnabled", true)) {
                    builder.appendQueryParameter("autologon", "true");
                }
                final String pushToken = intent.getStringExtra("PushToken");
                if (!TextUtils.isEmpty(pushToken)) {
                    builder.appendQueryParameter("pushtoken", pushToken);
                }
                final String ringingCustomerCode = intent.getStringExtra("RingingCustomerCode");
                if (!TextUtils.isEmpty(ringingCustomerCode)) {
                    builder.appendQueryParameter("ringingcustomercode", ringingCustomerCode);
                }
            }
        }
    }

    @Override
    public void e(Object[] obj) {

        // Takes the first EditText's text, trims it and hands it to the wrapped block, so the
        // array must hold at least one field.
        final Blocks.BlockWithObject _this = (Blocks.BlockWithObject) this.extra;
        final EditText[] texts = (EditText[]) obj;
        int requestCode = CustomerActivity.REQUEST_CODE;
        _this.a_5(texts[0].getText().toString().trim());
    }

    @Override
    public void f(boolean yes) {

        final String extra = (String) this.extra;
        int requestCode = CustomerActivity.REQUEST_CODE;
        final Blocks.SimpleCompletion completion = new Blocks.SimpleCompletion((Blocks.FailureBlock) new ActivityDispatchBlock(5));
        // extra is the phone number. True places the call at once with ACTION_CALL, false opens
        // the dialer with ACTION_DIAL, and in both cases a failure reaches ActivityDispatchBlock
        // kind 5.
        if (yes) {
            AppDelegate.getInstance().callPhoneNumber("android.intent.action.CALL", extra, completion);
            return;
        }
        AppDelegate.getInstance().callPhoneNumber("android.intent.action.DIAL", extra, completion);
    }

    @Override
    public void i(Throwable throwable) {

        // Kind 13 and the default both log and then post a DeferredAction (its download-failure toast) on the UI thread: 3 for
        // ExpertFullScreenImageGalleryActivity, 4 for ExpertImageGalleryActivity.
        switch (this.kind) {

            // Kind 5 runs the wrapped block on any failure and discards the throwable; kind 6 only
            // logs.
            case 5: {
                final Blocks.Block _this = (Blocks.Block) this.extra;
                int requestCode = CustomerActivity.REQUEST_CODE;
                _this.b();
                break;
            }
            case 6: {
                final LogTagSupplier _this = (LogTagSupplier) this.extra;
                int requestCode = CustomerActivity.REQUEST_CODE;
                Logger2.logError(_this, "Failed to notify skin installed.");
                break;
            }
            case 13: {
                final Activity _this = (ExpertFullScreenImageGalleryActivity) this.extra;
                String tag = ExpertFullScreenImageGalleryActivity.TAG;
                Logger2.logError(_this, "Failed to download image.");
                _this.runOnUiThread(new DeferredAction(3, _this));
                break;
            }
            default: {
                final Activity _this = (ExpertImageGalleryActivity) this.extra;
                String tag = ExpertImageGalleryActivity.TAG;
                Logger2.logError(_this, "Failed to download image.");
                _this.runOnUiThread(new DeferredAction(4, _this));
            }
        }
    }

    @Override
    public void analyze(ImageProxy image) {

        final ScannerActivity _this = (ScannerActivity) this.extra;
        // Every CameraX frame goes to the scanner activity's static analyzeImage.
        ScannerActivity.analyzeImage(_this, image);
    }

    @Override
    public void onSourceReady(ConnectionEvent connectionEvent) {

        final ImageProxy _this = (ImageProxy) this.extra;
        // Closing the ImageProxy hands the frame back to CameraX, which sends the analyzer no more
        // frames until it is closed.
        _this.close();
    }
}
