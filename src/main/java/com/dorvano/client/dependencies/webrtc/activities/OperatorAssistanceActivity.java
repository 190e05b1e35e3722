/*
 * Runs the operator side of a live video assistance session on the WebRTC stack. readIntentExtras
 * parses the assistance from the launching intent and builds the RTC client, and the signalling
 * callbacks then drive offer/answer, ICE and statistics, each posted to the UI thread. Screen
 * recording needs a license check, and when it stops a chained background pipeline uploads the
 * video and audio tracks and then downloads the merged file. Meetings tear the RTC connection down
 * and rebuild it when signalling reports CLOSED during a transition. Board shapes drawn while
 * augmented reality is active are remapped to the client's frame coordinates, and disconnect hands
 * session details back to the caller through the result intent.
 */
package com.dorvano.client.dependencies.webrtc.activities;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.dorvano.assistance.MeetingHandler;
import com.dorvano.assistance.MeetingHolder;
import com.dorvano.client.R;
import com.dorvano.client.application.AppGlobals;
import com.dorvano.client.application.AppPermissions;
import com.dorvano.client.core.OperatorIncomingChatMessageHandler;
import com.dorvano.client.dependencies.webrtc.AssistanceCapabilities;
import com.dorvano.client.dependencies.webrtc.AssistanceProtocolHandler;
import com.dorvano.client.dependencies.webrtc.BandwidthParameters;
import com.dorvano.client.dependencies.webrtc.PeerConnectionClient;
import com.dorvano.client.dependencies.webrtc.data.Feature;
import com.dorvano.client.dependencies.webrtc.data.shapes.ArrowShape;
import com.dorvano.client.dependencies.webrtc.data.shapes.BlinkShape;
import com.dorvano.client.dependencies.webrtc.data.shapes.ImageShape;
import com.dorvano.client.dependencies.webrtc.data.shapes.LineShape;
import com.dorvano.client.dependencies.webrtc.data.shapes.MarkerShape;
import com.dorvano.client.dependencies.webrtc.data.shapes.OvalShape;
import com.dorvano.client.dependencies.webrtc.data.shapes.PointShape;
import com.dorvano.client.dependencies.webrtc.data.shapes.RectShape;
import com.dorvano.client.dependencies.webrtc.data.shapes.Shape;
import com.dorvano.client.dependencies.webrtc.data.shapes.TextShape;
import com.dorvano.client.dependencies.webrtc.data.shapes.old.Size;
import com.dorvano.client.dependencies.webrtc.fragments.AssistanceHUDFragment;
import com.dorvano.client.dependencies.webrtc.fragments.OperatorAssistanceHUDFragment;
import com.dorvano.client.dependencies.webrtc.util.BandwidthIndicator;
import com.dorvano.client.dependencies.webrtc.util.LooperExecutor;
import com.dorvano.client.dependencies.webrtc.util.OnCallEvents;
import com.dorvano.client.dependencies.webrtc.views.BoardView;
import com.dorvano.client.dependencies.zxing.BarCodeScannerFragment;
import com.dorvano.core.errors.ErrorCode;
import com.dorvano.core.errors.ErrorFactory;
import com.dorvano.client.layout.activities.ImageGalleryActivity;
import com.dorvano.client.layout.dialogs.DialogManager;
import com.dorvano.client.screen_record.screenrecordingsample.ScreenRecorder;
import com.dorvano.client.utilities.ActyRTCClient;
import com.dorvano.client.utilities.AppRTCClient;
import com.dorvano.client.video.InputManager;
import com.dorvano.core.managers.OperatorCoreManager;
import com.dorvano.core.utilities.MessageHandler;
import com.dorvano.data.Assistance;
import com.dorvano.data.AssistanceConfiguration;
import com.dorvano.data.ChatChannel;
import com.dorvano.data.ChatO2OMessage;
import com.dorvano.data.ChatRoomCustomerUpdate;
import com.dorvano.data.ChatRoomMessage;
import com.dorvano.data.ChatRoomMessageUpdate;
import com.dorvano.data.Expert;
import com.dorvano.data.QueuedCustomer;
import com.dorvano.data.RemoteCommandPicture;
import com.dorvano.data.WaitingMessage;
import com.dorvano.data.old.OldChatMessage;
import com.dorvano.data.old.OldOperator;
import com.dorvano.logs.Logger;
import com.dorvano.persistence.GalleryStore;
import com.dorvano.persistence.PersistenceManager;
import com.dorvano.utilities.Handlers;
import com.dorvano.utilities.JSON;
import com.google.zxing.Result;
import com.jackfelle.jfkit.core.operations.AsynchronousBlockOperation;
import com.jackfelle.jfkit.core.operations.BlockOperation;
import com.jackfelle.jfkit.core.operations.Operation;
import com.jackfelle.jfkit.core.operations.OperationQueue;
import com.jackfelle.jfkit.data.Blocks;
import com.jackfelle.jfkit.data.Geometry;
import com.jackfelle.jfkit.data.Hook;
import com.jackfelle.jfkit.data.Image;
import com.jackfelle.jfkit.data.Strings;
import com.jackfelle.jfkit.layout.Dialogs;
import com.jackfelle.jfkit.layout.Views;
import com.jackfelle.jfkit.utilities.Utilities;
import com.serenegiant.dialog.MessageDialogFragment;
import com.serenegiant.utils.PermissionCheck;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.IceCandidate;
import org.webrtc.PeerConnection;
import org.webrtc.SessionDescription;
import org.webrtc.StatsReport;
import org.webrtc.SurfaceViewRenderer;

/**
 * Operator-side assistance screen: it is the HUD delegate, the call-event sink for the RTC client
 * and an observer of the shared OperatorCoreManager, and it layers operator-only behaviour on the
 * shared AssistanceActivity base.
 */
public class OperatorAssistanceActivity
    extends AssistanceActivity<OperatorCoreManager>
    implements OperatorAssistanceHUDFragment.Delegate, OnCallEvents,
        OperatorCoreManager.Observer {
    
    /**
     * Assistance data object.
     */
    private Assistance _assistance;
    /**
     * Reads under the instance lock so a thread sees the assistance set by another thread through
     * setAssistance.
     */
    public Assistance getAssistance() {
        synchronized (this) {
            return _assistance;
        }
    }
    /**
     * Ignores a call that passes the instance already held, so the chat handler and the HUD are
     * touched only on a real change; a null value is stored and forwarded like any other.
     */
    public void setAssistance(Assistance assistance) {
        synchronized (this) {
            if (_assistance == assistance) {
                return;
            }
            
            _assistance = assistance;
            
            /* update chat handler */
            final OperatorIncomingChatMessageHandler handler;

            // The incoming chat handler is a process-wide singleton, so switching assistance here
            // also changes which assistance that handler serves for the whole app.
            handler = OperatorIncomingChatMessageHandler.getSharedInstance();
            handler.setAssistance(assistance);
        }
    
        // The label refresh runs after the lock is released and only once the content view exists,
        // because updatePeerName needs the HUD fragment created in onContentViewSet.
        runOnUiThread(() -> {
            if (isContentViewSet()) {
                updatePeerName();
            }
        });
    }
    
    /**
     * Three-state license cache: null means the plans have not been fetched yet, false means
     * recording is refused, and true means it is allowed. startScreenRecordingIfEnabled reads it
     * to skip the network call once the answer is known.
     */
    private Boolean _screenRecordEnabledByLicense;

    protected Boolean isScreenRecordEnabledByLicense() {
        return _screenRecordEnabledByLicense;
    }

    protected void setScreenRecordEnabledByLicense(final Boolean screenRecordEnabledByLicense) {
        synchronized (this) {
            _screenRecordEnabledByLicense = screenRecordEnabledByLicense;
        }
    }
    
    /**
     * Created in onCreate by prepareScreenRecording and fed every lifecycle, permission and
     * activity-result callback the recorder needs.
     */
    private ScreenRecorder _screenRecorder;
    
    protected ScreenRecorder getScreenRecorder() {
        return _screenRecorder;
    }
    
    protected void setScreenRecorder(final ScreenRecorder screenRecorder) {
        _screenRecorder = screenRecorder;
    }

    /**
     * Checks if the current assistance is held with a customer who uses ACTY Client Web.
     * @return {@code true} if the assistance is held with a customer using ACTY Client Web,
     * {@code false} otherwise.
     */
    private boolean isCustomerUsingClientWeb() {
        final AssistanceConfiguration configuration = getConfiguration();
    
        // Returns false when no configuration has arrived yet, so until then the session is
        // treated as a native client.
        return (configuration != null && Utilities.areObjectsEqual(configuration.operatingSystemType, "Web"));
    }
    
    @Override
    protected void setLocalBandwidthState(final AssistanceProtocolHandler.BandwidthState bandwidthState) {
        // The operator mirrors its own measured bandwidth state into the remote state as well, so
        // both sides of the indicator show the locally measured value.
        super.setLocalBandwidthState(bandwidthState);
    
        setRemoteBandwidthState(bandwidthState);
    }
    
    @Override
    protected OperatorAssistanceHUDFragment getHUDFragment() {
        // Narrows the base class's HUD fragment to the operator type; callers in this class
        // null-check the result before using it.
        return Utilities.filterByType(super.getHUDFragment(), OperatorAssistanceHUDFragment.class);
    }
    
    @Override
    protected int getSupportedInterfaceOrientations() {
        // Picks one of two orientation values depending on whether the customer is on the web
        // client; with no configuration the second value is returned.
        return isCustomerUsingClientWeb() ? 13 : 11;
    }
    
    @Override
    protected void setDockedPreview(final View dockedPreview) {
        // Board view visibility follows the docked view. Drawing is available only while the
        // remote video fills the docked container, and any other docked view hides the board.
        super.setDockedPreview(dockedPreview);
        
        /*
         * Shows the board view only when remote video preview is shown, i.e. it's used
         * as docked view container.
         */
        setBoardViewHidden(dockedPreview != getRemotePreview());
    }
    
    /**
     * Static, so the cached colour is shared by every instance of this activity; disconnect clears
     * it so the next assistance recomputes it from its own drawColor.
     */
    private static Integer _defaultLocalShapeColor;
    
    private void clearDefaultLocalShapeColor() {
        synchronized (this) { _defaultLocalShapeColor = null; }
    }
    
    @Override
    protected Integer getDefaultLocalShapeColor() {
        // Computed lazily. The assistance's drawColor is tried first and the red resource colour
        // second, and the result is cached even when it is null.
        synchronized (this) {
            Integer l_defaultLocalShapeColor = _defaultLocalShapeColor;
            
            if (l_defaultLocalShapeColor == null) {
                /*
                 * If assistance has a color assigned then it's used as default local shape color.
                 *
                 * Otherwise the default red color is used as last resort.
                 */
                Assistance assistance = getAssistance();
                
                if (assistance != null) {
                    l_defaultLocalShapeColor = assistance.drawColor;
                }
                
                if (l_defaultLocalShapeColor == null) {
                    Resources resources = getResources();
                    
                    if (resources != null) {
                        l_defaultLocalShapeColor = ResourcesCompat.getColor(resources, R.color.ActyRed, null);
                    }
                }
                
                _defaultLocalShapeColor = l_defaultLocalShapeColor;
            }
            
            return l_defaultLocalShapeColor;
        }
    }
    
    private static Integer _defaultRemoteShapeColor;
    
    @Override
    protected Integer getDefaultRemoteShapeColor() {
        // First read without the lock for the common case where the green colour is already
        // cached; the second read inside the lock covers a concurrent first load.
        Integer l_defaultRemoteShapeColor = _defaultRemoteShapeColor;
        
        if (l_defaultRemoteShapeColor != null) {
            /* cached color, green. */
            return l_defaultRemoteShapeColor;
        }
        
        synchronized (this) {
            /* Refreshes value in case it has been changed by a concurrent task. */
            l_defaultRemoteShapeColor = _defaultRemoteShapeColor;
            
            if (l_defaultRemoteShapeColor != null) {
                /* cached color, green. */
                return l_defaultRemoteShapeColor;
            }
            
            /* Green color loaded from resources. */
            Resources resources = getResources();
            
            // Nothing is cached when resources are unavailable, so the next call tries to load the
            // colour again.
            if (resources == null) {
                return null;
            }
            
            l_defaultRemoteShapeColor = ResourcesCompat.getColor(resources, R.color.ActyGreen, null);
            
            _defaultRemoteShapeColor = l_defaultRemoteShapeColor;
            
            return l_defaultRemoteShapeColor;
        }
    }
    
    @Override
    protected void connectRTCClient() {
        // The base work runs first; the client connects only when an RTC client, an assistance and
        // a configuration all exist, and any missing one makes this a silent no-op.
        super.connectRTCClient();
        
        final AppRTCClient rtcClient = getRTCClient();
        
        if (rtcClient == null) {
            return;
        }
    
        final Assistance assistance = getAssistance();
    
        if (assistance == null) {
            return;
        }
    
        final AssistanceConfiguration configuration = getConfiguration();
    
        if (configuration != null) {
            rtcClient.connect(configuration, true);
        }
    }
    
    @Override
    protected void synchronizeCapabilities() {
        super.synchronizeCapabilities();
    
        // HUD buttons are rewired on the UI thread each time capabilities are synchronised, since
        // the result depends on what the connected client reported.
        runOnUiThread(() -> {
            final OperatorAssistanceHUDFragment hudFragment = getHUDFragment();
        
            if (hudFragment == null) {
                return;
            }
        
            /*
             * Updates supported buttons based on applied settings and
             * connected client capabilities.
             */
        
            final AssistanceCapabilities capabilities = getCapabilities();
        
            // An unreported augmented-reality capability defaults to false, so the button stays
            // hidden until the client confirms support.
            hudFragment.setAugmentedRealityFeatureButtonHidden(
                !Utilities.replaceIfNull(capabilities.getRemoteCapability(AssistanceCapabilities.Capability.AUGMENTED_REALITY_SUPPORTED), false)
            );
        
            hudFragment.setFreezeFeatureButtonHidden(isCustomerUsingClientWeb());
            hudFragment.setPauseButtonHidden(
                !Utilities.replaceIfNull(capabilities.getRemoteCapability(AssistanceCapabilities.Capability.PAUSE_SUPPORTED), false)
            );
        
            // Switch camera is hidden in smart-glasses mode or when the client explicitly reports
            // no support; a missing value defaults to true and leaves the button visible.
            hudFragment.setSwitchCameraButtonHidden(AppGlobals.SMARTGLASSES_MODE_ACTIVE || !Utilities.replaceIfNull(
                capabilities.getRemoteCapability(AssistanceCapabilities.Capability.SWITCH_CAMERA_COMMAND_SUPPORTED), true)
            );
        
            // Take picture is shown only when the client explicitly reports privacy as not denied;
            // a missing value defaults to true and hides it.
            hudFragment.setTakePictureButtonHidden(Utilities.replaceIfNull(
                capabilities.getRemoteCapability(AssistanceCapabilities.Capability.PRIVACY_DENIED), true)
            );
        });
    }
    
    @Override
    public void onMessageDialogResult(final MessageDialogFragment dialog,
                                      final int requestCode, final String[] permissions, final boolean result) {
        super.onMessageDialogResult(dialog, requestCode, permissions, result);
        
        final ScreenRecorder screenRecorder = getScreenRecorder();
        
        if (screenRecorder == null) {
            return;
        }
        
        // The recorder is told each permission's current grant state, read afresh from the system
        // rather than from the dialog result flag.
        for (final String permission : permissions) {
            screenRecorder.checkPermissionResult(requestCode, permission,
                PermissionCheck.hasPermission(this, permission));
        }
    }
    
    /**
     * Any missing session ID, peer connection, operator credential or audio file ends the upload
     * silently, before the start toast is shown.
     */
    private void uploadScreenRecordingFile(final String screenFilePath) {
        final String assistanceID = getAssistanceID();
        
        if (Strings.isNullOrEmptyString(assistanceID)) {
            return;
        }
        
        final PeerConnectionClient peerConnectionClient = getRTCPeerConnectionClient();
        
        if (peerConnectionClient == null) {
            return;
        }
        
        final Expert operator = OperatorCoreManager.getSharedInstance().getOperator();
        
        if (operator == null) {
            return;
        }
        
        final String userName = operator.userName;
        
        if (Strings.isNullOrEmptyString(userName)) {
            return;
        }
    
        final File audioFile = peerConnectionClient.getAudioRecordingFile();
    
        if (audioFile == null) {
            return;
        }
    
        final File audioPlayFile = peerConnectionClient.getAudioPlayRecordingFile();
    
        if (audioPlayFile == null) {
            return;
        }
        
        final String webToken = operator.webToken;
        
        if (Strings.isNullOrEmptyString(webToken)) {
            return;
        }
        
        // Written by the video upload and read by the two audio uploads and the download; the
        // later steps depend on the server's attachment ID for the uploaded video.
        final Hook<String> attachID = new Hook<>();

        // One-element array so the lambdas can share a mutable failure flag; once it is set, every
        // later asynchronous step finishes at once without any network call.
        final boolean[] failed = new boolean[]{ false };
        
        // Receives the downloaded stream, but nothing later in the pipeline reads it back.
        final Hook<InputStream> screenRecFile = new Hook<>();
        final File videoFile = new File(screenFilePath);
        
        final String TAG = getLogTag();
        
        final BlockOperation start = new BlockOperation(() -> {
            Logger.logInfo(TAG, "SCREENRECORDING: Upload started.");
        });
        
        Toast.makeText(this, R.string.screenrecording_upload_started, Toast.LENGTH_SHORT).show();
        
        // Sleeps for one second on the background queue before the video is read, to give the
        // recorder time to finish writing the file.
        final BlockOperation wait = new BlockOperation(() -> {
            try {
                Thread.sleep(1000L);
            } catch (InterruptedException e) {
                Logger.logWarning(TAG,
                    "SCREENRECORDING: File writing waiting thread has been interrupted.", e);
            }
        });
        
        // Each asynchronous step keeps a Hook to its own operation so its network callback can
        // finish it; the completion clears the hook once the operation ends.
        final Hook<AsynchronousBlockOperation> uploadVideoHkOp = new Hook<>();
        
        final AsynchronousBlockOperation uploadVideoOp = new AsynchronousBlockOperation(() -> {
            Logger.logDebug(TAG, "SCREENRECORDING: Uploading video file.");
            
            OperatorCoreManager.getSharedInstance().getNetworkInterface().uploadAssistanceScreenRecorderVideoTrack(
                userName, webToken, assistanceID, videoFile,
                new Blocks.Completion<>(result -> {
                    Logger.logDebug(TAG, "SCREENRECORDING: Video file has been uploaded.");
                    
                    final JSONObject resultData = JSON.optJSONObject(result, "attachment");
    
                    // Missing attachment data gives an empty or null ID, which the following steps
                    // detect and turn into a failure.
                    attachID.set(JSON.optString(resultData, "attachid"));
                },
                error -> {
                    Logger.logError(TAG, "SCREENRECORDING: Failed to upload video file.", error);
                    
                    failed[0] = true;
                }, () -> AsynchronousBlockOperation.finishOperation(uploadVideoHkOp.get())));
        });
        uploadVideoOp.setCompletion(() -> uploadVideoHkOp.set(null));
        uploadVideoHkOp.set(uploadVideoOp);
        
        final Hook<AsynchronousBlockOperation> uploadAudioHkOp = new Hook<>();
        
        // Uploads the recorded audio track against the video's attachment ID, then resets the peer
        // connection's audio recording file whether the upload succeeded or not.
        final AsynchronousBlockOperation uploadAudioOp = new AsynchronousBlockOperation(() -> {
            if (failed[0]) {
                AsynchronousBlockOperation.finishOperation(uploadAudioHkOp.get());
                
                return;
            }
            
            final String toID = attachID.get();
            
            if (Strings.isNullOrEmptyString(toID)) {
                Logger.logError(TAG,
                    "SCREENRECORDING: Missing attachment ID to upload audio file.");
                
                failed[0] = true;
                
                AsynchronousBlockOperation.finishOperation(uploadAudioHkOp.get());
                return;
            }
        
            Logger.logDebug(TAG, "SCREENRECORDING: Uploading audio file.");

            OperatorCoreManager.getSharedInstance().getNetworkInterface().uploadAssistanceScreenRecorderAudioTrack(
                userName, webToken, assistanceID, toID, audioFile,
                new Blocks.Completion<>(result -> {
                    Logger.logDebug(TAG, "SCREENRECORDING: Audio file has been uploaded.");
                },
                error -> {
                    Logger.logError(TAG, "SCREENRECORDING: Failed to upload audio file.", error);
                    
                    failed[0] = true;
                },
                () -> {
                    peerConnectionClient.resetAudioRecordingFile();
                    AsynchronousBlockOperation.finishOperation(uploadAudioHkOp.get());
                }));
    });
        uploadAudioOp.setCompletion(() -> uploadAudioHkOp.set(null));
        uploadAudioHkOp.set(uploadAudioOp);

        final Hook<AsynchronousBlockOperation> uploadAudioInputHkOp = new Hook<>();
        
        // Same pattern as the audio step, but for the played-back audio file; it also resets that
        // file before finishing.
        final AsynchronousBlockOperation uploadAudioInputOp = new AsynchronousBlockOperation(() -> {
            if (failed[0]) {
                AsynchronousBlockOperation.finishOperation(uploadAudioInputHkOp.get());
                
                return;
            }
        
            final String toID = attachID.get();
        
            if (Strings.isNullOrEmptyString(toID)) {
                Logger.logError(TAG,
                    "SCREENRECORDING: Missing attachment ID to upload input audio file.");
            
                failed[0] = true;
            
                AsynchronousBlockOperation.finishOperation(uploadAudioInputHkOp.get());
                return;
            }
        
            Logger.logDebug(TAG, "SCREENRECORDING: Uploading input audio file.");
        
            OperatorCoreManager.getSharedInstance().getNetworkInterface().uploadAssistanceScreenRecorderInputAudioTrack(
                    userName, webToken, assistanceID, toID, audioPlayFile,
                    new Blocks.Completion<>(result -> {
                        Logger.logDebug(TAG, "SCREENRECORDING: Audio input file has been uploaded.");
                    },
                    error -> {
                        Logger.logError(TAG, "SCREENRECORDING: Failed to upload audio input file.", error);
                    
                        failed[0] = true;
                    },
                    () -> {
                        peerConnectionClient.resetAudioPlayRecordingFile();
                        AsynchronousBlockOperation.finishOperation(uploadAudioInputHkOp.get());
                    }));
        });
        uploadAudioInputOp.setCompletion(() -> uploadAudioInputHkOp.set(null));
        uploadAudioInputHkOp.set(uploadAudioInputOp);

        final Hook<AsynchronousBlockOperation> downloadHkOp = new Hook<>();
        
        // Downloads the server's combined audio/video for the same attachment and overwrites the
        // local video file with it.
        final AsynchronousBlockOperation downloadOp = new AsynchronousBlockOperation(() -> {
            if (failed[0]) {
                AsynchronousBlockOperation.finishOperation(downloadHkOp.get());
                
                return;
            }
            
            final String fromID = attachID.get();
            
            if (Strings.isNullOrEmptyString(fromID)) {
                Logger.logError(TAG,
                    "SCREENRECORDING: Missing attachment ID to download audiovideo file.");
                failed[0] = true;
                AsynchronousBlockOperation.finishOperation(downloadHkOp.get());
                return;
            }
            
            Logger.logDebug(TAG, "SCREENRECORDING: Downloading audiovideo file.");
    
            downloadVideo(fromID, new Blocks.Completion<>(result -> {
                final int kBufferSize = 16384;
                final byte[] buffer = new byte[kBufferSize];
                
                Logger.logDebug(TAG, "SCREENRECORDING: Audiovideo file has been download.");
                screenRecFile.set(result);
                
                Logger.logDebug(TAG, "SCREENRECORDING: Saving audiovideo file.");
    
                // Any earlier copy is deleted first so the stream is written into a fresh file.
                if (videoFile.exists()) {
                    videoFile.delete();
                }
    
                try (FileOutputStream fileOutputStream = new FileOutputStream(videoFile)) {
                    int len = 1;
                    
                    // The end-of-stream marker -1 is mapped to zero to leave the loop; with the
                    // 16384-byte buffer, a 40000-byte stream is written in chunks of 16384, 16384
                    // and 7232 bytes.
                    while (len != 0) {
                        len = result.read(buffer, 0, buffer.length);
    
                        if (len == -1) {
                            len = 0;
                        } else {
                            fileOutputStream.write(buffer, 0, len);
                        }
                    }
    
                    fileOutputStream.flush();
                    fileOutputStream.close();
                } catch (IOException e) {
                    Logger.logError(TAG, "SCREENRECORDING: Failed to save audiovideo file.", e);
                    
                    failed[0] = true;
                }
            }, error -> {
                Logger.logError(TAG, "SCREENRECORDING: Failed to download audiovideo file.", error);
                
                failed[0] = true;
            }, () -> AsynchronousBlockOperation.finishOperation(downloadHkOp.get())));
        });
        downloadOp.setCompletion(() -> downloadHkOp.set(null));
        downloadHkOp.set(downloadOp);
        
        // The finish step holds the activity only weakly, so an activity finished during a long
        // upload can still be collected and the final toast is simply skipped.
        final WeakReference<OperatorAssistanceActivity> activityWeakReference = new WeakReference<>(this);
        
        final BlockOperation finish = new BlockOperation(() -> {
            Logger.logInfo(TAG,
                String.format(Locale.US, "SCREENRECORDING: Upload finished. [succeeded = '%s']",
                    !failed[0]));
            
            final OperatorAssistanceActivity activity = activityWeakReference.get();
            
            if (activity != null) {
                activity.runOnUiThread(() -> Toast.makeText(activity,
                    failed[0] ? R.string.screenrecording_upload_failure :
                        R.string.screenrecording_upload_success,
                    Toast.LENGTH_SHORT).show());
            }
        });

        final List<Operation> operations = new ArrayList<>();

        operations.add(start);
        operations.add(wait);
        operations.add(uploadVideoOp);
        operations.add(uploadAudioOp);
        operations.add(uploadAudioInputOp);
        operations.add(downloadOp);
        operations.add(finish);

        // Chains the operations in list order, each depending on the previous one, so the
        // background queue runs start, wait, video, audio, input audio, download and finish
        // strictly one after another.
        for (int i = 1, count = operations.size() ; i < count ; i++) {
            final Operation victim = operations.get(i);
            final Operation dependency = operations.get(i - 1);

            victim.addDependency(dependency);
        }

        OperationQueue.getBackgroundQueue().addOperations(operations);
    }
    
    /**
     * Prepares screen recording.
     */
    protected void prepareScreenRecording() {
        // The hook carries the recorded file path from the recorder's start callback to its stop
        // callback across the listener's invocations.
        final Hook<String> screenRecFilePathHook = new Hook<>();
        final WeakReference<OperatorAssistanceActivity> activityWeakReference = new WeakReference<>(this);
        
        setScreenRecorder(new ActyScreenRecorder(this, (started, error, file) -> {
            final OperatorAssistanceActivity activity = activityWeakReference.get();
            
            if (activity == null) {
                return;
            }
            
            // A start stores the output path; a stop without error uploads that last stored path,
            // and a stop with an error only leaves the path in place.
            if (started) {
                screenRecFilePathHook.set(file);
            } else if (!error) {
                final String screenFilePath = screenRecFilePathHook.get();

                if (screenFilePath != null) {
                    activity.uploadScreenRecordingFile(screenFilePath);
                }
            }
        }));
    }
    
    /**
     * Starts screen recording.
     */
    protected void startScreenRecording() {
        // Both audio recording and storage permissions are requested; the first one missing turns
        // recording back off and stops the loop.
        final List<String> requiredPermissions = Arrays.asList(Manifest.permission.RECORD_AUDIO,
            Manifest.permission.WRITE_EXTERNAL_STORAGE);
        
        AppPermissions.requestPermissionsIfNotGrantedYet(this, null,
            requiredPermissions, permissions -> runOnUiThread(() -> {
                for (final String permission : requiredPermissions) {
                    final Boolean granted = permissions.get(permission);
                    
                    if (!Utilities.replaceIfNull(granted, false)) {
                        Logger.logWarning(getLogTag(),
                            String.format(Locale.US, "%s: permission not granted.", permission));

                        setScreenRecordActive(false);
                        
                        return;
                    }
                }

                final ScreenRecorder screenRecorder = getScreenRecorder();
        
                if (screenRecorder == null) {
                    Logger.logError(getLogTag(), "Missing screen recorder.");

                    setScreenRecordActive(false);
                    
                    return;
                }
        
                // Only a confirmed start tells the peer that recording is on and starts the peer
                // connection's two audio recordings; a failed start turns the HUD state back off.
                screenRecorder.start(started -> {
                    if (started) {
                        getProtocolHandler().sendToggleVideoRecording(true);

                        final PeerConnectionClient rtcPeerConnectionClient = getRTCPeerConnectionClient();

                        if (rtcPeerConnectionClient != null) {
                            rtcPeerConnectionClient.startAudioRecordingIfEnabled();
                            rtcPeerConnectionClient.startAudioPlayRecordingIfEnabled();
                        }
                    } else {
                        Logger.logError(getLogTag(), "Failed to start screen recorder.");

                        setScreenRecordActive(false);
                    }
                });
        }));
    }
    
    /**
     * Starts screen recording if enabled.
     */
    private void startScreenRecordingIfEnabled() {
        // A cached license answer skips the network fetch. A refusal resyncs the HUD state, and an
        // approval turns recording on directly.
        final Boolean screenRecordEnabledByLicense = isScreenRecordEnabledByLicense();

        if (screenRecordEnabledByLicense != null) {
            if (!screenRecordEnabledByLicense) {
                synchronizeScreenRecordState();
            } else {
                setScreenRecordActive(true);
                startScreenRecording();
            }

            return;
        }

        final String TAG = getLogTag();

        final Expert operator = OperatorCoreManager.getSharedInstance().getOperator();

        if (operator == null) {
            Logger.logError(TAG, "Failed to start screen recording: missing operator.");

            synchronizeScreenRecordState();

            return;
        }

        final String userName = operator.userName;

        if (Strings.isEmptyString(userName)) {
            Logger.logError(TAG, "Failed to start screen recording: missing operator name.");

            synchronizeScreenRecordState();

            return;
        }

        final String webToken = operator.webToken;

        if (Strings.isNullOrEmptyString(webToken)) {
            Logger.logError(TAG, "Failed to start screen recording: missing webToken.");
            synchronizeScreenRecordState();

            return;
        }

        final String licenseID = operator.license;

        if (Strings.isNullOrEmptyString(licenseID)) {
            Logger.logError(TAG, "Failed to start screen recording: missing license.");
            synchronizeScreenRecordState();

            return;
        }

        // Looks up licensingPlans, then the operator's license ID, then functions, then
        // recordVideo; an absent key anywhere along that path reads as false.
        OperatorCoreManager.getSharedInstance().getNetworkInterface().fetchPlans(userName, webToken,
            new Blocks.Completion<>(result -> {
                final JSONObject resultData = JSON.optJSONObject(result, "licensingPlans");
                final JSONObject licenseData = JSON.optJSONObject(resultData, licenseID);
                final JSONObject functionsData = JSON.optJSONObject(licenseData, "functions");
                final Boolean recordVideo = JSON.getBoolean(functionsData, "recordVideo", false);

                // Caches the answer so later toggles in this activity skip this fetch.
                setScreenRecordEnabledByLicense(recordVideo);

                if (!recordVideo) {
                    Logger.logWarning(TAG, "Failed to start screen recording: license restricted.");

                    // Lambda this is the activity, so the toast uses it as its context.
                    runOnUiThread(() ->
                        Toast.makeText(this, R.string.error_screen_record_unavaliable_by_license,
                            Toast.LENGTH_SHORT).show());

                    synchronizeScreenRecordState();

                    return;
                }

                setScreenRecordActive(true);
                startScreenRecording();
            }, error -> {
                // A failed fetch leaves the license cache null, so the next toggle asks the server
                // again.
                Logger.logError(TAG, "Failed to start screen recording.", error);
                synchronizeScreenRecordState();
            }));
    }
    
    /**
     * Stops screen recording if enabled.
     */
    private void stopScreenRecordingIfEnabled() {
        // The stop notice is sent to the peer and the audio recordings are stopped even when no
        // recorder exists, so both sides agree recording is off.
        final ScreenRecorder screenRecorder = getScreenRecorder();
        
        if (screenRecorder != null) {
            screenRecorder.stop();
        }
        
        getProtocolHandler().sendToggleVideoRecording(false);
        
        final PeerConnectionClient rtcPeerConnectionClient = getRTCPeerConnectionClient();
    
        if (rtcPeerConnectionClient != null) {
            rtcPeerConnectionClient.stopAudioRecordingIfEnabled();
            rtcPeerConnectionClient.stopAudioPlayRecordingIfEnabled();
        }
        
        setScreenRecordActive(false);
    }
    
    @Override
    protected void switchCamera() {
        // Operator mode is always on here, so with demo mode off the customer's camera is switched
        // by protocol command; in demo mode the local camera is cycled, but only while resumed and
        // with a peer connection.
        if ((isOperatorModeEnabled() != isDemoModeEnabled())) {
            getProtocolHandler().sendSwitchCamera();
        } else if (_resumed && getRTCPeerConnectionClient() != null) {
            runOnUiThread(() -> InputManager.cycleActiveCamera(this));
        }
    }
    
    @Override
    protected void onRemotePreviewFrameRatioChanged(final float frameRatio, final float lastKnownFrameRatio) {
        super.onRemotePreviewFrameRatioChanged(frameRatio, lastKnownFrameRatio);

        /*
         * Screen geometry doesn't change, but views do if frame ratio does.
         *
         * Board view paddings are updated here if active feature doesn't change
         * them, otherwise it's done on feature change.
         */
        if (getActiveFeature() == Feature.NONE) {
            // Paddings are recomputed only with no active feature; feature changes update them
            // themselves.
            runOnUiThread(this::updateBoardViewPaddings);
        }
    }
    
    @Override
    protected void registerLifetimeListeners() {
        // Pairs with unregisterLifetimeListeners so the core manager drops this observer when the
        // lifetime listeners are torn down.
        super.registerLifetimeListeners();
    
        final OperatorCoreManager coreManager = getCoreManager();
    
        coreManager.addObserver(this);
    }
    @Override
    protected void unregisterLifetimeListeners() {
        super.unregisterLifetimeListeners();
    
        final OperatorCoreManager coreManager = getCoreManager();
    
        coreManager.removeObserver(this);
    }
    
    @Override
    protected boolean readIntentExtras(final Bundle bundle) {
        // The base extras must parse first; any failure in the checks below rejects the launch
        // intent.
        if (!super.readIntentExtras(bundle)) {
            return false;
        }
        
        String text;
    
        final JSONObject assistanceData;
    
        // The assistance arrives as a JSON string; it must carry both a unique ID and a user ID,
        // and the user ID also serves as the operator ID and the chat room ID.
        text = bundle.getString("com.dorvano.client.assistanceOperator");
        assistanceData = jsonObjectFromString(text);
        if (assistanceData == null) {
            Logger.logError(getLogTag(), "Incorrect assistance data in intent!");
        
            return false;
        }
    
        final Assistance assistance = new Assistance(assistanceData);
    
        final String assistanceID = assistance.uniqueID;
    
        if (Strings.isNullOrEmptyString(assistanceID)) {
            Logger.logError(getLogTag(), "Incorrect assistance ID in intent!");
        
            return false;
        }
    
        final String operatorID = assistance.userID;
    
        if (Strings.isNullOrEmptyString(operatorID)) {
            Logger.logError(getLogTag(), "Incorrect user ID in intent!");
        
            return false;
        }
    
        setAssistance(assistance);
        setAssistanceID(assistanceID);
    
        // Every RTC-client callback reaches the activity through a weak reference, so the client
        // never keeps a finished activity alive.
        final WeakReference<OperatorAssistanceActivity> weakReference = Utilities.weakWrapObject(this);
    
        setRTCClient(new ActyRTCClient(operatorID, this, new LooperExecutor(),
            protocol -> {
                if (protocol == null) {
                    return;
                }
            
                final OperatorAssistanceActivity activity = weakReference.get();
            
                if (activity != null) {
                    activity.sendProtocolMessage(protocol, null);
                }
            }, (sendEndAssistance, completion) -> {
                final OperatorAssistanceActivity activity = weakReference.get();
            
                if (activity != null) {
                    activity.stopAssistance(sendEndAssistance, completion);
                } else {
                    completion.execute();
                }
            }, () -> {
                final OperatorAssistanceActivity activity = weakReference.get();
            
                if (activity != null) {
                    activity.pauseAssistance(null);
                }
            }));
    
        // Meeting flags are string values from the assistance JSON; a lurker joins an already
        // running meeting, so the status is set to started before it is checked.
        if ("true".equals(assistance.meeting)) {
            MeetingHolder.setMeetingHandler(getMeetingHandler());
    
            if ("lurker".equals(assistance.meetingRole)) {
                getMeetingHandler().setMeetingStatus(MeetingHandler.MeetingStatus.MEETING_STARTED);
            }
    
            if (getMeetingHandler().getMeetingStatus() == MeetingHandler.MeetingStatus.MEETING_STARTED) {
                // The assistance user ID is passed as the pin code, and onMeetingStarted then
                // configures the HUD for the meeting role.
                onMeetingStarted(assistance.userID);
            }
        }
    
        return true;
    }
    
    /**
     * Updates peer name label in HUD.
     */
    protected void updatePeerName() {
        // Uses the first and last name when they form a non-empty string, otherwise the formatted
        // numeric user ID; with no assistance the label is cleared with null.
        final AssistanceHUDFragment hudFragment = getHUDFragment();
        
        if (hudFragment == null) {
            return;
        }
    
        String peerName = null;
    
        final Assistance assistance = getAssistance();
    
        if (assistance != null) {
            peerName = Strings.newStringFromPersonName(assistance.firstName, null, assistance.lastName);
            if (Strings.isNullOrEmptyString(peerName)) {
                peerName = AppGlobals.formatNumericID(assistance.userID);
            }
        }
    
        hudFragment.setPeerName(peerName);
    }
    
    @Override
    protected boolean shouldDisplayLocalPreviewInDockedContainer() {
        /*
         * Whenever Screen Sharing is active docked view must show
         * Remote preview regardless of smart glasses mode.
         */
        if (isScreenSharingFeatureActive()) {
            // Screen sharing forces the remote preview into the docked container even in
            // smart-glasses mode, where the local preview would normally be docked.
            return false;
        }
        
        return AppGlobals.SMARTGLASSES_MODE_ACTIVE;
    }
    
    @Override
    protected float getVideoSAR() {
        /*
         * Returns which SAR (Source Aspect Ratio) value should be used to render
         * the video based on what's displayed in the docked view.
         */
        if (getDockedPreview() == getLocalPreview()) {
            // The local camera's aspect ratio comes from InputManager; for remote video the last
            // frame ratio reported by the peer is used.
            return InputManager.getSAR();
        }
    
        /*
         * Since source video can have different frame ratios it's best to
         * apply last know frame ratio.
         */
        return getRemotePreviewFrameRatio();
    }
    
    @Override
    protected float getVideoDAR() {
        /*
         * Returns which DAR (Display Aspect Ratio) value should be used to render
         * the video based on what's displayed in the docked view.
         */
        final View dockedPreview = getDockedPreview();
    
        // Returns a neutral 1.0 before any preview is docked.
        if (dockedPreview == null) {
            return 1.0f;
        }
    
        if (dockedPreview == getLocalPreview()) {
            return InputManager.getDAR();
        }
    
        // For the remote renderer the surface frame's own proportions are used, e.g. 1280x720
        // gives 1.777; a zero height gives an infinite or NaN float instead of an exception.
        final Rect surfaceFrame = ((SurfaceViewRenderer) dockedPreview).getHolder().getSurfaceFrame();
    
        return ((float) surfaceFrame.width() / (float) surfaceFrame.height());
    }
    
    @Override
    protected void onContentViewSet() {
        super.onContentViewSet();
        
        // The HUD is registered with the base class before being wired, so getHUDFragment returns
        // it to the callbacks triggered below.
        final AssistanceHUDFragment hudFragment = OperatorAssistanceHUDFragment.newInstance();
        /* set hudFragment in a member of AssistanceActivity */
        setHUDFragment(hudFragment);
    
        hudFragment.setDelegate(this);
    
        hudFragment.addObserver(this);
        
        final Assistance assistance = getAssistance();
        
        if (assistance != null) {
            hudFragment.setUserCode(assistance.userID);
        }
        
        final FrameLayout hudFragmentContainer = getHUDFragmentContainer();
        
        // The fragment is attached only when the layout provides a container, but it stays
        // registered either way.
        if (hudFragmentContainer != null) {
            final FragmentManager fragmentManager = getSupportFragmentManager();
            
            FragmentTransaction fragmentTransaction;
            fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.add(hudFragmentContainer.getId(), hudFragment);
            fragmentTransaction.commit();
        }
    
        // Called after the fragment is registered, since updatePeerName returns early when no HUD
        // exists.
        updatePeerName();
    }
    
    /**
     * Sets the initial camera and prepares the screen recorder.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // The active camera is set before the base onCreate, which presumably starts capture, so
        // the first preview already uses this camera.
        InputManager.setActiveCamera(1, null);

        super.onCreate(savedInstanceState);
    
        // The recorder must exist before its onCreate is forwarded; prepareScreenRecording creates
        // it and installs the upload listener.
        prepareScreenRecording();
        final ScreenRecorder screenRecorder = getScreenRecorder();
    
        if (screenRecorder != null) {
            screenRecorder.onCreate(savedInstanceState);
        }

        // Pictures collected during an earlier assistance are dropped so the gallery shows only
        // this session's images.
        GalleryStore.clear();
    }
    
    @Override
    public void onTakePicture(final AssistanceHUDFragment sender) {
        // Outside demo mode the customer is asked to take the picture, with 2000 passed as the
        // size limit; the result arrives through onPictureReceived.
        if (isDemoModeEnabled()) {
            super.onTakePicture(sender);
        } else {
            getProtocolHandler().sendTakePicture(2000);
        }
    }
    
    @Override
    public void onScreenRecordActiveValueChanged(final AssistanceHUDFragment sender,
                                                 boolean newValue, boolean oldValue) {
        // Start and stop run on the UI thread because both touch the HUD state and the recorder.
        super.onScreenRecordActiveValueChanged(sender, newValue, oldValue);
        runOnUiThread(() -> {
            if (newValue) {
                startScreenRecordingIfEnabled();
            } else {
                stopScreenRecordingIfEnabled();
            }
        });
    }
    
    @Override
    public void onTakePicture(final AssistanceProtocolHandler sender, final int maxSize) {
        // Only in demo mode does the operator honour a remote take-picture request; otherwise the
        // request is dropped.
        if (isDemoModeEnabled()) {
            super.onTakePicture(sender, maxSize);
        }
    }
    
    @Override
    public void onToggleAugmentedRealityFeature(final AssistanceProtocolHandler sender,
                                                final boolean active) {
        super.onToggleAugmentedRealityFeature(sender, active);
        
        // Turning augmented reality off also hides any tracking notice left on the board view.
        toggleFeature(Feature.AUGMENTED_REALITY, active);
    
        if (!active) {
            final BoardView boardView = getBoardView();
        
            if (boardView != null) {
                boardView.hideTrackingNotification();
            }
        }
    }
    
    @Override
    public void onToggleFreezeFeatureResult(final AssistanceProtocolHandler sender,
                                            final boolean active) {
        super.onToggleFreezeFeatureResult(sender, active);
        
        toggleFeature(Feature.FREEZE, active);
        
        // Only a result the operator was waiting for is checked; unsolicited freeze updates just
        // toggle the feature.
        if (!isWaitingFreezeResult()) {
            /* freeze result not expected. */
            return;
        }
        
        setWaitingFreezeResult(false);
        
        // A mismatch means the client refused the requested freeze state; the toast is shown only
        // when the client also cannot draw shapes.
        if (getExpectedFreezeResult() == active) {
            return;
        }
        
        final boolean drawSharedSupported = Utilities.replaceIfNull(
            getCapabilities().getRemoteCapability(AssistanceCapabilities.Capability.DRAW_SHAPE_COMMAND_SUPPORTED),
            false
        );
        
        if (!drawSharedSupported) {
            runOnUiThread(() -> Toast.makeText(this, R.string.operator_assistance_error_alert_remote_video_unfreezed,
                Toast.LENGTH_LONG).show());
        }
    }
    
    @Override
    public void onBackgroundUpdated(final AssistanceProtocolHandler sender, final boolean active) {
        super.onBackgroundUpdated(sender, active);
    
        runOnUiThread(() -> {});
    }
    
    @Override
    public void onPictureReceived(final AssistanceProtocolHandler sender,
                                  final String assistanceID, final String attachmentID) {
        super.onPictureReceived(sender, assistanceID, attachmentID);

        runOnUiThread(() -> Toast.makeText(this, R.string.operator_assistances_photo_received,
            Toast.LENGTH_LONG).show());
    
        // The picture is recorded in the gallery store before its thumbnail download, so the
        // gallery lists it even if the download fails.
        GalleryStore.addImage(new RemoteCommandPicture(assistanceID, attachmentID));
    
        // The thumbnail version is requested; on success it becomes the HUD's gallery preview, and
        // on failure the error is logged and a toast shown.
        downloadImage(assistanceID, attachmentID, true, new Blocks.Completion<>(result -> runOnUiThread(() -> {
            final OperatorAssistanceHUDFragment hudFragment = getHUDFragment();
            
            if (hudFragment == null) {
                return;
            }

            hudFragment.setGalleryPreviewImage(result.getThumbnail(), true);
        }), error -> runOnUiThread(() -> {
            Logger.logError(getLogTag(), String.format(Locale.US,
                "Failed to download assistance picture. [assistanceID = '%s'; attachmentID = '%s']",
                assistanceID, attachmentID), error);

            Toast.makeText(OperatorAssistanceActivity.this,
                R.string.assistance_image_download_failed, Toast.LENGTH_LONG).show();
        })));
    }
    
    @Override
    public void onBandwidthUpdateValue(final BandwidthIndicator indicator,
                                       final int value, final boolean shouldNotify) {
        super.onBandwidthUpdateValue(indicator, value, shouldNotify);
    
        // The raw value is turned into a bandwidth state, which setLocalBandwidthState also copies
        // into the remote state.
        setLocalBandwidthState(AssistanceProtocolHandler.BandwidthState.getState(value));
    
        runOnUiThread(() -> {
            final AssistanceHUDFragment hudFragment = getHUDFragment();
            
            if (hudFragment != null) {
                hudFragment.setBandwidth(value);
            }
        
            if (shouldNotify) {
                // When notification is requested, the indicator's last sent value is sent rather
                // than the current reading.
                getProtocolHandler().sendBandwidth(indicator.lastSent);
            }
        });
    }

    @Override
    public void onPauseAssistance(final AssistanceHUDFragment sender) {
        runOnUiThread(() -> {
            // Paused is flagged before disconnect so disconnect sends a pause session instead of
            // closing the assistance.
            setAssistancePaused(true);
            disconnect();
        });
    }

    @Override
    public void onPresentGallery(final AssistanceHUDFragment sender) {
        final Intent intent = new Intent(this, ImageGalleryActivity.class);
        Bundle b = new Bundle();
        intent.putExtras(b);
        startActivity(intent);
    }

    @Override
    public void onToggleMeeting(final AssistanceHUDFragment sender) {
        // The average statistic is rounded after adding 0.5, e.g. 3.2 becomes 4 and exactly 3.0
        // also becomes 4; a false result from the meeting handler means bandwidth was too low, and
        // an alert says so.
        if (!getMeetingHandler().toggleMeeting((int)Math.round(getBandwidthIndicator().getStatsAvg() + 0.5))) {
            DialogManager.presentAlert(
                    getString(R.string.meeting_alert_title_low_bandwidth),
                    getString(R.string.meeting_alert_message_low_bandwidth),
                    null,
                    new Dialogs.Button(getString(R.string.general_ok)),
                    null,
                    Dialogs.TIMEOUT_LONG);
        }
    }

    @Override
    public JSONObject onPeerConnectionGetBandwidthParameters() {
        // This side always asks for the medium bandwidth preset.
        return BandwidthParameters.mediumParameters();
    }
    
    @Override
    public void onPeerConnectionStatsReady(StatsReport[] reports) {
        super.onPeerConnectionStatsReady(reports);
        // Bandwidth is measured only after ICE connects and while no error has been reported;
        // freeze is also excluded.
        if (!_isError && _iceConnected && !isFreezeFeatureActive()) {
            /*
             * When freeze feature is active local bandwidth is not measured.
             */
            getBandwidthIndicator().updateBandWidthIndicator(reports);
        }
    }
    
    protected ImageButton getBandwidthButton() {
        return _bandwidthButton;
    }
    
    protected void setBandwidthButton(final ImageButton bandwidthButton) {
        _bandwidthButton = bandwidthButton;
    }
    
    
    /* Navigation bar offsets. */
    public Size getNavigationBarSize() {
        // Size of the system bars as the difference between the real screen size and the usable
        // app size, e.g. real 1080x2340 and usable 1080x2208 give 0x132.
        final WindowManager windowManager = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
    
        if (windowManager == null) {
            return new Size(0.0f, 0.0f);
        }
    
        final Display display = windowManager.getDefaultDisplay();
        final Point appUsableSize = new Point();
        display.getSize(appUsableSize);
    
        final Point realScreenSize = new Point();
        display.getRealSize(realScreenSize);
    
        final Size navigationBarSize = new Size(realScreenSize.x - appUsableSize.x, realScreenSize.y - appUsableSize.y);
    
        return navigationBarSize;
    }
    
    public OperatorAssistanceActivity() {
        super();
        
        // The protocol handler is switched to operator mode at construction, before any lifecycle
        // callback can send messages.
        getProtocolHandler().setOperatorModeEnabled(true);
    }
    
    protected float getCaptureExposurePercentage() {
        return _captureExposurePercentage;
    }
    
    protected void setCaptureExposurePercentage(float newValue) {
        // Clamped to the range 0 to 1, e.g. 1.4 becomes 1.0 and -0.2 becomes 0.0; an unchanged
        // value neither logs nor touches the camera.
        newValue = Math.min(Math.max(newValue, 0.0f), 1.0f);
        
        if (_captureExposurePercentage == newValue) {
            return;
        }
        
        Logger.logDebug(getLogTag(), "Setting capture exposure percentage to '" + newValue + "'.");
        
        _captureExposurePercentage = newValue;
        
        updateCaptureExposure();
    }

    protected float getCaptureFrameRatePercentage() {
        return _captureFrameRatePercentage;
    }

    protected boolean isICEConnectionDisconnected() {
        return _iceConnectionDisconnected;
    }

    protected void setICEConnectionDisconnected(boolean value) {
        if (_iceConnectionDisconnected == value) {
            return;
        }
        _iceConnectionDisconnected = value;
    }

    protected boolean isShowingRemoteDesktop() {
        return _showingRemoteDesktop;
    }
    
    protected void setVideoEnabled(final boolean videoEnabled) {
        // The stored flag avoids repeated calls; the second argument keeps video flowing while the
        // remote desktop is showing even when video is disabled.
        if (_videoEnabled == videoEnabled) {
            return;
        }
        
        _videoEnabled = videoEnabled;
        
        final PeerConnectionClient peerConnectionClient = getRTCPeerConnectionClient();
        if (peerConnectionClient != null) {
            peerConnectionClient.setVideoEnabled(videoEnabled, videoEnabled || isShowingRemoteDesktop());
        }
    }
    
    @Override
    public void onBackPressed() {
        // Back leaves through disconnect so the session is closed or paused and a result intent is
        // returned, instead of the default finish.
        disconnect();
    }

    @Override
    protected void onDestroy() {
        Logger.logDebug(getLogTag(), this + " onDestroy");

        // Disconnects before the base teardown so the peer connection and RTC client are released
        // while the activity is still intact.
        disconnect();

        super.onDestroy();
    }
    
    @Override
    public void onPause() {
        super.onPause();

        final ScreenRecorder screenRecorder = getScreenRecorder();
    
        if (screenRecorder != null) {
            screenRecorder.onPause();
        }

        // Cleared so later error handling knows the screen is not visible and skips the alert.
        _resumed = false;

        final Assistance assistance = getAssistance();
        // The assistance user ID doubles as the chat room ID; leaving the room on pause pairs with
        // entering it in onResume.
        final String roomID = assistance == null ? null : assistance.userID;

        if (Strings.isNullOrEmptyString(roomID)) {
            return;
        }

        final String TAG = getLogTag();

        OperatorCoreManager.getSharedInstance().getNetworkInterface().exitChatRoom(roomID, new Blocks.SimpleCompletion(
            (succeeded, error) -> {
                if (succeeded) {
                    Logger.logInfo(TAG, String.format(Locale.US, "Exited from chat room. [roomID = '%s']", roomID));
                } else {
                    Logger.logError(TAG, String.format(Locale.US, "Failed to exit from chat room. [roomID = '%s']", roomID));
                }
            }));
    }
    
    @Override
    public void onResume() {
        super.onResume();

        final ScreenRecorder screenRecorder = getScreenRecorder();

        if (screenRecorder != null) {
            screenRecorder.onResume();
        }

        _resumed = true;

        final Assistance assistance = getAssistance();
        final String roomID = assistance == null ? null : assistance.userID;

        if (Strings.isNullOrEmptyString(roomID)) {
            return;
        }

        final String TAG = getLogTag();

        // Each resume re-enters the chat room; the result is only logged either way.
        OperatorCoreManager.getSharedInstance().getNetworkInterface().enterChatRoom(roomID, new Blocks.Completion<>(
            (succeeded, roomUpdate, error) -> {
                if (succeeded) {
                    Logger.logInfo(TAG, String.format(Locale.US,
                        "Entered in chat room. [roomID = '%s']", roomID));
                } else {
                    Logger.logError(TAG, String.format(Locale.US,
                        "Failed to enter in chat room. [roomID = '%s']", roomID));
                }
            }));
    }
    
    @Override
    public void onRequestPermissionsResult(final int requestCode,
                                           final String[] permissions, final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    
        final ScreenRecorder screenRecorder = getScreenRecorder();
    
        if (screenRecorder != null) {
            screenRecorder.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
    
    @Override
    protected void takePicture(final int maxSize, final Blocks.Completion<String> completion) {
        if (completion != null) {
            // Local capture is not offered on the operator side, so any caller always receives an
            // error.
            completion.executeWithError(new Error(ERROR_DOMAIN));
        }
    }
    
    
    @Override
    protected void startQRCodeScanner() {
        runOnUiThread(() -> {
            // The non-null scanner fragment is the scanning flag, so a second start while scanning
            // does nothing.
            if (isScanningQRCode()) {
                return;
            }
        
            _qrCodeScannerFragment = new BarCodeScannerFragment();
            _qrCodeScannerFragment.setListener(this);
        
            final FragmentManager fragmentManager = getSupportFragmentManager();
        
            FragmentTransaction fragmentTransaction;
            fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.add(R.id.barcode_scanner_fragment_container,
                _qrCodeScannerFragment, null);
            fragmentTransaction.commit();
        
            _qrCodeScannerFragment.startScanning();
        });
    }
    
    @Override
    protected void stopQRCodeScanner() {
        runOnUiThread(() -> {
            if (!isScanningQRCode()) {
                return;
            }
        
            // The scanner is stopped before its fragment is removed, and the field is nulled last
            // so isScanningQRCode turns false only after the cleanup.
            _qrCodeScannerFragment.stopScanning();
        
            final FragmentManager fragmentManager = getSupportFragmentManager();
        
            FragmentTransaction fragmentTransaction;
            fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.remove(_qrCodeScannerFragment);
            fragmentTransaction.commit();
    
            _qrCodeScannerFragment = null;
        });
    }
    
    @Override
    protected void stopAR() {
        final BoardView boardView = getBoardView();
    
        if (boardView != null) {
            boardView.hideTrackingNotification();
        }
    }

    public boolean isScanningQRCode() {
        return (_qrCodeScannerFragment != null);
    }


    @Override
    public void onCaptureFormatChange(int width, int height, int fps) {
        final PeerConnectionClient peerConnectionClient = getRTCPeerConnectionClient();

        if (peerConnectionClient != null) {
            peerConnectionClient.changeCaptureFormat(width, height, fps);
        }
    }

    @Override
    public void onConnectionParameters(final AppRTCClient.SignalingParameters params) {
        // The signalling parameters are handled on the UI thread, where the peer connection is
        // created.
        runOnUiThread(() -> onConnectedToRoomInternal(params));
    }

    @Override
    public void onRemoteDescription(final SessionDescription sdp) {
        // The delay is measured on the calling thread before the post, so the log shows when the
        // SDP arrived rather than when it was handled.
        final long delta = System.currentTimeMillis() - getConnectionStartDateInMilliseconds();

        runOnUiThread(() -> {
            if (getRTCPeerConnectionClient() == null) {
                Logger.logError(getLogTag(), "WEBRTC ZEM: Received remote SDP for non-initilized peer connection.");
                return;
            }
            Logger.logInfo(getLogTag(), "WEBRTC ZEM: Received remote " + sdp.type + ", delay=" + delta + "ms");
            getRTCPeerConnectionClient().setRemoteDescription(sdp);
            // Needs onConnectedToRoomInternal to have stored the signalling parameters; the
            // answering side creates its answer as soon as the remote offer is applied.
            if (!_signalingParameters.initiator) {
                Logger.logInfo(getLogTag(),"WEBRTC ZEM: Creating ANSWER...");
                // Create answer. Answer SDP will be sent to offering client in
                // PeerConnectionEvents.onLocalDescription event.
                getRTCPeerConnectionClient().createAnswer();
            }
        });
    }

    @Override
    public void onRemoteIceCandidate(final IceCandidate candidate) {
        runOnUiThread(() -> {
            if (getRTCPeerConnectionClient() == null) {
                Logger.logError(getLogTag(), "Received ICE candidate for non-initialized peer connection.");
                return;
            }

            getRTCPeerConnectionClient().addRemoteIceCandidate(candidate);
        });
    }

    @Override
    public void onChannelClose(final boolean shouldReconnect) {
        runOnUiThread(() -> {
            Logger.logInfo(getLogTag(), "Remote end hung up; dropping PeerConnection");
            // The reconnect hint is not consulted here; every remote hang-up goes through the
            // normal disconnect.
            disconnect();
        });
    }

    @Override
    public void onChannelPause() {
        runOnUiThread(() -> {
            Logger.logInfo(getLogTag(), "Remote end paused; dropping PeerConnection");
            // Marked paused first so disconnect returns a paused result instead of closing the
            // assistance.
            setAssistancePaused(true);
            disconnect();
        });
    }

    @Override
    public void onLocalDescription(final SessionDescription sdp) {
        final long delta = System.currentTimeMillis() - getConnectionStartDateInMilliseconds();

        runOnUiThread(() -> {
            final AppRTCClient rtcClient = getRTCClient();

            if (rtcClient != null) {
                Logger.logInfo(getLogTag(), "WEBRTC ZEM - Sending " + sdp.type + ", delay=" + delta + "ms");

                // The initiator sends its local SDP as an offer and the other side as an answer.
                if (_signalingParameters.initiator) {
                    rtcClient.sendOfferSdp(sdp);
                } else {
                    rtcClient.sendAnswerSdp(sdp);
                }
            }
        });
    }

    @Override
    public void onRemoteCommand(String subtype, String message) {
        super.onRemoteCommand(subtype, message);

        // Subtypes are compared case-insensitively; any other subtype is handled only by the base
        // class.
        if (subtype.equalsIgnoreCase("videoParm")) {
            onRemoteCommandVideoParm(message);
        } else if (subtype.equalsIgnoreCase("toast")) {
                onRemoteCommandToast(message);
        } else if (subtype.equalsIgnoreCase("video")) {
            onRemoteCommandVideo(message);
        }
    }

    protected void onRemoteCommandToast(String message) {
        JSONObject jsonParameters = null;
        try {
            jsonParameters = new JSONObject(message);
        } catch (JSONException e) {
            Logger.logError(getLogTag(), "Failed to read JSON data from the remote command 'message'.", e);
        }
        if (jsonParameters == null) {
            return;
        }

        final String text = JSON.optString(jsonParameters, "text");
        // The display time is in seconds and defaults to 5, e.g. 2.5 keeps the toast visible for
        // 2500 ms.
        final double timeout = JSON.getDouble(jsonParameters, "time", 5.0);

        if (Strings.isNullOrEmptyString(text)) {
            return;
        }

        // The queue suspends itself while a toast is showing and resumes after the timeout, so
        // toasts from the peer are shown one at a time in arrival order.
        getToastQueue().addOperation(() -> {
            getToastQueue().setSuspended(true);

            final TextView label = getToastLabel();

            if (label != null) {
                label.setText(text);
            }

            setToastContainerHidden(false);

            Handlers.postOnMainHandler(() -> {
                final TextView label1 = getToastLabel();

                if (label1 != null) {
                    label1.setText("");
                }

                setToastContainerHidden(true);

                getToastQueue().setSuspended(false);
            }, (long)(timeout * 1000.0));
        });
    }

    protected void onRemoteCommandVideoParm(String message) {
        JSONObject jsonParameters = null;
        try {
            jsonParameters = new JSONObject(message);
        } catch (JSONException e) {
            Logger.logError(getLogTag(), "Failed to read JSON data from the remote command 'videoParm'.", e);
        }
        if (jsonParameters != null) {
            // Width and height come from the command JSON, and -1 is passed for the frame rate.
            onCaptureFormatChange(JSON.getInteger(jsonParameters, "width"),
                    JSON.getInteger(jsonParameters, "height"),
                    -1);
        }
    }

    protected void onRemoteCommandVideo(final String command) {
        // Boolean.parseBoolean treats only "true", in any letter case, as true; anything else,
        // including null, disables video.
        setVideoEnabled(Boolean.parseBoolean(command));
    }

    private void updateCaptureExposure() {
        InputManager.setCameraExposure(getCaptureExposurePercentage());
    }

    @Override
    protected void updateCaptureZoomFactor() {
        // Maps the 0-to-1 zoom percentage onto levels 1 to 5, e.g. 0.5 gives 3.
        InputManager.setCameraZoomLevel(getCaptureZoomFactorPercentage() * 4.0f + 1.0f);
    }

    public void closeRTCConnection() {
        Logger.logInfo(getLogTag(), "ZEM Closing current RTC connection.");

        // A microphone the user muted is remembered in the meeting handler; it is forced on here,
        // and onSignalingChange mutes it again once signalling is stable.
        if (!isMicrophoneActive()) {
            getMeetingHandler().setNeedsRestoreAudioMuting();
        }

        setMicrophoneActive(true);

        // Message handler state tied to the old RTC client is reset before that client is
        // disconnected and dropped.
        MessageHandler.getSharedInstance().resetMessageListAndListenerIfNeeded(getRTCClient());

        if (getRTCClient() != null) {
            getRTCClient().disconnect();
            setRTCClient(null);
        }

        if (getRTCPeerConnectionClient() != null) {
            // The peer connection is closed but kept, so onMeetingTransition can rebuild its
            // factory and reuse it for the next connection.
            getRTCPeerConnectionClient().close();
        }

        final BoardView boardView = getBoardView();

        if (boardView != null) {
            boardView.hideTrackingNotification();
        }
    }

    private void disableCustomerPhotoSharing() {
        final AssistanceCapabilities capabilities = getCapabilities();

        // Disabled only when currently advertised, and only then marked for restore, so
        // restoreCustomerPhotoSharingIfNeeded never re-enables a capability that was off from the
        // start.
        final boolean shouldDisableCustomerPhotoSharing = Utilities.replaceIfNull(capabilities.getLocalCapability(AssistanceCapabilities.Capability.PHOTO_SHARING_SUPPORTED), false);

        if (shouldDisableCustomerPhotoSharing) {
            getMeetingHandler().setPhotoSharingCapabilityNeedsRestore(true);

            capabilities.updateLocalCapability(AssistanceCapabilities.Capability.PHOTO_SHARING_SUPPORTED, false);
        }
    }

    private void restoreCustomerPhotoSharingIfNeeded() {
        // The flag is cleared before the capability is re-enabled, so several restore paths
        // running in turn re-enable it only once.
        final boolean PhotoSharingSupportedCapabilityNeedsRestore = getMeetingHandler().getPhotoSharingCapabilityNeedsRestore();

        final AssistanceCapabilities capabilities = getCapabilities();

        if (PhotoSharingSupportedCapabilityNeedsRestore) {
            getMeetingHandler().setPhotoSharingCapabilityNeedsRestore(false);

            capabilities.updateLocalCapability(AssistanceCapabilities.Capability.PHOTO_SHARING_SUPPORTED, true);
        }
    }

    public void restartRTCConnection() {
        // Only closes the connection; reopening is driven by onSignalingChange when the state
        // reaches CLOSED during a meeting transition.
        runOnUiThread(() -> {
            Logger.logInfo(getLogTag(), "Meeting stopped.");
            closeRTCConnection();
        });
    }

    @Override
    public void onMeetingError(Throwable error) {
        runOnUiThread(() -> {
            // On a meeting error the HUD's meeting state is reset and photo sharing is restored if
            // it was turned off for the meeting.
            Logger.logInfo(getLogTag(), "Meeting error.", error);

            Toast.makeText(this, "Meeting error.", Toast.LENGTH_LONG).show();

            OperatorAssistanceHUDFragment hudFragment = getHUDFragment();
            if (hudFragment != null) {
                hudFragment.resetMeeting();
            }

            restoreCustomerPhotoSharingIfNeeded();
        });
    }

    @Override
    public void onMeetingStarted(String pinCode) {
        runOnUiThread(() -> {
            Logger.logInfo(getLogTag(), "WEBRTC ZEM Meeting started: " + pinCode);

            final Assistance assistance = getAssistance();

            if (assistance == null) {
                return;
            }

            // Only the host restarts the RTC connection and suspends customer photo sharing; every
            // role gets the HUD meeting display.
            if ("host".equals(assistance.meetingRole)) {
                restartRTCConnection();

                disableCustomerPhotoSharing();

                // Nine-character pins are grouped in threes for display, e.g. "123456789" becomes
                // "123-456-789"; other lengths are shown unchanged.
                String pinToShow = pinCode.length() == 9 ? pinCode.substring(0, 3) + "-" + pinCode.substring(3, 6) + "-" + pinCode.substring(6) : pinCode;
                String pinMsg = getString(R.string.operator_assistance_meeting_invitation_label, pinToShow);

                Toast.makeText(this, pinMsg, Toast.LENGTH_LONG).show();
            }

            final OperatorAssistanceHUDFragment hudFragment = getHUDFragment();
            if (hudFragment != null) {
                hudFragment.setMeeting(pinCode, assistance.meetingRole);
            }
        });
    }

    @Override
    public void onMeetingStartingFailed() {
        runOnUiThread(() -> {
            Logger.logInfo(getLogTag(), "Meeting starting failed ...");

            Toast.makeText(this, "Meeting starting failed", Toast.LENGTH_LONG).show();
        });
    }

    @Override
    public void onMeetingStopped() {
        runOnUiThread(() -> {
            Logger.logInfo(getLogTag(), "Meeting stopped.");

            OperatorAssistanceHUDFragment hudFragment = getHUDFragment();
            if (hudFragment != null) {
                hudFragment.resetMeeting();
            }

            // Stopping a meeting rebuilds the RTC connection by the same close path used when the
            // host starts one.
            restartRTCConnection();
        });
    }

    @Override
    public void onMeetingStoppingFailed() {
        runOnUiThread(() -> {
            Logger.logInfo(getLogTag(), "Unable to stop Meeting");

            Toast.makeText(this, "Unable to stop Meeting", Toast.LENGTH_LONG).show();

            // A failed stop resets the HUD and restores photo sharing even though the meeting may
            // still be running.
            OperatorAssistanceHUDFragment hudFragment = getHUDFragment();
            if (hudFragment != null) {
                hudFragment.resetMeeting();
            }

            restoreCustomerPhotoSharingIfNeeded();
        });
    }

    @Override
    public void onMeetingTransition() {
        WeakReference<OperatorAssistanceActivity> weakReference = new WeakReference<>(this);

        runOnUiThread(() -> {
            // The rebuild waits 200 ms; a weak reference lets an activity finished in the meantime
            // skip the work.
            new Handler().postDelayed(() -> {
                OperatorAssistanceActivity activity = weakReference.get();

                if (activity == null) {
                    return;
                }

                final Assistance assistance = getAssistance();

                if (assistance != null) {
                    final String operatorID = Utilities.replaceIfNull(assistance.userID, "");

                    final PeerConnectionClient peerConnectionClient = getRTCPeerConnectionClient();

                    if (peerConnectionClient != null) {
                        /*
                         * Restarts the peer connection.
                         */
                        Logger.logInfo(activity.getLogTag(), "WEBRTC ZEM Starting new RTC connection.");

                        // The peer connection factory is reinitialised and recreated with the
                        // stored options before a new RTC client is built with the same three
                        // weakly bound callbacks used in readIntentExtras.
                        peerConnectionClient.initPeerConnectionFactory();
                        peerConnectionClient.createPeerConnectionFactory(_factoryOptions);

                        activity.setRTCClient(new ActyRTCClient(
                            operatorID, this, new LooperExecutor(),
                            protocol -> {
                                if (protocol == null) {
                                    return;
                                }

                                final OperatorAssistanceActivity activity1 = weakReference.get();

                                if (activity1 != null) {
                                    activity1.sendProtocolMessage(protocol, null);
                                }
                            }, (sendEndAssistance, completion) -> {
                            final OperatorAssistanceActivity activity1 = weakReference.get();

                            if (activity1 != null) {
                                activity1.stopAssistance(sendEndAssistance, completion);
                            } else {
                                completion.execute();
                            }
                        }, () -> {
                            final OperatorAssistanceActivity activity1 = weakReference.get();

                            if (activity1 != null) {
                                activity1.pauseAssistance(null);
                            }
                        }));

                        // Connecting goes through connectRTCClient, so it needs the assistance and
                        // configuration to still be present.
                        activity.connectRTCClient();
                    }

                    // Runs even when no peer connection exists, so the transition flag never stays
                    // set.
                    activity.getMeetingHandler().resetTransition();
                }
            }, 200);
        });
    }
    
    private void callConnected() {
        final long delta = System.currentTimeMillis() - getConnectionStartDateInMilliseconds();
        Logger.logInfo(getLogTag(), "Call connected: delay=" + delta + "ms");
        // A connection reported after an error or after teardown is ignored, so no stats timer is
        // started on a dead connection.
        if (getRTCPeerConnectionClient() == null || _isError) {
            Logger.logWarning(getLogTag(), "Call is connected in closed or error state");
            return;
        }

        /*
         * Enable statistic callback.
         */
        getRTCPeerConnectionClient().enableStatsEvents(true, 5000);
    }

    @Override
    protected void disconnect(final boolean hasConnectionFailed) {
        /*
         * Cache disconnection values, some of which are needed after the timeout.
         */
        final String companyCode = getCompanyCode();
        final String companyName = getCompanyName();
        final String operatorFirstName = getOperatorFirstName();
        final String operatorLastName = getOperatorLastName();
        final String operatorUserName = getOperatorUserName();
        
        final Runnable disconnect = () -> {
            MessageHandler.getSharedInstance().resetMessageListAndListenerIfNeeded(getRTCClient());

            final BoardView boardView = getBoardView();
        
            if (boardView != null) {
                boardView.hideTrackingNotification();
            }
            
            // The shared local colour cache is cleared so the next assistance uses its own draw
            // colour.
            clearDefaultLocalShapeColor();
            
            _resumed = false;
        
            final PeerConnectionClient rtcPeerConnectionClient = getRTCPeerConnectionClient();
            if (rtcPeerConnectionClient != null) {
                rtcPeerConnectionClient.close();
                // The peer connection is closed and released first, so no further call events act
                // on this session.
                setRTCPeerConnectionClient(null);
            }
            
            final Assistance assistance = getAssistance();

            final Intent intent = new Intent();

            if (assistance != null) {
                try {
                    // The assistance goes back under the same extra key readIntentExtras reads,
                    // letting the caller relaunch or resume this session.
                    intent.putExtra("com.dorvano.client.assistanceOperator", assistance.getInfo().toString());
                } catch (JSONException e) {
                    Logger.logError(getLogTag(), "Failed to serialize assistance object.", e);
                }
            }

            if (!Strings.isNullOrEmptyString(companyCode)) {
                intent.putExtra("com.dorvano.client.companyCode", companyCode);
            }

            if (!Strings.isNullOrEmptyString(companyName)) {
                intent.putExtra("com.dorvano.client.companyName", companyName);
            }

            if (!Strings.isNullOrEmptyString(operatorUserName)) {
                intent.putExtra("com.dorvano.client.operator", operatorUserName);
            }

            if (!Strings.isNullOrEmptyString(operatorFirstName)) {
                intent.putExtra("com.dorvano.client.firstName", operatorFirstName);
            }

            if (!Strings.isNullOrEmptyString(operatorLastName)) {
                intent.putExtra("com.dorvano.client.lastName", operatorLastName);
            }

            if (isAssistancePaused()) {
                intent.putExtra("com.dorvano.client.paused", true);
            }

            if (_shouldReconnect) {
                intent.putExtra("com.dorvano.client.reconnect", true);
            }
        
            /*
             * The finish block disconnects the RTC client and finishes this activity.
             */
            final AppRTCClient rtcClient = getRTCClient();
            // Captures the client taken before the block, disconnects it, clears the field,
            // returns RESULT_OK and closes this activity and any open gallery screens.
            final Blocks.Block finishBlock = () -> {
                if (rtcClient != null) {
                    rtcClient.disconnect();
                }
            
                /* clear RTC client as soon as possible. */
                setRTCClient(null);
            
                setResult(RESULT_OK, intent);
                finish();
                finishImageActivity();
            };
        
            if (rtcClient != null) {
                // An active session is closed on the server and the activity finishes only once
                // the client calls finishBlock; a paused session sends the pause notice and
                // finishes at once.
                final boolean shouldEndAssistance = !isAssistancePaused();
            
                if (shouldEndAssistance) {
                    rtcClient.sendAcdCloseSession(hasConnectionFailed, finishBlock);
                } else {
                    rtcClient.sendAcdPauseSession();
                    finishBlock.execute();
                }
            } else {
                finishBlock.execute();
            }
        };
        
        // In see-through smart-glasses mode all of the teardown above is deferred by one second on
        // the main handler.
        if (AppGlobals.SMARTGLASSES_SEETHROUGH_MODE_ACTIVE) {
            /*
             * In see-through smart glasses mode the disconnection is delayed by 1 second.
             */
            Handlers.postOnMainHandler(disconnect, 1000);
        } else {
            disconnect.run();
        }
    }
    
    private void finishImageActivity() {
        // Two broadcast actions ask both gallery screens to close; they depend on those screens
        // listening for these action strings.
        Intent intent = new Intent("finish_image_gallery_activity");
        sendBroadcast(intent);

        Intent intent1 = new Intent("finish_image_full_gallery_activity");
        sendBroadcast(intent1);
    }


    private void disconnectWithErrorMessage(final String errorMessage) {
        runOnUiThread(() -> {
            // When the screen is not visible the error is only logged; otherwise the alert is
            // shown after disconnect has started.
            if (!_resumed) {
                Logger.logError(getLogTag(), "Critical error: " + errorMessage);
                disconnect(true);
            } else {
                disconnect(true);
                DialogManager.presentAlert(getString(R.string.general_error), errorMessage, null,
                        new Dialogs.Button(getString(R.string.general_ok)), null,
                        Dialogs.TIMEOUT_SHORT, DialogManager.DEFAULT_ERROR_PRIORITY);
            }
        });
    }

    @Override
    protected void reportError(final String description) {
        runOnUiThread(() -> {
            // Only the first error is handled; _isError stays set even when the failure is ignored
            // during a meeting transition, so later errors are dropped as well.
            if (!_isError) {
                _isError = true;
                // A reconnect is requested only when ICE had connected before the failure, and
                // disconnect passes that on through the reconnect extra.
                _shouldReconnect = _iceConnected;

                if (getMeetingHandler().isMeetingTransition()) {
                    Logger.logWarning(getLogTag(), "Ignoring ICE connection failure in meeting transition");
                } else {
                    runOnUiThread(() -> disconnectWithErrorMessage(description));
                }
            }
        });
    }

    private void onConnectedToRoomInternal(final AppRTCClient.SignalingParameters params) {
        final PeerConnectionClient peerConnectionClient = getRTCPeerConnectionClient();

        if (peerConnectionClient == null) {
            return;
        }

        final long delta = System.currentTimeMillis() - getConnectionStartDateInMilliseconds();
        // Stored here and read later by onRemoteDescription and onLocalDescription to decide
        // between offer and answer.
        _signalingParameters = params;
        Logger.logInfo(getLogTag(), "Creating peer connection, delay=" + delta + "ms");
        // The remote video is rendered into the remote preview; no local renderer is passed.
        peerConnectionClient.createPeerConnection(null,
                getRemotePreview(), _signalingParameters);

        // The initiator creates the offer; otherwise the offer and the ICE candidates delivered
        // with the room parameters are applied straight away.
        if (_signalingParameters.initiator) {
            Logger.logInfo(getLogTag(), "Creating OFFER...");

            // Create offer. Offer SDP will be sent to answering client in
            // PeerConnectionEvents.onLocalDescription event.
            peerConnectionClient.createOffer();
        } else {
            if (params.offerSdp != null) {
                peerConnectionClient.setRemoteDescription(params.offerSdp);
            }
            if (params.iceCandidates != null) {
                // Add remote ICE candidates from room.
                for (IceCandidate iceCandidate : params.iceCandidates) {
                    peerConnectionClient.addRemoteIceCandidate(iceCandidate);
                }
            }

        }
    }

    @Override
    public void onSignalingChange(final PeerConnection.SignalingState newState) {
        super.onSignalingChange(newState);

        // Each time signalling becomes stable, demo mode, the video preset and exposure are sent
        // to the client; the low preset is used in demo mode and medium otherwise.
        if (newState == PeerConnection.SignalingState.STABLE) {
            if (isOperatorModeEnabled()) {
                sendProtocolCommand("demo", isDemoModeEnabled());
                sendProtocolCommand("videoParm", isDemoModeEnabled() ?
                                BandwidthParameters.lowParameters() :
                                BandwidthParameters.mediumParameters());
            }

            sendProtocolCommand("exposure", getCaptureExposurePercentage());

            updateCaptureExposure();

            // With meeting autostart, the handler is registered again and an already started
            // meeting is shown using the assistance user ID as pin code.
            if (MeetingHolder.isMeetingAutostart()) {
                MeetingHolder.setMeetingHandler(getMeetingHandler());

                if (getMeetingHandler().getMeetingStatus() == MeetingHandler.MeetingStatus.MEETING_STARTED) {
                    final Assistance assistance = getAssistance();

                    if (assistance != null) {
                        onMeetingStarted(assistance.userID);
                    }
                }
            }

            // Photo sharing and microphone muting, suspended by closeRTCConnection, are restored
            // here once the new connection is stable.
            restoreCustomerPhotoSharingIfNeeded();

            if (getMeetingHandler().needsRestoreAudioMuting()) {
                Logger.logDebug(getLogTag(), "STATE ZEM RESTORE Audio muting");
                setMicrophoneActive(false);
            }
        } else if (newState == PeerConnection.SignalingState.CLOSED) {
            // A CLOSED state during a meeting transition triggers the delayed rebuild; the
            // transition flag is cleared right after the rebuild is scheduled.
            if (getMeetingHandler().isMeetingTransition()) {
                onMeetingTransition();

                getMeetingHandler().resetTransition();
            }
        }
    }

    @Override
    public void onCameraChange(final int activeCamera, final String error) {
        super.onCameraChange(activeCamera, error);

        // Zoom is reapplied after each camera change, presumably because the new camera starts at
        // its own default.
        runOnUiThread(this::updateCaptureZoomFactor);
    }

    @Override
    public void onIceCandidate(final IceCandidate candidate) {
        runOnUiThread(() -> {
            final AppRTCClient rtcClient = getRTCClient();

            if (rtcClient != null) {
                // Local candidates are dropped when no RTC client exists, for example after
                // closeRTCConnection during a meeting transition.
                rtcClient.sendLocalIceCandidate(candidate);
            }
        });
    }

    @Override
    public void onIceConnected() {
        super.onIceConnected();

        final long delta = System.currentTimeMillis() - getConnectionStartDateInMilliseconds();
        runOnUiThread(() -> {
            // The elapsed-time timer restarts from the moment ICE connects.
            resetElapsedTimeTimer();
            Logger.logInfo(getLogTag(), "ICE connected, delay=" + delta + "ms");
            _iceConnected = true;
            // _iceConnected is set before callConnected, which starts the five-second statistics
            // events that feed the bandwidth indicator.
            callConnected();

            setICEConnectionDisconnected(false);
        });
    }

    @Override
    public void onIceDisconnected() {
        super.onIceDisconnected();

        runOnUiThread(() -> {
            _iceConnected = false;

            // Clearing _iceConnected stops bandwidth measurement in onPeerConnectionStatsReady
            // until ICE connects again.
            setICEConnectionDisconnected(true);

            final MeetingHandler.MeetingStatus status = getMeetingHandler().getMeetingStatus();

            Logger.logInfo(getLogTag(), "STATE WEBRTC ZEM ICE disconnected. Meeting is: " + status.toString());
        });
    }

    @Override
    public void onPeerConnectionError(final String description) {
        // A null description is passed on as an empty string, so the error alert always receives
        // text.
        reportError(Utilities.replaceIfNull(description, ""));
    }

    @Override
    public void onPeerConnectionClosed() {
        Logger.logInfo(getLogTag(), "WEBRTC ZEM onPeerConnectionClosed");

    }

    @Override
    public void onPeerConnectionToggleVideoSource(final boolean enabled) {
        Logger.logDebug(getLogTag(), "onPeerConnectionToggleVideoSource (enabled = '" + enabled + "')");
    }
    
    @Override
    public void onResult(final BarCodeScannerFragment sender, final Result result) {
        final String text = result.getText();
    
        // A result without text leaves the scanner running; a readable code stops it and is sent
        // to the client as a barcode command.
        if (text == null) {
            return;
        }
    
        stopQRCodeScanner();
    
        sendProtocolCommand("barcode", text);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    
        final ScreenRecorder screenRecorder = getScreenRecorder();
    
        if (screenRecorder != null) {
            screenRecorder.onActivityResult(requestCode, resultCode, data);
        }
    }
    
    // Overrided methods in AssistanceActivity class
    @Override
    protected void sendChatMessage(String text) {
        // Whitespace-only input is ignored, and the trimmed text is what gets sent.
        String tag = text.trim();

        if (Strings.isEmptyString(tag)) {
            return;
        }

        final Assistance assistance = getAssistance();

        if (assistance == null) {
            return;
        }

        // The assistance user ID is the chat room and is also given as the recipient of the
        // message.
        final String roomID = assistance.userID;

        if (roomID == null) {
            return;
        }

        final OldOperator operator = PersistenceManager.getSharedInstance().loadCurrentOperator();

        if (operator == null) {
            return;
        }

        final String companyCode = operator.getCompany().getCode();

        if (companyCode == null) {
            return;
        }

        final Date date = new Date();
        // The client-side ID is built from the same date stored on the message.
        final String uniqueID = ChatRoomMessage.buildClientId(date);

        final OldChatMessage chatMessage;

        try {
            chatMessage = OldChatMessage.newChatMessageWithRecipient(uniqueID, tag, roomID, date,
                companyCode, roomID);
        } catch (UnsupportedEncodingException e) {
            Logger.logError(getLogTag(), "Failed to create chat message.", e);
            return;
        }

        sendChatMessage(chatMessage);
    }

    @Override
    protected void sendChatMessage(final OldChatMessage chatMessage) {
        final Expert operator = OperatorCoreManager.getSharedInstance().getOperator();

        if (operator == null) {
            return;
        }

        final String operatorUserName = operator.userName;

        if (Strings.isEmptyString(operatorUserName)) {
            return;
        }

        final String operatorWebToken = operator.webToken;

        if (Strings.isNullOrEmptyString(operatorWebToken)) {
            return;
        }

        // The old-format message is converted to the chat room format; a null conversion result
        // ends the send silently.
        final ChatRoomMessage chatRoomMessage =
            OldChatMessage.newChatRoomMessageFromOldChatMessage(chatMessage);

        if (chatRoomMessage == null) {
            return;
        }

        final String TAG = getLogTag();
    
        final WeakReference<OperatorAssistanceActivity> weakReference = new WeakReference<>(this);
    
        // Only failures are handled: the retry button resends the same message object, so its ID
        // and date are kept on every attempt.
        OperatorCoreManager.getSharedInstance().getNetworkInterface().sendChatRoomMessageAsExpert(
            operatorUserName, operatorWebToken, chatRoomMessage, new Blocks.Completion<>(
            (Blocks.FailureBlock) error -> {
                // Failure
                final String text = chatMessage.getText();

                Logger.logError(TAG, String.format(Locale.US, "Failed to send message." +
                    " [text = '%s']", text), error);

                final OperatorAssistanceActivity activity = weakReference.get();

                if (activity == null) {
                    return;
                }

                activity.runOnUiThread(() -> {
                    final Dialogs.Button cancelButton = new Dialogs.Button(activity, R.string.general_cancel);

                    final Dialogs.Button retryButton = new Dialogs.Button(activity, R.string.general_retry,
                        () -> activity.sendChatMessage(chatMessage));

                    Dialogs.presentAlert(activity, activity.getString(R.string.general_error),
                        String.format(Locale.getDefault(),
                            activity.getString(R.string.operator_assistance_send_chat_message_failure),
                                text), retryButton, null, cancelButton);
                });
            }));
    }

    /* local shapes handling for Augmented Reality feature. */
    @Override
    public void onLocalArrowAdded(final BoardView sender, ArrowShape arrow) {
        // Each local shape handler below follows one pattern: with augmented reality active, the
        // shape's points are mapped to the client's frame and a relative shape is built before the
        // base class sends it; otherwise the shape passes through unchanged.
        if (isAugmentedRealityFeatureActive()) {
            final Geometry.Rect viewBounds = Views.getViewBounds(sender, false);
            final ArrowShape shape = ArrowShape.newRelative(convertToClientPoint(sender, viewBounds, arrow.getHead()),
                convertToClientPoint(sender, viewBounds, arrow.getTail()));

            // The original and the converted shape are handed to copyProperties before the
            // converted shape replaces the original.
            arrow.copyProperties(arrow, shape, true);
            arrow = shape;
        }

        super.onLocalArrowAdded(sender, arrow);
    }

    @Override
    public void onLocalBlinkSet(final BoardView sender, BlinkShape blink) {
        if (isAugmentedRealityFeatureActive()) {
            final BlinkShape shape = BlinkShape.newRelative(convertToClientPoint(sender, blink.getPosition()));

            blink.copyProperties(blink, shape, true);
            blink = shape;
        }

        super.onLocalBlinkSet(sender, blink);
    }

    @Override
    public void onLocalImageAdded(final BoardView sender, ImageShape image) {
        if (isAugmentedRealityFeatureActive()) {
            final Geometry.Rect viewBounds = Views.getViewBounds(sender, false);
            // Only the origin is remapped; the image keeps its width and height.
            final Geometry.MutableRect bounds = image.getBounds().mutableCopy();

            bounds.setOrigin(convertToClientPoint(sender, viewBounds, bounds.getTopLeftVertex()));

            final ImageShape shape = ImageShape.newRelative(bounds, image.getDrawableID());

            image.copyProperties(image, shape, true);
            image = shape;
        }

        super.onLocalImageAdded(sender, image);
    }

    @Override
    public void onLocalLineAdded(final BoardView sender, LineShape line) {
        if (isAugmentedRealityFeatureActive()) {
            final Geometry.Rect viewBounds = Views.getViewBounds(sender, false);
            final List<Geometry.Point> points = new ArrayList<>(line.getPoints());

            // Every point of the line is remapped, keeping their order.
            for (int i = 0; i < points.size(); i++) {
                points.set(i, convertToClientPoint(sender, viewBounds, points.get(i)));
            }

            final LineShape shape = LineShape.newRelative(points);

            line.copyProperties(line, shape, true);
            line = shape;
        }

        super.onLocalLineAdded(sender, line);
    }

    @Override
    public void onLocalMarkerSet(final BoardView sender, MarkerShape marker) {
        if (isAugmentedRealityFeatureActive()) {
            final MarkerShape shape = MarkerShape.newRelative(convertToClientPoint(sender, marker.getPosition()));

            marker.copyProperties(marker, shape, true);
            marker = shape;
        }

        super.onLocalMarkerSet(sender, marker);
    }

    @Override
    public void onLocalPointAdded(final BoardView sender, PointShape point) {
        if (isAugmentedRealityFeatureActive()) {
            final PointShape shape = PointShape.newRelative(convertToClientPoint(sender, point.getPosition()));

            point.copyProperties(point, shape, true);
            point = shape;
        }

        super.onLocalPointAdded(sender, point);
    }

    @Override
    public void onLocalOvalAdded(final BoardView sender, OvalShape oval) {
        if (isAugmentedRealityFeatureActive()) {
            final Geometry.Rect viewBounds = Views.getViewBounds(sender, false);
            final Geometry.MutableRect bounds = oval.getBounds().mutableCopy();
            final Geometry.Point origin = convertToClientPoint(sender, viewBounds, bounds.getTopLeftVertex());
            // The height is recomputed from the remapped corners while the width is kept, e.g. at
            // a 16:9 client frame a height of 40 becomes 30.
            final float height = convertToClientPoint(sender, viewBounds, bounds.getBottomRightVertex()).getY() - origin.getY();

            bounds.setOrigin(origin);
            bounds.setSize(new Geometry.Size(bounds.getSize().getWidth(), height));

            final OvalShape shape = OvalShape.newRelative(bounds);

            oval.copyProperties(oval, shape, true);
            oval = shape;
        }

        super.onLocalOvalAdded(sender, oval);
    }

    @Override
    public void onLocalRectAdded(final BoardView sender, RectShape rect) {
        if (isAugmentedRealityFeatureActive()) {
            final Geometry.Rect viewBounds = Views.getViewBounds(sender, false);
            final Geometry.MutableRect bounds = rect.getRect().mutableCopy();
            final Geometry.Point origin = convertToClientPoint(sender, viewBounds, bounds.getTopLeftVertex());
            // Same corner mapping as the oval: the origin and height move to client coordinates,
            // and the width stays as drawn.
            final float height = convertToClientPoint(sender, viewBounds, bounds.getBottomRightVertex()).getY() - origin.getY();

            bounds.setOrigin(origin);
            bounds.setSize(new Geometry.Size(bounds.getSize().getWidth(), height));

            final RectShape shape = RectShape.newRelative(bounds);

            rect.copyProperties(rect, shape, true);
            rect = shape;
        }

        super.onLocalRectAdded(sender, rect);
    }

    @Override
    public void onLocalTextAdded(final BoardView sender, TextShape text) {
        if (isAugmentedRealityFeatureActive()) {
            final TextShape shape = TextShape.newRelative(convertToClientPoint(sender, text.getAnchor()), text.getText());

            text.copyProperties(text, shape, true);
            text = shape;
        }

        super.onLocalTextAdded(sender, text);
    }

    @Override
    public void onLocalTextAnchorSet(final BoardView sender, final String shapeID, final Geometry.Point point) {
        // A shape already waiting for a 3D anchor is not requested twice.
        if (_shapesAwaitingAnchor3D.containsKey(shapeID)) {
            Logger.logError(getLogTag(), shapeID + ": Duplicate anchor request. Ignored.");
            return;
        }

        // The absolute touch point is turned into a board-relative position by wrapping it in a
        // temporary point shape.
        final Geometry.Point position = ((PointShape) sender.getRelativeFor(PointShape.newAbsolute(point))).getPosition();

        // The pending entry is registered before the request is sent, so even an immediate
        // response finds it.
        _shapesAwaitingAnchor3D.put(shapeID, new AssistanceActivity.AnchorRequest());

        requestAnchor3D(sender, shapeID, position);
    }

    private Geometry.Point convertToClientPoint(final BoardView boardView, final Geometry.Point point) {
        return convertToClientPoint(boardView, Views.getViewBounds(boardView, false), point);
    }

    private Geometry.Point convertToClientPoint(final BoardView boardView,
                                                final Geometry.Rect boardViewBounds,
                                                final Geometry.Point point) {
        /* coordinates are adjusted only if the peer surface geometry is set. */
        if (boardView.getPeerSurfaceGeometry() == null) {
            return point;
        }

        float normalizedX;
        float normalizedY;

        normalizedX = point.getX();
        normalizedY = point.getY();

        /* peer capture frame ratio. */
        Geometry.Size geometry = Utilities.replaceIfNull(boardView.getPeerCaptureFrameGeometry(),
            new Geometry.Size(1.0f, 1.0f));
        // The peer frame ratio is expressed relative to 4:3; a missing frame size defaults to 1x1,
        // which gives a ratio of 0.75.
        Float frameRatio = geometry.getWidth() / geometry.getHeight();
        // relative to the 4:3 frame ratio
        frameRatio = frameRatio / (4.0f / 3.0f);

        final double crop;

        // Coordinates run from 0 to 100, matching the crop term's factor of 100. At 16:9 the ratio
        // is 1.333, the crop is 12.5, and x = 12.5 + x * 0.75, so 0 maps to 12.5 and 100 to 87.5;
        // at 4:3 points are unchanged.
        crop = (1.0f - 1.0f / frameRatio) / 2.0f * 100.0f;

        normalizedX = (float)crop + normalizedX * 1.0f / frameRatio;
        normalizedY = (float)crop + normalizedY * 1.0f / frameRatio;

        Geometry.Point p = new Geometry.Point(normalizedX, normalizedY);

        Logger.logDebug(getLogTag(), "ZEM AR: Operator Screen point is: " + point.toString() + "; Frame relative point is:" + p.toString());

        return p;
    }

    private void requestAnchor3D(final BoardView boardView, final String shapeID,
                                final Geometry.Point relativePoint) {
        /* convert coordinates to match operator rendered image. */
        final Geometry.Point pointOnClient = convertToClientPoint(boardView, relativePoint);

        getProtocolHandler().sendAnchor3DRequest(shapeID, pointOnClient);
    }

    @Override
    protected OperatorCoreManager getCoreManager() {
        // Always the process-wide manager, so observer registration and network calls share one
        // instance.
        return OperatorCoreManager.getSharedInstance();
    }

    protected void pauseAssistance(final Blocks.SimpleCompletion completion) {
        final String TAG = getLogTag();
    
        // The optional completion receives the result; the outcome is logged either way.
        getCoreManager().getNetworkInterface().pauseAssistance(new Blocks.SimpleCompletion(() -> {
            Logger.logInfo(TAG, "Assistance paused.");

            if (completion != null) {
                completion.execute();
            }
        }, error -> {
            Logger.logError(TAG, "Failed to pause the assistance.", error);

            if (completion != null) {
                completion.executeWithError(error);
            }
        }));
    }

    @Override
    protected void downloadImage(final String attachmentID, final boolean shouldDownloadThumbnailVersion,
                                 final Blocks.Completion<Image> completion) {
        final String assistanceID = getAssistanceID();
    
        // A null ID is checked here, but an empty one passes; the completion must not be null,
        // since it is called without a check.
        if (assistanceID == null) {
            Logger.logError(getLogTag(), String.format(Locale.US, "Failed to download image:" +
                    " missing assistance ID. [attachmentID = '%s'; thumbnail = '%s]", attachmentID,
                shouldDownloadThumbnailVersion));
        
            completion.executeWithError(ErrorFactory.newError(ErrorCode.MISSING_DATA,
                "Missing assistance ID."), true);
        
            return;
        }
    
        downloadImage(assistanceID, attachmentID, shouldDownloadThumbnailVersion, completion);
    }
    
    protected void downloadImage(final String assistanceID, final String attachmentID,
                                 final boolean shouldDownloadThumbnailVersion,
                                 final Blocks.Completion<Image> completion) {
        final String details = String.format(Locale.US, "[attachmentID = '%s'; thumbnail = '%s]",
            attachmentID, shouldDownloadThumbnailVersion);
    
        final String TAG = getLogTag();
    
        final OperatorCoreManager coreManager = getCoreManager();
    
        // Credentials come from the current expert turned into an old-format operator; a missing
        // operator, empty user name or missing token ends the call with a missing-data error.
        final OldOperator operator =
            OldOperator.newOldOperatorFromExpert(coreManager.getOperator());
    
        if (operator == null) {
            Logger.logError(TAG,
                String.format(Locale.US, "Failed to download image: missing operator. %s", details));
        
            completion.executeWithError(ErrorFactory.newError(ErrorCode.MISSING_DATA,
                "Missing operator."), true);
        
            return;
        }
    
        final String userName = operator.getUserName();
    
        if (Strings.isEmptyString(userName)) {
            Logger.logError(TAG, String.format(Locale.US,
                "Failed to download image: missing operator name. %s", details));
        
            completion.executeWithError(ErrorFactory.newError(ErrorCode.MISSING_DATA,
                "Missing operator name."), true);
        
            return;
        }
    
        final String webToken = operator.getWebToken();
    
        if (Strings.isNullOrEmptyString(webToken)) {
            Logger.logError(TAG,
                String.format(Locale.US, "Failed to download image: missing webToken. %s", details));
        
            completion.executeWithError(ErrorFactory.newError(ErrorCode.MISSING_DATA,
                "Missing webToken."), true);
        
            return;
        }
    
        Logger.logInfo(TAG, String.format(Locale.US, "Downloading image. %s", details));
    
        // Completions are forwarded unchanged, so the caller decides which thread handles them.
        coreManager.getNetworkInterface().downloadAssistanceImage(
            userName, webToken, assistanceID, attachmentID, shouldDownloadThumbnailVersion,
            new Blocks.Completion<>(image -> {
                Logger.logInfo(TAG, String.format(Locale.US, "Image downloaded. %s", details));
            
                completion.executeWithResult(image);
            }, error -> {
                Logger.logError(TAG, String.format(Locale.US,
                    "Failed to download the image. %s", details), error);
            
                completion.executeWithError(error);
            }));
    }
    
    @Override
    protected void uploadImage(final Utilities.Getter<byte[]> imageBytesGetter, final int attempt,
                               final Blocks.Completion<String> completion) {
        final String TAG = getLogTag();
    
        final String assistanceID = getAssistanceID();
    
        if (assistanceID == null) {
            Logger.logError(TAG, "Failed to upload image: missing assistance ID.");
        
            completion.executeWithError(ErrorFactory.newError(ErrorCode.MISSING_DATA,
                "Missing assistance ID."), true);
        
            return;
        }
    
        final OperatorCoreManager coreManager = getCoreManager();
    
        final OldOperator operator =
            OldOperator.newOldOperatorFromExpert(coreManager.getOperator());
    
        if (operator == null) {
            Logger.logError(TAG, "Failed to upload image: missing operator.");
        
            completion.executeWithError(ErrorFactory.newError(ErrorCode.MISSING_DATA,
                "Missing operator."), true);
        
            return;
        }
    
        final String userName = operator.getUserName();
    
        if (Strings.isEmptyString(userName)) {
            Logger.logError(TAG, "Failed to upload image: missing operator name.");
        
            completion.executeWithError(ErrorFactory.newError(ErrorCode.MISSING_DATA,
                "Missing operator name."), true);
        
            return;
        }
    
        final String webToken = operator.getWebToken();
    
        if (Strings.isNullOrEmptyString(webToken)) {
            Logger.logError(TAG, "Failed to upload image: missing webToken.");
        
            completion.executeWithError(ErrorFactory.newError(ErrorCode.MISSING_DATA,
                "Missing webToken."), true);
        
            return;
        }
    
        // Upload attempts are counted from 1 up to a cap of 3 for logging and retries.
        Logger.logInfo(TAG, String.format(Locale.US,
            "Uploading image. [attempts = '%d/%d']", attempt, 3));
    
        final WeakReference<OperatorAssistanceActivity> weakReference = Utilities.weakWrapObject(this);
    
        coreManager.getNetworkInterface().uploadAssistanceImage(
            userName, webToken, assistanceID, imageBytesGetter, new Blocks.Completion<>(result -> {
                Logger.logInfo(TAG, String.format(Locale.US, "Image uploaded. [result = '%s']", result));

                completion.executeWithResult(result);
            }, error -> {
                Logger.logError(TAG, "Failed to upload the image.", error);

                // Retries only while the activity is alive, e.g. a first attempt failing leads to
                // attempts 2 and 3, and the third failure goes to the completion.
                if (attempt < 3) {
                    final OperatorAssistanceActivity activity = weakReference.get();

                    if (activity != null) {
                        Logger.logInfo(TAG, "Retrying to upload the image.");

                        activity.uploadImage(imageBytesGetter, (attempt + 1), completion);

                        return;
                    }
                }

                completion.executeWithError(error);
            }));
    }
    
    public void downloadVideo(final String attachmentID, final Blocks.Completion<InputStream> completion) {
        // Same credential checks as downloadImage; the completion receives the raw stream, which
        // the upload pipeline writes to disk.
        final String details = String.format(Locale.US, "[attachmentID = '%s']", attachmentID);
    
        final String TAG = getLogTag();
    
        final String assistanceID = getAssistanceID();
    
        if (assistanceID == null) {
            Logger.logError(TAG, String.format(Locale.US,
                "Failed to download video: missing assistance ID. %s", details));
        
            completion.executeWithError(ErrorFactory.newError(ErrorCode.MISSING_DATA,
                "Missing assistance ID."), true);
        
            return;
        }
    
        final OperatorCoreManager coreManager = getCoreManager();
    
        final OldOperator operator =
            OldOperator.newOldOperatorFromExpert(coreManager.getOperator());
    
        if (operator == null) {
            Logger.logError(TAG, String.format(Locale.US,
                "Failed to download video: missing operator. %s", details));
        
            completion.executeWithError(ErrorFactory.newError(ErrorCode.MISSING_DATA,
                "Missing operator."), true);
        
            return;
        }
    
        final String userName = operator.getUserName();
    
        if (Strings.isEmptyString(userName)) {
            Logger.logError(TAG, String.format(Locale.US,
                "Failed to download video: missing operator name. %s", details));
        
            completion.executeWithError(ErrorFactory.newError(ErrorCode.MISSING_DATA,
                "Missing operator name."), true);
        
            return;
        }
    
        final String webToken = operator.getWebToken();
    
        if (Strings.isNullOrEmptyString(webToken)) {
            Logger.logError(TAG, String.format(Locale.US,
                "Failed to download video: missing webToken. %s", details));
        
            completion.executeWithError(ErrorFactory.newError(ErrorCode.MISSING_DATA,
                "Missing webToken."), true);
        
            return;
        }
    
        Logger.logInfo(TAG, String.format(Locale.US, "Downloading video. %s", details));
    
        coreManager.getNetworkInterface().downloadAssistanceVideo(
            userName, webToken, assistanceID, attachmentID, new Blocks.Completion<>(stream -> {
                Logger.logInfo(TAG, String.format(Locale.US, "Video downloaded. %s", details));
            
                completion.executeWithResult(stream);
            }, error -> {
                Logger.logError(TAG, String.format(Locale.US,
                    "Failed to download the video. %s", details), error);
            
                completion.executeWithError(error);
            }));
    }

    @Override
    protected boolean isOperatorModeEnabled() { return true; }

    @Override
    public void onAnchor3DRequest(final AssistanceProtocolHandler sender, final String shapeID,
                                  final Geometry.Point relativePoint) { }

    @Override
    public void onAnchor3DResponse(final AssistanceProtocolHandler sender, final String shapeID,
                                   final Geometry.Point3D point) {
        // 3D anchor responses from the client are applied to the board on the UI thread.
        runOnUiThread(() -> on3DPoint(shapeID, point));
    }

    @Override
    public boolean onLocalIgnoreMouseEvent(final BoardView sender, final MotionEvent motionEvent, final Shape shape) { return false; }

    @Override
    public boolean onLocalIgnoreMouseEvent(final BoardView sender, final Shape shape) { return false; }

    @Override
    public void onRemoteShapeSet(final BoardView sender, final Shape shape) { }

    @Override
    protected void startAR() { }

    @Override
    protected boolean toggleTorch(final boolean on) { return true; }

    // region OperatorCoreManager.Observer methods

    @Override
    public void onOperatorChanged(final OperatorCoreManager coreManager,
                                  final Expert operator, final Expert oldOperator) { }

    @Override
    public void onQueuedCustomersUpdated(final OperatorCoreManager coreManager,
                                         final List<QueuedCustomer> queuedCustomers,
                                         final List<QueuedCustomer> oldQueuedCustomers) { }

    @Override
    public void onChatRoomMessageUpdated(final OperatorCoreManager coreManager,
                                         final ChatRoomMessageUpdate chatRoomMessageUpdate) { }

    @Override
    public void onChatRoomCustomerUpdated(final OperatorCoreManager coreManager,
                                          final ChatRoomCustomerUpdate chatRoomCustomerUpdate) { }

    @Override
    public void onChatRoomMessagesWaiting(final OperatorCoreManager coreManager,
                                          final WaitingMessage waitingMessages) { }

    @Override
    public void onChatChannelMessageReceived(final OperatorCoreManager coreManager,
                                             final ChatO2OMessage chatMessage ) { }

    @Override
    public void onChatChannelExited(final OperatorCoreManager coreManager,
                                    final String channelID) { }

    @Override
    public void onChatChannelDeleted(final OperatorCoreManager coreManager,
                                     final String channelID) { }

    @Override
    public void onChatChannelUpdated(final OperatorCoreManager coreManager,
                                 final ChatChannel chatChannel) { }

    @Override
    public void onChatChannelsChanged(final OperatorCoreManager coreManager,
                                      final List<ChatChannel> newChatChannels,
                                      final List<ChatChannel> oldChatChannels) { }

    @Override
    public void onChatChannelKicked(final OperatorCoreManager coreManager,
                                    final String channelID) { }

    @Override
    public void onChatChannelChanged(final OperatorCoreManager coreManager,
                                     final ChatChannel newChatChannel,
                                     final ChatChannel oldChatChannel) { }

    // endregion

    @Override
    public void onIceCandidatesRemoved(IceCandidate[] candidates) {
        //not relevant in this activity
    }

    /**
     * Concrete recorder type for prepareScreenRecording; it passes the activity and the state
     * listener to ScreenRecorder and adds nothing else.
     */
    public static class ActyScreenRecorder extends ScreenRecorder {

        protected ActyScreenRecorder(AssistanceActivity<?> activity, onStateChangeListener onStateChangeListener) {
            super(activity, onStateChangeListener);
        }

    }
}
