/*
 * Creates and holds the HUD views for an assistance session: toolbar buttons, a divider,
 * drawing-tool buttons and two preview containers, each wrapped in an OptionalView whose builder
 * comes from AssistanceWidgetFactory and which gets its own generated view id. When a button is
 * built, its builder attaches whatever default click listener this object holds at that moment.
 * Some buttons also register a WearML voice command when AppGlobals.SMARTGLASSES_WEARML_READY is
 * set. The stream preview view is kept here and pushed into the stream preview container from two
 * sides: by setStreamPreview when the container already exists, and by the container's builder
 * when it is created later, so either order of calls ends with the preview installed.
 */
package com.dorvano.client.dependencies.webrtc.widgets;

import android.view.View;
import android.widget.ImageButton;

import androidx.core.view.ViewCompat;

import com.dorvano.client.R;
import com.dorvano.client.application.AppGlobals;
import com.dorvano.client.application.WearML;
import com.dorvano.client.dependencies.webrtc.views.ToolbarPreviewContainer;
import com.dorvano.roots.AppObject;
import com.jackfelle.jfkit.layout.OptionalView;
import com.jackfelle.jfkit.utilities.Utilities;

import java.lang.ref.WeakReference;
import java.util.Locale;

public class AssistanceHUDWidgets extends AppObject {
    /**
     * Built through the plain newOptionalView path, so the gallery container gets only a view id:
     * no click listener, no voice command and no stream preview.
     */
    private final OptionalView<ToolbarPreviewContainer> _galleryPreviewContainer = newOptionalView(AssistanceWidgetFactory::newGalleryPreviewContainer);
    /**
     * Uses the dedicated container builder, which makes the container non-focusable and installs
     * the current stream preview the moment the container is built.
     */
    private final OptionalView<ToolbarPreviewContainer> _streamPreviewContainer = newOptionalStreamPreviewContainer(AssistanceWidgetFactory::newStreamPreviewContainer);

    /**
     * The three-argument overload registers a voice command only when the WearML flag is set. In
     * every case the button also gets the default click listener through the one-argument
     * overload.
     */
    private final OptionalView<ImageButton> _microphoneButton = newOptionalButton(AssistanceWidgetFactory::newMicrophoneButton, R.string.voice_command_assistance_microphone_mute_realware, WearML.OverlayOrientation.LEFT);
    /**
     * No voice command here; the button only receives the default click listener when it is built.
     */
    private final OptionalView<ImageButton> _pauseButton = newOptionalButton(AssistanceWidgetFactory::newPauseButton);
    private final OptionalView<ImageButton> _speechButton = newOptionalButton(AssistanceWidgetFactory::newSpeechButton, R.string.voice_command_assistance_speech_on, WearML.OverlayOrientation.LEFT);
    private final OptionalView<ImageButton> _stopButton = newOptionalButton(AssistanceWidgetFactory::newStopButton, R.string.voice_command_assistance_stop, WearML.OverlayOrientation.LEFT);

    private final OptionalView<ImageButton> _augmentedRealityButton = newOptionalButton(AssistanceWidgetFactory::newAugmentedRealityButton);
    private final OptionalView<ImageButton> _cameraButton = newOptionalButton(AssistanceWidgetFactory::newCameraButton);
    /**
     * TOP orientation for the voice-command overlay, unlike the LEFT used by the microphone,
     * speech and stop buttons above.
     */
    private final OptionalView<ImageButton> _cancelButton = newOptionalButton(AssistanceWidgetFactory::newCancelButton, R.string.voice_command_assistance_cancel_feature, WearML.OverlayOrientation.TOP);
    private final OptionalView<ImageButton> _chatMessageButton = newOptionalButton(AssistanceWidgetFactory::newChatMessageButton, R.string.voice_command_assistance_compose_chat_message, WearML.OverlayOrientation.TOP);
    private final OptionalView<ImageButton> _freezeButton = newOptionalButton(AssistanceWidgetFactory::newFreezeButton);
    private final OptionalView<ImageButton> _meetingButton = newOptionalButton(AssistanceWidgetFactory::newMeetingButton);
    private final OptionalView<ImageButton> _photoSharingButton = newOptionalButton(AssistanceWidgetFactory::newPhotoSharingButton);
    private final OptionalView<ImageButton> _recycleBinButton = newOptionalButton(AssistanceWidgetFactory::newRecycleBinButton);
    private final OptionalView<ImageButton> _screenRecordButton = newOptionalButton(AssistanceWidgetFactory::newScreenRecordButton);
    private final OptionalView<ImageButton> _takePictureButton = newOptionalButton(AssistanceWidgetFactory::newTakePictureButton, R.string.voice_command_assistance_take_picture, WearML.OverlayOrientation.TOP);
    private final OptionalView<ImageButton> _torchButton = newOptionalButton(AssistanceWidgetFactory::newTorchButton, R.string.voice_command_assistance_torch_on, WearML.OverlayOrientation.TOP);
    private final OptionalView<ImageButton> _undoButton = newOptionalButton(AssistanceWidgetFactory::newUndoButton);
    private final OptionalView<ImageButton> _zoomButton = newOptionalButton(AssistanceWidgetFactory::newZoomButton);

    /**
     * The divider goes through the button path, so it is typed as an ImageButton and also receives
     * the default click listener like any other button.
     */
    private final OptionalView<ImageButton> _zoomDivider = newOptionalButton(AssistanceWidgetFactory::newToolbarDivider);

    /**
     * None of the drawing-tool buttons below pass a voice command resource. Each one gets only the
     * default click listener when its OptionalView builds it.
     */
    private final OptionalView<ImageButton> _drawingToolAlarmCircleBootsButton = newOptionalButton(AssistanceWidgetFactory::newDrawingToolAlarmCircleBootsButton);
    private final OptionalView<ImageButton> _drawingToolAlarmCircleEarProtectionButton = newOptionalButton(AssistanceWidgetFactory::newDrawingToolAlarmCircleEarProtectionButton);
    private final OptionalView<ImageButton> _drawingToolAlarmCircleEyeProtectionButton = newOptionalButton(AssistanceWidgetFactory::newDrawingToolAlarmCircleEyeProtectionButton);
    private final OptionalView<ImageButton> _drawingToolAlarmCircleGlovesButton = newOptionalButton(AssistanceWidgetFactory::newDrawingToolAlarmCircleGlovesButton);
    private final OptionalView<ImageButton> _drawingToolAlarmCirclesButton = newOptionalButton(AssistanceWidgetFactory::newDrawingToolAlarmCirclesButton);
    private final OptionalView<ImageButton> _drawingToolAlarmRectHarmfulButton = newOptionalButton(AssistanceWidgetFactory::newDrawingToolAlarmRectHarmfulButton);
    private final OptionalView<ImageButton> _drawingToolAlarmRectsButton = newOptionalButton(AssistanceWidgetFactory::newDrawingToolAlarmRectsButton);
    private final OptionalView<ImageButton> _drawingToolAlarmRectToxicButton = newOptionalButton(AssistanceWidgetFactory::newDrawingToolAlarmRectToxicButton);
    private final OptionalView<ImageButton> _drawingToolAlarmsButton = newOptionalButton(AssistanceWidgetFactory::newDrawingToolAlarmsButton);
    private final OptionalView<ImageButton> _drawingToolAlarmTriangleDanger1Button = newOptionalButton(AssistanceWidgetFactory::newDrawingToolAlarmTriangleDanger1Button);
    private final OptionalView<ImageButton> _drawingToolAlarmTriangleDanger2Button = newOptionalButton(AssistanceWidgetFactory::newDrawingToolAlarmTriangleDanger2Button);
    private final OptionalView<ImageButton> _drawingToolAlarmTriangleFallingButton = newOptionalButton(AssistanceWidgetFactory::newDrawingToolAlarmTriangleFallingButton);
    private final OptionalView<ImageButton> _drawingToolAlarmTriangleFlammableButton = newOptionalButton(AssistanceWidgetFactory::newDrawingToolAlarmTriangleFlammableButton);
    private final OptionalView<ImageButton> _drawingToolAlarmTriangleHighVoltageButton = newOptionalButton(AssistanceWidgetFactory::newDrawingToolAlarmTriangleHighVoltageButton);
    private final OptionalView<ImageButton> _drawingToolAlarmTriangleHotSurfaceButton = newOptionalButton(AssistanceWidgetFactory::newDrawingToolAlarmTriangleHotSurfaceButton);
    private final OptionalView<ImageButton> _drawingToolAlarmTrianglesButton = newOptionalButton(AssistanceWidgetFactory::newDrawingToolAlarmTrianglesButton);
    private final OptionalView<ImageButton> _drawingToolAlarmTriangleTrippingButton = newOptionalButton(AssistanceWidgetFactory::newDrawingToolAlarmTriangleTrippingButton);
    private final OptionalView<ImageButton> _drawingToolArrowsButton = newOptionalButton(AssistanceWidgetFactory::newDrawingToolArrowsButton);
    private final OptionalView<ImageButton> _drawingToolArrowSpinningClockwiseButton = newOptionalButton(AssistanceWidgetFactory::newDrawingToolArrowSpinningClockwiseButton);
    private final OptionalView<ImageButton> _drawingToolArrowSpinningCounterclockwiseButton = newOptionalButton(AssistanceWidgetFactory::newDrawingToolArrowSpinningCounterclockwiseButton);
    private final OptionalView<ImageButton> _drawingToolArrowStraightButton = newOptionalButton(AssistanceWidgetFactory::newDrawingToolArrowStraightButton);
    private final OptionalView<ImageButton> _drawingToolBlinkButton = newOptionalButton(AssistanceWidgetFactory::newDrawingToolBlinkButton);
    private final OptionalView<ImageButton> _drawingToolPencilButton = newOptionalButton(AssistanceWidgetFactory::newDrawingToolPencilButton);
    private final OptionalView<ImageButton> _drawingToolShapeDigitMarkButton = newOptionalButton(AssistanceWidgetFactory::newDrawingToolShapeDigitMarkButton);
    private final OptionalView<ImageButton> _drawingToolShapeOvalButton = newOptionalButton(AssistanceWidgetFactory::newDrawingToolShapeOvalButton);
    private final OptionalView<ImageButton> _drawingToolShapeQuestionMarkButton = newOptionalButton(AssistanceWidgetFactory::newDrawingToolShapeQuestionMarkButton);
    private final OptionalView<ImageButton> _drawingToolShapeRectButton = newOptionalButton(AssistanceWidgetFactory::newDrawingToolShapeRectButton);
    private final OptionalView<ImageButton> _drawingToolShapesButton = newOptionalButton(AssistanceWidgetFactory::newDrawingToolShapesButton);
    private final OptionalView<ImageButton> _drawingToolShapeVButton = newOptionalButton(AssistanceWidgetFactory::newDrawingToolShapeVButton);
    private final OptionalView<ImageButton> _drawingToolShapeXButton = newOptionalButton(AssistanceWidgetFactory::newDrawingToolShapeXButton);
    private final OptionalView<ImageButton> _drawingToolTextButton = newOptionalButton(AssistanceWidgetFactory::newDrawingToolTextButton);

    /**
     * Holds the listener weakly, so this object does not keep it alive; the caller must keep its
     * own strong reference. Until the setter is called the field is null.
     */
    private WeakReference<View.OnClickListener> _defaultButtonOnClickListener;

    /**
     * Strong reference to the preview view, which survives even if the container has not been
     * built yet and is read again when the container is built later.
     */
    private View _streamPreview;

    public OptionalView<ImageButton> getMicrophoneButton() {
        return _microphoneButton;
    }

    public OptionalView<ImageButton> getPauseButton() {
        return _pauseButton;
    }

    public OptionalView<ImageButton> getSpeechButton() {
        return _speechButton;
    }

    public OptionalView<ImageButton> getStopButton() {
        return _stopButton;
    }

    /**
     * Unwraps the weak reference each time it is called. Buttons read it only when they are built,
     * so the value can differ between buttons built at different times.
     */
    public View.OnClickListener getDefaultButtonOnClickListener() {
        return Utilities.unwrapObject(_defaultButtonOnClickListener);
    }

    /**
     * Only stores the new listener. Buttons that are already built keep the listener they were
     * given at build time, so this must be called before the buttons are created for them to pick
     * it up.
     */
    public void setDefaultButtonOnClickListener(View.OnClickListener defaultButtonOnClickListener) {
        _defaultButtonOnClickListener = Utilities.weakWrapObject(defaultButtonOnClickListener);
    }

    public OptionalView<ImageButton> getAugmentedRealityButton() {
        return _augmentedRealityButton;
    }

    public OptionalView<ImageButton> getCameraButton() {
        return _cameraButton;
    }

    public OptionalView<ImageButton> getCancelButton() {
        return _cancelButton;
    }

    public OptionalView<ImageButton> getChatMessageButton() {
        return _chatMessageButton;
    }

    public OptionalView<ImageButton> getFreezeButton() {
        return _freezeButton;
    }

    public OptionalView<ImageButton> getMeetingButton() {
        return _meetingButton;
    }

    public OptionalView<ImageButton> getPhotoSharingButton() {
        return _photoSharingButton;
    }

    public OptionalView<ImageButton> getRecycleBinButton() {
        return _recycleBinButton;
    }

    public OptionalView<ImageButton> getScreenRecordButton() {
        return _screenRecordButton;
    }

    public OptionalView<ImageButton> getTakePictureButton() {
        return _takePictureButton;
    }

    public OptionalView<ImageButton> getTorchButton() {
        return _torchButton;
    }

    public OptionalView<ImageButton> getUndoButton() {
        return _undoButton;
    }

    public OptionalView<ImageButton> getZoomButton() {
        return _zoomButton;
    }

    public OptionalView<ImageButton> getZoomDivider() {
        return _zoomDivider;
    }

    public OptionalView<ImageButton> getDrawingToolAlarmCircleBootsButton() {
        return _drawingToolAlarmCircleBootsButton;
    }

    public OptionalView<ImageButton> getDrawingToolAlarmCircleEarProtectionButton() {
        return _drawingToolAlarmCircleEarProtectionButton;
    }

    public OptionalView<ImageButton> getDrawingToolAlarmCircleEyeProtectionButton() {
        return _drawingToolAlarmCircleEyeProtectionButton;
    }

    public OptionalView<ImageButton> getDrawingToolAlarmCircleGlovesButton() {
        return _drawingToolAlarmCircleGlovesButton;
    }

    public OptionalView<ImageButton> getDrawingToolAlarmCirclesButton() {
        return _drawingToolAlarmCirclesButton;
    }

    public OptionalView<ImageButton> getDrawingToolAlarmRectHarmfulButton() {
        return _drawingToolAlarmRectHarmfulButton;
    }

    public OptionalView<ImageButton> getDrawingToolAlarmRectsButton() {
        return _drawingToolAlarmRectsButton;
    }

    public OptionalView<ImageButton> getDrawingToolAlarmRectToxicButton() {
        return _drawingToolAlarmRectToxicButton;
    }

    public OptionalView<ImageButton> getDrawingToolAlarmsButton() {
        return _drawingToolAlarmsButton;
    }

    public OptionalView<ImageButton> getDrawingToolAlarmTriangleDanger1Button() {
        return _drawingToolAlarmTriangleDanger1Button;
    }

    public OptionalView<ImageButton> getDrawingToolAlarmTriangleDanger2Button() {
        return _drawingToolAlarmTriangleDanger2Button;
    }

    public OptionalView<ImageButton> getDrawingToolAlarmTriangleFallingButton() {
        return _drawingToolAlarmTriangleFallingButton;
    }

    public OptionalView<ImageButton> getDrawingToolAlarmTriangleFlammableButton() {
        return _drawingToolAlarmTriangleFlammableButton;
    }

    public OptionalView<ImageButton> getDrawingToolAlarmTriangleHighVoltageButton() {
        return _drawingToolAlarmTriangleHighVoltageButton;
    }

    public OptionalView<ImageButton> getDrawingToolAlarmTriangleHotSurfaceButton() {
        return _drawingToolAlarmTriangleHotSurfaceButton;
    }

    public OptionalView<ImageButton> getDrawingToolAlarmTrianglesButton() {
        return _drawingToolAlarmTrianglesButton;
    }

    public OptionalView<ImageButton> getDrawingToolAlarmTriangleTrippingButton() {
        return _drawingToolAlarmTriangleTrippingButton;
    }

    public OptionalView<ImageButton> getDrawingToolArrowsButton() {
        return _drawingToolArrowsButton;
    }

    public OptionalView<ImageButton> getDrawingToolArrowSpinningClockwiseButton() {
        return _drawingToolArrowSpinningClockwiseButton;
    }

    public OptionalView<ImageButton> getDrawingToolArrowSpinningCounterclockwiseButton() {
        return _drawingToolArrowSpinningCounterclockwiseButton;
    }

    public OptionalView<ImageButton> getDrawingToolArrowStraightButton() {
        return _drawingToolArrowStraightButton;
    }

    public OptionalView<ImageButton> getDrawingToolBlinkButton() {
        return _drawingToolBlinkButton;
    }

    public OptionalView<ImageButton> getDrawingToolPencilButton() {
        return _drawingToolPencilButton;
    }

    public OptionalView<ImageButton> getDrawingToolShapeDigitMarkButton() {
        return _drawingToolShapeDigitMarkButton;
    }

    public OptionalView<ImageButton> getDrawingToolShapeOvalButton() {
        return _drawingToolShapeOvalButton;
    }

    public OptionalView<ImageButton> getDrawingToolShapeQuestionMarkButton() {
        return _drawingToolShapeQuestionMarkButton;
    }

    public OptionalView<ImageButton> getDrawingToolShapeRectButton() {
        return _drawingToolShapeRectButton;
    }

    public OptionalView<ImageButton> getDrawingToolShapesButton() {
        return _drawingToolShapesButton;
    }

    public OptionalView<ImageButton> getDrawingToolShapeVButton() {
        return _drawingToolShapeVButton;
    }

    public OptionalView<ImageButton> getDrawingToolShapeXButton() {
        return _drawingToolShapeXButton;
    }

    public OptionalView<ImageButton> getDrawingToolTextButton() {
        return _drawingToolTextButton;
    }

    public OptionalView<ToolbarPreviewContainer> getGalleryPreviewContainer() {
        return _galleryPreviewContainer;
    }

    public OptionalView<ToolbarPreviewContainer> getStreamPreviewContainer() {
        return _streamPreviewContainer;
    }

    public View getStreamPreview() {
        return _streamPreview;
    }

    /**
     * The identity check skips reinstalling the same view. If the container has not been built,
     * opt() yields null and installation is skipped; the container's builder installs the stored
     * preview later instead.
     */
    public void setStreamPreview(View streamPreview) {
        if (_streamPreview == streamPreview) { return; }
        _streamPreview = streamPreview;
        installStreamPreview(getStreamPreviewContainer().opt(), streamPreview);
    }

    public AssistanceHUDWidgets() {
        super(false);
    }

    /**
     * Resolves the preview from a weakly reached owner. When the owner reference is already
     * cleared (null), nothing is installed and the container stays as built.
     */
    private static void installStreamPreview(ToolbarPreviewContainer previewContainer, AssistanceHUDWidgets assistanceWidgets) {
        if (assistanceWidgets != null) {
            installStreamPreview(previewContainer, assistanceWidgets.getStreamPreview());
        }
    }

    /**
     * The preview is passed on as given, including null, so a null argument reaches setPreview
     * unchanged; only a missing container is skipped.
     */
    private static void installStreamPreview(ToolbarPreviewContainer previewContainer, View streamPreview) {
        if (previewContainer != null) {
            previewContainer.setPreview(streamPreview);
        }
    }

    /**
     * Sets the listener current at build time. If the owner is gone, the button is returned
     * without a listener being set here. If the weakly held listener was collected, the getter's
     * unwrapped result is what gets passed.
     */
    private static ImageButton setButtonOnClickListener(ImageButton button, AssistanceHUDWidgets assistanceWidgets) {
        if (assistanceWidgets != null) {
            button.setOnClickListener(assistanceWidgets.getDefaultButtonOnClickListener());
        }
        return button;
    }

    /**
     * Prefixes every command with "Acty " and formats with the default locale. For example, a
     * command text of "cancel" is registered as "Acty cancel" on the given view with the given
     * overlay orientation.
     */
    public static void registerWearMLVoiceCommand(View view, String voiceCommand, WearML.OverlayOrientation orientation) {
        WearML.registerVoiceCommand(view, String.format(Locale.getDefault(), "Acty %s", voiceCommand), orientation);
    }

    /**
     * The builder lambda reaches this object only through a weak reference, so it does not capture
     * this strongly. At build time it runs the factory builder first and then attaches the default
     * listener.
     */
    private OptionalView<ImageButton> newOptionalButton(OptionalView.Builder<ImageButton> buttonBuilder) {
        WeakReference<AssistanceHUDWidgets> weakAssistanceHUDWidgets = Utilities.weakWrapObject(this);
        return newOptionalView(context -> {
            ImageButton button = buttonBuilder.build(context);
            return setButtonOnClickListener(button, weakAssistanceHUDWidgets.get());
        });
    }

    /**
     * Forwards with a null orientation, which is handed to WearML unchanged when the flag allows
     * registration.
     */
    private OptionalView<ImageButton> newOptionalButton(OptionalView.Builder<ImageButton> buttonBuilder, int voiceCommandResourceId) {
        return newOptionalButton(buttonBuilder, voiceCommandResourceId, null);
    }

    /**
     * The flag is read once, when the field initializer runs, not on each build. When it is set,
     * the factory builder is wrapped so the command text is resolved from the build context and
     * registered before the click listener is attached. When it is not set, the factory builder is
     * used as is. Either way the result goes through the one-argument overload for the listener.
     */
    private OptionalView<ImageButton> newOptionalButton(OptionalView.Builder<ImageButton> buttonBuilder, int voiceCommandResourceId, WearML.OverlayOrientation orientation) {
        return newOptionalButton(AppGlobals.SMARTGLASSES_WEARML_READY ? context -> {
            ImageButton button = buttonBuilder.build(context);
            registerWearMLVoiceCommand(button, context.getString(voiceCommandResourceId), orientation);
            return button;
        } : buttonBuilder);
    }

    /**
     * Focus is turned off before the preview is installed. Installing the stored preview here
     * covers the case where setStreamPreview ran before the container existed and therefore found
     * no container to update.
     */
    private OptionalView<ToolbarPreviewContainer> newOptionalStreamPreviewContainer(OptionalView.Builder<ToolbarPreviewContainer> previewContainerBuilder) {
        WeakReference<AssistanceHUDWidgets> weakAssistanceHUDWidgets = Utilities.weakWrapObject(this);
        return newOptionalView(context -> {
            ToolbarPreviewContainer previewContainer = previewContainerBuilder.build(context);
            previewContainer.setFocusable(false);
            installStreamPreview(previewContainer, weakAssistanceHUDWidgets.get());
            return previewContainer;
        });
    }

    /**
     * The id is generated when the field is initialized, not when the view is built, so each
     * OptionalView gets its own id from ViewCompat.generateViewId for the lifetime of this object.
     */
    private <T extends View> OptionalView<T> newOptionalView(OptionalView.Builder<T> viewBuilder) {
        return OptionalView.newInstance(viewBuilder, ViewCompat.generateViewId());
    }
}
