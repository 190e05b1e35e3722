/*
 * One callback type serves several unrelated expert and chat flows, chosen by mode. The five
 * generic Object fields are reinterpreted per mode by casting. a_5 handles a result: mode 2 enters
 * a company queue, mode 4 finishes a sent chat channel image, mode 5 finishes a sent chat room
 * text, and the default sends a chat channel message over the socket. onEvent fills a JSON payload
 * from five strings. onFrameCaptured either uploads a taken picture (mode 0) or hands the frame to
 * a barcode scanner. The constructor and the mode must agree, since every branch casts fields to
 * fixed types and a mismatch throws ClassCastException.
 */
package com.dorvano.client.dependencies.webrtc.activities;

import android.graphics.Bitmap;
import android.os.SystemClock;

import app.chat.requests.ChatMessageCallback;
import app.chat.requests.ExpertNetworkManager;

import com.dorvano.assistance.speech.ResponseHandler;
import com.dorvano.client.layout.fragments.expert.DispatchingBlock;
import com.dorvano.core.managers.ExpertQuery;
import com.dorvano.data.ChatMessage;
import com.dorvano.data.MessageStatus;
import com.dorvano.data.CompanyInfo;
import com.dorvano.data.ChatMessage2;
import com.dorvano.data.ConnectionHost;
import com.dorvano.data.LocalePair;
import com.dorvano.network.socket.SocketCommand;
import com.dorvano.network.socket.JsonEventCallback;
import com.dorvano.network.socket.SocketEmitter;
import com.dorvano.network.socket.SocketMessageBlock;
import com.dorvano.video.InputManager;
import com.jackfelle.jfkit.core.operations.AsynchronousBlockOperation;
import com.jackfelle.jfkit.data.Blocks;
import com.jackfelle.jfkit.data.Image;
import com.jackfelle.jfkit.utilities.Executor;

import frames.ScanImage;

import java.nio.ByteBuffer;
import java.util.Date;
import java.util.Locale;

import app.dispatch.LogTagSupplier;
import app.dispatch.Logger2;

import org.json.JSONException;
import org.json.JSONObject;

import app.rtc.core.BarcodeScannerController;

public final class ExpertSessionCallback implements InputManager.FrameCaptureListener, Blocks.SuccessBlock, JsonEventCallback, Executor.ExecutorBlock {

	/**
	 * Field names do not describe the content in every mode; the casts in each branch give each
	 * field its meaning for that mode.
	 */
	public final Object operatorId;
	public final Object activity;
	public final Object roomId;
	public final Object extra;
	public final int mode;
	public final Object completion;

	/**
	 * Barcode-scanning setup with mode 1, which onFrameCaptured handles in its default branch,
	 * reading operatorId back as the meeting activity and roomId as the scanner.
	 */
	public ExpertSessionCallback(WebRtcMeetingActivity activity, BarcodeScannerController scanner, LocationCallback locationCallback, DeferredActionBlock actionBlock, LogTagSupplier owner) {
		this.mode = 1;
		this.operatorId = activity;
		this.roomId = scanner;
		this.extra = locationCallback;
		this.completion = actionBlock;
		this.activity = owner;
	}

	/**
	 * Arguments land by position, not by name: first in operatorId, then activity, roomId, extra
	 * and completion.
	 */
	public ExpertSessionCallback(Object activity, Object sharedPhotos, Object applicationInfo, Object roomId, Object operatorId, int mode) {
		this.mode = mode;
		this.operatorId = activity;
		this.activity = sharedPhotos;
		this.roomId = applicationInfo;
		this.extra = roomId;
		this.completion = operatorId;
	}

	public ExpertSessionCallback(LogTagSupplier activity, String roomId, Object operatorId, Object extra, Blocks.Completion completion, int mode) {
		this.mode = mode;
		this.activity = activity;
		this.roomId = roomId;
		this.operatorId = operatorId;
		this.extra = extra;
		this.completion = completion;
	}

	/**
	 * Mode 6 matches no case in a_5, so its default branch runs and sends the stored message over
	 * the socket.
	 */
	public ExpertSessionCallback(String roomId, String operatorId, ChatMessage message, LogTagSupplier activity, Blocks.Completion completion) {
		this.mode = 6;
		this.roomId = roomId;
		this.operatorId = operatorId;
		this.extra = message;
		this.activity = activity;
		this.completion = completion;
	}

	/**
	 * Mode 3 stores five strings that onEvent writes as companyid, external_id, group_id,
	 * operator_email and qrcode, in the same order as the arguments.
	 */
	public ExpertSessionCallback(String activity, String sharedPhotos, String applicationInfo, String roomId, String operatorId) {
		this.mode = 3;
		this.roomId = activity;
		this.operatorId = sharedPhotos;
		this.activity = applicationInfo;
		this.extra = roomId;
		this.completion = operatorId;
	}

	@Override
	public void a_5(Object p) {
		switch (this.mode) {
		case 2:
			// Mode 2: after logging, the executor gets a task built from the query, completion and
			// queue entry, plus a ResponseHandler that also holds the caller's completion.
			CompanyInfo queueEntry = (CompanyInfo) p;
			LogTagSupplier activity = (LogTagSupplier) this.activity;
			String roomId = (String) this.roomId;
			Executor executor = (Executor) this.operatorId;
			ExpertQuery query = (ExpertQuery) this.extra;
			Blocks.Completion completion = (Blocks.Completion) this.completion;
			Locale locale = Locale.US;
			Logger2.info(activity, "Entered company queue. [" + roomId + "]");
			executor.execute(new androidx.camera.extensions.d_2(22, query, completion, queueEntry), new ResponseHandler(1, completion));
			break;
		case 4:
			Object value = p;
			LogTagSupplier activity2 = (LogTagSupplier) this.activity;
			String roomId2 = (String) this.roomId;
			ChatMessage message = (ChatMessage) this.operatorId;
			Image image2 = (Image) this.extra;
			Blocks.Completion callback = (Blocks.Completion) this.completion;
			ConnectionHost sentMessage4 = (ConnectionHost) value;
			// Mode 4: the server reply supplies the new identifier, which replaces the local one
			// on a copy of the message; the copy is marked SERVER before being passed to the
			// caller.
			String newIdentifier = sentMessage4.getIdentifier();
			Locale locale2 = Locale.US;
			String oldIdentifier = message.getIdentifier();
			Logger2.info(activity2, "Chat channel image message sent. [" + "roomID = '" + roomId2 + "'; newIdentifier = '" + newIdentifier + "'; " + "oldIdentifier = '" + oldIdentifier + "']");
			ChatMessage updatedMessage = message.copy();
			updatedMessage.setIdentifier(newIdentifier);
			updatedMessage.setOrigin(MessageStatus.SERVER);
			Bitmap storedImage2 = sentMessage4.getImage();
			// When the reply carries a bitmap, the copy gets a new Image that keeps the old
			// image's loader but is backed by that bitmap; otherwise the copy keeps whatever image
			// copy() gave it.
			if (storedImage2 != null) {
				updatedMessage.setImage(new Image(image2.getImageLoader(), new DispatchingBlock(6, (Object) storedImage2)));
			}
			callback.executeWithResult(updatedMessage);
			break;
		case 5:
			Object sentResponse3 = p;
			LogTagSupplier owner = (LogTagSupplier) this.activity;
			String customerCode = (String) this.roomId;
			String oldIdentifier2 = (String) this.operatorId;
			ChatMessage2 chatMessage = (ChatMessage2) this.extra;
			Blocks.Completion completion2 = (Blocks.Completion) this.completion;
			// Mode 5: the reply is read as a LocalePair whose source name is the new message id
			// and whose locales and target name fill the translation fields of the copied room
			// message.
			LocalePair sentMessage3 = (LocalePair) sentResponse3;
			String newIdentifier3 = sentMessage3.getSourceName();
			Locale locale3 = Locale.US;
			Logger2.info(owner, "Chat room text message sent. [customerCode = '" + customerCode + "'; newIdentifier = '" + newIdentifier3 + "'; " + "oldIdentifier = '" + oldIdentifier2 + "']");
			ChatMessage2 chatRoomMessage = chatMessage.copy();
			chatRoomMessage.setState(MessageStatus.SERVER);
			chatRoomMessage.setTranslationFrom(sentMessage3.getSourceLocale());
			chatRoomMessage.setTranslatedText(sentMessage3.getTargetName());
			chatRoomMessage.setTranslationTo(sentMessage3.getTargetLocale());
			chatRoomMessage.setChatMsgId(newIdentifier3);
			completion2.executeWithResult(chatRoomMessage);
			break;
		default:
			String str = (String) this.roomId;
			String oldIdentifier3 = (String) this.operatorId;
			ChatMessage chatMessage3 = (ChatMessage) this.extra;
			LogTagSupplier activity3 = (LogTagSupplier) this.activity;
			Blocks.Completion completion3 = (Blocks.Completion) this.completion;
			// Default branch (mode 6 among others): the result is the network manager. Success and
			// failure ChatMessageCallback instances (kinds 2 and 0) share the caller's completion
			// and are wrapped into one Completion for the socket send.
			ExpertNetworkManager defaultClient = (ExpertNetworkManager) p;
			SocketEmitter socketClient = defaultClient.getSocketClient();
			Date timestamp = chatMessage3.getDate();
			ChatMessageCallback successCallback = new ChatMessageCallback(activity3, str, chatMessage3, completion3, 2);
			ChatMessageCallback failureCallback = new ChatMessageCallback(activity3, str, chatMessage3, completion3, 0);
			Blocks.Completion callbacks = new Blocks.Completion<>(successCallback, failureCallback);
			socketClient.sendOperation(SocketCommand.EXPERT_CHAT_CHANNEL_SEND_MESSAGE, new SocketMessageBlock(3, timestamp, str, oldIdentifier3), String.class, null, callbacks);
		}
	}

	@Override
	public void onEvent(String eventName, JSONObject data) throws JSONException {
		String str = (String) this.roomId;
		String str2 = (String) this.operatorId;
		String str3 = (String) this.activity;
		String str4 = (String) this.extra;
		String str5 = (String) this.completion;
		// companyid goes in with put, so a null value removes the key. The other four use putOpt
		// and are skipped when null.
		data.put("companyid", str);
		data.putOpt("external_id", str2);
		data.putOpt("group_id", str3);
		data.putOpt("operator_email", str4);
		data.putOpt("qrcode", str5);
	}

	@Override
	public void onFrameCaptured(int width, int height, ByteBuffer buffer) {
		switch (this.mode) {
		case 0:
			AsynchronousBlockOperation[] takePictureOperationHolder = (AsynchronousBlockOperation[]) this.operatorId;
			LogTagSupplier owner = (LogTagSupplier) this.activity;
			String callId = (String) this.roomId;
			CallActivity activity = (CallActivity) this.extra;
			String[] cameraFidelity = (String[]) this.completion;
			// A null buffer means no frame arrived; f() is called on the pending operation held in
			// slot 0 of the holder array instead of uploading anything.
			if (buffer == null) {
				takePictureOperationHolder[0].f();
				break;
			} else {
				// The array is sized by capacity and filled from the buffer's current position, so
				// the buffer must start at position 0 with its limit at capacity, or get throws
				// BufferUnderflowException.
				byte[] byteArray = new byte[buffer.capacity()];
				buffer.get(byteArray);
				Locale locale = Locale.US;
				Logger2.debug(owner, "Uploading the taken picture. [" + callId + "]");
				// The CallbackTask receives the camera fidelity array, log owner, call id and
				// holder array, so the upload's outcome can reach the same pending operation.
				Blocks.Completion uploadCompletion = new Blocks.Completion<>((Blocks.CompletionBlock) new CallbackTask(cameraFidelity, owner, callId, takePictureOperationHolder, 0));
				activity.uploadPicture(new DispatchCallback(2, byteArray), uploadCompletion);
				break;
			}
		default:
			WebRtcMeetingActivity webRtcActivity = (WebRtcMeetingActivity) this.operatorId;
			BarcodeScannerController barcodeScanner = (BarcodeScannerController) this.roomId;
			LocationCallback callback = (LocationCallback) this.extra;
			DeferredActionBlock deferredAction = (DeferredActionBlock) this.completion;
			LogTagSupplier activity2 = (LogTagSupplier) this.activity;
			// Default branch (mode 1): the frame is stamped with the monotonic elapsedRealtime
			// clock, wrapped as a ScanImage and scanned. Unlike mode 0, buffer.limit() is read
			// here, so a non-null buffer is needed.
			long frameTimeStamp = SystemClock.elapsedRealtime();
			ScanImage scanImage = new ScanImage(width, height, buffer);
			ScanImage.recordCreation(842094169, 3, frameTimeStamp, height, width, buffer.limit(), 0);
			// Scan results go to a BarcodeScanCallbacks built from the same meeting activity,
			// location callback, deferred action and log owner.
			barcodeScanner.scan(scanImage, new BarcodeScanCallbacks(webRtcActivity, callback, deferredAction, activity2));
		}
	}
}
