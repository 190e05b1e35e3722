/*
 * Sends a speech-to-text request through the customer front end for kind 0 or the expert front end
 * otherwise. a_5 casts the executor's target to the matching network manager and builds auth info
 * from sessionId and clientId. It then passes the request parameters and the caller's completion
 * unchanged to sendSttRequest.
 */
package app.chat.requests;

import com.dorvano.data.SpeechRecognitionRequest;
import com.dorvano.network.http.HTTPController;
import com.dorvano.network.http.CustomerFrontEndController;
import com.dorvano.network.http.ExpertFrontEndController;
import com.jackfelle.jfkit.data.Blocks;
import com.jackfelle.jfkit.utilities.Executor;

public final class HttpSendBlock implements Executor.ExecutorBlock {
    public final String sessionId;
    public final String clientId;
    public final SpeechRecognitionRequest params;
    public final Blocks.Completion completion;
    // 0 sends through the customer front end, anything else through the expert one
    public final int kind;

    public HttpSendBlock(String sessionId, String clientId, SpeechRecognitionRequest params, Blocks.Completion completion,
                  int kind) {
        this.kind = kind;
        this.sessionId = sessionId;
        this.clientId = clientId;
        this.params = params;
        this.completion = completion;
    }

    @Override
    public final void a_5(Object target) {
        switch (kind) {
            case 0:
                // The target's type must match kind, or this cast throws ClassCastException.
                CustomerNetworkManager customerClient = (CustomerNetworkManager) target;
                CustomerFrontEndController customerFrontEnd = (CustomerFrontEndController) customerClient.getHttpController();
                HTTPController.AuthInfo customerEndpoint = new HTTPController.AuthInfo(sessionId, clientId);
                // No wrapper sits between the controller and the caller's completion, so results
                // and errors arrive exactly as sendSttRequest reports them.
                customerFrontEnd.sendSttRequest(customerEndpoint, params, completion);
                break;
            default:
                ExpertNetworkManager expertClient = (ExpertNetworkManager) target;
                ExpertFrontEndController expertFrontEnd = (ExpertFrontEndController) expertClient.getHttpController();
                HTTPController.AuthInfo expertEndpoint = new HTTPController.AuthInfo(sessionId, clientId);
                expertFrontEnd.sendSttRequest(expertEndpoint, params, completion);
                break;
        }
    }
}
