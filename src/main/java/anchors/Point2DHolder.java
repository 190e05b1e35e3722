package anchors;

import trackables.Trackable;

/**
 * A started 2D point lookup: the shape it is for and the job.
 */
public final class Point2DHolder {
    public final String shapeId;
    public Trackable job;

    public Point2DHolder(String shapeId) {
        this.shapeId = shapeId;
    }
}
