/*
 * Holds the views of the assistance heads-up display: one preview container and many image
 * buttons, each kept in an OptionalView with its own generated view id, any of which may not be
 * built yet. The constructor sets up every holder through createOptionalButton, and
 * createLabeledButton first adds a voice-command label wrapper when a flag is set. The static
 * createButton and createPreview reach this object only through a weak reference. They copy shared
 * state into each new view: the click listener from bindFragment and the view from setPreview.
 * Because that state is read when a view is created, bind the fragment before buttons are built.
 * setPreview also pushes its view into a container that is already built.
 */
package app.assistance;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import app.bridge.ActionHandler;
import app.chat.requests.ComponentFactory2;

import cameracontrol.TaggedCallback;

import com.dorvano.client.R;
import com.dorvano.client.application.ButtonSide;
import com.dorvano.client.dependencies.webrtc.fragments.AssistanceFragment;
import com.dorvano.client.dependencies.webrtc.views.PreviewContainerView;
import com.dorvano.roots.AudioComponent;
import com.jackfelle.jfkit.layout.OptionalView;
import com.jackfelle.jfkit.utilities.Utilities;

import utils.FeatureFlags;

import voice.TextFormatter;

import java.lang.ref.WeakReference;
import java.util.Locale;

public final class AssistanceHudWidgets extends AudioComponent {
    /**
     * Built straight from its factory and id, with no callback and no weak self-reference, unlike
     * every other holder in this class.
     */
    private final OptionalView<PreviewContainerView> primaryPreview;
    /**
     * Container for the preview view; its callback carries tag 24 rather than the 25 used for
     * buttons, and setPreview updates it once opt() returns a built container.
     */
    private final OptionalView<PreviewContainerView> previewHolder;
    /**
     * Seven holders (microphoneMute, speechOn, stop, cancelFeature, composeMessage, takePicture,
     * torchOn) go through createLabeledButton with a label and a side; every other button goes
     * through createOptionalButton directly.
     */
    private final OptionalView<ImageButton> microphoneMute;
    private final OptionalView<ImageButton> toolbarButton21;
    private final OptionalView<ImageButton> speechOn;
    private final OptionalView<ImageButton> stop;
    private final OptionalView<ImageButton> assistanceButton5;
    private final OptionalView<ImageButton> assistanceButton6;
    private final OptionalView<ImageButton> cancelFeature;
    private final OptionalView<ImageButton> composeMessage;
    private final OptionalView<ImageButton> toolbarButton6;
    private final OptionalView<ImageButton> toolbarButton17;
    private final OptionalView<ImageButton> toolbarButton28;
    private final OptionalView<ImageButton> assistanceButton9;
    private final OptionalView<ImageButton> takePicture;
    private final OptionalView<ImageButton> torchOn;
    private final OptionalView<ImageButton> assistanceButton12;
    private final OptionalView<ImageButton> assistanceButton13;
    private final OptionalView<ImageButton> assistanceButton14;
    private final OptionalView<ImageButton> componentButton26;
    private final OptionalView<ImageButton> componentButton28;
    private final OptionalView<ImageButton> componentButton29;
    private final OptionalView<ImageButton> toolbarButton0;
    private final OptionalView<ImageButton> toolbarButton1;
    private final OptionalView<ImageButton> toolbarButton2;
    private final OptionalView<ImageButton> toolbarButton3;
    private final OptionalView<ImageButton> toolbarButton4;
    private final OptionalView<ImageButton> toolbarButton5;
    private final OptionalView<ImageButton> toolbarButton7;
    private final OptionalView<ImageButton> toolbarButton8;
    private final OptionalView<ImageButton> toolbarButton10;
    private final OptionalView<ImageButton> toolbarButton11;
    private final OptionalView<ImageButton> toolbarButton12;
    private final OptionalView<ImageButton> toolbarButton13;
    private final OptionalView<ImageButton> toolbarButton14;
    private final OptionalView<ImageButton> toolbarButton15;
    private final OptionalView<ImageButton> toolbarButton16;
    private final OptionalView<ImageButton> toolbarButton18;
    private final OptionalView<ImageButton> toolbarButton19;
    private final OptionalView<ImageButton> toolbarButton20;
    private final OptionalView<ImageButton> toolbarButton22;
    private final OptionalView<ImageButton> toolbarButton23;
    private final OptionalView<ImageButton> toolbarButton24;
    private final OptionalView<ImageButton> toolbarButton25;
    private final OptionalView<ImageButton> toolbarButton26;
    private final OptionalView<ImageButton> toolbarButton27;
    private final OptionalView<ImageButton> toolbarButton29;
    private final OptionalView<ImageButton> assistanceButton0;
    private final OptionalView<ImageButton> assistanceButton1;
    private final OptionalView<ImageButton> assistanceButton2;
    
    /**
     * Weak reference to the fragment given to bindFragment, null until then; createButton reads it
     * and casts its target to View.OnClickListener each time a button is built.
     */
    private WeakReference<View.OnClickListener> clickListenerRef;
    /**
     * Last view given to setPreview, held strongly; createPreview hands it to each new container,
     * so a value set before the container exists is not lost.
     */
    private View preview;

    public AssistanceHudWidgets() {
        ComponentFactory2 primaryPreviewBuilder = new ComponentFactory2(25);
        // generateViewId returns a new id on each call, so no two holders here share a view id.
        int primaryPreviewId = View.generateViewId();
        primaryPreview = new OptionalView<>(primaryPreviewBuilder, primaryPreviewId);
        ComponentFactory2 previewHolderBuilder = new ComponentFactory2(27);
        // Only a weak reference to this goes into the callback, so a holder that outlives the
        // widgets object does not keep it alive; the static builders then get null and skip the
        // shared state.
        WeakReference selfRef = Utilities.weakWrapObject(this);
        TaggedCallback previewHolderCallback = new TaggedCallback(previewHolderBuilder, 24, selfRef);
        int previewHolderId = View.generateViewId();
        previewHolder = new OptionalView<>(previewHolderCallback, previewHolderId);
        // The voice-command flag is read here, once, during construction; since the holders are
        // final, changing FeatureFlags.voiceCommandsEnabled later does not change these buttons.
        microphoneMute = createLabeledButton(new ToolbarButtonBuilder(9), R.string.voice_command_assistance_microphone_mute_realware, ButtonSide.LEFT);
        toolbarButton21 = createOptionalButton(new ToolbarButtonBuilder(21));
        speechOn = createLabeledButton(new AssistanceComponentFactory(3), R.string.voice_command_assistance_speech_on, ButtonSide.LEFT);
        stop = createLabeledButton(new AssistanceComponentFactory(4), R.string.voice_command_assistance_stop, ButtonSide.LEFT);
        assistanceButton5 = createOptionalButton(new AssistanceComponentFactory(5));
        assistanceButton6 = createOptionalButton(new AssistanceComponentFactory(6));
        cancelFeature = createLabeledButton(new AssistanceComponentFactory(7), R.string.voice_command_assistance_cancel_feature, ButtonSide.TOP);
        composeMessage = createLabeledButton(new AssistanceComponentFactory(8), R.string.voice_command_assistance_compose_chat_message, ButtonSide.TOP);
        toolbarButton6 = createOptionalButton(new ToolbarButtonBuilder(6));
        toolbarButton17 = createOptionalButton(new ToolbarButtonBuilder(17));
        toolbarButton28 = createOptionalButton(new ToolbarButtonBuilder(28));
        assistanceButton9 = createOptionalButton(new AssistanceComponentFactory(9));
        takePicture = createLabeledButton(new AssistanceComponentFactory(10), R.string.voice_command_assistance_take_picture, ButtonSide.TOP);
        torchOn = createLabeledButton(new AssistanceComponentFactory(11), R.string.voice_command_assistance_torch_on, ButtonSide.TOP);
        assistanceButton12 = createOptionalButton(new AssistanceComponentFactory(12));
        assistanceButton13 = createOptionalButton(new AssistanceComponentFactory(13));
        assistanceButton14 = createOptionalButton(new AssistanceComponentFactory(14));
        componentButton26 = createOptionalButton(new ComponentFactory2(26));
        componentButton28 = createOptionalButton(new ComponentFactory2(28));
        componentButton29 = createOptionalButton(new ComponentFactory2(29));
        toolbarButton0 = createOptionalButton(new ToolbarButtonBuilder(0));
        toolbarButton1 = createOptionalButton(new ToolbarButtonBuilder(1));
        toolbarButton2 = createOptionalButton(new ToolbarButtonBuilder(2));
        toolbarButton3 = createOptionalButton(new ToolbarButtonBuilder(3));
        toolbarButton4 = createOptionalButton(new ToolbarButtonBuilder(4));
        toolbarButton5 = createOptionalButton(new ToolbarButtonBuilder(5));
        toolbarButton7 = createOptionalButton(new ToolbarButtonBuilder(7));
        toolbarButton8 = createOptionalButton(new ToolbarButtonBuilder(8));
        toolbarButton10 = createOptionalButton(new ToolbarButtonBuilder(10));
        toolbarButton11 = createOptionalButton(new ToolbarButtonBuilder(11));
        toolbarButton12 = createOptionalButton(new ToolbarButtonBuilder(12));
        toolbarButton13 = createOptionalButton(new ToolbarButtonBuilder(13));
        toolbarButton14 = createOptionalButton(new ToolbarButtonBuilder(14));
        toolbarButton15 = createOptionalButton(new ToolbarButtonBuilder(15));
        toolbarButton16 = createOptionalButton(new ToolbarButtonBuilder(16));
        toolbarButton18 = createOptionalButton(new ToolbarButtonBuilder(18));
        toolbarButton19 = createOptionalButton(new ToolbarButtonBuilder(19));
        toolbarButton20 = createOptionalButton(new ToolbarButtonBuilder(20));
        toolbarButton22 = createOptionalButton(new ToolbarButtonBuilder(22));
        toolbarButton23 = createOptionalButton(new ToolbarButtonBuilder(23));
        toolbarButton24 = createOptionalButton(new ToolbarButtonBuilder(24));
        toolbarButton25 = createOptionalButton(new ToolbarButtonBuilder(25));
        toolbarButton26 = createOptionalButton(new ToolbarButtonBuilder(26));
        toolbarButton27 = createOptionalButton(new ToolbarButtonBuilder(27));
        toolbarButton29 = createOptionalButton(new ToolbarButtonBuilder(29));
        assistanceButton0 = createOptionalButton(new AssistanceComponentFactory(0));
        assistanceButton1 = createOptionalButton(new AssistanceComponentFactory(1));
        assistanceButton2 = createOptionalButton(new AssistanceComponentFactory(2));
    }
    
    /**
     * Every button holder has the same shape: the given builder wrapped with tag 25 and a new weak
     * reference to this, paired with a freshly generated view id. The builder may already be
     * wrapped, as createLabeledButton does.
     */
    public final OptionalView createOptionalButton(OptionalView.Builder builder) {
        WeakReference ref = Utilities.weakWrapObject(this);
        TaggedCallback callback = new TaggedCallback(builder, 25, ref);
        int viewId = View.generateViewId();
        return new OptionalView<>(callback, viewId);
    }

    public final OptionalView createLabeledButton(OptionalView.Builder builder, int labelResId, ButtonSide side) {
        // With the flag set, the builder is wrapped together with the label resource and side.
        OptionalView.Builder callback;
        if (FeatureFlags.voiceCommandsEnabled) {
            callback = new ActionHandler(builder, labelResId, side, 6);
        } else {
            // Without the flag the label resource and side are dropped and the button comes from
            // the bare builder, so it carries no label.
            callback = builder;
        }
        return createOptionalButton(callback);
    }
    
    /**
     * Builds the button through the builder's k method and, while the widgets object is still
     * reachable, sets the bound fragment as its click listener. The listener is read only at this
     * moment, so a fragment bound later does not reach buttons already built, and a cleared weak
     * reference leaves the button without a listener from here. The builder must produce an
     * ImageButton, or the cast throws ClassCastException.
     */
    public static ImageButton createButton(OptionalView.Builder builder, WeakReference selfRef, Context context) {
        ImageButton button = (ImageButton) builder.k(context);
        AssistanceHudWidgets hudWidgets = (AssistanceHudWidgets) selfRef.get();
        if (hudWidgets != null) {
            View.OnClickListener listener = (View.OnClickListener) Utilities.unwrapObject(hudWidgets.clickListenerRef);
            button.setOnClickListener(listener);
        }
        return button;
    }
    
    /**
     * Creates a container with a transparent background (color 0), width wrapping its content,
     * height filling the parent, no padding and no focus. It then passes in the current preview
     * view if the widgets object is still reachable; if not, the container starts with no preview.
     * The factory argument is not read.
     */
    public static PreviewContainerView createPreview(ComponentFactory2 factory, WeakReference selfRef, Context context) {
        PreviewContainerView view = new PreviewContainerView(context);
        view.setBackgroundColor(0);
        int width = ViewGroup.LayoutParams.WRAP_CONTENT;
        int height = ViewGroup.LayoutParams.MATCH_PARENT;
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(width, height);
        view.setLayoutParams(params);
        view.setPadding(0, 0, 0, 0);
        view.setFocusable(false);
        // The weak reference is cleared once the widgets object has been collected, which is why
        // null is checked before reading the preview field.
        AssistanceHudWidgets hudWidgets = (AssistanceHudWidgets) selfRef.get();
        if (hudWidgets != null) {
            view.setPreview(hudWidgets.preview);
        }
        return view;
    }
    
    /**
     * Prepends a fixed word and a space to the label text, so a label "Stop" becomes that word
     * followed by " Stop". It then hands the text and the side to TextFormatter.applyLabel for the
     * button.
     */
    public static void setButtonLabel(ImageButton button, String labelText, ButtonSide side) {
        Locale locale = Locale.getDefault();
        String formattedText = "Quillo " + labelText;
        TextFormatter.applyLabel(button, formattedText, side);
    }
    
    /**
     * Keeps only a weak reference, so these widgets do not keep the fragment alive. createButton
     * casts it to View.OnClickListener, so the fragment passed here must implement that interface.
     * Call this before buttons are built, or they get no listener from it.
     */
    public final void bindFragment(AssistanceFragment fragment) {
        this.clickListenerRef = Utilities.weakWrapObject(fragment);
    }

    public final OptionalView<ImageButton> getComponentButton26() {
        return this.componentButton26;
    }

    public final OptionalView<ImageButton> getComponentButton28() {
        return this.componentButton28;
    }

    public final OptionalView<ImageButton> getComponentButton29() {
        return this.componentButton29;
    }

    public final OptionalView<ImageButton> getToolbarButton0() {
        return this.toolbarButton0;
    }

    public final OptionalView<ImageButton> getToolbarButton1() {
        return this.toolbarButton1;
    }

    public final OptionalView<ImageButton> getToolbarButton2() {
        return this.toolbarButton2;
    }

    public final OptionalView<ImageButton> getToolbarButton4() {
        return this.toolbarButton4;
    }

    public final OptionalView<ImageButton> getToolbarButton3() {
        return this.toolbarButton3;
    }

    public final OptionalView<ImageButton> getToolbarButton7() {
        return this.toolbarButton7;
    }

    public final OptionalView<ImageButton> getToolbarButton8() {
        return this.toolbarButton8;
    }

    public final OptionalView<ImageButton> getToolbarButton10() {
        return this.toolbarButton10;
    }

    public final OptionalView<ImageButton> getToolbarButton11() {
        return this.toolbarButton11;
    }

    public final OptionalView<ImageButton> getToolbarButton12() {
        return this.toolbarButton12;
    }

    public final OptionalView<ImageButton> getToolbarButton13() {
        return this.toolbarButton13;
    }

    public final OptionalView<ImageButton> getToolbarButton15() {
        return this.toolbarButton15;
    }

    public final OptionalView<ImageButton> getToolbarButton14() {
        return this.toolbarButton14;
    }

    public final OptionalView<ImageButton> getToolbarButton5() {
        return this.toolbarButton5;
    }

    public final OptionalView<ImageButton> getToolbarButton18() {
        return this.toolbarButton18;
    }

    public final OptionalView<ImageButton> getToolbarButton19() {
        return this.toolbarButton19;
    }

    public final OptionalView<ImageButton> getToolbarButton20() {
        return this.toolbarButton20;
    }

    public final OptionalView<ImageButton> getToolbarButton16() {
        return this.toolbarButton16;
    }

    public final OptionalView<ImageButton> getToolbarButton22() {
        return this.toolbarButton22;
    }

    public final OptionalView<ImageButton> getToolbarButton23() {
        return this.toolbarButton23;
    }

    public final OptionalView<ImageButton> getToolbarButton24() {
        return this.toolbarButton24;
    }

    public final OptionalView<ImageButton> getToolbarButton25() {
        return this.toolbarButton25;
    }

    public final OptionalView<ImageButton> getToolbarButton26() {
        return this.toolbarButton26;
    }

    public final OptionalView<ImageButton> getToolbarButton27() {
        return this.toolbarButton27;
    }

    public final OptionalView<ImageButton> getAssistanceButton0() {
        return this.assistanceButton0;
    }

    public final OptionalView<ImageButton> getAssistanceButton1() {
        return this.assistanceButton1;
    }

    public final OptionalView<ImageButton> getToolbarButton29() {
        return this.toolbarButton29;
    }

    public final OptionalView<ImageButton> getAssistanceButton2() {
        return this.assistanceButton2;
    }

    public final OptionalView<ImageButton> getToolbarButton6() {
        return this.toolbarButton6;
    }

    public final OptionalView<ImageButton> getToolbarButton17() {
        return this.toolbarButton17;
    }

    public final OptionalView<ImageButton> getMicrophoneMute() {
        return this.microphoneMute;
    }
    
    public final OptionalView<ImageButton> getToolbarButton21() {
        return this.toolbarButton21;
    }
    
    public final OptionalView<ImageButton> getToolbarButton28() {
        return this.toolbarButton28;
    }
    
    public final OptionalView<ImageButton> getAssistanceButton9() {
        return this.assistanceButton9;
    }

    public final OptionalView<ImageButton> getSpeechOn() {
        return this.speechOn;
    }

    public final OptionalView<ImageButton> getStop() {
        return this.stop;
    }

    public final OptionalView<PreviewContainerView> getPreviewHolder() {
        return this.previewHolder;
    }

    public final OptionalView<ImageButton> getTakePicture() {
        return this.takePicture;
    }
    
    /**
     * Fixed identifier reported through AudioComponent; note its spelling differs in case from the
     * class name.
     */
    @Override
    public final String getName() {
        return "AssistanceHUDWidgets";
    }

    public final OptionalView<ImageButton> getTorchOn() {
        return this.torchOn;
    }

    public final OptionalView<ImageButton> getAssistanceButton12() {
        return this.assistanceButton12;
    }

    public final OptionalView<ImageButton> getAssistanceButton13() {
        return this.assistanceButton13;
    }

    public final OptionalView<ImageButton> getAssistanceButton5() {
        return this.assistanceButton5;
    }

    public final OptionalView<ImageButton> getAssistanceButton14() {
        return this.assistanceButton14;
    }

    public final OptionalView<ImageButton> getAssistanceButton6() {
        return this.assistanceButton6;
    }

    public final OptionalView<ImageButton> getCancelFeature() {
        return this.cancelFeature;
    }

    public final OptionalView<ImageButton> getComposeMessage() {
        return this.composeMessage;
    }
    
    /**
     * Passing the same instance again does nothing, because the check compares references.
     * Otherwise the view is stored for containers built later and, if opt() already returns a
     * built container, it is updated at once. Passing null clears the field and also passes null
     * to that container.
     */
    public final void setPreview(View view) {
        if (this.preview != view) {
            this.preview = view;
            PreviewContainerView container = (PreviewContainerView) this.previewHolder.opt();
            if (container != null) {
                container.setPreview(view);
            }
        }
    }
}
