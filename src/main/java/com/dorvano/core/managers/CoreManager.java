/*
 * Keeps one network manager and the observer of its connection state, and relays network events
 * either to a weakly held layout delegate for screens and prompts or to registered observers.
 * Subclasses supply the observers controller, the executor, the network manager, the state
 * observer and the sign-in and sign-out policies. Most work goes through the executor, which hands
 * each block a CM instance and takes an optional failure block. A server host change runs as a
 * chain of background operations: validate and save, or reset; then sign out, disconnect, replace
 * the network manager and report. These steps pass an error hook and a force-disconnect hook from
 * one to the next.
 */
package com.dorvano.core.managers;

import android.net.Uri;

import com.dorvano.core.errors.ErrorCode;
import com.dorvano.core.errors.ErrorFactory;
import com.dorvano.core.utilities.BackgroundStateMonitor;
import com.dorvano.core.utilities.MessageHandler;
import com.dorvano.data.AssistanceConfiguration;
import com.dorvano.data.AssistanceIncomingProtocolMessage;
import com.dorvano.data.AssistanceStartSessionData;
import com.dorvano.data.ChatRoomMessage;
import com.dorvano.data.ChatRoomTranslationSettings;
import com.dorvano.data.Peer;
import com.dorvano.data.PrivacyInfo;
import com.dorvano.logs.Logger;
import com.dorvano.network.managers.NetworkManager;
import com.dorvano.network.managers.interfaces.NetworkInterface;
import com.dorvano.network.utilities.ConnectionMachine;
import com.dorvano.network.utilities.URIs;
import com.dorvano.persistence.PersistenceManager;
import com.dorvano.roots.AppObject;
import com.dorvano.utilities.DateConverter;
import com.jackfelle.jfkit.core.operations.AsynchronousBlockOperation;
import com.jackfelle.jfkit.core.operations.BlockOperation;
import com.jackfelle.jfkit.core.operations.Operation;
import com.jackfelle.jfkit.core.operations.OperationQueue;
import com.jackfelle.jfkit.data.Blocks;
import com.jackfelle.jfkit.data.Hook;
import com.jackfelle.jfkit.data.Strings;
import com.jackfelle.jfkit.utilities.Executor;
import com.jackfelle.jfkit.utilities.ObserversController;
import com.jackfelle.jfkit.utilities.Utilities;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * CM is the concrete subclass itself, so callbacks, the executor and delegates receive the
 * subclass type instead of the raw base class.
 */
public abstract class CoreManager<
		CM extends CoreManager<CM, NM, NMI, O>,
		NM extends NetworkManager<
				?, ?, ?, ?, ?>,
		NMI extends NetworkInterface,
		O extends CoreManager.Observer<CM>>
		extends AppObject
		implements NetworkManager.Delegate<NM> {

	/**
	 * Registered with the shared BackgroundStateMonitor in the constructor.
	 */
	private final BackgroundStateObserver<CM> _backgroundStateObserver;
	private final Executor<CM> _executor;

	/**
	 * Held weakly, so the manager does not keep the delegate alive; notifyDelegate skips
	 * delegation when no delegate is returned.
	 */
	private WeakReference<LayoutDelegate<CM>> _layoutDelegate;
	/**
	 * Replaced together with _networkManagerStateObserver by newChangeNetworkManagerOperation;
	 * accessors are synchronized because the two are read from executor blocks and background
	 * operations.
	 */
	private NM _networkManager;
	private NetworkManagerStateObserver<CM> _networkManagerStateObserver;
	private final ObserversController<O> _observers;
	/**
	 * Changes only through setUserConnectionLost, which reacts to real transitions only.
	 */
	private boolean _userConnectionLost;

	/**
	 * Written when an assistance request is accepted and copied into the AssistanceConfiguration
	 * when the assistance actually starts, so it carries the decision from one event to the next.
	 */
	private boolean _nextAssistanceConfigurationCompanyPrivacyAccepted;

	protected BackgroundStateObserver<CM> getBackgroundStateObserver() {
		return _backgroundStateObserver;
	}

	protected Executor<CM> getExecutor() {
		return _executor;
	}

	public LayoutDelegate<CM> getLayoutDelegate() {
		return Utilities.unwrapObject(_layoutDelegate);
	}

	public void setLayoutDelegate(
			final LayoutDelegate<CM> layoutDelegate) {

		_layoutDelegate = Utilities.weakWrapObject(layoutDelegate);
	}

	protected synchronized NM getNetworkManager() {
		return _networkManager;
	}

	protected synchronized void setNetworkManager(
			final NM networkManager) {

		_networkManager = networkManager;
	}

	protected synchronized NetworkManagerStateObserver<CM> getNetworkManagerStateObserver() {
		return _networkManagerStateObserver;
	}

	protected synchronized void setNetworkManagerStateObserver(
			final NetworkManagerStateObserver<CM> networkManagerStateObserver) {

		_networkManagerStateObserver = networkManagerStateObserver;
	}

	protected boolean isNextAssistanceConfigurationCompanyPrivacyAccepted() {
		return _nextAssistanceConfigurationCompanyPrivacyAccepted;
	}

	protected void setNextAssistanceConfigurationCompanyPrivacyAccepted(final boolean nextAssistanceConfigurationCompanyPrivacyAccepted) {
		_nextAssistanceConfigurationCompanyPrivacyAccepted = nextAssistanceConfigurationCompanyPrivacyAccepted;
	}

	protected ObserversController<O> getObservers() {
		return _observers;
	}

	public boolean isReconnecting() {
		// Delegates to the current state observer; right after a network manager swap this is a
		// fresh observer whose flag starts false.
		return getNetworkManagerStateObserver().isReconnecting();
	}

	protected boolean isUserConnectionLost() {
		return _userConnectionLost;
	}

	protected void setUserConnectionLost(
			final boolean userConnectionLost) {

		// Setting the same value is a no-op, so checkUserConnectionState runs only when the flag
		// actually flips.
		if (_userConnectionLost == userConnectionLost) {
			return;
		}

		_userConnectionLost = userConnectionLost;

		checkUserConnectionState();
	}

	/**
	 * The factories run before any field is assigned, so a subclass factory called here sees null
	 * from getExecutor, getObservers and the other getters of this class.
	 */
	protected CoreManager() {
		final BackgroundStateObserver<CM> backgroundStateObserver = newBackgroundStateObserver();
		final NM networkManager = newNetworkManager();
		final NetworkManagerStateObserver<CM> networkManagerStateObserver = newNetworkManagerStateObserver();

		_backgroundStateObserver = backgroundStateObserver;
		_executor = newExecutor();
		_networkManager = networkManager;
		_networkManagerStateObserver = networkManagerStateObserver;
		_observers = newObservers();

		BackgroundStateMonitor.getSharedInstance().addObserver(_backgroundStateObserver);
		// The state observer must be attached to this exact network manager; the swap operation
		// repeats this pairing for each new manager.
		networkManager.addObserver(networkManagerStateObserver);
	}

	protected abstract ObserversController<O> newObservers();

	protected abstract BackgroundStateObserver<CM> newBackgroundStateObserver();

	protected abstract void signOutForBackgroundState(
			final Blocks.SimpleCompletion completion);

	protected abstract void checkUserConnectionState();

	protected abstract void setUserConnectionLostIfSignedIn();

	protected abstract void signInAgainIfNeeded();

	protected abstract Executor<CM> newExecutor();

	protected abstract NetworkManagerStateObserver<CM> newNetworkManagerStateObserver();

	protected abstract NM newNetworkManager(
			final Uri serverURI);

	protected NM newNetworkManager() {
		// Reads URIs.getServerURI at call time, so each new manager uses the URI current at that
		// moment rather than the one from construction.
		return newNetworkManager(URIs.getServerURI());
	}

	public abstract NMI getNetworkInterface();

	public void addObserver(
			final O observer) {

		getObservers().addObserver(observer);
	}

	protected void notifyDelegate(
			final ObserversController.NotificationBlock<LayoutDelegate<CM>> notificationBlock) {

		// With no delegate set, the notification block is dropped silently and nothing is queued
		// for later.
		final LayoutDelegate<CM> layoutDelegate = getLayoutDelegate();
		if (layoutDelegate != null) {
			notificationBlock.execute(layoutDelegate);
		}
	}

	protected void notifyObservers(
			final ObserversController.NotificationBlock<O> notificationBlock) {

		getObservers().notifyObservers(notificationBlock);
	}

	protected void notifyObserversChatRoomMessageReceived(
			final ChatRoomMessage chatRoomMessage,
			final String companyName,
			final boolean shouldHandleAsNotification) {

		// Observers are notified from inside an executor block rather than directly on the calling
		// thread.
		getExecutor().execute(
				coreManager ->
						coreManager.notifyObservers(
								observer ->
										observer.onChatRoomMessageReceived(
												coreManager,
												chatRoomMessage,
												companyName,
												shouldHandleAsNotification)));
	}

	protected void notifyObserversReconnectingChanged(
			final boolean reconnecting) {

		getExecutor().execute(
				coreManager ->
						coreManager.notifyObservers(
								observer ->
										observer.onReconnectingChanged(
												coreManager,
												reconnecting)));
	}

	public void removeObserver(
			final O observer) {

		getObservers().removeObserver(observer);
	}

	@Override
	public void onAssistanceMessageReceived(
			final NM networkManager,
			final AssistanceIncomingProtocolMessage message) {

		// Assistance messages bypass the executor and are posted to the shared MessageHandler as
		// they arrive.
		final MessageHandler messageHandler = MessageHandler.getSharedInstance();
		final MessageHandler.Message messageToHandle = new MessageHandler.Message(message);

		messageHandler.sendMessage(messageToHandle);
	}

	@Override
	public void onAssistanceStartRequested(
			final NM networkManager,
			final AssistanceStartSessionData assistanceStartSessionData) {

		final Peer operator = assistanceStartSessionData.getPeer();
		// A request with no peer, or a peer with a null or empty user name, is ignored; no accept
		// or deny is sent back.
		if (operator == null) {
			return;
		}

		final String operatorName = operator.getUserName();
		if (Strings.isNullOrEmptyString(operatorName)) {
			return;
		}

		getExecutor().execute(
				coreManager -> {
					final String logTag = coreManager.getLogTag();
					final Executor<CM> executor = coreManager.getExecutor();

					// Records whether company privacy was accepted, then sends the acceptance
					// through the network manager that raised the event. The reply goes to that
					// manager even if it has since been replaced.
					final Blocks.BlockWithOptionalObject<PrivacyInfo> acceptAssistance =
							privacyInfo ->
									executor.execute(
											assistanceManager -> {
												// True when no privacy info came with the request,
												// or when its media terms were accepted; for
												// example, a null privacyInfo sets the flag to true.
												assistanceManager.setNextAssistanceConfigurationCompanyPrivacyAccepted(
														privacyInfo == null || PrivacyInfo.isPrivacyMediaAccepted(privacyInfo));

												final Blocks.Block success =
														() ->
																Logger.logInfo(
																		logTag,
																		String.format(
																				Locale.US,
																				"Assistance accepted. [operatorName = '%s']",
																				operatorName));

												final Blocks.FailureBlock failure =
														error ->
																Logger.logError(
																		logTag,
																		"Failed to accept the assistance.",
																		error);

												networkManager.sendAssistanceAccepted(
														operatorName,
														privacyInfo,
														new Blocks.SimpleCompletion(
																success,
																failure));
											});

					final PrivacyInfo privacyInfo = assistanceStartSessionData.getPrivacy();
					// Without privacy info the request is accepted at once, with no prompt to the
					// delegate.
					if (privacyInfo == null) {
						acceptAssistance.execute(null);
						return;
					}

					// The delegate decides: its accept callback may pass back privacy info that is
					// forwarded with the acceptance, and its deny callback sends a denial. If no
					// delegate is set, neither runs and the request gets no answer.
					coreManager.notifyDelegate(
							delegate ->
									delegate.onPresentAssistancePrivacyInfo(
											coreManager,
											privacyInfo,
											acceptAssistance::execute,
											() ->
													executor.execute(
															assistanceManager -> {
																final Blocks.Block success =
																		() ->
																				Logger.logInfo(
																						logTag,
																						String.format(
																								Locale.US,
																								"Assistance denied. [operatorName = '%s']",
																								operatorName));

																final Blocks.FailureBlock failure =
																		error ->
																				Logger.logError(
																						logTag,
																						"Failed to deny the assistance.",
																						error);

																networkManager.sendAssistanceDenied(
																		operatorName,
																		new Blocks.SimpleCompletion(
																				success,
																				failure));
															})));
				});
	}

	@Override
	public void onAssistanceStarted(
			final NM networkManager,
			final AssistanceConfiguration assistanceConfiguration) {

		getExecutor().execute(
				coreManager -> {
					// The configuration object is changed in place before the delegate sees it,
					// using the flag from the most recent acceptance.
					assistanceConfiguration.isCompanyPrivacyAccepted = coreManager.isNextAssistanceConfigurationCompanyPrivacyAccepted();

					coreManager.notifyDelegate(
							delegate ->
									delegate.onPresentAssistanceScreen(
											coreManager,
											assistanceConfiguration));
				});
	}

	@Override
	public void onChatRoomTranslationSettingsUpdated(
			final NM networkManager,
			final ChatRoomTranslationSettings chatRoomTranslationSettings) {

		getExecutor().execute(
				coreManager ->
						coreManager.notifyDelegate(
								delegate ->
										delegate.onChatRoomTranslationSettingsUpdated(
												coreManager,
												chatRoomTranslationSettings)));
	}

	@Override
	public void onUserKicked(
			final NM networkManager) {

		// Being kicked only asks the delegate to show the welcome screen; no sign-out or
		// disconnect happens here.
		getExecutor().execute(
				coreManager ->
						coreManager.notifyDelegate(
								delegate ->
										delegate.onPresentWelcomeScreen(coreManager)));
	}

	public void changeServerHost(
			final String serverHost,
			final Blocks.SimpleCompletion completion) {

		// The second argument sends any error reported by the executor to the caller's completion.
		getExecutor().execute(
				coreManager -> {
					// A null host means the default server. For example, with the manager on the
					// default host and serverHost null, both sides are equal and the call
					// completes at once without touching anything.
					if (Utilities.areObjectsEqual(
							coreManager.getNetworkManager().getServerURI().getHost(),
							serverHost == null ?
									URIs.getServerURI().getHost() :
									serverHost)) {

						completion.execute(true);

						return;
					}

					final Hook<Throwable> errorHook = new Hook<>();
					final List<Operation> operations = new ArrayList<>();

					// An empty or null host clears the stored custom host so the default server is
					// used.
					if (Strings.isNullOrEmptyString(serverHost)) {
						operations.add(coreManager.newResetServerHostOperation());
					} else if (!Utilities.areObjectsEqual(URIs.getServerURI().getHost(), serverHost)) {
						final Hook<Date> expirationDateHook = new Hook<>();
						operations.add(coreManager.newValidateServerHostOperation(serverHost, expirationDateHook, errorHook));
						operations.add(coreManager.newSaveServerHostOperation(serverHost, expirationDateHook, errorHook));
					}

					// Starts true; only the sign-out step sets it to false. Trace: if validation
					// fails, save is skipped, sign-out sets this to false, disconnect skips, the
					// swap skips and the completion gets the error. If sign-out itself fails, this
					// stays true, disconnect runs and clears the error, and the change completes
					// successfully.
					final Hook<Boolean> shouldForceDisconnectHook = new Hook<>(true);

					operations.add(coreManager.newSignOutFromOldServerHostOperation(errorHook, shouldForceDisconnectHook));
					operations.add(coreManager.newDisconnectFromOldServerHostOperation(errorHook, shouldForceDisconnectHook));
					operations.add(coreManager.newChangeNetworkManagerOperation(errorHook));
					operations.add(coreManager.newExecuteChangeServerHostCompletionOperation(errorHook, completion));

					// The hooks depend on these steps running in list order, since later steps
					// read what earlier ones wrote.
					Operation.chainOperations(operations);

					OperationQueue.getBackgroundQueue().addOperations(operations);
				},
				completion::executeWithError);
	}

	protected void changeServerHostIfNeeded(
			final Blocks.SimpleCompletion completion) {

		final Uri customServerURI = URIs.getCustomServerURI();
		// A missing custom URI yields a null host, which changeServerHost treats as the default
		// server.
		final String customServerHost =
				customServerURI == null ?
						null :
						customServerURI.getHost();

		changeServerHost(customServerHost, completion);
	}

	protected void connectIfNeeded(
			final Blocks.SimpleCompletion completion) {

		final Executor<CM> executor = getExecutor();

		// The host is aligned first, so a connection is always made to the host that is current
		// after any change.
		changeServerHostIfNeeded(
				new Blocks.SimpleCompletion(
						() ->
								executor.execute(
										coreManager -> {
											final NM networkManager = coreManager.getNetworkManager();
											// Already connected: the caller is completed at once
											// and no second connect is issued.
											if (networkManager.getState() == ConnectionMachine.State.CONNECTED) {
												completion.execute(true);

												return;
											}

											final String logTag = coreManager.getLogTag();
											// Captured before connecting so both log messages name
											// the host that was attempted.
											final String serverHost = networkManager.getServerURI().getHost();

											networkManager.connect(
													new Blocks.SimpleCompletion(
															() -> {
																Logger.logInfo(
																		logTag,
																		String.format(
																				Locale.US,
																				"Connected to the service. [server = '%s']",
																				serverHost));

																completion.execute();
															},
															error -> {
																final String errorMessage = String.format(
																		Locale.US,
																		"Failed to connect to the service. [server = '%s']",
																		serverHost);

																Logger.logError(logTag, errorMessage, error);

																// The underlying error is wrapped as CONNECT_FAILED,
																// together with the message that names the server.
																completion.executeWithError(ErrorFactory.newError(ErrorCode.CONNECT_FAILED, errorMessage, error));
															}));
										},
										completion::executeWithError),
						completion::executeWithError));
	}

	protected void disconnectIfNeeded(
			final Blocks.SimpleCompletion completion) {

		getExecutor().execute(
				coreManager -> {
					final NM networkManager = coreManager.getNetworkManager();
					// Already disconnected: complete at once without calling disconnect.
					if (networkManager.getState() == ConnectionMachine.State.DISCONNECTED) {
						completion.execute(true);

						return;
					}

					final String logTag = coreManager.getLogTag();
					final String serverHost = networkManager.getServerURI().getHost();

					// Disconnect takes only a done block, so this path always ends by completing
					// the caller successfully.
					networkManager.disconnect(
							() -> {
								Logger.logInfo(
										logTag,
										String.format(
												Locale.US,
												"Disconnected from the service. [server = '%s']",
												serverHost));

								completion.execute();
							});
				},
				completion::executeWithError);
	}

	protected Operation newChangeNetworkManagerOperation(
			final Hook<Throwable> errorHook) {

		final Executor<CM> executor = getExecutor();

		return new BlockOperation(
				() -> {
					// Skipped after any error still in the hook, so the current manager stays in
					// place when an earlier step failed.
					if (errorHook.get() != null) {
						return;
					}

					executor.execute(
							coreManager -> {
								final String logTag = coreManager.getLogTag();

								Logger.logInfo(logTag, "Replacing network manager.");

								// Read from the old observer before it is replaced, because the
								// new observer starts with reconnecting false.
								final boolean wasReconnecting = coreManager.isReconnecting();

								// Detached first so events from the old manager can no longer
								// change this manager's reconnecting or connection-lost state.
								coreManager.getNetworkManager().removeObserver(coreManager.getNetworkManagerStateObserver());

								final NM networkManager = coreManager.newNetworkManager();
								final NetworkManagerStateObserver<CM> networkManagerStateObserver = coreManager.newNetworkManagerStateObserver();

								coreManager.setNetworkManager(networkManager);
								coreManager.setNetworkManagerStateObserver(networkManagerStateObserver);

								networkManager.addObserver(networkManagerStateObserver);

								final boolean isReconnecting = coreManager.isReconnecting();
								// Observers hear about the swap only if the flag changed; for
								// example, swapping while reconnecting makes it go from true to
								// false, and they are told false.
								if (isReconnecting != wasReconnecting) {
									coreManager.notifyObserversReconnectingChanged(isReconnecting);
								}
							});
				});
	}

	protected Operation newDisconnectFromOldServerHostOperation(
			final Hook<Throwable> errorHook,
			final Hook<Boolean> shouldForceDisconnectHook) {

		final Executor<CM> executor = getExecutor();
		// The asynchronous body needs a reference to its own operation to finish it; the hook is
		// filled after construction and cleared on completion.
		final Hook<AsynchronousBlockOperation> operationHook = new Hook<>();
		final String logTag = getLogTag();
		final AsynchronousBlockOperation operation =
				new AsynchronousBlockOperation(() -> {
					final Blocks.Block finish =
							() -> AsynchronousBlockOperation.finishOperation(operationHook.get());

					// After an earlier failure, disconnection happens only when it is forced.
					if (errorHook.get() != null
							&& !Utilities.replaceIfNull(shouldForceDisconnectHook.get(), true)) {

						finish.execute();

						return;
					}

					// Clearing the error here lets the swap and completion steps run, so a forced
					// disconnect turns the chain back into a success.
					errorHook.set(null);

					executor.execute(
							coreManager -> {
								final String serverHost = coreManager.getNetworkManager().getServerURI().getHost();

								Logger.logInfo(
										logTag,
										String.format(
												Locale.US,
												"Disconnecting from previous server host. [serverHost = '%s']",
												serverHost));

								final Blocks.Block success =
										() ->
												Logger.logInfo(
														logTag,
														String.format(
																Locale.US,
																"Disconnected from previous server host. [serverHost = '%s']",
																serverHost));

								final Blocks.FailureBlock failure =
										error ->
												Logger.logError(
														logTag,
														String.format(
																Locale.US,
																"Failed to disconnect from previous server host. [serverHost = '%s']",
																serverHost),
														error);

								// Disconnect failures are only logged and never stored in
								// errorHook, so they do not stop the following steps; finish is
								// the third block handed to the completion.
								coreManager.disconnectIfNeeded(
										new Blocks.SimpleCompletion(
												success,
												failure,
												finish));
							},
							error ->
									AsynchronousBlockOperation.finishOperation(operationHook.get()));
				});

		operation.setCompletion(() -> operationHook.set(null));

		operationHook.set(operation);

		return operation;
	}

	protected Operation newExecuteChangeServerHostCompletionOperation(
			final Hook<Throwable> errorHook,
			final Blocks.SimpleCompletion completion) {

		return new BlockOperation(
				() -> {
					// The final result is whatever error is left in the hook; an error cleared by
					// the disconnect step counts as success.
					final Throwable error = errorHook.get();
					if (error == null) {
						completion.execute();
					} else {
						completion.executeWithError(error);
					}
				});
	}

	protected Operation newResetServerHostOperation() {
		final String logTag = getLogTag();

		return new BlockOperation(
				() -> {
					// Runs unconditionally; it reads no hook, so the reset is never skipped.
					Logger.logInfo(logTag, "Resetting server host.");

					final PersistenceManager persistenceManager = PersistenceManager.getSharedInstance();

					// Clears both the host and its expiration date so no half-stored custom host
					// remains.
					persistenceManager.setCustomServerHost(null);
					persistenceManager.setCustomServerHostExpirationDate(null);
				});
	}

	protected Operation newSaveServerHostOperation(
			final String serverHost,
			final Hook<Date> expirationDateHook,
			final Hook<Throwable> errorHook) {

		final String logTag = getLogTag();

		return new BlockOperation(
				() -> {
					// Nothing is saved when validation failed.
					if (errorHook.get() != null) {
						return;
					}

					final Date expirationDate = expirationDateHook.get();
					// A successful validation must yield an expiration date; without one the save
					// becomes a MISSING_DATA error that later steps see.
					if (expirationDate == null) {
						errorHook.set(ErrorFactory.newError(ErrorCode.MISSING_DATA, "Missing expiration date."));

						return;
					}

					Logger.logInfo(
							logTag,
							String.format(
									Locale.US,
									"Saving server host. [serverHost = '%s'; expirationDate = '%s']",
									serverHost,
									DateConverter.iso8601StringFromDate(expirationDate)));

					final PersistenceManager persistenceManager = PersistenceManager.getSharedInstance();

					persistenceManager.setCustomServerHost(serverHost);
					persistenceManager.setCustomServerHostExpirationDate(expirationDate);
				});
	}

	protected Operation newSignOutFromOldServerHostOperation(
			final Hook<Throwable> errorHook,
			final Hook<Boolean> shouldForceDisconnectHook) {

		final Executor<CM> executor = getExecutor();
		final Hook<AsynchronousBlockOperation> operationHook = new Hook<>();
		final String logTag = getLogTag();
		final AsynchronousBlockOperation operation =
				new AsynchronousBlockOperation(() -> {
					// An earlier failure means the host cannot change; clearing the force flag
					// makes the disconnect step skip as well, leaving the current connection
					// intact.
					if (errorHook.get() != null) {
						shouldForceDisconnectHook.set(false);

						AsynchronousBlockOperation.finishOperation(operationHook.get());

						return;
					}

					executor.execute(
							coreManager -> {
								final String serverHost = coreManager.getNetworkManager().getServerURI().getHost();

								Logger.logInfo(
										logTag,
										String.format(
												Locale.US,
												"Signing out from previous server host. [serverHost = '%s']",
												serverHost));

								final Blocks.Block success =
										() ->
												Logger.logInfo(
														logTag,
														String.format(
																Locale.US,
																"Signed out from previous server host. [serverHost = '%s']",
																serverHost));

								final Blocks.FailureBlock failure =
										error -> {
											Logger.logError(
													logTag,
													String.format(
															Locale.US,
															"Failed to sign out from previous server host. [serverHost = '%s']",
															serverHost),
													error);

											// Stored so later steps see the failure; the
											// disconnect step then still runs, because the force
											// flag stays true, and it clears this error again.
											errorHook.set(error);
										};

								final Blocks.Block finish =
										() -> AsynchronousBlockOperation.finishOperation(operationHook.get());

								coreManager.signOutForServerHostChange(
										new Blocks.SimpleCompletion(
												success,
												failure,
												finish));
							},
							error -> {
								errorHook.set(error);

								AsynchronousBlockOperation.finishOperation(operationHook.get());
							});
				});

		operation.setCompletion(() -> operationHook.set(null));

		operationHook.set(operation);

		return operation;
	}

	protected abstract void signOutForServerHostChange(
			final Blocks.SimpleCompletion completion);

	protected Operation newValidateServerHostOperation(
			final String serverHost,
			final Hook<Date> resultHook,
			final Hook<Throwable> errorHook) {

		final Hook<AsynchronousBlockOperation> operationHook = new Hook<>();
		final String logTag = getLogTag();
		final AsynchronousBlockOperation operation =
				new AsynchronousBlockOperation(() -> {
					Logger.logInfo(
							logTag,
							String.format(
									Locale.US,
									"Validating server host. [serverHost = '%s']",
									serverHost));

					// Runs through a static NetworkManager call, independent of the current
					// manager instance, since the host being checked is not yet in use.
					NetworkManager.validateServerHost(
							serverHost,
							new Blocks.Completion<>(
									expirationDate -> {
										Logger.logInfo(
												logTag,
												String.format(
														Locale.US,
														"Server host validated. [serverHost = '%s'; expirationDate = '%s']",
														serverHost,
														DateConverter.iso8601StringFromDate(expirationDate)));

										// The save step reads this date; it remains null when
										// validation fails.
										resultHook.set(expirationDate);
									},
									error -> {
										Logger.logInfo(
												logTag,
												String.format(
														Locale.US,
														"Server host not validated. [serverHost = '%s']",
														serverHost),
												error);

										// Failures are logged at info level, but the error is
										// stored so save and the later steps react to it.
										errorHook.set(error);
									},
									() ->
											AsynchronousBlockOperation.finishOperation(operationHook.get())));
				});

		operation.setCompletion(() -> operationHook.set(null));

		operationHook.set(operation);

		return operation;
	}

	/**
	 * Reacts to application background and foreground changes by logging them through the owning
	 * manager.
	 */
	protected static class BackgroundStateObserver<OwnerType extends CoreManager<?, ?, ?, ?>>
			extends BackgroundStateMonitor.BaseObserver<OwnerType> {

		private boolean _reconnecting;

		public BackgroundStateObserver(
				final OwnerType owner) {

			super(owner);
		}

		@Override
		public void onApplicationDidEnterBackground(
				final BackgroundStateMonitor backgroundStateMonitor) {

			// execute hands the block to the owning manager, so logging uses that manager's log
			// tag.
			execute(
					coreManager ->
							Logger.logDebug(coreManager.getLogTag(), "onApplicationDidEnterBackground"));
		}

		@Override
		public void onApplicationDidEnterForeground(
				final BackgroundStateMonitor backgroundStateMonitor) {

			execute(
					coreManager ->
							Logger.logDebug(coreManager.getLogTag(), "onApplicationDidEnterForeground"));
		}
	}

	/**
	 * Turns connection machine callbacks into a reconnecting flag, marks the user connection as
	 * lost when reconnection starts, and asks for a new sign-in once the connection returns.
	 */
	protected static class NetworkManagerStateObserver<OwnerType extends CoreManager<?, ?, ?, ?>>
			extends ConnectionMachine.BaseObserver<OwnerType> {

		private boolean _reconnecting;

		/**
		 * Synchronized with setReconnecting because connection callbacks and manager calls can
		 * read it from different threads.
		 */
		public synchronized boolean isReconnecting() {
			return _reconnecting;
		}

		private synchronized void setReconnecting(
				final boolean reconnecting) {

			// Only real transitions go further, so observers never receive the same reconnecting
			// value twice in a row from this observer.
			if (_reconnecting == reconnecting) {
				return;
			}

			_reconnecting = reconnecting;

			execute(
					coreManager -> {
						if (reconnecting) {
							// Entering the reconnecting phase marks the user connection as lost,
							// and this happens before observers are notified.
							coreManager.setUserConnectionLostIfSignedIn();
						}

						coreManager.notifyObserversReconnectingChanged(reconnecting);
					});
		}

		public NetworkManagerStateObserver(
				final OwnerType owner) {

			super(owner);
		}

		@Override
		public void onConnected(
				final ConnectionMachine connectionMachine) {

			super.onConnected(connectionMachine);

			// Read before the flag is reset: a connection that follows a reconnecting phase
			// triggers a new sign-in, while a first plain connect does not.
			final boolean needToSignInAgain = isReconnecting();

			setReconnecting(false);

			if (!needToSignInAgain) {
				return;
			}

			// Runs signInAgainIfNeeded on the owning manager only after the flag has been reset.
			execute(CoreManager::signInAgainIfNeeded);
		}

		@Override
		public void onReconnecting(
				final ConnectionMachine connectionMachine) {

			super.onReconnecting(connectionMachine);

			// Called for each reconnecting callback, but setReconnecting ignores repeats while the
			// flag is already true.
			setReconnecting(true);
		}
	}

	/**
	 * UI callbacks. For the privacy prompt, acceptBlock takes the privacy info to send with the
	 * acceptance and denyBlock sends a denial; calling neither leaves the request unanswered.
	 */
	public interface LayoutDelegate<CM extends CoreManager<?, ?, ?, ?>> {

		void onPresentAssistancePrivacyInfo(
				final CM coreManager,
				final PrivacyInfo privacyInfo,
				final Blocks.SuccessBlock<PrivacyInfo> acceptBlock,
				final Blocks.Block denyBlock);

		void onPresentAssistanceScreen(
				final CM coreManager,
				final AssistanceConfiguration assistanceConfiguration);

		void onChatRoomTranslationSettingsUpdated(
				final CM coreManager,
				final ChatRoomTranslationSettings chatRoomTranslationSettings);

		void onPresentWelcomeScreen(
				final CM coreManager);
	}

	/**
	 * Registered through addObserver; both callbacks are delivered from executor blocks.
	 */
	public interface Observer<CM extends CoreManager<?, ?, ?, ?>> {

		void onReconnectingChanged(
				final CM coreManager,
				final boolean reconnecting);

		void onChatRoomMessageReceived(
				final CM coreManager,
				final ChatRoomMessage message,
				final String companyName,
				final boolean shouldHandleAsNotification);
	}
}
