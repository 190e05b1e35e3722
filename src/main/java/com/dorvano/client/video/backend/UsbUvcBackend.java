/*
 * Finds USB video cameras, gets permission for them and hands the selected one to native code as
 * an open file descriptor. Broadcast events and a two-second rescan post their work onto one
 * handler thread. There handleAttach records each device in a map keyed by device name, together
 * with its permission state, and cameraOpen and cameraClose also run on that thread.
 * setActiveCamera picks a device by its position in that map. The open happens as soon as
 * permission exists, either at once or later from attach or resume. setActivity must run before
 * init, because init reads the activity to reach the USB service.
 */
package com.dorvano.client.video.backend;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.view.SurfaceHolder;

import com.dorvano.client.dependencies.webrtc.activities.AssistanceActivity;
import com.dorvano.client.video.InputManager;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class UsbUvcBackend extends InputBackend {
	private static final String TAG = UsbUvcBackend.class.getName();
	private static final String ACTION_USB_PERMISSION_BASE = "com.dorvano.USB_PERMISSION.";
	/**
	 * The action name includes this instance's hash code, and the receiver matches only that exact
	 * string, which is the one its own PendingIntent carries.
	 */
	private final String ACTION_USB_PERMISSION = ACTION_USB_PERMISSION_BASE + hashCode();
	private static final String ACTION_USB_DEVICE_ATTACHED = "android.hardware.usb.action.USB_DEVICE_ATTACHED";
	private static final int USB_UVC_CLASS = 239;
	private static final int USB_UVC_SUBCLASS = 2;
	private UsbManager usbManager = null;
	/**
	 * Guarded by synchronizing on the map itself, because callers on other threads and the handler
	 * thread both read and change it.
	 */
	private final Map<String, UvcDev> devices = new HashMap<>();
	/**
	 * Weak, so a finished activity is not kept alive; get() can return null.
	 */
	private WeakReference<AssistanceActivity> activity = null;
	private final SurfaceHolder.Callback previewSurfaceCallback = new SurfaceHolder.Callback() {
		@Override
		public void surfaceCreated(SurfaceHolder holder) {
		}

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			// Forwards the size change to native code on the USB handler thread rather than on the
			// thread that delivers surface callbacks.
			usbHandler.post(() -> nativeSurfaceChanged(width, height));
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
		}
	};
	private PendingIntent permissionIntent = null;
	/**
	 * Volatile because pause and destroy spin on it from the calling thread while cameraClose
	 * clears it on the handler thread.
	 */
	private volatile UsbDevice activeDevice = null;
	private UsbDeviceConnection activeDeviceConnection = null;

	/**
	 * Each branch only posts work to the handler thread, so attach, permission and detach handling
	 * all run in order there.
	 */
	private final BroadcastReceiver usbReceiver = new BroadcastReceiver() {
		public void onReceive(final Context context, final Intent intent) {
			String actionName = intent.getAction();
			if (ACTION_USB_PERMISSION.equals(actionName)) {
				UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
				if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
					if (device != null) {
						// A denied permission is ignored, and the device stays recorded without permission.
						usbHandler.post(() -> handleAttach(device));
					}
				}
			} else if (ACTION_USB_DEVICE_ATTACHED.equals(actionName)) {
				UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
				if (device != null) {
					usbHandler.post(() -> handleAttach(device));
				}
			} else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(actionName)) {
				UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
				if (device != null) {
					usbHandler.post(() -> handleRemove(device));
				}
			}
		}
	};

	/**
	 * The handler needs the thread's looper, so the thread must be started first; usbThread
	 * already exists from its field initializer before this body runs.
	 */
	public UsbUvcBackend(InputBackendListener listener) {
		super(listener);
		usbThread.start();
		usbHandler = new Handler(usbThread.getLooper());
	}

	@Override
	public void setActivity(AssistanceActivity newActivity) {
		Log.i(TAG, "setActivity()");
		// The old activity may already have been collected, and then there is nothing to
		// unregister.
		Activity oldActivity = activity == null ? null : activity.get();

		if (oldActivity == newActivity) {
			return;
		}
		activity = new WeakReference<>(newActivity);

		if (oldActivity != null) {
			/* unregister on old activity */
			oldActivity.unregisterReceiver(usbReceiver);
		}
		/* register on new activity */
		permissionIntent = PendingIntent.getBroadcast(newActivity, 0, new Intent(ACTION_USB_PERMISSION), 0);
		// The filter covers the permission reply and detach events; newly attached devices are
		// picked up by the periodic scan in updateDeviceList.
		IntentFilter filter = new IntentFilter(ACTION_USB_PERMISSION);
		filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
		newActivity.registerReceiver(usbReceiver, filter);
		Log.i(TAG, "UsbUvc broadcast registered");
	}

	/**
	 * Rescans connected devices, passes each new matching one to handleAttach, then reposts itself
	 * 2000 ms later; destroy removes the pending repost.
	 */
	private final Runnable updateDeviceList = new Runnable() {
		@Override
		public void run() {
			synchronized (devices) {
				for (UsbDevice device : usbManager.getDeviceList().values()) {
					// Devices already in the map, including those still waiting for permission,
					// are skipped, so each attachment is handled once.
					if (device.getDeviceClass() != USB_UVC_CLASS ||
							device.getDeviceSubclass() != USB_UVC_SUBCLASS ||
							devices.containsKey(device.getDeviceName())) {
						continue;
					}

					usbHandler.post(() -> handleAttach(device));
				}
				usbHandler.postDelayed(this, 2000);
			}
		}
	};

	@Override
	public void init() {
		Log.i(TAG, "UsbUvc init");
		InputManager.getSurfaceView().getHolder().addCallback(previewSurfaceCallback);
		// Requires setActivity to have run first, since activity is dereferenced here without a
		// null check.
		usbManager = (UsbManager) activity.get().getSystemService(Context.USB_SERVICE);
		/* Scan for already connected cameras, repeated periodically. */
		usbHandler.post(updateDeviceList::run);
	}

	/**
	 * Make device available for native camera
	 */
	private native void nativeOpenCamera(int devFD);

	/**
	 * Close communication with the native camera
	 */
	private native void nativeCloseCamera();

	/**
	 * Notify native camera about SurfaceHolder size changes
	 */
	private native void nativeSurfaceChanged(int width, int height);

	/**
	 * Start the native backend
	 */
	private native void nativeStart();

	/**
	 * Stop the native backend
	 */
	private native void nativeStop();

	/**
	 * Runs on the handler thread and replaces any open camera. On success, the device's file
	 * descriptor goes to native code, activeCamera takes the pending index and the waiting
	 * requester gets a null error. On failure, the requester gets a message and cameraClose resets
	 * the state.
	 */
	private void cameraOpen(UsbDevice device) {
		if (this.activeDevice != null) {
			cameraClose();
		}
		Log.i(TAG, "UsbUvc opening " + device.getDeviceName());
		this.activeDevice = device;
		this.activeDeviceConnection = usbManager.openDevice(this.activeDevice);
		if (this.activeDeviceConnection == null) {
			Log.e(TAG, "UsbUvc error connecting to " + device.getDeviceName());
			cameraNotifyCallback("Failed connecting to USB camera");
			cameraClose();
			return;
		}
		int fd = this.activeDeviceConnection.getFileDescriptor();
		Log.i(TAG, "UsbUvc opened native fd:" + fd);
		nativeOpenCamera(fd);

		// pendingCamera was set by setActiveCamera; reopening from attach or resume uses whatever
		// index it still holds.
		activeCamera = pendingCamera;
		listener.startVideoSource();
		cameraNotifyCallback(null);
	}

	/**
	 * Video is stopped before the native side and the connection are torn down. usedCameraId is
	 * cleared when it names the closed device, so attach and resume no longer reopen it.
	 * activeDevice is cleared last, and that is what ends the wait loops in pause and destroy.
	 */
	private void cameraClose() {
		/* stop video source */
		listener.stopVideoSource();
		nativeCloseCamera();
		if (activeDeviceConnection != null) {
			activeDeviceConnection.close();
			activeDeviceConnection = null;
		}
		if (activeDevice != null) {
			/* in case we unplugged the currently active used camera -> reset id */
			if (usedCameraId != null && usedCameraId.equals(activeDevice.getDeviceName())) {
				usedCameraId = null;
			}
			Log.i(TAG, "UsbUvc closed " + activeDevice.getDeviceName());
			this.activeDevice = null;
			activeCamera = -1;
		}
	}

	/**
	 * Runs on the handler thread for scan hits, attach broadcasts and granted permissions. A
	 * device with permission is recorded, or its recorded entry is upgraded, and it is opened if
	 * it is the camera setActiveCamera chose. A device without permission is recorded once and
	 * gets one posted request, but only after setActivity has created the PendingIntent.
	 */
	private void handleAttach(UsbDevice device) {
		String vendor = device.getManufacturerName();
		// Devices from this manufacturer never enter the map.
		if (vendor != null && vendor.equals("Iristick")) {
			/* Iristick devices are not handled here */
			return;
		}
		synchronized (devices) {

			// A device without permission is recorded as such and a request is sent once. A
			// granted result comes back here through the receiver.
			if (usbManager.hasPermission(device)) {
				UvcDev usbDevice = devices.get(device.getDeviceName());
				if (usbDevice == null) {
					Log.i(TAG, "UsbUvc attached " + device.getDeviceName());
					devices.put(device.getDeviceName(), new UvcDev(device, true));
					if (usedCameraId != null && usedCameraId.equals(device.getDeviceName())) {
						usbHandler.post(() -> cameraOpen(device));
					}
				} else if (!usbDevice.hasPermission) {
					usbDevice.hasPermission = true;
					if (usedCameraId != null && usedCameraId.equals(device.getDeviceName())) {
						usbHandler.post(() -> cameraOpen(device));
					}
				}
			} else {
				if (permissionIntent != null && !devices.containsKey(device.getDeviceName())) {
					devices.put(device.getDeviceName(), new UvcDev(device, false));
					usbHandler.post(() -> {
						// The target SDK is read only for the log line and stays 0 when the
						// activity is gone.
						int targetSdk = 0;
						Activity activityInstance = activity.get();
						if (activityInstance != null) {
							ApplicationInfo info = activityInstance.getApplication().getApplicationInfo();
							if (info != null) {
								targetSdk = info.targetSdkVersion;
							}
						}
						Log.i(TAG, "UsbUvc requesting permission for " + device.getDeviceName() + " (TargetSDK: " + targetSdk + ")");
						usbManager.requestPermission(device, permissionIntent);
					});
				}
			}
		}
	}

	/**
	 * If the removed device is the open one, it is closed first and the listener is told in a
	 * later handler task. The map entry is dropped in every case, so a replug is treated as a new
	 * attachment.
	 */
	private void handleRemove(UsbDevice device) {
		if (this.activeDevice != null && this.activeDevice.getDeviceName().equals(device.getDeviceName())) {
			cameraClose();
			usbHandler.post(() -> listener.onActiveDeviceRemoved());
		}

		synchronized (devices) {
			Log.i(TAG, "UsbUvc removed " + device.getDeviceName());
			devices.remove(device.getDeviceName());
		}
	}

	@Override
	public void resume() {
		Log.i(TAG, "UsbUvc resume");
		// Starts the native backend, then posts a reopen of the previously chosen camera if it is
		// still known and permitted.
		nativeStart();

		if (usedCameraId != null) {
			synchronized (devices) {
				UvcDev dev = devices.get(usedCameraId);
				if (dev != null && dev.hasPermission) {
					usbHandler.post(() -> cameraOpen(dev.device));
				}
			}
		}
	}

	@Override
	public void pause() {
		Log.i(TAG, "UsbUvc pause");
		/* close usb camera */
		usbHandler.post(this::cameraClose);
		while (activeDevice != null) {
			/* wait for cameraClose() to complete */
			Thread.yield();
		}
		nativeStop();
	}

	@Override
	public void destroy() {
		Log.i(TAG, "UsbUvc destroy");
		// Surface callbacks and the rescan are stopped before the same close-and-wait as pause.
		// quitSafely then lets tasks that are already due finish. The receiver is unregistered
		// only if setActivity registered it and the activity is still reachable.
		InputManager.getSurfaceView().getHolder().removeCallback(previewSurfaceCallback);
		usbHandler.removeCallbacks(updateDeviceList);
		/* close usb camera */
		usbHandler.post(this::cameraClose);
		while (activeDevice != null) {
			/* wait for cameraClose() to complete */
			Thread.yield();
		}
		usbThread.quitSafely();
		if (permissionIntent != null) {
			Context contextInstance = activity.get();
			if (contextInstance != null) {
				contextInstance.unregisterReceiver(usbReceiver);
			}
			permissionIntent = null;
		}
	}

	@Override
	public void setCameraZoomLevel(float newZoomFactor) {
		/* not supported for USB Cameras (yet) */
		return;
	}

	@Override
	public int getActiveCamera() {
		// -1 while no camera is open.
		return activeCamera;
	}

	@Override
	public int getCameraCount() {
		synchronized (devices) {
			return devices.size();
		}
	}

	/**
	 * Delivers a setActiveCamera result at most once; the requester is cleared afterwards, so
	 * later opens or failures without a new request report nothing. A null message means success.
	 */
	private void cameraNotifyCallback(String errMessage) {

		if (cameraChangeListener == null) {
			return;
		}
		cameraChangeListener.onCameraChange(activeCamera, errMessage);
		cameraChangeListener = null;
	}

	@Override
	public void setActiveCamera(int camIdx, InputManager.CameraChangeListener cb) {
		cameraChangeListener = cb;

		synchronized (devices) {
			String errMessage = null;

			usedCameraId = null;
			// Example: with two devices, camIdx 1 picks the second key, while camIdx 2 leaves
			// usedCameraId null and reports "Invalid camera requested".
			int i = 0;
			for (Object key : devices.keySet().toArray()) {
				if (i++ == camIdx) {
					usedCameraId = (String) key;
					break;
				}
			}
			if (usedCameraId == null) {
				errMessage = "Invalid camera requested";
			}

			// Requesting the already active index, or an invalid one, answers the requester
			// immediately; otherwise video stops and the open waits for permission if there is
			// none yet.
			if (camIdx == activeCamera || errMessage != null) {
				Log.w(TAG, "setActiveCamera() idx:" + camIdx + " failed:" + errMessage);
				cameraNotifyCallback(errMessage);
				return;
			}

			Log.i(TAG, "setActiveCamera() idx:" + camIdx + " id:" + usedCameraId);
			listener.stopVideoSource();
			pendingCamera = camIdx;
			final UvcDev dev = devices.get(usedCameraId);
			if (dev.hasPermission) {
				usbHandler.post(() -> cameraOpen(dev.device));
			}
		}
	}

	@Override
	public void reconfigureStream() {
		/* not supported for USB Cameras (yet) */
		return;
	}

	@Override
	public boolean isTorchActive() {
		/* not supported for USB Cameras (yet) */
		return false;
	}

	/**
	 * Reports the opposite of the requested state; isTorchActive stays false either way.
	 */
	@Override
	public boolean toggleTorch(boolean newTorchState) {
		/* not supported for USB Cameras (yet) */
		return !newTorchState;
	}

	/**
	 * Device name chosen by setActiveCamera; attach and resume open a device only when its name
	 * matches this.
	 */
	private String usedCameraId = null;
	private int activeCamera = -1;        /* currently active camera index */
	/**
	 * Index requested by setActiveCamera, copied to activeCamera once cameraOpen succeeds.
	 */
	private int pendingCamera = -1;
	private InputManager.CameraChangeListener cameraChangeListener = null;

	/**
	 * The single thread on which device handling and camera open and close run.
	 */
	private final HandlerThread usbThread = new HandlerThread("UsbUvcBackend");
	private final Handler usbHandler;

	/**
	 * A known device and whether permission is granted; handleAttach only ever turns the flag from
	 * false to true.
	 */
	private class UvcDev {
		boolean hasPermission;
		UsbDevice device;

		UvcDev(UsbDevice dev) {
			this(dev, usbManager.hasPermission(dev));
		}

		UvcDev(UsbDevice dev, boolean hasPerm) {
			this.hasPermission = hasPerm;
			this.device = dev;
		}
	}
}
