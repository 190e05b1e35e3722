package bridge;

import app.chat.requests.ExpertNetworkManager;

import com.dorvano.network.socket.JsonEventCallback;
import com.dorvano.network.socket.SocketCommand;
import com.jackfelle.jfkit.data.Blocks;
import com.jackfelle.jfkit.utilities.Executor;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A request run on the expert's network manager; kind 9 asks the server over the socket to start
 * a meeting at the given bitrate, and the completion gets the meeting id.
 */
public final class BridgeRequest implements Executor.ExecutorBlock, JsonEventCallback {
    public final int bitrate;
    public final Blocks.Completion completion;
    public final int kind;

    public BridgeRequest(int bitrate, Blocks.Completion completion, int kind) {
        this.bitrate = bitrate;
        this.completion = completion;
        this.kind = kind;
    }

    @Override
    public void a_5(Object target) {
        switch (kind) {
            case 9:
                ((ExpertNetworkManager) target).getSocketClient().sendOperation(
                        SocketCommand.EXPERT_ASSISTANCE_MEETING_START, this, String.class, null, completion);
                return;
            default:
                return;
        }
    }

    /** The meeting request carries the bitrate to start at. */
    @Override
    public void onEvent(String sender, JSONObject jsonObject) throws JSONException {
        jsonObject.put("bitrate", bitrate);
    }
}
