/*
 * Keeps the shapes drawn on a board view: permanent shapes in a list and an id map, temporary
 * shapes in a second pair, plus per-id sound players, timers, layer slots and tracked local
 * shapes. Adding a shape first runs removeShape for its id, so the id is replaced rather than
 * duplicated. It then sets the flat-shape listener, starts blinking or animation, and queues view
 * tasks through post. Sound and timer work goes through ShapeTask on BackgroundExecutor. The
 * hasDrawings flag and the layer count are recomputed, and each is published only when its value
 * changes.
 */
package app.shapes;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.SparseArray;

import com.dorvano.assistance.drawings.shapes.flat.BlinkShape;
import com.dorvano.assistance.drawings.shapes.flat.FlatShape;
import com.dorvano.assistance.drawings.shapes.flat.FlatShapeListener;
import com.dorvano.assistance.drawings.shapes.flat.ImageShape;
import com.dorvano.assistance.drawings.shapes.flat.TrackedShape;
import com.dorvano.client.R;
import com.dorvano.client.dependencies.webrtc.views.BoardView;
import com.dorvano.roots.AudioComponent;
import com.jackfelle.jfkit.data.Blocks;
import com.jackfelle.jfkit.utilities.Timers;
import com.jackfelle.jfkit.utilities.Utilities;

import com.dorvano.client.dependencies.webrtc.fragments.ActionRunnable;
import app.bridge.ValueChangeAction;
import app.dispatch.LogTagged;

import app.drawing.Shape;

import app.figures.AnimationShape;
import app.figures.LoadingShape;
import app.figures.SoundShape;

import utils.BackgroundExecutor;
import app.util.Cancellable;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Timer;

public final class ShapeManager extends AudioComponent implements FlatShapeListener {


    // constants
    private static final long TIMER_DELAY_MS = 3000;

    // variables
    private final Map<String, MediaPlayer> sounds = new HashMap<>();
    /**
     * Timers keyed by shape id, filled by startTimer and emptied by cancelTimer.
     */
    private final Map<String, Timer> timers = new HashMap<>();
    /**
     * Tracked shapes by id; whether this map is empty decides hasDrawings each time updateFlag
     * runs.
     */
    private final Map<String, TrackedShape> localShapes = new HashMap<>();
    /**
     * Layered shapes keyed by their position in layerOrder plus one, so key 0 is never used; each
     * key holds one shape, and a later put on the same key replaces the earlier shape.
     */
    private final SparseArray<Shape> indexedShapes = new SparseArray<>();
    private final List<Shape> shapes = new ArrayList<>();
    private final Map<String, Shape> shapesById = new HashMap<>();
    /**
     * Temporary shapes and their id map; they get a listener and view updates but no sounds,
     * timers, tracking or layer slots.
     */
    private final List<Shape> tempShapes = new ArrayList<>();
    private final Map<String, Shape> tempShapesById = new HashMap<>();
    /**
     * Private copy of the layer values; an ImageShape frameDelay or an AnimationShape layer is
     * looked up here.
     */
    private final List<Integer> layerOrder;
    /**
     * Ids of shapes added with sync true, oldest first; removeLast takes its id from this list.
     */
    private final List<String> shapeIds = new ArrayList<>();
    /**
     * Held weakly, so the manager does not keep the board view alive.
     */
    private final WeakReference<ShapeHost> view;
    /**
     * Last value published through MultiAction kind 0.
     */
    private boolean hasDrawings;
    /**
     * True from the moment an update is scheduled until updateFlag runs, so a burst of tracking
     * changes schedules only one ActionRunnable.
     */
    private boolean updatePending;
    /**
     * Last count published by updateLayers: the highest indexedShapes key plus one, or 0 when
     * there are none.
     */
    private int layerCount;




    // constructor
    public ShapeManager(BoardView view, List layerOrder) {


        this.view = new WeakReference<>(view);

        // Copied, so later changes to the caller's list do not change layering.
        this.layerOrder = new ArrayList<>(layerOrder);
    }

    // static methods
    public static boolean hasSound(Shape shape) {

        return shape instanceof BlinkShape || shape instanceof SoundShape;
    }

    public static void playBlink(ShapeManager shapeManager, String shapeId, ShapeHost view) {

        final Map<String, MediaPlayer> sounds = shapeManager.sounds;

        final Context context = ((BoardView) view).getContext();

        final int resId = R.raw.blink;

        MediaPlayer player = MediaPlayer.create(context, resId);

        // The player is stored under the shape id before it starts, so stopSound can later stop
        // and release it.
        sounds.put(shapeId, player);

        player.start();
    }

    public static void trackLocal(ShapeManager shapeManager, TrackedShape shape) {

        shapeManager.localShapes.put(shape.id, shape);
        // Scheduling is skipped while an update is already pending; the tracked map is updated at
        // once either way.
        if (!shapeManager.updatePending) {
            shapeManager.updatePending = true;

            BackgroundExecutor.executeAfter(new ActionRunnable(13, shapeManager), 500);
        }
    }


    public static void stopSound(ShapeManager shapeManager, String shapeId) {

        final Map<String, MediaPlayer> map = shapeManager.sounds;

        MediaPlayer player = map.get(shapeId);

        // When no player exists for the id, for example after an earlier stop, this is a no-op.
        if (player == null) return;

        player.stop();

        player.release();

        // Removing the entry keeps a second call from touching a released player.
        map.remove(shapeId);
    }

    public static void updateFlag(ShapeManager shapeManager) {

        shapeManager.updatePending = false;

        final Map<String, TrackedShape> map = shapeManager.localShapes;

        // hasDrawings means at least one tracked local shape exists. For example, the first
        // tracked shape turns it from false to true and posts once; a second tracked shape changes
        // nothing.
        final boolean flag = !map.isEmpty();

        if (shapeManager.hasDrawings == flag) return;

        shapeManager.hasDrawings = flag;

        shapeManager.post(new MultiAction(shapeManager, flag, 0));
    }

    public static void cancelTimer(ShapeManager shapeManager, String shapeId) {

        Map<String, Timer> timerMap = shapeManager.timers;

        Timer timer = timerMap.get(shapeId);

        if (timer == null) return;

        timer.cancel();

        timerMap.remove(shapeId);
    }

    public static void startTimer(ShapeManager shapeManager, String shapeId) {

        // The callback holds the manager weakly and uses kind 0, whose b() removes this shape by
        // id.
        final ShapeTimerCallback callback = new ShapeTimerCallback(new WeakReference(shapeManager), shapeId, 0);

        final long interval = TIMER_DELAY_MS;

        Timer timer = Timers.c(interval, false, callback);

        // Stored by id, so the cancelTimer that removeShape triggers can find it.
        shapeManager.timers.put(shapeId, timer);
    }

    // methods - normal
    public final void addLocalShape(Shape shape, boolean sync) {

        final ShapeManager manager = this;

        // addShape runs first, so the shape is already in the lists before it is tracked or given
        // a layer slot.
        manager.addShape(shape, sync);

        TrackedShape local = null;

        Class tokenClass = TrackedShape.class;

        Object shape2 = shape;

        Object tuple = Utilities.castOrNull(tokenClass, shape2);

        if (tuple != null) {

            local = (TrackedShape) tuple;
        }

        if (local != null) {

            trackLocal(manager, local);
        }

        boolean layered = manager.isLayered(shape);

        if (layered) {

            boolean flag1 = shape instanceof ImageShape;
            int i = 0;
            if (flag1) {

                ImageShape image = (ImageShape) shape;
                List<Integer> layerOrder = manager.layerOrder;

                // The slot is the index plus one. With layerOrder [5, 9] and frameDelay 9, indexOf
                // returns 1 and the shape goes to key 2; a missing value leaves i at 0 and gives
                // no slot.
                int indexOf = layerOrder.indexOf(image.frameDelay);

                if (indexOf != -1) {
                    i = indexOf + 1;
                }
            }
            else if (shape instanceof AnimationShape) {


                AnimationShape animation = (AnimationShape) shape;

                List<Integer> layerOrder = manager.layerOrder;

                int indexOf = layerOrder.indexOf(animation.layer);

                if (indexOf != -1) {
                    i = indexOf + 1;
                }
            }

            if (i != 0) {

                SparseArray<Shape> indexedShapes = manager.indexedShapes;

                indexedShapes.put(i, shape);

                manager.updateLayers();
            }
        }

        Locale locale = Locale.US;


        LogTagged.log(manager, String.format(locale, "Added local shape. [id = '%s']", shape.id));
    }



    public final void addShape(Shape shape, boolean sync) {

        final String id = shape.id;

        // Clears any shape with the same id first, which also stops its sound, timer and layer
        // slot, so re-adding an id replaces it.
        removeShape(id);

        FlatShape flatShape = null;

        Class tokenClass = FlatShape.class;

        Object shape2 = shape;

        Object boardShape = Utilities.castOrNull(tokenClass, shape2);


        if (boardShape != null) {

            flatShape = (FlatShape) boardShape;
        }

        if (flatShape != null) {

            flatShape.setListener(this);

            // Kind 0 makes the view copy its drawing bounds into the shape.
            post(new BoardRefresh(this, flatShape, 0));
        }

        // Only synced shapes can later be taken by removeLast.
        if (sync) {

            shapeIds.add(id);
        }

        shapes.add(shape);

        shapesById.put(id, shape);

        if (shape instanceof BlinkShape) {
            BlinkShape blinkShape = (BlinkShape) shape;
            blinkShape.startBlinking();
        }
        else if (shape instanceof ImageShape) {
            ImageShape imageShape = (ImageShape) shape;
            imageShape.startAnimation();
        }

        boolean flag = hasSound(shape);

        // Sound shapes get a timer through ShapeTask kind 3, which calls startTimer; the timer's
        // callback removes the shape by id.
        if (flag) {

            String shapeId = shape.id;

            BackgroundExecutor.execute(new ShapeTask(this, shapeId, 3));
        }

        // ShapeUpdate kind 1 passes the shape to the view's onRemoteShapeAdded.
        post(new ShapeUpdate(this, shape, 1));

        notifyChanged(shape);
    }

    public final void addTempShape(FlatShape shape) {

        final String shapeId = shape.id;

        // Same replacement rule as addShape, but only within the temporary maps.
        removeTempShape(shapeId);

        FlatShape boardShape = null;

        Class tokenClass = FlatShape.class;

        Object shape2 = shape;

        Object boardShape2 = Utilities.castOrNull(tokenClass, shape2);

        if (boardShape2 != null) {
            boardShape = (FlatShape) boardShape2;
        }

        if (boardShape != null) {

            boardShape.setListener(this);

            post(new BoardRefresh(this, boardShape, 0));
        }

        tempShapes.add(shape);

        tempShapesById.put(shapeId, shape);

        post(new ShapeUpdate(this, shape, 0));

        notifyChanged(shape);

        Locale locale = Locale.US;

        String message = String.format(locale, "Added temporary local shape. [id = '%s']", shapeId);

        LogTagged.log(this, message);
    }



    /**
     * Visits permanent shapes with false, then temporary shapes with true. The lists are iterated
     * directly, so the visitor must not add or remove shapes.
     */
    public final void forEachShape(ShapeVisitor shapeVisitor) {

        for (Shape shape : this.shapes) {
            shapeVisitor.visit(shape, false);
        }

        for (Shape shape : this.tempShapes) {
            shapeVisitor.visit(shape, true);
        }
    }


    public final boolean hasDrawings() {

        return this.hasDrawings;
    }


    public final boolean isLayered(Shape shape) {

        if (shape instanceof ImageShape) {

            ImageShape imageShape = (ImageShape) shape;

            if (!imageShape.looping) return false;

            List<Integer> eps = this.layerOrder;

            return eps.contains(imageShape.frameDelay);
        } else if (shape instanceof AnimationShape) {

            AnimationShape animationShape = (AnimationShape) shape;

            List<Integer> eps = this.layerOrder;

            return eps.contains(animationShape.layer);

        } else {
            return false;
        }
    }


    /**
     * The task and the weak view reference go to Utilities.q; each posted task's a_5 casts its
     * argument to the board view.
     */
    public final void post(Blocks.BlockWithObject task) {

        final WeakReference viewRef = this.view;

        Utilities.q(viewRef, task);
    }

    /**
     * Only flat shapes trigger a redraw, through BoardRefresh kind 1; other shapes post nothing.
     */
    public final void notifyChanged(Shape shape) {

        FlatShape flatShape = null;

        Class tokenClass = FlatShape.class;

        Object shape2 = shape;

        Object boardShape2 = Utilities.castOrNull(tokenClass, shape2);

        if (boardShape2 != null) {
            flatShape = (FlatShape) boardShape2;
        }

        if (flatShape != null) {

            post(new BoardRefresh(this, flatShape, 1));
        }
    }

    public final void clearShapes() {

        List<Shape> shapes = this.shapes;

        // Iterates a copy because removeShape removes from shapes, and looping over the live list
        // would skip entries or fail. Temporary shapes are not cleared.
        List<Shape> shapeList = new ArrayList<>(shapes);

        int i = 0;
        int length = shapeList.size();
        while (i < length) {
            Shape shape = shapeList.get(i);
            i += 1;
            removeShape(shape.id);
        }
    }


    public final void removeShape(String shapeId) {

        Map<String, Shape> shapesById = this.shapesById;

        Shape shape = shapesById.get(shapeId);

        // Unknown ids return at once, so removing the same id twice is harmless.
        if (shape == null) return;

        FlatShape flatShape = null;

        Class tokenClass1 = FlatShape.class;

        Object tuple2 = Utilities.castOrNull(tokenClass1, shape);

        if (tuple2 != null) {
            flatShape = (FlatShape) tuple2;
        }

        if (flatShape != null) {

            // The manager is unset as the shape's listener before the rest of the teardown.
            flatShape.setListener(null);
        }

        LoadingShape loading = null;

        Class tokenClass2 = LoadingShape.class;

        Object tuple3 = Utilities.castOrNull(tokenClass2, shape);

        if (tuple3 != null) {
            loading = (LoadingShape) tuple3;
        }

        if (loading != null) {

            Cancellable cancellable = loading.loader;

            if (cancellable != null) {

                cancellable.cancel();
            }
        }

        boolean flag = hasSound(shape);

        // Sound shapes queue two ShapeTasks: kind 1 posts SoundAction kind 0 to stop and release
        // the player, and kind 0 cancels the timer started on add.
        if (flag) {

            String shapeId2 = shape.id;

            BackgroundExecutor.execute(new ShapeTask(this, shapeId2, 1));
        }

        boolean flag2 = hasSound(shape);

        if (flag2) {

            String shapeId2 = shape.id;

            BackgroundExecutor.execute(new ShapeTask(this, shapeId2, 0));
        }

        if (shape instanceof BlinkShape) {
            BlinkShape blinkShape = (BlinkShape) shape;
            blinkShape.stopBlinking();
        }
        else if (shape instanceof ImageShape) {
            ImageShape imageShape = (ImageShape) shape;
            imageShape.stopAnimation();
        }

        TrackedShape local = null;

        Class tokenClass3 = TrackedShape.class;

        Object tuple1 = Utilities.castOrNull(tokenClass3, shape);

        if (tuple1 != null) {
            local = (TrackedShape) tuple1;
        }

        if (local != null) {

            Map<String, TrackedShape> localShapes = this.localShapes;

            String shapeId3 = local.id;

            localShapes.remove(shapeId3);

            // Same coalescing as trackLocal, so hasDrawings can turn false once the last tracked
            // shape is gone.
            if (!updatePending) {

                updatePending = true;

                BackgroundExecutor.executeAfter(new ActionRunnable(13, this), 500);
            }
        }

        boolean flag5 = isLayered(shape);

        if (flag5) {

            SparseArray<Shape> indexedShapes = this.indexedShapes;

            // Matching keys are gathered first and removed afterwards, because removing from the
            // SparseArray inside the index loop would shift later entries and skip some.
            List<Integer> keys = new ArrayList<>();

            for (int i = 0; i < indexedShapes.size(); i++) {

                int key = indexedShapes.keyAt(i);

                Shape value = indexedShapes.get(key);

                if (Objects.equals(shape, value)) {

                    keys.add(key);
                }
            }

            int j = 0;
            int length2 = keys.size();
            while (j < length2) {
                int key = keys.get(j);

                indexedShapes.remove(key);

                j += 1;
            }

            updateLayers();
        }

        // The maps and lists are emptied before notifyChanged and ShapeUpdate kind 2 are posted.
        shapesById.remove(shapeId);

        shapes.remove(shape);

        shapeIds.remove(shapeId);

        notifyChanged(shape);

        post(new ShapeUpdate(this, shape, 2));

        Locale locale = Locale.US;

        String message = String.format(locale, "Removed shape. [id = '%s']", shapeId);

        LogTagged.log(this, message);
    }


    /**
     * Counterpart of removeShape for the temporary maps: it only clears the listener, updates the
     * maps, requests a redraw and posts ShapeUpdate kind 3.
     */
    public final void removeTempShape(String shapeId) {

        Map<String, Shape> shapesById = this.tempShapesById;

        Object obj = shapesById.get(shapeId);

        if (obj == null) return;

        Shape shape = (Shape) obj;

        FlatShape boardShape = null;

        final Class tokenClass = FlatShape.class;

        Object tuple = Utilities.castOrNull(tokenClass, shape);

        if (tuple != null) {
            FlatShape obj2 = (FlatShape) tuple;
            boardShape = obj2;
        }

        if (boardShape != null) {

            boardShape.setListener(null);
        }

        shapesById.remove(shapeId);

        List<Shape> shapes = this.tempShapes;

        shapes.remove(shape);

        notifyChanged(shape);

        post(new ShapeUpdate(this, shape, 3));

        Locale locale = Locale.US;

        String message = String.format(locale, "Removed temporary shape. [id = '%s']", shapeId);

        LogTagged.log(this, message);
    }


    public final String removeLast() {

        List<String> shapeIds = this.shapeIds;

        // Whatever id Utilities.f yields for shapeIds is removed and returned; a null result means
        // nothing was removed.
        String id = (String) Utilities.f(shapeIds);

        if (id != null) {

            removeShape(id);
        }

        return id;
    }


    public final void updateLayers() {

        SparseArray<Shape> indexedShapes = this.indexedShapes;

        int beta = 0;
        for (int i = 0; i < indexedShapes.size(); i++) {

            int key = indexedShapes.keyAt(i);

            // The count is the highest key plus one: keys 1 and 3 give 4, and an empty array gives
            // 0.
            int value = key + 1;

            beta = Math.max(beta, value);
        }

        int gamma = this.layerCount;

        // ValueChangeAction kind 2 is posted with the new and old counts only when the count
        // changed.
        if (gamma == beta) return;

        this.layerCount = beta;

        post(new ValueChangeAction(this, beta, gamma, 2));
    }


    @Override
    public final void finalize() throws Throwable {

        Map<String, MediaPlayer> sounds = this.sounds;

        // Stops and releases any players still held when the manager is finalized.
        for (MediaPlayer player : sounds.values()) {

            player.stop();

            player.release();
        }
        super.finalize();
    }


    @Override
    public final String getName() {


        return "ShapeManager";
    }
}
