/*
 * Runs the heads-up toolbar shown over a live assistance call. It holds the call state (bandwidth,
 * microphone, torch, recording, active drawing tool), builds button lists for five areas from that
 * state and installs them into containers of the inflated binding. Each state setter stores the
 * value, refreshes its button only when a view exists, and tells registered observers. Taps,
 * touches and voice commands are routed either to those setters or to a weakly held delegate,
 * which also reports the active feature, so the toolbars show a feature change only after
 * reloadActiveFeature runs. Speech translation arrives through local broadcast receivers set up in
 * onCreate and removed in onDestroy, and synthesized replies are downloaded into a temporary WAV
 * file and played by a stream player.
 */
package com.dorvano.client.dependencies.webrtc.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.databinding.DataBindingUtil;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dorvano.client.R;
import com.dorvano.client.application.AppFlavor;
import com.dorvano.client.application.AppGlobals;
import com.dorvano.client.application.AppResources;
import com.dorvano.client.application.WearML;
import com.dorvano.client.databinding.AssistanceHudFragmentBinding;
import com.dorvano.client.dependencies.webrtc.AssistanceProtocolHandler;
import com.dorvano.client.dependencies.webrtc.PeerConnectionClient;
import com.dorvano.client.dependencies.webrtc.data.DrawingTool;
import com.dorvano.client.dependencies.webrtc.data.Feature;
import com.dorvano.client.dependencies.webrtc.widgets.AssistanceHUDWidgetFocusManager;
import com.dorvano.client.dependencies.webrtc.widgets.AssistanceHUDWidgets;
import com.dorvano.client.utilities.StreamPlayer;
import com.dorvano.client.utilities.WavFile;
import com.dorvano.client.utilities.WavFileException;
import com.dorvano.core.managers.CustomerCoreManager;
import com.dorvano.core.managers.OperatorCoreManager;
import com.dorvano.data.CountryLanguage;
import com.dorvano.data.Customer;
import com.dorvano.data.Expert;
import com.dorvano.data.TextToSpeechRequest;
import com.dorvano.data.TranslationDirection;
import com.dorvano.data.old.OldChatMessageTranslation;
import com.dorvano.logs.Logger;
import com.dorvano.persistence.PersistenceManager;
import com.dorvano.roots.AppFragment;
import com.dorvano.utilities.Files;
import com.dorvano.utilities.VoiceCommandDispatcher;
import com.google.android.material.snackbar.Snackbar;
import com.jackfelle.jfkit.data.Blocks;
import com.jackfelle.jfkit.data.Strings;
import com.jackfelle.jfkit.layout.ProgressView;
import com.jackfelle.jfkit.layout.Views;
import com.jackfelle.jfkit.utilities.ObserversController;
import com.jackfelle.jfkit.utilities.Utilities;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang.LocaleUtils;

/**
 * The class is itself the click listener handed to the widget factory in onCreate, so every HUD
 * button tap ends in onClick. Toolbar contents are never edited in place: each update builds a
 * fresh list of widget views and hands it to a setter, which records it in the focus manager and
 * reinstalls the matching container.
 */
@SuppressWarnings({"WeakerAccess", "unused"})
public abstract class AssistanceHUDFragment extends AppFragment implements View.OnClickListener {

    // Tool used for annotating while a drawing feature runs. newToolbarMiddleWidgets resets it to
    // null when no feature is active and to PENCIL when a drawing feature starts without one.
    private DrawingTool _activeDrawingTool;

    // When true, drawing toolbars shrink to the blink and pencil buttons, and the right toolbar
    // leaves out the undo button.
    private boolean _advancedDrawingToolButtonsHidden;

    // Starts at the value of the good bandwidth state, so no alert shows before the first report;
    // updateBandwidthBar reads it as a percentage clamped to 0..100.
    private int _bandwidth = AssistanceProtocolHandler.BandwidthState.BANDWIDTH_GOOD.getValue();
    private boolean _bandwidthAlertVisible;

    // Set in onCreateView and cleared in onDestroyView; every method that reads it checks for null
    // and does nothing without a view.
    private AssistanceHudFragmentBinding _binding;

    // Held weakly, so getDelegate can return null and each delegate notification then simply does
    // nothing.
    private WeakReference<Delegate> _delegate;
    private boolean _drawingToolBlinkButtonHidden;
    // Buttons of the middle toolbar built for the current drawing tool group;
    // updateActiveDrawingToolSelection clears their selection before marking the active one. Null
    // outside drawing features and in touchless mode.
    private List<View> _drawingTools;
    // Call duration in milliseconds, as getDurationString divides it by 3,600,000, 60,000 and
    // 1,000.
    private long _duration;

    // Last lists installed into the floating containers and toolbar areas; the getters substitute
    // an empty list for null so loops never need a null check.
    private List<View> _floatingBottomWidgets;
    private List<View> _floatingTopWidgets;

    // Temporary WAV file of the most recently played synthesized speech, kept so replay can play
    // it again and cleanupSpeechFile can delete it in onStop.
    private File _lastFile;

    private boolean _microphoneActive;
    private String _peerName;
    private boolean _photoSharingButtonHidden;
    private boolean _reconnectingSocketsAlertVisible;
    private boolean _recordingMessage;

    private boolean _screenRecordActive;
    private boolean _screenRecordButtonHidden;
    // Remembers whether the microphone was off when recording began, so stopSpeechRecorder can
    // switch it off again after the delegate has toggled recording.
    private boolean _shouldMuteMicrophoneAfterMessageRecording;

    // Indefinite Snackbar shown during recording in the smart-glasses modes; kept only so
    // stopSpeechRecorder can dismiss it.
    private Snackbar _speechMessageRecordingToast;
    private boolean _switchCameraButtonHidden;
    private boolean _takePictureButtonHidden;
    private boolean _takingPicture;
    private List<View> _toolbarLeftWidgets;

    private List<View> _toolbarMiddleWidgets;
    private List<View> _toolbarRightWidgets;
    private boolean _torchActive;
    // Source and target languages for speech translation, set by the direction broadcast or by the
    // loaded chat room settings; getLocale reads it to decide whether the speech button is
    // offered.
    private TranslationDirection _translationDirection;
    // Both receivers are kept in fields so destroyBroadcastReceivers can unregister exactly the
    // instances that were registered.
    private BroadcastReceiver _translationDirectionReceiver;
    private BroadcastReceiver _translationReceiver;
    // Chat room code; without it prepareBroadcastReceivers creates no translation receiver and
    // loads no room settings.
    private String _userCode;
    private boolean _zoomPanelVisible;

    private final ObserversController<Observer> _observersController;
    // String resource id shown in the progress view while sockets reconnect; starts as
    // connection_in_progress.
    private int _reconnectingSocketsAlertMessage;
    private final StreamPlayer _streamPlayer;
    private final AssistanceHUDWidgetFocusManager _widgetFocusManager;

    private final AssistanceHUDWidgets _widgets;

    // The helper objects are created here rather than in onCreate, so their getters return
    // non-null even before the fragment is attached.
    public AssistanceHUDFragment() {
        super();
        _observersController = new ObserversController<>();
        _reconnectingSocketsAlertMessage = R.string.connection_in_progress;
        _streamPlayer = new StreamPlayer();
        _widgetFocusManager = new AssistanceHUDWidgetFocusManager();
        _widgets = new AssistanceHUDWidgets();
    }

    // Feature state lives with the delegate, not in this class; with no delegate the HUD behaves
    // as if no feature were active.
    public Feature getActiveFeature() {
        Delegate delegate = getDelegate();
        return delegate == null ? Feature.NONE : delegate.getActiveFeature(this);
    }

    public int getBandwidth() {
        return _bandwidth;
    }

    // Equal values return early, so observers see only real changes. The alert flag is recomputed
    // first, then the bar is redrawn if a view exists, then observers get the new and old values;
    // e.g. a value that BandwidthState.getState classes as critical makes the alert container
    // visible.
    public void setBandwidth(int bandwidth) {
        int oldValue = _bandwidth;
        if (oldValue == bandwidth) {
            return;
        }
        _bandwidth = bandwidth;
        setBandwidthAlertVisible(AssistanceProtocolHandler.BandwidthState.getState(bandwidth) ==
                AssistanceProtocolHandler.BandwidthState.BANDWIDTH_CRITICAL);
        if (isViewCreated()) {
            updateBandwidthBar();
        }
        notifyObserversBandwidthValueChanged(bandwidth, oldValue);
    }

    // Returns null when no direction has arrived yet or translation is disabled, which hides the
    // speech button. In operator mode the company language is used, otherwise the customer
    // language; LocaleUtils.toLocale turns a string such as en_US into a locale with language and
    // country.
    private Locale getLocale() {
        TranslationDirection direction = getTranslationDirection();
        if (direction == null || !direction.isEnabled()) {
            Logger.logDebug("XLATE", "Disabled.");
            return null;
        }

        String lang;
        if (PersistenceManager.getSharedInstance().isOperatorModeActive()) {
            lang = direction.getCompanyLang();
        } else {
            lang = direction.getCustomerLang();
        }

        Logger.logDebug("XLATE", "Enabled. Lang =" + lang);

        return LocaleUtils.toLocale(lang);

    }

    public boolean isMicrophoneActive() {
        return _microphoneActive;
    }

    // Shared pattern of the state setters: an equal value returns early, the button refreshes only
    // when isViewCreated reports a view, and observers are told after the new value is stored.
    public void setMicrophoneActive(boolean microphoneActive) {
        boolean oldValue = _microphoneActive;
        if (oldValue == microphoneActive) {
            return;
        }
        _microphoneActive = microphoneActive;
        if (isViewCreated()) {
            updateMicrophoneButtonState();
        }
        notifyObserversMicrophoneActiveValueChanged(microphoneActive, oldValue);
    }

    public boolean isScreenRecordActive() {
        return _screenRecordActive;
    }

    // Besides the button, the peer name label is hidden while screen recording is active;
    // updatePeerNameLabel is called even without a view because it checks the binding itself.
    public void setScreenRecordActive(boolean screenRecordActive) {
        boolean oldValue = _screenRecordActive;
        if (oldValue == screenRecordActive) {
            return;
        }
        _screenRecordActive = screenRecordActive;
        if (isViewCreated()) {
            updateScreenRecordButtonState();
        }
        updatePeerNameLabel();
        notifyObserversScreenRecordActiveValueChanged(screenRecordActive, oldValue);
    }

    protected boolean isRecordingMessage() {
        return _recordingMessage;
    }

    // Unlike the public setters, this one notifies no observers; it only keeps the speech button's
    // selected state in step.
    protected void setRecordingMessage(boolean recordingMessage) {
        if (_recordingMessage == recordingMessage) {
            return;
        }
        _recordingMessage = recordingMessage;
        if (isViewCreated()) {
            updateSpeechButtonState();
        }
    }

    protected boolean shouldMuteMicrophoneAfterMessageRecording() {
        return _shouldMuteMicrophoneAfterMessageRecording;
    }

    protected void setShouldMuteMicrophoneAfterMessageRecording(boolean shouldMuteMicrophoneAfterMessageRecording) {
        _shouldMuteMicrophoneAfterMessageRecording = shouldMuteMicrophoneAfterMessageRecording;
    }

    protected StreamPlayer getStreamPlayer() {
        return _streamPlayer;
    }

    public boolean isTakingPicture() {
        return _takingPicture;
    }

    // The take-picture button is shown selected while a capture is in progress, and observers get
    // the new and old values.
    public void setTakingPicture(boolean takingPicture) {
        boolean oldValue = _takingPicture;
        if (oldValue == takingPicture) {
            return;
        }
        _takingPicture = takingPicture;
        if (isViewCreated()) {
            updateTakePictureButtonState();
        }
        notifyObserversTakingPictureValueChanged(takingPicture, oldValue);
    }

    public boolean isTorchActive() {
        return _torchActive;
    }

    // Only the local state and button change here; toggleTorch tells the delegate separately.
    public void setTorchActive(boolean torchActive) {
        if (_torchActive == torchActive) {
            return;
        }
        _torchActive = torchActive;
        if (isViewCreated()) {
            updateTorchButtonState();
        }
    }

    protected BroadcastReceiver getTranslationDirectionReceiver() {
        return _translationDirectionReceiver;
    }

    protected void setTranslationDirectionReceiver(BroadcastReceiver translationDirectionReceiver) {
        _translationDirectionReceiver = translationDirectionReceiver;
    }

    protected BroadcastReceiver getTranslationReceiver() {
        return _translationReceiver;
    }

    protected void setTranslationReceiver(BroadcastReceiver translationReceiver) {
        _translationReceiver = translationReceiver;
    }

    public long getDuration() {
        return _duration;
    }

    // Only the timer label is refreshed; e.g. 61,000 ms is shown as 00 : 01 : 01.
    public void setDuration(long duration) {
        if (_duration == duration) {
            return;
        }
        _duration = duration;
        if (isViewCreated()) {
            updateDurationLabel();
        }
    }

    public File getLastFile() {
        return _lastFile;
    }

    // Replaces the reference only; the file is deleted later by cleanupSpeechFile.
    public void setLastFile(File lastFile) {
        _lastFile = lastFile;
    }

    public String getPeerName() {
        return _peerName;
    }

    // Compares with Utilities.areObjectsEqual so that setting the same name again, including null,
    // does not touch the label.
    public void setPeerName(String peerName) {
        if (Utilities.areObjectsEqual(_peerName, peerName)) {
            return;
        }
        _peerName = peerName;
        if (isViewCreated()) {
            updatePeerNameLabel();
        }
    }

    public TranslationDirection getTranslationDirection() {
        return _translationDirection;
    }

    // Stores the direction without refreshing anything; each caller follows with
    // updateFloatingWidgets so the speech button appears or disappears.
    public void setTranslationDirection(TranslationDirection translationDirection) {
        _translationDirection = translationDirection;
    }

    public String getUserCode() {
        return _userCode;
    }

    public void setUserCode(String userCode) {
        _userCode = userCode;
    }

    public Delegate getDelegate() {
        return Utilities.unwrapObject(_delegate);
    }

    // Wrapped weakly, so the delegate must be kept alive elsewhere for callbacks to reach it.
    public void setDelegate(Delegate delegate) {
        _delegate = Utilities.weakWrapObject(delegate);
    }

    protected ObserversController<Observer> getObserversController() {
        return _observersController;
    }

    public DrawingTool getActiveDrawingTool() {
        return _activeDrawingTool;
    }

    // The one-argument form also rebuilds all toolbars, since the active tool decides which
    // sub-tool buttons and group button are shown.
    protected void setActiveDrawingTool(DrawingTool activeDrawingTool) {
        setActiveDrawingTool(activeDrawingTool, true);
    }

    // Passing false for shouldUpdateToolbarWidgets lets newToolbarMiddleWidgets set the tool while
    // it is itself building a toolbar, without starting another rebuild from inside the build.
    // Selection is refreshed and observers are told in both forms.
    protected void setActiveDrawingTool(DrawingTool activeDrawingTool, boolean shouldUpdateToolbarWidgets) {
        DrawingTool oldValue = _activeDrawingTool;
        if (oldValue == activeDrawingTool) {
            return;
        }
        _activeDrawingTool = activeDrawingTool;
        if (isViewCreated()) {
            if (shouldUpdateToolbarWidgets) {
                updateToolbarWidgets();
            }
            updateActiveDrawingToolSelection();
        }
        notifyObserversActiveDrawingToolValueChanged(activeDrawingTool, oldValue);
    }

    public boolean areAdvancedDrawingToolButtonsHidden() {
        return _advancedDrawingToolButtonsHidden;
    }

    // These buttons live only in drawing toolbars, so the toolbars are rebuilt only while a
    // drawing tool is active.
    public void setAdvancedDrawingToolButtonsHidden(boolean advancedDrawingToolButtonsHidden) {
        if (_advancedDrawingToolButtonsHidden == advancedDrawingToolButtonsHidden) {
            return;
        }
        _advancedDrawingToolButtonsHidden = advancedDrawingToolButtonsHidden;
        if (getActiveDrawingTool() != null) {
            reloadActiveFeature();
        }
    }

    protected boolean isBandwidthAlertVisible() {
        return _bandwidthAlertVisible;
    }

    // Private because the alert is derived from the bandwidth state in setBandwidth, not set from
    // outside.
    private void setBandwidthAlertVisible(boolean bandwidthAlertVisible) {
        if (_bandwidthAlertVisible == bandwidthAlertVisible) {
            return;
        }
        _bandwidthAlertVisible = bandwidthAlertVisible;
        if (isViewCreated()) {
            updateBandwidthAlertVisibility();
        }
    }

    protected AssistanceHudFragmentBinding getBinding() {
        return _binding;
    }

    protected void setBinding(AssistanceHudFragmentBinding binding) {
        _binding = binding;
    }

    public boolean isDrawingToolBlinkButtonHidden() {
        return _drawingToolBlinkButtonHidden;
    }

    // The blink button is shown only by the drawing toolbars, so a rebuild happens only while a
    // drawing tool is active.
    public void setDrawingToolBlinkButtonHidden(boolean drawingToolBlinkButtonHidden) {
        if (_drawingToolBlinkButtonHidden == drawingToolBlinkButtonHidden) {
            return;
        }
        _drawingToolBlinkButtonHidden = drawingToolBlinkButtonHidden;
        if (getActiveDrawingTool() != null) {
            reloadActiveFeature();
        }
    }

    protected List<View> getDrawingTools() {
        return _drawingTools;
    }

    protected void setDrawingTools(List<View> drawingTools) {
        _drawingTools = drawingTools;
    }

    // INVISIBLE keeps each button's layout space, so showing them again does not shift other
    // views; only the top floating list is affected.
    public void setFloatingButtonVisible(boolean visible){
        //Toggle smartGlass buttons visibility
        for (View button : this.getFloatingTopWidgets()){
            button.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    protected List<View> getFloatingBottomWidgets() {
        return Utilities.replaceIfNull(_floatingBottomWidgets, Collections.emptyList());
    }

    // The focus manager gets the new list even when no view exists yet; the container is filled
    // only once isViewCreated reports a view.
    protected void setFloatingBottomWidgets(List<View> floatingBottomWidgets) {
        if (Utilities.areObjectsEqual(_floatingBottomWidgets, floatingBottomWidgets)) {
            return;
        }
        _floatingBottomWidgets = floatingBottomWidgets;
        getWidgetFocusManager().setFloatingBottomWidgets(floatingBottomWidgets);
        if (isViewCreated()) {
            installFloatingBottomWidgets();
        }
    }

    protected List<View> getFloatingTopWidgets() {
        return Utilities.replaceIfNull(_floatingTopWidgets, Collections.emptyList());
    }

    protected void setFloatingTopWidgets(List<View> floatingTopWidgets) {
        if (Utilities.areObjectsEqual(_floatingTopWidgets, floatingTopWidgets)) {
            return;
        }
        _floatingTopWidgets = floatingTopWidgets;
        getWidgetFocusManager().setFloatingTopWidgets(floatingTopWidgets);
        if (isViewCreated()) {
            installFloatingTopWidgets();
        }
    }

    public boolean isPhotoSharingButtonHidden() {
        return _photoSharingButtonHidden;
    }

    // Rebuilds the toolbars only while no drawing tool is active.
    public void setPhotoSharingButtonHidden(boolean photoSharingButtonHidden) {
        if (_photoSharingButtonHidden == photoSharingButtonHidden) {
            return;
        }
        _photoSharingButtonHidden = photoSharingButtonHidden;
        if (getActiveDrawingTool() == null) {
            reloadActiveFeature();
        }
    }

    public int getReconnectingSocketsAlertMessage() {
        return _reconnectingSocketsAlertMessage;
    }

    // Applied at once only while resumed; otherwise onResume applies the stored message.
    public void setReconnectingSocketsAlertMessage(int reconnectingSocketsAlertMessage) {
        if (_reconnectingSocketsAlertMessage == reconnectingSocketsAlertMessage) {
            return;
        }
        _reconnectingSocketsAlertMessage = reconnectingSocketsAlertMessage;
        if (isFragmentResumed()) {
            synchronizeReconnectingSocketsAlertMessage();
        }
    }

    public boolean isReconnectingSocketsAlertVisible() {
        return _reconnectingSocketsAlertVisible;
    }

    // Like the message, visibility is applied only while resumed and resynchronized in onResume.
    public void setReconnectingSocketsAlertVisible(boolean reconnectingSocketsAlertVisible) {
        if (_reconnectingSocketsAlertVisible == reconnectingSocketsAlertVisible) {
            return;
        }
        _reconnectingSocketsAlertVisible = reconnectingSocketsAlertVisible;
        if (isFragmentResumed()) {
            synchronizeReconnectingSocketsAlertVisibility();
        }
    }

    public boolean isScreenRecordButtonHidden() {
        return _screenRecordButtonHidden;
    }

    // Rebuilds the toolbars only while no drawing tool is active.
    public void setScreenRecordButtonHidden(boolean screenRecordButtonHidden) {
        if (_screenRecordButtonHidden == screenRecordButtonHidden) {
            return;
        }
        _screenRecordButtonHidden = screenRecordButtonHidden;
        if (getActiveDrawingTool() == null) {
            reloadActiveFeature();
        }
    }

    // Runs on the UI thread because callers include network completions. Enabling closes the
    // delegate's translating dialog; disabling shows the "other speaking" dialog unless from is
    // "playing", which play uses so its own synthesis does not raise that dialog.
    public void setSpeechButtonEnabled(boolean enabled,String from) {

        this.runOnUiThread(() -> {
            Context context = getContext();
            if (context == null) return;

            ImageButton button = getWidgets().getSpeechButton().get(context);

            Logger.logDebug("TTS","Button set enabled:"+enabled);

            button.setEnabled(enabled);
            if(enabled){
                Delegate delegate = getDelegate();
                if (delegate != null) {
                    delegate.closeTranslatingDialog(this);
                }
            }else if(!Utilities.areObjectsEqual(from,"playing")){
                Delegate delegate = getDelegate();
                if (delegate != null) {
                    delegate.showTranslatingDialog(this,getString(R.string.stt_other_speaking));
                }
            }

        });

    }

    private Snackbar getSpeechMessageRecordingToast() {
        return _speechMessageRecordingToast;
    }

    private void setSpeechMessageRecordingToast(Snackbar speechMessageRecordingToast) {
        _speechMessageRecordingToast = speechMessageRecordingToast;
    }

    // The stream preview view is stored by the widget factory, which the right toolbar's preview
    // container reads.
    public View getStreamPreview() {
        return getWidgets().getStreamPreview();
    }

    public void setStreamPreview(View streamPreview) {
        getWidgets().setStreamPreview(streamPreview);
    }

    public boolean isSwitchCameraButtonHidden() {
        return _switchCameraButtonHidden;
    }

    // Camera and take-picture buttons appear only in the middle toolbar of Feature.NONE, so only
    // that toolbar is rebuilt and only when no feature is active.
    public void setSwitchCameraButtonHidden(boolean switchCameraButtonHidden) {
        if (_switchCameraButtonHidden == switchCameraButtonHidden) {
            return;
        }
        _switchCameraButtonHidden = switchCameraButtonHidden;
        if (getActiveFeature() == Feature.NONE) {
            updateToolbarMiddleWidgets();
        }
    }

    public boolean isTakePictureButtonHidden() {
        return _takePictureButtonHidden;
    }

    // Same rule as the switch camera flag: the middle toolbar is rebuilt only when no feature is
    // active.
    public void setTakePictureButtonHidden(boolean takePictureButtonHidden) {
        if (_takePictureButtonHidden == takePictureButtonHidden) {
            return;
        }
        _takePictureButtonHidden = takePictureButtonHidden;
        if (getActiveFeature() == Feature.NONE) {
            updateToolbarMiddleWidgets();
        }
    }

    protected List<View> getToolbarLeftWidgets() {
        return Utilities.replaceIfNull(_toolbarLeftWidgets, Collections.emptyList());
    }

    // Same flow as the floating setters: store, pass to the focus manager, then install into the
    // container if a view exists.
    protected void setToolbarLeftWidgets(List<View> toolbarLeftWidgets) {
        if (Utilities.areObjectsEqual(_toolbarLeftWidgets, toolbarLeftWidgets)) {
            return;
        }
        _toolbarLeftWidgets = toolbarLeftWidgets;
        getWidgetFocusManager().setToolbarLeftWidgets(toolbarLeftWidgets);
        if (isViewCreated()) {
            installToolbarLeftWidgets();
        }
    }

    protected List<View> getToolbarMiddleWidgets() {
        return Utilities.replaceIfNull(_toolbarMiddleWidgets, Collections.emptyList());
    }

    protected void setToolbarMiddleWidgets(List<View> toolbarMiddleWidgets) {
        if (Utilities.areObjectsEqual(_toolbarMiddleWidgets, toolbarMiddleWidgets)) {
            return;
        }
        _toolbarMiddleWidgets = toolbarMiddleWidgets;
        getWidgetFocusManager().setToolbarMiddleWidgets(toolbarMiddleWidgets);
        if (isViewCreated()) {
            installToolbarMiddleWidgets();
        }
    }

    protected List<View> getToolbarRightWidgets() {
        return Utilities.replaceIfNull(_toolbarRightWidgets, Collections.emptyList());
    }

    protected void setToolbarRightWidgets(List<View> toolbarRightWidgets) {
        if (Utilities.areObjectsEqual(_toolbarRightWidgets, toolbarRightWidgets)) {
            return;
        }
        _toolbarRightWidgets = toolbarRightWidgets;
        getWidgetFocusManager().setToolbarRightWidgets(toolbarRightWidgets);
        if (isViewCreated()) {
            installToolbarRightWidgets();
        }
    }

    protected AssistanceHUDWidgetFocusManager getWidgetFocusManager() {
        return _widgetFocusManager;
    }

    protected AssistanceHUDWidgets getWidgets() {
        return _widgets;
    }

    public boolean isZoomPanelVisible() {
        return _zoomPanelVisible;
    }

    // The zoom button is added only by the drawing toolbars, so a rebuild happens only while a
    // drawing tool is active.
    public void setZoomPanelVisible(boolean zoomPanelVisible) {
        if (_zoomPanelVisible == zoomPanelVisible) {
            return;
        }
        _zoomPanelVisible = zoomPanelVisible;
        if (getActiveDrawingTool() != null) {
            reloadActiveFeature();
        }
    }

    // Steps back one level: from a sub-tool to its group, from a group tool to PENCIL, and from
    // PENCIL, BLINK, META_ZOOM, TEXT or no tool out of the feature by telling the delegate to
    // switch it off.
    protected void cancelFeatureOrDrawingTool() {
        Feature activeFeature = getActiveFeature();
        boolean notifyDelegate = true;
        switch (activeFeature) {
            case AUGMENTED_REALITY:
            case FREEZE:
            case PHOTO_SHARING: {
                DrawingTool activeDrawingTool = getActiveDrawingTool();
                // The mapping returns only PENCIL, a group tool or null, so the META_ZOOM and
                // BLINK cases below are never reached from it.
                DrawingTool newActiveDrawingTool = getDrawingToolForCancelledDrawingTool(activeDrawingTool);
                // Null means there is nothing to step back to, so notifyDelegate stays true and
                // the feature is switched off.
                if (newActiveDrawingTool != null) {
                    switch (newActiveDrawingTool) {
                        case ALARM_CIRCLE_BOOTS:
                        case ALARM_CIRCLE_EAR_PROTECTION:
                        case ALARM_CIRCLE_EYE_PROTECTION:
                        case ALARM_CIRCLE_GLOVES: {
                            setActiveDrawingTool(DrawingTool.ALARM_CIRCLES);
                            notifyDelegate = false;
                            break;
                        }
                        case ALARM_RECT_HARMFUL:
                        case ALARM_RECT_TOXIC: {
                            setActiveDrawingTool(DrawingTool.ALARM_RECTS);
                            notifyDelegate = false;
                            break;
                        }
                        case ALARM_TRIANGLE_DANGER_1:
                        case ALARM_TRIANGLE_DANGER_2:
                        case ALARM_TRIANGLE_FALLING:
                        case ALARM_TRIANGLE_FLAMMABLE:
                        case ALARM_TRIANGLE_HIGH_VOLTAGE:
                        case ALARM_TRIANGLE_HOT_SURFACE:
                        case ALARM_TRIANGLE_TRIPPING: {
                            setActiveDrawingTool(DrawingTool.ALARM_TRIANGLES);
                            notifyDelegate = false;
                            break;
                        }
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
                        case SHAPES_X: {
                            setActiveDrawingTool(DrawingTool.PENCIL);
                            notifyDelegate = false;
                            break;
                        }
                        case PENCIL: {
                            notifyDelegate = false;
                            break;
                        }
                        case META_ZOOM: {
                            break;
                        }
                        case TEXT: {
                            setActiveDrawingTool(DrawingTool.PENCIL);
                            notifyDelegate = false;
                            break;
                        }
                        case BLINK: {
                            break;
                        }
                    }
                    // The mapped tool is the one left active; e.g. ALARM_TRIANGLE_FALLING maps to
                    // ALARM_TRIANGLES, notifyDelegate becomes false and the feature keeps running.
                    setActiveDrawingTool(newActiveDrawingTool);
                }
                break;
            }
            // With no feature active the delegate is still told to switch NONE off.
            case NONE: {
                break;
            }
        }
        // Reached with notifyDelegate true only when no step back was possible within the drawing
        // tools.
        if (!notifyDelegate) return;
        notifyDelegateToggleFeature(activeFeature, false);
    }

    // Deletes only the most recent speech file; the field still references it afterwards.
    private void cleanupSpeechFile() {
        File _lastFile = getLastFile();
        if (_lastFile != null)
            _lastFile.delete();
    }

    // Each field is cleared after unregistering, so a second call has nothing left to unregister.
    protected void destroyBroadcastReceivers() {
        Context context = getContext();
        if (context == null) {
            return;
        }
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(context);
        BroadcastReceiver translationDirectionReceiver = getTranslationDirectionReceiver();
        if (translationDirectionReceiver != null) {
            broadcastManager.unregisterReceiver(translationDirectionReceiver);
            setTranslationDirectionReceiver(null);
        }
        BroadcastReceiver translationReceiver = getTranslationReceiver();
        if (translationReceiver != null) {
            broadcastManager.unregisterReceiver(translationReceiver);
            setTranslationReceiver(null);
        }
    }

    // Parent of each tool in the two-level tool tree: alarm sub-tools map to their alarm group;
    // group tools, arrows and shapes map to PENCIL; PENCIL, BLINK, META_ZOOM, TEXT and null map to
    // null, meaning top level.
    protected DrawingTool getDrawingToolForCancelledDrawingTool(@Nullable DrawingTool drawingTool) {
        if (drawingTool == null) {
            return null;
        }
        switch (drawingTool) {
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
            case SHAPES_X: {
                return DrawingTool.PENCIL;
            }
            case ALARM_RECT_HARMFUL:
            case ALARM_RECT_TOXIC: {
                return DrawingTool.ALARM_RECTS;
            }
            case ALARM_TRIANGLE_DANGER_1:
            case ALARM_TRIANGLE_DANGER_2:
            case ALARM_TRIANGLE_FALLING:
            case ALARM_TRIANGLE_FLAMMABLE:
            case ALARM_TRIANGLE_HIGH_VOLTAGE:
            case ALARM_TRIANGLE_HOT_SURFACE:
            case ALARM_TRIANGLE_TRIPPING: {
                return DrawingTool.ALARM_TRIANGLES;
            }
            case ALARM_CIRCLE_EAR_PROTECTION:
            case ALARM_CIRCLE_EYE_PROTECTION:
            case ALARM_CIRCLE_BOOTS:
            case ALARM_CIRCLE_GLOVES: {
                return DrawingTool.ALARM_CIRCLES;
            }
            default: {
                return null;
            }
        }
    }

    // Asks the network interface of the current mode for a speech synthesis of txt in lang, writes
    // it to a new temporary file and plays it. The speech button is disabled first so a second
    // request cannot start, and each early exit re-enables it.
    public void play(String lang, String txt) {

        // The voice is given both as a BCP 47 tag built from lang and as the raw lang string.
        TextToSpeechRequest request = new TextToSpeechRequest(
                new TextToSpeechRequest.Input(txt),
                new TextToSpeechRequest.Voice(LocaleUtils.toLocale(lang).toLanguageTag(), lang),
                new TextToSpeechRequest.AudioConfig("LINEAR16")
        );

        File file = Files.newTemporaryFile("voice.wav");

        // Returns before the button is disabled, so a failed temporary file leaves the UI
        // untouched.
        if (file == null) return;

        // "playing" keeps setSpeechButtonEnabled from showing the other-speaking dialog for this
        // self-started playback.
        setSpeechButtonEnabled(false,"playing");

        // Captured once so the callbacks log under this fragment's tag.
        final String logTag = this.getLogTag();
        // Success opens the downloaded file as WAV, starts playback and records it as the last
        // file for replay; an unreadable file is only logged.
        Blocks.SimpleCompletion playSpeechFile = new Blocks.SimpleCompletion(() -> {
            Logger.logInfo(logTag, "Text to speech conversion executed.");
            try {
                this.getStreamPlayer().playStream(WavFile.openWavFile(file));
                this.setLastFile(file);
            } catch (IOException | WavFileException e) {
                Logger.logError(logTag, "Failed to play speech file.", e);
            }
        }, err -> {
            Logger.logError(logTag, "Failed to execute text to speech conversion.", err);
        },()->{
            runOnUiThread(()->{
                setSpeechButtonEnabled(true,"playing");
            });
        });

        // Operator mode authenticates with the operator's userName and webToken; customer mode
        // uses the active customer's code and web token.
        if (PersistenceManager.getSharedInstance().isOperatorModeActive()) {
            OperatorCoreManager coreManager = OperatorCoreManager.getSharedInstance();
            Expert op = coreManager.getOperator();
            if (op == null){
                setSpeechButtonEnabled(true,"playing");
                return;
            }

            String token = op.userName;
            String webToken = op.webToken;


            // Without both credentials no request is sent, so the button is re-enabled
            // immediately.
            if (Strings.isEmptyString(token) || Strings.isNullOrEmptyString(webToken)) {
                setSpeechButtonEnabled(true,"playing");
                return;
            }

            coreManager.getNetworkInterface().requestTextToSpeechConversion(token, webToken, request, file, playSpeechFile);

        } else {
            CustomerCoreManager coreManager = CustomerCoreManager.getInstance();
            Customer cm = coreManager.getActiveCustomer();
            if (cm == null){
                setSpeechButtonEnabled(true,"playing");
                return;
            }

            String token = cm.getCode();
            String webToken = cm.getWebToken();

            if (Strings.isEmptyString(token) || Strings.isNullOrEmptyString(webToken)) {
                setSpeechButtonEnabled(true,"playing");
                return;
            }
            coreManager.getNetworkInterface().requestTextToSpeechConversion(token, webToken, request, file, playSpeechFile);
        }



    }

    // Registers the translation-direction receiver unconditionally, then, only when a user code
    // exists, the translation receiver; in operator mode it also loads the room's translation
    // settings. Needs a context, so it is called from onCreate.
    protected void prepareBroadcastReceivers() {
        Context context = getContext();
        if (context == null) {
            return;
        }
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(context);
        // Held weakly, so receivers and network callbacks do nothing once the fragment is gone.
        final WeakReference<AssistanceHUDFragment> weakThis = Utilities.weakWrapObject(this);
        BroadcastReceiver translationDirectionReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(@NonNull Context context, @NonNull Intent intent) {
                AssistanceHUDFragment strongThis = weakThis.get();
                if (strongThis == null) {
                    return;
                }
                // filterByType presumably leaves the value null unless it is a
                // TranslationDirection; null disables translation through getLocale.
                TranslationDirection direction = Utilities.filterByType(intent.getSerializableExtra("TRANSLATION_DIRECTION"), TranslationDirection.class);
                strongThis.setTranslationDirection(direction);
                // Rebuilding the floating widgets adds or removes the speech button for the new
                // direction.
                strongThis.updateFloatingWidgets();
            }
        };
        setTranslationDirectionReceiver(translationDirectionReceiver);
        broadcastManager.registerReceiver(translationDirectionReceiver, new IntentFilter("TRANSLATION_DIRECTION_ACTION"));


        String userCode = getUserCode();
        if (userCode == null) {
            return;
        }
        // Shows the recognized text and its translation through the delegate, speaks the
        // translation if there is one, then refreshes the floating widgets.
        BroadcastReceiver translationReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(@NonNull Context context, @NonNull Intent intent) {
                OldChatMessageTranslation translation = Utilities.filterByType(intent.getSerializableExtra("TRANSLATION"), OldChatMessageTranslation.class);
                String sourceMessage = intent.getStringExtra("SOURCE_MESSAGE");
                String title = intent.getStringExtra("TITLE");
                AssistanceHUDFragment strongThis = weakThis.get();
                if (strongThis == null) {
                    return;
                }
                Delegate delegate = strongThis.getDelegate();
                if (delegate != null) {
                    delegate.showRecognizedDialog(AssistanceHUDFragment.this, title, sourceMessage, translation, false);
                }
                if (translation != null) {
                    strongThis.playTranslation(translation);
                }
                strongThis.updateFloatingWidgets();
            }
        };
        setTranslationReceiver(translationReceiver);

        if (PersistenceManager.getSharedInstance().isOperatorModeActive()){
            final String logTag = getLogTag();
            // Loaded asynchronously, so the direction built here may arrive after a broadcast one
            // and replace it.
            OperatorCoreManager.getSharedInstance().getNetworkInterface().loadChatRoomTranslationSettings(userCode, new Blocks.Completion<>(settings -> {
                Logger.logInfo(logTag, "Chat room translation settings loaded.");
                AssistanceHUDFragment strongThis = weakThis.get();
                if (strongThis == null) {
                    return;
                }
                // Languages missing from the settings are left unset on the new direction.
                TranslationDirection direction = new TranslationDirection();
                CountryLanguage language = settings.getCompanyLanguage();
                if (language != null) {
                    direction.setCompanyLang(language.toString());
                }
                language = settings.getCustomerLanguage();
                if (language != null) {
                    direction.setCustomerLang(language.toString());
                }
                direction.setTts_stt_status(settings.isTranslationEnabled());


                strongThis.setTranslationDirection(direction);
                strongThis.updateFloatingWidgets();
            }, err -> {
                Logger.logError(logTag, "Failed to load chat room translation settings.", err);
            }));
        }
        // Registered after the optional settings request is sent, and only when a user code
        // exists.
        broadcastManager.registerReceiver(translationReceiver, new IntentFilter("TRANSLATION_RECEIVED_ACTION"));
    }

    // getTo gives the target language, so the translated text is spoken in that language.
    public void playTranslation(OldChatMessageTranslation translation) {

        play(translation.getTo(), translation.getText());
    }

    // Returns true once playback of the last file has started, false when there is no file or it
    // cannot be read as WAV.
    @SuppressWarnings("UnusedReturnValue")
    public boolean replay(){
        File file = getLastFile();
        if(file != null){
            try {

                getStreamPlayer().playStream(WavFile.openWavFile(file));
                return true;
            } catch (IOException | WavFileException e) {
                Logger.logError(getLogTag(), "Error when play file: ", e);
                return false;
            }
        }
        return false;
    }

    // Ignored while already recording. Without smart glasses the delegate shows a translating
    // dialog; with glasses the WearML voice label on the button is switched to the stop command
    // and an indefinite Snackbar is shown. The microphone state is captured before the delegate
    // starts recording.
    private void startSpeechRecorder() {
        if (isRecordingMessage()) {
            return;
        }
        setRecordingMessage(true);
        if (!AppGlobals.SMARTGLASSES_FOCUSABLE_MODE_ACTIVE && !AppGlobals.SMARTGLASSES_WEARML_READY) {
            Delegate delegate = getDelegate();
            if (delegate != null) {
                delegate.showTranslatingDialog(this,getString(R.string.stt_translating));
            }
        } else {
            if (AppGlobals.SMARTGLASSES_WEARML_READY) {
                ImageButton speechLight = getWidgets().getSpeechButton().opt();
                AssistanceHUDWidgets.registerWearMLVoiceCommand(speechLight, getString(R.string.voice_command_assistance_speech_off), WearML.OverlayOrientation.LEFT);
            }
            View view = getView();
            if (view != null) {
                Snackbar toast = Snackbar.make(view, R.string.stt_translating, Snackbar.LENGTH_INDEFINITE);
                setSpeechMessageRecordingToast(toast);
                toast.show();
            }
        }
        // Must precede toggleSpeechRecord: the value is read from the microphone before the
        // delegate may switch it on for recording.
        setShouldMuteMicrophoneAfterMessageRecording(!isMicrophoneActive());
        toggleSpeechRecord();
    }

    // Undoes startSpeechRecorder in reverse: the delegate stops recording, the microphone is muted
    // again if it was off before, the voice label and Snackbar are restored, and only then is the
    // recording flag cleared.
    private void stopSpeechRecorder() {
        if (!isRecordingMessage()) {
            return;
        }
        toggleSpeechRecord();
        if (shouldMuteMicrophoneAfterMessageRecording()) {
            setMicrophoneActive(false);
        }
        if (AppGlobals.SMARTGLASSES_FOCUSABLE_MODE_ACTIVE || AppGlobals.SMARTGLASSES_WEARML_READY) {
            if (AppGlobals.SMARTGLASSES_WEARML_READY) {

                ImageButton speechLight = getWidgets().getSpeechButton().opt();
                AssistanceHUDWidgets.registerWearMLVoiceCommand(speechLight, getString(R.string.voice_command_assistance_speech_on), WearML.OverlayOrientation.LEFT);
            }
            Snackbar toast = getSpeechMessageRecordingToast();
            if (toast != null) {
                toast.dismiss();
                setSpeechMessageRecordingToast(null);
            }
        }
        setRecordingMessage(false);
    }

    // Choosing the tool that is already active steps back via cancelFeatureOrDrawingTool instead
    // of reselecting it.
    protected void toggleDrawingTool(DrawingTool drawingTool) {
        DrawingTool activeDrawingTool = getActiveDrawingTool();
        if (activeDrawingTool == drawingTool) {
            cancelFeatureOrDrawingTool();
        } else {
            setActiveDrawingTool(drawingTool);
        }
    }

    // A different feature is started only when none is active; choosing a second feature while one
    // runs does nothing, and choosing the running one cancels back.
    public void toggleFeature(Feature feature) {
        if (feature == Feature.NONE) {
            return;
        }
        Feature activeFeature = getActiveFeature();
        if (activeFeature == feature) {
            cancelFeatureOrDrawingTool();
        } else if (activeFeature == Feature.NONE) {
            notifyDelegateToggleFeature(feature, true);
        }
    }

    private void toggleSpeechRecord() {
        Delegate delegate = getDelegate();
        if (delegate != null) {
            delegate.toggleSpeechRecord(this);
        }
    }

    // Used by onClick; touch on the speech button is handled by its own touch listener.
    private void toggleSpeechRecorder() {
        if (isRecordingMessage()) {
            stopSpeechRecorder();
        } else {
            startSpeechRecorder();
        }
    }

    // Local state changes first so the button updates at once, then the delegate is asked to
    // switch the torch.
    protected void toggleTorch() {
        boolean isActive = !isTorchActive();
        setTorchActive(isActive);
        notifyDelegateToggleTorch(isActive);
    }

    // E.g. 3,723,000 ms gives 1 hour, 123,000 / 60,000 = 2 minutes and 3,000 / 1,000 = 3 seconds,
    // shown as 01 : 02 : 03. Hours are not wrapped, so more than 99 print three digits.
    protected String getDurationString() {
        long duration = getDuration();
        long hours = duration / 3600000;
        long minutes = (duration % 3600000) / 60000;
        long seconds = (duration % 60000) / 1000;
        return String.format(Locale.getDefault(), "%02d : %02d : %02d", hours, minutes, seconds);
    }

    // Each notifyDelegate method forwards one user action to the delegate if it is still alive,
    // passing this fragment as the source.
    protected void notifyDelegateClearShapes() {
        Delegate delegate = getDelegate();
        if (delegate != null) {
            delegate.onClearShapes(this);
        }
    }

    protected void notifyDelegateSendChatMessage(String message) {
        Delegate delegate = getDelegate();
        if (delegate != null) {
            delegate.onSendChatMessage(this, message);
        }
    }

    protected void notifyDelegateStopAssistance() {
        Delegate delegate = getDelegate();
        if (delegate != null) {
            delegate.onStopAssistance(this);
        }
    }

    protected void notifyDelegateSwitchCamera() {
        Delegate delegate = getDelegate();
        if (delegate != null) {
            delegate.onSwitchCamera(this);
        }
    }

    protected void notifyDelegateTakePicture() {
        Delegate delegate = getDelegate();
        if (delegate != null) {
            delegate.onTakePicture(this);
        }
    }

    protected void notifyDelegateToggleFeature(Feature feature, boolean isActive) {
        Delegate delegate = getDelegate();
        if (delegate != null) {
            delegate.onToggleFeature(this, feature, isActive);
        }
    }

    protected void notifyDelegateToggleTorch(boolean isActive) {
        Delegate delegate = getDelegate();
        if (delegate != null) {
            delegate.onToggleTorch(this, isActive);
        }
    }

    protected void notifyDelegateUndoLastShape() {
        Delegate delegate = getDelegate();
        if (delegate != null) {
            delegate.onUndoLastShape(this);
        }
    }

    // Each notifyObservers method reports a state change with the new value before the old one.
    protected void notifyObserversActiveDrawingToolValueChanged(DrawingTool newValue, DrawingTool oldValue) {
        ObserversController<Observer> controller = getObserversController();
        controller.notifyObservers(observer -> {
            observer.onActiveDrawingToolValueChanged(this, newValue, oldValue);
        }, false);
    }

    protected void notifyObserversBandwidthValueChanged(int newValue, int oldValue) {
        getObserversController().notifyObservers(observer -> observer.onBandwidthValueChanged(this, newValue, oldValue), false);
    }

    protected void notifyObserversMicrophoneActiveValueChanged(boolean newValue, boolean oldValue) {
        getObserversController().notifyObservers(observer -> observer.onMicrophoneActiveValueChanged(this, newValue, oldValue), false);
    }

    protected void notifyObserversScreenRecordActiveValueChanged(boolean newValue, boolean oldValue) {
        getObserversController().notifyObservers(observer -> observer.onScreenRecordActiveValueChanged(this, newValue, oldValue), false);
    }

    protected void notifyObserversTakingPictureValueChanged(boolean newValue, boolean oldValue) {
        getObserversController().notifyObservers(observer -> observer.onTakingPictureValueChanged(this, newValue, oldValue), false);
    }

    public void addObserver(Observer observer) {
        getObserversController().addObserver(observer);
    }

    public void removeObserver(Observer observer) {
        getObserversController().removeObserver(observer);
    }

    // Each install method has a no-argument form that does nothing without a binding and a binding
    // form that fills the matching container.
    protected void installFloatingBottomWidgets() {
        AssistanceHudFragmentBinding binding = getBinding();
        if (binding != null) {
            installFloatingBottomWidgets(binding);
        }
    }

    // The floating containers are filled from newly built lists, while the toolbar areas use the
    // stored lists.
    protected void installFloatingBottomWidgets(AssistanceHudFragmentBinding binding) {
        installWidgets(binding.floatingBottomItemsContainer, newFloatingBottomWidgets());
    }

    protected void installFloatingTopWidgets() {
        AssistanceHudFragmentBinding binding = getBinding();
        if (binding != null) {
            installFloatingTopWidgets(binding);
        }
    }

    protected void installFloatingTopWidgets(AssistanceHudFragmentBinding binding) {
        installWidgets(binding.floatingTopItemsContainer, newFloatingTopWidgets());
    }

    protected void installToolbarLeftWidgets() {
        AssistanceHudFragmentBinding binding = getBinding();
        if (binding != null) {
            installToolbarLeftWidgets(binding);
        }
    }

    protected void installToolbarLeftWidgets(AssistanceHudFragmentBinding binding) {
        installWidgets(binding.toolbarItemsLeftArea, getToolbarLeftWidgets());
    }

    protected void installToolbarMiddleWidgets() {
        AssistanceHudFragmentBinding binding = getBinding();
        if (binding != null) {
            installToolbarMiddleWidgets(binding);
        }
    }

    // Selection is reapplied after installing so the new middle buttons show the active tool.
    protected void installToolbarMiddleWidgets(AssistanceHudFragmentBinding binding) {
        installWidgets(binding.toolbarItemsMiddleArea, getToolbarMiddleWidgets());
        updateActiveDrawingToolSelection();
    }

    protected void installToolbarRightWidgets() {
        AssistanceHudFragmentBinding binding = getBinding();
        if (binding != null) {
            installToolbarRightWidgets(binding);
        }
    }

    protected void installToolbarRightWidgets(AssistanceHudFragmentBinding binding) {
        installWidgets(binding.toolbarItemsRightArea, getToolbarRightWidgets());
    }

    // A null container does nothing; a null list leaves the container empty. Each widget is
    // detached from any previous parent first, because Android refuses to add a view that still
    // has a parent.
    protected void installWidgets(LinearLayout container, List<View> widgets) {
        if (container == null) {
            return;
        }
        container.removeAllViews();
        if (widgets == null) {
            return;
        }
        for (View widget : widgets) {
            Views.removeViewFromParent(widget);
            container.addView(widget);
        }
    }

    // Each new*Widgets method returns an empty list without a context and otherwise builds the
    // list for that context.
    protected List<View> newFloatingBottomWidgets() {
        Context context = getContext();
        if(context == null) return Collections.emptyList();
        return newFloatingBottomWidgets(context);
    }

    // The bottom floating area holds the microphone button.
    protected List<View> newFloatingBottomWidgets(Context context) {
        AssistanceHUDWidgets widgetsFinder = getWidgets();
        List<View> widgets = new ArrayList<>();
        widgets.add(widgetsFinder.getMicrophoneButton().get(context));
        return widgets;
    }

    protected List<View> newFloatingTopWidgets() {
        Context context = getContext();
        if(context == null) return Collections.emptyList();
        return newFloatingTopWidgets(context);
    }

    // The stop button always appears; the speech button is added only without WearML and while a
    // translation locale is set, and adding it also sets that locale on the recognizer of the
    // shared peer connection client.
    protected List<View> newFloatingTopWidgets(Context context) {
        AssistanceHUDWidgets widgetsFinder = getWidgets();
        List<View> widgets = new ArrayList<>();
        widgets.add(widgetsFinder.getStopButton().get(context));
        if(!AppGlobals.SMARTGLASSES_WEARML_READY) {
            Locale locale = getLocale();
            if (locale != null) {
                PeerConnectionClient.getSharedInstance().setLangForRecognizer(locale);
                widgets.add(prepareSpeechButton(widgetsFinder.getSpeechButton().get(context)));
            }
        }
        return widgets;
    }

    protected List<View> newToolbarLeftWidgets() {
        Context context = getContext();
        if(context == null) return Collections.emptyList();
        return newToolbarLeftWidgets(context);
    }

    // Only drawing features get a left toolbar: the active tool group's button, or the feature's
    // own button when no group button applies, plus a cancel button. The main button is marked
    // selected whenever a cancel button is present; with no feature the list is empty.
    protected List<View> newToolbarLeftWidgets(Context context) {
        AssistanceHUDWidgets widgetsFinder = getWidgets();
        View mainButton = null, cancelButton = null;
        switch (this.getActiveFeature()) {
            case FREEZE: {
                mainButton = this.getToolbarActiveDrawingToolGroupButton(context);
                if (mainButton == null)
                    mainButton = widgetsFinder.getFreezeButton().get(context);
                cancelButton = widgetsFinder.getCancelButton().get(context);
                break;
            }
            case AUGMENTED_REALITY: {
                mainButton = this.getToolbarActiveDrawingToolGroupButton(context);
                if (mainButton == null)
                    mainButton = widgetsFinder.getAugmentedRealityButton().get(context);
                cancelButton = widgetsFinder.getCancelButton().get(context);
                break;
            }
            case PHOTO_SHARING: {
                mainButton = this.getToolbarActiveDrawingToolGroupButton(context);
                if (mainButton == null)
                    mainButton = widgetsFinder.getPhotoSharingButton().get(context);
                cancelButton = widgetsFinder.getCancelButton().get(context);
                break;
            }
            default: {
                break;
            }
        }
        List<View> widgets = new ArrayList<>();
        if (cancelButton != null) {
            widgets.add(cancelButton);
            mainButton.setSelected(true);
        }
        if (mainButton != null) {
            widgets.add(mainButton);
        }
        return widgets;
    }

    protected List<View> newToolbarMiddleWidgets() {
        Context context = getContext();
        if (context == null) return Collections.emptyList();
        return newToolbarMiddleWidgets(context);
    }

    // With a drawing feature the middle shows buttons for the active tool, defaulting to PENCIL,
    // except in touchless mode where it stays empty. With no feature it shows torch, optional
    // camera and take-picture buttons, and chat. The active tool and drawing-tool list are then
    // stored for selection.
    protected List<View> newToolbarMiddleWidgets(Context context) {
        List<View> widgets = new ArrayList<>();
        List<View> drawingTools = null;
        DrawingTool activeDrawingTool = null;

        switch (getActiveFeature()) {
            case FREEZE:
            case PHOTO_SHARING:
            case AUGMENTED_REALITY: {
                activeDrawingTool = Utilities.replaceIfNull(getActiveDrawingTool(), DrawingTool.PENCIL);

                if (!AppGlobals.SMARTGLASSES_TOUCHLESS_MODE_ACTIVE) {
                    drawingTools = newToolbarMiddleWidgetsForDrawingTool(context, activeDrawingTool);
                    widgets.addAll(drawingTools);
                }
                break;
            }
            case NONE:
            default: {
                AssistanceHUDWidgets widgetsFinder = getWidgets();
                widgets.add(widgetsFinder.getTorchButton().get(context));
                if (!isSwitchCameraButtonHidden()) {
                    widgets.add(widgetsFinder.getCameraButton().get(context));
                }
                if (!isTakePictureButtonHidden()) {
                    widgets.add(widgetsFinder.getTakePictureButton().get(context));
                }
                widgets.add(widgetsFinder.getChatMessageButton().get(context));
                break;
            }
        }
        // False avoids a nested toolbar rebuild; with no feature this clears the active tool to
        // null.
        setActiveDrawingTool(activeDrawingTool, false);
        setDrawingTools(drawingTools);
        return widgets;
    }

    // Shows the sibling buttons of the active tool's group. With advanced buttons hidden, PENCIL,
    // BLINK and META_ZOOM show only blink and pencil and every other tool an empty list. Top-level
    // tools show zoom only during photo sharing or when the zoom panel is visible.
    protected List<View> newToolbarMiddleWidgetsForDrawingTool(Context context, DrawingTool activeDrawingTool) {
        AssistanceHUDWidgets widgetsFinder = getWidgets();
        List<View> widgets = new ArrayList<>();
        boolean showAdvancedDrawingToolButtons = !areAdvancedDrawingToolButtonsHidden();
        if (!showAdvancedDrawingToolButtons) {
            switch (activeDrawingTool) {
                case PENCIL:
                case BLINK:
                case META_ZOOM: {
                    if (!isDrawingToolBlinkButtonHidden()) {
                        widgets.add(widgetsFinder.getDrawingToolBlinkButton().get(context));
                    }
                    widgets.add(widgetsFinder.getDrawingToolPencilButton().get(context));
                    break;
                }
                default: {
                    break;
                }
            }
            return widgets;
        }
        switch (activeDrawingTool) {
            case ALARM_CIRCLES:
            case ALARM_RECTS:
            case ALARM_TRIANGLES: {
                widgets.add(widgetsFinder.getDrawingToolAlarmTrianglesButton().get(context));
                widgets.add(widgetsFinder.getDrawingToolAlarmCirclesButton().get(context));
                widgets.add(widgetsFinder.getDrawingToolAlarmRectsButton().get(context));
                break;
            }
            case ALARM_CIRCLE_BOOTS:
            case ALARM_CIRCLE_EAR_PROTECTION:
            case ALARM_CIRCLE_EYE_PROTECTION:
            case ALARM_CIRCLE_GLOVES: {
                widgets.add(widgetsFinder.getDrawingToolAlarmCircleEarProtectionButton().get(context));
                widgets.add(widgetsFinder.getDrawingToolAlarmCircleEyeProtectionButton().get(context));
                widgets.add(widgetsFinder.getDrawingToolAlarmCircleBootsButton().get(context));
                widgets.add(widgetsFinder.getDrawingToolAlarmCircleGlovesButton().get(context));
                break;
            }
            case ALARM_TRIANGLE_DANGER_1:
            case ALARM_TRIANGLE_DANGER_2:
            case ALARM_TRIANGLE_FALLING:
            case ALARM_TRIANGLE_FLAMMABLE:
            case ALARM_TRIANGLE_HIGH_VOLTAGE:
            case ALARM_TRIANGLE_HOT_SURFACE:
            case ALARM_TRIANGLE_TRIPPING: {
                widgets.add(widgetsFinder.getDrawingToolAlarmTriangleDanger2Button().get(context));
                widgets.add(widgetsFinder.getDrawingToolAlarmTriangleDanger1Button().get(context));
                widgets.add(widgetsFinder.getDrawingToolAlarmTriangleTrippingButton().get(context));
                widgets.add(widgetsFinder.getDrawingToolAlarmTriangleFallingButton().get(context));
                widgets.add(widgetsFinder.getDrawingToolAlarmTriangleHotSurfaceButton().get(context));
                widgets.add(widgetsFinder.getDrawingToolAlarmTriangleFlammableButton().get(context));
                widgets.add(widgetsFinder.getDrawingToolAlarmTriangleHighVoltageButton().get(context));
                break;
            }
            case ALARM_RECT_HARMFUL:
            case ALARM_RECT_TOXIC: {
                widgets.add(widgetsFinder.getDrawingToolAlarmRectToxicButton().get(context));
                widgets.add(widgetsFinder.getDrawingToolAlarmRectHarmfulButton().get(context));
                break;
            }
            case ARROW_SPINNING_CLOCKWISE:
            case ARROW_SPINNING_COUNTERCLOCKWISE:
            case ARROW_STRAIGHT: {
                widgets.add(widgetsFinder.getDrawingToolArrowStraightButton().get(context));
                widgets.add(widgetsFinder.getDrawingToolArrowSpinningClockwiseButton().get(context));
                widgets.add(widgetsFinder.getDrawingToolArrowSpinningCounterclockwiseButton().get(context));
                break;
            }
            case SHAPES_OVAL:
            case SHAPES_QUESTION_MARK:
            case SHAPES_DIGIT_MARK:
            case SHAPES_RECT:
            case SHAPES_V:
            case SHAPES_X: {
                widgets.add(widgetsFinder.getDrawingToolShapeRectButton().get(context));
                widgets.add(widgetsFinder.getDrawingToolShapeOvalButton().get(context));
                widgets.add(widgetsFinder.getDrawingToolShapeVButton().get(context));
                widgets.add(widgetsFinder.getDrawingToolShapeXButton().get(context));
                widgets.add(widgetsFinder.getDrawingToolShapeQuestionMarkButton().get(context));
                widgets.add(widgetsFinder.getDrawingToolShapeDigitMarkButton().get(context));
                break;
            }
            case TEXT:
            case PENCIL:
            case BLINK:
            case META_ZOOM: {
                if (getActiveFeature() == Feature.PHOTO_SHARING || isZoomPanelVisible()) {
                    widgets.add(widgetsFinder.getZoomButton().get(context));
                    widgets.add(widgetsFinder.getZoomDivider().get(context));
                }
                if (!isDrawingToolBlinkButtonHidden()) {
                    widgets.add(widgetsFinder.getDrawingToolBlinkButton().get(context));
                }
                widgets.add(widgetsFinder.getDrawingToolPencilButton().get(context));
                widgets.add(widgetsFinder.getDrawingToolTextButton().get(context));
                widgets.add(widgetsFinder.getDrawingToolShapesButton().get(context));
                widgets.add(widgetsFinder.getDrawingToolArrowsButton().get(context));
                widgets.add(widgetsFinder.getDrawingToolAlarmsButton().get(context));
                break;
            }
        }
        return widgets;
    }

    protected List<View> newToolbarRightWidgets() {
        Context context = getContext();
        if (context == null) return Collections.emptyList();
        return newToolbarRightWidgets(context);
    }

    // Drawing features get undo, only with advanced buttons shown, and the recycle bin, both left
    // out in touchless mode; with no feature the stream preview container is shown.
    protected List<View> newToolbarRightWidgets(Context context) {
        List<View> widgets = new ArrayList<>();
        AssistanceHUDWidgets assistanceHUDWidgets = getWidgets();
        switch (getActiveFeature()) {
            case FREEZE:
            case PHOTO_SHARING:
            case AUGMENTED_REALITY: {
                if (!AppGlobals.SMARTGLASSES_TOUCHLESS_MODE_ACTIVE) {
                    if (!areAdvancedDrawingToolButtonsHidden()) {
                        widgets.add(assistanceHUDWidgets.getUndoButton().get(context));
                    }
                    widgets.add(assistanceHUDWidgets.getRecycleBinButton().get(context));
                }
                break;
            }
            case NONE:
            default: {
                widgets.add(assistanceHUDWidgets.getStreamPreviewContainer().get(context));
                break;
            }
        }
        return widgets;
    }

    // Builds everything from stored state: the bandwidth bar listener and progress view first,
    // then the floating widgets and toolbars, then each label and button state. Values set before
    // the view existed are applied here.
    @Override
    public void onPrepareLayout(View view, Bundle savedInstanceState) {
        super.onPrepareLayout(view, savedInstanceState);
        prepareBandwidthBar();
        prepareProgressView();
        updateFloatingWidgets();
        reloadActiveFeature();
        updateBandwidthAlertVisibility();
        updateBandwidthBar();
        updateDurationLabel();
        updateMicrophoneButtonState();
        updatePeerNameLabel();
        updateScreenRecordButtonState();
        updateSpeechButtonState();
        updateTakePictureButtonState();
        updateTorchButtonState();
        if (AppGlobals.SMARTGLASSES_WEARML_READY) {
            WearML.hideHelp(view);
        }
    }

    // Voice commands act on the live fragment passed in, not a captured one; the torch command
    // toggles whatever the current state is.
    @Override
    protected void onPrepareVoiceCommands(VoiceCommandDispatcher dispatcher) {
        super.onPrepareVoiceCommands(dispatcher);
        registerVoiceCommand(dispatcher, getString(R.string.voice_command_assistance_microphone_mute), fragment -> fragment.setMicrophoneActive(!fragment.isMicrophoneActive()));
        registerVoiceCommand(dispatcher, getString(R.string.voice_command_assistance_stop), AssistanceHUDFragment::notifyDelegateStopAssistance);
        registerVoiceCommand(dispatcher, getString(R.string.voice_command_assistance_take_picture), AssistanceHUDFragment::notifyDelegateTakePicture);
        registerVoiceCommand(dispatcher, getString(R.string.voice_command_assistance_torch_off), AssistanceHUDFragment::toggleTorch);
    }

    // The bar's width is zero until layout, so the fill is recomputed whenever the full area's
    // bounds change; a pass with identical bounds is skipped.
    protected void prepareBandwidthBar() {
        AssistanceHudFragmentBinding binding = getBinding();
        if (binding == null) {
            return;
        }
        binding.bandwidthBar.fullArea.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
            if (left == oldLeft && top == oldTop && right == oldRight && bottom == oldBottom) {
                return;
            }
            updateBandwidthBar();
        });
    }

    // Applies the app flavour's font and a transparent content background; a missing colour leaves
    // the background unchanged.
    protected void prepareProgressView() {
        Context context = this.getContext();
        if (context == null) {
            return;
        }
        AssistanceHudFragmentBinding binding = getBinding();
        if (binding == null) {
            return;
        }
        ProgressView progressView = binding.progressView;
        progressView.setTextFont(AppFlavor.get().getFont(context));
        Integer backgroundColor = AppResources.getColor(context, R.color.transparent);
        if (backgroundColor != null) {
            progressView.setContentBackground(backgroundColor);
        }
    }

    // Without WearML the button is push-to-talk: press starts, release, cancel or outside stops.
    // With WearML only release counts and toggles recording. Consuming ACTION_UP keeps the view's
    // own click handling from also calling onClick for the same touch.
    private ImageButton prepareSpeechButton(ImageButton speechButton) {
        speechButton.setSelected(isRecordingMessage());
        final WeakReference<AssistanceHUDFragment> weakThis = new WeakReference<>(this);
        speechButton.setOnTouchListener((view, event) -> {
            AssistanceHUDFragment strongThis = weakThis.get();
            if (strongThis == null) {
                return false;
            }
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN: {
                    if (!AppGlobals.SMARTGLASSES_WEARML_READY) {
                        strongThis.startSpeechRecorder();
                        return true;
                    }
                    break;
                }
                case MotionEvent.ACTION_UP: {
                    if (AppGlobals.SMARTGLASSES_WEARML_READY && !strongThis.isRecordingMessage()) {
                        strongThis.startSpeechRecorder();
                    } else {
                        strongThis.stopSpeechRecorder();
                    }
                    return true;
                }
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_OUTSIDE: {
                    if (!AppGlobals.SMARTGLASSES_WEARML_READY) {
                        strongThis.stopSpeechRecorder();
                        return true;
                    }
                    break;
                }
            }
            return false;
        });
        return speechButton;
    }

    // The dialog cannot be dismissed by back or outside taps, only by its buttons or Enter. The
    // text is trimmed and blank text sends nothing; Enter on key-up sends and closes as the send
    // button does.
    protected void presentChatMessageDialog() {
        Context context = getContext();
        if (context == null) {
            return;
        }
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context);
        alertBuilder.setCancelable(false);
        alertBuilder.setTitle(R.string.operator_assistance_send_chat_message);
        EditText messageEditText = new EditText(context);
        alertBuilder.setView(messageEditText);
        Blocks.Block sendChatMessage = () -> {
            String message = messageEditText.getText().toString().trim();
            if (!Strings.isNullOrEmptyString(message)) {
                notifyDelegateSendChatMessage(message);
            }
        };
        alertBuilder.setNegativeButton(R.string.general_cancel, null);
        alertBuilder.setPositiveButton(R.string.general_send, (dialog, button) -> {
            sendChatMessage.execute();
        });
        alertBuilder.setOnKeyListener((dialog, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
                sendChatMessage.execute();
                dialog.dismiss();
                return true;
            }
            return false;
        });
        AlertDialog alertDialog = alertBuilder.create();
        alertDialog.show();
    }

    // Rebuilds all three toolbars from the delegate's current feature; does nothing without a
    // view.
    public void reloadActiveFeature() {
        if (isViewCreated()) {
            updateToolbarWidgets();
        }
    }

    protected void synchronizeReconnectingSocketsAlertMessage() {
        AssistanceHudFragmentBinding binding = getBinding();
        if (binding != null) {
            // The stored value is a string resource id, resolved here each time.
            binding.progressView.setText(getString(getReconnectingSocketsAlertMessage()));
        }
    }

    protected void synchronizeReconnectingSocketsAlertVisibility() {
        AssistanceHudFragmentBinding binding = getBinding();
        if (binding != null) {
            binding.progressView.setVisibility(isReconnectingSocketsAlertVisible() ? View.VISIBLE : View.GONE);
        }
    }

    // Clears selection on every drawing-tool button, then selects the active tool's button if it
    // exists; the three alarm group tools have none, so they leave all cleared.
    protected void updateActiveDrawingToolSelection() {
        List<View> drawingTools = getDrawingTools();
        if (drawingTools != null) {
            for (View dt : drawingTools) {
                dt.setSelected(false);
            }
        }
        ImageButton selectedDrawingTool = optToolbarDrawingToolButton(getActiveDrawingTool());
        if (selectedDrawingTool != null) {
            selectedDrawingTool.setSelected(true);
        }
    }

    protected void updateBandwidthAlertVisibility() {
        AssistanceHudFragmentBinding binding = getBinding();
        if (binding != null) {
            binding.bandwidthAlertContainer.setVisibility(isBandwidthAlertVisible() ? View.VISIBLE : View.GONE);
        }
    }

    // E.g. bandwidth 42 on a 300 px wide bar gives 0.42 and a 126 px fill; 150 is clamped to 1.0
    // and a negative value to an empty fill.
    protected void updateBandwidthBar() {
        AssistanceHudFragmentBinding binding = getBinding();
        if (binding == null) {
            return;
        }
        int bandwidth = getBandwidth();
        float bandwidthPercentage = Math.max(Math.min(bandwidth, 100), 0) / 100f;
        int fullWidth = binding.bandwidthBar.fullArea.getWidth();
        View filledArea = binding.bandwidthBar.filledArea;
        ViewGroup.LayoutParams layoutParams = filledArea.getLayoutParams();
        layoutParams.width = Math.round(fullWidth * bandwidthPercentage);
        filledArea.setLayoutParams(layoutParams);
    }

    public void updateDurationLabel() {
        AssistanceHudFragmentBinding binding = getBinding();
        if (binding != null) {
            binding.timerLabel.setText(getDurationString());
        }
    }

    // Each update method builds a new list and passes it through the setter, which installs it
    // only when a view exists.
    protected void updateFloatingBottomWidgets() {
        setFloatingBottomWidgets(newFloatingBottomWidgets());
    }

    protected void updateFloatingTopWidgets() {
        setFloatingTopWidgets(newFloatingTopWidgets());
    }

    protected void updateFloatingWidgets() {
        updateFloatingBottomWidgets();
        updateFloatingTopWidgets();
    }

    // With WearML the button's voice label becomes the opposite action, mute while active and
    // unmute while muted, so the spoken command always toggles.
    protected void updateMicrophoneButtonState() {
        ImageButton microphoneButton = getWidgets().getMicrophoneButton().opt();
        if (microphoneButton == null) {
            return;
        }
        boolean microphoneActive = isMicrophoneActive();
        if (AppGlobals.SMARTGLASSES_WEARML_READY) {
            String microphoneCommand = getString(microphoneActive ?
                    R.string.voice_command_assistance_microphone_mute_realware :
                    R.string.voice_command_assistance_microphone_unmute_realware);
            AssistanceHUDWidgets.registerWearMLVoiceCommand(microphoneButton, microphoneCommand, WearML.OverlayOrientation.LEFT);
        }
        microphoneButton.setSelected(microphoneActive);
    }

    // The peer name is hidden while screen recording is active.
    protected void updatePeerNameLabel() {
        AssistanceHudFragmentBinding binding = getBinding();
        if (binding != null) {
            binding.peerNameLabel.setText(getPeerName());
            binding.peerNameLabel.setVisibility(isScreenRecordActive() ? View.GONE : View.VISIBLE);
        }
    }

    protected void updateScreenRecordButtonState() {
        ImageButton screenRecordButton = getWidgets().getScreenRecordButton().opt();
        if (screenRecordButton != null) {
            screenRecordButton.setSelected(isScreenRecordActive());
        }
    }

    protected void updateSpeechButtonState() {
        ImageButton speechButton = getWidgets().getSpeechButton().opt();
        if (speechButton != null) {
            speechButton.setSelected(isRecordingMessage());
        }
    }

    protected void updateTakePictureButtonState() {
        ImageButton takePictureButton = getWidgets().getTakePictureButton().opt();
        if (takePictureButton != null) {
            takePictureButton.setSelected(isTakingPicture());
        }
    }

    protected void updateToolbarLeftWidgets() {
        setToolbarLeftWidgets(newToolbarLeftWidgets());

    }

    protected void updateToolbarMiddleWidgets() {
        setToolbarMiddleWidgets(newToolbarMiddleWidgets());
    }

    protected void updateToolbarRightWidgets() {
        setToolbarRightWidgets(newToolbarRightWidgets());
    }

    // Left is built first, from the active tool as it stands before the middle pass may default it
    // to PENCIL or clear it; right depends only on the feature and flags.
    protected void updateToolbarWidgets() {
        updateToolbarLeftWidgets();
        updateToolbarMiddleWidgets();
        updateToolbarRightWidgets();
    }

    // With WearML the voice label offers switching off while the torch is on and on while it is
    // off.
    protected void updateTorchButtonState() {
        ImageButton torchButton = getWidgets().getTorchButton().opt();
        if (torchButton == null) {
            return;
        }
        boolean torchActive = isTorchActive();
        if (AppGlobals.SMARTGLASSES_WEARML_READY) {
            String torchCommand = getString(torchActive ?
                    R.string.voice_command_assistance_torch_off :
                    R.string.voice_command_assistance_torch_on);
            AssistanceHUDWidgets.registerWearMLVoiceCommand(torchButton, torchCommand, WearML.OverlayOrientation.TOP);
        }
        torchButton.setSelected(torchActive);
    }

    // Runs before any view exists: the click listener must be set before widgets are built, and
    // receivers need only a context.
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AssistanceHUDWidgets widgets = getWidgets();
        widgets.setDefaultButtonOnClickListener(this);
        prepareBroadcastReceivers();
    }

    // The base class's view result is discarded; this layout's binding root is returned and the
    // binding kept for later updates.
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        AssistanceHudFragmentBinding binding = DataBindingUtil.inflate(inflater, R.layout.assistance_hud_fragment, container, false);
        setBinding(binding);
        return binding.getRoot();
    }

    // Clearing the binding first turns every later binding update into a no-op after the view is
    // gone.
    @Override
    public void onDestroyView() {
        setBinding(null);
        super.onDestroyView();
    }

    // Receivers registered in onCreate are removed here, in the matching lifecycle step.
    @Override
    public void onDestroy() {
        destroyBroadcastReceivers();
        super.onDestroy();
    }

    // Applies the reconnect alert message and visibility that may have changed while not resumed.
    @Override
    public void onResume() {
        super.onResume();
        synchronizeReconnectingSocketsAlertMessage();
        synchronizeReconnectingSocketsAlertVisibility();
    }

    // The temporary speech file is deleted each time the fragment stops.
    @Override
    public void onStop() {
        super.onStop();
        cleanupSpeechFile();
    }

    // Button for the group that contains the active tool, shown in the left toolbar; e.g.
    // ALARM_CIRCLE_GLOVES gives the alarm circles button and ALARM_CIRCLES the alarms button.
    // Top-level tools give null, so the feature button is used instead.
    protected View getToolbarActiveDrawingToolGroupButton(Context context) {
        DrawingTool activeDrawingTool = getActiveDrawingTool();
        if (activeDrawingTool == null) {
            return null;
        }
        AssistanceHUDWidgets assistanceHUDWidgets = getWidgets();
        switch (activeDrawingTool) {
            case SHAPES_OVAL:
            case SHAPES_QUESTION_MARK:
            case SHAPES_DIGIT_MARK:
            case SHAPES_RECT:
            case SHAPES_V:
            case SHAPES_X: {
                return assistanceHUDWidgets.getDrawingToolShapesButton().get(context);
            }
            case ARROW_SPINNING_CLOCKWISE:
            case ARROW_SPINNING_COUNTERCLOCKWISE:
            case ARROW_STRAIGHT: {
                return assistanceHUDWidgets.getDrawingToolArrowsButton().get(context);
            }
            case ALARM_CIRCLES:
            case ALARM_RECTS:
            case ALARM_TRIANGLES: {
                return assistanceHUDWidgets.getDrawingToolAlarmsButton().get(context);
            }
            case ALARM_CIRCLE_BOOTS:
            case ALARM_CIRCLE_EAR_PROTECTION:
            case ALARM_CIRCLE_EYE_PROTECTION:
            case ALARM_CIRCLE_GLOVES: {
                return assistanceHUDWidgets.getDrawingToolAlarmCirclesButton().get(context);
            }
            case ALARM_TRIANGLE_DANGER_1:
            case ALARM_TRIANGLE_DANGER_2:
            case ALARM_TRIANGLE_FALLING:
            case ALARM_TRIANGLE_FLAMMABLE:
            case ALARM_TRIANGLE_HIGH_VOLTAGE:
            case ALARM_TRIANGLE_HOT_SURFACE:
            case ALARM_TRIANGLE_TRIPPING: {
                return assistanceHUDWidgets.getDrawingToolAlarmTrianglesButton().get(context);
            }
            case ALARM_RECT_HARMFUL:
            case ALARM_RECT_TOXIC: {
                return assistanceHUDWidgets.getDrawingToolAlarmRectsButton().get(context);
            }
            case PENCIL:
            case BLINK:
            case META_ZOOM:
            case TEXT: {
                return null;
            }
        }
        return null;
    }

    // Uses opt so only already built buttons are returned; group tools fall to the default and
    // give null.
    protected ImageButton optToolbarDrawingToolButton(DrawingTool drawingTool) {
        if (drawingTool == null) {
            return null;
        }
        AssistanceHUDWidgets assistanceHUDWidgets = getWidgets();
        switch (drawingTool) {
            case PENCIL: {
                return assistanceHUDWidgets.getDrawingToolPencilButton().opt();
            }
            case SHAPES_OVAL: {
                return assistanceHUDWidgets.getDrawingToolShapeOvalButton().opt();
            }
            case SHAPES_QUESTION_MARK: {
                return assistanceHUDWidgets.getDrawingToolShapeQuestionMarkButton().opt();
            }
            case SHAPES_DIGIT_MARK: {
                return assistanceHUDWidgets.getDrawingToolShapeDigitMarkButton().opt();
            }
            case SHAPES_RECT: {
                return assistanceHUDWidgets.getDrawingToolShapeRectButton().opt();
            }
            case SHAPES_V: {
                return assistanceHUDWidgets.getDrawingToolShapeVButton().opt();
            }
            case SHAPES_X: {
                return assistanceHUDWidgets.getDrawingToolShapeXButton().opt();
            }
            case ALARM_CIRCLE_EAR_PROTECTION: {
                return assistanceHUDWidgets.getDrawingToolAlarmCircleEarProtectionButton().opt();
            }
            case ALARM_CIRCLE_EYE_PROTECTION: {
                return assistanceHUDWidgets.getDrawingToolAlarmCircleEyeProtectionButton().opt();
            }
            case ALARM_CIRCLE_BOOTS: {
                return assistanceHUDWidgets.getDrawingToolAlarmCircleBootsButton().opt();
            }
            case ALARM_CIRCLE_GLOVES: {
                return assistanceHUDWidgets.getDrawingToolAlarmCircleGlovesButton().opt();
            }
            case ALARM_TRIANGLE_DANGER_1: {
                return assistanceHUDWidgets.getDrawingToolAlarmTriangleDanger1Button().opt();
            }
            case ALARM_TRIANGLE_DANGER_2: {
                return assistanceHUDWidgets.getDrawingToolAlarmTriangleDanger2Button().opt();
            }
            case ALARM_TRIANGLE_FALLING: {
                return assistanceHUDWidgets.getDrawingToolAlarmTriangleFallingButton().opt();
            }
            case ALARM_TRIANGLE_FLAMMABLE: {
                return assistanceHUDWidgets.getDrawingToolAlarmTriangleFlammableButton().opt();
            }
            case ALARM_TRIANGLE_HIGH_VOLTAGE: {
                return assistanceHUDWidgets.getDrawingToolAlarmTriangleHighVoltageButton().opt();
            }
            case ALARM_TRIANGLE_HOT_SURFACE: {
                return assistanceHUDWidgets.getDrawingToolAlarmTriangleHotSurfaceButton().opt();
            }
            case ALARM_TRIANGLE_TRIPPING: {
                return assistanceHUDWidgets.getDrawingToolAlarmTriangleTrippingButton().opt();
            }
            case ALARM_RECT_HARMFUL: {
                return assistanceHUDWidgets.getDrawingToolAlarmRectHarmfulButton().opt();
            }
            case ALARM_RECT_TOXIC: {
                return assistanceHUDWidgets.getDrawingToolAlarmRectToxicButton().opt();
            }
            case ARROW_SPINNING_CLOCKWISE: {
                return assistanceHUDWidgets.getDrawingToolArrowSpinningClockwiseButton().opt();
            }
            case ARROW_SPINNING_COUNTERCLOCKWISE: {
                return assistanceHUDWidgets.getDrawingToolArrowSpinningCounterclockwiseButton().opt();
            }
            case ARROW_STRAIGHT: {
                return assistanceHUDWidgets.getDrawingToolArrowStraightButton().opt();
            }
            case META_ZOOM: {
                return assistanceHUDWidgets.getZoomButton().opt();
            }
            case TEXT: {
                return assistanceHUDWidgets.getDrawingToolTextButton().opt();
            }
            case BLINK: {
                return assistanceHUDWidgets.getDrawingToolBlinkButton().opt();
            }
            default: {
                return null;
            }
        }
    }

    // Registers the command under two prefixed forms, both running the same block. The fragment is
    // held weakly, so a command spoken after it is gone does nothing.
    protected void registerVoiceCommand(VoiceCommandDispatcher dispatcher, String command, Blocks.BlockWithObject<AssistanceHUDFragment> block) {
        final WeakReference<AssistanceHUDFragment> weakThis = new WeakReference<>(this);
        Blocks.Block dispatchCommand = () -> {
            AssistanceHUDFragment strongThis = weakThis.get();
            if (strongThis != null) {
                block.execute(strongThis);
            }
        };
        Locale locale = Locale.getDefault();
        dispatcher.registerCommand(String.format(locale, "Acty %s", command), dispatchCommand);
        dispatcher.registerCommand(String.format(locale, "Iristick %s", command), dispatchCommand);
    }

    // Compares the tapped view by identity with each built button; buttons not built yet give null
    // from opt and never match.
    @Override
    public void onClick(View view) {
        AssistanceHUDWidgets widgets = getWidgets();
        if (view == widgets.getAugmentedRealityButton().opt()) {
            toggleFeature(Feature.AUGMENTED_REALITY);
        } else if (view == widgets.getCameraButton().opt()) {
            notifyDelegateSwitchCamera();
        } else if (view == widgets.getCancelButton().opt()) {
            cancelFeatureOrDrawingTool();
        } else if (view == widgets.getChatMessageButton().opt()) {
            presentChatMessageDialog();
        } else if (view == widgets.getDrawingToolAlarmCircleBootsButton().opt()) {
            setActiveDrawingTool(DrawingTool.ALARM_CIRCLE_BOOTS);
        } else if (view == widgets.getDrawingToolAlarmCircleEarProtectionButton().opt()) {
            setActiveDrawingTool(DrawingTool.ALARM_CIRCLE_EAR_PROTECTION);
        } else if (view == widgets.getDrawingToolAlarmCircleEyeProtectionButton().opt()) {
            setActiveDrawingTool(DrawingTool.ALARM_CIRCLE_EYE_PROTECTION);
        } else if (view == widgets.getDrawingToolAlarmCircleGlovesButton().opt()) {
            setActiveDrawingTool(DrawingTool.ALARM_CIRCLE_GLOVES);
        } else if (view == widgets.getDrawingToolAlarmCirclesButton().opt()) {
            // Opening the circles group selects ear protection unless a circle sub-tool is already
            // active, which is kept; tapping while a circle sub-tool is active returns to
            // ALARM_CIRCLES via cancel.
            DrawingTool drawingTool = DrawingTool.ALARM_CIRCLE_EAR_PROTECTION;
            DrawingTool activeDrawingTool = getActiveDrawingTool();
            if (activeDrawingTool != null) {
                switch (activeDrawingTool) {
                    case ALARM_CIRCLE_BOOTS:
                    case ALARM_CIRCLE_EAR_PROTECTION:
                    case ALARM_CIRCLE_EYE_PROTECTION:
                    case ALARM_CIRCLE_GLOVES: {
                        drawingTool = activeDrawingTool;
                        break;
                    }
                }
            }
            toggleDrawingTool(drawingTool);
        } else if (view == widgets.getDrawingToolAlarmRectHarmfulButton().opt()) {
            setActiveDrawingTool(DrawingTool.ALARM_RECT_HARMFUL);
        } else if (view == widgets.getDrawingToolAlarmRectsButton().opt()) {
            // Rect group default is toxic; an active harmful or toxic tool is kept, so a second
            // tap steps back to ALARM_RECTS.
            DrawingTool drawingTool = DrawingTool.ALARM_RECT_TOXIC;
            DrawingTool activeDrawingTool = getActiveDrawingTool();
            if (activeDrawingTool != null) {
                switch (activeDrawingTool) {
                    case ALARM_RECT_HARMFUL:
                    case ALARM_RECT_TOXIC: {
                        drawingTool = activeDrawingTool;
                        break;
                    }
                }
            }
            toggleDrawingTool(drawingTool);
        } else if (view == widgets.getDrawingToolAlarmRectToxicButton().opt()) {
            setActiveDrawingTool(DrawingTool.ALARM_RECT_TOXIC);
        } else if (view == widgets.getDrawingToolAlarmsButton().opt()) {
            // Alarms defaults to ALARM_TRIANGLES but keeps a group tool that is already active;
            // tapping again steps back to PENCIL.
            DrawingTool drawingTool = DrawingTool.ALARM_TRIANGLES;
            DrawingTool activeDrawingTool = getActiveDrawingTool();
            if (activeDrawingTool != null) {
                switch (activeDrawingTool) {
                    case ALARM_CIRCLES:
                    case ALARM_RECTS:
                    case ALARM_TRIANGLES: {
                        drawingTool = activeDrawingTool;
                        break;
                    }
                }
            }
            toggleDrawingTool(drawingTool);
        } else if (view == widgets.getDrawingToolAlarmTriangleDanger1Button().opt()) {
            setActiveDrawingTool(DrawingTool.ALARM_TRIANGLE_DANGER_1);
        } else if (view == widgets.getDrawingToolAlarmTriangleDanger2Button().opt()) {
            setActiveDrawingTool(DrawingTool.ALARM_TRIANGLE_DANGER_2);
        } else if (view == widgets.getDrawingToolAlarmTriangleFallingButton().opt()) {
            setActiveDrawingTool(DrawingTool.ALARM_TRIANGLE_FALLING);
        } else if (view == widgets.getDrawingToolAlarmTriangleFlammableButton().opt()) {
            setActiveDrawingTool(DrawingTool.ALARM_TRIANGLE_FLAMMABLE);
        } else if (view == widgets.getDrawingToolAlarmTriangleHighVoltageButton().opt()) {
            setActiveDrawingTool(DrawingTool.ALARM_TRIANGLE_HIGH_VOLTAGE);
        } else if (view == widgets.getDrawingToolAlarmTriangleHotSurfaceButton().opt()) {
            setActiveDrawingTool(DrawingTool.ALARM_TRIANGLE_HOT_SURFACE);
        } else if (view == widgets.getDrawingToolAlarmTrianglesButton().opt()) {
            // Triangle group default is the second danger tool; any active triangle sub-tool is
            // kept, so tapping again returns to ALARM_TRIANGLES.
            DrawingTool drawingTool = DrawingTool.ALARM_TRIANGLE_DANGER_2;
            DrawingTool activeDrawingTool = getActiveDrawingTool();
            if (activeDrawingTool != null) {
                switch (activeDrawingTool) {
                    case ALARM_TRIANGLE_DANGER_1:
                    case ALARM_TRIANGLE_DANGER_2:
                    case ALARM_TRIANGLE_FALLING:
                    case ALARM_TRIANGLE_FLAMMABLE:
                    case ALARM_TRIANGLE_HIGH_VOLTAGE:
                    case ALARM_TRIANGLE_HOT_SURFACE:
                    case ALARM_TRIANGLE_TRIPPING: {
                        drawingTool = activeDrawingTool;
                        break;
                    }
                }
            }
            toggleDrawingTool(drawingTool);
        } else if (view == widgets.getDrawingToolAlarmTriangleTrippingButton().opt()) {
            setActiveDrawingTool(DrawingTool.ALARM_TRIANGLE_TRIPPING);
        } else if (view == widgets.getDrawingToolArrowsButton().opt()) {
            // Arrows default to straight unless an arrow tool is active, in which case tapping
            // steps back to PENCIL.
            DrawingTool drawingTool = DrawingTool.ARROW_STRAIGHT;
            DrawingTool activeDrawingTool = getActiveDrawingTool();
            if (activeDrawingTool != null) {
                switch (activeDrawingTool) {
                    case ARROW_SPINNING_CLOCKWISE:
                    case ARROW_SPINNING_COUNTERCLOCKWISE:
                    case ARROW_STRAIGHT: {
                        drawingTool = activeDrawingTool;
                        break;
                    }
                }
            }
            toggleDrawingTool(drawingTool);
        } else if (view == widgets.getDrawingToolArrowSpinningClockwiseButton().opt()) {
            setActiveDrawingTool(DrawingTool.ARROW_SPINNING_CLOCKWISE);
        } else if (view == widgets.getDrawingToolArrowSpinningCounterclockwiseButton().opt()) {
            setActiveDrawingTool(DrawingTool.ARROW_SPINNING_COUNTERCLOCKWISE);
        } else if (view == widgets.getDrawingToolArrowStraightButton().opt()) {
            setActiveDrawingTool(DrawingTool.ARROW_STRAIGHT);
        } else if (view == widgets.getDrawingToolBlinkButton().opt()) {
            setActiveDrawingTool(DrawingTool.BLINK);
        } else if (view == widgets.getDrawingToolPencilButton().opt()) {
            setActiveDrawingTool(DrawingTool.PENCIL);
        } else if (view == widgets.getDrawingToolShapeOvalButton().opt()) {
            setActiveDrawingTool(DrawingTool.SHAPES_OVAL);
        } else if (view == widgets.getDrawingToolShapeQuestionMarkButton().opt()) {
            setActiveDrawingTool(DrawingTool.SHAPES_QUESTION_MARK);
        } else if (view == widgets.getDrawingToolShapeRectButton().opt()) {
            setActiveDrawingTool(DrawingTool.SHAPES_RECT);
        }
        if (view == widgets.getDrawingToolShapeDigitMarkButton().opt()) {
            setActiveDrawingTool(DrawingTool.SHAPES_DIGIT_MARK);
        } else if (view == widgets.getDrawingToolShapeVButton().opt()) {
            setActiveDrawingTool(DrawingTool.SHAPES_V);
        } else if (view == widgets.getDrawingToolShapeXButton().opt()) {
            setActiveDrawingTool(DrawingTool.SHAPES_X);
        } else if (view == widgets.getDrawingToolShapesButton().opt()) {
            // Shapes default to the rectangle unless a shape is already active, in which case
            // tapping steps back to PENCIL.
            DrawingTool drawingTool = DrawingTool.SHAPES_RECT;
            DrawingTool activeDrawingTool = getActiveDrawingTool();
            if (activeDrawingTool != null) {
                switch (activeDrawingTool) {
                    case SHAPES_OVAL:
                    case SHAPES_QUESTION_MARK:
                    case SHAPES_DIGIT_MARK:
                    case SHAPES_RECT:
                    case SHAPES_V:
                    case SHAPES_X: {
                        drawingTool = activeDrawingTool;
                        break;
                    }
                }
            }
            toggleDrawingTool(drawingTool);
        } else if (view == widgets.getDrawingToolTextButton().opt()) {
            setActiveDrawingTool(DrawingTool.TEXT);
        } else if (view == widgets.getMicrophoneButton().opt()) {
            setMicrophoneActive(!isMicrophoneActive());

        } else if (view == widgets.getPhotoSharingButton().opt()) {
            toggleFeature(Feature.PHOTO_SHARING);
        } else if (view == widgets.getRecycleBinButton().opt()) {
            notifyDelegateClearShapes();
        } else if (view == widgets.getTakePictureButton().opt()) {
            notifyDelegateTakePicture();
        } else if (view == widgets.getTorchButton().opt()) {
            toggleTorch();
        } else if (view == widgets.getScreenRecordButton().opt()) {
            setScreenRecordActive(!isScreenRecordActive());
        } else if (view == widgets.getSpeechButton().opt()) {
            toggleSpeechRecorder();

        } else if (view == widgets.getStopButton().opt()) {
            notifyDelegateStopAssistance();
        } else if (view == widgets.getUndoButton().opt()) {
            notifyDelegateUndoLastShape();
        } else if (view == widgets.getZoomButton().opt()) {
            setActiveDrawingTool(DrawingTool.META_ZOOM);
        }
    }

    // Always true, so the base class sets up voice commands for this fragment.
    @Override
    protected boolean isVoiceCommandDispatcherNeeded() {
        return true;
    }

    // Implemented by the owner of the call; every method gets the fragment as its source.
    // getActiveFeature is the only source of feature state, the dialog methods show or close
    // speech translation UI, and toggleSpeechRecord starts or stops speech capture.
    public interface Delegate {
        void closeTranslatingDialog(AssistanceHUDFragment assistanceHUDFragment);
        Feature getActiveFeature(AssistanceHUDFragment assistanceHUDFragment);

        void onClearShapes(AssistanceHUDFragment assistanceHUDFragment);

        void onSendChatMessage(AssistanceHUDFragment assistanceHUDFragment, String message);

        void onStopAssistance(AssistanceHUDFragment assistanceHUDFragment);

        void onSwitchCamera(AssistanceHUDFragment assistanceHUDFragment);

        void onTakePicture(AssistanceHUDFragment assistanceHUDFragment);

        /**
         * isActive is true only from toggleFeature starting a feature, and false when
         * cancelFeatureOrDrawingTool steps out of one.
         */
        void onToggleFeature(AssistanceHUDFragment assistanceHUDFragment, Feature feature, boolean isActive);

        void onToggleTorch(AssistanceHUDFragment assistanceHUDFragment, boolean isActive);

        void onUndoLastShape(AssistanceHUDFragment assistanceHUDFragment);

        void showRecognizedDialog(AssistanceHUDFragment assistanceHUDFragment, String title, String sourceText, OldChatMessageTranslation translation, boolean flag);

        void showTranslatingDialog(AssistanceHUDFragment assistanceHUDFragment,String message);

        void toggleSpeechRecord(AssistanceHUDFragment assistanceHUDFragment);
    }

    // Observers get the new and old value after each change of the drawing tool, bandwidth,
    // microphone, screen recording or picture taking; recording and torch changes are not
    // reported.
    public interface Observer {
        void onActiveDrawingToolValueChanged(AssistanceHUDFragment assistanceHUDFragment, DrawingTool newValue, DrawingTool oldValue);

        void onBandwidthValueChanged(AssistanceHUDFragment assistanceHUDFragment, int newValue, int oldValue);

        void onMicrophoneActiveValueChanged(AssistanceHUDFragment assistanceHUDFragment, boolean newValue, boolean oldValue);

        void onScreenRecordActiveValueChanged(AssistanceHUDFragment assistanceHUDFragment, boolean newValue, boolean oldValue);

        void onTakingPictureValueChanged(AssistanceHUDFragment assistanceHUDFragment, boolean newValue, boolean oldValue);
    }
}
