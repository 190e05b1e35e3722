/*
 * As an executor block, it takes a CustomerNetworkManager and sends
 * CUSTOMER_ASSISTANCE_SEND_FEEDBACK through its socket client with a new block that holds the same
 * feedback. As a JSON callback, it writes the feedback value under "value".
 */
package com.dorvano.network.socket;

import app.chat.requests.CustomerNetworkManager;
import com.dorvano.data.AssistanceFeedback;
import com.jackfelle.jfkit.utilities.Executor;

import org.json.JSONException;
import org.json.JSONObject;

public final class FeedbackSendBlock implements JsonEventCallback, Executor.ExecutorBlock {

    public final AssistanceFeedback feedback;

    public FeedbackSendBlock(AssistanceFeedback feedback) { super(); this.feedback = feedback; }

    /**
     * The id is not used, so unlike the message writers this payload carries no "msgid".
     */
    @Override public void onEvent(String id, JSONObject json) throws JSONException {
        json.put("value", feedback.getValue());
    }

    @Override public void a_5(Object what) {
        SocketEmitter session = ((CustomerNetworkManager) what).getSocketClient();
        session.sendOperation(SocketCommand.CUSTOMER_ASSISTANCE_SEND_FEEDBACK, new FeedbackSendBlock(feedback), SocketHolder.class, null, null);
    }
}
