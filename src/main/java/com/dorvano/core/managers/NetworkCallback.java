/*
 * Runs server-host and company requests chosen by caseId, with serverHost used as a company code
 * in paths, a socket argument, a parser argument or a field set on a new Customer. Case 0 runs a
 * TaskDispatcher on the customer network manager's executor, cases 4 and 5 issue HTTP GETs whose
 * replies are split between two ResponseHandler instances, cases 6 and 7 send socket requests, and
 * the default logs and forwards a validation Date. The failure method ignores caseId: each failure
 * is logged as an unvalidated server host and the received Throwable is passed on unchanged.
 */
package com.dorvano.core.managers;

import com.dorvano.assistance.speech.ResponseHandler;
import com.dorvano.client.dependencies.webrtc.views.TaskDispatcher;
import com.dorvano.data.ChatMessage2;
import com.dorvano.data.ChatRoomMessage;
import com.dorvano.data.Company;
import com.dorvano.data.Customer;
import com.dorvano.data.TranslationSettings;
import com.dorvano.network.http.CustomerFrontEndController;
import com.dorvano.network.http.HttpController;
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
import app.chat.requests.CustomerNetworkManager;
import app.chat.requests.ExpertNetworkManager;
import utils.DateFormatter;
import utils.JsonUtils;
import okhttp3.ResponseBody;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public final class NetworkCallback
		implements Executor.ExecutorBlock, Blocks.SuccessBlock, Blocks.FailureBlock {
	public final String serverHost;
	public final Blocks.Completion completion;
	public final int caseId;

	/**
	 * Sets caseId to 1, so an instance built this way parses chat room messages from a
	 * ResponseBody.
	 */
	public NetworkCallback(Blocks.Completion completion, String serverHost) {
		this.caseId = 1;
		this.completion = completion;
		this.serverHost = serverHost;
	}

	public NetworkCallback(String serverHost, Blocks.Completion completion, int caseId) {
		this.caseId = caseId;
		this.serverHost = serverHost;
		this.completion = completion;
	}

	@Override
	@SuppressWarnings("unchecked")
	public void a_5(Object input) {
		switch (caseId) {
			case 0: {
				CustomerCoreManager coreManager = (CustomerCoreManager) input;
				boolean isServiceAgreementAccepted = CustomerCoreManager.isServiceAgreementAccepted();

				CustomerNetworkManager customerNetworkManager1 =
						(CustomerNetworkManager) coreManager.getNetworkManager();
				LogTagSupplier logTag = customerNetworkManager1.getLogTag();

				// Define request block.
				Executor.ExecutorBlock requestBlock = new TaskDispatcher(
						serverHost,
						isServiceAgreementAccepted,
						logTag,
						completion,
						5
				);

				// Define failure callback.
				Blocks.FailureBlock failureCallback = new ResponseHandler(1, completion);

				// Run request.
				customerNetworkManager1.getExecutor().execute(requestBlock, failureCallback);
				break;
			}
			case 1: {
				// Fetch chat room messages.
				ResponseBody response = (ResponseBody) input;
				String body = HttpController.readBodyString(response);

				// Parse messages.
				JSONArray jsonMessages = JsonUtils.parseArray(body);
				if (jsonMessages != null) {
					// Fetch count.
					int count = jsonMessages.length();

					// Parse messages.
					List<ChatRoomMessage> chatRoomMessages = new ArrayList<>(count);
					// Entries that are not objects or that the parser rejects are dropped, so five
					// entries with two non-objects give at most three messages; the parser gets
					// serverHost and a null second value.
					for (int a = 0; a < count; a++) {
						// Fetch message.
						JSONObject jsonMessage = JsonUtils.optObject(jsonMessages, a);
						if (jsonMessage != null) {
							// Parse message.
							ChatMessage2 message =
									ChatMessage2.parseHttpMessage(jsonMessage, serverHost, null);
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
					completion.executeWithError(error, false);
				}
				break;
			}
			case 2: {
				// Notify success.
				Customer customer = new Customer((String) input);
				customer.guest = true;
				customer.serverHost = serverHost;
				completion.executeWithResult(customer);
				break;
			}
			case 3:
				CustomerNetworkManager.sendCodeRequest(serverHost, completion, (CustomerNetworkManager) input);
				break;
			case 4: {
				// Fetch personalization.
				CustomerFrontEndController controller =
						(CustomerFrontEndController) ((CustomerNetworkManager) input).getHttpController();

				// With serverHost abc the GET path is company/abc/personalization; the reply goes
				// to ResponseHandler 4 on success and 5 on failure.
				String relativePath1 = String.format(Locale.US, "company/%s/personalization", serverHost);
				Blocks.Completion completion1 = new Blocks.Completion(
						new ResponseHandler(4, completion),
						new ResponseHandler(5, completion)
				);
				controller.get(relativePath1, null, completion1);
				break;
			}
			case 5: {
				// Fetch assets.
				CustomerFrontEndController controller =
						(CustomerFrontEndController) ((CustomerNetworkManager) input).getHttpController();

				// Follows the same pattern for assets: company/abc/assets/android, answered by
				// ResponseHandler 10 on success and 11 on failure.
				String relativePath = String.format(Locale.US, "company/%s/assets/android", serverHost);
				Blocks.Completion completion1 = new Blocks.Completion(
						new ResponseHandler(10, completion),
						new ResponseHandler(11, completion)
				);
				controller.get(relativePath, null, completion1);
				break;
			}
			case 6: {
				// Search company.
				CustomerNetworkManager customerNetworkManager = (CustomerNetworkManager) input;
				SocketEmitter socket = customerNetworkManager.getSocketClient();
				// The reply is typed as Company[] and goes straight to completion, with no logging
				// here.
				socket.sendOperation(SocketCommand.CUSTOMER_SEARCH_COMPANY, new ExpertCallbackBinder(serverHost, 8),
						Company[].class, null, completion);
				break;
			}
			case 7: {
				// Load translation settings.
				ExpertNetworkManager expertNetworkManager = (ExpertNetworkManager) input;
				SocketEmitter socketEmitter = expertNetworkManager.getSocketClient();
				socketEmitter.sendOperation(SocketCommand.EXPERT_CHAT_ROOM_LOAD_TRANSLATION_SETTINGS,
						new ExpertCallbackBinder(serverHost, 9), TranslationSettings.class, null, completion);
				break;
			}
			// Any unlisted id expects a Date; it logs under the fixed tag NetworkManager rather
			// than through a LogTagSupplier, then forwards the same Date.
			default: {
				// Get validation date.
				Date validationDate = (Date) input;

				// Log success.
				Object[] formatArgs = {
						serverHost,
						DateFormatter.format(validationDate, false)
				};
				int level = Logger2.level;
				String message = String.format(Locale.US,
						"Server host validated. [serverHost = '%s'; expirationDate = '%s']",
						formatArgs);
				Logger2.logWithTag("NetworkManager", message);

				// Send response.
				completion.executeWithResult(validationDate);
				break;
			}
		}
	}

	/**
	 * Does not look at caseId, so every instance reports a failure as an unvalidated server host
	 * and forwards the Throwable unchanged.
	 */
	@Override
	public void i(Throwable error) {
		int level = Logger2.level;
		EditTextHelper.logTaggedFailure("Server host not validated. [serverHost = '", serverHost, "']",
				"NetworkManager");
		completion.executeWithError(error, false);
	}
}
