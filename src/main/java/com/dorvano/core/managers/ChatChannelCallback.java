/*
 * Turns request outcomes into a log line plus a call on a Blocks.Completion, with caseId picking
 * the branch in both a_5 and i. Cases 12, 21 and 22 of a_5 take an ExpertNetworkManager, send a
 * socket operation and pass a new pair of ChatChannelCallback instances as its completion, so the
 * reply returns to this class under other ids: 12 leads to 18 on success or 19 on failure, 21 to
 * 25 or 26, and 22 to 23 or 24. The remaining a_5 cases cast the input, log it and forward it with
 * executeWithResult, while i either wraps the error in a coded Error or forwards it unchanged.
 */
package com.dorvano.core.managers;

import com.dorvano.data.ChannelJoinResult;
import com.dorvano.data.ChannelMember;
import com.dorvano.data.ChatChannel;
import com.dorvano.data.ChatChannel2;
import com.dorvano.data.ChatMessage;
import com.dorvano.data.ChatRoomCustomerUpdate;
import com.dorvano.data.TranslationSettings;
import com.dorvano.network.socket.SocketCommand;
import com.dorvano.network.socket.SocketEmitter;
import com.jackfelle.jfkit.data.Blocks;
import com.jackfelle.jfkit.utilities.Executor;
import app.dispatch.LogTagSupplier;
import app.dispatch.Logger2;
import app.dispatch.ExpertCallbackBinder;
import com.dorvano.network.errors.ErrorCode;
import com.dorvano.network.errors.ErrorFactory;
import helpers.EditTextHelper;
import app.chat.requests.ExpertNetworkManager;

import java.util.Locale;

public final class ChatChannelCallback
		implements Blocks.FailureBlock, Blocks.SuccessBlock, Executor.ExecutorBlock {
	/**
	 * Receives the result or error of this callback; the follow-up callbacks built in cases 12, 21
	 * and 22 are given this same completion, so the socket reply is delivered to it from the
	 * follow-up case.
	 */
	public final Blocks.Completion completion;
	public final LogTagSupplier logTag;
	/**
	 * Text placed into each log and error message; depending on the case it stands for a channel
	 * identifier, a search pattern, a customer code, an email or a user name, and cases 12, 21 and
	 * 22 also pass it to ExpertCallbackBinder.
	 */
	public final String subject;
	/**
	 * Fixed for the instance; it selects the cast and log text in a_5 and the message and error
	 * handling in i, so an id whose a_5 case casts to a type other than the actual input throws
	 * ClassCastException.
	 */
	public final int caseId;

	/**
	 * Both constructors set the same four fields and differ only in parameter order.
	 */
	public ChatChannelCallback(LogTagSupplier logTag, String subject, Blocks.Completion completion,
						int caseId) {
		this.caseId = caseId;
		this.logTag = logTag;
		this.subject = subject;
		this.completion = completion;
	}

	public ChatChannelCallback(String subject, LogTagSupplier logTag, Blocks.Completion completion,
						int caseId) {
		this.caseId = caseId;
		this.subject = subject;
		this.logTag = logTag;
		this.completion = completion;
	}

	@Override
	@SuppressWarnings("unchecked")
	public void a_5(Object input) {
		switch (caseId) {
			// Logs the identifier of the channel held inside ChatChannel2 but forwards the
			// ChatChannel2 itself, not the inner channel.
			case 6: {
				// Cast channel.
				ChatChannel2 channel = (ChatChannel2) input;

				// Log creation.
				String message = String.format(Locale.US,
						"Chat channel created. [identifier = '%s'; %s]",
						channel.getChannel().getIdentifier(), subject);
				Logger2.log(logTag, message);

				// Send response.
				completion.executeWithResult(channel);
				break;
			}
			// Cases 8, 10 and the default all receive a ChannelJoinResult and differ only in the
			// log text: kicked, updated or invited.
			case 8: {
				// Cast updates.
				ChannelJoinResult updates2 = (ChannelJoinResult) input;

				// Log kick.
				EditTextHelper.logSuccess("Chat channel operators kicked. [channelID = '", subject, "']",
						logTag);

				// Send response.
				completion.executeWithResult(updates2);
				break;
			}
			case 10: {
				// Cast updates.
				ChannelJoinResult updates1 = (ChannelJoinResult) input;

				// Log updates.
				EditTextHelper.logSuccess("Chat channel operators updated. [channelID = '", subject, "']",
						logTag);

				// Send response.
				completion.executeWithResult(updates1);
				break;
			}
			// The reply type ChatChannel.class matches the cast in case 18, which logs and
			// forwards the fetched channel; a failure goes to case 19, which logs and forwards the
			// error unchanged.
			case 12: {
				// Fetch chat channel info.
				SocketEmitter socket = ((ExpertNetworkManager) input).getSocketClient();

				// Define socket completion.
				Blocks.Completion socketCompletion = new Blocks.Completion(
						new ChatChannelCallback(logTag, subject, completion, 18),
						new ChatChannelCallback(logTag, subject, completion, 19)
				);

				// Notify server.
				socket.sendOperation(SocketCommand.EXPERT_CHAT_CHANNEL_FETCH_INFO,
						new ExpertCallbackBinder(subject, 10), ChatChannel.class, null, socketCompletion);
				break;
			}
			// Forwards the saved TranslationSettings; here subject is logged as the customer code.
			case 13: {
				// Cast settings.
				TranslationSettings settings = (TranslationSettings) input;

				// Log result.
				EditTextHelper.logSuccess("Chat room translation settings saved. [customerCode = '", subject,
						"']", logTag);

				// Send response.
				completion.executeWithResult(settings);
				break;
			}
			// The log records how many messages arrived, so an array of three logs fetched = '3';
			// a null array fails at messages.length before completion is called.
			case 14: {
				ChatMessage[] messages = (ChatMessage[]) input;

				String message = String.format(Locale.US,
						"Chat channel messages fetched. [%s; fetched = '%d']", subject,
						messages.length);
				Logger2.log(logTag, message);

				// Send response.
				completion.executeWithResult(messages);
				break;
			}
			// Forwards the ChatRoomCustomerUpdate after logging entry into the chat room with
			// subject in brackets.
			case 16: {
				// Cast update.
				ChatRoomCustomerUpdate update = (ChatRoomCustomerUpdate) input;

				// Log update.
				EditTextHelper.logSuccess("Entered in chat room. [", subject, "]", logTag);

				// Send response.
				completion.executeWithResult(update);
				break;
			}
			case 18: {
				// Cast channel.
				ChatChannel channel1 = (ChatChannel) input;

				// Log fetch.
				EditTextHelper.logSuccess("Chat channel info fetched. [channelID = '", subject, "']", logTag);

				// Send response.
				completion.executeWithResult(channel1);
				break;
			}
			// The search reply is typed as ChatChannel[], matching the cast in case 25, and
			// failures go to case 26; both log subject as the search pattern.
			case 21: {
				// Search chat channels.
				SocketEmitter socket = ((ExpertNetworkManager) input).getSocketClient();

				// Define socket completion.
				Blocks.Completion socketCompletion = new Blocks.Completion(
						new ChatChannelCallback(logTag, subject, completion, 25),
						new ChatChannelCallback(logTag, subject, completion, 26)
				);

				// Notify server.
				socket.sendOperation(SocketCommand.EXPERT_CHAT_CHANNEL_SEARCH,
						new ExpertCallbackBinder(subject, 13), ChatChannel[].class, null, socketCompletion);
				break;
			}
			// The operator list reply is typed as ChannelMember[], matching case 23, with failures
			// routed to case 24.
			case 22: {
				// Fetch company experts.
				SocketEmitter socket = ((ExpertNetworkManager) input).getSocketClient();

				// Define socket completion.
				Blocks.Completion socketCompletion = new Blocks.Completion(
						new ChatChannelCallback(logTag, subject, completion, 23),
						new ChatChannelCallback(logTag, subject, completion, 24)
				);

				// Notify server.
				socket.sendOperation(SocketCommand.EXPERT_CHAT_CHANNEL_FETCH_COMPANY_EXPERTS,
						new ExpertCallbackBinder(subject, 11), ChannelMember[].class, null, socketCompletion);
				break;
			}
			// Logs the search pattern with the number of operators found, then forwards the array
			// unchanged.
			case 23: {
				// Cast company experts.
				ChannelMember[] experts = (ChannelMember[]) input;

				String message = String.format(Locale.US,
						"Chat channel operators fetched. [pattern = '%s'; fetched = '%d']", subject,
						experts.length);
				Logger2.log(logTag, message);

				// Send response.
				completion.executeWithResult(experts);
				break;
			}
			// Works like case 23 but for channels; an empty array still succeeds and logs fetched
			// = '0'.
			case 25: {
				// Cast channels.
				ChatChannel[] channels = (ChatChannel[]) input;

				String message = String.format(Locale.US,
						"Chat channels fetched. [pattern = '%s'; fetched = '%d']", subject,
						channels.length);
				Logger2.log(logTag, message);

				// Send response.
				completion.executeWithResult(channels);
				break;
			}
			// Any id not listed above lands here and casts to ChannelJoinResult, so such an id
			// only works where the input is of that type.
			default: {
				// Cast updates.
				ChannelJoinResult updates = (ChannelJoinResult) input;

				// Log invite.
				EditTextHelper.logSuccess("Chat channel operators invited. [channelID = '", subject, "']",
						logTag);

				// Send response.
				completion.executeWithResult(updates);
				break;
			}
		}
	}

	/**
	 * There are two styles of failure handling: cases 0 to 5 and the default log through
	 * Logger2.logError and send a new Error carrying an ErrorCode, with the received Throwable
	 * given to the factory; the remaining cases log through EditTextHelper.logFailure and forward
	 * the received Throwable itself.
	 */
	@Override
	public void i(Throwable error) {
		switch (caseId) {
			// Only this case builds its error with the core ErrorFactory and ErrorCode. Cases
			// 1 to 5 use ErrorFactory with an ErrorCode.
			case 0: {
				// Transform failure.
				String message = "Failed to enter company queue. [" + subject + "]";
				Logger2.logError(logTag, message);
				com.jackfelle.jfkit.data.Error failure =
						com.dorvano.core.errors.ErrorFactory.build(com.dorvano.core.errors.ErrorCode.ENTER_QUEUE_FAILED, message, error);
				completion.executeWithError(failure, false);
				break;
			}
			case 1: {
				// Transform failure.
				String message = "Failed to sign up. [email = '" + subject + "']";
				Logger2.logError(logTag, message);
				com.jackfelle.jfkit.data.Error failure =
						ErrorFactory.create(ErrorCode.SIGN_UP_FAILED, message, error);
				completion.executeWithError(failure, false);
				break;
			}
			case 2: {
				// Transform failure; the SMS code is kept out of the message.
				String message = "Failed to sign up. [smsCode = '***']";
				Logger2.logError(logTag, message);
				com.jackfelle.jfkit.data.Error failure =
						ErrorFactory.create(ErrorCode.SIGN_UP_FAILED, message, error);
				completion.executeWithError(failure, false);
				break;
			}
			case 3: {
				// Transform failure; the token is kept out of the message.
				String message = "Failed to sign up. [token = '***']";
				Logger2.logError(logTag, message);
				com.jackfelle.jfkit.data.Error failure =
						ErrorFactory.create(ErrorCode.SIGN_UP_FAILED, message, error);
				completion.executeWithError(failure, false);
				break;
			}
			case 4: {
				// Transform failure.
				String message = "Failed to sign in. [userName = '" + subject + "']";
				Logger2.logError(logTag, message);
				com.jackfelle.jfkit.data.Error failure =
						ErrorFactory.create(ErrorCode.SIGN_IN_FAILED, message, error);
				completion.executeWithError(failure, false);
				break;
			}
			case 5: {
				// Transform failure.
				String message = "Failed to sign in as guest. [customerCode = '" + subject + "']";
				Logger2.logError(logTag, message);
				com.jackfelle.jfkit.data.Error failure =
						ErrorFactory.create(ErrorCode.SIGN_IN_FAILED, message, error);
				completion.executeWithError(failure, false);
				break;
			}
			case 7:
				// Log failure.
				EditTextHelper.logFailure("Failed to create chat channel. [", subject, "]", logTag);

				// Send failure.
				completion.executeWithError(error, false);
				break;
			case 9:
				// Log failure.
				EditTextHelper.logFailure("Failed to kick chat channel operators. [channelID = '", subject,
						"']", logTag);

				// Send failure.
				completion.executeWithError(error, false);
				break;
			case 11:
				// Log failure.
				EditTextHelper.logFailure("Failed to update chat channel operators. [channelID = '", subject,
						"']", logTag);

				// Send failure.
				completion.executeWithError(error, false);
				break;
			case 15:
				// Log failure.
				EditTextHelper.logFailure("Failed to save chat room translation settings. [customerCode = '",
						subject, "']", logTag);

				// Send failure.
				completion.executeWithError(error, false);
				break;
			case 17:
				// Log failure.
				EditTextHelper.logFailure("Failed to enter in chat room. [", subject, "]", logTag);

				// Send failure.
				completion.executeWithError(error, false);
				break;
			case 19:
				// Log failure.
				EditTextHelper.logFailure("Failed to fetch chat channel info. [channelID = '", subject, "']",
						logTag);

				// Send failure.
				completion.executeWithError(error, false);
				break;
			case 20:
				// Log failure.
				EditTextHelper.logFailure("Failed to fetch chat channel messages. [", subject, "]", logTag);

				// Send failure.
				completion.executeWithError(error, false);
				break;
			case 24:
				// Log failure.
				EditTextHelper.logFailure("Failed to fetch chat channel operators. [pattern = '", subject,
						"']", logTag);

				// Send failure.
				completion.executeWithError(error, false);
				break;
			case 26:
				// Log failure.
				EditTextHelper.logFailure("Failed to fetch chat channels. [pattern = '", subject, "']",
						logTag);

				// Send failure.
				completion.executeWithError(error, false);
				break;
			case 28:
				// Log failure.
				EditTextHelper.logFailure("Failed to invite chat channel operators. [channelID = '", subject,
						"']", logTag);

				// Send failure.
				completion.executeWithError(error, false);
				break;
			// Uses the same text and SIGN_IN_FAILED code as case 4, so any unlisted id reports as
			// a sign-in failure for the user name in subject.
			default: {
				// Transform failure.
				String message = "Failed to sign in. [userName = '" + subject + "']";
				Logger2.logError(logTag, message);
				com.jackfelle.jfkit.data.Error failure =
						ErrorFactory.create(ErrorCode.SIGN_IN_FAILED, message, error);
				completion.executeWithError(failure, false);
				break;
			}
		}
	}
}
