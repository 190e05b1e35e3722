/*
 * A single Runnable that carries a host object, an int and an argument object, and performs one
 * deferred call when run. kind names the types that host and argument are cast to and the call
 * that is made. The int serves as an id, request code, error code, flag, sequence id or index
 * depending on kind. Both constructors fill the same four fields in a different parameter order. A
 * host or argument of the wrong type for the chosen kind throws ClassCastException only when run
 * executes.
 */
package app.bridge;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraDevice;
import android.util.Pair;

import androidx.annotation.Nullable;
import androidx.camera.core.CameraControl;
import androidx.concurrent.futures.b_2;

import com.dorvano.network.socket.BaseSocketController;
import com.brentvatne.react.VideoManagerModule;
import com.facebook.react.modules.toast.ToastModule;
import com.mrousavy.camera.frameprocessors.FrameProcessor;
import com.mrousavy.camera.frameprocessors.VisionCameraProxy;

import java.lang.ref.WeakReference;
import java.util.concurrent.CopyOnWriteArraySet;

import kotlin.jvm.functions.Function1;

import media.codec.CaptureCallbackWrapper;
import bo.ExposureStateHolder;
import app.dialog.EventDispatcher;
import e.ComponentResultRegistry;
import el.NetworkMonitorTask;
import g.CallbackEntry;
import g.ResultCallback;
import g.ResultRegistry;
import g0.IndexedDispatcher;
import g0.Record;
import g0.Update;
import g4.IndexedEvent;
import g4.IndexedEventListener;
import utils.BackgroundExecutor;
import h.ImmediateResult;
import m6.ForwardingHandler;
import p4.SessionRef;
import u3.ListenerEntry;
import u3.Operation;
import v7.LocationModule;
import v7.LocationTask;
import x.CameraController;
import x.ExposureResultListener;
import x.StateCallbackWrapper;
import xf.af_2;

public final class IndexedCallback implements Runnable {

	/**
	 * Receiver of the deferred call; its type depends on kind.
	 */
	@Nullable public final Object host;

	public final int index;

	/**
	 * Second operand whose type also depends on kind.
	 */
	@Nullable public final Object argument;

	/**
	 * Selects the case; any value outside 0 to 14 runs the camera-device error case.
	 */
	public final int kind;

	public IndexedCallback(
			@Nullable Object host, int index,
			@Nullable Object argument, int kind) {
		this.kind = kind;
		this.host = host;
		this.index = index;
		this.argument = argument;
	}

	@Override
	public final void run() {
		switch (kind) {
			case 0:
				ChannelAdapter mc = (ChannelAdapter) host;
				// Unchecked cast: the argument must be an id and session pair, and index becomes
				// the third dispatcher argument.
				Pair<Integer, SessionRef> cruId = (Pair<Integer, SessionRef>) argument;
				int roomId = index;

				((EventDispatcher) mc.source.dispatcher).onSessionAcquired(cruId.first, cruId.second, roomId);
				break;
			case 1:
				// The timer helper receives the controller, the index and a weak reference to a
				// controller.
				BaseSocketController.startTimeoutTimer((BaseSocketController) host,
						index, (WeakReference<BaseSocketController>) argument);
				break;
			case 2:
				VisionCameraProxy visionCameraProxy = (VisionCameraProxy) host;
				int virtualCameraId = index;
				FrameProcessor frameProcessor = (FrameProcessor) argument;
				visionCameraProxy.a(virtualCameraId).setFrameProcessor$react_native_vision_camera_release(frameProcessor);

				break;
			case 3:
				ResultRegistry activityResultRegistry2 = (ComponentResultRegistry) host;
				int requestCode = index;
				Object resultCode = ((ImmediateResult) argument).value;
				// The request code is mapped back to its registered key; an unknown code does
				// nothing.
				String key = (String) activityResultRegistry2.requestCodeToKey.get(requestCode);

				if (key != null) {
					CallbackEntry lifecycleContainer = (CallbackEntry) activityResultRegistry2.keyToCallback.get(key);
					ResultCallback callback = lifecycleContainer != null ? lifecycleContainer.callback : null;

					// With no live callback, the result is parked as a parsed result and any raw
					// pending result is dropped, so a later registration can pick it up.
					if (callback == null) {
						activityResultRegistry2.pendingResults.remove(key);
						activityResultRegistry2.parsedResults.put(key, resultCode);
					} else {
						// The callback fires only while the key is still marked launched. Removing
						// the mark here makes a second delivery for the same key do nothing.
						if (activityResultRegistry2.launchedKeys.remove(key)) {
							callback.onResult(resultCode);
						}
					}
				}

				break;
			case 4:
				ResultRegistry activityResultRegistry = (ComponentResultRegistry) host;
				requestCode = index;
				IntentSender.SendIntentException exception = (IntentSender.SendIntentException) argument;

				// A failed intent-sender launch becomes a cancelled result whose intent carries
				// the exception under the send-intent-exception extra, so callers see it through
				// the normal result path.
				Intent intent = new Intent()
						.setAction("androidx.activity.result.contract.action.INTENT_SENDER_REQUEST")
						.putExtra("androidx.activity.result.contract.extra.SEND_INTENT_EXCEPTION", exception);

				activityResultRegistry.deliverResult(requestCode, Activity.RESULT_CANCELED, intent);

				break;
			case 5:
				IndexedEvent host5 = (IndexedEvent) host;
				Object listener = argument;
				int flags = index;

				((IndexedEventListener) listener).onIndexedEvent(host5.source, host5.target, flags);
				break;
			case 6:
				ToastModule toastModule = (ToastModule) host;
				String fileName = (String) argument;
				int idx = index;

				ToastModule.a(toastModule, fileName, idx);
				break;
			case 7:
				ForwardingHandler handler = (ForwardingHandler) host;
				int idx5 = index;
				Object payload = argument;

				handler.target.deliver(idx5, payload);
				break;
            case 8:
                VideoManagerModule videoManagerModule = (VideoManagerModule) host;
                int clipId = index;
                Function1 listener0 = (Function1) argument;
                VideoManagerModule.h(videoManagerModule, clipId, listener0);

                break;
			case 9:
				CopyOnWriteArraySet<ListenerEntry> entries = (CopyOnWriteArraySet<ListenerEntry>) host;
				int idx3 = index;
				Operation action = (Operation) argument;

				// Iterating a CopyOnWriteArraySet walks a snapshot, so listeners added or removed
				// during an action do not disturb this loop. Released entries are skipped, and
				// each other entry is marked notified before the action runs on its listener.
				for (ListenerEntry entry : entries) {
					if (!entry.released) {
						// -1 means no index to record
						if (idx3 != -1) {
							entry.flags.add(idx3);
						}

						entry.notified = true;
						action.invoke(entry.listener);
					}
				}

				break;
			case 10:
				LocationModule locationModule = (LocationModule) host;
				int errorCode = index;
				String errorMessage = (String) argument;

				// Two separate background tasks are queued: a LocationTask of kind 0, then one
				// carrying an Error with domain "location", the index as code and the message.
				BackgroundExecutor.execute(new LocationTask(locationModule, 0));

				final com.jackfelle.jfkit.data.Error error =
						new com.jackfelle.jfkit.data.Error(errorCode, "location", errorMessage, null);
				BackgroundExecutor.execute(new org.wonday.pdf.a_2(locationModule, 22, error));

				break;
			case 11:
				((IndexedDispatcher) host).deliverRecord(index, (Record) argument);
				break;
			case 12:
				((IndexedDispatcher) host).deliverUpdate(index, (Update) argument);
				break;
			case 13:
				NetworkMonitorTask networkMonitorTask = (NetworkMonitorTask) host;
				b_2 completer = (b_2) argument;
				int exposureIndex = index;
				CameraController camera2CameraControlImpl = (CameraController) networkMonitorTask.cameraControl;
				// When the camera is inactive, the stored exposure index is reset to 0 under the
				// holder's lock and the completer fails with OperationCanceledException. No
				// capture listener is added in that case.
				if (!networkMonitorTask.active) {
					ExposureStateHolder mExposureCompensationCompleterHolder =
							(ExposureStateHolder) networkMonitorTask.exposureState;

					synchronized (mExposureCompensationCompleterHolder.lock) {
						mExposureCompensationCompleterHolder.index = 0;
					}

					completer.d(new CameraControl.OperationCanceledException("Camera is not active."));
				} else {
					// For an active camera, reset runs before the two checks, and each check is
					// given its message and whether the running field is null. The new listener
					// and completer are stored on the task before the listener is registered and a
					// session update is requested.
					networkMonitorTask.reset();
					af_2.f("mRunningCompleter should be null when starting set a new "
							+ "exposure compensation value", networkMonitorTask.runningCompleter == null);
					af_2.f("mRunningCaptureResultListener should be null when starting"
							+ " set a new exposure compensation value", networkMonitorTask.runningListener == null);
					ExposureResultListener runningCaptureResultListener =
							new ExposureResultListener(exposureIndex, completer);

					networkMonitorTask.runningListener = runningCaptureResultListener;
					networkMonitorTask.runningCompleter = completer;

					camera2CameraControlImpl.addCaptureListener(runningCaptureResultListener);
					camera2CameraControlImpl.updateSession();
				}

				break;
			case 14:
				CaptureCallbackWrapper captureWrapper = (CaptureCallbackWrapper) host;
				CameraCaptureSession cameraCaptureSession = (CameraCaptureSession) argument;
				int sequenceId = index;

				((CameraCaptureSession.CaptureCallback)
						captureWrapper.callback).onCaptureSequenceAborted(cameraCaptureSession, sequenceId);
				break;
			default:
				// Reached for kind 15 and every other unlisted kind. It reports the index as a
				// device error to the wrapped state callback.
				StateCallbackWrapper stateWrapper = (StateCallbackWrapper) host;
				CameraDevice cameraDevice = (CameraDevice) argument;
				int deviceError = index;
				((CameraDevice.StateCallback) stateWrapper.callback).onError(cameraDevice, deviceError);
		}
	}

	/**
	 * Same fields as the other constructor, with argument before index in the parameter list.
	 */
	public IndexedCallback(
			@Nullable Object host,
			@Nullable Object argument, int index, int kind) {
		this.kind = kind;
		this.host = host;
		this.argument = argument;
		this.index = index;
	}
}
