/*
 * Shows one chat picture inside a zoomable layout. setPicture stores the message and calls
 * loadPicture, which queues five operations that dependencies force to run one after another:
 * start, loader, asynchronous fetch, display and completion. The loaders and BitmapLoadBlock share
 * a one-slot Bitmap array. BitmapLoadBlock reaches the main queue and calls updateErrorVisibility
 * and setBitmap, and setBitmap redraws through displayPicture.
 */
package app.chat.expert;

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

import com.dorvano.client.R;
import com.dorvano.client.dependencies.webrtc.views.ZoomableLayout;
import com.dorvano.client.layout.ActivityIndicatorView;
import com.dorvano.client.layout.ThemeManager;
import com.dorvano.client.layout.fragments.expert.ExpertClickListener;
import com.dorvano.client.layout.fragments.expert.ImageLoadBlock;
import com.dorvano.client.layout.fragments.expert.OperationClearBlock;
import com.dorvano.data.ChatRoomMessage;
import com.jackfelle.jfkit.core.operations.AsynchronousBlockOperation;
import com.jackfelle.jfkit.core.operations.BlockOperation;
import com.jackfelle.jfkit.core.operations.Operation;
import com.jackfelle.jfkit.core.operations.OperationQueue;
import com.jackfelle.jfkit.data.Hook;

import java.util.Arrays;
import java.util.Objects;

import com.dorvano.client.layout.fragments.expert.SwitchingBlock;

public class ImageViewerFragment extends NavigationIndicatorFragment {

    // Variables

    private final OperationQueue queue = OperationQueue.n(1, "ImageViewerFragment");
    private ChatRoomMessage picture;
    private Bitmap bitmap;
    private ZoomableLayout zoomableLayout;
    private TextView errorLabel;
    /**
     * Starts true, so the error label stays hidden until a load ends with a null bitmap.
     */
    private boolean pictureFound = true;

    // Property Methods

    public final void setBitmap(Bitmap bitmap) {
        // Compared by reference: passing the same Bitmap object does not redraw, and redrawing is
        // skipped while D() returns null.
        if (this.bitmap != bitmap) {
            this.bitmap = bitmap;
            if (this.D() != null) {
                this.displayPicture();
            }
        }
    }

    public final void setPicture(ChatRoomMessage picture) {
        // Equal messages, including null followed by null, keep the current load; only a change
        // restarts it.
        if (Objects.equals(this.picture, picture)) {
            return;
        }
        this.picture = picture;
        this.loadPicture();
    }

    public final void updateErrorVisibility(boolean found) {
        // Touches the label only when the value changes; l0 applies the stored value when the
        // label is created later.
        if (this.pictureFound != found) {
            this.pictureFound = found;
            final TextView errorLabel = this.errorLabel;
            if (errorLabel != null) {
                errorLabel.setVisibility(found ? View.GONE : View.VISIBLE);
            }
        }
    }

    // Other Methods

    public final void loadPicture() {
        // Create local variables.
        final FragmentActivity activity = this.p();
        final ChatRoomMessage picture = this.picture;
        // With no activity or no picture, the bitmap is cleared so the next draw shows the
        // placeholder, and no operations are queued.
        if (activity == null || picture == null) {
            this.setBitmap(null);
            return;
        }

        final OperationQueue queue = this.queue;
        // Called before the new chain is added, so operations queued for an earlier picture are
        // cancelled first.
        queue.cancelAllOperations();

        // Load bitmap.
        final Bitmap[] bitmaps = new Bitmap[1];
        // Hides any error from the previous picture before the new load starts.
        this.updateErrorVisibility(true);
        {
            // Single-slot holders let blocks created here refer to operations built afterwards,
            // such as the loader and the fetch.
            final Operation[] nodes = new Operation[1];
            final Operation[] cached = new Operation[1];
            final Operation start = new BlockOperation(new ViewerStateBlock(this, 1));
            nodes[0] = new BlockOperation(new ImageLoadBlock(nodes, bitmaps, activity, picture, this.getLogTag(), cached, 8));
            nodes[0].setCompletion(new OperationClearBlock(nodes, 1));

            // Load image asynchronously.
            final Hook<Operation> hook = new Hook<>();
            final Operation fetch = new AsynchronousBlockOperation(new ImageLoadBlock(hook, cached, picture, this.getLogTag(), bitmaps, activity));
            fetch.setCompletion(new SwitchingBlock(cached, 6, hook));
            cached[0] = fetch;
            hook.set(fetch);

            // Display image.
            final Operation display = new BlockOperation(new BitmapLoadBlock(this, bitmaps, 1));

            final Operation complete = new BlockOperation(new ViewerStateBlock(this, 2));

            // Dependencies fix the order start, loader, fetch, display, complete, whatever the
            // order of the list passed below.
            nodes[0].addDependency(start);
            cached[0].addDependency(nodes[0]);
            display.addDependency(cached[0]);
            complete.addDependency(display);
            queue.addOperations(Arrays.asList(start, nodes[0], cached[0], display, complete), false);
        }
    }

    public final void displayPicture() {
        // Create local variables.
        final ZoomableLayout zoomableLayout = this.zoomableLayout;
        final Context context = this.p();

        if (context == null || zoomableLayout == null) {
            return;
        }
        // A fresh ImageView is built on every call and replaces the zoomed view.
        final ImageView view = new ImageView(this.p());

        final Bitmap bitmap = this.bitmap;
        if (bitmap != null) {
            // Determine scaling mode.
            final float viewWidth = zoomableLayout.getWidth();
            final float viewHeight = zoomableLayout.getHeight();
            final float bitmapWidth = bitmap.getWidth();
            final float bitmapHeight = bitmap.getHeight();
            // Example: a 2000×1000 bitmap in a 1080×1920 layout is wider than the layout, so
            // CENTER_INSIDE shrinks it to fit, while a 500×400 bitmap uses CENTER at its own size.
            // A layout not yet measured (0×0) sends any non-empty bitmap to CENTER_INSIDE.
            boolean horizontal = bitmapWidth > viewWidth;
            boolean vertical = bitmapHeight > viewHeight;
            view.setScaleType(
                (horizontal || vertical)
                    ? ImageView.ScaleType.CENTER_INSIDE
                    : ImageView.ScaleType.CENTER
            );

            // Show image.
            view.setImageDrawable(new BitmapDrawable(context.getResources(), bitmap));

        } else {
            // With no bitmap yet, or a cleared one, the theme placeholder is shown at its own
            // size.
            view.setScaleType(ImageView.ScaleType.CENTER);
            view.setImageDrawable(ThemeManager.getInstance().getPlaceholderImage(context));
        }
        zoomableLayout.setZoomedView(view);
    }

    // Fragment Methods

    @Override
    public final View U(LayoutInflater inflater, ViewGroup container, Bundle savedInstance) {
        return inflater.inflate(R.layout.fragment_chat_picture, container, false);
    }

    @Override
    public final String getTagName() {
        return "ImageViewerFragment";
    }

    // NavigationIndicatorFragment

    @Override
    public final void onNavigationReady() {
        // Redraws once navigation is ready, when the layout may have the size the scale choice
        // depends on.
        this.displayPicture();
    }

    // Fragment Methods

    @Override
    public final void l0(View view, Bundle savedInstanceState) {
        super.l0(view, savedInstanceState);

        // Find and configure views.
        this.setNavigationVisible(false);
        {
            final ActivityIndicatorView indicatorView = this.getIndicatorView();
            if (indicatorView != null) {
                indicatorView.setText(A(R.string.general_loading));
            }
        }
        final TextView errorLabel = view.findViewById(R.id.error_label);
        if (errorLabel != null) {
            // Applies the result of any load that finished before the view existed.
            errorLabel.setVisibility(this.pictureFound ? View.GONE : View.VISIBLE);
            errorLabel.setText(R.string.chat_picture_not_found);
        }
        {
            final View closeButton = view.findViewById(R.id.close_button);
            closeButton.setVisibility(this.showsCloseButton() ? View.VISIBLE : View.GONE);
            closeButton.setOnClickListener(new ExpertClickListener(12, this));
        }
        this.errorLabel = errorLabel;
        final ZoomableLayout layout = view.findViewById(R.id.zoomable_layout);
        if (layout != null) {
            // If the layout is missing, the previous reference is kept, and displayPicture returns
            // early while it is null.
            this.zoomableLayout = layout;
        }

        // Display image.
        this.loadPicture();
        this.displayPicture();
    }
}
