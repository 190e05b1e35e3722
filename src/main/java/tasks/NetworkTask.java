package tasks;

import app.chat.requests.CustomerNetworkManager;
import app.chat.requests.ExpertNetworkManager;
import app.dispatch.LogTagSupplier;
import com.dorvano.data.ChatChannel;
import com.dorvano.data.CompanyInfo;
import com.dorvano.network.socket.JsonEventCallback;
import com.dorvano.network.socket.SocketCommand;
import com.dorvano.network.socket.SocketEmitter;
import com.jackfelle.jfkit.data.Blocks;
import com.jackfelle.jfkit.utilities.Executor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * A socket request run on a network manager's executor. Kind 0 (customer) enters the company's
 * assistance queue, with an optional group, expert and external id; the reply is the queue's
 * CompanyInfo. Kind 1 (expert) creates a chat channel with the given experts; the reply is the
 * new ChatChannel.
 */
public final class NetworkTask implements Executor.ExecutorBlock, JsonEventCallback {
    public final int kind;
    public final String first;
    public final String second;
    public final String third;
    public final String fourth;
    public final String fifth;
    public final Object channel;
    public final List members;
    public final LogTagSupplier logTag;
    public final Blocks.Completion completion;

    public NetworkTask(String companyCode, String groupId, String expertEmail, String externalId, String userType, Blocks.Completion completion) {
        this.kind = 0;
        this.first = companyCode;
        this.second = groupId;
        this.third = expertEmail;
        this.fourth = externalId;
        this.fifth = userType;
        this.channel = null;
        this.members = null;
        this.logTag = null;
        this.completion = completion;
    }

    public NetworkTask(String name, ChatChannel channel, List members, LogTagSupplier logTag, String details, Blocks.Completion completion) {
        this.kind = 1;
        this.first = name;
        this.second = null;
        this.third = null;
        this.fourth = null;
        this.fifth = details;
        this.channel = channel;
        this.members = members;
        this.logTag = logTag;
        this.completion = completion;
    }

    @Override
    public final void a_5(Object target) {
        if (this.kind == 0) {
            SocketEmitter socket = ((CustomerNetworkManager) target).getSocketClient();
            socket.sendOperation(SocketCommand.CUSTOMER_ASSISTANCE_ENTER_QUEUE, this, CompanyInfo.class, null, this.completion);
        } else {
            SocketEmitter socket = ((ExpertNetworkManager) target).getSocketClient();
            socket.sendOperation(SocketCommand.EXPERT_CHAT_CHANNEL_CREATE, this, com.dorvano.data.ChatChannel2.class, null, this.completion);
        }
    }

    @Override
    public final void onEvent(String messageId, JSONObject payload) throws JSONException {
        SocketEmitter.putMessageId(messageId, payload);
        if (this.kind == 0) {
            payload.put("company_code", this.first);
            payload.putOpt("group_id", this.second);
            payload.putOpt("operator_email", this.third);
            payload.putOpt("external_id", this.fourth);
            payload.putOpt("user_type", this.fifth);
            return;
        }
        ChatChannel chatChannel = (ChatChannel) this.channel;
        payload.put("channelname", this.first);
        payload.putOpt("description", chatChannel.getDescription());
        payload.put("public", chatChannel.isPublic());
        // Each invited operator goes as its email and admin flag.
        payload.put("operators", this.members != null ? com.dorvano.network.socket.ExpertSocketEmitter.toJsonUsers(this.members) : new JSONArray());
    }
}
