/*
 * Fetches either a token or the assistance queue lists for a company on behalf of a customer. Kind
 * 0 sends an HTTP GET to getjwttoken with the company code in the query, and ResponseHandler codes
 * 7 and 8 wrap the caller's completion. Any other kind emits a socket operation through the same
 * customer manager.
 */
package app.chat.requests;

import com.dorvano.assistance.speech.ResponseHandler;
import com.dorvano.network.http.HTTPController;
import com.dorvano.network.http.CustomerFrontEndController;
import com.dorvano.network.http.HttpController;
import com.dorvano.network.socket.SocketCommand;
import com.dorvano.network.socket.MessageJsonWriter;
import com.dorvano.network.socket.SocketEmitter;
import com.jackfelle.jfkit.data.Blocks;
import com.jackfelle.jfkit.utilities.Executor;
import text.Strings2;

import java.util.Locale;

public final class QueueTokenBlock implements Executor.ExecutorBlock {
    public final String sessionId;
    public final String clientId;
    public final String companyCode;
    public final Blocks.Completion completion;
    // 0 fetches the token over HTTP, anything else fetches the queue lists over the socket
    public final int kind;

    public QueueTokenBlock(String sessionId, String clientId, String companyCode, Blocks.Completion completion,
            int kind) {
        this.kind = kind;
        this.sessionId = sessionId;
        this.clientId = clientId;
        this.companyCode = companyCode;
        this.completion = completion;
    }

    @Override
    public final void a_5(Object target) {
        switch (kind) {
            case 0:
                // The target must be a CustomerNetworkManager for every kind; otherwise this cast
                // throws ClassCastException.
                CustomerNetworkManager customerClient = (CustomerNetworkManager) target;
                HttpController customerFrontEnd = (CustomerFrontEndController) customerClient.getHttpController();
                HTTPController.AuthInfo endpoint = new HTTPController.AuthInfo(sessionId, clientId);
                Locale locale = Locale.US;
                // The company code is appended to the query, so for code c1 the request path is
                // getjwttoken?company=c1.
                customerFrontEnd.get(Strings2.concat("getjwttoken?company=", companyCode), endpoint.toHeaders(),
                        new Blocks.Completion<>(new ResponseHandler(7, completion),
                                new ResponseHandler(8, completion)));
                break;
            default:
                CustomerNetworkManager client = (CustomerNetworkManager) target;
                // The socket payload is written by MessageJsonWriter from sessionId, clientId and
                // companyCode, with code 0.
                SocketEmitter emitter = client.getSocketClient();
                String fetchSessionId = this.sessionId;
                String fetchClientId = this.clientId;
                String fetchCompanyCode = this.companyCode;
                Blocks.Completion requestCompletion = this.completion;
                // The caller's completion is handed straight to the emit, with
                // AssistanceQueueListsData as the requested response type. No handler sits in between.
                emitter.sendOperation(SocketCommand.CUSTOMER_ASSISTANCE_FETCH_QUEUE_LISTS,
                        new MessageJsonWriter(fetchSessionId, fetchClientId, fetchCompanyCode, 0),
                        com.dorvano.data.AssistanceQueueListsData.class, null, requestCompletion);
                break;
        }
    }
}
