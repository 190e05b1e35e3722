package app.shapes;

// kinds: 0 cancels the shape's timer, 1 stops its sound, 2 plays the blink sound, others start the timer
public final class ShapeTask implements Runnable {

    // variables
    public final int kind;
    public final ShapeManager shapeManager;
    public final String shapeId;


    // constructor
    public ShapeTask(ShapeManager shapeManager, String shapeId, int kind) {

        this.kind = kind;

        this.shapeManager = shapeManager;
        this.shapeId = shapeId;
    }

    // methods - run
    @Override
    public final void run() {

        // ShapeManager runs these through BackgroundExecutor. Kinds 1 and 2 hand the player work
        // to a board task through post.
        switch (kind) {

            case 0:

                ShapeManager.cancelTimer(shapeManager, shapeId);
                break;

            case 1:

                shapeManager.post(new SoundAction(shapeManager, shapeId, 0));
                break;

            case 2:

                shapeManager.post(new SoundAction(shapeManager, shapeId, 1));
                break;

            default:

                // addShape passes kind 3 to reach this branch when a sound shape is added.
                ShapeManager.startTimer(shapeManager, shapeId);
                break;
        }
    }
}
