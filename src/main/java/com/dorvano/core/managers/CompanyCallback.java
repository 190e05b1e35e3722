/*
 * Runs customer and expert requests keyed by caseId, passing customerCode and userName into each
 * request and completion into each reply path. Case 0 starts a room join: it composes a completion
 * from a RoomEntryBlock for success and a ResponseHandler for failure, builds a RoomJoinBlock with
 * it and runs that block on the network manager's executor. Case 1 parses an HTTP body into a
 * ChatRoomMessage array, case 5 sends a socket request typed as Company, and the other cases hand
 * off to static methods on CustomerNetworkManager or ExpertNetworkManager.
 */
package com.dorvano.core.managers;

import com.dorvano.assistance.speech.ResponseHandler;
import com.dorvano.client.core.RoomJoinBlock;
import com.dorvano.client.dependencies.webrtc.PayloadBuilder;
import com.dorvano.data.ChatMessage2;
import com.dorvano.data.ChatRoomMessage;
import com.dorvano.data.Company;
import com.dorvano.network.http.HttpController;
import com.dorvano.network.socket.SocketCommand;
import com.dorvano.network.socket.SocketEmitter;
import com.jackfelle.jfkit.data.Blocks;
import com.jackfelle.jfkit.utilities.Executor;
import app.dispatch.LogTagSupplier;
import com.dorvano.network.errors.ErrorCode;
import com.dorvano.network.errors.ErrorFactory;
import app.chat.requests.CustomerNetworkManager;
import app.chat.requests.ExpertNetworkManager;
import utils.JsonUtils;
import okhttp3.ResponseBody;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class CompanyCallback implements Executor.ExecutorBlock, Blocks.SuccessBlock {
	public final Blocks.Completion completion;
	public final String customerCode;
	public final String userName;
	public final int caseId;

	/**
	 * Sets caseId to 1, so an instance built this way only parses chat room messages from a
	 * ResponseBody.
	 */
	public CompanyCallback(Blocks.Completion completion, String customerCode, String userName) {
		this.caseId = 1;
		this.completion = completion;
		this.customerCode = customerCode;
		this.userName = userName;
	}

	public CompanyCallback(String customerCode, String userName, Blocks.Completion completion, int caseId) {
		this.caseId = caseId;
		this.completion = completion;
		this.customerCode = customerCode;
		this.userName = userName;
	}

	@Override
	@SuppressWarnings("unchecked")
	public final void a_5(Object input) {
		switch (caseId) {
			case 0: {
				CustomerCoreManager coreManager = (CustomerCoreManager) input;

				// Read when this case runs and passed into the join request.
				boolean isServiceAgreementAccepted = CustomerCoreManager.isServiceAgreementAccepted();

				CustomerNetworkManager customerNetworkManager1 =
						(CustomerNetworkManager) coreManager.getNetworkManager();

				// Define enter room callback.
				Blocks.SuccessBlock enterRoomCallback = new RoomEntryBlock(1, completion);

				// Define host failure callback.
				Blocks.FailureBlock hostFailureCallback = new ResponseHandler(1, completion);

				// Add handler completion.
				Blocks.Completion handlerCompletion =
						new Blocks.Completion(enterRoomCallback, hostFailureCallback);

				// Define request block.
				LogTagSupplier logTag = customerNetworkManager1.getLogTag();
				Executor.ExecutorBlock requestBlock = new RoomJoinBlock(
						customerCode,
						userName,
						isServiceAgreementAccepted,
						logTag,
						handlerCompletion
				);

				// Define request failure block.
				Blocks.FailureBlock queueFailureCallback = new ResponseHandler(1, handlerCompletion);

				// Run request.
				customerNetworkManager1.getExecutor().execute(requestBlock, queueFailureCallback);
				break;
			}
			case 1: {
				// Fetch chat room messages.
				ResponseBody response1 = (ResponseBody) input;
				String body1 = HttpController.readBodyString(response1);

				// Parse messages.
				JSONArray jsonMessages = JsonUtils.parseArray(body1);
				if (jsonMessages != null) {
					// Fetch count.
					int count = jsonMessages.length();

					// Parse messages.
					List<ChatRoomMessage> chatRoomMessages = new ArrayList<>(count);
					// Entries that are not objects, or that parseHttpMessage rejects by returning
					// null, are skipped, so three entries with one non-object produce at most two
					// messages.
					for (int a = 0; a < count; a++) {
						// Fetch message.
						JSONObject jsonMessage = JsonUtils.optObject(jsonMessages, a);
						if (jsonMessage != null) {
							// Parse message.
							ChatMessage2 message =
									ChatMessage2.parseHttpMessage(jsonMessage, customerCode, userName);
							if (message != null) chatRoomMessages.add(message);
						}
					}

					// Send chat room messages.
					completion.executeWithResult(chatRoomMessages.toArray(new ChatRoomMessage[0]));
				} else {
					// Send failure.
					com.jackfelle.jfkit.data.Error error = ErrorFactory.create(
							ErrorCode.REQUEST_FAILED,
							"Fetched chat room messages are corrupted.",
							null);
					// No Throwable exists on this path, so the error is built with a null cause
					// and a fixed message.
					completion.executeWithError(error, false);
				}
				break;
			}
			case 2: {
				CustomerNetworkManager networkManager2 = (CustomerNetworkManager) input;
				CustomerNetworkManager.checkWorkflowExists(customerCode, userName, completion, networkManager2);
				break;
			}
			case 3: {
				CustomerNetworkManager networkManager1 = (CustomerNetworkManager) input;
				CustomerNetworkManager.checkExecutionExists(customerCode, userName, completion, networkManager1);
				break;
			}
			case 4: {
				CustomerNetworkManager networkManager = (CustomerNetworkManager) input;
				CustomerNetworkManager.fetchExecution(customerCode, userName, completion, networkManager);
				break;
			}
			case 5: {
				// Fetch company.
				CustomerNetworkManager customerNetworkManager = (CustomerNetworkManager) input;
				SocketEmitter socketEmitter6 = customerNetworkManager.getSocketClient();
				// The reply is typed as Company and goes straight to completion, with no logging
				// in this class.
				socketEmitter6.sendOperation(SocketCommand.CUSTOMER_GET_COMPANY,
						new PayloadBuilder(2, customerCode, userName), Company.class, null, completion);
				break;
			}
			case 6: {
				ExpertNetworkManager networkManager3 = (ExpertNetworkManager) input;
				ExpertNetworkManager.getMessages(customerCode, userName, completion, networkManager3);
				break;
			}
			case 7: {
				ExpertNetworkManager networkManager2 = (ExpertNetworkManager) input;
				ExpertNetworkManager.getMessageStatus(customerCode, userName, completion, networkManager2);
				break;
			}
			// Any unlisted id, negative ones included, fetches translation languages and casts the
			// input to ExpertNetworkManager.
			default: {
				ExpertNetworkManager networkManager1 = (ExpertNetworkManager) input;
				ExpertNetworkManager.getLanguagesForTranslation(customerCode, userName, completion,
						networkManager1);
				break;
			}
		}
	}
}
