/*
 * Shows the picture attached to a chat message inside a zoomable view. It reads the picture from
 * the local image store first, and downloads it and saves it to the store when the store has none.
 * Setting a message queues a chain of five operations on a private serial queue: show the activity
 * indicator, load from the store, download, publish the result on the main queue, then hide the
 * indicator. A one-element bitmap array carries the result between these operations, and a
 * successful store load cancels the download step. Each view refresh builds a new ImageView, which
 * shows a dark logo when no picture is set.
 */
package com.dorvano.client.layout.fragments;

import static com.jackfelle.jfkit.data.Strings.isEmptyString;
import static com.jackfelle.jfkit.data.Strings.isNullOrEmptyString;
import static com.jackfelle.jfkit.utilities.Utilities.areObjectsEqual;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.dorvano.client.R;
import com.dorvano.client.dependencies.webrtc.data.shapes.old.Size;
import com.dorvano.client.dependencies.webrtc.views.ZoomableLayout;
import com.dorvano.client.layout.ActivityIndicatorView;
import com.dorvano.client.layout.LayoutResourcesFactory;
import com.dorvano.core.managers.CustomerCoreManager;
import com.dorvano.core.managers.OperatorCoreManager;
import com.dorvano.data.Customer;
import com.dorvano.data.Expert;
import com.dorvano.data.old.OldChatMessage;
import com.dorvano.logs.Logger;
import com.dorvano.persistence.ImagesStore;
import com.dorvano.persistence.PersistenceManager;
import com.jackfelle.jfkit.core.operations.AsynchronousBlockOperation;
import com.jackfelle.jfkit.core.operations.BlockOperation;
import com.jackfelle.jfkit.core.operations.Operation;
import com.jackfelle.jfkit.core.operations.OperationQueue;
import com.jackfelle.jfkit.data.Blocks;
import com.jackfelle.jfkit.data.Error;
import com.jackfelle.jfkit.data.Hook;
import com.jackfelle.jfkit.data.Image;

import java.util.Arrays;

@SuppressWarnings("unused")
public class ChatPictureDialogFragment extends DialogFragment {

	// region Public Interface Declaration ---------------------------------------------------------

	public interface ChatPictureContainer {
		ChatPictureDialogFragment getChatPictureFragment();
	}

	// endregion

	// region Variables
	// ---------------------------------------------------------

	private OperationQueue _serialQueue = OperationQueue.newSerialQueue(getClass().getSimpleName());
	/**
	 * Changing this through setMessage rebuilds the whole load chain.
	 */
	private OldChatMessage _message;
	/**
	 * Result of the load chain. Null makes the view show the placeholder logo.
	 */
	private Bitmap _picture;
	/**
	 * Kept apart from the label so that state set before the view exists can be applied in
	 * onViewCreated.
	 */
	private boolean _errorLabelHidden = true;

	@Nullable
	private TextView _errorLabel;
	@Nullable
	private ZoomableLayout _zoomableLayout;

	// endregion

	// region Accessors
	// ---------------------------------------------------------

	private OperationQueue getSerialQueue() {
		return _serialQueue;
	}

	public OldChatMessage getMessage() {
		return _message;
	}

	public void setMessage(OldChatMessage message) {
		// Setting an equal message again returns here, so a load already running is not cancelled
		// and restarted.
		if (areObjectsEqual(_message, message)) {
			return;
		}
		_message = message;
		updatePicture();
	}

	public Bitmap getPicture() {
		return _picture;
	}

	public void setPicture(Bitmap picture) {
		if (_picture == picture) {
			return;
		}
		_picture = picture;
		// Before the view exists the picture is only stored. updateLayout and onViewCreated render
		// it later.
		if (getView() != null) {
			updatePictureImageView();
		}
	}

	@Nullable
	private TextView getErrorLabel() {
		return _errorLabel;
	}

	private boolean isErrorLabelHidden() {
		return _errorLabelHidden;
	}

	@MainThread
	private void setErrorLabelHidden(boolean errorLabelHidden) {
		if (_errorLabelHidden == errorLabelHidden) {
			return;
		}
		_errorLabelHidden = errorLabelHidden;

		TextView errorLabel = getErrorLabel();
		if (errorLabel != null) {
			errorLabel.setVisibility(errorLabelHidden ? View.GONE : View.VISIBLE);
		}
	}

	@Nullable
	private ZoomableLayout getZoomableLayout() {
		return _zoomableLayout;
	}

	// endregion

	// region Update Methods
	// ---------------------------------------------------------

	private void updatePicture() {
		final FragmentActivity activity = getActivity();
		final OldChatMessage message = getMessage();
		// With no activity there is no context for the image store. This branch clears the picture
		// without cancelling the queue.
		if (activity == null || message == null) {
			setPicture(null);
			return;
		}

		// Cancel all existing operations.
		final OperationQueue serialQueue = getSerialQueue();
		serialQueue.cancelAllOperations();

		// Prepare variables.
		final Bitmap[] bitmaps = new Bitmap[]{null};
		// Hides a label left over from an earlier failure while the new load runs.
		setErrorLabelHidden(true);
		final Operation[] loadOperations = new Operation[]{null};
		final Operation[] downloadOperations = new Operation[]{null};

		// Create the different operations.
		final Operation showIndicatorOperation = new BlockOperation(() -> OperationQueue.getMainQueue().addOperation(() -> setActivityIndicatorViewHidden(false)));

		final String tag = Logger.tagForObject(this);
		loadOperations[0] = new BlockOperation(() -> {
			// Make sure the operation has not been canceled.
			if (loadOperations[0].isCanceled() == true) {
				return;
			}

			// Load image from store.
			Bitmap bitmap = null;
			Error error = null;
			try {
				bitmap = ImagesStore.loadImage(activity, message.getUniqueID(), "chat");
			} catch (Error e) {
				error = e;
			}
			// A missing store entry and a thrown Error both end here. The error is logged and the
			// download step still runs.
			if (bitmap == null) {
				Logger.logError(tag, "Failed to load image from store.", error);
				return;
			}
			bitmaps[0] = bitmap;

			// Stop all further operations.
			downloadOperations[0].cancel();
		});
		// Clears the slot once the load finishes. The slot is read only while this operation runs.
		loadOperations[0].setCompletion(() -> loadOperations[0] = null);

		// Lets finishBlock, which is created inside the operation's own block, reach the operation
		// to call finish. The download's completion clears it.
		final Hook<AsynchronousBlockOperation> hook = new Hook<>();
		// This asynchronous operation calls finishBlock on every early exit. On the network path,
		// finishBlock is handed to the completion as its third block.
		downloadOperations[0] = new AsynchronousBlockOperation(() -> {
			// Prepare block to finish the operation.
			final Blocks.Block finishBlock = () -> {
				final AsynchronousBlockOperation operation = hook.get();
				if (operation != null) {
					operation.finish();
				}
			};

			// Make sure the operation has not been canceled.
			if (downloadOperations[0].isCanceled() == true) {
				finishBlock.execute();
				return;
			}

			final String uniqueID = message.getUniqueID();
			// The same ID is the store key and the server-side image ID, so an empty one stops the
			// download.
			if (isEmptyString(uniqueID)) {
				Logger.logError(tag, "Missing chatMessageID.");
				finishBlock.execute();
				return;
			}

			// Create download completion.
			final Blocks.Completion<Image> completion = new Blocks.Completion<>((image) -> {
				// Save the image as a bitmap.
				bitmaps[0] = image.getImage();
				if (bitmaps[0] == null) {
					Logger.logError(tag, "Failed to convert downloaded data to image.");
					return;
				}

				// Save image in store.
				Error error = null;
				try {
					ImagesStore.saveImage(activity, bitmaps[0], uniqueID, "chat");
				} catch (Error error1) {
					error = error1;
				}
				if (error != null) {
					Logger.logError(tag, "Failed to save image in store.", error);
				}
			}, (error) -> Logger.logError(tag, "Failed to download chat room image.", error), finishBlock);

			// The operator path uses the operator's user name and token and takes the room from
			// the message's user code. The customer path uses the customer's code and token and
			// takes the room from the message's company code.
			if (PersistenceManager.getSharedInstance().isOperatorModeActive()) {
				final OperatorCoreManager core = OperatorCoreManager.getSharedInstance();
				final Expert operator = core.getOperator();
				if (operator == null) {
					Logger.logError(tag, "Missing operator.");
					finishBlock.execute();
					return;
				}

				String operatorCode = operator.userName;
				if (isEmptyString(operatorCode)) {
					Logger.logError(tag, "Missing operator name.");
					finishBlock.execute();
					return;
				}

				String webToken = operator.webToken;
				if (isNullOrEmptyString(webToken)) {
					Logger.logError(tag, "Missing webToken.");
					finishBlock.execute();
					return;
				}

				String roomID = message.getUserCode();
				if (isNullOrEmptyString(roomID)) {
					Logger.logError(tag, "Missing roomID.");
					finishBlock.execute();
					return;
				}

				core.getNetworkInterface().downloadChatRoomImage(operatorCode, webToken, roomID, uniqueID, completion);
			} else {
				final CustomerCoreManager core = CustomerCoreManager.getInstance();
				final Customer customer = core.getActiveCustomer();
				if (customer == null) {
					Logger.logError(tag, "Missing customer.");
					finishBlock.execute();
					return;
				}

				String customerCode = customer.getCode();
				if (isEmptyString(customerCode)) {
					Logger.logError(tag, "Missing customer code.");
					finishBlock.execute();
					return;
				}

				String webToken = customer.getWebToken();
				if (isNullOrEmptyString(webToken)) {
					Logger.logError(tag, "Missing webToken.");
					finishBlock.execute();
					return;
				}

				String roomID = message.getCompanyCode();
				if (isNullOrEmptyString(roomID)) {
					Logger.logError(tag, "Missing company code.");
					finishBlock.execute();
					return;
				}

				core.getNetworkInterface().downloadChatRoomImage(customerCode, webToken, roomID, uniqueID, completion);
			}
		});
		// Clearing the hook makes any later finishBlock call do nothing.
		downloadOperations[0].setCompletion(() -> {
			downloadOperations[0] = null;
			hook.set(null);
		});
		// Set only after construction, because the block cannot refer to the operation while it is
		// being built. The cast holds since the slot was just given an AsynchronousBlockOperation.
		hook.set((AsynchronousBlockOperation) downloadOperations[0]);

		final Operation pictureOperation = new BlockOperation(() -> {
			Runnable runnable = () -> {
				// The error label shows only when both the store and the download gave no bitmap.
				// The placeholder logo then appears as well.
				setErrorLabelHidden(bitmaps[0] != null);

				setPicture(bitmaps[0]);
			};
			OperationQueue.getMainQueue().addOperation(runnable::run);
		});

		final Operation hideIndicatorOperation = new BlockOperation(() -> OperationQueue.getMainQueue().addOperation(() -> setActivityIndicatorViewHidden(true)));

		// Connect dependencies.
		loadOperations[0].addDependency(showIndicatorOperation);
		// The dependencies form one strict chain. For example, on a store hit: load sets the
		// bitmap and cancels the download, the download finishes at once, then the picture is
		// published and the indicator is hidden.
		downloadOperations[0].addDependency(loadOperations[0]);
		pictureOperation.addDependency(downloadOperations[0]);
		hideIndicatorOperation.addDependency(pictureOperation);

		// Add all operations.
		final Operation[] operations = new Operation[]{showIndicatorOperation, loadOperations[0], downloadOperations[0], pictureOperation, hideIndicatorOperation};
		serialQueue.addOperations(Arrays.asList(operations));
	}

	@Override
	protected void updateLayout() {
		super.updateLayout();
		updatePictureImageView();
	}

	private void updatePictureImageView() {
		final Context context = getActivity();
		if (context == null) {
			return;
		}

		final ZoomableLayout zoomableLayout = getZoomableLayout();
		if (zoomableLayout == null) {
			return;
		}

		// A new view is built on every call and replaces the previous zoomed view.
		final ImageView imageView = new ImageView(getActivity());

		final Bitmap picture = getPicture();
		if (picture != null) {
			final Size displaySize = new Size(zoomableLayout.getWidth(), zoomableLayout.getHeight());
			final Size pictureSize = new Size(picture.getWidth(), picture.getHeight());
			// True when the picture is larger than the layout in either dimension. A 2000x1000
			// picture in a 1080x1920 layout is scaled down with CENTER_INSIDE. A 500x400 picture
			// uses CENTER at its own size. Before the layout is measured its size is 0x0, so any
			// non-empty picture counts as larger.
			final boolean fitsInside = (pictureSize.width > displaySize.width) || (pictureSize.height > displaySize.height);
			imageView.setScaleType(fitsInside ? ImageView.ScaleType.CENTER_INSIDE : ImageView.ScaleType.CENTER);

			final Drawable drawable = new BitmapDrawable(context.getResources(), picture);
			imageView.setImageDrawable(drawable);
		} else {
			imageView.setScaleType(ImageView.ScaleType.CENTER);
			Drawable drawable = LayoutResourcesFactory.getSharedInstance().getBackgroundLogoDark(context);
			imageView.setImageDrawable(drawable);
		}

		zoomableLayout.setZoomedView(imageView);
	}

	// endregion

	// region Overrides
	// ---------------------------------------------------------

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_chat_picture, container, false);
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		// The super call runs updateLayout before _zoomableLayout is assigned, so that first call
		// returns early. The call at the end of this method does the first render.
		super.onViewCreated(view, savedInstanceState);

		// Hide the bottom navigation.
		setVisibilityBottomNavigation(false);

		// Prepare the activity indicator view.
		final ActivityIndicatorView activityIndicatorView = getActivityIndicatorView();
		if (activityIndicatorView != null) {
			activityIndicatorView.setText(getString(R.string.general_loading));
		}

		// Prepare error label.
		TextView errorLabel = view.findViewById(R.id.error_label);
		if (errorLabel != null) {
			int visibility = isErrorLabelHidden() ? View.GONE : View.VISIBLE;
			errorLabel.setVisibility(visibility);

			errorLabel.setText(R.string.chat_picture_not_found);
		}

		// Prepare the close button.
		View closeButton = view.findViewById(R.id.close_button);
		// Shown only when the fragment is displayed as a dialog. dismissAllowingStateLoss lets it
		// close even after state has been saved.
		closeButton.setVisibility(this.getShowsDialog() ? View.VISIBLE : View.GONE);
		closeButton.setOnClickListener((v) -> dismissAllowingStateLoss());

		// Assign reference variables.
		_errorLabel = errorLabel;
		ZoomableLayout zoomableLayout = view.findViewById(R.id.zoomable_layout);
		if (zoomableLayout != null) {
			_zoomableLayout = zoomableLayout;
		}

		// Starts the load now that an activity exists. A message set before attach only cleared
		// the picture.
		updatePicture();
		updatePictureImageView();
	}

	// endregion
}
