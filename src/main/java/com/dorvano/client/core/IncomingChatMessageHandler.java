/*
 * Decides how an incoming chat message reaches the user, and shows it either as an alert dialog,
 * as a queued operation with no dialog, or not at all. handleIncomingChatMessage hands
 * DialogManager a content supplier that classifies the presenting screen with getReceivingContext,
 * checks whether the message's company is the default one, and picks an AlertDialogPurpose. The
 * inner composer turns that purpose into dialog content or a queued operation. State shared across
 * messages is the one-shot push-notification flag and the pending asynchronous operation, which
 * stays open until finishPendingAsyncOperation is called. Subclasses supply sendChatMessage for
 * the reply form.
 */
package com.dorvano.client.core;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dorvano.client.R;
import com.dorvano.client.application.AppDelegate;
import com.dorvano.client.application.AppFlavor;
import com.dorvano.client.application.AppGlobals;
import com.dorvano.client.dependencies.webrtc.activities.AssistanceActivity;
import com.dorvano.client.layout.activities.BaseActivity;
import com.dorvano.client.layout.activities.CustomerActivity;
import com.dorvano.client.layout.activities.DialogPresentingActivity;
import com.dorvano.client.layout.activities.OperatorActivity;
import com.dorvano.client.layout.dialogs.DialogManager;
import com.dorvano.client.layout.dialogs.contents.DialogAlertContent;
import com.dorvano.client.layout.dialogs.contents.DialogFormContent;
import com.dorvano.client.layout.fragments.ChatPictureDialogFragment;
import com.dorvano.client.layout.fragments.customer.CustomerChatFragment;
import com.dorvano.data.Company;
import com.dorvano.data.old.OldChatMessage;
import com.dorvano.data.old.OldChatMessageTranslation;
import com.dorvano.data.old.OldCompany;
import com.dorvano.logs.Logger;
import com.dorvano.persistence.ChatRoomsStore;
import com.dorvano.persistence.PersistenceManager;
import com.dorvano.roots.AppActivity;
import com.dorvano.roots.AppObject;
import com.dorvano.roots.AppRoot;
import com.jackfelle.jfkit.core.operations.AsynchronousBlockOperation;
import com.jackfelle.jfkit.core.operations.BlockOperation;
import com.jackfelle.jfkit.data.Blocks;
import com.jackfelle.jfkit.data.Hook;
import com.jackfelle.jfkit.data.Strings;
import com.jackfelle.jfkit.layout.Dialogs;
import com.jackfelle.jfkit.utilities.Utilities;

import java.util.Collections;
import java.util.Locale;

public abstract class IncomingChatMessageHandler extends AppObject {
	
	/**
	 * One-shot flag: it only affects a message handled in CONTEXT_HOME, and handling such a
	 * message clears it, so it must be set before that message arrives.
	 */
	private boolean _handlingPushNotification;
	
	public boolean isHandlingPushNotification() {
		return _handlingPushNotification;
	}
	
	public void setHandlingPushNotification(boolean handlingPushNotification) {
		_handlingPushNotification = handlingPushNotification;
	}
	
	/**
	 * Called by the reply form's send button with the trimmed, non-empty text the user typed.
	 */
	protected abstract void sendChatMessage(String message);
	
	/**
	 * Builds synchronous alert content for the purpose; a fresh composer per call keeps each
	 * dialog's message, company and purpose separate.
	 */
	@NonNull
	protected DialogAlertContent getDialogIncomingMessageHandler(@NonNull OldChatMessage message, @NonNull OldCompany company, @NonNull AlertDialogPurpose purpose) {
		
		ChatMessageAlertDialogComposer composer = new ChatMessageAlertDialogComposer(message, company);
		
		return composer.buildForPurpose(purpose);
	}
	
	/**
	 * Always returns null, because the work runs as a queued operation rather than a dialog;
	 * callers that pass its result on present nothing.
	 */
	@Nullable
	@SuppressWarnings({"UnusedReturnValue", "SameParameterValue"})
	protected DialogAlertContent getAsyncIncomingMessageHandler(@NonNull OldChatMessage message, @NonNull OldCompany company, @NonNull AlertDialogPurpose purpose) {
		
		ChatMessageAlertDialogComposer composer = new ChatMessageAlertDialogComposer(message, company);
		
		return composer.enqueueAsynchronousOperationForPurpose(purpose);
		
	}
	
	/**
	 * The supplier given to presentAlert runs later, inside DialogManager, so the presenting
	 * activity and context are read at that moment and not when the message arrived; returning
	 * null from it means no dialog.
	 */
	public void handleIncomingChatMessage(OldChatMessage message, boolean sentAsNotification, @NonNull OldCompany company) {
		
		final String logTagMethod = getLogTag();
		
		DialogManager.presentAlert(() -> {
			
			AppActivity presentingActivity = DialogManager.getPresentingActivity();
			
			if (presentingActivity == null) {
				return null;
			}
			
			DialogAlertContent alertContent = null;
			
			// Computed once here; in operator mode isDefaultCompany is always true, so every
			// message counts as the default company's.
			boolean isDefaultCompany = isDefaultCompany(company.getCode());
			
			MessageReceivingContext context = getReceivingContext();
			
			switch (context) {
				// The branches are checked in order: an image wins over a URI, and a URI wins over
				// a translation. A translated text message goes to the speech-enhanced operation,
				// which leaves alertContent null and so also skips the acknowledgement below.
				case CONTEXT_ASSISTANCE:
					if (message.getDataType() == OldChatMessage.Type.IMAGE) {
						alertContent = getDialogIncomingMessageHandler(message, company, AlertDialogPurpose.ALERT_DIALOG_WITH_OPEN_IMAGE);
					} else if (message.getUri() != null) {
						alertContent = getDialogIncomingMessageHandler(message, company, AlertDialogPurpose.ALERT_DIALOG_WITH_OPEN_FILE);
					} else if (message.getTranslation() != null) {
						getAsyncIncomingMessageHandler(message, company, AlertDialogPurpose.DIRECT_OPERATION_SHOW_SPEECH_ENHANCED_DIALOG);
					} else {
						// Reply is offered only for the default company; other companies get a
						// dialog that has just an OK button.
						alertContent = getDialogIncomingMessageHandler(message, company, isDefaultCompany ? AlertDialogPurpose.ALERT_DIALOG_WITH_REPLY : AlertDialogPurpose.ALERT_DIALOG_SIMPLE);
					}
					break;
					
				case CONTEXT_CHAT:
					// The open chat already shows the default company, so a dialog there is
					// redundant; a message from another company asks to switch companies.
					if (isDefaultCompany) {
						Logger.logDebug(logTagMethod, "Already in chat - skipping alert");
					} else {
						Logger.logDebug(logTagMethod, "Received in chat - Changing company");
						alertContent = getDialogIncomingMessageHandler(message, company, AlertDialogPurpose.ALERT_DIALOG_WITH_CHANGE_COMPANY);
					}
					break;
					
				case CONTEXT_HOME:
					// Read and cleared at once, so a push notification affects only the next
					// message handled here, whatever the outcome.
					boolean handlingPushNotification = isHandlingPushNotification();
					
					setHandlingPushNotification(false);
					
					Logger.logDebug(logTagMethod, "Sent as notification: " + sentAsNotification + "; Handling push notification: " + handlingPushNotification);
					
					boolean shouldIgnoreMessage;
					
					// shouldUpdateMessageState is true for HOME only in operator mode or under the
					// HANDLE policy. Otherwise a message is kept only while a push is being
					// handled and it belongs to the default company. For example: no operator
					// mode, another policy, push flag set, default company, so shouldIgnoreMessage
					// is false.
					if (shouldUpdateMessageState(context)) {
						shouldIgnoreMessage = false;
					} else {
						if (handlingPushNotification) {
							shouldIgnoreMessage = !isDefaultCompany;
						} else {
							shouldIgnoreMessage = true;
						}
					}
					
					if (shouldIgnoreMessage) {
						Logger.logDebug(logTagMethod, "Differed mode: Notification ignored");
						break;
					}
					
					// A notification tapped for the default company opens the chat directly
					// without a dialog; under a policy other than HANDLE that purpose creates no
					// operation, so nothing happens.
					if (sentAsNotification && handlingPushNotification) {
						if (isDefaultCompany) {
							Logger.logDebug(logTagMethod, "Notification on default company - forcing open chat");
							
							getAsyncIncomingMessageHandler(message, company, AlertDialogPurpose.DIRECT_OPERATION_OPEN_CHAT);
							break;
						} else {
							Logger.logDebug(logTagMethod, "normal on other company - asking for chat ");
							alertContent = getDialogIncomingMessageHandler(message, company, AlertDialogPurpose.ALERT_DIALOG_WITH_CHANGE_COMPANY);
						}
					} else if (isDefaultCompany) {
						// An operator replies from the dialog itself; a customer is offered to
						// open the chat screen.
						if (PersistenceManager.getSharedInstance().isOperatorModeActive()) {
							Logger.logDebug(logTagMethod, "normal on default company - reply in-place ");
							alertContent = getDialogIncomingMessageHandler(message, company, AlertDialogPurpose.ALERT_DIALOG_WITH_REPLY);
						} else {
							Logger.logDebug(logTagMethod, "normal on default company - asking for chat ");
							alertContent = getDialogIncomingMessageHandler(message, company, AlertDialogPurpose.ALERT_DIALOG_WITH_OPEN_CHAT);
						}
					} else {
						Logger.logDebug(logTagMethod, "normal on other company - asking for chat ");
						alertContent = getDialogIncomingMessageHandler(message, company, AlertDialogPurpose.ALERT_DIALOG_WITH_CHANGE_COMPANY);
					}
					break;
					
				case CONTEXT_OTHER:
					// For CONTEXT_OTHER the state check passes whenever the context is not HOME,
					// or in operator mode, or under the HANDLE policy.
					boolean shouldUpdateState = shouldUpdateMessageState(context);
					
					if (shouldUpdateState) {
						
						if (isDefaultCompany) {
							Logger.logDebug(logTagMethod, "other activity - normal on default company - asking for chat ");
							alertContent = getDialogIncomingMessageHandler(message, company, AlertDialogPurpose.ALERT_DIALOG_WITH_OPEN_CHAT);
						} else {
							Logger.logDebug(logTagMethod, "other activity - normal on default company - asking for chat ");
							alertContent = getDialogIncomingMessageHandler(message, company, AlertDialogPurpose.ALERT_DIALOG_WITH_CHANGE_COMPANY);
						}
						
					} else {
						Logger.logDebug(logTagMethod, "Differed mode: Message ignored");
					}
					break;
					
				case NO_CONTEXT:
					Logger.logCritical(logTagMethod, "annot manage message with no presenting activity ");
					break;
			}
			
			// Acknowledgement happens only when a dialog will actually be shown, and never on WEB
			// home types; the ignored, skipped and direct-operation paths leave the message's
			// state untouched.
			if (alertContent != null && AppFlavor.get().getHomeType() != AppFlavor.HomeType.WEB) {
				
				// acknowledge reception
				
				OldChatMessage acknowledgedMessage = message;
				
				// Runs as its own queued operation at the dialog priority. It marks the message
				// for a server state update, sets it to DOUBLE_VIEWED and stores it in the chat
				// rooms store.
				BlockOperation operation = new BlockOperation(() -> {
					acknowledgedMessage.setShouldUpdateStateOnServer(true);
					acknowledgedMessage.setState(OldChatMessage.State.DOUBLE_VIEWED);
					
					ChatRoomsStore.insertMessage(acknowledgedMessage);
				});
				
				operation.setQueuePriority(DialogManager.DEFAULT_CONTENT_OPERATION_PRIORITY);
				
				DialogManager.enqueueOperation(operation);
			}
			
			return alertContent;
		});
		
	}
	
	/**
	 * Set by the asynchronous open-chat and speech-enhanced operations when they start; it holds
	 * the operation unfinished until finishPendingAsyncOperation is called.
	 */
	AsynchronousBlockOperation _pendingAsyncOperation;
	
	/**
	 * Finishing and then clearing makes repeated calls harmless: after the first call the field is
	 * null and later calls return at once.
	 */
	public void finishPendingAsyncOperation() {
		
		if (_pendingAsyncOperation == null) {
			return;
		}
		
		_pendingAsyncOperation.finish();
		
		_pendingAsyncOperation = null;
	}
	
	/**
	 * ALERT_DIALOG_* values produce dialog content through buildForPurpose; DIRECT_OPERATION_*
	 * values are handled only by enqueueAsynchronousOperationForPurpose.
	 */
	protected enum AlertDialogPurpose {
		ALERT_DIALOG_SIMPLE,
		ALERT_DIALOG_WITH_OPEN_CHAT,
		ALERT_DIALOG_WITH_OPEN_FILE,
		ALERT_DIALOG_WITH_OPEN_IMAGE,
		ALERT_DIALOG_WITH_REPLY,
		ALERT_DIALOG_WITH_CHANGE_COMPANY,
		DIRECT_OPERATION_OPEN_CHAT,
		DIRECT_OPERATION_SHOW_SPEECH_ENHANCED_DIALOG
	}
	
	/**
	 * Holds one message, its company and the chosen purpose. setPurpose must run before the button
	 * getters, because they read _purpose.
	 */
	public class ChatMessageAlertDialogComposer {
		
		private OldChatMessage _chatMessage;
		private OldCompany _company;
		private Context _context;
		
		private AlertDialogPurpose _purpose;
		
		/**
		 * True only for ALERT_DIALOG_WITH_CHANGE_COMPANY; it makes the open-chat button switch the
		 * default company before opening the chat.
		 */
		private boolean _mustChangeCompany;
		
		private ChatMessageAlertDialogComposer(OldChatMessage chatMessage, OldCompany company) {
			_chatMessage = chatMessage;
			_context = AppRoot.getSharedContext();
			_company = company;
		}
		
		private void setPurpose(AlertDialogPurpose purpose) {
			_mustChangeCompany = purpose == AlertDialogPurpose.ALERT_DIALOG_WITH_CHANGE_COMPANY;
			_purpose = purpose;
		}
		
		/**
		 * Stores a new default company with chat allowed, copying only the code and name, then
		 * shows a toast. The toast uses the code when the name is null or empty, and the name
		 * otherwise.
		 */
		private void changeDefaultCompanyIfNeeded() {
			
			if (_mustChangeCompany) {
				
				Company newCompany = new Company();
				newCompany.setChatAllowed(true);
				newCompany.setCode(_company.getCode());
				newCompany.setName(_company.getName());
				
				PersistenceManager.getSharedInstance().setDefaultCompany(newCompany);
				
				String toastText = Strings.isNullOrEmptyString(_company.getName())
						? String.format(_context.getString(R.string.chat_company_changed_no_name), _company.getCode())
						: String.format(_context.getString(R.string.chat_company_changed), _company.getName());
				
				Toast.makeText(DialogManager.getPresentingActivity(), toastText, Toast.LENGTH_SHORT).show();
			}
			
		}
		
		@NonNull
		private AsynchronousBlockOperation getAsyncOperationForOpenChat(final Hook<AsynchronousBlockOperation> hook) {
			
			// With no CustomerActivity showing, the operation finishes itself through the hook so
			// it does not stay pending. The hook is null once the completion has run, hence the
			// null check.
			return new AsynchronousBlockOperation(() -> {
				CustomerActivity customerActivity = Utilities.filterByType(DialogManager.getPresentingActivity(), CustomerActivity.class);
				
				if (customerActivity == null) {
					AsynchronousBlockOperation hooked = hook.get();
					
					if (hooked != null) {
						hooked.finish();
					}
					return;
				}
				
				// kept pending until finishPendingAsyncOperation() is called
				_pendingAsyncOperation = hook.get();
				
				customerActivity.presentChatFragmentAsSoonAsPossible();
				
			});
		}
		
		@NonNull
		private AsynchronousBlockOperation getAsyncOperationForShowSpeechEnhancedDialog(final Hook<AsynchronousBlockOperation> hook) {
			
			// Only reached from CONTEXT_ASSISTANCE, where the presenting activity is an
			// AssistanceActivity; the cast below relies on that.
			return new AsynchronousBlockOperation(() -> {
				
				// kept pending until finishPendingAsyncOperation() is called
				_pendingAsyncOperation = hook.get();
				
				String title = getAlertTitle();
				getAlertMessage();
				
				AssistanceActivity assistanceActivity = (AssistanceActivity) DialogManager.getPresentingActivity();
				
				// The translation, the original text and the title travel as extras of a local
				// broadcast, so receivers in this process show the speech-enhanced dialog.
				Intent receiveTranslationIntent = new Intent("TRANSLATION_RECEIVED_ACTION");
				receiveTranslationIntent.putExtra("TRANSLATION", _chatMessage.getTranslation());
				receiveTranslationIntent.putExtra("SOURCE_MESSAGE", _chatMessage.getText());
				receiveTranslationIntent.putExtra("TITLE", title);
				LocalBroadcastManager.getInstance(assistanceActivity).sendBroadcast(receiveTranslationIntent);
			});
		}
		
		private Blocks.Block getBlockForOpenChat() {
			
			return () -> {
				
				// Under any policy other than HANDLE the reply button does nothing. Under HANDLE,
				// the default company is switched first, so the chat opens on the message's
				// company.
				if (AppFlavor.get().getChatMessagePolicy() == AppFlavor.ChatMessagePolicy.HANDLE) {
					
					changeDefaultCompanyIfNeeded();
					
					CustomerActivity customerActivity = Utilities.filterByType(DialogManager.getPresentingActivity(), CustomerActivity.class);
					
					if (customerActivity != null) {
						// The button block may run off the UI thread, so presenting the fragment
						// is posted to the activity's UI thread.
						customerActivity.runOnUiThread(() -> customerActivity.presentChatFragment());
					}
				}
			};
		}
		
		private Blocks.Block getBlockForOpenFile() {
			
			return () -> {
				
				// Opens the message URI only from an AssistanceActivity;
				// ALERT_DIALOG_WITH_OPEN_FILE is chosen only when getUri() is non-null, so
				// toString is reached with a URI.
				DialogPresentingActivity activity = (DialogPresentingActivity) DialogManager.getPresentingActivity();
				
				if (activity == null) {
					return;
				}
				
				if (!(activity instanceof AssistanceActivity)) {
					
					return;
				}
				
				AppDelegate.getInstance().openUrl(_chatMessage.getUri().toString());
			};
		}
		
		private Blocks.Block getBlockForOpenPicture() {
			
			return () -> {
				
				// The activity must implement ChatPictureContainer; it supplies the picture
				// fragment, which is given the message and then shown under the tag "dialog".
				DialogPresentingActivity activity = (DialogPresentingActivity) DialogManager.getPresentingActivity();
				
				if (activity == null) {
					
					return;
				}
				
				if (!(activity instanceof ChatPictureDialogFragment.ChatPictureContainer)) {
					return;
				}
				
				FragmentManager fragmentManager = activity.getSupportFragmentManager();
				
				ChatPictureDialogFragment dialog = ((ChatPictureDialogFragment.ChatPictureContainer) activity).getChatPictureFragment();
				
				dialog.setMessage(_chatMessage);
				
				dialog.show(fragmentManager, "dialog");
				
			};
		}
		
		private Blocks.Block getBlockForReply() {
			
			final String logTag = getLogTag();
			
			// Presents a second form dialog with a single unconfigured text field, queued at the
			// default content priority.
			return () -> DialogManager.presentForm(() -> {
				
				// single text field for the reply
				Dialogs.FormFieldConfigurator TextFieldConfigurator = editText -> {};
				
				DialogFormContent dialogContent = new DialogFormContent(Collections.singletonList(TextFieldConfigurator));
				
				dialogContent.setTitle(_context.getString(R.string.operator_assistance_send_chat_message));
				
				Dialogs.FormButton positiveButton = new Dialogs.FormButton(_context, R.string.general_send, (String[] values) -> {
					
					// values[0] is the only field. Whitespace is trimmed and an empty result sends
					// nothing; for example "  ok " sends "ok" and "   " sends nothing.
					String message = values[0].trim();
					
					if (!Strings.isNullOrEmptyString(message)) {
						sendChatMessage(message);
					}
				});
				
				dialogContent.setPositiveButton(positiveButton);
				
				// Cancel only logs and sends nothing.
				Dialogs.FormButton negativeButton = new Dialogs.FormButton(_context, R.string.general_cancel, (String[] values) -> {
					Logger.logCritical(logTag, "NEGATIVE");
				});
				
				dialogContent.setNegativeButton(negativeButton);
				
				return dialogContent;
				
			}, DialogManager.DEFAULT_CONTENT_OPERATION_PRIORITY);
		}
		
		/**
		 * An image gets a fixed resource text. Otherwise a translation shows both languages: from
		 * "en", text "Hi", to "fr", translated "Salut" gives "(en) Hi\n(fr) Salut". Without a
		 * translation the text is shown as is.
		 */
		private String getAlertMessage() {
			
			if (_chatMessage.getDataType() == OldChatMessage.Type.IMAGE) {
				
				return _context.getString(R.string.chat_message_alert_picture_text);
			}
			
			String text = _chatMessage.getText();
			
			OldChatMessageTranslation translation = _chatMessage.getTranslation();
			
			String message = translation != null
					? "(" + translation.getFrom() + ") " + text + "\n(" + translation.getTo() + ") " + translation.getText()
					: text;
			
			return message;
		}
		
		/**
		 * The default company's messages show only the sender. Other companies are shown as name,
		 * newline, sender, for example "Acme\nBob"; Locale.US keeps the formatting stable across
		 * locales.
		 */
		private String getAlertTitle() {
			
			String title;
			
			if (isDefaultCompany(_company.getCode())) {
				title = _chatMessage.getSender();
			} else {
				title = String.format(Locale.US, "%s\n%s", _company.getName(), _chatMessage.getSender());
			}
			return title;
		}
		
		/**
		 * Only ALERT_DIALOG_SIMPLE has no cancel button; its dismiss action is the OK neutral
		 * button.
		 */
		private Dialogs.Button getAlertNegativeButton() {
			
			return _purpose == AlertDialogPurpose.ALERT_DIALOG_SIMPLE
					? null
					: new Dialogs.Button(_context, R.string.general_cancel);
		}
		
		private Dialogs.Button getAlertNeutralButton() {
			
			// The first three cases deliberately fall through: an image gets an "open picture"
			// neutral button, and a non-image message falls into the next group and gets none.
			switch (_purpose) {
				case ALERT_DIALOG_WITH_OPEN_CHAT:
				case ALERT_DIALOG_WITH_REPLY:
				case ALERT_DIALOG_WITH_CHANGE_COMPANY:
					
					if (_chatMessage.getDataType() == OldChatMessage.Type.IMAGE) {
						return new Dialogs.Button(_context, R.string.chat_message_alert_picture_open, getBlockForOpenPicture());
					}
					
				case ALERT_DIALOG_WITH_OPEN_FILE:
				case DIRECT_OPERATION_SHOW_SPEECH_ENHANCED_DIALOG:
				case ALERT_DIALOG_WITH_OPEN_IMAGE:
				case DIRECT_OPERATION_OPEN_CHAT:
					return null;
					
				case ALERT_DIALOG_SIMPLE:
					return new Dialogs.Button(_context, R.string.general_ok);
					
				default:
					return null;
			}
		}
		
		private Dialogs.Button getAlertPositiveButton() {
			
			// In smartglasses focusable mode the reply buttons are withheld, leaving such dialogs
			// with only cancel and, for images, the picture button.
			switch (_purpose) {
				case ALERT_DIALOG_SIMPLE:
					return null;
					
				case ALERT_DIALOG_WITH_OPEN_CHAT:
				case ALERT_DIALOG_WITH_CHANGE_COMPANY:
					if (!AppGlobals.SMARTGLASSES_FOCUSABLE_MODE_ACTIVE) {
						return new Dialogs.Button(_context, R.string.general_reply, getBlockForOpenChat());
					}
					return null;
					
				case ALERT_DIALOG_WITH_REPLY:
					if (!AppGlobals.SMARTGLASSES_FOCUSABLE_MODE_ACTIVE) {
						return new Dialogs.Button(_context, R.string.general_reply, getBlockForReply());
					}
					return null;
					
				case ALERT_DIALOG_WITH_OPEN_FILE:
					return new Dialogs.Button(_context, R.string.push_notification_button_open_url, getBlockForOpenFile());
					
				case DIRECT_OPERATION_SHOW_SPEECH_ENHANCED_DIALOG:
					return null;
					
				case ALERT_DIALOG_WITH_OPEN_IMAGE:
					return new Dialogs.Button(_context, R.string.chat_message_alert_picture_open, getBlockForOpenPicture());
					
				default:
			}
			
			return null;
		}
		
		private DialogAlertContent enqueueAsynchronousOperationForPurpose(AlertDialogPurpose purpose) {
			
			// The hook lets an operation body reach its own operation object. It is filled just
			// before enqueueing and cleared by the completion, so a body that runs after
			// completion gets null.
			final Hook<AsynchronousBlockOperation> operationHook = new Hook<>();
			
			AsynchronousBlockOperation operation = null;
			
			switch (purpose) {
				case DIRECT_OPERATION_OPEN_CHAT:
					if (AppFlavor.get().getChatMessagePolicy() == AppFlavor.ChatMessagePolicy.HANDLE) {
						operation = getAsyncOperationForOpenChat(operationHook);
					}
					break;
					
				case DIRECT_OPERATION_SHOW_SPEECH_ENHANCED_DIALOG:
					operation = getAsyncOperationForShowSpeechEnhancedDialog(operationHook);
					break;
					
				default:
					break;
			}
			
			// An unsupported purpose, or open-chat under a policy other than HANDLE, leaves
			// operation null, and nothing is queued.
			if (operation != null) {
				operation.setQueuePriority(DialogManager.DEFAULT_CONTENT_OPERATION_PRIORITY);
				
				operation.setCompletion(() -> {
					operationHook.set(null);
				});
				
				operationHook.set(operation);
				
				DialogManager.enqueueOperation(operation);
			}
			
			return null;
		}
		
		/**
		 * Sets the purpose first, because the title, message and button getters below read it; a
		 * null button leaves that slot off the dialog.
		 */
		private DialogAlertContent buildForPurpose(AlertDialogPurpose purpose) {
			
			setPurpose(purpose);
			
			DialogAlertContent dialogContent = new DialogAlertContent();
			
			dialogContent.setTitle(getAlertTitle());
			dialogContent.setMessage(getAlertMessage());
			dialogContent.setNegativeButton(getAlertNegativeButton());
			dialogContent.setNeutralButton(getAlertNeutralButton());
			dialogContent.setPositiveButton(getAlertPositiveButton());
			
			return dialogContent;
			
		}
		
	}
	
	private enum MessageReceivingContext {
		CONTEXT_HOME,
		CONTEXT_CHAT,
		CONTEXT_ASSISTANCE,
		CONTEXT_OTHER,
		NO_CONTEXT
	}
	
	/**
	 * Operator mode treats every company as the default. Otherwise the stored default company's
	 * code is compared with the given one, and a missing default company gives a null code to
	 * compare.
	 */
	protected static boolean isDefaultCompany(String companyCode) {
		
		boolean assistanceActive = PersistenceManager.getSharedInstance().isOperatorModeActive();
		
		if (assistanceActive) {
			return true;
		}
		
		Company company = PersistenceManager.getSharedInstance().getDefaultCompany();
		
		String defaultCompanyCode = company == null
				? null
				: company.getCode();
		
		return Utilities.areObjectsEqual(defaultCompanyCode, companyCode);
	}
	
	private MessageReceivingContext getReceivingContext() {
		
		// The checks run in order: no activity, then AssistanceActivity, then customer or operator
		// activities classified by their top fragment. A customer or operator activity with an
		// empty fragment stack is reported as NO_CONTEXT.
		AppActivity presentingActivity = DialogManager.getPresentingActivity();
		
		if (presentingActivity == null) {
			return MessageReceivingContext.NO_CONTEXT;
		}
		
		if (presentingActivity instanceof AssistanceActivity) {
			return MessageReceivingContext.CONTEXT_ASSISTANCE;
		}
		
		if (Utilities.filterByType(presentingActivity, CustomerActivity.class) != null ||
				presentingActivity instanceof OperatorActivity) {
			BaseActivity baseActivity = (BaseActivity) presentingActivity;
			
			Fragment fragment = baseActivity.getFragmentStackController().getTopFragment();
			
			if (fragment == null) {
				return MessageReceivingContext.NO_CONTEXT;
			}
			
			if (fragment instanceof CustomerChatFragment) {
				return MessageReceivingContext.CONTEXT_CHAT;
			}
			
			return MessageReceivingContext.CONTEXT_HOME;
		}
		
		return MessageReceivingContext.CONTEXT_OTHER;
	}
	
	/**
	 * Operator mode or the HANDLE policy always allow the update. Otherwise only CONTEXT_HOME is
	 * refused, for example a different policy with the context HOME returns false.
	 */
	public boolean shouldUpdateMessageState(MessageReceivingContext receivingContext) {
		
		boolean operatorActive = PersistenceManager.getSharedInstance().isOperatorModeActive();
		if (operatorActive) {
			return true;
		}
		
		AppFlavor appFlavor = AppFlavor.get();
		
		boolean appAllowsReceivingMessages = appFlavor.getChatMessagePolicy() == AppFlavor.ChatMessagePolicy.HANDLE;
		
		if (appAllowsReceivingMessages) {
			return true;
		}
		
		//@formatter:off
		boolean shouldUpdate =
						receivingContext != MessageReceivingContext.CONTEXT_HOME
						;
		//@formatter:on
		
		return shouldUpdate;
		
	}
	
}
