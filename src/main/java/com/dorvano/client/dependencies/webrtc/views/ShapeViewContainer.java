/*
 * Overlays drawings on top of other content as child views of this FrameLayout: a list of relative
 * shapes, each drawn by its own full-size ShapeView; one local and one remote blink, each shown
 * for three seconds by a countdown timer; and one temporary image, converted from absolute
 * coordinates using the view's current bounds. Each setter first compares the new value with the
 * current one and only then rebuilds the matching view, so repeating an equal value does nothing.
 * Blink timers call back through a weak reference into onTimerFinish, which clears whichever blink
 * owns the finished timer. A remote blink also plays a sound, which is stopped when the blink
 * changes or the view detaches. Every update brings the touched view to the front, so the most
 * recently updated overlay draws on top.
 */
package com.dorvano.client.dependencies.webrtc.views;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.core.util.Pools;

import com.dorvano.client.R;
import com.dorvano.client.dependencies.webrtc.data.shapes.BlinkShape;
import com.dorvano.client.dependencies.webrtc.data.shapes.ImageShape;
import com.dorvano.client.dependencies.webrtc.data.shapes.Shape;
import com.dorvano.client.dependencies.webrtc.views.shapes.BlinkShapeView;
import com.dorvano.client.dependencies.webrtc.views.shapes.ShapeView;
import com.jackfelle.jfkit.data.Geometry;
import com.jackfelle.jfkit.data.Hook;
import com.jackfelle.jfkit.layout.Views;
import com.jackfelle.jfkit.utilities.Timers;
import com.jackfelle.jfkit.utilities.Utilities;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

/**
 * A container that displays shapes, blinks and a temporary image.
 * @see BlinkShapeView
 * @see ShapeView
 */
public class ShapeViewContainer extends FrameLayout {
    //IMPLEMENTATION
    //MARK: Static Types
    private static final long BLINK_TIMER_DURATION = 3000;
    //MARK: Fields
    private Geometry.Rect _drawingBounds;
    /**
     * Timer for the current remote blink; it is replaced only through setRemoteBlinkTimer, which
     * cancels the previous timer.
     */
    private CountDownTimer _remoteBlinkTimer;
    /**
     * Player for the current remote blink sound; its setter stops and releases the previous
     * player, so at most one player is held at a time.
     */
    private MediaPlayer _remoteBlinkSoundPlayer;
    private BlinkShape _remoteRelativeBlink;
    private ShapeView _temporaryImageView;
    /**
     * Kept in absolute coordinates and converted to relative form on every view update, so the
     * image follows changes to the drawing bounds.
     */
    private ImageShape _temporaryAbsoluteImage;
    private CountDownTimer _localBlinkTimer;
    private BlinkShape _localRelativeBlink;
    /**
     * Shapes in insertion order, which is also their drawing order, because updateShapeViews
     * brings each view to the front in list order.
     */
    private List<Shape> _relativeShapes;
    /**
     * Matches _relativeShapes one to one after updateShapeViews; addShape appends to both lists,
     * but when no context is available it appends only the shape.
     */
    private List<ShapeView> _shapeViews;
    private BlinkShapeView _localBlinkView;
    private BlinkShapeView _remoteBlinkView;
    //MARK: Properties
    private CountDownTimer getLocalBlinkTimer() {
        return _localBlinkTimer;
    }

    /**
     * Cancelling the replaced timer keeps it from finishing later and clearing a blink that has
     * since changed; passing the same instance again does nothing.
     */
    private void setLocalBlinkTimer(CountDownTimer timer) {
        CountDownTimer currentTimer = _localBlinkTimer;
        if (currentTimer != timer) {
            if (currentTimer != null) {
                currentTimer.cancel();
            }
            _localBlinkTimer = timer;
        }
    }

    public BlinkShape getLocalRelativeBlink() {
        return _localRelativeBlink;
    }

    public void setLocalRelativeBlink(BlinkShape shape) {
        // Absolute blinks are silently ignored; only null or relative blinks are stored.
        if (shape == null || !shape.isAbsolute()) {
            if (!Utilities.areObjectsEqual(_localRelativeBlink, shape)) {
                _localRelativeBlink = shape;
                // The view is updated first; the new timer then replaces and cancels the old one,
                // so each new blink gets a fresh 3000 ms, and null leaves no timer running.
                updateLocalBlinkShapeView();
                setLocalBlinkTimer((shape == null) ? null : createScheduledBlinkTimer());
            }
        }
    }

    public List<Shape> getRelativeShapes() {
        return _relativeShapes;
    }

    private MediaPlayer getRemoteBlinkSoundPlayer() {
        return _remoteBlinkSoundPlayer;
    }

    /**
     * The old player is stopped only while it is playing, then released; after release it must not
     * be used again.
     */
    private void setRemoteBlinkSoundPlayer(MediaPlayer player) {
        MediaPlayer currentPlayer = _remoteBlinkSoundPlayer;
        if (currentPlayer != player) {
            if (currentPlayer != null) {
                if (currentPlayer.isPlaying()) {
                	currentPlayer.stop();
                }
                currentPlayer.release();
            }
            _remoteBlinkSoundPlayer = player;
        }
    }

    private CountDownTimer getRemoteBlinkTimer() {
        return _remoteBlinkTimer;
    }

    private void setRemoteBlinkTimer(CountDownTimer timer) {
        CountDownTimer currentTimer = _remoteBlinkTimer;
        if (currentTimer != timer) {
            if (currentTimer != null) {
                currentTimer.cancel();
            }
            _remoteBlinkTimer = timer;
        }
    }

    public BlinkShape getRemoteRelativeBlink() {
        return _remoteRelativeBlink;
    }

    public void setRemoteRelativeBlink(BlinkShape shape) {
        if (shape == null || !shape.isAbsolute()) {
            if (!Utilities.areObjectsEqual(_remoteRelativeBlink, shape)) {
                _remoteRelativeBlink = shape;
                updateRemoteBlinkShapeView();
                setRemoteBlinkTimer((shape == null) ? null : createScheduledBlinkTimer());
                // The old sound is always stopped and released, and a new player is created for
                // each non-null blink, so a new blink restarts the sound from the beginning.
                stopBlinkSoundPlayer();
                if (shape != null) {
                	startBlinkSoundPlayer();
                }
            }
        }
    }

    public ImageShape getTemporaryAbsoluteImage() {
        return _temporaryAbsoluteImage;
    }

    public void setTemporaryAbsoluteImage(ImageShape image) {
        // Relative images are rejected; the image is stored in absolute form and converted against
        // the drawing bounds only when its view is updated.
        if (image == null || !image.isRelative()) {
            if (!Utilities.areObjectsEqual(_temporaryAbsoluteImage, image)) {
                _temporaryAbsoluteImage = image;
                updateTemporaryImageShapeView();
            }
        }
    }

    public Geometry.Rect getDrawingBounds() {
        return _drawingBounds;
    }

    /**
     * A change in bounds re-derives only the temporary image; stored relative shapes and blinks
     * are not recomputed here.
     */
    private void setDrawingBounds(Geometry.Rect bounds) {
        if (!Utilities.areObjectsEqual(_drawingBounds, bounds)) {
            _drawingBounds = bounds;
            updateTemporaryImageShapeView();
        }
    }

    public BlinkShapeView getLocalBlinkView() {
        return _localBlinkView;
    }

    private void setLocalBlinkView(BlinkShapeView view) {
        _localBlinkView = view;
    }

    public BlinkShapeView getRemoteBlinkView() {
        return _remoteBlinkView;
    }

    private void setRemoteBlinkView(BlinkShapeView view) {
        _remoteBlinkView = view;
    }

    public List<ShapeView> getShapeViews() {
        return _shapeViews;
    }

    private ShapeView getTemporaryImageView() {
        return _temporaryImageView;
    }

    private void setTemporaryImageView(ShapeView view) {
        _temporaryImageView = view;
    }

    //MARK: Initialization
    /**
     * Initialize an instance - perform the common initialization for the
     * <code>ShapeViewContainer</code> class.
     *
     * @param context the context
     * @param view the newly allocated instance
     */
    private static void initialize(Context context, ShapeViewContainer view) {
        // Every constructor calls this method, so both lists exist before any other method runs;
        // all other fields start as null.
        view._relativeShapes = new ArrayList<>();
        view._shapeViews = new ArrayList<>();
    }

    /**
     * Construct a <code>ShapeViewContainer</code> that is not inflated from a
     * layout file. This looks like returning the result of
     * <code>new View(Context)</code> except that the initializer has a chance
     * to perform any necessary setup.
     *
     * @param context the context
     */
    public ShapeViewContainer(Context context) {
        super(context);
        initialize(context, this);
    }

    /**
     * Construct a <code>ShapeViewContainer</code> from a layout file. This
     * looks like returning the result of
     * <code>new View(Context, AttributeSet)</code> except that the initializer
     * has a chance to perform any necessary setup.
     *
     * @param context the context
     * @param attrs the attributes from the layout file
     */
    public ShapeViewContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context, this);
    }

    /**
     * Construct a <code>ShapeViewContainer</code> from a layout file. This
     * looks like returning the result of
     * <code>new View(Context, AttributeSet, int)</code> except that the
     * initializer has a chance to perform any necessary setup.
     *
     * @param context the context
     * @param attrs the attributes from the layout file
     * @param defStyleAttr the default style attributes from the theme
     */
    public ShapeViewContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context, this);
    }

    /**
     * Construct a <code>ShapeViewContainer</code> from a layout file. This
     * looks like returning the result of
     * <code>new View(Context, AttributeSet, int, int)</code> except that the
     * initializer has a chance to perform any necessary setup.
     *
     * @param context the context
     * @param attrs the attributes from the layout file
     * @param defStyleAttr the default style attributes from the theme
     * @param defStyleRes the default style resource
     */
    public ShapeViewContainer(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initialize(context, this);
    }

    //MARK: Construction
    private BlinkShapeView newBlinkShapeView(Context context) {
        BlinkShapeView view = new BlinkShapeView(context);
        // MATCH_PARENT makes each overlay cover the whole container, so every shape view shares
        // the container's coordinate space.
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        view.setLayoutParams(layoutParams);
        return view;
    }

    private ShapeView newShapeView(Context context) {
        ShapeView view = new ShapeView(context);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        view.setLayoutParams(layoutParams);
        return view;
    }

    //MARK: Instance Methods
    public void addImage(ImageShape image) {
        addShape(image);
    }

    private void addShape(Shape shape) {
        // An absolute shape is converted once, using the drawing bounds at the time it is added,
        // and is stored only in relative form.
        if (shape.isAbsolute()) {
            Geometry.Rect drawingBounds = getDrawingBounds();
            shape = shape.getRelative(drawingBounds);
        }
        List<Shape> relativeShapes = getRelativeShapes();
        relativeShapes.add(shape);
        // The shape is recorded before the context check, so a later updateShapeViews can still
        // create its view.
        Context context = getContext();
        if (context == null) {
            return;
        }
        ShapeView shapeView = newShapeView(context);
        addView(shapeView);
        shapeView.setRelativeShape(shape);
        // Bringing the view to the front puts the new shape above the blinks, the temporary image
        // and all earlier shapes.
        shapeView.bringToFront();
        List<ShapeView> shapeViews = getShapeViews();
        shapeViews.add(shapeView);
    }

    public void clearShapes() {
        setLocalRelativeBlink(null);
        setRemoteRelativeBlink(null);
        // The blinks are cleared through their setters, which cancels their timers and stops the
        // sound. Emptying the list then makes updateShapeViews remove every shape view. The
        // temporary image is left in place.
        getRelativeShapes().clear();
        updateShapeViews();
    }

    protected CountDownTimer createScheduledBlinkTimer() {
        // The Hook holds the timer while it counts down and is cleared when it finishes. Because
        // the container is referenced only weakly, a running timer does not keep the container
        // alive.
        Hook<CountDownTimer> weakTimer = new Hook<>();
        WeakReference<ShapeViewContainer> weakSelf = new WeakReference<>(this);
        // The callback receives the finished timer; onTimerFinish compares it by identity with the
        // stored timers, so a timer that matches neither one changes nothing.
        CountDownTimer timer = Timers.newCountDownTimer(BLINK_TIMER_DURATION, timer1 -> {
            ShapeViewContainer self = weakSelf.get();
            if (self != null) {
                self.onTimerFinish(timer1);
            }
            weakTimer.set(null);
        });
        weakTimer.set(timer);
        // The timer is started here, so the setter that receives it only needs to store it and
        // cancel the old one; the duration is BLINK_TIMER_DURATION, 3000 ms.
        timer.start();
        return timer;
    }

    public Shape getShapeForID(String uniqueID) {
        Shape foundShape = null;
        List<Shape> relativeShapes = getRelativeShapes();
        // The search walks from the end of the list, so when two shapes share an ID, ignoring
        // case, the most recently added one is returned. uniqueID must not be null, because
        // equalsIgnoreCase is called on it.
        for (ListIterator<Shape> shapeIterator = relativeShapes
                .listIterator(relativeShapes.size()); shapeIterator.hasPrevious(); ) {
            Shape shape = shapeIterator.previous();
            if (uniqueID.equalsIgnoreCase(shape.getUniqueID())) {
                foundShape = shape;
                break;
            }
        }
        return foundShape;
    }

    protected void onTimerFinish(CountDownTimer timer) {
        // Identity comparison decides which blink expired; the local timer is checked first.
        if (timer == getLocalBlinkTimer()) {
            setLocalRelativeBlink(null);
        } else if (timer == getRemoteBlinkTimer()) {
            setRemoteRelativeBlink(null);
        }
    }

    public void redrawTemporaryImage() {
        updateTemporaryImageShapeView();
    }

    public Shape removeShape(String shapeID) {
        Shape shapeToRemove;

        // The blinks are checked first, with an exact, case-sensitive ID match, and a matching
        // blink is cleared and returned; shapes in the list are matched ignoring case.
        BlinkShape currentLocalBlink = getLocalRelativeBlink();
        if (currentLocalBlink != null) {
            String blinkID = currentLocalBlink.getUniqueID();
            if (Utilities.areObjectsEqual(blinkID, shapeID)) {
                setLocalRelativeBlink(null);
                return currentLocalBlink;
            }
        }
        BlinkShape currentRemoteBlink = getRemoteRelativeBlink();
        if (currentRemoteBlink != null) {
            String blinkID = currentRemoteBlink.getUniqueID();
            if (Utilities.areObjectsEqual(blinkID, shapeID)) {
                setRemoteRelativeBlink(null);
                return currentRemoteBlink;
            }
        }

        shapeToRemove = getShapeForID(shapeID);
        if (shapeToRemove != null) {
            String shapeToRemoveID = shapeToRemove.getUniqueID();
            if (shapeToRemoveID.equalsIgnoreCase(shapeID)) {
                List<Shape> relativeShapes = getRelativeShapes();
                relativeShapes.remove(shapeToRemove);
                // The views are rebuilt from the shortened list, and the view that is left over is
                // removed.
                updateShapeViews();
            }
        }

        // Returns null when neither a blink nor a listed shape matched.
        return shapeToRemove;
    }

    private void updateLocalBlinkShapeView() {
        Context context = getContext();
        if (context == null) {
            return;
        }

        // existingView ends up holding the view to keep. When the blink is cleared it stays null,
        // so the field is reset and a later blink creates a fresh view.
        BlinkShapeView existingView = null;
        BlinkShape shape = getLocalRelativeBlink();
        if (shape != null) {
            BlinkShapeView shapeView = getLocalBlinkView();
            existingView = shapeView;
            if (shapeView == null) {
                shapeView = newBlinkShapeView(context);
                addView(shapeView);
                existingView = shapeView;
            }
            shapeView.setRelativeShape(shape);
            // Bringing the view to the front places the blink above any shapes that were added
            // earlier.
            shapeView.bringToFront();
        } else {
            BlinkShapeView shapeView = getLocalBlinkView();
            if (shapeView != null) {
                shapeView.setRelativeShape(null);
                Views.removeViewFromParent(shapeView);
            } else {
                existingView = shapeView;
            }
        }
        setLocalBlinkView(existingView);
    }

    private void updateRemoteBlinkShapeView() {
        Context context = getContext();
        if (context == null) {
            return;
        }

        // Same flow as updateLocalBlinkShapeView, applied to the remote blink and its view field.
        BlinkShapeView existingView = null;
        BlinkShape shape = getRemoteRelativeBlink();
        if (shape != null) {
            BlinkShapeView shapeView = getRemoteBlinkView();
            existingView = shapeView;
            if (shapeView == null) {
                shapeView = newBlinkShapeView(context);
                addView(shapeView);
                existingView = shapeView;
            }
            shapeView.setRelativeShape(shape);
            shapeView.bringToFront();
        } else {
            BlinkShapeView shapeView = getRemoteBlinkView();
            if (shapeView != null) {
                shapeView.setRelativeShape(null);
                Views.removeViewFromParent(shapeView);
            } else {
                existingView = shapeView;
            }
        }
        setRemoteBlinkView(existingView);
    }

    public void updateShapeViews() {
        Context context = getContext();
        if (context == null) {
            return;
        }

        List<Shape> shapes = getRelativeShapes();
        List<ShapeView> shapeViews = getShapeViews();
        // SimplePool rejects a capacity of zero, so at least 1 is used even when there are no
        // views yet.
        Pools.SimplePool<ShapeView> pool = new Pools.SimplePool<>(Math.max(shapeViews.size(), 1));
        for (ShapeView shapeView : shapeViews) {
            pool.release(shapeView);
        }

        shapeViews.clear();
        // Each shape reuses a pooled view, which is still a child of this container, or creates a
        // new one. For example, with 3 views and 2 shapes, two views are reused and one is removed
        // below; with 1 view and 3 shapes, one view is reused and two are created. Each view is
        // brought to the front in list order, so the last shape ends up on top.
        for (Shape shape : shapes) {
            ShapeView shapeView = pool.acquire();
            if (shapeView == null) {
                shapeView = newShapeView(context);
                addView(shapeView);
            }
            shapeView.setRelativeShape(shape);
            shapeViews.add(shapeView);
            shapeView.bringToFront();
        }

        // Remove the pooled views that were not reused.
        while (true) {
            // Views left in the pool have no shape; they are cleared and detached.
            ShapeView shapeView = pool.acquire();
            if (shapeView == null) {
                break;
            }
            shapeView.setRelativeShape(null);
            Views.removeViewFromParent(shapeView);
        }
    }

    private void updateTemporaryImageShapeView() {
        Context context = getContext();
        if (context == null) {
            return;
        }

        ShapeView existingView = null;

        ImageShape shape = getTemporaryAbsoluteImage();
        if (shape != null) {
            // The image is converted with the current drawing bounds on every update, so a size
            // change moves it correctly.
            shape = shape.getRelative(getDrawingBounds());
        }
        ShapeView shapeView = getTemporaryImageView();
        if (shape != null) {
            existingView = shapeView;
            if (shapeView == null) {
                shapeView = newShapeView(context);
                addView(shapeView);
                existingView = shapeView;
            }
            shapeView.setRelativeShape(shape);
            shapeView.bringToFront();
        } else if (shapeView != null) {
            shapeView.setRelativeShape(null);
            Views.removeViewFromParent(shapeView);
        }
        // When there is no image, existingView is null, so the removed view is forgotten and a
        // later image creates a new one.
        setTemporaryImageView(existingView);
    }

    //MARK: Overrides
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Only the sound is stopped here; the blink timers keep running, but they reach the
        // container only through a weak reference.
        stopBlinkSoundPlayer();
    }

    @Override
    protected void onSizeChanged( int width,
                                  int height,
                                  int oldWidth,
                                  int oldHeight ) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);

        // Recomputing the bounds re-derives the temporary image, through setDrawingBounds.
        updateDrawingBounds();
    }

    //MARK: Other Methods
    protected void updateDrawingBounds() {
        setDrawingBounds(Views.getViewBounds(this));
    }

    private void startBlinkSoundPlayer() {
        Context context = getContext();
        if (context == null) {
            return;
        }

        // A new player is created for each remote blink; the setter releases the previous player
        // before the new one starts.
        MediaPlayer player = MediaPlayer.create(context, R.raw.blink);
        setRemoteBlinkSoundPlayer(player);
        player.start();
    }

    private void stopBlinkSoundPlayer() {
        // Passing null stops and releases the current player through the setter.
        setRemoteBlinkSoundPlayer(null);
    }
    //END IMPLEMENTATION
}
