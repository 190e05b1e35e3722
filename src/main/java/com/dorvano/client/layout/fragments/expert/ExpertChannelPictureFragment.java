/*
 * Shows one picture inside a zoomable layout and loads it through an operation queue. setChannel
 * starts loadPicture whenever the value changes, and loadPicture queues a five-step chain whose
 * steps are ordered by dependencies and share the bitmap through a one-slot array. setPicture
 * stores a bitmap and, once D() is non-null, showPicture rebuilds the image view, falling back to
 * a theme placeholder when there is no bitmap. The loading flag drives the error label, which is
 * hidden while loading and shown otherwise.
 */
package com.dorvano.client.layout.fragments.expert;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.dispatch.LogTagSupplier;
import app.chat.expert.NavigationIndicatorFragment;

import com.dorvano.client.R;
import com.dorvano.client.dependencies.webrtc.views.ZoomableLayout;
import com.dorvano.client.layout.ActivityIndicatorView;
import com.dorvano.client.layout.ThemeManager;
import com.dorvano.data.ChatMessage;
import com.jackfelle.jfkit.core.operations.AsynchronousBlockOperation;
import com.jackfelle.jfkit.core.operations.BlockOperation;
import com.jackfelle.jfkit.core.operations.Operation;
import com.jackfelle.jfkit.core.operations.OperationQueue;
import com.jackfelle.jfkit.data.Hook;

import java.util.Arrays;
import java.util.Objects;

public class ExpertChannelPictureFragment extends NavigationIndicatorFragment {
    //    Fields
    private ZoomableLayout zoomableLayout;
    /**
     * Kept from onViewCreated so setLoading can update it later; until then setLoading only
     * records the flag.
     */
    private TextView errorLabel;
    private ChatMessage channel;

    /**
     * Last bitmap given to setPicture; null makes showPicture use the placeholder.
     */
    private Bitmap picture;

    /**
     * Starts true, so the error label is hidden when the view is first built.
     */
    private boolean loading = true;

    /**
     * Each loadPicture call that has both an activity and a channel cancels what this queue holds
     * before adding its own chain.
     */
    private final OperationQueue operationQueue = OperationQueue.n(1, "ExpertChatChannelPictureFragment");

    //    Construction
    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
        View view = layoutInflater.inflate(R.layout.fragment_chat_picture, container, false);

        return view;
    }
    //    Methods
    public final void setLoading(boolean loading) {
        // Acts only on a change, so repeated calls leave the label alone; with no label yet, only
        // the flag is stored and onViewCreated applies it.
        if (this.loading != loading) {
            this.loading = loading;

            if (errorLabel != null) {
                errorLabel.setVisibility(loading ? View.GONE : View.VISIBLE);
            }
        }
    }

    public final void setChannel(ChatMessage channel) {
        // Objects.equals handles null on both sides and keeps an equal channel from starting a
        // second load.
        if (!Objects.equals(this.channel, channel)) {
            this.channel = channel;

            loadPicture();
        }
    }

    public final void setPicture(Bitmap picture) {
        // Compared by reference, so passing the same bitmap object again never redraws; while D()
        // is null, the redraw is left to onViewCreated.
        if (this.picture != picture) {
            this.picture = picture;

            if (D() != null) {
                showPicture();
            }
        }
    }

    public final void loadPicture() {
        final FragmentActivity activity = p();
        final ChatMessage channel = this.channel;

        // Without a FragmentActivity from p() or a channel nothing can load, so the picture is
        // cleared instead; if it is already null, setPicture does nothing.
        if (activity == null || channel == null) {
            setPicture(null);
        } else {
            OperationQueue operationQueue = this.operationQueue;
            // Asks the queue to cancel whatever an earlier call queued before this chain is added.
            operationQueue.cancelAllOperations();

            // One-slot arrays let the blocks built below share values that are set after they are
            // created: the bitmap, and the two operations that need to reach themselves.
            final Bitmap[] picture = new Bitmap[] {null};
            setLoading(true);

            Operation[] imageOperation = new Operation[] {null};
            Operation[] blurOperation = new Operation[] {null};

            BlockOperation contextOperation = new BlockOperation(new PictureFragmentBlock(this, 2));
            LogTagSupplier logTag = getLogTag();

            imageOperation[0] = new BlockOperation(new ImageLoadBlock(imageOperation, picture, activity, channel, logTag, blurOperation, 1));
            imageOperation[0].setCompletion(new OperationClearBlock(imageOperation, 0));

            Hook<Operation> blurOperationHook = new Hook<>();
            // This block gets the hook and the blurOperation array before its operation exists;
            // both are filled in the next lines, before anything is added to the queue.
            Operation asynchronousOperation = new AsynchronousBlockOperation(new ImageLoadBlock(blurOperationHook, blurOperation, channel, logTag, picture, activity));
            // SwitchingBlock kind 6 empties blurOperation[0] and the hook when this operation
            // completes.
            asynchronousOperation.setCompletion(new SwitchingBlock(blurOperation, 6, blurOperationHook));
            blurOperation[0] = asynchronousOperation;
            blurOperationHook.set(asynchronousOperation);

            Operation cacheOperation = new BlockOperation(new PreferenceSource(this, picture, 1));

            Operation resultOperation = new BlockOperation(new PictureFragmentBlock(this, 3));

            // Dependencies fix the order context, image, blur, cache, result, so the cache and
            // result steps start only after the steps that fill the shared picture slot have
            // finished.
            imageOperation[0].addDependency(contextOperation);
            blurOperation[0].addDependency(imageOperation[0]);
            cacheOperation.addDependency(blurOperation[0]);
            resultOperation.addDependency(cacheOperation);

            operationQueue.addOperations(Arrays.asList(new Operation[] {contextOperation, imageOperation[0], blurOperation[0], cacheOperation, resultOperation}), false);
        }
    }

    public final void showPicture() {
        Context context = p();

        // Nothing is drawn until p() gives a Context and onViewCreated has found the zoomable
        // layout.
        if (context != null) {
            ZoomableLayout zoomableLayout = this.zoomableLayout;

            if (zoomableLayout != null) {
                ImageView imageView = new ImageView(p());
                Bitmap picture = this.picture;

                if (picture != null) {
                    float zoomedViewDx = zoomableLayout.getWidth();
                    float zoomedViewDy = zoomableLayout.getHeight();
                    float dx = picture.getWidth();
                    float dy = picture.getHeight();

                    // Only a bitmap larger than the layout in either dimension is scaled down to
                    // fit. For example, 3000x1000 in a 1080x1920 layout is too wide and gets
                    // CENTER_INSIDE, while 800x600 stays CENTER. Before layout, width and height
                    // are 0, so any non-empty bitmap takes the first branch.
                    if (dx > zoomedViewDx || dy > zoomedViewDy) {
//                        Center the image and show it in full.
                        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    } else {
//                        Show at the native resolution.
                        imageView.setScaleType(ImageView.ScaleType.CENTER);
                    }

                    imageView.setImageDrawable(new BitmapDrawable(context.getResources(), picture));
                } else {
                    imageView.setScaleType(ImageView.ScaleType.CENTER);
                    imageView.setImageDrawable(ThemeManager.getInstance().getPicturePlaceholder(context));
                }

                // Replaces the view the layout zoomed before, so each call starts from a fresh
                // ImageView.
                zoomableLayout.setZoomedView(imageView);
            }
        }
    }

    @Override
    public final void onNavigationReady() {
        showPicture();
    }

    //    Fragment
    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        this.setNavigationVisible(false);

        ActivityIndicatorView activityIndicatorView = getIndicatorView();

        if (activityIndicatorView != null) {
            activityIndicatorView.setText(getString(R.string.general_loading));
        }

        TextView errorLabel = view.findViewById(R.id.error_label);

        if (errorLabel != null) {
            // Uses the current flag, so a setLoading call made before the view existed is still
            // honoured.
            errorLabel.setVisibility(loading ? View.GONE : View.VISIBLE);
            errorLabel.setText(R.string.chat_picture_not_found);
        }

        View closeButton = view.findViewById(R.id.close_button);

        closeButton.setVisibility(canClose() ? View.VISIBLE : View.GONE);
        closeButton.setOnClickListener(new ExpertClickListener(1, this));

        this.errorLabel = errorLabel;

        ZoomableLayout zoomableLayout = view.findViewById(R.id.zoomable_layout);

        // If the view has no zoomable_layout, any earlier reference is kept; if none was ever
        // found, showPicture draws nothing.
        if (zoomableLayout != null) {
            this.zoomableLayout = zoomableLayout;
        }

        // showPicture runs right away, so the current picture or the placeholder appears while the
        // new chain waits in the queue.
        loadPicture();
        showPicture();
    }

    @Override
    public final String getScreenName() {
        return "ExpertChatChannelPictureFragment";
    }
}
