/*
 * Runs the expert side of a remote assistance video call: it rebuilds the assistance record from
 * the launching bundle, creates the RTC client and meeting state, and reacts to call, signaling,
 * stats and remote-command callbacks. Most reactions post runnables to the UI thread or to a
 * background executor. Network work such as image upload and download, chat messages and chat room
 * entry or exit goes through the shared ExpertCoreManager, usually after checking that an expert
 * with a user name and web token exists. The assistance record, audio flag and cached theme color
 * are read and written under the activity's monitor, while the connection timestamp and stats
 * timer use a separate timerLock. Ending a call goes through endCall, which later calls
 * finishWithResult to close the peer connection and build a result Intent.
 */
package com.dorvano.client.dependencies.webrtc.activities;

import android.content.Intent;
import android.content.res.Resources;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import api.ExecutorState;
import dialogs.DialogButton;
import dialogs.Dialogs;
import dispatch.IndexedRunnable;
import app.dispatch.LogTagSupplier;
import app.dispatch.Logger2;
import com.dorvano.network.errors.ErrorCode;
import com.dorvano.network.errors.ErrorFactory;
import trackables.Trackable;
import app.chat.requests.ExpertNetworkManager;
import app.chat.requests.LocationRequestBlock;
import app.rtc.core.RtcClient;
import utils.BackgroundExecutor;
import utils.FeatureFlags;
import utils.JsonUtils;

import com.dorvano.assistance.AssistanceMode;
import com.dorvano.client.dependencies.webrtc.util.LooperExecutor;
import com.dorvano.assistance.BandwidthEstimator;
import com.dorvano.assistance.BandwidthParameters;
import com.dorvano.assistance.CompletionCallback;
import com.dorvano.assistance.ConnectionQuality;
import com.dorvano.assistance.MeetingSession;
import com.dorvano.assistance.MeetingSessionManager;
import com.dorvano.assistance.MeetingState;
import com.dorvano.assistance.drawings.shapes.flat.FlatShape;
import com.dorvano.assistance.speech.ResponseHandler;
import com.dorvano.client.R;
import com.dorvano.client.core.ExpertIncomingChatHandler;
import com.dorvano.client.databinding.BoardScreenBaseBinding;
import com.dorvano.client.dependencies.webrtc.AssistanceContext;
import com.dorvano.client.dependencies.webrtc.PeerConnectionClient;
import com.dorvano.client.dependencies.webrtc.VideoCaptureFormat;
import com.dorvano.client.dependencies.webrtc.fragments.AssistanceFragment;
import com.dorvano.client.dependencies.webrtc.fragments.AssistanceFragmentHost;
import com.dorvano.client.dependencies.webrtc.fragments.ExpertAssistanceHudFragment;
import com.dorvano.client.dependencies.webrtc.views.BoardView;
import com.dorvano.client.layout.activities.ExpertImageGalleryActivity;
import com.dorvano.core.managers.AppLifecycleManager;
import com.dorvano.core.managers.ChatListener;
import com.dorvano.core.managers.ExpertCoreManager;
import com.dorvano.core.managers.SessionCallback;
import com.dorvano.data.ActionData;
import com.dorvano.data.AssistanceStarted;
import com.dorvano.data.ChatDirection;
import com.dorvano.data.ChatMessage2;
import com.dorvano.data.ChatRoomMessage;
import com.dorvano.data.Company;
import com.dorvano.data.Expert;
import com.dorvano.data.Language;
import com.dorvano.data.StringPair2;
import com.dorvano.data.StringPair;
import com.dorvano.data.TranslationSettings;
import com.dorvano.persistence.PersistenceStore;
import com.dorvano.video.InputManager;
import com.jackfelle.jfkit.data.Blocks;
import com.jackfelle.jfkit.data.Geometry;
import com.jackfelle.jfkit.utilities.Utilities;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.IceCandidate;
import org.webrtc.PeerConnection;
import org.webrtc.StatsReport;

public class ExpertAssistanceActivity
		extends CallActivity
		implements AssistanceFragmentHost, ChatListener {

	public static final int DEFAULT_MODE = 0;

	/**
	 * Static, so every instance shares it: getThemeColor fills it lazily, and finishWithResult
	 * resets it to null so that the next assistance resolves its color again.
	 */
	private static Integer themeColor;
	private static Integer alternateColor;

	/**
	 * Written only by restoreAssistanceFromBundle and read through getAssistance under the
	 * activity's monitor; it stays null until a bundle has been restored successfully.
	 */
	private ActionData assistance;

	/**
	 * Guards connectedAtMillis and statsTimer; these two fields are not protected by the
	 * activity's monitor.
	 */
	private final Object timerLock = new Object();
	/**
	 * Wall-clock milliseconds recorded by onIceConnected; 0 until that method has run.
	 */
	private long connectedAtMillis;
	/**
	 * Replaced only through setStatsTimer, which cancels the timer being replaced.
	 */
	private Timer statsTimer;

	/**
	 * Starts as true; setAudioEnabled changes it and calls onAudioStateChanged only when the value
	 * actually flips.
	 */
	private boolean audioEnabled = true;

	//--------------------------------------------------------------------------------------------

	public ExpertAssistanceActivity() {
		super();

		// Called in the constructor, so the assistance client is already in expert mode before
		// onCreate or any callback uses it.
		getAssistanceClient().setExpertMode(true);
	}

	/**
	 * Tears the call down and hands a result back. The steps run in order: clear the shared theme
	 * color, mark the activity as not running, close and drop the peer connection, pack the
	 * assistance JSON, the non-empty operator fields and the pause and reconnect flags into an
	 * Intent, and then run the FinishBlock either directly or through the RTC client.
	 */
	public static void finishWithResult(
		final ExpertAssistanceActivity screen,
		final String companyCode,
		final String companyName,
		final String operator,
		final String firstName,
		final String lastName,
		final boolean silentlyClose) {

		synchronized (screen) {
			// Clean up assistance-specific data.
			themeColor = null;
		}

		// Cleared before teardown, so later checks of activityRunning, such as the one in
		// onCameraRequested, ignore work that arrives after finishing has begun.
		screen.activityRunning = false;

		PeerConnectionClient webrtcClient = screen.getPeerConnectionClient();
		if (webrtcClient != null) {
			webrtcClient.close();
			// Clearing the reference makes later getPeerConnectionClient calls return null, which
			// the null checks in onIceConnected and onRemoteCommand rely on.
			screen.setPeerConnectionClient(null);
		}

		ActionData assistance = screen.getAssistance();

		Intent intent = new Intent();
		// Uses the same key that restoreAssistanceFromBundle reads. A JSONException is only
		// logged, and the Intent is still returned without the assistance.
		if (assistance != null) {
			try {

				intent.putExtra("com.dorvano.client.assistanceOperator", assistance.toJson().toString());

			} catch (JSONException sourceException) {
				Logger2.error(screen, "Failed to serialize assistance object.");
			}
		}

		// Each optional field is added only when it is non-empty, so null and "" are both left out
		// of the Intent.
		if (!TextUtils.isEmpty(companyCode)) {
			intent.putExtra("com.dorvano.client.companyCode", companyCode);
		}

		if (!TextUtils.isEmpty(companyName)) {
			intent.putExtra("com.dorvano.client.companyName", companyName);
		}

		if (!TextUtils.isEmpty(operator)) {
			intent.putExtra("com.dorvano.client.operator", operator);
		}

		if (!TextUtils.isEmpty(firstName)) {
			intent.putExtra("com.dorvano.client.firstName", firstName);
		}

		if (!TextUtils.isEmpty(lastName)) {
			intent.putExtra("com.dorvano.client.lastName", lastName);
		}

		// Set extra return data to indicate state.
		if (screen.isCallPaused()) {
			intent.putExtra("com.dorvano.client.paused", true);
		}

		if (screen.reconnecting) {
			intent.putExtra("com.dorvano.client.reconnect", true);
		}

		RtcClient rtc = screen.getRtcClient();
		FinishBlock finish = new FinishBlock(screen, rtc, intent, 1);

		// There are three paths. With an RTC client and an unpaused call, the block is queued
		// through enqueueCallback together with silentlyClose. With a paused call, the executor is
		// stopped and the block runs at once. With no RTC client, the block also runs at once.
		if (rtc != null) {

			if (!screen.isCallPaused()) {
				rtc.enqueueCallback(silentlyClose, finish);
			} else {
				rtc.stopExecutor();

				finish.b();
			}
		} else {
			finish.b();
		}
	}

	/**
	 * Static accessor that reads the timestamp under timerLock, so it never sees a value that
	 * onIceConnected is still writing.
	 */
	public static long getConnectedAtMillis(ExpertAssistanceActivity instance) {
		synchronized (instance.timerLock) {
			return instance.connectedAtMillis;
		}
	}

	/**
	 * Installs a fresh stats timer, which cancels any previous one through setStatsTimer, and
	 * records the connection time. It then starts the periodic task, logs two delays and marks the
	 * peer connection as connected.
	 */
	public static void onIceConnected(
			ExpertAssistanceActivity instance,
			final long onCreateDelay) {

		Timer timer = new Timer();
		instance.setStatsTimer(timer);

		long connectedAtMillis = System.currentTimeMillis();
		synchronized (instance.timerLock) {
			instance.connectedAtMillis = connectedAtMillis;
		}

		WeakReference<ExpertAssistanceActivity> weakInstance = new WeakReference<>(instance);
		// With Timer.schedule(task, 0, 1000), the task runs immediately and then about once a
		// second until the timer is cancelled.
		timer.schedule(new TimeoutTask(instance, weakInstance), 0L, 1000L);

		Logger2.info(instance, "ICE connected, delay=" + onCreateDelay + "ms");

		long afterMillis = System.currentTimeMillis();

		// Measured from the call start time rather than from onCreateDelay. For example, a start
		// at 10000 ms and a connection at 12500 ms logs delay=2500ms.
		long delay = afterMillis - instance.getCallStartTime();

		Logger2.info(instance, "Call connected: delay=" + delay + "ms");

		PeerConnectionClient client = instance.getPeerConnectionClient();

		// The client is marked connected only when it exists and the call is not closed; otherwise
		// the method just logs a warning and changes no state.
		if (client != null && !instance.callClosed) {
			client.setConnected(true);
		} else {
			Logger2.warning(instance, "Call is connected in closed or error state");
		}
	}

	//--------------------------------------------------------------------------------------------

	@Override
	public final void attachSession() {
		super.attachSession();

		// Both the RTC client and the current assistance data are required.

		RtcClient webrtcClient = getRtcClient();
		if (webrtcClient != null && getAssistance() != null) {

			AssistanceStarted initialRequest = getInitialRequest();
			// When the initial request is missing, configuration and registration are skipped
			// without any log entry.
			if (initialRequest != null) {
				webrtcClient.setPeerConfiguration(initialRequest, true);

				ExpertCoreManager.getInstance().registerRtcClient(webrtcClient);
			}
		}
	}

	/**
	 * Checks the expert, then the user name, then the web token. On the first missing item it
	 * logs, completes with a MISSING_DATA error and returns. Otherwise it starts
	 * downloadAttachment with a completion built from the caller's completion.
	 */
	public final void downloadImageInternal(
			final String assistanceID,
			final String attachmentID,
			final boolean thumbnail,
			final Blocks.Completion completion) {

		// Used only as a suffix for log lines. Locale.US keeps the formatting the same on every
		// device locale.
		String message = String.format(Locale.US, "[attachmentID = '%s'; thumbnail = '%s]", attachmentID, thumbnail);

		LogTagSupplier logTag = new LogTagSupplier(getLogTag());

		ExpertCoreManager manager = ExpertCoreManager.getInstance();

		// If expert is not available, cannot request image.
		Expert expert = manager.getExpert();
		if (expert == null) {
			Logger2.error(logTag, "Failed to download image: missing expert. " + message);
			completion.executeWithError(ErrorFactory.create(ErrorCode.MISSING_DATA, "Missing expert."), true);

			return;
		}

		String publicName = expert.userName;
		if (TextUtils.isEmpty(publicName)) {
			Logger2.error(logTag, "Failed to download image: missing expert name. " + message);
			completion.executeWithError(ErrorFactory.create(ErrorCode.MISSING_DATA, "Missing expert name."), true);

			return;
		}

		String token = expert.webToken;
		if (TextUtils.isEmpty(token)) {
			Logger2.error(logTag, "Failed to download image: missing webToken. " + message);
			completion.executeWithError(ErrorFactory.create(ErrorCode.MISSING_DATA, "Missing webToken."), true);

			return;
		}

		Logger2.info(logTag, "Downloading image. " + message);

		ExecutorState client = manager.getExecutorState();

		// Both branches of the request completion are separate ImageDownloadCallback instances,
		// each built from the same log tag, message and caller completion.
		Blocks.Completion fileRequest = new Blocks.Completion<>(
			new ImageDownloadCallback(logTag, message, completion),
			new ImageDownloadCallback(logTag, message, completion));

		// The executor state is cast to ExpertNetworkManager, so any other type throws
		// ClassCastException here. The same cast appears in every network call in this class.
		ExpertNetworkManager.downloadAttachment(publicName, token, assistanceID, attachmentID, thumbnail, fileRequest, (ExpertNetworkManager) client);
	}

	public final ActionData getAssistance() {
		synchronized (this) {
			return this.assistance;
		}
	}

	@Override
	public final ExpertAssistanceHudFragment getVideoFragment() {
		return Utilities.castOrNull(ExpertAssistanceHudFragment.class, super.getVideoFragment());
	}

	public final boolean isAudioEnabled() {
		synchronized (this) {
			return this.audioEnabled;
		}
	}

	/**
	 * Runs only when the meeting is ready. It marks the meeting as not restartable and turns audio
	 * on, which fires onAudioStateChanged only if audio was off. meetingSession must not be null.
	 */
	public final void resumeMeetingState() {
		MeetingSession meeting = this.meetingSession;

		if (meeting.isReady()) {
			meeting.setRestartable(false);

			this.setAudioEnabled(true);
		}
	}

	/**
	 * Unlike the image methods, a missing expert, user name or token makes this return silently,
	 * without any completion or log. The entry must be a ChatMessage2, which sendChatMessage
	 * guarantees, or the cast fails.
	 */
	public final void sendChatEntry(ChatRoomMessage chatEntry) {

		ExpertCoreManager manager = ExpertCoreManager.getInstance();

		Expert expert = manager.getExpert();
		if (expert == null) {
			return;
		}

		String publicName = expert.userName;
		if (TextUtils.isEmpty(publicName)) {
			return;
		}

		String token = expert.webToken;
		if (TextUtils.isEmpty(token)) {
			return;
		}

		LogTagSupplier logTag = new LogTagSupplier(getLogTag());

		WeakReference<ExpertAssistanceActivity> weakParent = new WeakReference<>(this);

		ExecutorState client = manager.getExecutorState();

		ChatMessage2 chatMessage = (ChatMessage2) chatEntry;

		((ExpertNetworkManager) client).sendChatRoomMessage(
			publicName,
			token,
			chatMessage,
			new Blocks.Completion<>(new SendFailureBlock(chatMessage, logTag, weakParent, 1))
		);
	}

	/**
	 * Builds one SimpleCompletion from a SwitchingBlock and a FailureLogBlock that share the log
	 * tag. It then runs it on the network manager's executor, handing it to both a
	 * CompletionCallback and a SessionCallback.
	 */
	public final void sendPendingRequests() {

		LogTagSupplier logTag = new LogTagSupplier(getLogTag());

		ExpertCoreManager manager = ExpertCoreManager.getInstance();
		ExecutorState client = manager.getExecutorState();

		Blocks.SimpleCompletion completion = new Blocks.SimpleCompletion(new SwitchingBlock(1, logTag), new FailureLogBlock(logTag, 4));

		((ExpertNetworkManager) client).getExecutor().execute(
			new CompletionCallback(completion, 13),
			new SessionCallback(completion, 1));
	}

	/**
	 * The flag is compared and written under the monitor, but onAudioStateChanged runs after the
	 * lock is released and only on a real change. For example, setting true while already true
	 * does nothing.
	 */
	public final void setAudioEnabled(boolean enabled) {

		boolean toggle = false;

		synchronized (this) {
			if (this.audioEnabled != enabled) {
				this.audioEnabled = enabled;

				toggle = true;
			}
		}

		if (toggle) {
			this.onAudioStateChanged();
		}
	}

	/**
	 * Passing the same timer does nothing. Passing a different timer, or null as onDestroy does,
	 * cancels the old timer before storing the new value.
	 */
	public final void setStatsTimer(Timer timer) {
		synchronized (this.timerLock) {
			Timer oldTimer = this.statsTimer;

			if (oldTimer != timer) {
				if (oldTimer != null) {
					oldTimer.cancel();
				}

				this.statsTimer = timer;
			}
		}
	}

	/**
	 * The average bandwidth goes to toggleMeeting after adding 0.5 and rounding. For example, 12.3
	 * becomes round(12.8) = 13, and 12.0 becomes round(12.5) = 13. The alert is shown only when
	 * toggleMeeting returns false.
	 */
	public final void showLowBandwidthAlert() {

		MeetingSession meeting = this.meetingSession;
		double bandwidth = getBandwidthMonitor().getAverageBandwidth();

		boolean attemptedReconnect = meeting.toggleMeeting(
				(int) Math.round(bandwidth + 0.5));

		if (!attemptedReconnect) {

			Dialogs.showAlert(

					this.getString(R.string.meeting_alert_title_low_bandwidth),
					this.getString(R.string.meeting_alert_message_low_bandwidth),
					null,

					new DialogButton(
						this.getString(R.string.general_ok),
						null),

					null,
					7000);
		}
	}

	/**
	 * Checks the assistance ID first and then the expert, user name and token, each failing with
	 * MISSING_DATA. The upload request then runs on the network manager's executor. The failure
	 * block receives the attempt count, image provider, timestamp, location, a weak reference to
	 * this activity and the caller's completion.
	 */
	@Override
	public final void uploadImage(
			final Utilities.Getter imageDataProvider,
			final Date timestamp,
			final Location location,
			final int attempts,
			final Blocks.Completion completion) {

		LogTagSupplier logTag = new LogTagSupplier(getLogTag());

		String assistanceID = getAssistanceID();
		if (assistanceID == null) {
			Logger2.error(logTag, "Failed to upload image: missing assistance ID.");
			completion.executeWithError(ErrorFactory.create(ErrorCode.MISSING_DATA, "Missing assistance ID."), true);

			return;
		}

		ExpertCoreManager manager = ExpertCoreManager.getInstance();

		Expert expert = manager.getExpert();
		if (expert == null) {
			Logger2.error(logTag, "Failed to upload image: missing expert.");
			completion.executeWithError(ErrorFactory.create(ErrorCode.MISSING_DATA, "Missing expert."), true);

			return;
		}

		String publicName = expert.userName;
		if (TextUtils.isEmpty(publicName)) {
			Logger2.error(logTag, "Failed to upload image: missing expert name.");
			completion.executeWithError(ErrorFactory.create(ErrorCode.MISSING_DATA, "Missing expert name."), true);

			return;
		}

		String token = expert.webToken;
		if (TextUtils.isEmpty(token)) {
			Logger2.error(logTag, "Failed to upload image: missing webToken.");
			completion.executeWithError(ErrorFactory.create(ErrorCode.MISSING_DATA, "Missing webToken."), true);

			return;
		}

		// Logs the attempt count against a fixed total of 3, for example "2/3".
		Logger2.info(logTag, String.format(Locale.US, "Uploading image. [attempts = '%s/3']", attempts));

		// REQUEST UPLOAD

		WeakReference<ExpertAssistanceActivity> weakParent = Utilities.weakWrapObject(this);

		ExecutorState client = manager.getExecutorState();

		Blocks.Completion fileRequest = new Blocks.Completion<>(
			new ImageUploadSuccessBlock(logTag, completion, 2),
			new ImageUploadFailureBlock(logTag, attempts, weakParent, imageDataProvider, timestamp, location, completion, 2));

		((ExpertNetworkManager) client).getExecutor()
			.execute(
				new LocationRequestBlock(publicName, token, assistanceID, imageDataProvider, timestamp, location, fileRequest, 1),
				new ResponseHandler(1, fileRequest));
	}

	@Override
	public final JSONObject buildAssistanceJson() {
		// Preset 1 is also the one onSignalingChange sends as "videoParm" outside demo mode.
		return BandwidthParameters.getPreset(1);
	}

	//--------------------------------------------------------------------------------------------

	@Override
	public final void refreshLayout() {}

	/**
	 * After super, a missing binding returns early, so no HUD fragment is created. Otherwise the
	 * fragment is initialized, stored, given this activity as host and chat listener, and only
	 * then added to the overlay frame.
	 */
	@Override
	public final void attachVideoFragment() {

		super.attachVideoFragment();

		BoardScreenBaseBinding binding = getBinding();
		if (binding == null) {
			return;
		}

		AssistanceFragment fragment = new ExpertAssistanceHudFragment(
			this.assistanceSettings,
			this.speechManager);

		fragment.initialize();

		setVideoFragment(fragment);

		fragment.setHost(this);
		fragment.setChatListener(this);

		View topFragmentFrame = binding.overlayFrame;

		FragmentManager manager = this.getSupportFragmentManager();
		FragmentTransaction transaction = manager.beginTransaction();
		transaction.add(topFragmentFrame.getId(), fragment);

		// commit() schedules the transaction, so the fragment is attached on a later pass of the
		// main thread, not by the time this method returns.
		transaction.commit();
	}

	@Override
	public final void applyCameraZoom() {
		// Maps cameraZoom linearly: 0 gives level 1, 0.5 gives 3 and 1 gives 5.
		InputManager.setCameraZoomLevel(cameraZoom * 4.0f + 1.0f);
	}

	@Override
	public final void onArCalibrationChanged(boolean isActive) {

		String message = String.format(Locale.US, "AR calibration state changed. [isActive = '%s']", isActive);
		Logger2.info(this, message);
	}

	@Override
	public final void onArStopped() {
		runOnUiThread(

			new ActivityActionRunnable(
				this, 14));
	}

	@Override
	public final void onAssistanceStatus(
			BandwidthEstimator sender,
			final int status,
			final boolean toasted) {

		// A status that ConnectionQuality cannot map falls back to GOOD. The quality indicator is
		// updated on the calling thread, and the bandwidth notifier then runs on the UI thread.
		ConnectionQuality connectionQuality = ConnectionQuality.fromPercent(status);
		if (connectionQuality == null) {
			connectionQuality = ConnectionQuality.GOOD;
		}

		onQualityChanged(connectionQuality);

		runOnUiThread(
				new BandwidthNotifier(this, status, toasted, sender));
	}

	@Override
	public final void onAttachmentPicked(
			String assistanceID,
			String attachmentID) {

		runOnUiThread(

				new ActivityActionRunnable(
					this,
					13));

		// The picked pair is recorded in the gallery, whose list onCreate clears, and only the
		// thumbnail is downloaded here.
		ExpertImageGalleryActivity.addImage(new StringPair2(assistanceID, attachmentID));

		Blocks.Completion completion = new Blocks.Completion<>(
			new AssistanceSuccessBlock(this, 1),
			new SendFailureBlock(this, assistanceID, attachmentID, 0));

		downloadImageInternal(assistanceID, attachmentID, true, completion);
	}

	@Override
	public final void onAudioChannelState(
			AssistanceContext client,
			int state) {

		// State changes are forwarded to the superclass only in demo mode and ignored otherwise.
		if (this.isDemoMode()) {
			super.onAudioChannelState(client, state);
		}
	}

	@Override
	public final void onAugmentedRealityRequest(
			AssistanceContext client,
			final boolean enabled) {

		AssistanceMode mode = AssistanceMode.AUGMENTED_REALITY;

		// A failed mode switch is reported to the client with code 2 and false. When disabling,
		// the UI action is posted whether or not the switch succeeded.
		if (!setAssistanceMode(mode, enabled)) {
			client.sendError(
					2,
					"Failed to start augmented reality.",
					false);
		}

		if (!enabled) {
			runOnUiThread(

				new ActivityActionRunnable(
					this, 14));
		}
	}

	@Override
	public final void onCallConnected() {

		runOnUiThread(
				new ActivityActionRunnable2(this, 21));

		// The delay is computed on the calling thread before posting, so time spent waiting for
		// the UI thread is not included.
		long delay = System.currentTimeMillis() - getCallStartTime();
		runOnUiThread(
				new ConnectedDelayRunnable(this, delay, 2));
	}

	@Override
	public final void onCallError(int code, String message) {
		super.onCallError(code, message);

		runOnUiThread(
				new ActivityActionRunnable(
						this, 4));
	}

	@Override
	public final void onConnectionLost() {

		runOnUiThread(
				new ActivityActionRunnable(
						this, 11));
	}

	@Override
	public final void onDrawingCommit(
			BoardView view,
			String shape,
			Geometry.Point point,
			Blocks.Completion completion) {

		// Converts the absolute point to one relative to the view's drawing bounds before it goes
		// to the assistance client; onDrawingSubmit does the same.
		Geometry.Point relativePoint = FlatShape.toRelativePoint(point, view.getDrawingBounds());

		getAssistanceClient().commitDrawing(shape, relativePoint, completion);
	}

	@Override
	public final void onDrawingSubmit(
			BoardView view,
			String shape,
			Geometry.Point point,
			Blocks.Completion completion) {

		Geometry.Point relativePoint = FlatShape.toRelativePoint(point, view.getDrawingBounds());

		getAssistanceClient().submitDrawing(

			shape,
			relativePoint,
			new Blocks.SimpleCompletion(
				new SwitchingBlock(2, completion),
				new ResponseHandler(1, completion)));
	}

	@Override
	public final void onErrorResponse(
			int which,
			Blocks.Completion completion) {

		// Every error response completes with the same error, code Integer.MAX_VALUE and
		// UNKNOWN_NETWORK_ERROR, whatever value "which" has.
		completion.executeWithError(
				new com.jackfelle.jfkit.data.Error(Integer.MAX_VALUE, CallActivity.UNKNOWN_NETWORK_ERROR, null, null),
				false);
	}

	@Override
	public final void onException(Throwable sourceException) {

		runOnUiThread(

			new ActivityActionRunnable(
				this, sourceException));
	}

	@Override
	public final void onFreezeChanged(final boolean isViewer) {

		// The freeze mode is set first. Drawing is then switched off if active, and the UI action
		// is posted only when the freeze state differs from isViewer and freeze sync is disabled.
		setAssistanceMode(AssistanceMode.FREEZE, isViewer);

		if (isDrawingActive()) {
			setDrawingActive(false);

			if (this.isFreezeActive() != isViewer && !isFreezeSyncEnabled()) {
				runOnUiThread(

						new ActivityActionRunnable(
								this, 8));
			}
		}
	}

	@Override
	public final void onHoldStateChanged() {}

	@Override
	public final void onIceCandidate(final IceCandidate candidate) {

		runOnUiThread(
				new AssistanceTaskRunnable2(
						this, 11, candidate));
	}

	@Override
	public final void onMicrophoneChange() {}

	@Override
	public final void onLocalVideoToggled(boolean enabled) {

		runOnUiThread(

			new ActivityActionRunnable(
				this, 5));
	}

	@Override
	public final void onMainViewChanged(View view) {
		super.onMainViewChanged(view);

		setRemoteViewActive(view != getLocalView());
	}

	@Override
	public final void onCameraRequested() {

		// Outside demo mode the request is forwarded to the other side.
		if (!isDemoMode()) {
			getAssistanceClient().sendCommand("camera", Boolean.TRUE, false);
			return;
		}

		// In demo mode the request is acted on only while the activity is running and a peer
		// connection exists.
		if (activityRunning && getPeerConnectionClient() != null) {
			runOnUiThread(new IndexedRunnable(1));
		}
	}

	@Override
	public final void onPeerStateChanged(AssistanceContext sender, boolean hungUp) {
		super.onPeerStateChanged(sender, hungUp);
		this.runOnUiThread(new IndexedRunnable(2));
	}

	@Override
	public final void onPictureRequested(AssistanceFragment requester) {
		if (isDemoMode()) {
			super.onPictureRequested(requester);
		} else {
			// Outside demo mode the picture request is sent to the other side as the "picture"
			// command with the value 2000.
			getAssistanceClient().sendCommand(
				"picture",
				2000,
				false);
		}
	}

	@Override
	public final void onPauseVideo() {

		runOnUiThread(

				new ActivityActionRunnable(
						this, 6));
	}

	@Override
	public final void onQualityChanged(ConnectionQuality quality) {

		super.onQualityChanged(quality);

		updateQualityIndicator(quality);
	}

	@Override
	public final void onReconnecting() {
		runOnUiThread(
			new ActivityActionRunnable(
				this, 15));
	}

	@Override
	public final void onRemoteCommand(String command, String args) {
		super.onRemoteCommand(command, args);

		// Keeps the current capture frame rate and takes only width and height from the JSON. For
		// example, {"width":640,"height":480} at 30 fps yields 640x480 at 30. A parse failure is
		// logged and the command is dropped.
		if (command.equalsIgnoreCase("videoParm")) {
			JSONObject json = null;
			try {
				json = new JSONObject(args);
			} catch (JSONException sourceException) {
				Logger2.error(
					this,
					"Failed to read JSON data from the remote " +
					"command 'videoParm'.");
			}

			if (json != null) {

				int w = JsonUtils.getInt("width", json);
				int h = JsonUtils.getInt("height", json);

				PeerConnectionClient client = getPeerConnectionClient();
				if (client == null) {
					return;
				}

				int frameRate = client.getCaptureFormat().framerate;

				client.setPreferredFormat(new VideoCaptureFormat(w, h, frameRate));
			}
		} else if (command.equalsIgnoreCase("toast")) {
			JSONObject json = null;
			try {
				json = new JSONObject(args);
			} catch (JSONException sourceException) {
				Logger2.error(
					this,
					"Failed to read JSON data from the remote " +
					"command 'message'.");
			}

			if (json == null) {
				return;
			}

			String text = JsonUtils.getString(json, "text", null);
			// A missing "time" defaults to 5.0 seconds, and a missing or empty "text" queues
			// nothing.
			Double seconds = JsonUtils.getDouble("time", json);
			double delay = seconds != null ? seconds : 5.0;

			if (!TextUtils.isEmpty(text)) {

				getTaskQueue().addOperation(
					new StatusTextUpdater(
						this, text, delay, 1));
			}
		} else if (command.equalsIgnoreCase("video")) {

			// The "video" command is handled on a background thread; any other command gets only
			// the superclass handling.
			BackgroundExecutor.execute(
				new AssistanceEventRunnable(
					this, args, 1));
		}
	}

	@Override
	public final void onRemoteMuteToggled() {}

	@Override
	public final void onRemoteUserJoined(String user) {

		runOnUiThread(
				new AssistanceEventRunnable(
						this, user, 2));
	}

	@Override
	public final void onScaleChanged(float scale, float previousScale) {

		super.onScaleChanged(scale, previousScale);

		// The UI action is posted only while no assistance mode is active.
		if (this.getAssistanceMode() == AssistanceMode.NONE) {

			runOnUiThread(
					new ActivityActionRunnable(
							this, 17));
		}
	}

	@Override
	public final void onSessionEnded() {

		// Both runnables go to the UI thread queue, so they run in the order they are posted.
		runOnUiThread(
				new ActivityActionRunnable2(this, 10));

		runOnUiThread(
				new ActivityActionRunnable(
						this, 16));
	}

	@Override
	public final void onTranslationSettingsChanged(TranslationSettings settings) {

		BackgroundExecutor.execute(
				new AssistanceTaskRunnable2(
						this, 2, settings));
	}

	@Override
	public final boolean handleBackPressed() {

		// Back is always consumed and ends the call without the silent flag.
		endCall(false);

		return true;
	}

	/**
	 * Reads the company and operator fields now, on the calling thread, and posts the UI action.
	 * It then schedules FinishCallTask on the background executor: after 1000 ms when connected,
	 * immediately otherwise.
	 */
	@Override
	public final void endCall(boolean silentlyClose) {

		String companyCode = getCompanyCode();
		String companyName = getCompanyName();
		String firstName = getOperatorFirstName();
		String lastName = getOperatorLastName();
		String operator = getOperatorName();

		runOnUiThread(
				new ActivityActionRunnable(
						this, 14));

		// When connected, the call is closed after a short delay.
		BackgroundExecutor.runDelayed(
				new FinishCallTask(this, companyCode, companyName, operator, firstName, lastName, silentlyClose, 1),
				isConnected() ? 1000L : 0L);
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// Picks camera index min(1, count - 1): two cameras give 1, one camera gives 0, and no
		// camera gives -1.
		InputManager.setActiveCamera(
				Math.min(1, InputManager.getCameraCount() - 1), null);

		// Each new screen starts with an empty gallery, so only attachments picked during this
		// activity are listed.
		ExpertImageGalleryActivity.clearImages();
	}

	@Override
	public final void onDestroy() {

		Logger2.debug(this, this + " onDestroy");

		// Ends the call before cancelling the stats timer, and both happen before super.onDestroy.
		endCall(false);
		setStatsTimer(null);

		super.onDestroy();
	}

	@Override
	public final void onPause() {
		super.onPause();

		// Leaves the chat room only when the assistance exists and has a non-empty company code.
		// onResume re-enters it under the same condition.
		activityRunning = false;

		String companyCode = null;
		ActionData assistance = getAssistance();

		if (assistance != null) {
			companyCode = assistance.companyCode;
		}

		if (!TextUtils.isEmpty(companyCode)) {

			LogTagSupplier logTag = new LogTagSupplier(getLogTag());

			ExpertCoreManager manager = ExpertCoreManager.getInstance();
			ExecutorState client = manager.getExecutorState();

			Blocks.SimpleCompletion completion = new Blocks.SimpleCompletion(
					new ChatRoomCompletionBlock(logTag, companyCode));

			((ExpertNetworkManager) client).exitChatRoom(companyCode, completion);
		}
	}

	@Override
	public final void onResume() {

		super.onResume();
		activityRunning = true;

		String companyCode = null;
		ActionData assistance = getAssistance();

		if (assistance != null) {
			companyCode = assistance.companyCode;
		}

		if (!TextUtils.isEmpty(companyCode)) {

			LogTagSupplier logTag = new LogTagSupplier(getLogTag());

			ExpertCoreManager manager = ExpertCoreManager.getInstance();
			ExecutorState client = manager.getExecutorState();

			((ExpertNetworkManager) client).enterChatRoom(
				new Blocks.Completion<>(new ChatRoomCompletionBlock(logTag, companyCode)),
				companyCode);
		}
	}

	@Override
	public final void onSignalingChange(PeerConnection.SignalingState signalingState) {

		super.onSignalingChange(signalingState);

		// Once signaling is STABLE, the demo flag, a video preset (0 in demo mode, 1 otherwise)
		// and the exposure are sent. The exposure is also applied locally scaled by 1/100, so 50
		// becomes 0.5. Then the meeting is restored and a pending reconnect request is consumed.
		if (signalingState == PeerConnection.SignalingState.STABLE) {

			sendRemoteParameter(
				this.isDemoMode(),
				"demo");

			sendRemoteParameter(
				this.isDemoMode()
					? BandwidthParameters.getPreset(0)
					: BandwidthParameters.getPreset(1),
				"videoParm");

			sendRemoteParameter(cameraExposure, "exposure");
			InputManager.setCameraExposure(cameraExposure / 100.0f);

			if (MeetingSessionManager.isActive()) {
				MeetingSessionManager.setCurrentSession(meetingSession);

				if (meetingSession.getState() == MeetingState.MEETING_STARTED) {

					ActionData actionData = this.getAssistance();
					if (actionData != null) {
						this.requestAssistance(actionData.companyCode);
					}
				}
			}

			this.resumeMeetingState();

			if (meetingSession.consumeReconnectRequest()) {

				Logger2.debug(this, "STATE RESTORE Audio muting");

				BackgroundExecutor.execute(
					new ActivityActionRunnable(
						this, 2));
			}
		} else if (signalingState == PeerConnection.SignalingState.CLOSED) {

			// The delayed runnable fires 200 ms later, after completeTransition has already run on
			// this thread.
			if (meetingSession.isTransitioning()) {
				BackgroundExecutor.postDelayed(
					new ActivityActionRunnable(
						this, 3),
					200L);

				meetingSession.completeTransition();
			}
		}
	}

	@Override
	public final void onStatsReport(final StatsReport[] reports) {

		// Stats are dropped when the reports are null, the call is closed, stats are disabled or
		// freeze mode is active; only otherwise do they reach the bandwidth monitor.
		if (reports == null) {
			return;
		}

		if (callClosed) {
			return;
		}

		if (!isStatsEnabled()) {
			return;
		}

		if (this.getAssistanceMode() == AssistanceMode.FREEZE) {
			return;
		}

		getBandwidthMonitor().updateStats(reports);
	}

	@Override
	public final void onVideoReady() {

		runOnUiThread(

				new ActivityActionRunnable(
						this, 9));
	}

	/**
	 * Returns false when the superclass fails, when the operator JSON is absent or unparsable, or
	 * when the assistance ID or company code is empty. On success it stores the assistance,
	 * requests chat room info, creates the RTC client and may start a meeting request.
	 */
	@Override
	public final boolean restoreAssistanceFromBundle(Bundle ext) {

		if (!super.restoreAssistanceFromBundle(ext)) {
			return false;
		}

		String value = ext.getString("com.dorvano.client.assistanceOperator");

		JSONObject operator = null;

		if (!TextUtils.isEmpty(value)) {
			try {
				operator = new JSONObject(value);
			} catch (JSONException ignored) {
				Logger2.error(this, "Failed to convert string to JSON object. [string = '" + value + "']");
			}
		}

		if (operator == null) {
			Logger2.error(this, "Incorrect assistance data in intent!");
			return false;
		}

		ActionData assistance = new ActionData(operator);

		String assistanceID = assistance.assistanceID;
		if (TextUtils.isEmpty(assistanceID)) {
			Logger2.error(this, "Incorrect assistance ID in intent!");
			return false;
		}

		String companyCode = assistance.companyCode;
		if (TextUtils.isEmpty(companyCode)) {
			Logger2.error(this, "Incorrect customer code in intent!");
			return false;
		}

		synchronized (this) {
			// The ActionData was just built here, so it never matches the stored reference: every
			// successful restore replaces the field and hands the new session to the incoming chat
			// handler.
			if (this.assistance != assistance) {
				this.assistance = assistance;

				ExpertIncomingChatHandler.getInstance().setSession(assistance);
			}
		}

		setAssistanceID(assistanceID);

		LogTagSupplier logTag = new LogTagSupplier(getLogTag());

		ExpertCoreManager manager = ExpertCoreManager.getInstance();
		ExecutorState client = manager.getExecutorState();

		// The chat room info request is asynchronous, and call setup below continues without
		// waiting for it.
		Blocks.Completion fetchInfoCompletion = new Blocks.Completion<>(
			new LocationCallback(this, 3, logTag),
			new FailureLogBlock(logTag, 3));

		((ExpertNetworkManager) client).getChatRoomInfo(fetchInfoCompletion, companyCode);

		// INITIATE CALL

		WeakReference<ExpertAssistanceActivity> weakParent = new WeakReference<>(this);

		// Each callback holds the activity only through the weak reference.
		setRtcClient(new RtcClient(
			companyCode,
			this,
			new LooperExecutor(),
			new ActivityCallbacks(weakParent, 12),
			new ActivityCallbacks(weakParent, 13),
			new WeakActivityBlock(weakParent, 2)));

		// The meeting flag must be the exact string "true". A "lurker" role forces
		// MEETING_STARTED, so assistance is requested immediately.
		if ("true".equals(assistance.meeting)) {

			MeetingSessionManager.setCurrentSession(meetingSession);

			if ("lurker".equals(assistance.role)) {
				meetingSession.setState(MeetingState.MEETING_STARTED);
			}

			if (meetingSession.getState() == MeetingState.MEETING_STARTED) {

				this.requestAssistance(assistance.companyCode);
			}
		}

		return true;
	}

	@Override
	public final void registerStatusListener() {

		super.registerStatusListener();

		// Mirrors unregisterStatusListener, which removes this observer again.
		ExpertCoreManager.getInstance().addObserver(this);
	}

	@Override
	public final void unregisterStatusListener() {

		super.unregisterStatusListener();

		ExpertCoreManager.getInstance().removeObserver(this);
	}

	// ----- CHAT OVERLAY METHODS -----

	@Override
	public final Language getMessageBubble(ChatDirection direction) {

		TranslationSettings settings = this.assistanceSettings.getTranslationSettings();

		// Messages from the customer use the incoming language; every other direction uses the
		// outgoing one.
		return direction == ChatDirection.INCOMING_FROM_CUSTOMER
				? settings.incomingLanguage
				: settings.outgoingLanguage;
	}

	@Override
	public final void requestAssistance(String recipient) {

		runOnUiThread(
				new AssistanceEventRunnable(this, recipient, 0));
	}

	@Override
	public final void sendChatMessage(final String message) {

		// The text is trimmed before sending, so "  hi " is sent as "hi" and "   " sends nothing.
		// A missing assistance, company code, default expert or company also returns without
		// sending.
		String trimmed = message.trim();
		if (TextUtils.isEmpty(trimmed)) {
			return;
		}

		ActionData actionData = getAssistance();
		if (actionData == null) {
			return;
		}

		final String companyCode = actionData.companyCode;
		if (companyCode == null) {
			return;
		}

		Expert expert = PersistenceStore.getDefaultExpert();
		if (expert == null) {
			return;
		}

		final Company company = expert.company;
		if (company == null) {
			return;
		}

		String id = company.id;
		Date date = new Date();

		ChatMessage2 item = ChatMessage2.createTextContent(trimmed);
		item.setDate(date);
		item.setCompanyCode(companyCode);
		// The participant pairs the expert's company ID with the assistance's company code, and
		// the client message ID is derived from the same date stamped on the message.
		item.setParticipant(new StringPair(id, companyCode));

		item.setChatMsgId(
			ChatRoomMessage.buildClientId(date));

		sendChatEntry(item);
	}

	@Override
	public final void onSessionNotice(
			AppLifecycleManager sender,
			final ChatRoomMessage message,
			String noticeCode,
			boolean success) {

		// The sender must be an ExpertCoreManager, or this cast throws.
		Expert expert = ((ExpertCoreManager) sender).getExpert();

		Utilities.ifLet(
				expert,
				new DispatchCallback(6, message), null);
	}

	// ----- CHAT OVERLAY FRAGMENT CALLBACKS -----

	@Override
	public final float getDisplayAspectRatio() {

		// Uses the input manager's SAR when rendering to its own surface view, and the video
		// aspect ratio otherwise.
		return getRenderView() == InputManager.getSurfaceView()
				? InputManager.getSAR()
				: getVideoAspectRatio();
	}

	@Override
	public final boolean isRemoteVideoOn() {
		return false;
	}

	@Override
	public final boolean canSwitchCamera(boolean isDemoMode) {
		return true;
	}

	@Override
	public final boolean isCameraSwitchable() {
		return true;
	}

	@Override
	public final boolean canRecord() {
		return true;
	}

	@Override
	public final boolean isVideoAllowed() {
		// Audio-only calls never allow video; otherwise the feature flag decides.
		if (this.isAudioOnly()) {
			return false;
		}

		return FeatureFlags.VIDEO_SHARING_ENABLED;
	}

	@Override
	public final boolean isScreenShareSupported() {
		return true;
	}

	@SuppressWarnings("SameReturnValue")
	@Override
	public final boolean isHandRaised() {
		return false;
	}

	@SuppressWarnings("SameReturnValue")
	@Override
	public final boolean isVideoEnabled() {
		return true;
	}

	@Override
	public final boolean shouldRestoreAudio() {
		return isAudioEnabled();
	}

	@SuppressWarnings("SameReturnValue")
	@Override
	public final boolean isPipEnabled() {
		return false;
	}

	@Override
	public final String getLogName() {
		return "ExpertAssistanceActivity";
	}

	@Override
	public final AppLifecycleManager getAssistanceManager() {
		return ExpertCoreManager.getInstance();
	}

	// ----- GESTURE RECOGNITION CALLBACKS -----

	@Override
	public final Trackable onTap(Geometry.Point point) {
		// Gestures are not handled on the expert screen. The Trackable callbacks here return null,
		// and the completion-based ones fail with code Integer.MAX_VALUE.
		return null;
	}

	@Override
	public final Trackable onMultiTouch(ArrayList events) {
		return null;
	}

	@Override
	public final Trackable onSingleTap(Geometry.Point point) {
		return null;
	}

	/**
	 * Fails with the same Integer.MAX_VALUE code as onPointEvent, and with true as the second
	 * argument.
	 */
	@Override
	public final void onLongPress(Geometry.Point point, Blocks.Completion completion) {
		completion.executeWithError(
				new com.jackfelle.jfkit.data.Error(Integer.MAX_VALUE, "ExpertAssistanceActivity", null, null),
				true);
	}

	@Override
	public final void onPointEvent(Geometry.Point point, Blocks.Completion completion) {
		completion.executeWithError(
				new com.jackfelle.jfkit.data.Error(Integer.MAX_VALUE, "ExpertAssistanceActivity", null, null),
				true);
	}

	@Override
	public final Trackable onSelect(Trackable gesture, String identifier, Integer countSpread) {
		return null;
	}

	@Override
	public final Trackable onRectGesture(Geometry.Rect rect, int spread) {
		return null;
	}

	@Override
	public final Trackable onRectSelect(Geometry.Rect rect, int spread) {
		return null;
	}

	@Override
	public final Trackable onMultiSelect(ArrayList identifiers) {
		return null;
	}

	@Override
	public final Trackable onFling(
			Trackable gesture,
			String type,
			Integer differential) {

		return null;
	}

	@Override
	public final Trackable onPinch(Geometry.Point replace, Geometry.Point old) {
		return null;
	}

	@Override
	public final Trackable onDragGesture(
			Geometry.Point diff,
			Geometry.Point translate) {

		return null;
	}

	@Override
	public final Trackable onZoom(
			Geometry.Point center,
			float scale,
			int identifier) {

		return null;
	}

	@Override
	public final Trackable onPanStart(
			Geometry.Point point,
			float velocity,
			int angle) {

		return null;
	}

	@Override
	public final Trackable onDoubleTap(Geometry.Point point, float distance) {
		return null;
	}

	@Override
	public final Trackable onRotate(Geometry.Point point, float distance) {
		return null;
	}

	@Override
	public final void onOrientationChanged(
			final float[] matrix,
			final float fov,
			final float width) {

		// The arguments are passed as matrix, width, fov, in a different order from this method's
		// parameters.
		runOnUiThread(
				new ProjectionMatrixUpdater(this, matrix, width, fov));
	}

	/**
	 * Requests the full-size image (thumbnail false). A missing assistance ID fails before any
	 * expert check.
	 */
	@Override
	public final void downloadImage(
			final Blocks.Completion completion,
			final String attachmentID) {

		String assistanceID = this.getAssistanceID();

		if (assistanceID == null) {

			Logger2.errorFormat(

					this,
					"Failed to download image: missing assistance ID. [attachmentID = '%s'; thumbnail = '%s]",
					new Object[]{attachmentID, Boolean.FALSE});

			completion.executeWithError(

					ErrorFactory.create(
							ErrorCode.MISSING_DATA, "Missing assistance ID."), true);

			return;
		}

		this.downloadImageInternal(assistanceID, attachmentID, false, completion);
	}

	@Override
	public final Integer getThemeColor() {

		Integer color;

		// Cached across instances until the assistance is finished.
		synchronized (this) {

			color = ExpertAssistanceActivity.themeColor;

			// Resolution order is the shared cache, then the assistance color, then the ActyRed
			// resource. If all three are null, null is stored and the next call tries again.
			if (color == null) {

				ActionData data = getAssistance();

				if (data != null) {
					color = data.color;
				}

				if (color == null) {
					Resources resources = this.getResources();
					if (resources != null) {
						color = resources.getColor(R.color.ActyRed, null);
					}
				}

				ExpertAssistanceActivity.themeColor = color;
			}
		}

		return color;
	}
}
