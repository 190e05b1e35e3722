package network;

import com.dorvano.client.dependencies.webrtc.PayloadBuilder;
import com.dorvano.network.socket.SocketCommand;
import com.jackfelle.jfkit.data.Blocks;
import com.jackfelle.jfkit.utilities.Executor;

import app.chat.requests.CustomerNetworkManager;
import app.dispatch.LogTagSupplier;
import app.dispatch.Logger2;

/**
 * Asks the server whether a company's queue PIN is right, run on the customer network manager's
 * executor. The PIN goes with the company code in the request (PayloadBuilder 6); a refused PIN
 * fails the completion with the server's AssistanceValidateQueuePINError.
 */
public final class ValidateQueuePinOperation implements Executor.ExecutorBlock {
    public final String companyCode;
    public final String queuePin;
    public final LogTagSupplier logTag;
    public final Blocks.SimpleCompletion completion;

    public ValidateQueuePinOperation(String companyCode, String queuePin, LogTagSupplier logTag, Blocks.SimpleCompletion completion) {
        this.companyCode = companyCode;
        this.queuePin = queuePin;
        this.logTag = logTag;
        this.completion = completion;
    }

    @Override
    public void a_5(Object manager) {
        Logger2.info(this.logTag, "Validating company queue PIN.");
        ((CustomerNetworkManager) manager).getSocketClient().sendRequestSimple(SocketCommand.CUSTOMER_ASSISTANCE_VALIDATE_QUEUE_PIN,
                new PayloadBuilder(6, this.companyCode, this.queuePin), this.completion);
    }
}
