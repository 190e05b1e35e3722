/*
 * Abstract base that binds a connection state machine, an HTTP front-end controller and a socket
 * controller to one server URI, and relays incoming socket events to a weakly held delegate.
 * Subclasses supply the executor, HTTP controller, socket controller and socket emitter through
 * factory methods and getSocketEmitter. Outgoing requests and delegate notifications are scheduled
 * through the executor, whose blocks receive an NM execution target, and scheduling failures are
 * routed to the caller's failure or completion block. connect and disconnect drive the
 * ConnectionMachine, which calls back onConnecting, onDisconnecting and onReconnecting to open or
 * close the socket, while socket open and reconnect changes feed back into the machine.
 */
package com.dorvano.network.managers;

import android.net.Uri;

import com.dorvano.data.AssistanceConfiguration;
import com.dorvano.data.AssistanceIncomingProtocolMessage;
import com.dorvano.data.AssistanceOutgoingProtocolMessage;
import com.dorvano.data.AssistanceStartSessionData;
import com.dorvano.data.ChatRoomMessage;
import com.dorvano.data.ChatRoomMessageReceivedData;
import com.dorvano.data.ChatRoomMessageUpdate;
import com.dorvano.data.ChatRoomTranslationSettings;
import com.dorvano.data.PrivacyInfo;
import com.dorvano.logs.Logger;
import com.dorvano.network.errors.ErrorCode;
import com.dorvano.network.errors.ErrorFactory;
import com.dorvano.network.http.HTTPFrontEndController;
import com.dorvano.network.managers.interfaces.NetworkInterface;
import com.dorvano.network.socket.BaseSocketController;
import com.dorvano.network.socket.ConnectionListener;
import com.dorvano.network.socket.SocketEmitter;
import com.dorvano.network.socket.SocketEvent;
import com.dorvano.network.socket.SocketReceivedData;
import com.dorvano.network.socket.SocketReceiver;
import com.dorvano.network.utilities.ConnectionMachine;
import com.dorvano.roots.AppObject;
import com.dorvano.utilities.DateConverter;
import com.dorvano.utilities.Handlers;
import com.jackfelle.jfkit.data.Blocks;
import com.jackfelle.jfkit.data.Strings;
import com.jackfelle.jfkit.utilities.Executor;
import com.jackfelle.jfkit.utilities.Utilities;

import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.Locale;

/**
 * NM is the concrete subclass type, so executor blocks and Delegate callbacks receive the subclass
 * rather than this base type.
 */
public abstract class NetworkManager<D extends NetworkManager.Delegate<NM>,
									 HC extends HTTPFrontEndController,
									 NM extends NetworkManager<D, HC, NM, SC, SE>,
									 SC extends BaseSocketController,
									 SE extends SocketEmitter>
	extends AppObject
	implements ConnectionMachine.Delegate, NetworkInterface, ConnectionListener, SocketReceiver.Observer {

	/**
	 * Built with this manager as its delegate, so every state transition comes back through the
	 * ConnectionMachine.Delegate methods below.
	 */
	private final ConnectionMachine _connectionMachine;
	/**
	 * Held weakly, so the manager does not keep the delegate alive; once it is collected,
	 * getDelegate returns nothing and notifications are silently dropped.
	 */
	private final WeakReference<D> _delegate;
	private final Executor<NM> _executor;
	private final HC _httpFrontEndController;
	private final Uri _serverURI;
	private final SC _socketController;

	protected ConnectionMachine getConnectionMachine() { return this._connectionMachine; }
	public D getDelegate() { return Utilities.unwrapObject(this._delegate); }
	protected Executor<NM> getExecutor() { return this._executor; }
	protected HC getHTTPFrontEndController() { return this._httpFrontEndController; }
	public Uri getServerURI() { return this._serverURI; }
	/**
	 * The connected flag is stored on the subclass's socket emitter, not in this class.
	 */
	public boolean isUserConnected() { return this.getSocketEmitter().isUserConnected(); }
	public void setUserConnected(boolean value) { this.getSocketEmitter().setUserConnected(value); }
	protected SC getSocketController() { return this._socketController; }
	public boolean isSocketOpen() { return this.getSocketController().isOpen(); }
	public boolean isSocketReconnecting() { return this.getSocketController().isReconnecting(); }
	public ConnectionMachine.State getState() { return this.getConnectionMachine().getState(); }

	public NetworkManager(Uri serverURI, D delegate) {
		// Created before any field is assigned; because newSocketController runs during this base
		// constructor, a subclass implementation cannot rely on fields the subclass itself
		// initializes.
		SC socketController = this.newSocketController(serverURI);

		this._connectionMachine = new ConnectionMachine(this);
		this._delegate = Utilities.weakWrapObject(delegate);
		// newExecutor and newHTTPFrontEndController are also called from this constructor, with
		// the same limit on subclass state.
		this._executor = this.newExecutor();
		this._httpFrontEndController = this.newHTTPFrontEndController(serverURI);
		this._serverURI = serverURI;
		this._socketController = socketController;

		// Two registrations: one for open/reconnect changes (ConnectionListener) and one for
		// received data; finalize removes both.
		this._socketController.addObserver(this);
		this._socketController.getReceiver().addObserver(this);
	}

	/**
	 * Undoes both observer registrations from the constructor, receiver first, then the
	 * controller.
	 */
	protected void finalize() throws Throwable {
		SC socketController = this.getSocketController();
		socketController.getReceiver().removeObserver(this);
		socketController.removeObserver(this);

		super.finalize();
	}

	protected abstract SE getSocketEmitter();

	//<editor-fold desc="Listeners">
	public void addObserver(ConnectionMachine.Observer observer) {
		this.getConnectionMachine().addObserver(observer);
	}

	/**
	 * Runs the block synchronously on the current thread, and only when the delegate is still
	 * reachable.
	 */
	protected void notifyDelegate(Executor.ExecutorBlock<D> executorBlock) {
		D delegate = this.getDelegate();

		if (delegate != null) {
			executorBlock.execute(delegate);
		}
	}

	/**
	 * A null message drops the event entirely, with no ack. Otherwise the ack is sent before the
	 * delegate is notified and is sent even when no delegate exists; an empty or null messageID
	 * skips the ack.
	 */
	private void notifyDelegateAssistanceMessageReceived(String messageID,
														 AssistanceIncomingProtocolMessage message) {
		if (message != null) {
			this.getExecutor().execute(executionTarget -> {
				if (!Strings.isNullOrEmptyString(messageID)) {
					executionTarget.sendAck(messageID, null);
				}

				executionTarget.notifyDelegate(delegate -> {
					delegate.onAssistanceMessageReceived(executionTarget, message);
				});
			});
		}
	}

	private void notifyDelegateAssistanceStartRequested(AssistanceStartSessionData assistanceStartSessionData) {
		if (assistanceStartSessionData != null) {
			this.getExecutor().execute(executionTarget -> {
				executionTarget.notifyDelegate(delegate -> {
					delegate.onAssistanceStartRequested(executionTarget, assistanceStartSessionData);
				});
			});
		}
	}

	/**
	 * Events with customer mode disabled are dropped without notifying the delegate.
	 */
	private void notifyDelegateAssistanceStarted(AssistanceConfiguration assistanceConfiguration) {
		if (assistanceConfiguration != null &&
				assistanceConfiguration.isCustomerModeEnabled) {
			this.getExecutor().execute(executionTarget -> {
				executionTarget.notifyDelegate(delegate -> {
					delegate.onAssistanceStarted(executionTarget, assistanceConfiguration);
				});
			});
		}
	}

	/**
	 * Unlike assistance messages, the ack is deferred until the delegate calls the completion
	 * block it is handed, so with no delegate no ack is ever sent. The ack is scheduled through
	 * the same executor captured here.
	 */
	private void notifyDelegateChatRoomMessageReceived(String messageID, ChatRoomMessageReceivedData chatRoomMessage) {
		if (chatRoomMessage != null) {
			Executor<NM> executor = this.getExecutor();

			executor.execute(executionTarget -> {
				executionTarget.notifyDelegate(delegate -> {
					delegate.onChatRoomMessageReceived(executionTarget, chatRoomMessage, () -> {
						if (!Strings.isNullOrEmptyString(messageID)) {
							executor.execute(executionTarget2 -> {
								executionTarget2.sendAck(messageID, null);
							});
						}
					});
				});
			});
		}
	}

	/**
	 * Same deferred-ack scheme as chat room messages: the update is acknowledged only when the
	 * delegate invokes its completion block.
	 */
	private void notifyDelegateChatRoomMessageUpdated(String messageID, ChatRoomMessageUpdate chatRoomMessageUpdate) {
		if (chatRoomMessageUpdate != null) {
			Executor<NM> executor = this.getExecutor();

			executor.execute(executionTarget -> {
				executionTarget.notifyDelegate(delegate -> {
					delegate.onChatRoomMessageUpdated(executionTarget, chatRoomMessageUpdate, () -> {
						if (!Strings.isNullOrEmptyString(messageID)) {
							executor.execute(executionTarget2 -> {
								executionTarget2.sendAck(messageID, null);
							});
						}
					});
				});
			});
		}
	}

	private void notifyDelegateChatRoomTranslationSettingsUpdated(ChatRoomTranslationSettings chatRoomTranslationSettings) {
		if (chatRoomTranslationSettings != null) {
			this.getExecutor().execute(executionTarget -> {
				executionTarget.notifyDelegate(delegate -> {
					delegate.onChatRoomTranslationSettingsUpdated(executionTarget, chatRoomTranslationSettings);
				});
			});
		}
	}

	/**
	 * Carries no payload, so it is always scheduled, even though the delegate may be gone by the
	 * time it runs.
	 */
	private void notifyDelegateUserKicked() {
		this.getExecutor().execute(executionTarget -> {
			executionTarget.notifyDelegate(delegate -> {
				delegate.onUserKicked(executionTarget);
			});
		});
	}

	public void removeObserver(ConnectionMachine.Observer observer) {
		this.getConnectionMachine().removeObserver(observer);
	}
	//</editor-fold>

	protected void sendAck(String messageID, Blocks.Block completionBlock) {
		// If the executor cannot run the block, completionBlock is invoked through
		// wrapInFailureBlock; the notifiers above pass null here.
		this.getExecutor().execute(executionTarget -> {
			executionTarget.getSocketEmitter().emitAck(messageID, completionBlock);
		}, Blocks.wrapInFailureBlock(completionBlock));
	}

	public void sendAssistanceAccepted(String operatorName, PrivacyInfo privacyInfo, Blocks.SimpleCompletion completion) {
		// Validation happens synchronously on the caller's thread, and the executor is never
		// touched on this path.
		if (Strings.isEmptyString(operatorName)) {
			completion.executeWithError(ErrorFactory.newError(ErrorCode.MISSING_DATA, "Missing operator name."), true);
		} else {
			this.getExecutor().execute(executionTarget -> {
				// Only the success path of completion is handed to the emitter; scheduling errors
				// go to executeWithError below.
				executionTarget.getSocketEmitter().emitAssistanceAccepted(operatorName, privacyInfo, completion::execute);
			}, completion::executeWithError);
		}
	}

	public void sendAssistanceDenied(String operatorName, Blocks.SimpleCompletion completion) {
		if (Strings.isEmptyString(operatorName)) {
			completion.executeWithError(ErrorFactory.newError(ErrorCode.MISSING_DATA, "Missing operator name."), true);
		} else {
			this.getExecutor().execute(executionTarget -> {
				executionTarget.getSocketEmitter().emitAssistanceDenied(operatorName, completion::execute);
			}, completion::executeWithError);
		}
	}

	@Override
	public void sendAssistanceProtocolMessage(AssistanceOutgoingProtocolMessage protocolMessage,
											  Blocks.Block failureBlock) {
		// The message is passed through unvalidated; failureBlock serves both as the emitter's
		// block and, wrapped, as the scheduling-failure handler.
		this.getExecutor().execute(executionTarget -> {
			executionTarget.getSocketEmitter().emitAssistanceSendMessage(protocolMessage, failureBlock);
		}, Blocks.wrapInFailureBlock(failureBlock));
	}

	@Override
	public void stopAssistance(boolean hasConnectionFailed, Blocks.SimpleCompletion completion) {
		this.getExecutor().execute(executionTarget -> {
			executionTarget.getSocketEmitter().emitAssistanceStop(hasConnectionFailed, completion);
		}, completion::executeWithError);
	}

	@Override
	public void sendChatRoomMessageUpdate(ChatRoomMessage chatRoomMessage, Blocks.SimpleCompletion completion) {
		// The message's client id and status are read inside the scheduled block, when it runs,
		// not at call time.
		this.getExecutor().execute(executionTarget -> {
			executionTarget.getSocketEmitter().emitChatRoomUpdateMessage(chatRoomMessage.getClientId(),
					chatRoomMessage.getStatus(), completion);
		}, completion::executeWithError);
	}

	/**
	 * Static and needs no manager instance; it only logs and forwards to HTTPFrontEndController,
	 * passing the returned date (logged as the expiration date) or error straight to completion.
	 */
	public static void validateServerHost(String serverHost, Blocks.Completion<Date> completion) {
		if (Strings.isEmptyString(serverHost)) {
			completion.executeWithError(ErrorFactory.newError(ErrorCode.MISSING_DATA, "Missing server host."), true);
		} else {
			Logger.logInfo(NetworkManager.class, String.format(Locale.US, "Validating server host. [serverHost = '%s']", serverHost));
			HTTPFrontEndController.validateServerHost(serverHost, new Blocks.Completion<>(date -> {
				Logger.logInfo(NetworkManager.class, String.format(Locale.US, "Server host validated. [serverHost = '%s'; expirationDate = '%s']",
						serverHost, DateConverter.iso8601StringFromDate(date)));
				completion.executeWithResult(date);
			}, error -> {
				Logger.logError(NetworkManager.class, String.format(Locale.US, "Server host not validated. [serverHost = '%s']", serverHost), error);
				completion.executeWithError(error);
			}));
		}
	}

	//<editor-fold desc="Public methods">
	public void connect(Blocks.SimpleCompletion completion) {
		// Captured once so that callbacks running later on the executor log under the same tag.
		final String logTag = this.getLogTag();

		// Shared by the scheduling failure and the ConnectionMachine failure, so both are logged
		// and reported the same way.
		Blocks.FailureBlock failureBlock = error -> {
			Logger.logError(logTag, "Failed to connect to the server.", error);
			completion.executeWithError(error);
		};

		this.getExecutor().execute(executionTarget -> {
			executionTarget.getConnectionMachine().connect(null, new Blocks.SimpleCompletion(() -> {
				Logger.logInfo(logTag, "Connected to the server.");
				completion.execute();
			}, failureBlock));
		}, failureBlock);
	}

	public void disconnect(Blocks.Block completionBlock) {
		final String logTag = this.getLogTag();

		// A failed disconnect is only logged as a warning, and completionBlock still runs, so
		// callers always see completion with no error.
		Blocks.FailureBlock failureBlock = error -> {
			Logger.logWarning(logTag, "Failed to disconnect properly from the server.", error);
			completionBlock.execute();
		};

		this.getExecutor().execute(executionTarget -> {
			executionTarget.getConnectionMachine().disconnect(null, new Blocks.SimpleCompletion(() -> {
				Logger.logInfo(logTag, "Disconnected from the server.");
				completionBlock.execute();
			}, failureBlock));
		}, failureBlock);
	}

	@Override
	public void registerPushToken(String pushToken, Blocks.Block failureBlock) {
		this.getExecutor().execute(executionTarget -> {
			executionTarget.getSocketEmitter().emitRegisterPushToken(pushToken, failureBlock);
		}, Blocks.wrapInFailureBlock(failureBlock));
	}

	@Override
	public void requestPasswordRecovery(String email, Blocks.Block failureBlock) {
		this.getExecutor().execute(executionTarget -> {
			executionTarget.getSocketEmitter().emitRecoverPassword(email, failureBlock);
		}, Blocks.wrapInFailureBlock(failureBlock));
	}

	public void signOut(boolean shouldKeepPushNotificationsEnabled, Blocks.SimpleCompletion completion) {
		final String logTag = this.getLogTag();

		this.getExecutor().execute(executionTarget -> {
			// Emitter errors are wrapped as SIGN_OUT_FAILED with the original as cause; a
			// scheduling failure below reaches completion unwrapped.
			Blocks.SimpleCompletion localCompletion = new Blocks.SimpleCompletion(() -> {
				Logger.logInfo(logTag, "Signed out.");
				completion.execute();
			}, error -> {
				Logger.logError(logTag, "Failed to sign out.", error);
				completion.executeWithError(ErrorFactory.newError(ErrorCode.SIGN_OUT_FAILED, "Failed to sign out.", error));
			});

			executionTarget.getSocketEmitter().emitSignOut(shouldKeepPushNotificationsEnabled, localCompletion);
		}, completion::executeWithError);
	}
	//</editor-fold>

	protected void waitForSocketControllerAutomatedReconnection(Blocks.SimpleCompletion completion) {
		// Polls every 500 ms on the main handler for as long as the socket controller reports
		// reconnecting. For example, if the checks at 0, 500 and 1000 ms see a reconnect in
		// progress and the one at 1500 ms does not, completion runs at about 1500 ms.
		if (!this.getSocketController().isReconnecting()) {
			completion.execute();
		} else {
			Executor<NM> executor = this.getExecutor();

			Handlers.runOnMainHandler(() -> {
				// Each retry goes back through the executor, so a failure to schedule ends the
				// wait with an error.
				executor.execute(executionTarget -> {
					executionTarget.waitForSocketControllerAutomatedReconnection(completion);
				}, completion::executeWithError);
			}, 500L);
		}
	}

	//<editor-fold desc="ConnectionMachine.Delegate">
	@Override
	public void onConnected(ConnectionMachine sender) {
		Logger.logDebug(this.getLogTag(), "Service connected.");
	}

	@Override
	public void onConnecting(ConnectionMachine sender, Blocks.SimpleCompletion completion) {
		Logger.logDebug(this.getLogTag(), "Service connecting.");

		this.getExecutor().execute(executionTarget -> {
			executionTarget.getSocketController().open(completion);
		}, completion::executeWithError);
	}

	@Override
	public void onConnectionFailed(ConnectionMachine sender) {
		Logger.logDebug(this.getLogTag(), "Service connection failed.");
		// A failure immediately asks the machine to reconnect, which leads to onReconnecting.
		sender.reconnect();
	}

	@Override
	public void onDisconnected(ConnectionMachine sender) {
		Logger.logDebug(this.getLogTag(), "Service disconnected.");
	}

	@Override
	public void onDisconnecting(ConnectionMachine sender, Blocks.SimpleCompletion completion) {
		Logger.logDebug(this.getLogTag(), "Service disconnecting.");

		this.getExecutor().execute(executionTarget -> {
			executionTarget.getSocketController().close(completion::execute);
		}, completion::executeWithError);
	}

	@Override
	public void onReconnecting(ConnectionMachine sender, Blocks.SimpleCompletion completion) {
		Logger.logDebug(this.getLogTag(), "Service reconnecting.");

		this.getExecutor().execute(executionTarget -> {
			SC socketController = executionTarget.getSocketController();

			// An open socket that is reconnecting on its own is waited on rather than reopened; a
			// closed socket is opened again.
			if (socketController.isOpen()) {
				executionTarget.waitForSocketControllerAutomatedReconnection(completion);
			} else {
				socketController.open(completion);
			}
		}, completion::executeWithError);
	}
	//</editor-fold>

	//<editor-fold desc="ConnectionListener">
	@Override
	public void onConnectionChanged(BaseSocketController sender, boolean isReconnecting) {
		this.getExecutor().execute(executionTarget -> {
			// Only a reconnect reported while the socket is still open moves the machine to
			// reconnect, and onReconnecting then waits for the socket's own reconnection.
			if (isReconnecting && sender.isOpen()) {
				executionTarget.getConnectionMachine().reconnect();
			}
		});
	}

	@Override
	public void onStateChanged(boolean isOpen) {
		this.getExecutor().execute(executionTarget -> {
			if (!isOpen) {
				ConnectionMachine connectionMachine = executionTarget.getConnectionMachine();

				// A socket closing while the machine is CONNECTED drives a disconnect; closures in
				// any other state are ignored here.
				if (connectionMachine.getState() == ConnectionMachine.State.CONNECTED) {
					connectionMachine.disconnect();
				}
			}
		});
	}
	//</editor-fold>

	//<editor-fold desc="SocketReceiver.Observer">
	@Override
	public void onDataReceived(SocketReceiver socketReceiver, SocketEvent socketEvent, SocketReceivedData socketReceivedData) {
		// Events not listed here are ignored. A null filtered content is dropped by each notifier,
		// and USER_KICKED-style events without content skip filtering.
		if (socketEvent == SocketEvent.ASSISTANCE_MESSAGE_RECEIVED) {
			this.notifyDelegateAssistanceMessageReceived(socketReceivedData.getMessageID(),
					socketReceivedData.getFilteredContent(AssistanceIncomingProtocolMessage.class));
		} else if (socketEvent == SocketEvent.ASSISTANCE_START_REQUESTED) {
			this.notifyDelegateAssistanceStartRequested(socketReceivedData.getFilteredContent(
					AssistanceStartSessionData.class));
		} else if (socketEvent == SocketEvent.ASSISTANCE_STARTED) {
			this.notifyDelegateAssistanceStarted(socketReceivedData.getFilteredContent(
					AssistanceConfiguration.class));
		} else if (socketEvent == SocketEvent.CHAT_ROOM_MESSAGE_RECEIVED) {
			this.notifyDelegateChatRoomMessageReceived(socketReceivedData.getMessageID(),
					socketReceivedData.getFilteredContent(ChatRoomMessageReceivedData.class));
		} else if (socketEvent == SocketEvent.CHAT_ROOM_MESSAGE_UPDATED) {
			this.notifyDelegateChatRoomMessageUpdated(socketReceivedData.getMessageID(),
					socketReceivedData.getFilteredContent(ChatRoomMessageUpdate.class));
		} else if (socketEvent == SocketEvent.CHAT_ROOM_TRANSLATION_SETTINGS_UPDATED) {
			this.notifyDelegateChatRoomTranslationSettingsUpdated(socketReceivedData.getFilteredContent(
					ChatRoomTranslationSettings.class));
		} else if (socketEvent == SocketEvent.KICKED) {
			this.notifyDelegateUserKicked();
		}
	}
	//</editor-fold>

	protected abstract Executor<NM> newExecutor();

	/**
	 * Called from the constructor before _serverURI is assigned, so it must use the parameter
	 * rather than getServerURI.
	 */
	protected abstract HC newHTTPFrontEndController(Uri serverURI);

	/**
	 * Called first in the constructor; the returned controller receives this manager as an
	 * observer right after the fields are set.
	 */
	protected abstract SC newSocketController(Uri serverURI);

	/**
	 * The callbacks run inside executor blocks. The two chat room callbacks receive a block that
	 * the implementation must call to have the message acknowledged.
	 */
	public interface Delegate<NM extends NetworkManager<?, ?, ?, ?, ?>> {
		void onAssistanceMessageReceived(NM networkManager, AssistanceIncomingProtocolMessage protocolMessage);

		void onAssistanceStartRequested(NM networkManager, AssistanceStartSessionData startSessionData);

		void onAssistanceStarted(NM networkManager, AssistanceConfiguration assistanceConfiguration);

		void onChatRoomMessageReceived(NM networkManager, ChatRoomMessageReceivedData chatRoomMessage, Blocks.Block completionBlock);

		void onChatRoomMessageUpdated(NM networkManager, ChatRoomMessageUpdate chatRoomMessageUpdate, Blocks.Block completionBlock);

		void onChatRoomTranslationSettingsUpdated(NM networkManager, ChatRoomTranslationSettings chatRoomTranslationSettings);

		void onUserKicked(NM networkManager);
	}
}
