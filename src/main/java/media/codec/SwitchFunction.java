/*
 * Implements MessageFilter with a single apply method whose behaviour is fixed by the int given at
 * construction. Some selectors build chat-row view holders from a parent ViewGroup, and one builds
 * encoder information from an EncoderConfig. Others return a constant boolean, null or
 * Outcome.DONE, and one checks a list for a true element. A non-null input of a type other than
 * the one the selected case casts to throws ClassCastException.
 */
package media.codec;

import android.hardware.camera2.TotalCaptureResult;
import android.view.ViewGroup;

import androidx.camera.video.internal.encoder.InvalidConfigException;

import com.dorvano.client.R;
import com.dorvano.client.layout.adapters.viewholders.chat.room.ImageOrWorkflowViewHolder;
import com.dorvano.client.layout.adapters.viewholders.chat.room.TextMessageViewHolder;

import core.AutoFlashTask;
import core.VideoSnapshotTask;

import encoder.ConfigConverter;
import encoder.EncoderConfig;

import encoderinfo.EncoderInfoFactory;

import functions.MessageFilter;

import java.util.List;

import outcomes.Outcome;

import support.Log2;

import surface.OutputSpec;
import surface.OutputSpecs;

// Maps the input according to the selected mapType.
public final class SwitchFunction implements MessageFilter {
    /**
     * Set once in the constructor and never changed, so one instance always runs the same case.
     */
    public final int mapType;

    public SwitchFunction(int StateMachine) {
        this.mapType = StateMachine;
    }

    public final Object apply(Object /*can be a Void*/ input0) {
        switch (mapType) {
            case 0:
                List Locales_ = (List) input0;
                return null;
            case 1:
                ViewGroup TextHolder = (ViewGroup) input0;
                // Selectors 1 to 3 expect the parent ViewGroup. Selector 1 builds a text-message
                // holder with the text row layout, while 2 and 3 build the same image-or-workflow
                // holder type with the value 0 or 1.
                return new TextMessageViewHolder(TextHolder, R.layout.row_chat_room_message_content_text);
            case 2:
                ViewGroup ImageHolder = (ViewGroup) input0;
                return new ImageOrWorkflowViewHolder(ImageHolder, 0);
            case 3:
                ViewGroup ChoiceHolder = (ViewGroup) input0;
                return new ImageOrWorkflowViewHolder(ChoiceHolder, 1);
            case 4:
                List list_ = (List) input0;
                OutputSpec ListFactory = OutputSpecs.defaultSpec;
                return null;
            case 5:
                EncoderConfig config = (EncoderConfig) input0;

                try {
                    // If converting or creating throws InvalidConfigException, the failure is
                    // logged as a warning and null is returned instead of the exception
                    // propagating.
                    return EncoderInfoFactory.create(ConfigConverter.convert(config), null);
                } catch (InvalidConfigException e) {
                    Log2.warn("VideoEncoderInfoImpl", "Unable to find a VideoEncoderInfoImpl", e);
                    return null;
                }
            case 6:
                // Returns true for any input, null included, without reading it.
                return true;
            case 7:
                TotalCaptureResult result = (TotalCaptureResult) input0;
                return null;
            case 8:
                // contains(true) compares against Boolean.TRUE, so an empty list, or one holding
                // only false or null, gives false; a null input throws NullPointerException.
                return ((List) input0).contains(true);
            case 9:
                TotalCaptureResult AutoFlashResult = (TotalCaptureResult) input0;
                int AutoFlashVersion = AutoFlashTask.flag;
                return false;
            case 10:
                TotalCaptureResult VideoSnapshotResult = (TotalCaptureResult) input0;
                int VideoSnapshotVersion = VideoSnapshotTask.flag;
                return false;
            default:
                // Selectors above 10 or below 0 return Outcome.DONE without reading the input.
                return Outcome.DONE;
        }
    }
}
