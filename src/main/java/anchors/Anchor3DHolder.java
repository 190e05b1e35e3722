package anchors;

import trackables.Trackable;

/**
 * A started 3D anchor lookup: the shape it is for, the frame index it was asked on, and the job.
 */
public final class Anchor3DHolder {
    public final String shapeId;
    public final int index;
    public Trackable job;

    public Anchor3DHolder(String shapeId, int index) {
        this.shapeId = shapeId;
        this.index = index;
    }
}
