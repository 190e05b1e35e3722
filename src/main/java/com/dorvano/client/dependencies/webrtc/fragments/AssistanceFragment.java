package com.dorvano.client.dependencies.webrtc.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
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

import java.lang.ref.WeakReference;
import java.util.ArrayList;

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
            AsynchronousOperation.w((AsynchronousOperation) operationHook.a());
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
     * In a mode (freeze, AR) the left toolbar holds the button that leaves it; in none, on a call
     * screen, the stop and microphone buttons.
     */
    public ArrayList<View> getLeftToolbarItems(Context context) {
        ArrayList<View> items = new ArrayList<>();
        if (assistanceMode != AssistanceMode.NONE) {
            items.add(getWidgets().getCancelFeature().get(context));
        } else if (getPresenter() != null) {
            items.add(getWidgets().getStop().get(context));
            items.add(getWidgets().getMicrophoneMute().get(context));
        }
        return items;
    }

    public ArrayList<View> getTopToolbarItems(Context context) {
        return new ArrayList<>();
    }

    /**
     * In none, on a call screen, the message button; the side that drives the other side's camera
     * (the expert's) asks it first for a switch of camera and for a picture.
     */
    public ArrayList<View> getBottomToolbarItems(Context context) {
        ArrayList<View> items = new ArrayList<>();
        CallActivity activity = getPresenter();
        if (assistanceMode == AssistanceMode.NONE && activity != null) {
            AssistanceHudWidgets widgets = getWidgets();
            if (activity.getAssistanceContext().isExpertMode()) {
                items.add(widgets.getAssistanceButton6().get(context));
                items.add(widgets.getTakePicture().get(context));
            }
            items.add(widgets.getComposeMessage().get(context));
        }
        return items;
    }

    public final void reloadToolbars() {
        reloadLeftToolbar();
        StatusBindingBase statusBinding = getBinding();
        Context context = getContext();
        if (statusBinding == null || context == null) {
            return;
        }
        fill(statusBinding.secondBox, getTopToolbarItems(context));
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
     * Turns a mode on (or off when it is already on) and asks the screen to apply it.
     */
    public final void setAssistanceMode(AssistanceMode mode) {
        boolean active = assistanceMode != mode;
        assistanceMode = active ? mode : AssistanceMode.NONE;
        ConversationCallbacks callbacks = getConversationCallbacks();
        if (callbacks != null) {
            callbacks.switchAssistance(this, mode, active);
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
        selectedShape = shape;
        reloadToolbars();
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
     * The AR button toggles AR as the subclasses' buttons toggle their modes; cancel leaves the
     * mode. The call screen's buttons go to the screen: stop hangs up as its back key does, the
     * microphone mutes or unmutes it, the message button asks for a text that it sends, and the
     * camera and picture buttons ask the other side's camera.
     */
    @Override
    public void onClick(View view) {
        hideMenus();
        AssistanceHudWidgets widgets = getWidgets();
        CallActivity activity = getPresenter();
        if (view == widgets.getAssistanceButton5().opt()) {
            setAssistanceMode(AssistanceMode.AUGMENTED_REALITY);
        } else if (view == widgets.getCancelFeature().opt() && assistanceMode != AssistanceMode.NONE) {
            setAssistanceMode(assistanceMode);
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

    public final void setConversationCallbacks(ConversationCallbacks callbacks) {
        this.conversationCallbacks = new WeakReference<>(callbacks);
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
