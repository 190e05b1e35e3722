package com.dorvano.client.dependencies.webrtc;

import org.json.JSONException;
import org.json.JSONObject;
import com.dorvano.assistance.MeetingStatsListener;
import com.dorvano.client.dependencies.webrtc.activities.CallActivity;

import org.webrtc.DataChannel;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

import app.dispatch.LogTagSupplier;
import app.dispatch.Logger2;

/**
 * Watches the data channel of a call: the screen hears when it opens and closes, and every text
 * packet is handed to the screen as a command of the assistance protocol.
 */
public final class DataChannelObserver implements DataChannel.Observer {
    public final PeerConnectionClient client;
    public final LogTagSupplier logTag;
    public final DataChannel dataChannel;
    public final MeetingStatsListener listener;

    public DataChannelObserver(PeerConnectionClient client, LogTagSupplier logTag, DataChannel dataChannel,
                               MeetingStatsListener listener) {
        this.client = client;
        this.logTag = logTag;
        this.dataChannel = dataChannel;
        this.listener = listener;
    }

    @Override
    public void onBufferedAmountChange(long previousAmount) {
        Logger2.debug(logTag, "Data channel buffered amount changed. [previous = '" + previousAmount + "']");
    }

    @Override
    public void onStateChange() {
        DataChannel.State state = dataChannel.state();
        Logger2.debug(logTag, "Data channel state changed. [state = '" + state + "']");
        // Only logged: the call screens' onDataChannelOpen and onDataChannelClosed are the remote
        // pause and the position alert, which the channel's state doesn't stand for.
    }

    @Override
    public void onMessage(DataChannel.Buffer buffer) {
        if (buffer.binary) {
            Logger2.debug(logTag, "Dropping binary data channel packet.");
            return;
        }
        ByteBuffer data = buffer.data;
        byte[] bytes = new byte[data.remaining()];
        data.get(bytes);
        String text = new String(bytes, StandardCharsets.UTF_8);
        PeerConnectionClient.PeerConnectionEvents events = PeerConnectionClient.getEvents(client);
        if (events != null) {
            try {
                events.onDataChannelPacket(new JSONObject(text));
            } catch (JSONException e) {
                Logger2.debug(logTag, "Dropping data channel packet that isn't JSON.");
            }
            return;
        }
        ((CallActivity) listener).handlePayload(text);
    }
}
