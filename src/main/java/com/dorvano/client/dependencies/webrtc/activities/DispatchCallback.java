/*
 * A multi-purpose callback: the object it receives and the way payload is used both depend on
 * kind. In a_5, kind 0 pads the side panels, kind 4 sends a position message, kind 5 posts AR work
 * to the UI thread and the default forwards a chat message. In get, kind 1 encodes a Bitmap
 * payload to JPEG bytes and every other kind returns payload as a byte[]. The failure method i
 * ignores kind and treats payload as a Blocks.Completion.
 */
package com.dorvano.client.dependencies.webrtc.activities;

import android.graphics.Bitmap;
import android.location.Location;

import com.dorvano.client.core.ExpertIncomingChatHandler;
import com.dorvano.client.databinding.BoardScreenBaseBinding;
import com.dorvano.client.dependencies.webrtc.AssistanceContext;
import com.dorvano.data.ChatRoomMessage;
import com.dorvano.data.Company;
import com.dorvano.data.Expert;
import com.jackfelle.jfkit.data.Blocks;
import com.jackfelle.jfkit.utilities.Utilities;

import androidx.core.graphics.Insets;
import app.dispatch.Logger2;
import utils.JsonUtils;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Multi-purpose callback; {@code kind} selects what is done with {@code payload}.
 */
public final class DispatchCallback implements Utilities.IfLetBlock, Utilities.Getter, Blocks.FailureBlock, Blocks.BlockWithObject {
    /**
     * Its runtime type must match both kind and the method being called, or the cast throws.
     */
    public final Object payload;
    public final int kind;

    public DispatchCallback(int kind, Object payload) {
        this.kind = kind;
        this.payload = payload;
    }

    @Override
    public void a_5(Object o) {
        switch (kind) {
            case 0: {
                Insets insets = (Insets) payload;
                BoardScreenBaseBinding binding = (BoardScreenBaseBinding) o;
                // Each padding on the left, right and top is raised to at least the matching inset
                // and never lowered, and the bottom is kept. For example, left padding 16 with
                // inset 24 becomes 24, and 32 with inset 24 stays 32, so applying it again changes
                // nothing.
                Arrays.asList(binding.leftPanel, binding.rightPanel).forEach(v -> {
                    int left = Math.max(v.getPaddingLeft(), insets.left);
                    int right = Math.max(v.getPaddingRight(), insets.right);
                    int top = Math.max(v.getPaddingTop(), insets.top);
                    int bottom = v.getPaddingBottom();
                    v.setPadding(left, top, right, bottom);
                });
                break;
            }
            case 4: {
                Location location = (Location) payload;
                AssistanceContext messenger = ((WebRtcMeetingActivity) o).getMessenger();
                JSONObject data = new JSONObject();
                JSONObject coordinate;
                // If building the coordinate fails, coordinate is set to null and the rest of the
                // message is still built and sent.
                try {
                    coordinate = new JSONObject();
                    coordinate.put("latitude", location.getLatitude());
                    coordinate.put("longitude", location.getLongitude());
                } catch (JSONException e) {
                    Logger2.logTaggedError("JSON", "Failed to prepare new JSON object.");
                    coordinate = null;
                }
                JsonUtils.put(data, "coordinate", coordinate);
                JsonUtils.put(data, "fillAddressFromServer", true);
                JsonUtils.put(data, "success", true);
                // The message is sent as type "position" with the coordinate,
                // fillAddressFromServer set to true and success set to true.
                messenger.sendMessage("position", data, false);
                break;
            }
            case 5: {
                ArTrackingController arTrackingController = (ArTrackingController) payload;
                WebRtcMeetingActivity meetingActivity = (WebRtcMeetingActivity) o;
                // The AR work is posted to the UI thread as AssistanceTaskRunnable2 kind 10.
                meetingActivity.runOnUiThread(new AssistanceTaskRunnable2(arTrackingController, 10, meetingActivity));
                break;
            }
            default: {
                ChatRoomMessage message = (ChatRoomMessage) payload;
                Expert expert = (Expert) o;
                Company company = expert.company;
                // The message is forwarded only when the expert has a company and the first
                // element of the sender pair equals that company's id; otherwise it is dropped.
                if (company != null && message.getSender().first.equals(company.id)) {
                    ExpertIncomingChatHandler.getInstance().onMessageReceived(message, false, company);
                }
            }
        }
    }

    @Override
    public Object get() {
        switch (kind) {
            case 1: {
                // Encodes the bitmap as JPEG bytes.
                Bitmap bitmap = (Bitmap) payload;
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                // Quality 85 matches the quality that CapturePictureBlock asks for. The whole
                // encoded image is held in memory.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 85, byteArrayOutputStream);
                return byteArrayOutputStream.toByteArray();
            }
            default:
                // Every other kind expects payload to already be the encoded bytes.
                return (byte[]) payload;
        }
    }

    /**
     * Whatever the kind, payload must be a Blocks.Completion; the error is passed to it unchanged,
     * with false.
     */
    @Override
    public void i(Throwable throwable) {
        ((Blocks.Completion<?>) payload).executeWithError(throwable, false);
    }
}
