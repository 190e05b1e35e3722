/*
 * Adapts failure, success and simple-completion callbacks onto one Blocks.SimpleCompletion, and
 * code selects the branch in each callback. The failure path wraps the throwable in a
 * REQUEST_FAILED error with a message for that code; code 0 instead goes to
 * MeetingSessionManager.failStopMeeting. The success path does one of three things: it completes
 * at once, parses the customer-invitation reply, or passes the completion on to a network or
 * socket call. The g path turns a succeeded flag into success or error. Each callback has its own
 * set of codes, so a code meant for one callback falls to the default branch in another.
 */
package com.dorvano.assistance;

import android.net.Uri;
import android.text.TextUtils;

import com.dorvano.network.errors.ErrorCode;
import com.dorvano.network.errors.ErrorFactory;
import app.chat.requests.ExpertNetworkManager;
import app.chat.requests.NetworkManager;
import okhttp3.ResponseBody;
import utils.JsonUtils;
import com.dorvano.client.layout.activities.ActivityCallbackBlock;
import com.dorvano.data.LocalePair;
import com.dorvano.network.http.HttpController;
import com.dorvano.network.socket.SocketCommand;
import com.dorvano.network.socket.SocketEmitter;
import com.dorvano.network.socket.SocketHolder;
import com.dorvano.network.utilities.ConnectionManager;
import com.jackfelle.jfkit.data.Blocks;
import com.jackfelle.jfkit.data.Error;
import com.jackfelle.jfkit.utilities.Executor;

import java.util.HashMap;

import org.json.JSONObject;

public final class CompletionCallback implements Blocks.FailureBlock, Blocks.SuccessBlock, Blocks.SimpleCompletionBlock, Executor.ExecutorBlock {

    /**
     * Selects the branch in i, a_5 and g. For example, 0 is the stop-failure handler and 14 sends
     * the meeting-stop socket command.
     */
    public final int code;
    public final Blocks.SimpleCompletion completion;


    /**
     * The argument order is completion, then code, which is the reverse of ActionBlock's
     * constructor.
     */
    public CompletionCallback(Blocks.SimpleCompletion completion, int code) {
        this.code = code;
        this.completion = completion;
    }


    @Override
    public void i(Throwable err) {
        switch (code) {

            // Used as the failure half of the stop completion in
            // MeetingSessionManager.requestMeetingStop, so the current session handles the error
            // before the completion fails.
            case 0:
                MeetingSessionManager.failStopMeeting(completion, err);
                return;

            case 2: {
                Error error = ErrorFactory.create(
                        ErrorCode.REQUEST_FAILED,
                        "Failed to notify skin installed.",
                        err
                );
                completion.executeWithError(error, false
                );
                return;
            }

            case 4: {
                Error error = ErrorFactory.create(
                        ErrorCode.REQUEST_FAILED,
                        "Failed to send logs.",
                        err
                );
                completion.executeWithError(error, false
                );
                return;
            }

            // Any failure code other than 0, 2 and 4 gets the text-to-speech message, whatever the
            // request was.
            default: {
                Error error = ErrorFactory.create(
                        ErrorCode.REQUEST_FAILED,
                        "Failed to request text to speech conversion.",
                        err
                );
                completion.executeWithError(error, false
                );
                return;
            }
        }
    }

    @Override
    public void a_5(Object obj) {
        switch (code) {

            // Completes successfully without looking at the response body; code 3 does the same.
            case 1: {
                ResponseBody httpResponse = (ResponseBody) obj;
                completion.execute(false);
                return;
            }

            case 3: {
                ResponseBody response3 = (ResponseBody) obj;
                completion.execute(false);
                return;
            }

            case 5: {
                ResponseBody response5 = (ResponseBody) obj;
                // parseObject gives null for a body that is not a JSON object, which the next
                // check reports as a corrupted response.
                JSONObject object = JsonUtils.parseObject(HttpController.readBodyString(response5));

                if (object == null) {
                    completion.executeWithError(
                            ErrorFactory.create(
                                    ErrorCode.REQUEST_FAILED,
                                    "Response of customer invitation SMS is corrupted.",
                                    null
                            ),
                            false
                    );
                } else {
                    // A non-empty id marks the invitation as sent; without one, the reply is
                    // handled as a failure.
                    final String idString = JsonUtils.getString(object, "id", null);
                    if (TextUtils.isEmpty(idString)) {
                        final String codeString = JsonUtils.getString(object, "code", null);
                        // A missing code becomes Integer.MAX_VALUE, and a non-numeric code makes
                        // parseInt throw NumberFormatException. For example, {"code":"29"} gives
                        // error code 29 with null userInfo.
                        final int errorCode = TextUtils.isEmpty(codeString) ? Integer.MAX_VALUE : Integer.parseInt(codeString);
                        final String messageString = JsonUtils.getString(object, "inviteClientLink", null);
                        final Uri messageURI = TextUtils.isEmpty(messageString) ? null : Uri.parse(messageString);

                        HashMap<String, Object> userInfo = null;
                        // userInfo is created only when the reply carries a link; the link is
                        // stored as a Uri under "linkURI".
                        if (messageURI != null) {
                            userInfo = new HashMap<>();
                            userInfo.put("linkURI", messageURI);
                        }

                        completion.executeWithError(
                                new Error(
                                        "Nexmo",
                                        errorCode,
                                        "Failed to invite customer by SMS.",
                                        userInfo

                                ),
                                false
                        );
                    } else {
                        completion.execute(false);
                    }
                }
                return;
            }

            case 8: {
                SocketHolder socketHolder = (SocketHolder) obj;
                completion.execute(false);
                return;
            }

            case 9: {
                LocalePair localePair = (LocalePair) obj;
                completion.execute(false);
                return;
            }

            case 10: {
                ConnectionManager manager10 = (ConnectionManager) obj;
                // The completion is handed to ConnectionManager.connect instead of being run here;
                // codes 11, 15, 16 and 17 hand it on in the same way.
                ConnectionManager.connect(completion, manager10);
                return;
            }

            case 11: {
                ConnectionManager manager11 = (ConnectionManager) obj;
                ConnectionManager.disconnect(completion, manager11);
                return;
            }

            case 13: {
                ExpertNetworkManager manager13 = (ExpertNetworkManager) obj;
                SocketEmitter emitter = manager13.getSocketClient();
                // Wraps the completion in ActivityCallbackBlock kind 6, which receives the pause
                // request's reply.
                ActivityCallbackBlock block = new ActivityCallbackBlock(6, completion);
                emitter.sendRequest(SocketCommand.EXPERT_ASSISTANCE_PAUSE, null, block);
                return;
            }

            case 14: {
                ExpertNetworkManager manager14 = (ExpertNetworkManager) obj;
                SocketEmitter emitter14 = manager14.getSocketClient();
                // Reached through MeetingSessionManager.requestMeetingStop. The socket reply goes
                // straight to the completion, which is the stop completion built there.
                emitter14.sendRequestSimple(SocketCommand.EXPERT_ASSISTANCE_MEETING_STOP, null, completion);
                return;
            }

            case 15: {
                NetworkManager manager15 = (NetworkManager) obj;
                manager15.disconnectDelayed(completion);
                return;
            }

            case 16: {
                NetworkManager manager16 = (NetworkManager) obj;
                NetworkManager.connectIfNeeded(completion, manager16);
                return;
            }

            case 17: {
                NetworkManager manager17 = (NetworkManager) obj;
                NetworkManager.shutdownSocket(completion, manager17);
                return;
            }

            default: {
                // Covers every code without its own branch here, including 0, 2, 4 and 7, and
                // casts obj to NetworkManager.
                NetworkManager manager = (NetworkManager) obj;
                NetworkManager.reconnectSocket(completion, manager);
            }

        }

    }

    @Override
    public void g(Throwable error, boolean succeeded) {
        switch (code) {

            // Has the same outcome as the default branch: success runs execute(false), and failure
            // runs executeWithError.
            case 7:
                if(succeeded) {
                    completion.execute(false);
                } else {
                    completion.executeWithError(
                            error == null ? ErrorFactory.create(ErrorCode.UNKNOWN_ERROR, null, null) : error, false
                    );
                    return;
                }
                break;

            default:
                if(succeeded) {
                    completion.execute(false);
                } else {
                    completion.executeWithError(
                            error == null ? ErrorFactory.create(ErrorCode.UNKNOWN_ERROR, null, null) : error, false
                    );
                }
                break;

        }
    }
}
