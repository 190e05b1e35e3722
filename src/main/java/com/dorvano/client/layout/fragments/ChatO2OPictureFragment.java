/*
 * Shows the picture attached to a one-to-one chat message inside a zoomable layout, with a loading
 * indicator and an error label. Setting a message, or creating the view, runs updatePicture. It
 * queues a chain of operations on a private serial queue: show the indicator, try the local image
 * store, download from the server and save if the store had nothing, then publish the result and
 * hide the indicator. UI changes made by these operations are posted to the main queue. Setters
 * called before the view exists only store state, which onViewCreated then applies to the label
 * and zoomable layout it finds.
 */
package com.dorvano.client.layout.fragments;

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

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.dorvano.client.R;
import com.dorvano.client.dependencies.webrtc.data.shapes.old.Size;
import com.dorvano.client.dependencies.webrtc.views.ZoomableLayout;
import com.dorvano.client.layout.ActivityIndicatorView;
import com.dorvano.client.layout.LayoutResourcesFactory;
import com.dorvano.core.managers.OperatorCoreManager;
import com.dorvano.data.ChatO2OMessage;
import com.dorvano.data.Expert;
import com.dorvano.logs.Logger;
import com.dorvano.persistence.ImagesStore;
import com.jackfelle.jfkit.core.operations.AsynchronousBlockOperation;
import com.jackfelle.jfkit.core.operations.BlockOperation;
import com.jackfelle.jfkit.core.operations.Operation;
import com.jackfelle.jfkit.core.operations.OperationQueue;
import com.jackfelle.jfkit.data.Blocks;
import com.jackfelle.jfkit.data.Error;
import com.jackfelle.jfkit.data.Hook;
import com.jackfelle.jfkit.data.Image;
import com.jackfelle.jfkit.data.Strings;
import com.jackfelle.jfkit.utilities.Utilities;

import java.util.Arrays;

public class ChatO2OPictureFragment extends DialogFragment {
    /**
     * Created in the constructor; each updatePicture cancels what it still holds before queuing a
     * new chain, so a newer request replaces an older one.
     */
    private OperationQueue _serialQueue;

    private OperationQueue getSerialQueue() {
        return _serialQueue;
    }

    private ChatO2OMessage _message;

    public ChatO2OMessage getMessage() {
        return _message;
    }

    @SuppressWarnings("WeakerAccess")
    public void setMessage(ChatO2OMessage value) {
        // An equal message does not restart loading.
        if (Utilities.areObjectsEqual(_message, value)) {
            return;
        }

        _message = value;
        updatePicture();
    }

    private Bitmap _picture;

    @Nullable
    public Bitmap getPicture() {
        return _picture;
    }

    @SuppressWarnings("WeakerAccess")
    public void setPicture(@Nullable Bitmap value) {
        // Compared by identity, so a different Bitmap object with the same pixels still rebuilds
        // the view.
        if (_picture == value) {
            return;
        }

        _picture = value;

        // Without a view there is nothing to rebuild; onViewCreated calls updatePictureImageView
        // later.
        if (getView() != null) {
            updatePictureImageView();
        }
    }

    private TextView _errorLabel;

    private TextView getErrorLabel() {
        return _errorLabel;
    }

    /**
     * Starts true in the constructor, so the label stays hidden until a load ends without a
     * picture.
     */
    private boolean _errorLabelHidden;

    private boolean isErrorLabelHidden() {
        return _errorLabelHidden;
    }

    private void setErrorLabelHidden(boolean value) {
        if (_errorLabelHidden == value) {
            return;
        }

        _errorLabelHidden = value;

        TextView errorLabel = getErrorLabel();
        if (errorLabel != null) {
            errorLabel.setVisibility(value ? View.GONE : View.VISIBLE);
        }
    }

    private ZoomableLayout _zoomableLayout;

    private ZoomableLayout getZoomableLayout() {
        return _zoomableLayout;
    }

    // Update.

    private void updatePicture() {
        FragmentActivity activity = getActivity();
        ChatO2OMessage message = getMessage();
        // With no activity or message the picture is cleared, which shows the placeholder logo if
        // the view exists.
        if ((activity == null) || (message == null)) {
            setPicture(null);
            return;
        }

        // Section - Operations.

        OperationQueue serialQueue = getSerialQueue();
        // The load and download blocks of an earlier chain check isCanceled when they start and
        // return early.
        serialQueue.cancelAllOperations();

        // Section - Setup.

        Bitmap[] picture = new Bitmap[]{null};

        // Hidden while loading; the update step decides its final state.
        setErrorLabelHidden(true);

        // Section - Load Picture From Cache.

        Operation[] loadOperation = new Operation[]{null};
        Operation[] downloadOperation = new Operation[]{null};

        // Runs on the serial queue but posts the indicator change to the main queue, as do the
        // update and end steps.
        Operation loadStartOperation = new BlockOperation(() -> OperationQueue.getMainQueue().addOperation(() -> setActivityIndicatorViewHidden(false)));

        String logTag = Logger.tagForObject(ChatO2OPictureFragment.this);

        loadOperation[0] = new BlockOperation(() -> {
            // Guards.

            if (loadOperation[0].isCanceled()) {
                return;
            }

            // Logic.

            Error error = null;

            try {
                // Looked up by message identifier under the "chatO2O" group, the same keys the
                // download saves under.
                picture[0] = ImagesStore.loadImage(activity, message.getIdentifier(), "chatO2O");
            } catch (Error e) {
                error = e;
            }

            // Section - Errors.

            if (picture[0] == null) {
                Logger.logError(logTag, "Failed to load image from store.", error);
                return;
            }

            // Section - Completion.

            // The cached picture was found, so the download is not needed.
            downloadOperation[0].cancel();
        });
        // Drops the array's reference once the load has finished.
        loadOperation[0].setCompletion(() -> loadOperation[0] = null);

        // Section - Download Picture From Server.

        Hook<AsynchronousBlockOperation> asyncHook = new Hook<>();

        // cleanUpBlock calls finish on this operation; each early return runs it, and it is also
        // handed to the download completion.
        downloadOperation[0] = new AsynchronousBlockOperation(() -> {
            // Setup.

            Blocks.Block cleanUpBlock = () -> {
                AsynchronousBlockOperation asyncOperation = asyncHook.get();
                if (asyncOperation != null) {
                    asyncOperation.finish();
                }
            };

            // Guards.

            if (downloadOperation[0].isCanceled()) {
                cleanUpBlock.execute();
                return;
            }

            String chatMessageID = message.getIdentifier();

            if (Strings.isEmptyString(chatMessageID)) {
                Logger.logError(logTag, "Missing chatMessageID.");
                cleanUpBlock.execute();
                return;
            }

            //noinspection ConstantConditions
            OperatorCoreManager coreManager = OperatorCoreManager.getSharedInstance();

            Expert operator = coreManager.getOperator();
            if (operator == null) {

                Logger.logError(logTag, "Missing operator.");
                cleanUpBlock.execute();
                return;

            }

            String operatorID = operator.userName;

            if (Strings.isEmptyString(operatorID)) {

                Logger.logError(logTag, "Missing operator name.");
                cleanUpBlock.execute();
                return;

            }

            String webToken = operator.webToken;

            if (Strings.isNullOrEmptyString(webToken)) {

                Logger.logError(logTag, "Missing webToken.");
                cleanUpBlock.execute();
                return;

            }

            String roomID = message.getRoomID();

            if (Strings.isNullOrEmptyString(roomID)) {

                Logger.logError(logTag, "Missing roomID.");
                cleanUpBlock.execute();
                return;

            }

            // Logic.

            coreManager.getNetworkInterface().downloadChatChannelImage(operatorID, webToken, roomID, chatMessageID, new Blocks.Completion<Image>(newPicture -> {
                // Setup.

                picture[0] = newPicture.getImage();
                if (picture[0] == null) {
                    Logger.logError(logTag, "Failed to convert downloaded data to image.");
                    return;
                }

                try {
                    // A save failure is only logged; the downloaded picture is still shown.
                    ImagesStore.saveImage(activity, picture[0], chatMessageID, "chatO2O");
                } catch (Error e) {
                    Logger.logError(logTag, "Failed to save image in store.", e);
                }
            }, error -> Logger.logError(logTag, "Failed to download chat channel image.", error), cleanUpBlock));
        });
        // Clearing the hook here stops a late cleanup call from finishing this operation again.
        downloadOperation[0].setCompletion(() -> {
            downloadOperation[0] = null;
            asyncHook.set(null);
        });

        asyncHook.set((AsynchronousBlockOperation) downloadOperation[0]);

        // Section - Update Picture.

        Operation updatePictureOperation = new BlockOperation(() -> OperationQueue.getMainQueue().addOperation(() -> {
            // The label shows exactly when neither the store nor the server produced a picture.
            setErrorLabelHidden(picture[0] != null);

            setPicture(picture[0]);
        }));

        // Section - Stop Loading.

        Operation endLoadingOperation = new BlockOperation(() -> OperationQueue.getMainQueue().addOperation(() -> setActivityIndicatorViewHidden(true)));

        // Section - Operations.

        loadOperation[0].addDependency(loadStartOperation);
        downloadOperation[0].addDependency(loadOperation[0]);
        updatePictureOperation.addDependency(downloadOperation[0]);
        endLoadingOperation.addDependency(updatePictureOperation);

        serialQueue.addOperations(Arrays.asList(loadStartOperation, loadOperation[0], downloadOperation[0], updatePictureOperation, endLoadingOperation));
    }

    @Override
    protected void updateLayout() {
        super.updateLayout();

        updatePictureImageView();
    }

    private void updatePictureImageView() {
        // Section - Guards.

        Context context = getActivity();

        if (context == null) {
            return;
        }

        // Null until onViewCreated finds the layout, so earlier calls do nothing.
        ZoomableLayout zoomableLayout = getZoomableLayout();
        if (zoomableLayout == null) {
            return;
        }

        // Section - Setup.

        ImageView pictureImageView = new ImageView(getActivity());

        // Section - Picture Image View.

        Bitmap picture = getPicture();

        if (picture != null) {
            Size layoutSize = new Size(zoomableLayout.getWidth(), zoomableLayout.getHeight());
            Size pictureSize = new Size(picture.getWidth(), picture.getHeight());

            // Example: a 2000×1500 picture in a 1080×1920 layout is wider than the layout, so
            // CENTER_INSIDE scales it down to fit; an 800×600 picture fits and CENTER shows it at
            // its own size without enlarging it.
            boolean resize = ((pictureSize.width > layoutSize.width) || (pictureSize.height > layoutSize.height));
            pictureImageView.setScaleType(resize ? ImageView.ScaleType.CENTER_INSIDE : ImageView.ScaleType.CENTER);

            BitmapDrawable drawable = new BitmapDrawable(context.getResources(), picture);
            pictureImageView.setImageDrawable(drawable);
        } else {
            // Without a picture the dark background logo is shown centered as a placeholder.
            pictureImageView.setScaleType(ImageView.ScaleType.CENTER);

            Drawable drawable = LayoutResourcesFactory.getSharedInstance().getBackgroundLogoDark(context);
            pictureImageView.setImageDrawable(drawable);
        }

        // Section - Zoomable Layout.

        zoomableLayout.setZoomedView(pictureImageView);
    }

    // Controller flow.

    public ChatO2OPictureFragment() {
        // The queue is named after the runtime class's simple name.
        super();

        // Section - Operations.

        _serialQueue = OperationQueue.newSerialQueue(getClass().getSimpleName());

        // Section - Setup.

        _errorLabelHidden = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_chat_picture, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Section - Setup.

        super.onViewCreated(view, savedInstanceState);

        // Section - UI Configuration.

        setVisibilityBottomNavigation(false);

        ActivityIndicatorView activityIndicatorView = getActivityIndicatorView();
        if (activityIndicatorView != null) {
            String text = getString(R.string.general_loading);
            activityIndicatorView.setText(text);
        }

        TextView errorLabel = (TextView) view.findViewById(R.id.error_label);
        if (errorLabel != null) {
            int visibility = (isErrorLabelHidden() ? View.GONE : View.VISIBLE);
            errorLabel.setVisibility(visibility);

            String text = getString(R.string.chat_picture_not_found);
            errorLabel.setText(text);
        }

        View closeButton = view.findViewById(R.id.close_button);
        // The close button is shown only when the fragment is displayed as a dialog.
        closeButton.setVisibility(getShowsDialog() ? View.VISIBLE : View.GONE);
        // Dismisses even if state was already saved, so a tap late in the lifecycle does not
        // throw.
        closeButton.setOnClickListener((s) -> dismissAllowingStateLoss());

        // Section - UI Properties.

        _errorLabel = errorLabel;

        // Stored only when found; otherwise updatePictureImageView keeps returning early.
        ZoomableLayout zoomableLayout = (ZoomableLayout) view.findViewById(R.id.zoomable_layout);
        if (zoomableLayout != null) {
            _zoomableLayout = zoomableLayout;
        }

        // Section - Update.

        updatePicture();
        updatePictureImageView();
    }
}
