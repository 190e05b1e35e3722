/*
 * Holds one captured value and a kind, and accept applies the matching action to its argument. The
 * actions pass speech components to a consumer, raise a chat page limit, complete a surface
 * future, post rotation updates to surface edges and store a recorder's output URI. Any other kind
 * handles a surface the video encoder session may close.
 */
package com.dorvano.assistance.speech;

import android.net.Uri;
import android.view.Surface;

import app.encoder.Encoder;
import app.functions.MessageConsumer;
import app.gl.OutputConfig;
import support.Log2;
import app.logging.MainThread;
import app.processing.CameraFuture;
import app.processing.SurfaceEdge;
import app.recorder.VideoRecorder;
import app.surface.SurfaceResult;
import app.surface.TransformationInfo;
import app.transform.Rotations;

import com.dorvano.client.layout.fragments.customer.CustomerChatRoomFragment;
import com.dorvano.video.backend.TransformationUpdate;

import java.util.List;
import java.util.Map;
import java.util.Set;

// Consumer whose action is selected by kind and works on one captured value.
public final class ValueConsumer implements MessageConsumer{
    public final Object value;
    public final int kind;

    public ValueConsumer(int kind, Object value) {
        this.kind = kind;
        this.value = value;
    }

    @Override
    public final void accept(Object argument) {
        // Kinds 0 to 2 and 4 to 6 are handled here. Any other kind is treated as a surface-release result for
        // the camera encoder session.
        switch(this.kind) {
            case 0: {
                VoiceDetector voiceDetector = (VoiceDetector)this.value;
                ((MessageConsumer)argument).accept(voiceDetector);
                return;
            }
            case 1: {
                SpeechRecorder speechRecorder = (SpeechRecorder)this.value;
                ((MessageConsumer)argument).accept(speechRecorder);
                return;
            }
            case 2: {
                CustomerChatRoomFragment customerChatRoomFragment = (CustomerChatRoomFragment)this.value;
                List list = (List)argument;
                int mode = CustomerChatRoomFragment.MODE_DEFAULT;
                // The limit is the current list size plus 50, so 30 loaded messages raise it to
                // 80.
                customerChatRoomFragment.setPageLimit(list.size() + 50);
                return;
            }
            case 4: {
                ((androidx.concurrent.futures.b_2)this.value).b((SurfaceResult)argument);
                return;
            }
            case 5: {
                Map map = (Map)this.value;
                TransformationInfo transformationInfo = (TransformationInfo)argument;
                for (Map.Entry entry : (Set<Map.Entry>)map.entrySet()) {
                    // Each output's rotation is the transformation's degrees minus the output's
                    // degrees, negated when the output is mirrored and then normalized. For
                    // example, 90 minus 0 with mirroring gives -90 before normalizing.
                    int rotation = transformationInfo.rotationDegrees - ((OutputConfig)entry.getKey()).rotationDegrees;
                    if (((OutputConfig)entry.getKey()).mirroring) {
                        rotation = -rotation;
                    }
                    int normalizedRotation = Rotations.normalize(rotation);
                    SurfaceEdge surfaceEdge = (SurfaceEdge)entry.getValue();
                    // One update per map entry is posted to the main thread.
                    MainThread.post(new TransformationUpdate(surfaceEdge, normalizedRotation, -1, 4));
                }
                return;
            }
            case 6: {
                VideoRecorder videoRecorder = (VideoRecorder)this.value;
                videoRecorder.outputUri = (Uri)argument;
                return;
            }
        }
        CameraFuture cameraFuture = (CameraFuture)this.value;
        SurfaceResult surfaceResult = (SurfaceResult)argument;
        Log2.debug("VideoEncoderSession", "Surface can be closed: " + surfaceResult.surface.hashCode());
        Surface surface = surfaceResult.surface;
        // Only the session's current surface triggers a full release: the field is cleared, the
        // release completer receives the encoder, and the session is released. Any other surface
        // is released directly.
        if (surface == cameraFuture.currentSurface) {
            cameraFuture.currentSurface = null;
            ((androidx.concurrent.futures.b_2)cameraFuture.releaseCompleter).b((Encoder)cameraFuture.encoder);
            cameraFuture.release();
            return;
        }
        surface.release();
    }
}
