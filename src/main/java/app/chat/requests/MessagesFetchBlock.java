/*
 * Requests chat messages for a channel and message id with an around flag. Kind 0 sends the
 * customer HTTP GET itself. Kind 1 and every other kind pass each field, plus the target manager,
 * to the static ExpertNetworkManager calls downloadAttachment or disableSms.
 */
package app.chat.requests;

import com.dorvano.assistance.speech.ResponseHandler;
import com.dorvano.core.managers.NetworkCallback;
import com.dorvano.network.http.HTTPController;
import com.dorvano.network.http.CustomerFrontEndController;
import com.dorvano.network.http.HttpController;
import com.jackfelle.jfkit.data.Blocks;
import com.jackfelle.jfkit.utilities.Executor;
import text.Strings2;

import java.util.Locale;

public final class MessagesFetchBlock implements Executor.ExecutorBlock {
    public final String sessionId;
    public final String clientId;
    public final String channelId;
    public final String messageId;
    public final boolean around;
    public final Blocks.Completion completion;
    // 0 is the customer request, 1 and anything else are the two expert requests
    public final int kind;

    public MessagesFetchBlock(String sessionId, String clientId, String channelId, String messageId, boolean around,
                              Blocks.Completion completion, int kind) {
        this.kind = kind;
        this.sessionId = sessionId;
        this.clientId = clientId;
        this.channelId = channelId;
        this.messageId = messageId;
        this.around = around;
        this.completion = completion;
    }

    @Override
    public final void a_5(Object target) {
        switch (kind) {
            case 0:
                CustomerNetworkManager customerClient = (CustomerNetworkManager) target;
                HttpController restApi = (CustomerFrontEndController) customerClient.getHttpController();
                HTTPController.AuthInfo endpoint = new HTTPController.AuthInfo(sessionId, clientId);
                // The flag becomes a literal query value: for channelId c1, messageId m9 and
                // around true, the path is built as messages/c1/m9?around=true.
                String aroundValue = around ? "true" : "false";
                Locale locale = Locale.US;
                restApi.get(Strings2.builder("messages/", channelId, "/", messageId, "?around=").append(aroundValue)
                                .toString(), endpoint.toHeaders(),
                        new Blocks.Completion<>(new NetworkCallback(completion, channelId),
                                new ResponseHandler(6, completion)));
                break;

            case 1:
                ExpertNetworkManager expertClient = (ExpertNetworkManager) target;
                // Both static calls take the manager last, after the completion, and cast the
                // target to ExpertNetworkManager first.
                ExpertNetworkManager.downloadAttachment(sessionId, clientId, channelId, messageId, around, completion, expertClient);
                break;

            default:
                ExpertNetworkManager chatClient = (ExpertNetworkManager) target;
                ExpertNetworkManager.disableSms(sessionId, clientId, channelId, messageId, around, completion, chatClient);
                break;
        }
    }
}
