/*
 * A RelativeLayout that lets a hosted view be pinched and panned. setZoomedView places the view
 * inside an inflated FrameLayout container, and a GestureRecognizer on the gesture view feeds
 * onScale and onScroll. Gestures change temporary scale and offset values; clampScaleFactor and
 * clampOffsets bound them and commit the result, which is applied to the container as scale and
 * translation. onLayout derives the scale range from the container and view sizes, and
 * updateOffsetBounds derives how far the content may pan at the current scale. Each change of the
 * resulting content rectangle is reported to registered ZoomListener observers.
 */
package com.dorvano.client.dependencies.webrtc.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.dorvano.client.R;
import com.jackfelle.jfkit.data.Geometry;
import com.jackfelle.jfkit.layout.Views;
import com.jackfelle.jfkit.utilities.Observers;

import support.GestureRecognizer;

import java.util.Objects;

public class ZoomableLayout extends RelativeLayout implements support.ZoomGestureListener
{

    // Constants
    protected static final float defaultMinScale = 1f;
    /**
     * These defaults apply until onLayout measures the content, and again after resetScale.
     * onLayout never sets a maximum below 5.
     */
    protected static final float defaultMaxScale = 5.0f;
    protected static final float defaultScale = 1.0f;

    // Properties
    private android.view.View contentView;
    private android.widget.FrameLayout containerView;
    private android.view.View zoomedView;
    private Geometry.Rect contentRect;
    /**
     * Pan bounds for the committed offsets. updateOffsetBounds sets them symmetric around zero.
     */
    private float maxOffsetX;
    private float maxOffsetY;
    private float minOffsetX;
    private float minOffsetY;
    private float offsetX;
    private float offsetY;
    /**
     * Temporary values accumulate raw gesture input and may leave the allowed range. The committed
     * offsets and scaleFactor are what clamping produces and what the container shows.
     */
    private float temporaryOffsetX;
    private float temporaryOffsetY;
    private float minScaleFactor;
    private float maxScaleFactor;
    private float scaleFactor;
    private float temporaryScaleFactor;
    /**
     * When false, every gesture callback is ignored and the current values stay as they are.
     */
    private boolean active;
    private final boolean ready;
    private GestureRecognizer gestureRecognizer;
    private View gestureView;

    // Supplemental
    private final Observers<ZoomListener> observers = new Observers<>();

    public ZoomableLayout(Context context, AttributeSet set)
    {
        super(context, set);

        this.active = true;
        this.ready = true;

        // Create sub views
        View contentView = LayoutInflater.from(context).inflate(R.layout.zoomable_layout, this);
        GestureRecognizer gestureRecognizer = new GestureRecognizer(context);
        gestureRecognizer.setListener(this);
        FrameLayout containerView = findViewById(R.id.container_view);
        View gestureView = findViewById(R.id.gesture_view);

        // Set properties
        this.containerView = containerView;
        this.contentRect = Geometry.d;
        this.contentView = contentView;
        this.gestureRecognizer = gestureRecognizer;
        this.gestureView = gestureView;
        this.maxScaleFactor = defaultMaxScale;
        this.minScaleFactor = defaultMinScale;
        this.scaleFactor = defaultScale;
        this.temporaryScaleFactor = defaultScale;

        // Configure view(s)
        if (gestureView != null)
        {
            // The touch listener is attached only when the inflated layout contains the gesture
            // view.
            gestureView.setOnTouchListener(gestureRecognizer);
        }

        // Execute cleanup needed after setting properties
        this.updateTranslation();

        // Local variables
        FrameLayout view = this.getContainerView();

        if (view == null)
        {
            return;
        }

        // Set properties
        float scaleFactor = this.getScaleFactor();

        view.setScaleX(scaleFactor);
        view.setScaleY(scaleFactor);

        // Execute cleanup needed after setting properties
        this.updateContentRect();
    }

    // # Properties
    private FrameLayout getContainerView()
    {
        return this.containerView;
    }

    private View getContentView()
    {
        return this.contentView;
    }

    private GestureRecognizer getGestureRecognizer()
    {
        return this.gestureRecognizer;
    }

    private View getGestureView()
    {
        return this.gestureView;
    }

    private float getMaxOffsetX()
    {
        return this.maxOffsetX;
    }

    private float getMaxOffsetY()
    {
        return this.maxOffsetY;
    }

    private float getMaxScaleFactor()
    {
        return this.maxScaleFactor;
    }

    private float getMinOffsetX()
    {
        return this.minOffsetX;
    }

    private float getMinOffsetY()
    {
        return this.minOffsetY;
    }

    private float getMinScaleFactor()
    {
        return this.minScaleFactor;
    }

    private float getOffsetX()
    {
        return this.offsetX;
    }

    private float getOffsetY()
    {
        return this.offsetY;
    }

    private float getTemporaryOffsetX()
    {
        return this.temporaryOffsetX;
    }

    private float getTemporaryOffsetY()
    {
        return this.temporaryOffsetY;
    }

    private float getTemporaryScaleFactor()
    {
        return this.temporaryScaleFactor;
    }

    /**
     * Observers are notified only when the rect differs by equals, so layout passes that produce
     * the same geometry cause no notification.
     */
    private void setContentRect(Geometry.Rect contentRect)
    {
        // Validation
        if (Objects.equals(this.contentRect, contentRect))
        {
            return;
        }

        // Set properties
        this.contentRect = contentRect;

        // Notify
        ZoomChangeNotifier notifier = new ZoomChangeNotifier();

        this.observers.notifyObservers(notifier, true);
    }

    /**
     * The one-argument private setters pass true, so they clamp, or for offsets update the
     * translation, immediately.
     */
    private void setMaxOffsetX(float maxOffsetX)
    {
        this.setMaxOffsetX(maxOffsetX, true);
    }

    private void setMaxOffsetY(float maxOffsetY)
    {
        this.setMaxOffsetY(maxOffsetY, true);
    }

    private void setMaxScaleFactor(float maxScaleFactor)
    {
        this.setMaxScaleFactor(maxScaleFactor, true);
    }

    private void setMinOffsetX(float minOffsetX)
    {
        this.setMinOffsetX(minOffsetX, true);
    }

    private void setMinOffsetY(float minOffsetY)
    {
        this.setMinOffsetY(minOffsetY, true);
    }

    private void setMinScaleFactor(float minScaleFactor)
    {
        this.setMinScaleFactor(minScaleFactor, true);
    }

    private void setOffsetX(float offsetX)
    {
        this.setOffsetX(offsetX, true);
    }

    private void setOffsetY(float offsetY)
    {
        this.setOffsetY(offsetY, true);
    }

    /**
     * An unchanged value is ignored; otherwise the new scale is applied to the container and the
     * content rect is recomputed. Offset bounds are not recomputed here, so callers such as
     * onScaleEnd and onLayout follow with updateOffsetBounds.
     */
    private void setScaleFactor(float scaleFactor)
    {
        // Validation
        if (Float.compare(this.scaleFactor, scaleFactor) == 0)
        {
            return;
        }

        // Set properties
        this.scaleFactor = scaleFactor;

        // Execute cleanup needed after setting properties
        FrameLayout view = this.getContainerView();

        if (view == null)
        {
            return;
        }

        float factor = this.getScaleFactor();

        view.setScaleX(factor);
        view.setScaleY(factor);

        this.updateContentRect();
    }

    private void setTemporaryOffsetX(float temporaryOffsetX)
    {
        this.setTemporaryOffsetX(temporaryOffsetX, true);
    }

    private void setTemporaryOffsetY(float temporaryOffsetY)
    {
        this.setTemporaryOffsetY(temporaryOffsetY, true);
    }

    /**
     * The temporary value is stored unclamped, and clampScaleFactor then commits a bounded copy to
     * scaleFactor.
     */
    private void setTemporaryScaleFactor(float temporaryScaleFactor)
    {
        // Validation
        if (Float.compare(this.temporaryScaleFactor, temporaryScaleFactor) == 0)
        {
            return;
        }

        // Set properties
        this.temporaryScaleFactor = temporaryScaleFactor;

        // Execute cleanup needed after setting properties
        this.clampScaleFactor();
    }

    public View getZoomedView()
    {
        return this.zoomedView;
    }

    public Geometry.Rect getContentRect()
    {
        return this.contentRect;
    }

    public float getScaleFactor()
    {
        return this.scaleFactor;
    }

    // # Events
    public final void addObserver(ZoomListener aObserver)
    {
        this.observers.addObserver(aObserver);
    }

    public final void removeObserver(ZoomListener aObserver)
    {
        this.observers.removeObserver(aObserver);
    }

    public final void resetOffsets()
    {
        // Committed and temporary offsets are zeroed with updates deferred, and the translation is
        // applied once at the end. No clamp is needed, because zero lies inside any range
        // updateOffsetBounds sets.
        this.setOffsetX(0.0f, false);
        this.setOffsetY(0.0f, false);
        this.setTemporaryOffsetX(0.0f, false);
        this.setTemporaryOffsetY(0.0f, false);

        this.updateTranslation();
    }

    public final void resetScale()
    {
        // Restores the default 1 to 5 range without clamping and sets scale 1 through
        // setScaleFactor so the container and content rect update. The temporary value is written
        // directly so that no second clamp runs.
        this.setMaxScaleFactor(defaultMaxScale, false);
        this.setMinScaleFactor(defaultMinScale, false);
        this.setScaleFactor(defaultScale);
        this.temporaryScaleFactor = defaultScale;
    }

    // gesture recognizer
    @Override
    public final void onScale(float scaleFactor)
    {
        if (active)
        {
            // Local variables
            float factor = this.getTemporaryScaleFactor();
            // The incoming factor multiplies the running temporary value. Example: temporary 4
            // with max 5 and a factor of 1.5 gives temporary 6 but committed scale 5; a later
            // factor of 0.5 then gives 3.
            float updatedFactor = factor * scaleFactor;

            // Set properties
            this.setTemporaryScaleFactor(updatedFactor);
        }

    }

    // gesture recognizer
    @Override
    public final void onScroll(MotionEvent event, float dx, float dy)
    {
        if (active)
        {
            // Local variables
            float offsetX = this.getTemporaryOffsetX();
            float offsetY = this.getTemporaryOffsetY();
            // Scroll distances are subtracted from the temporary offsets. Both axes are updated
            // before a single clamp, so the translation is applied once rather than once per axis.
            float updatedOffsetX = offsetX - dx;
            float updatedOffsetY = offsetY - dy;

            // Set properties
            this.setTemporaryOffsetX(updatedOffsetX, false);
            this.setTemporaryOffsetY(updatedOffsetY, false);

            // Execute cleanup needed after setting properties
            this.clampOffsets();
        }

    }

    // gesture recognizer
    @Override
    public final void onTouchDown(MotionEvent event)
    {

    }

    // gesture recognizer
    @Override
    public final void onTouchUp(MotionEvent event)
    {

    }

    // gesture recognizer
    @Override
    public final void onTouchCancel(MotionEvent event)
    {

    }

    // gesture recognizer
    @Override
    public final void onScrollEnd(MotionEvent event)
    {
        if (active)
        {
            // Local variables
            float offsetX = this.getOffsetX();
            float offsetY = this.getOffsetY();

            // Set properties
            this.setTemporaryOffsetX(offsetX, false);
            this.setTemporaryOffsetY(offsetY, false);

            // Execute cleanup needed after setting properties
            this.clampOffsets();
        }

    }

    // gesture recognizer
    @Override
    public final void onScaleEnd()
    {
        if (active)
        {
            // Local variables
            float scaleFactor = this.getScaleFactor();

            // Set properties
            this.setTemporaryScaleFactor(scaleFactor);

            // Execute cleanup needed after setting properties
            this.updateOffsetBounds();
        }

    }

    public void setActive(boolean active)
    {
        this.active = active;
    }

    /**
     * Passing the current view does nothing. Otherwise the container is emptied, and a null view
     * leaves it empty.
     */
    public void setZoomedView(View zoomedView)
    {
        // Local variables
        View localZoomedView = this.getZoomedView();

        // Validation
        if (localZoomedView == zoomedView)
        {
            return;
        }

        // Set properties
        this.zoomedView = zoomedView;

        // Execute cleanup needed after setting properties
        FrameLayout containerView = this.getContainerView();

        if (containerView == null)
        {
            return;
        }

        containerView.removeAllViews();

        // Local variables
        View localZoomedMutableView = this.getZoomedView();

        if (localZoomedMutableView == null)
        {
            return;
        }

        // The view is detached from any current parent first, because Android refuses to add a
        // view that still has a parent.
        Views.removeViewFromParent(localZoomedMutableView);

        // Configure view(s)
        containerView.addView(localZoomedMutableView);
    }

    /**
     * The public two-argument bound setters store a changed value and clamp only when asked. With
     * false, the caller must clamp afterwards.
     */
    public final void setMaxOffsetX(float maxOffsetX, boolean aShouldClamp)
    {
        if (Float.compare(this.maxOffsetX, maxOffsetX) != 0)
        {
            this.maxOffsetX = maxOffsetX;

            if (aShouldClamp == true)
            {
                this.clampOffsets();
            }

        }

    }

    public final void setMaxOffsetY(float maxOffsetY, boolean aShouldClamp)
    {
        if (Float.compare(this.maxOffsetY, maxOffsetY) != 0)
        {
            this.maxOffsetY = maxOffsetY;

            if (aShouldClamp == true)
            {
                this.clampOffsets();
            }

        }

    }

    public final void setMaxScaleFactor(float maxScaleFactor, boolean aShouldClamp)
    {
        if (Float.compare(this.maxScaleFactor, maxScaleFactor) != 0)
        {
            this.maxScaleFactor = maxScaleFactor;

            if (aShouldClamp == true)
            {
                this.clampScaleFactor();
            }

        }

    }

    public final void setMinOffsetX(float minOffsetX, boolean aShouldClamp)
    {
        if (Float.compare(this.minOffsetX, minOffsetX) != 0)
        {
            this.minOffsetX = minOffsetX;

            if (aShouldClamp == true)
            {
                this.clampOffsets();
            }

        }

    }

    public final void setMinOffsetY(float minOffsetY, boolean aShouldClamp)
    {
        if (Float.compare(this.minOffsetY, minOffsetY) != 0)
        {
            this.minOffsetY = minOffsetY;

            if (aShouldClamp == true)
            {
                this.clampOffsets();
            }

        }

    }

    // layout view
    @Override
    public final void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        // Execute superclass behavior
        super.onLayout(changed, left, top, right, bottom);

        // Local variables
        FrameLayout containerView = this.getContainerView();

        // Without a container or zoomed view, the scale range collapses to 1..1; both setters
        // clamp, which forces scale 1. The offset bounds drop to zero.
        if (containerView == null || this.getZoomedView() == null)
        {
            this.setMaxScaleFactor(defaultMinScale);
            this.setMinScaleFactor(defaultMinScale);
            this.updateOffsetBounds();
        }
        else
        {
            float contentWidth = containerView.getWidth();
            float contentHeight = containerView.getHeight();
            // Fits the content inside the view while keeping its aspect ratio. Example: a
            // 2000x1000 container (ratio 2) in a 1000x1000 view gives 1000/2 = 500, not above
            // 1000, so the fitted width is 1000 and the min scale is 0.5. A 500x1000 container
            // (ratio 0.5) gives 2000 > 1000, so the fitted width is 500 and the min scale is 1.
            float contentRatio = contentWidth / contentHeight;
            float viewWidth = this.getWidth();
            float viewHeight = this.getHeight();
            float result = Float.compare(viewWidth / contentRatio, viewHeight);
            float scale = result > 0 ? viewHeight * contentRatio : viewWidth;

            // Local variables
            float minScaleFactor = scale / contentWidth;
            // Allows 5x zoom over the fitted size but never a maximum below 5; in the first
            // example 0.5 * 5 = 2.5 is raised to 5.
            float maxScaleFactor = minScaleFactor * defaultMaxScale;

            maxScaleFactor = Math.max(maxScaleFactor, defaultMaxScale);

            // Set properties
            this.setMaxScaleFactor(maxScaleFactor, false);
            this.setMinScaleFactor(minScaleFactor, false);

            // Execute cleanup needed after setting properties
            this.clampScaleFactor();
            this.updateOffsetBounds();
        }

    }

    public final void setMinScaleFactor(float minScaleFactor, boolean aShouldClamp)
    {
        if (Float.compare(this.minScaleFactor, minScaleFactor) != 0)
        {
            this.minScaleFactor = minScaleFactor;

            if (aShouldClamp == true)
            {
                this.clampScaleFactor();
            }

        }

    }

    /**
     * The offset setters never clamp; their flag only controls whether the container translation
     * is updated right away.
     */
    public final void setOffsetX(float offsetX, boolean aShouldUpdate)
    {
        if (Float.compare(this.offsetX, offsetX) != 0)
        {
            this.offsetX = offsetX;

            if (aShouldUpdate == true)
            {
                this.updateTranslation();
            }

        }

    }

    public final void setOffsetY(float offsetY, boolean aShouldUpdate)
    {
        if (Float.compare(this.offsetY, offsetY) != 0)
        {
            this.offsetY = offsetY;

            if (aShouldUpdate == true)
            {
                this.updateTranslation();
            }

        }

    }

    public final void setTemporaryOffsetX(float temporaryOffsetX, boolean aShouldClamp)
    {
        if (Float.compare(this.temporaryOffsetX, temporaryOffsetX) != 0)
        {
            this.temporaryOffsetX = temporaryOffsetX;

            if (aShouldClamp == true)
            {
                this.clampOffsets();
            }

        }

    }

    public final void setTemporaryOffsetY(float temporaryOffsetY, boolean aShouldClamp)
    {
        if (Float.compare(this.temporaryOffsetY, temporaryOffsetY) != 0)
        {
            this.temporaryOffsetY = temporaryOffsetY;

            if (aShouldClamp == true)
            {
                this.clampOffsets();
            }

        }

    }

    /**
     * Updates the view's translation properties.
     */
    public final void updateTranslation()
    {
        // Local variables
        View view = this.getContainerView();

        if (view == null)
        {
            return;
        }

        // Set properties
        float offsetX = this.getOffsetX();
        float offsetY = this.getOffsetY();

        // Offsets shift the content rect, so it is recomputed after every translation change.
        view.setTranslationX(offsetX);
        view.setTranslationY(offsetY);

        // Execute cleanup needed after setting properties
        this.updateContentRect();

    }

    /**
     * Updates the content's rect property.
     */
    public final void updateContentRect()
    {
        // Local variables
        View localContainerView = this.getContainerView();

        if (localContainerView == null || this.getZoomedView() == null)
        {
            // Without content, the rect returns to the value the constructor starts with.
            this.setContentRect(Geometry.d);
            return;
        }

        float viewWidth = this.getWidth();
        float viewHeight = this.getHeight();
        float scaleFactor = this.getScaleFactor();
        float contentWidth = localContainerView.getWidth();
        float contentHeight = localContainerView.getHeight();
        float scaleContentWidth = contentWidth * scaleFactor;
        float scaleContentHeight = contentHeight * scaleFactor;
        // Places the scaled content centred in this view and then shifts it by the offsets.
        // Example: view 1000x800 and container 800x600 at scale 2 give 1600x1200 with origin
        // (-300,-200); offset (100,0) moves the origin to (-200,-200).
        float viewX = (viewWidth - scaleContentWidth) / 2.0f;
        float viewY = (viewHeight - scaleContentHeight) / 2.0f;
        float offsetX = this.getOffsetX();
        float offsetY = this.getOffsetY();

        viewX += offsetX;
        viewY += offsetY;

        // Local variables
        Geometry.Point origin = new Geometry.Point(viewX, viewY);
        Geometry.Size size = new Geometry.Size(scaleContentWidth, scaleContentHeight);
        Geometry.Rect contentRect = new Geometry.Rect(origin, size);

        // Set properties
        this.setContentRect(contentRect);
    }

    /**
     * Clamps offsets to their valid ranges.
     */
    public final void clampOffsets()
    {
        // Local variables
        float minOffsetX = this.getMinOffsetX();
        float maxOffsetX = this.getMaxOffsetX();
        // The temporary offsets are only read; the committed offsets receive the clamped values,
        // and the translation is applied once for both axes.
        float offsetX = this.getTemporaryOffsetX();
        // Max is applied before min, so min wins if the bounds ever cross.
        offsetX = Math.min(maxOffsetX, offsetX);
        offsetX = Math.max(minOffsetX, offsetX);
        float minOffsetY = this.getMinOffsetY();
        float maxOffsetY = this.getMaxOffsetY();
        float offsetY = this.getTemporaryOffsetY();
        offsetY = Math.min(maxOffsetY, offsetY);
        offsetY = Math.max(minOffsetY, offsetY);

        // Set properties
        this.setOffsetX(offsetX, false);
        this.setOffsetY(offsetY, false);

        // Execute cleanup needed after setting properties
        this.updateTranslation();
    }

    /**
     * Updates offset bounds to reflect current content state.
     */
    public final void updateOffsetBounds()
    {
        // Validation
        FrameLayout view = this.getContainerView();

        if (view == null || this.getZoomedView() == null)
        {
            // Without content, the bounds collapse to zero and the clamp pulls the committed
            // offsets back to 0.
            this.setMaxOffsetX(0.0f, false);
            this.setMinOffsetX(0.0f, false);
            this.setMaxOffsetY(0.0f, false);
            this.setMinOffsetY(0.0f, false);

            this.clampOffsets();

            return;
        }

        // Local variables
        float viewWidth = this.getWidth();
        float viewHeight = this.getHeight();
        // This variable starts as the scale factor and becomes the scaled size once multiplied by
        // the container size.
        float scaledContentWidth = this.getScaleFactor();
        float scaledContentHeight = scaledContentWidth;

        scaledContentWidth *= view.getWidth();
        scaledContentHeight *= view.getHeight();

        float offsetX = 0.0f;
        float offsetY = 0.0f;

        // Panning is allowed on an axis only when the scaled content exceeds the view, and then by
        // half the overflow each way. Example: view width 1000 with an 800 container at scale 2
        // gives 1600, so the offset ranges from -300 to 300; at scale 1 the range is 0.
        if (Float.compare(viewWidth, scaledContentWidth) < 0)
        {
            offsetX = (scaledContentWidth - viewWidth) / 2.0f;
        }

        if (Float.compare(viewHeight, scaledContentHeight) < 0)
        {
            offsetY = (scaledContentHeight - viewHeight) / 2.0f;
        }

        // Set properties
        this.setMaxOffsetX(offsetX, false);
        this.setMinOffsetX(-offsetX, false);
        this.setMaxOffsetY(offsetY, false);
        this.setMinOffsetY(-offsetY, false);

        // Execute cleanup needed after setting properties
        this.clampOffsets();
    }

    /**
     * Clamps the current scale factor to the valid range.
     */
    public final void clampScaleFactor()
    {
        // Local variables
        float temporaryScaleFactor = this.getTemporaryScaleFactor();
        float minScaleFactor = this.getMinScaleFactor();
        float maxScaleFactor = this.getMaxScaleFactor();

        // Max is applied before min, so min wins in an inverted range. Example: temporary 0.2 in
        // the range 0.5 to 5 commits 0.5, while the temporary value stays 0.2.
        temporaryScaleFactor = Math.min(maxScaleFactor, temporaryScaleFactor);
        temporaryScaleFactor = Math.max(minScaleFactor, temporaryScaleFactor);

        // Set properties
        this.setScaleFactor(temporaryScaleFactor);
    }
}
