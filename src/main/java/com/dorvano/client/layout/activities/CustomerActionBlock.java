/*
 * Bundles several unrelated callbacks into one class: the kind field picks the behaviour, and arg1
 * to arg3 hold captured values whose types depend on that kind. a_5 switches on kind to handle
 * workflow access, queue PIN validation and its error dialog, workflow permissions, saving a
 * session code and storing downloaded images. build, e, f and g each read one fixed layout of the
 * arguments. Blocks chain through this class: e creates a kind 4 block around the entered text,
 * and kind 7 creates a kind 8 block whose ResultBlock, Agreement and ServiceBlock layout is the
 * one f reads. Building a block with the wrong argument types for its kind makes its casts throw
 * ClassCastException.
 */
package com.dorvano.client.layout.activities;

import alerts.AlertConfig;
import alerts.DialogBuilderSource;
import alerts.OptionsAlertConfig;


import app.dispatch.LogTagSupplier;
import app.dispatch.Logger2;

import com.dorvano.client.dependencies.webrtc.activities.CallbackTask;
import com.dorvano.core.managers.CompletionFailureBlock;
import com.dorvano.core.managers.CustomerCoreManager;
import com.dorvano.core.managers.ExpertCoreManager;
import com.dorvano.core.managers.ResultBlock;
import com.dorvano.core.managers.ServiceBlock;
import com.dorvano.data.AssistanceStarted;
import com.dorvano.data.Company;
import com.dorvano.data.Expert;
import com.dorvano.data.LocaleInfo;
import com.dorvano.data.SessionCode;
import com.dorvano.data.WorkflowExecution;
import com.dorvano.network.data.customer.AssistanceValidateQueuePINError;
import com.dorvano.network.socket.SocketDataSource;
import com.dorvano.persistence.ImageStore;
import com.dorvano.persistence.PersistenceManager;
import com.dorvano.persistence.PersistenceStore;
import com.dorvano.client.R;
import com.jackfelle.jfkit.data.Blocks;
import com.jackfelle.jfkit.data.Image;
import com.jackfelle.jfkit.utilities.Utilities;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.EditText;

import dialogs.AlertTask;
import dialogs.DialogButton;
import dialogs.DialogOption;
import dialogs.Dialogs;

import com.dorvano.network.errors.ErrorCode;
import com.dorvano.network.errors.ErrorFactory;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;

import agreements.Agreement;

import app.chat.requests.CustomerNetworkManager;
import network.ValidateQueuePinOperation;
import text.Strings2;

public final class CustomerActionBlock implements Blocks.SimpleCompletionBlock, DialogBuilderSource, Blocks.BlockWithArray, Blocks.SuccessBlock, Utilities.IfLetBlock, Blocks.BlockWithBoolean {

	/**
	 * Selects the branch in a_5. build, e, f and g never read it and assume their own argument
	 * layout.
	 */
	public final int kind;
	/**
	 * Captured values whose meaning and type depend on kind, as cast at the top of each branch.
	 */
	public final Object arg1;
	public final Object arg2;
	public final Object arg3;

	public CustomerActionBlock(int kind, Object arg1, Object arg2, Object arg3) {
		this.kind = kind;
		this.arg1 = arg1;
		this.arg2 = arg2;
		this.arg3 = arg3;
	}

	@Override
	public void a_5(Object o) {
		// The callback argument o also changes meaning per kind: a Boolean for 3, the activity for
		// 4 and 5, an execution identifier for 6, an Agreement for 7, an AssistanceStarted for 9,
		// and an Image for 10 and the default.
		switch (this.kind) {
			case 3: {
				var execution = (WorkflowExecution) this.arg2;
				var replacementValue = (String) this.arg3;
				var activity = (CustomerActivity) this.arg1;

				// True means the workflow execution exists, and only then is access requested.
				boolean arg1 = ((Boolean) o).booleanValue();

				int integer3IfLetDefaultValue_ = CustomerActivity.NONE;
				if (arg1) {
					CustomerCoreManager manager = CustomerCoreManager.getInstance();

					var workflowsServerIdentifier = execution.executionId;
					Blocks.Completion completionBlock = new Blocks.Completion(
						new WorkflowCheckBlock(activity, replacementValue, 1),
						new CustomerActivityCallback(activity, 13)
					);

					// Access is requested with the manager's current workflows JWT token and the
					// execution's id. The outcome is delivered through the completion built just
					// above.
					manager.requestWorkflowsAccess(completionBlock, manager.getWorkflowsJwtToken(), workflowsServerIdentifier);
				} else {
					Logger2.logError(activity, "Workflow execution doesn't exist.");

					// When the execution is missing, the user sees the workflow-not-found chat
					// message rather than a failure that only shows up in the log.
					activity.postWithPriority(R.string.chat_message_error_workflow_execution_not_found);
				}
				break;
			}
			case 4: {
				var company = (Company) this.arg1;
				var varargs = (EditText[]) this.arg2;
				var astop = (String) this.arg3;
				var activity = (CustomerActivity) o;

				var integer3IfLetDefaultValue = CustomerActivity.NONE;

				// Only the first field of the array is read. Its text is trimmed, so a PIN made
				// only of spaces counts as empty.
				var obj = varargs[0];
				var editText = obj.getText();
				var queuePin = editText.toString().trim();

				// The deferred and callback tasks hold the activity weakly, so a validation that
				// finishes late does not keep the activity alive.
				var weakSelf = new WeakReference<>(activity);
				LogTagSupplier logTag = activity.getLogTag();
				var networkManager = (CustomerNetworkManager) CustomerCoreManager.getInstance().getNetworkManager();
				var companyCode = company.code;
				var completion = new Blocks.SimpleCompletion(
					new DeferredTask(logTag, astop, weakSelf, company, queuePin, 0),
					new CallbackTask(logTag, weakSelf, company, astop)
				);
				// The local checks run before any network call, with the PIN checked first. An
				// empty PIN reports MISSING_DATA even when the company code is also empty.
				if (TextUtils.isEmpty(queuePin)) {
					completion.executeWithError(ErrorFactory.create(ErrorCode.MISSING_DATA, "Missing queue PIN.", null), true);
				} else if (TextUtils.isEmpty(companyCode)) {
					completion.executeWithError(ErrorFactory.create(ErrorCode.MISSING_DATA, "Missing company code.", null), true);
				} else {
					LogTagSupplier managerLogTag = networkManager.getLogTag();
					// Validation runs on the network manager's executor. The
					// CompletionFailureBlock gets the same completion, so operation results and
					// executor failures reach the same pair of tasks.
					networkManager.getExecutor().execute(
						new ValidateQueuePinOperation(companyCode, queuePin, managerLogTag, completion),
						new CompletionFailureBlock(completion, 1)
					);
				}

				break;
			}
			case 5: {
				var company = (Company) this.arg1;
				var arg2 = (String) this.arg2;
				var arg3 = (Throwable) this.arg3;
				var activity = (CustomerActivity) o;

				var integer3IfLetDefaultValue = CustomerActivity.NONE;

				// Searches the whole cause chain of the failure for a structured queue-PIN error.
				// If none is found, the generic dialog is shown.
				var error = AssistanceValidateQueuePINError.findInCauseChain(arg3);

				var weakSelf = new WeakReference<>(activity);
				var dismissButton = new DialogButton(activity.getString(R.string.general_cancel), null);
				// Cancel has no action. Retry is given the weak activity, the company and the arg2
				// string.
				var navigationButton = new DialogButton(activity.getString(R.string.general_retry), new CustomerActionBlock2(0, weakSelf, company, arg2));

				if (error == null) {
					Dialogs.showAlert(activity.getString(R.string.av_queue_pin_error_dialog_title),
						activity.getString(R.string.av_queue_pin_error_dialog_text),
						navigationButton, null, dismissButton, 0);
				} else {
					var errorFull_ = error.detail;
					String errorMessage_guard_ = errorFull_;
					// The title falls back to the generic dialog title when the error's detail is
					// null or empty.
					String positiveButtonTitle_ = TextUtils.isEmpty(errorMessage_guard_) ? activity.getString(R.string.av_queue_pin_error_dialog_title) : errorFull_;
					var errorCode_ = error.queueId;
					// The message likewise uses queueId when it is non-empty and the generic text
					// otherwise.
					var primaryMessage = TextUtils.isEmpty(errorCode_) ? activity.getString(R.string.av_queue_pin_error_dialog_text) : errorCode_;
					var mutableMetricIdentifierList = new ArrayList<DialogOption>();
					// Each detail entry becomes a selectable option with its own title, detail and
					// a DeferredAction bound to that entry. An empty list adds no options.
					for (var action : error.details) {
						mutableMetricIdentifierList.add(new DialogOption(action.getTitle(), action.getDetail(), new DeferredAction(0, action)));
					}

					var dialogQueue = Dialogs.DEFAULT_PRIORITY;
					var builderProviderBlock = new OptionsAlertConfig(mutableMetricIdentifierList);
					builderProviderBlock.message = primaryMessage;
					builderProviderBlock.cancelButton = dismissButton;
					builderProviderBlock.otherButton = null;
					builderProviderBlock.confirmButton = navigationButton;
					builderProviderBlock.style = 0;
					builderProviderBlock.title = positiveButtonTitle_;
					var alertProvider = new AlertTask(builderProviderBlock, 0);
					// Unlike the generic branch, which calls showAlert, this alert is enqueued at
					// the default priority.
					Dialogs.enqueue(alertProvider, dialogQueue);
				}

				break;
			}
			case 6: {
				var activity = (WeakReference<CustomerActivity>) this.arg1;
				var workflowServerIdentifier = (String) this.arg2;
				var workflowJWTToken = (String) this.arg3;
				var workflowExecutionServerIdentifier = (String) o;

				var integer3IfLetDefaultValue = CustomerActivity.NONE;
				// Permissions are requested only while the activity still exists. Otherwise the
				// execution identifier is dropped.
				var strongSelf = activity.get();
				if (strongSelf != null) {
					var integer3IfLetDefaultValue_ = CustomerActivity.NONE;
					strongSelf.requestWorkflowPermissions(workflowExecutionServerIdentifier, workflowServerIdentifier, workflowJWTToken);
				}

				break;
			}
			case 7: {
				var activity = (CustomerActivity) this.arg1;
				var arg2 = (ResultBlock) this.arg2;
				var arg3 = (ServiceBlock) this.arg3;
				var arg1 = (Agreement) o;

				int integer3IfLetDefaultValue = CustomerActivity.NONE;

				// The Agreement received here travels in arg2 of the new kind 8 block, which f
				// later reads. If f gets true, the ResultBlock runs with that Agreement; if it
				// gets false, the ServiceBlock runs.
				var callback = new CustomerActionBlock(8, arg2, arg1, arg3);
				activity.requestPermissionsThen(callback);

				break;
			}
			case 9: {
				var code = (String) this.arg1;
				var codeInfo = (LocaleInfo) this.arg2;
				var weakSelf = (WeakReference<ExpertActivity>) this.arg3;
				var session = (AssistanceStarted) o;

				int noneConstant = ExpertActivity.RESULT_NONE;

				// The session code is stamped with the current time and the locale's display name,
				// then persisted as JSON before any UI work. It is therefore stored even if the
				// activity is already gone.
				var wrapper = new SessionCode(code, new Date(), codeInfo.getDisplayName());
				int status_ = PersistenceStore.NONE;
				var value = wrapper.toJsonObject();

				PersistenceManager.applyUpdate(new SocketDataSource(value, 1));

				var activity = weakSelf.get();
				if (activity != null) {
					// The UI follow-up runs on the main thread, and only while the expert activity
					// still exists.
					activity.runOnUiThread(new AccessibilityUtils(activity, session, 1));
				}

				break;
			}
			case 10: {
				var bitmaps = (Bitmap[]) this.arg1;
				var activity = (Activity) this.arg2;
				var imageIdentifier = (String) this.arg3;

				var image = (Image) o;

				String logTag = ImageEditorActivity.LOG_TAG;

				var imageData = image.getImage();
				// bitmaps is a one-slot holder shared with the caller. It receives the decoded
				// bitmap or null, and only a non-null bitmap is saved to the image store.
				bitmaps[0] = imageData;
				if (imageData == null) {
					Logger2.logTaggedError("ImageEditorActivity", "Failed to convert downloaded data to image.");
				} else {
					// Kind 10 saves under the chatO2O category, while the default branch uses
					// chat.
					ImageStore.saveBitmap(activity, imageData, imageIdentifier, "chatO2O");
				}
				break;
			}
			default: {
				// Every kind not matched above lands here. It uses the same layout as kind 10,
				// except that the activity is cast to a drawer activity.
				var bitmaps = (Bitmap[]) this.arg1;
				var activity = (BaseDrawerActivity) this.arg2;
				var imageIdentifier = (String) this.arg3;
				var image = (Image) o;

				String logTag = ImageEditorActivity.LOG_TAG;

				var imageData = image.getImage();
				bitmaps[0] = imageData;
				if (imageData == null) {
					Logger2.logTaggedError("ImageEditorActivity", "Failed to convert downloaded data to image.");
				} else {
					ImageStore.saveBitmap(activity, imageData, imageIdentifier, "chat");
				}
				break;
			}
		}
	}

	@Override
	public AlertConfig build() {
		var activity = (CustomerActivity) this.arg1;
		var arg2 = (String) this.arg2;
		var arg3 = (WeakReference<Activity>) this.arg3;

		int noneConstant = CustomerActivity.NONE;

		var alertProvider = new AlertConfig();
		alertProvider.title = activity.getString(R.string.av_queue_no_answer_error_dialog_title);
		alertProvider.message = Strings2.concat(activity.getString(R.string.av_queue_call_number), "\n", arg2);
		alertProvider.positiveButton = new DialogButton(activity.getString(R.string.general_call), new WeakActivityBlock(arg3, arg2, 0));
		alertProvider.negativeButton = new DialogButton(activity.getString(R.string.general_cancel), null);
		return alertProvider;
	}

	@Override
	public void e(Object[] o) {
		var activityHandle_arg_ = (WeakReference<CustomerActivity>) this.arg1;
		var company = (Company) this.arg2;
		var arg3 = (String) this.arg3;
		var handlers = (EditText[]) o;

		int noneConstant = CustomerActivity.NONE;

		var activityHandle_ = activityHandle_arg_.get();
		var arg3_ = new CustomerActionBlock(4, company, handlers, arg3);
		Utilities.ifLet(activityHandle_, arg3_, null);
	}

	@Override
	public void f(boolean z) {
		var arg1 = (ResultBlock) this.arg1;
		var arg2 = (Agreement) this.arg2;
		var arg3 = (ServiceBlock) this.arg3;

		int noneConstant = CustomerActivity.NONE;
		if (z) {
			arg1.a_5(arg2);
		} else {
			arg3.b();
		}
	}

	@Override
	public void g(Throwable error, boolean success) {
		var activity = (ExpertSignInActivity) this.arg1;
		var arg2 = (LogTagSupplier) this.arg2;
		var arg3 = (Expert) this.arg3;

		String operator = ExpertSignInActivity.PUSH_EXTRA_OPERATOR;
		if (success) {
			Logger2.logInfo(arg2, "Current customer signed out.");
		} else {
			Logger2.logError(arg2, "Failed to sign out current customer.");
		}

		Blocks.Completion completionBlock = new Blocks.Completion(new SignInCompletionBlock(activity), new PermissionTask(activity, arg3, 1));
		ExpertCoreManager instance = ExpertCoreManager.getInstance();
		instance.loginExpert(arg3, completionBlock);
	}
}
