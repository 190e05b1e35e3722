package com.dorvano.client.layout.fragments.operator;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvano.client.R;
import com.dorvano.client.application.AppDelegate;
import com.dorvano.client.application.AppGlobals;
import com.dorvano.client.layout.OnActyChatMessagesListener;
import com.dorvano.client.layout.OnActyFragmentsListener;
import com.dorvano.client.layout.activities.OperatorActivity;
import com.dorvano.client.layout.dialogs.DialogManager;
import com.dorvano.client.layout.dialogs.contents.DialogErrorContent;
import com.dorvano.client.layout.fragments.TranslationPreferenceActivity;
import com.dorvano.client.layout.fragments.customer.CustomerChatFragment;
import com.dorvano.core.managers.OperatorCoreManager;
import com.dorvano.data.ChatRoomCustomerUpdate;
import com.dorvano.data.ChatRoomMessage;
import com.dorvano.data.MessageStatus;
import com.dorvano.data.ChatRoomMessageUpdate;
import com.dorvano.data.Company;
import com.dorvano.data.Expert;
import com.dorvano.data.OperatorClientsItem;
import com.dorvano.data.SessionCode;
import com.dorvano.data.old.OldChatMessage;
import com.dorvano.logs.Logger;
import com.dorvano.network.errors.ErrorCode;
import com.dorvano.persistence.ImagesStore;
import com.dorvano.persistence.PersistenceManager;
import com.dorvano.utilities.Views;
import com.jackfelle.jfkit.core.operations.AsynchronousBlockOperation;
import com.jackfelle.jfkit.core.operations.OperationQueue;
import com.jackfelle.jfkit.data.Blocks;
import com.jackfelle.jfkit.data.Geometry;
import com.jackfelle.jfkit.data.Hook;
import com.jackfelle.jfkit.data.Images;
import com.jackfelle.jfkit.data.Strings;
import com.jackfelle.jfkit.layout.Dialogs;
import com.jackfelle.jfkit.utilities.ParameterizedLazy;
import com.jackfelle.jfkit.utilities.Utilities;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The chat fragment component that allows an operator to chat with a customer.
 */
public class OperatorChatRoomFragment extends CustomerChatFragment {

	/**
	 * A {@link com.dorvano.core.managers.OperatorCoreManager} observer implementation that allows to
	 * react to changes that occurred in the receiver.
	 */
	private static class OperatorCoreManagerObserver extends OperatorCoreManager.BaseObserver<OperatorChatRoomFragment> {
		//region Public Methods
		/**
		 * Initialize a new observer with the given {@code fragment}.
		 * @param fragment The fragment that owns the receiver.
		 */
		public OperatorCoreManagerObserver(OperatorChatRoomFragment fragment) {
			super(fragment);
		}
		//endregion

		//region Overridden Methods
		@Override
		public void onChatRoomCustomerUpdated(OperatorCoreManager sender, ChatRoomCustomerUpdate update) {
			//noinspection Convert2MethodRef
			execute((fragment) -> {
				String customerCode = update.getRoomId();
				// The manager reports updates for every chat room, so updates for other customers
				// are ignored.
				if (!Utilities.areObjectsEqual(customerCode, fragment.getCustomerCode())) { return; }


				// setCustomerOnline may touch views, so it runs on the UI thread.
				fragment.runOnUiThread(() -> { fragment.setCustomerOnline(update.isActive()); });
			});
		}

		/**
		 * Message updates are not filtered by customer. An update for a message not in this list
		 * is retried and then dropped.
		 */
		@Override
		public void onChatRoomMessageUpdated(OperatorCoreManager sender, ChatRoomMessageUpdate update) {
			//noinspection Convert2MethodRef
			execute((fragment) -> fragment.updateMessage(update));
		}
		//endregion
	}


	/**
	 * A {@link com.dorvano.client.application.AppGlobals} observer implementation that allows to
	 * react to changes that occurred in the receiver.
	 */
	private static class AppGlobalsObserver extends AppGlobals.BaseObserver<OperatorChatRoomFragment> {

		//region Public Methods
		/**
		 * Initialize a new observer with the given {@code fragment}.
		 * @param fragment The fragment that owns the receiver.
		 */
		public AppGlobalsObserver(OperatorChatRoomFragment fragment) {
			super(fragment);
		}
		//endregion

		//region Overridden Methods
		@Override
		public void onOperatorConnectedChanged(boolean isConnected) {
			// Disconnection is ignored. A reconnection re-enters the room, which covers the case
			// where onResume skipped entering because the operator was offline.
			if (!isConnected) { return; }


			execute((fragment) -> {
				if (!fragment.isResumed()) { return; }
				fragment.enterChatRoomWithID(fragment.getCustomerCode());
			});
		}

		//endregion
	}


	//region Constants
	/**
	 * The time interval in seconds between two attempts to process an incoming chat message update.
	 */
	private static final int CHAT_ROOM_MESSAGE_UPDATE_ATTEMPT_TIME_INTERVAL_IN_SECONDS = 1;

	/**
	 * The maximum amount of attempts to process an incoming chat message update, before giving up.
	 */
	private static final int CHAT_ROOM_MESSAGE_UPDATE_MAX_ATTEMPTS = 5;
	//endregion

	//region Fields
	/** The {@link com.dorvano.core.managers.OperatorCoreManager} observer that the receiver owns. */
	private final ParameterizedLazy<OperatorCoreManagerObserver, OperatorChatRoomFragment> _operatorCoreManagerObserver = ParameterizedLazy.newInstance(OperatorCoreManagerObserver::new);

	/** An {@link com.dorvano.client.application.AppGlobals} observer that the receiver owns. */
	private final ParameterizedLazy<AppGlobalsObserver, OperatorChatRoomFragment> _appGlobalsObserver = ParameterizedLazy.newInstance(AppGlobalsObserver::new);

	/** The receiver's chat message update {@link com.jackfelle.jfkit.core.operations.OperationQueue}. */
	private final OperationQueue _chatRoomMessageUpdateQueue = OperationQueue.newSerialQueue(String.format("%s.chatRoomMessageUpdateQueue", getClass().getSimpleName()));

	/** Whether the customer is online (and, hence, reachable or not). */
	private boolean _customerOnline;

	/** An interface that can be used to interact with the components that encompass the receiver. */
	private OnActyChatMessagesListener _listener;

	/** A button that allows to start an assistance session with the customer. */
	private ImageButton _startAssistanceButton;
	//endregion

	//region Private Properties
	/**
	 * Get the receiver's {@link com.dorvano.core.managers.OperatorCoreManager} observer.
	 * @return The {@link com.dorvano.core.managers.OperatorCoreManager} observer.
	 */
	public OperatorCoreManagerObserver getOperatorCoreManagerObserver() {
		return _operatorCoreManagerObserver.get(this);
	}

	/**
	 * Get the receiver's {@link com.dorvano.client.application.AppGlobals} observer.
	 * @return The {@link com.dorvano.client.application.AppGlobals} observer.
	 */
	public AppGlobalsObserver getAppGlobalsObserver() {
		return _appGlobalsObserver.get(this);
	}


	/**
	 * Get the receiver's chat message update {@link com.jackfelle.jfkit.core.operations.OperationQueue}.
	 * @return The {@link com.jackfelle.jfkit.core.operations.OperationQueue}.
	 */
	protected OperationQueue getChatRoomMessageUpdateQueue() {
		return _chatRoomMessageUpdateQueue;
	}


	/**
	 * Whether the customer is online (and, hence, reachable or not).
	 * @return {@code true} if the customer is online.
	 *         {@code false} otherwise.
	 */
	protected boolean isCustomerOnline() {
		return _customerOnline;
	}

	/**
	 * Set whether the customer is online (and, hence, reachable or not).
	 * @param isOnline {@code true} if the customer is online.
	 *                 {@code false} otherwise.
	 */
	protected void setCustomerOnline(boolean isOnline) {
		// Setting the current state again does nothing, so the layout is not refreshed needlessly.
		if (_customerOnline == isOnline) { return; }


		_customerOnline = isOnline;

		// Before the view exists, only the flag is stored; onPrepareLayout applies it later.
		if (!isViewCreated()) { return; }


		updateLayoutForCustomerState(isOnline);
	}
	//endregion

	//region Public Static Methods
	/**
	 * Initialize a new instance of the receiver with the given {@code userItem}.
	 * @param userItem The user item associated with the new instance of the receiver.
	 * @return The new {@link OperatorChatRoomFragment}.
	 */
	public static OperatorChatRoomFragment newInstance(OperatorClientsItem userItem) {
		// Initializing the fragment.
		OperatorChatRoomFragment fragment = new OperatorChatRoomFragment();


		// Building up the fragment's arguments.
		Bundle bundle = new Bundle();

		// With a null item the bundle stays empty, so the customer code and name read back as null
		// and loadMessages returns early.
		if (userItem != null) {
			bundle.putString(CUSTOMER_CODE, userItem.getClientNumericID());
			bundle.putString(CUSTOMER_NAME, userItem.getClientDisplayName());
		}
		// Arguments are always set here, so getCustomerCode and getCustomerDisplayName do not
		// throw for instances made by this factory.
		fragment.setArguments(bundle);


		// Returning the initialized fragment.
		return fragment;
	}
	//endregion

	//region Overridden Methods
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Building up the fragment's view.
		return inflater.inflate(R.layout.fragment_user_chat, container, false);
	}

	@Override
	public void onPause() {
		// Logging.
		String customerCode      = getCustomerCode();
		String chatRoomLogString = String.format(Locale.US, "roomID = '%s'", customerCode);
		String logTag            = getLogTag();

		Logger.logInfo(logTag, String.format(Locale.US, "Exiting from chat room. [%s]", chatRoomLogString));


		// Exiting from the receiver's chat room.
		Blocks.FailureBlock failureBlock = (error) -> { Logger.logError(logTag, String.format(Locale.US, "Failed to exit from chat room. [%s]", chatRoomLogString)); };
		Blocks.Block successBlock = () -> { Logger.logInfo(logTag, String.format(Locale.US, "Exited from chat room. [%s]", chatRoomLogString)); };

		// Exit is requested on every pause, paired with the enter in onResume, even if that enter
		// was skipped or never succeeded.
		OperatorCoreManager.getSharedInstance().getNetworkInterface().exitChatRoom(customerCode, new Blocks.SimpleCompletion(successBlock, failureBlock));


		// Invoking super.
		super.onPause();
	}

	@Override
	protected void onPrepareLayout(View fragmentView, Bundle savedInstanceState) {
		// Invoking super.
		super.onPrepareLayout(fragmentView, savedInstanceState);


		// Configuring the 'start assistance' button.
		_startAssistanceButton = fragmentView.findViewById(R.id.start_assistance_button);

		if (_startAssistanceButton != null) {
			_startAssistanceButton.setOnClickListener((view) -> { startAssistance(); });
		}


		// Configuring the 'translation settings' button.
		ImageButton translationSettingsButton = fragmentView.findViewById(R.id.translation_button);

		if (translationSettingsButton != null) {

			translationSettingsButton.setOnClickListener((view) -> {
				// The settings screen needs the language list. While that list is still empty, the
				// operator only gets a toast.
				if (!AppDelegate.getInstance().getLanguages().isEmpty()) {
					// Opening the translation settings once the languages are loaded.
					TranslationPreferenceActivity.startActivity(getActivity(), getCustomerCode());
				} else {
					Toast.makeText(getActivity(), R.string.operator_chat_settings_loading_languages_error, Toast.LENGTH_SHORT).show();
				}

			});
		}

		// Updating the layout.
		updateLayoutForCustomerState();

		ImageButton uploadButton = fragmentView.findViewById(R.id.upload_button);

		if (uploadButton != null){
			// The upload button is hidden in the operator chat.
			uploadButton.setVisibility(View.GONE);
		}


	}

	@Override
	public void onResume() {
		// Invoking super.
		super.onResume();


		// Entering the chat room.
		if (AppGlobals.isOperatorConnected()) {
			// When the operator is offline, the room is entered later by AppGlobalsObserver once
			// the connection comes back.
			enterChatRoomWithID(getCustomerCode());
		}
	}

	@Override
	public void onStart() {
		// Invoking super.
		super.onStart();


		// Registering to notifications.
		AppGlobals.addObserver(getAppGlobalsObserver());
		// Observers are active only between onStart and onStop. Updates arriving while stopped are
		// lost, and the room state is refreshed by the enter in onResume.
		OperatorCoreManager.getSharedInstance().addObserver(getOperatorCoreManagerObserver());
	}

	@Override
	public void onStop() {
		// Un-registering from notifications.
		AppGlobals.removeObserver(getAppGlobalsObserver());
		// Removal must pass the same observer instances that onStart added, which the lazy getters
		// return.
		OperatorCoreManager.getSharedInstance().removeObserver(getOperatorCoreManagerObserver());


		// Invoking super.
		super.onStop();
	}
	//endregion

	//region Protected Methods

	/**
	 * Keep the bottom navigation hidden while the operator mode is active.
	 */
	@Override
	protected void setVisibilityBottomNavigation(boolean doShow) {

		// The requested visibility is ignored. In operator mode the navigation is always hidden;
		// otherwise nothing changes.
		if (PersistenceManager.getSharedInstance().isOperatorModeActive()) {
			// Just hiding the bottom nav
			super.setVisibilityBottomNavigation(false);
		}

	}

	/**
	 * Intentionally empty, because all messages are already present and infinite scrolling has
	 * nothing to fetch.
	 */
	@Override
	protected void reloadMessages(boolean fetchingForInfiniteScrolling) {
		// OperatorChatRoomFragment() does not support this. Messages are
		// already stored inside and can even be a subset of the total, but
		// there's no way to increase the amount dinamically. All the messages
		// are shown all the time.
	}
	//endregion

	//region Private Methods

	/**
	 * Enter into the chat room associated with the user having the given {@code customerCode}
	 * @param customerCode The customer code
	 */
	private void enterChatRoomWithID(final String customerCode) {
		// Logging.
		String chatRoomLogString = String.format(Locale.US, "roomID = '%s'", customerCode);
		String logTag            = getLogTag();

		Logger.logInfo(logTag, String.format(Locale.US, "Entering in chat room. [%s]", chatRoomLogString));


		// Entering into the receiver's chat room.
		WeakReference<OperatorChatRoomFragment> fragmentReference = new WeakReference<>(this);
		// The callback holds the fragment weakly so a late network response cannot keep a
		// destroyed fragment alive. The log tag and room string are captured beforehand so logging
		// does not need the fragment.
		OperatorCoreManager.getSharedInstance().getNetworkInterface().enterChatRoom(customerCode, new Blocks.Completion<>((chatRoomCustomerUpdate) -> {
			// Logging.
			Logger.logInfo(logTag, String.format(Locale.US, "Entered in chat room. [%s]", chatRoomLogString));


			// Retrieving the fragment.
			OperatorChatRoomFragment fragment = fragmentReference.get();
			if (fragment == null) { return; }


			// Checking whether the update refers to the current customer to update the interface consequently.
			String updatedCustomerCode = chatRoomCustomerUpdate.getRoomId();

			// The online state is applied only when the returned room belongs to the requested
			// customer, but messages are loaded either way.
			if (Utilities.areObjectsEqual(customerCode, updatedCustomerCode)) { fragment.runOnUiThread(() -> fragment.setCustomerOnline(chatRoomCustomerUpdate.isActive())); }


			// Loading the messages.
			fragment.loadMessages(customerCode);
		}, (error) -> {
			// Logging.
			Logger.logError(logTag, String.format(Locale.US, "Failed to enter in chat room. [%s]", chatRoomLogString), error);
			// Only a failure whose cause is an Error carrying the INVALID_LICENSE code leads to an
			// alert; every other failure is only logged.
			com.jackfelle.jfkit.data.Error actyError = Utilities.filterByType(error, com.jackfelle.jfkit.data.Error.class);
			if (actyError == null) { return; }

			com.jackfelle.jfkit.data.Error cause = Utilities.filterByType(actyError.getCause(), com.jackfelle.jfkit.data.Error.class);

			if (cause != null && cause.getCode() == ErrorCode.INVALID_LICENSE.getValue()) {
				// Retrieving the fragment.
				OperatorChatRoomFragment fragment = fragmentReference.get();
				if (fragment == null) { return; }


				// Displaying the proper alert.
				DialogManager.presentAlert(fragment.getString(R.string.general_error), fragment.getString(R.string.error_chat_nolicense), null,
						new Dialogs.Button(fragment.getString(R.string.general_ok), () -> fragment.runOnUiThread(fragment::simulateBackPressed)), null);
			}
		}));
	}

	/**
	 * Update the receiver's layout to reflect the customer target state.
	 */
	private void updateLayoutForCustomerState() { updateLayoutForCustomerState(isCustomerOnline()); }

	/**
	 * Update the receiver's layout to reflect changes in the given {@code isOnline} customer state.
	 * @param isOnline Whether the customer is online or not.
	 */
	private void updateLayoutForCustomerState(boolean isOnline) {
		// Updating the layout for the given customer state.
		_startAssistanceButton.setEnabled(isOnline);


		// Updating the UI for the online status.
		View fragmentView = getView();
		if (fragmentView == null) { return; }


		TextView fragmentTitle = fragmentView.findViewById(R.id.txt_user_status);
		Views.setText(fragmentTitle, isOnline ? R.string.general_online : R.string.general_offline);

		ImageView fragmentIcon = fragmentView.findViewById(R.id.img_user_status);
		Views.setImageResource(fragmentIcon, isOnline ? R.drawable.ic_user_online : R.drawable.ic_user_offline);
	}
	//endregion

	//region Methods
	/**
	 * Load the messages for the chat room with the given {@code customerCode}.
	 * @param customerCode The customer code.
	 */
	public void loadMessages(String customerCode) {
		// Validating the user.
		String customerDisplayName = getCustomerDisplayName();
		// The display name is part of the fetch request, so without one nothing is downloaded and
		// the list stays as it is.
		if (Strings.isNullOrEmptyString(customerDisplayName)) { return; }


		// Validating the current user.
		OperatorCoreManager operatorCoreManager = OperatorCoreManager.getSharedInstance();

		Expert operator = operatorCoreManager.getOperator();
		if (operator == null) { return; }


		// Validating the current company.
		Company corporation = operator.company;
		if (corporation == null) { return; }


		// Validating the user name.
		String userName = operator.userName;
		if (Strings.isEmptyString(userName)) { return; }


		// Validating the web token.
		String webToken = operator.webToken;
		if (Strings.isNullOrEmptyString(webToken)) { return; }


		// Validating the corporation code.
		String corporationCode = corporation.getCode();
		if (Strings.isEmptyString(corporationCode)) { return; }


		// Downloading the messages.
		String logTag = getLogTag();
		Logger.logInfo(logTag, "Downloading chat messages.");

		operatorCoreManager.getNetworkInterface().fetchChatRoomMessages(userName, webToken, corporationCode, customerCode, customerDisplayName, new Blocks.Completion<>((updates) -> {
			// Sorting the updates by date.
			List<ChatRoomMessage> messages = new ArrayList<>(Arrays.asList(updates));
			// Messages are sorted oldest first so the list reads in date order whatever order the
			// server returns.
			Collections.sort(messages, (a, b) -> a.getDate().compareTo(b.getDate()));

			Logger.logInfo(logTag, "Downloaded chat messages.");


			// Updating the messages to be displayed to reflect the updates.
			runOnUiThread(() -> { setMessages(OldChatMessage.newOldChatMessagesFromChatRoomMessages(messages, true)); });
		}, (failure) -> {
			runOnUiThread(() -> {
				// Logging.
				Logger.logError(logTag, "Failed to download chat messages.", failure);


				// Informing the user.
				if (isResumed()) { Toast.makeText(getContext(), R.string.operator_user_chat_download_failed, Toast.LENGTH_LONG).show(); }
			});
		}));
	}

	/**
	 * Ask the listener to start an assistance session with the receiver's customer.
	 */
	protected void startAssistance() {
		// Invoking the listener.
		OnActyFragmentsListener listener = getListener();
		if (listener == null) { return; }


		// Triggering the 'start assistance' event.
		SessionCode sessionCode = new SessionCode();

		// The session uses the receiver values from the base class, not the customer code
		// argument.
		sessionCode.setCode(getReceiver());
		sessionCode.setDisplayName(getReceiverDisplayName());

		listener.sendOperatorStartAssistance(sessionCode);
	}

	@Override
	protected void sendImageMessage(Bitmap image) {
		// Validating the current user.
		OperatorCoreManager operatorCoreManager = OperatorCoreManager.getSharedInstance();

		Expert operator = operatorCoreManager.getOperator();
		if (operator == null) { return; }


		// Validating the current company.
		Company corporation = operator.company;
		if (corporation == null) { return; }


		// Validating the user name.
		String userName = operator.userName;
		if (Strings.isEmptyString(userName)) { return; }


		// Validating the web token.
		String webToken = operator.webToken;
		if (Strings.isNullOrEmptyString(webToken)) { return; }


		// Generating a thumbnail for the given image.
		Bitmap thumbnail;
		// An OutOfMemoryError while resizing schedules a retry of the whole send on the picture
		// queue after a garbage collection request. There is no attempt limit, so each further
		// failure schedules another try.
		try { thumbnail = Images.resizeImage(image, new Geometry.Size(THUMBNAIL_MAX_SIZE, THUMBNAIL_MAX_SIZE)); }
		catch (OutOfMemoryError e) {
			// Logging.
			String logTag = getLogTag();
			Logger.logError(logTag, "Failed to create picture thumbnail.", e);


			// Retrying after calling the garbage collector.
			WeakReference<OperatorChatRoomFragment> fragmentReference = new WeakReference<>(this);
			getPictureQueue().addOperation(() -> {
				Logger.logInfo(logTag, "Calling garbage collector.");
				System.gc();

				OperatorChatRoomFragment fragment = fragmentReference.get();
				if (fragment == null) { return; }


				fragment.sendImageMessage(image);
			});

			return;
		}


		// Creating a new message with the given image.
		Date     timestamp        = new Date();
		String   uniqueIdentifier = ChatRoomMessage.buildClientId(timestamp);
		String   userCode         = getReceiver();

		// Without a receiver code the message is dropped before any storage or network work.
		if (userCode == null) {
			Logger.logError(getLogTag(), "Failed to create chat message: missing user code.");
			return;
		}
		OldChatMessage message = OldChatMessage.newChatMessageWithRecipient(uniqueIdentifier, thumbnail, userCode, timestamp, corporation.getCode(), userCode);


		// Converting the message to the appropriate format.
		ChatRoomMessage chatRoomMessage = OldChatMessage.newChatRoomMessageFromOldChatMessage(message);

		// If conversion fails, nothing is stored, shown or sent.
		if (chatRoomMessage == null) { return; }


		// Sending the message.
		getMessageQueue().addOperation(() -> {
			// Retrieving the activity.
			Context context = getContext();
			// Once the fragment is detached, the queued send is dropped silently.
			if (context == null) { return; }


			// Saving the message to the local storage.
			try { ImagesStore.saveImage(context, image, uniqueIdentifier, "chat"); }
			catch (com.jackfelle.jfkit.data.Error error) {
				// Logging.
				Logger.logError(getLogTag(), "Failed to save chat message image.", error);


				// Informing the user that the message could not be sent.
				runOnUiThread(() -> {
					DialogErrorContent dialogContent = new DialogErrorContent(error);

					dialogContent.setNegativeButton(new Dialogs.Button(getString(R.string.general_cancel), null));
					dialogContent.setPositiveButton(new Dialogs.Button(getString(R.string.general_retry), () -> { sendImageMessage(image); }));

					DialogManager.presentError(dialogContent);
				});


				return;
			}


			// Storing the message in the receiver to display the sent message in the view.
			runOnUiThread(() -> { addMessage(message); });



			// Sending the message through the network interface.
			operatorCoreManager.getNetworkInterface().sendChatRoomMessageAsExpert(userName, webToken, chatRoomMessage, new Blocks.Completion<>((responseChatRoomMessage) -> {
				// Converting the response to the appropriate format.
				OldChatMessage responseMessage = OldChatMessage.newOldChatMessageFromChatRoomMessage(responseChatRoomMessage, false);


				// Removing the sent message and replacing it with the response.
				runOnUiThread(() -> {
					// The server's copy is appended at the end, not put at the old position.
					// remove() relies on OldChatMessage equality to find the instance added above.
					List<OldChatMessage> messages = new ArrayList<>(getMessages());

					messages.remove(message);
					if (responseMessage != null) { messages.add(responseMessage); }

					setMessages(messages);
				});
			}, (error) -> {
				// Removing the sent message.
				runOnUiThread(() -> {
					// On failure the message just disappears from the list and no error is shown.
					List<OldChatMessage> messages = new ArrayList<>(getMessages());

					messages.remove(message);

					setMessages(messages);
				});
			}, () -> {
				// Retrieving the notification listener.
				OnActyFragmentsListener listener = getListener();
				if (listener == null) { return; }


				// Notifying the listener we are sending a message.
				listener.onChatSendMessage(null);
			}));
		});
	}

	/**
	 * Send the given {@code text} to the receiver's customer as a chat message.
	 * @param text The text of the message.
	 */
	@Override
	protected void sendTextMessage(String text) {
		// Validating the message content.
		text = text.trim();

		if (Strings.isEmptyString(text)) { return; }


		// Validating the current user.
		OperatorCoreManager sharedInstance = OperatorCoreManager.getSharedInstance();

		Expert currentUser = sharedInstance.getOperator();
		if (currentUser == null) { return; }


		// Validating the current company.
		Company corporation = currentUser.company;
		if (corporation == null) { return; }


		// Validating the user name.
		String userName = currentUser.userName;
		if (Strings.isEmptyString(userName)) { return; }


		// Validating the web token.
		String webToken = currentUser.webToken;
		if (Strings.isNullOrEmptyString(webToken)) { return; }


		// Generating the message to send.
		OldChatMessage message;
		try {
			// The customer code is passed both as the recipient and as the last argument.
			String customerCode = getCustomerCode();
			Date date = new Date();
			message = OldChatMessage.newChatMessageWithRecipient(ChatRoomMessage.buildClientId(date), text, customerCode, date, corporation.getCode(), customerCode);
		}
		catch (UnsupportedEncodingException e) {
			// Logging.
			String logTag = getLogTag();
			Logger.logError(logTag, "Failed to create chat message.", e);

			return;
		}


		// Converting the message.
		ChatRoomMessage chatRoomMessage = OldChatMessage.newChatRoomMessageFromOldChatMessage(message);
		// If conversion fails, the message is neither shown nor sent.
		if (chatRoomMessage == null) { return; }


		// Optimistically adding the message to the receiver.
		runOnUiThread(() -> { addMessage(message); });


		// Sending the message.
		sharedInstance.getNetworkInterface().sendChatRoomMessageAsExpert(userName, webToken, chatRoomMessage, new Blocks.Completion<>((responseChatRoomMessage) -> {
			// Converting the response to the appropriate format.
			OldChatMessage responseMessage = OldChatMessage.newOldChatMessageFromChatRoomMessage(responseChatRoomMessage, false);


			// Replacing the dummy message that was inserted optimistically with the response.
			runOnUiThread(() -> {
				List<OldChatMessage> messages = new ArrayList<>(getMessages());

				messages.remove(message);
				if (responseMessage != null) { messages.add(responseMessage); }

				setMessages(messages);
			});
		}, (error) -> {
			// Revoking the addition of the message.
			runOnUiThread(() -> {
				List<OldChatMessage> messages = new ArrayList<>(getMessages());

				messages.remove(message);

				setMessages(messages);
			});
		}, () -> {
			// Retrieving the notification listener.
			OnActyFragmentsListener listener = getListener();
			if (listener == null) { return; }


			// Notifying the listener we are sending a message.
			listener.onChatSendMessage(null);
		}));
	}

	/**
	 * Retrieve the receiver's customer code.
	 * @return The customer code.
	 * @throws IllegalStateException {@code arguments == null}.
	 */
	private String getCustomerCode() throws IllegalStateException {
		// Throws for instances whose arguments were never set.
		if (getArguments() == null) { throw new IllegalStateException("args null"); }

		return getArguments().getString(CUSTOMER_CODE);
	}

	/**
	 * Retrieve the receiver's customer display name.
	 * @return The display name.
	 * @throws IllegalStateException {@code arguments == null}.
	 */
	private String getCustomerDisplayName() throws IllegalStateException {
		if (getArguments() == null) { throw new IllegalStateException("args null"); }

		return getArguments().getString(CUSTOMER_NAME);
	}

	/**
	 * Simulate a back pressure on the fragment.
	 */
	protected void simulateBackPressed() {
		// Retrieving the activity.
		Activity activity = getActivity();
		if (activity == null) { return; }


		// Simulating a back pressure on the activity, to trigger the selection of the proper action.
		activity.onBackPressed();
	}


	/**
	 * Appending the given {@code message} to the receiver's messages list.
	 * @param message The message to append to the receiver's messages list.
	 */
	public void addMessage(OldChatMessage message) {
		// Generating the updated list of messages.
		List<OldChatMessage> messages = new ArrayList<>(getMessages());
		// A copy is passed to setMessages rather than changing the current list in place.
		messages.add(message);


		// Adding the message in the list and refreshing the view.
		setMessages(messages);
	}

	/**
	 * Get the message associated with the given {@code uniqueID}.
	 * @param uniqueID The unique identifier of the message to retrieve.
	 * @return The message having the given {@code uniqueID}. {@code null} if no such message is found.
	 */
	protected OldChatMessage getMessage(String uniqueID) {
		// This is a linear scan, and the first message with a matching identifier is returned.
		for (OldChatMessage message : getMessages()) {
			if (!Utilities.areObjectsEqual(message.getUniqueID(), uniqueID)) { continue; }


			return message;
		}


		return null;
	}


	/**
	 * Update the messages associated with the receiver to reflect the given chat room message {@code update}.
	 * @param update The chat room message update.
	 */
	protected void updateMessage(ChatRoomMessageUpdate update) {
		// Enqueing a message update operation.
		Hook<AsynchronousBlockOperation> operationReference = new Hook<>();

		// Each update becomes an asynchronous operation on a serial queue, so updates are applied
		// one at a time in arrival order. The operation stays running until the completion passed
		// to updateMessage(update, attempt, completion) finishes it, including through the retry
		// delays.
		AsynchronousBlockOperation operation = new AsynchronousBlockOperation(() -> {
			runOnUiThread(() -> {
				updateMessage(update, 1, () -> {
					AsynchronousBlockOperation.finishOperation(operationReference.get());
				});
			});
		});


		// The hook is filled after construction because the block needs the operation it belongs
		// to. Clearing it on completion drops the block's reference back to the operation.
		operationReference.set(operation);
		operation.setCompletion(() -> operationReference.set(null));
		getChatRoomMessageUpdateQueue().addOperation(operation);
	}

	/**
	 * Update the messages associated with the receiver to reflect the given chat room message {@code update}.
	 * @param update The chat room message update.
	 * @param attempt The attempt number for the given message update.
	 * @param completion An execution block that is executed to inform the caller that the operation has
	 *                   been completed.
	 */
	protected void updateMessage(ChatRoomMessageUpdate update, int attempt, Blocks.Block completion) {
		// Validating message status update.
		String       identifier = update.getChatMessageID();
		String       logTag     = getLogTag();
		MessageStatus status     = update.getStatus();

		Logger.logInfo(logTag, String.format(Locale.US, "Updating chat message status. [identifier = '%s'; status = '%s']", identifier, status.value));

		OldChatMessage message = getMessage(identifier);
		if (message == null) {
			// Attempts start at 1, so with a maximum of 5 the lookup runs up to six times with
			// five one-second waits, about 5 seconds, before the update is dropped.
			if (attempt > CHAT_ROOM_MESSAGE_UPDATE_MAX_ATTEMPTS) {
				// Logging.
				Logger.logError(logTag, String.format(Locale.US, "Failed to update chat message status: message not found; aborting. [identifier = '%s']", identifier));


				// Informing the receiver.
				completion.execute();
				return;
			}


			// Logging.
			Logger.logWarning(logTag, String.format(Locale.US, "Failed to update chat message status: message not found; retrying after a delay. [identifier = '%s'; delaySeconds = '%s']", identifier, Integer.toString(CHAT_ROOM_MESSAGE_UPDATE_ATTEMPT_TIME_INTERVAL_IN_SECONDS)));


			// Retrying the operation after a delay.
			WeakReference<OperatorChatRoomFragment> fragmentReference = new WeakReference<>(this);
			// The delay is 1 × 1000 = 1000 milliseconds. The weak reference keeps a pending retry
			// from holding the fragment.
			runOnUiThread(() -> {
				// Retrieving the fragment.
				OperatorChatRoomFragment fragment = fragmentReference.get();
				if (fragment == null) { return; }


				// Retrying the operation.
				fragment.updateMessage(update, attempt + 1, completion);
			}, CHAT_ROOM_MESSAGE_UPDATE_ATTEMPT_TIME_INTERVAL_IN_SECONDS * 1000);


			return;
		}


		// Updating the status of the target message.
		message.setState(OldChatMessage.oldChatMessageStateFromChatRoomMessageStatus(status));


		// Reloading the messages.
		reloadMessage(message);


		// Informing the caller that the operation is done.
		completion.execute();
	}

	//endregion

	/**
	 * Call {@code OperatorActivity.setFetchingChatImage()} in order to signal that the
	 * image returned by the photo library is meant to be sent to the chat client.
	 */
	@Override
	protected void openPhotoLibrary() {
		// Retrieving the activity.
		OperatorActivity activity = Utilities.filterByType(getActivity(), OperatorActivity.class);

		// Communicating to the activity that we are waiting for an image from the gallery.
		if (activity != null) { activity.setFetchingChatImage(true); }


		// Invoking super.
		super.openPhotoLibrary();
	}

	/**
	 * Call {@code OperatorActivity.setFetchingChatImage()} in order to signal that the
	 * image returned by the camera is meant to be sent to the chat client.
	 */
	@Override
	protected void startPhotoCapture(Context context, Intent targetIntent, File fileUri) {
		// Retrieving the activity.
		OperatorActivity activity = Utilities.filterByType(getActivity(), OperatorActivity.class);

		// Communicating to the activity that we are waiting for an image from the camera.
		if (activity != null) { activity.setFetchingChatImage(true); }


		// Invoking super.
		super.startPhotoCapture(context, targetIntent, fileUri);
	}

	//region Overridden Methods

	/**
	 * This method will be triggered when the image picked from the gallery or captured from the camera
	 * is received.
	 * @param requestCode The request code supplied by the caller.
	 * @param resultCode The result code supplied by the caller.
	 * @param data The received data.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Invoking super.
		super.onActivityResult(requestCode, resultCode, data);


		// Reacting to the end of a picture request.
		if (requestCode == REQUEST_CODE_CAPTURE_PICTURE || requestCode == REQUEST_CODE_CHOOSE_PICTURE) {
			// Retrieving the activity.
			OperatorActivity activity = Utilities.filterByType(getActivity(), OperatorActivity.class);
			// The flag is cleared for both picture request codes whatever the result code, so a
			// cancelled pick also ends the wait.
			if (activity == null) { return; }


			// Communicating to the activity that we are done in waiting for an image from the gallery (or from the camera).
			activity.setFetchingChatImage(false);
		}
	}


	/**
	 * Intentionally empty.
	 */
	@Override
	public void onChatRoomsStoreMessagesInserted() {
		// Operator chat room fragment does not use this information directly.
	}

	@Override
	public void onChatRoomsStoreMessagesUpdated() {
		// Operator chat room fragment does not use this information directly.
	}


	@Override
	public void onAttach(Context context) {

		// Use this to init _listener
		super.onAttach(context);

		// Retrieving the activity.
		OperatorActivity activity = Utilities.filterByType(getActivity(), OperatorActivity.class);
		// Only an OperatorActivity host registers this fragment as current. Any other host returns
		// here, before the listener is assigned.
		if (activity == null) { return; }
		activity.setCurrentActiveFragment(this);

		try {
			// A host that does not implement the interface leaves _listener null.
			_listener = (OnActyChatMessagesListener) context;
		} catch (ClassCastException e) {
			/* Listener not implemented */
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Messages are cleared only when the fragment is destroyed, not on pause or stop.
		resetMessages();
	}

	//endregion
}
