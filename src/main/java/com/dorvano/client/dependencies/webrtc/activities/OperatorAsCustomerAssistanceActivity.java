/*
 * Lets an operator act as the customer side of an assistance session, using the shared operator
 * core manager as its data and network source. The manager is observed between
 * registerLifetimeListeners and unregisterLifetimeListeners, but every observer callback here is
 * empty. Image uploads check the assistance ID and the operator's user name and web token first.
 * They then go through the manager's network interface and retry on failure, up to a third
 * attempt.
 */
package com.dorvano.client.dependencies.webrtc.activities;

import com.dorvano.core.errors.ErrorCode;
import com.dorvano.core.errors.ErrorFactory;
import com.dorvano.core.managers.OperatorCoreManager;
import com.dorvano.data.ChatChannel;
import com.dorvano.data.ChatO2OMessage;
import com.dorvano.data.ChatRoomCustomerUpdate;
import com.dorvano.data.ChatRoomMessageUpdate;
import com.dorvano.data.Expert;
import com.dorvano.data.QueuedCustomer;
import com.dorvano.data.WaitingMessage;
import com.dorvano.data.old.OldOperator;
import com.dorvano.logs.Logger;
import com.jackfelle.jfkit.data.Blocks;
import com.jackfelle.jfkit.data.Strings;
import com.jackfelle.jfkit.utilities.Utilities;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Locale;

public class OperatorAsCustomerAssistanceActivity
				extends CustomerRoleAssistanceActivity<OperatorCoreManager>
				implements OperatorCoreManager.Observer {
	//region: Getters/Setters
	@Override
	protected OperatorCoreManager getCoreManager() {
		// Every call returns the same shared manager, so the observer added at registration is the
		// one removed at unregistration.
		return OperatorCoreManager.getSharedInstance();
	}
	//endregion

	//region: Lifecycle
	@Override
	protected void registerLifetimeListeners() {
		// The superclass listeners are set up first; the manager observer is added only after
		// that.
		super.registerLifetimeListeners();

		// Observe the core manager
		getCoreManager().addObserver(this);
	}

	@Override
	protected void unregisterLifetimeListeners() {
		// Mirrors registration, so the manager does not keep calling into an activity that is
		// ending.
		super.unregisterLifetimeListeners();

		// Remove observations of the core manager
		getCoreManager().removeObserver(this);
	}
	//endregion

	//region: Protected Methods
	@Override
	protected void uploadImage(final Utilities.Getter<byte[]> imageBytesGetter, final int attempt, final Blocks.Completion<String> completion) {
		// Validate parameters
		final String logTag = getLogTag();
		// Each failed check below ends the call through the completion's error path and never
		// reaches the network.
		final String assistanceID = getAssistanceID();
		if (assistanceID == null) {
			Logger.logError(logTag, "Failed to upload image: missing assistance ID.");
			completion.executeWithError(ErrorFactory.newError(ErrorCode.MISSING_DATA, "Missing assistance ID."), true);
			return;
		}

		// Validate operator information
		OldOperator operator = OldOperator.newOldOperatorFromExpert(getCoreManager().getOperator());
		if (operator == null) {
			Logger.logError(logTag, "Failed to upload image: missing operator.");
			completion.executeWithError(ErrorFactory.newError(ErrorCode.MISSING_DATA, "Missing operator."), true);
			return;
		}

		String userName = operator.getUserName();
		// The user name and the web token are checked with different string helpers.
		if (Strings.isEmptyString(userName)) {
			Logger.logError(logTag, "Failed to upload image: missing operator name.");
			completion.executeWithError(ErrorFactory.newError(ErrorCode.MISSING_DATA, "Missing operator name."), true);
			return;
		}

		String webToken = operator.getWebToken();
		if (Strings.isNullOrEmptyString(webToken)) {
			Logger.logError(logTag, "Failed to upload image: missing webToken.");
			completion.executeWithError(ErrorFactory.newError(ErrorCode.MISSING_DATA, "Missing webToken."), true);
			return;
		}

		// Upload image
		Logger.logInfo(logTag, String.format(Locale.US, "Uploading image. [attempts = '%d/%d']", attempt, 3));
		// A weak reference lets retries stop once the activity has been collected instead of
		// keeping it alive.
		final WeakReference<OperatorAsCustomerAssistanceActivity> weakThis = Utilities.weakWrapObject(this);
		getCoreManager().getNetworkInterface().uploadAssistanceImage(userName, webToken, assistanceID, imageBytesGetter,
						new Blocks.Completion<>(
										result -> {
											Logger.logInfo(logTag, String.format(Locale.US, "Image uploaded. [result = '%s']", result));
											completion.executeWithResult(result);
										},
										error -> {
											// Retry until maximum attempts have been reached
											Logger.logError(logTag, "Failed to upload the image.", error);
											// The attempt number is carried into each recursive
											// call, so a first call with attempt 1 makes at most
											// three tries (1, 2, 3). The error of the last try, or
											// of any try made after the activity is gone, goes to
											// the caller.
											if (attempt < 3) {
												OperatorAsCustomerAssistanceActivity strongThis = weakThis.get();
												if (strongThis != null) {
													Logger.logInfo(logTag, "Retrying to upload the image.");
													strongThis.uploadImage(imageBytesGetter, attempt + 1, completion);
													return;
												}
											}

											completion.executeWithError(error);
										}
						)
		);
	}
	//endregion

	//region: Observation: OperatorCoreManager
	@Override
	public void onChatChannelChanged(OperatorCoreManager sender, ChatChannel newChatChannel, ChatChannel oldChatChannel) {

	}

	@Override
	public void onChatChannelDeleted(OperatorCoreManager sender, String channelID) {

	}

	@Override
	public void onChatChannelExited(OperatorCoreManager sender, String channelID) {

	}

	@Override
	public void onChatChannelKicked(OperatorCoreManager sender, String channelID) {

	}

	@Override
	public void onChatChannelMessageReceived(OperatorCoreManager sender, ChatO2OMessage message) {

	}

	@Override
	public void onChatChannelUpdated(OperatorCoreManager sender, ChatChannel chatChannel) {

	}

	@Override
	public void onChatChannelsChanged(OperatorCoreManager sender, List<ChatChannel> newList, List<ChatChannel> oldList) {

	}

	@Override
	public void onChatRoomCustomerUpdated(OperatorCoreManager sender, ChatRoomCustomerUpdate update) {

	}

	@Override
	public void onChatRoomMessageUpdated(OperatorCoreManager sender, ChatRoomMessageUpdate update) {

	}

	@Override
	public void onChatRoomMessagesWaiting(OperatorCoreManager sender, WaitingMessage message) {

	}

	@Override
	public void onOperatorChanged(OperatorCoreManager sender, Expert newOperator, Expert oldOperator) {

	}

	@Override
	public void onQueuedCustomersUpdated(OperatorCoreManager sender, List<QueuedCustomer> newList, List<QueuedCustomer> oldList) {

	}
	//endregion
}
