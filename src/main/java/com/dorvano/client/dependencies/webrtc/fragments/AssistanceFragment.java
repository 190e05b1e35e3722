package com.dorvano.client.dependencies.webrtc.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.dorvano.assistance.AssistanceMode;
import com.dorvano.assistance.AssistanceSession;
import com.dorvano.assistance.speech.SpeechController;
import com.dorvano.assistance.speech.SpeechObserver;
import com.dorvano.assistance.speech.SpeechState;
import com.dorvano.client.R;
import com.dorvano.client.application.AppGlobals;
import com.dorvano.client.databinding.StatusBinding;
import com.dorvano.client.databinding.StatusBindingBase;
import com.dorvano.client.dependencies.webrtc.activities.CallActivity;
import com.dorvano.client.dependencies.webrtc.views.BoardView;
import com.dorvano.core.managers.ChatListener;
import com.dorvano.data.AssistanceStarted;
import com.dorvano.data.ChatRoomMessage;
import com.dorvano.data.Language;
import com.dorvano.data.Peer;
import com.dorvano.data.TranslationSettings;
import com.jackfelle.jfkit.core.operations.AsynchronousOperation;
import com.jackfelle.jfkit.core.operations.OperationQueue;
import com.jackfelle.jfkit.data.Hook;
import com.jackfelle.jfkit.data.Strings;
import com.jackfelle.jfkit.layout.OptionalView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;

import app.assistance.AssistanceHudWidgets;
import app.shapes.ShapeType;

/**
 * The HUD of a call, laid over the video: a status bar (title, quality, elapsed time) and
 * toolbars whose items the subclasses give (left, top, bottom). It shows the state of the
 * assistance session it is made with (microphone, speech, translation) and of the call (mute,
 * quality level, sharing, assistance mode), and hands the user's actions to the screen that hosts
 * it and to the conversation callbacks. Push to talk records through the speech controller.
 */
public abstract class AssistanceFragment extends Fragment implements SpeechObserver, View.OnClickListener {
    public final AssistanceSession assistanceSession;
    public final AssistanceSession session;
    public final SpeechController speechController;

    private final OperationQueue operationQueue = new OperationQueue(1, "AssistanceFragment");
    private WeakReference<AssistanceFragmentHost> host;
    private WeakReference<ChatListener> chatListener;
    private WeakReference<CallActivity> presenter;
    private WeakReference<CallActivity> boardListener;
    private WeakReference<ConversationCallbacks> conversationCallbacks;
    private StatusBindingBase binding;
    private AssistanceHudWidgets widgets;
    private AssistanceMode assistanceMode = AssistanceMode.NONE;
    private ShapeType selectedShape;
    private WeakReference<ShapeSelectionHandler> shapeSelectionHandler;
    private boolean initialized;
    private boolean muted;
    private boolean toolbarEnabled = true;
    private boolean sharing;
    private boolean menusShown;
    private int qualityLevel = 100;
    private long elapsedMillis;
    private ChatRoomMessage lastMessage;

    public AssistanceFragment(AssistanceSession assistanceSession, SpeechController speechController) {
        this.assistanceSession = assistanceSession;
        this.session = assistanceSession;
        this.speechController = speechController;
    }

    //--------------------------------------------------------------------------------------------
    // Static helpers the posted tasks call.

    public static OperationQueue getOperationQueue(AssistanceFragment fragment) {
        return fragment.operationQueue;
    }

    /**
     * Body of the operation queued for a control: it ends at once, so the completion attached to
     * it (which binds the control) runs, while the fragment is still there; a collected fragment
     * leaves the operation to be cancelled with its queue.
     */
    public static void handleReferenceResult(WeakReference<AssistanceFragment> reference, Hook operationHook,
                                             ActionHandler control) {
        if (reference.get() != null) {
            AsynchronousOperation.finishOperation((AsynchronousOperation) operationHook.get());
        }
    }

    /**
     * The language the user speaks (primary), the one the peer speaks (secondary), and the
     * device's language when neither is known (fallback).
     */
    public static Language getPrimaryValue(AssistanceFragment fragment, Context context) {
        Language language = fragment.getLocalSession();
        return language != null ? language : getFallbackValue(fragment, context);
    }

    public static Language getSecondaryValue(AssistanceFragment fragment, Context context) {
        Language language = fragment.getRemoteSession();
        return language != null ? language : getFallbackValue(fragment, context);
    }

    public static Language getFallbackValue(AssistanceFragment fragment, Context context) {
        TranslationSettings settings = fragment.assistanceSession.getTranslationSettings();
        return settings == null ? null : settings.localLanguage;
    }

    public static void handleElapsed(HookLongConsumer consumer, long elapsedMillis) {
        consumer.accept(elapsedMillis);
    }

    //--------------------------------------------------------------------------------------------
    // Lifecycle.

    /**
     * Called by the screen before the fragment is added: the speech controller starts telling it
     * about its sources.
     */
    public void initialize() {
        if (initialized) {
            return;
        }
        initialized = true;
        speechController.addObserver(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        StatusBinding statusBinding = StatusBinding.inflate(inflater, container);
        setBinding(statusBinding);
        return statusBinding.getRoot();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        l0(view, savedInstanceState);
    }

    /**
     * The view exists: the status bar is bound and the toolbars are filled.
     */
    public void l0(View view, Bundle savedInstanceState) {
        bindLayout(binding);
        reloadToolbars();
        refresh();
    }


    public final boolean Y0() {
        return isAdded();
    }

    public final Context t() {
        return getContext();
    }

    //--------------------------------------------------------------------------------------------
    // Layout.

    public void bindLayout(StatusBindingBase statusBinding) {
        updateTitle();
    }

    /**
     * The title is the other party of the call (the peer of the started assistance): its name, or
     * its formatted id when it has none, as the operator's call screen shows it.
     */
    public void updateTitle() {
        StatusBindingBase statusBinding = getBinding();
        if (statusBinding == null) {
            return;
        }
        AssistanceStarted started = getActivity() instanceof CallActivity ? ((CallActivity) getActivity()).getConfiguration() : null;
        Peer peer = started == null ? null : started.peer;
        String title = null;
        if (peer != null) {
            title = Strings.newStringFromPersonName(peer.getFirstName(), null, peer.getLastName());
            if (Strings.isNullOrEmptyString(title)) {
                title = AppGlobals.formatNumericID(peer.getOperator());
            }
        }
        statusBinding.titleText.setText(title);
    }

    public final StatusBindingBase getBinding() {
        return binding;
    }

    /**
     * The status panel the screen laid out for this HUD.
     */
    public final void setBinding(StatusBindingBase binding) {
        this.binding = binding;
        if (binding != null && getView() != null) {
            bindLayout(binding);
            reloadToolbars();
        }
    }

    public final AssistanceHudWidgets getWidgets() {
        if (widgets == null) {
            widgets = new AssistanceHudWidgets();
            widgets.bindFragment(this);
        }
        return widgets;
    }

    public abstract String getFragmentName();

    /**
     * The language spoken on this side, and on the other side (null when not known).
     */
    public abstract Language getLocalSession();

    public abstract Language getRemoteSession();

    /**
     * In a mode (freeze, AR) the left toolbar holds the button that leaves it, and in a drawing
     * mode the mode's main button after it, selected: the button of the chosen tool's group, or
     * the mode's own button (freeze, AR) when the tool has no group. In none, on a call screen,
     * the stop and microphone buttons.
     */
    public ArrayList<View> getLeftToolbarItems(Context context) {
        ArrayList<View> items = new ArrayList<>();
        if (getAssistanceMode() != AssistanceMode.NONE) {
            items.add(getWidgets().getCancelFeature().get(context));
            OptionalView<ImageButton> mainButton = getGroupButton(getDrawingShape());
            if (mainButton == null && getAssistanceMode() == AssistanceMode.FREEZE) {
                mainButton = getWidgets().getToolbarButton6();
            } else if (mainButton == null && getAssistanceMode() == AssistanceMode.AUGMENTED_REALITY) {
                mainButton = getWidgets().getAssistanceButton5();
            }
            if (mainButton != null) {
                mainButton.get(context).setSelected(true);
                items.add(mainButton.get(context));
            }
        } else if (getPresenter() != null) {
            items.add(getWidgets().getStop().get(context));
            items.add(getWidgets().getMicrophoneMute().get(context));
        }
        return items;
    }

    /**
     * In a drawing mode the top toolbar holds the drawing tools of the chosen tool's level (pencil
     * when none is chosen): the top level (pencil, text and the groups of shapes, arrows and
     * alarms), or the members of the chosen group; the chosen tool is selected.
     */
    public ArrayList<View> getTopToolbarItems(Context context) {
        ArrayList<View> items = new ArrayList<>();
        if (isDrawingMode()) {
            if (selectedShape == null) {
                selectShape(ShapeType.PENCIL);
            }
            AssistanceHudWidgets widgets = getWidgets();
            ArrayList<OptionalView<ImageButton>> buttons = new ArrayList<>();
            // The level is the group the chosen tool is in (none: the top level).
            OptionalView<ImageButton> group = getGroupButton(selectedShape);
            if (group == widgets.getToolbarButton5()) {
                Collections.addAll(buttons, widgets.getToolbarButton14(), widgets.getToolbarButton1(), widgets.getToolbarButton3());
            } else if (group == widgets.getToolbarButton1()) {
                Collections.addAll(buttons, widgets.getComponentButton28(), widgets.getComponentButton29(), widgets.getComponentButton26(), widgets.getToolbarButton0());
            } else if (group == widgets.getToolbarButton14()) {
                Collections.addAll(buttons, widgets.getToolbarButton8(), widgets.getToolbarButton7(), widgets.getToolbarButton15(), widgets.getToolbarButton10(),
                        widgets.getToolbarButton13(), widgets.getToolbarButton11(), widgets.getToolbarButton12());
            } else if (group == widgets.getToolbarButton3()) {
                Collections.addAll(buttons, widgets.getToolbarButton4(), widgets.getToolbarButton2());
            } else if (group == widgets.getToolbarButton16()) {
                Collections.addAll(buttons, widgets.getToolbarButton20(), widgets.getToolbarButton18(), widgets.getToolbarButton19());
            } else if (group == widgets.getToolbarButton29()) {
                Collections.addAll(buttons, widgets.getToolbarButton27(), widgets.getToolbarButton25(), widgets.getAssistanceButton0(),
                        widgets.getAssistanceButton1(), widgets.getToolbarButton26(), widgets.getToolbarButton24());
            } else {
                Collections.addAll(buttons, widgets.getToolbarButton23(), widgets.getAssistanceButton2(), widgets.getToolbarButton29(),
                        widgets.getToolbarButton16(), widgets.getToolbarButton5());
            }
            OptionalView<ImageButton> chosen = getDrawingToolButton(selectedShape);
            for (OptionalView<ImageButton> button : buttons) {
                button.get(context).setSelected(button == chosen);
                items.add(button.get(context));
            }
        }
        return items;
    }

    /**
     * In a drawing mode the bottom toolbar holds undo and the recycle bin (clear). In none, on a
     * call screen, the message button; the side that drives the other side's camera (the
     * expert's) asks it first for a switch of camera and for a picture.
     */
    public ArrayList<View> getBottomToolbarItems(Context context) {
        ArrayList<View> items = new ArrayList<>();
        CallActivity activity = getPresenter();
        if (isDrawingMode()) {
            items.add(getWidgets().getAssistanceButton12().get(context));
            items.add(getWidgets().getAssistanceButton9().get(context));
        } else if (assistanceMode == AssistanceMode.NONE && activity != null) {
            AssistanceHudWidgets widgets = getWidgets();
            if (activity.getAssistanceContext().isExpertMode()) {
                items.add(widgets.getAssistanceButton6().get(context));
                items.add(widgets.getTakePicture().get(context));
            }
            items.add(widgets.getComposeMessage().get(context));
        }
        return items;
    }

    /**
     * Freeze and AR are the modes drawn in.
     */
    public final boolean isDrawingMode() {
        AssistanceMode mode = getAssistanceMode();
        return mode == AssistanceMode.FREEZE || mode == AssistanceMode.AUGMENTED_REALITY;
    }

    /**
     * The tool drawn with in a drawing mode (pencil when none is chosen); null in no mode.
     */
    private ShapeType getDrawingShape() {
        return !isDrawingMode() ? null : selectedShape != null ? selectedShape : ShapeType.PENCIL;
    }

    /**
     * The button of a tool (a group of alarms is the button that shows its members).
     */
    private OptionalView<ImageButton> getDrawingToolButton(ShapeType shape) {
        AssistanceHudWidgets widgets = getWidgets();
        switch (shape) {
            case ALARM_CIRCLE_BOOTS: return widgets.getComponentButton26();
            case ALARM_CIRCLE_EAR_PROTECTION: return widgets.getComponentButton28();
            case ALARM_CIRCLE_EYE_PROTECTION: return widgets.getComponentButton29();
            case ALARM_CIRCLE_GLOVES: return widgets.getToolbarButton0();
            case ALARM_CIRCLES: return widgets.getToolbarButton1();
            case ALARM_RECT_HARMFUL: return widgets.getToolbarButton2();
            case ALARM_RECT_TOXIC: return widgets.getToolbarButton4();
            case ALARM_RECTS: return widgets.getToolbarButton3();
            case ALARM_TRIANGLE_DANGER_1: return widgets.getToolbarButton7();
            case ALARM_TRIANGLE_DANGER_2: return widgets.getToolbarButton8();
            case ALARM_TRIANGLE_FALLING: return widgets.getToolbarButton10();
            case ALARM_TRIANGLE_FLAMMABLE: return widgets.getToolbarButton11();
            case ALARM_TRIANGLE_HIGH_VOLTAGE: return widgets.getToolbarButton12();
            case ALARM_TRIANGLE_HOT_SURFACE: return widgets.getToolbarButton13();
            case ALARM_TRIANGLE_TRIPPING: return widgets.getToolbarButton15();
            case ALARM_TRIANGLES: return widgets.getToolbarButton14();
            case ARROW_SPINNING_CLOCKWISE: return widgets.getToolbarButton18();
            case ARROW_SPINNING_COUNTERCLOCKWISE: return widgets.getToolbarButton19();
            case ARROW_STRAIGHT: return widgets.getToolbarButton20();
            case BLINK: return widgets.getToolbarButton22();
            case META_ZOOM: return widgets.getAssistanceButton13();
            case PENCIL: return widgets.getToolbarButton23();
            case SHAPES_OVAL: return widgets.getToolbarButton25();
            case SHAPES_QUESTION_MARK: return widgets.getToolbarButton26();
            case SHAPES_RECT: return widgets.getToolbarButton27();
            case SHAPES_V: return widgets.getAssistanceButton0();
            case SHAPES_X: return widgets.getAssistanceButton1();
            case TEXT: return widgets.getAssistanceButton2();
            case SHAPES_DIGIT_MARK: return widgets.getToolbarButton24();
            default: return null;
        }
    }

    /**
     * The button of the group a tool is chosen in (shapes, arrows, alarms, or a group of alarms);
     * null for a tool of the top level.
     */
    private OptionalView<ImageButton> getGroupButton(ShapeType shape) {
        ShapeType parent = getParentShape(shape);
        if (parent == null) {
            return null;
        } else if (parent != ShapeType.PENCIL) {
            return getDrawingToolButton(parent);
        }
        switch (shape) {
            case ALARM_CIRCLES:
            case ALARM_RECTS:
            case ALARM_TRIANGLES:
                return getWidgets().getToolbarButton5();
            case ARROW_SPINNING_CLOCKWISE:
            case ARROW_SPINNING_COUNTERCLOCKWISE:
            case ARROW_STRAIGHT:
                return getWidgets().getToolbarButton16();
            default:
                return getWidgets().getToolbarButton29();
        }
    }

    /**
     * The tool a cancel steps back to: an alarm goes to its group of alarms, a group of alarms, an
     * arrow or a shape to the pencil; null for a tool of the top level (the mode is left).
     */
    protected static ShapeType getParentShape(ShapeType shape) {
        if (shape == null) {
            return null;
        }
        switch (shape) {
            case ALARM_CIRCLES:
            case ALARM_RECTS:
            case ALARM_TRIANGLES:
            case ARROW_SPINNING_CLOCKWISE:
            case ARROW_SPINNING_COUNTERCLOCKWISE:
            case ARROW_STRAIGHT:
            case SHAPES_OVAL:
            case SHAPES_QUESTION_MARK:
            case SHAPES_DIGIT_MARK:
            case SHAPES_RECT:
            case SHAPES_V:
            case SHAPES_X:
                return ShapeType.PENCIL;
            case ALARM_RECT_HARMFUL:
            case ALARM_RECT_TOXIC:
                return ShapeType.ALARM_RECTS;
            case ALARM_TRIANGLE_DANGER_1:
            case ALARM_TRIANGLE_DANGER_2:
            case ALARM_TRIANGLE_FALLING:
            case ALARM_TRIANGLE_FLAMMABLE:
            case ALARM_TRIANGLE_HIGH_VOLTAGE:
            case ALARM_TRIANGLE_HOT_SURFACE:
            case ALARM_TRIANGLE_TRIPPING:
                return ShapeType.ALARM_TRIANGLES;
            case ALARM_CIRCLE_BOOTS:
            case ALARM_CIRCLE_EAR_PROTECTION:
            case ALARM_CIRCLE_EYE_PROTECTION:
            case ALARM_CIRCLE_GLOVES:
                return ShapeType.ALARM_CIRCLES;
            default:
                return null;
        }
    }

    public final void reloadToolbars() {
        reloadLeftToolbar();
        StatusBindingBase statusBinding = getBinding();
        Context context = getContext();
        if (statusBinding == null || context == null) {
            return;
        }
        // The top toolbar's items stand at the start of the footer row: the image editor, whose
        // drawing tools they are, hides the second box with the status.
        fill(statusBinding.footerStart, getTopToolbarItems(context));
        fill(statusBinding.footerMiddle, getBottomToolbarItems(context));
    }

    public final void reloadLeftToolbar() {
        StatusBindingBase statusBinding = getBinding();
        Context context = getContext();
        if (statusBinding == null || context == null) {
            return;
        }
        fill(statusBinding.firstBox, getLeftToolbarItems(context));
    }

    private void fill(LinearLayout container, ArrayList<View> items) {
        container.removeAllViews();
        for (View item : items) {
            ViewGroup parent = (ViewGroup) item.getParent();
            if (parent != null) {
                parent.removeView(item);
            }
            item.setEnabled(toolbarEnabled);
            container.addView(item);
        }
    }

    /**
     * Shows the state again (mute, quality, sharing, speech).
     */
    public void refresh() {
        StatusBindingBase statusBinding = getBinding();
        if (statusBinding == null) {
            return;
        }
        statusBinding.percentText.setText(qualityLevel + "%");
        statusBinding.progressBar.setProgress(qualityLevel);
        statusBinding.valueText.setText(formatElapsed(elapsedMillis));
        statusBinding.labelText.setVisibility(sharing ? View.VISIBLE : View.GONE);
        View microphone = getWidgets().getMicrophoneMute().opt();
        if (microphone != null) {
            microphone.setSelected(!muted);
        }
    }

    public void refreshLayout() {
        View view = getView();
        if (view != null) {
            view.requestLayout();
        }
        reloadToolbars();
    }

    public void reset() {
        assistanceMode = AssistanceMode.NONE;
        selectedShape = null;
        menusShown = false;
        reloadToolbars();
        refresh();
    }

    public void hideMenus() {
        if (menusShown) {
            menusShown = false;
            reloadToolbars();
        }
    }

    public final void hideSpeechControls() {
        StatusBindingBase statusBinding = getBinding();
        if (statusBinding != null) {
            statusBinding.thirdBox.setVisibility(View.GONE);
        }
    }

    public final void setStatusBarVisible(boolean visible) {
        StatusBindingBase statusBinding = getBinding();
        if (statusBinding != null) {
            statusBinding.statusContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    private static String formatElapsed(long millis) {
        long seconds = millis / 1000;
        return String.format(java.util.Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    //--------------------------------------------------------------------------------------------
    // State of the call.

    public final void setMuted(boolean muted) {
        this.muted = muted;
        refresh();
    }

    public final boolean isMuted() {
        return muted;
    }

    public final void setQualityLevel(int level) {
        this.qualityLevel = level;
        refresh();
    }

    public final int getQualityLevel() {
        return qualityLevel;
    }

    public final void setSharingState(boolean sharing) {
        this.sharing = sharing;
        refresh();
    }

    public final void setToolbarEnabled(boolean enabled) {
        this.toolbarEnabled = enabled;
        reloadToolbars();
    }

    public final void setElapsedMillis(long millis) {
        this.elapsedMillis = millis;
        refresh();
    }

    public final void bindSettings(TranslationSettings settings) {
        assistanceSession.setTranslationSettings(settings);
        updateTitle();
    }

    public final void showMessage(ChatRoomMessage message) {
        lastMessage = message;
        ChatListener listener = getChatListener();
        if (listener != null) {
            refresh();
        }
    }

    public final ChatRoomMessage getLastMessage() {
        return lastMessage;
    }

    public final AssistanceMode getAssistanceMode() {
        return assistanceMode;
    }

    /**
     * Turns a mode on (or off when it is already on) and asks the screen to apply it; a host of
     * the conversation (the image editor) keeps the mode it has. No tool is chosen out of a mode.
     */
    public final void setAssistanceMode(AssistanceMode mode) {
        boolean active = assistanceMode != mode;
        assistanceMode = active ? mode : AssistanceMode.NONE;
        ConversationCallbacks callbacks = getConversationCallbacks();
        if (callbacks != null) {
            callbacks.switchAssistance(this, mode, active);
            assistanceMode = callbacks.getAssistanceMode();
        }
        if (assistanceMode == AssistanceMode.NONE) {
            selectShape(null);
        }
        CallActivity activity = getPresenter();
        if (activity != null) {
            activity.onModeToggled(this, mode, active);
        }
        reloadToolbars();
    }

    public final ShapeType getSelectedShape() {
        return selectedShape;
    }

    public final void setSelectedShape(ShapeType shape) {
        selectShape(shape);
        reloadToolbars();
    }

    /**
     * The tool the board draws with from now on.
     */
    private void selectShape(ShapeType shape) {
        selectedShape = shape;
        ShapeSelectionHandler handler = shapeSelectionHandler == null ? null : shapeSelectionHandler.get();
        if (handler != null) {
            handler.selectShape(shape);
        }
    }

    public final void setShapeSelectionHandler(ShapeSelectionHandler handler) {
        this.shapeSelectionHandler = new WeakReference<>(handler);
    }

    //--------------------------------------------------------------------------------------------
    // Push to talk.

    public final void startRecording(boolean toggled) {
        if (assistanceSession.getSpeechState() != SpeechState.READY) {
            return;
        }
        assistanceSession.setSpeaking(true);
        ConversationCallbacks callbacks = getConversationCallbacks();
        if (callbacks != null) {
            callbacks.onStart();
        }
    }

    public final void stopRecording() {
        if (!assistanceSession.isSpeaking()) {
            return;
        }
        assistanceSession.setSpeaking(false);
        ConversationCallbacks callbacks = getConversationCallbacks();
        if (callbacks != null) {
            callbacks.onStop();
        }
    }

    //--------------------------------------------------------------------------------------------
    // Listeners.

    /**
     * The AR button toggles AR as the subclasses' buttons toggle their modes; cancel steps back
     * from a tool of a group to its group (from a group to the pencil), and leaves the mode from
     * the top level. A drawing tool is chosen for the board; a group's button chooses the tool
     * chosen in it (or its first one), and steps back when that tool is already chosen. Undo takes
     * the board's last drawing away, the recycle bin all of them. The call screen's buttons go to
     * the screen: stop hangs up as its back key does, the microphone mutes or unmutes it, the
     * message button asks for a text that it sends, and the camera and picture buttons ask the
     * other side's camera.
     */
    @Override
    public void onClick(View view) {
        hideMenus();
        AssistanceHudWidgets widgets = getWidgets();
        CallActivity activity = getPresenter();
        ShapeType groupTool = null;
        if (view == widgets.getToolbarButton29().opt()) {
            groupTool = ShapeType.SHAPES_RECT;
        } else if (view == widgets.getToolbarButton16().opt()) {
            groupTool = ShapeType.ARROW_STRAIGHT;
        } else if (view == widgets.getToolbarButton5().opt()) {
            groupTool = ShapeType.ALARM_TRIANGLES;
        } else if (view == widgets.getToolbarButton1().opt()) {
            groupTool = ShapeType.ALARM_CIRCLE_EAR_PROTECTION;
        } else if (view == widgets.getToolbarButton3().opt()) {
            groupTool = ShapeType.ALARM_RECT_TOXIC;
        } else if (view == widgets.getToolbarButton14().opt()) {
            groupTool = ShapeType.ALARM_TRIANGLE_DANGER_2;
        }
        if (groupTool != null) {
            OptionalView<ImageButton> chosenGroup = getGroupButton(getDrawingShape());
            ShapeType tool = chosenGroup != null && chosenGroup.opt() == view ? getDrawingShape() : groupTool;
            if (tool == getDrawingShape()) {
                cancelShape();
            } else {
                setSelectedShape(tool);
            }
            return;
        }
        for (ShapeType shape : ShapeType.values()) {
            OptionalView<ImageButton> button = getDrawingToolButton(shape);
            if (button != null && view == button.opt()) {
                setSelectedShape(shape);
                return;
            }
        }
        BoardView board = getActivity() == null ? null : getActivity().findViewById(R.id.board_view);
        if (view == widgets.getAssistanceButton12().opt() && board != null) {
            // The drawing also leaves the other side of a call, where it was sent.
            String shapeID = board.getLastShapeId();
            if (shapeID != null && activity != null) {
                activity.sendShapeRemoved(shapeID);
            }
        } else if (view == widgets.getAssistanceButton9().opt()) {
            ConversationCallbacks callbacks = getConversationCallbacks();
            if (callbacks != null) {
                callbacks.refreshView();
            } else if (board != null) {
                board.flushShapes();
                if (activity != null) {
                    activity.sendShapeRemoved(null);
                }
            }
        } else if (view == widgets.getAssistanceButton5().opt()) {
            setAssistanceMode(AssistanceMode.AUGMENTED_REALITY);
        } else if (view == widgets.getCancelFeature().opt() && getAssistanceMode() != AssistanceMode.NONE) {
            cancelShape();
        } else if (activity == null) {
            return;
        } else if (view == widgets.getStop().opt()) {
            if (!activity.handleBackPressed()) {
                activity.onBackRequested();
            }
        } else if (view == widgets.getMicrophoneMute().opt()) {
            CallActivity.applyAudioEnabled(activity, activity.isMuted());
        } else if (view == widgets.getComposeMessage().opt()) {
            presentChatMessageDialog(activity);
        } else if (view == widgets.getAssistanceButton6().opt()) {
            activity.onCameraRequested();
        } else if (view == widgets.getTakePicture().opt()) {
            activity.onPictureRequested(this);
        }
    }

    /**
     * Asks for a message and hands it to the screen, which sends it to the other side (Send or
     * Enter; Cancel drops it).
     */
    private void presentChatMessageDialog(CallActivity activity) {
        EditText messageText = new EditText(activity);
        Runnable send = () -> activity.sendChatMessage(messageText.getText().toString());
        new AlertDialog.Builder(activity)
                .setCancelable(false)
                .setTitle(R.string.operator_assistance_send_chat_message)
                .setView(messageText)
                .setNegativeButton(R.string.general_cancel, null)
                .setPositiveButton(R.string.general_send, (dialog, button) -> send.run())
                .setOnKeyListener(new EnterKeyDismissListener(send))
                .show();
    }

    /**
     * Steps back from the chosen tool (see onClick), or leaves the mode from the top level.
     */
    private void cancelShape() {
        ShapeType parent = getParentShape(getDrawingShape());
        if (parent != null) {
            setSelectedShape(parent);
        } else {
            setAssistanceMode(getAssistanceMode());
        }
    }

    /**
     * A call screen that hosts the HUD also takes its mode changes (the expert's screen sets only
     * itself as the host).
     */
    public final void setHost(AssistanceFragmentHost host) {
        this.host = new WeakReference<>(host);
        if (host instanceof CallActivity) {
            setPresenter((CallActivity) host);
        }
    }

    public final AssistanceFragmentHost getFragmentHost() {
        return host == null ? null : host.get();
    }

    /**
     * The screen that hosts this HUD, as the toolbar items hand it their events.
     */
    public final EventSubscriber getListener() {
        return getFragmentHost();
    }

    public final void setChatListener(ChatListener listener) {
        this.chatListener = new WeakReference<>(listener);
    }

    public final ChatListener getChatListener() {
        return chatListener == null ? null : chatListener.get();
    }

    public final void setPresenter(CallActivity activity) {
        this.presenter = new WeakReference<>(activity);
    }

    public final CallActivity getPresenter() {
        return presenter == null ? null : presenter.get();
    }

    public final void setBoardListener(CallActivity activity) {
        this.boardListener = new WeakReference<>(activity);
    }

    public final CallActivity getBoardListener() {
        return boardListener == null ? null : boardListener.get();
    }

    /**
     * The host of the conversation sets the mode the toolbars start in (the image editor's is
     * freeze).
     */
    public final void setConversationCallbacks(ConversationCallbacks callbacks) {
        this.conversationCallbacks = new WeakReference<>(callbacks);
        assistanceMode = callbacks.getAssistanceMode();
        callbacks.onFragmentReady(this);
    }

    public final void removeConversationCallbacks(ConversationCallbacks callbacks) {
        if (getConversationCallbacks() == callbacks) {
            conversationCallbacks = null;
        }
    }

    public final ConversationCallbacks getConversationCallbacks() {
        return conversationCallbacks == null ? null : conversationCallbacks.get();
    }

    public final ConversationCallbacks getCallbacks() {
        return getConversationCallbacks();
    }
}
