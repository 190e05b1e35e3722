/*
 * Turns a rectangle into a shape lookup on the call and wraps the resulting job in a holder for
 * the shape. The rectangle is first mapped through the activity's current transform. Mode 0 then
 * searches near a point derived from it and returns an Anchor3DHolder; other modes search inside
 * the mapped rectangle and return a Point2DHolder. A null lookup yields null instead of a holder.
 * The call must be a CallActivity, since both branches cast it to read the transform.
 */
package com.dorvano.client.dependencies.webrtc;

import com.dorvano.assistance.drawings.shapes.flat.FlatShape;
import com.dorvano.client.dependencies.webrtc.activities.CallActivity;
import com.jackfelle.jfkit.data.Geometry;
import com.jackfelle.jfkit.utilities.Utilities;

import anchors.Anchor3DHolder;
import trackables.Trackable;
import anchors.Point2DHolder;

public final class Anchor3DResultBlock implements Utilities.IfLetGetBlock
{
	public final int index;
	public final CallControl call;

	/**
	 * Chooses the lookup: 0 for a near-point search with an anchor holder, anything else for a
	 * rectangle search with a 2D holder.
	 */
	public final int name;
	public final String shapeId;

	public Anchor3DResultBlock(final AssistanceContext client,
		final CallControl call, final int index, final String shapeId, final int type)
	{
		this.name = type;
		this.call = call;

		this.index = index;
		this.shapeId = shapeId;
	}

	@Override
	public final Object a(final Object point)
	{
		final Trackable job;
		final Geometry.Rect rect = (Geometry.Rect)point;

		switch( this.name )
		{
			case 0:
				final CallActivity activity = (CallActivity)this.call;

				final float[] transform = activity.getTransform();
				final Geometry.Rect rect1 = FlatShape.mapRect(rect, transform);

				final float height = rect1.getSize().getHeight();

				final float x = rect1.getOrigin().getX();
				// The anchor sits at the origin's x and at the top-left vertex's y plus the
				// height; for example, origin x 10, top-left y 20 and height 40 give (10, 60).
				final float y = rect1.getTopLeftVertex().getY() + height;

				final Geometry.Point anchor2D = new Geometry.Point(x, y);
				final int index = this.index;

				// The mapped height is passed along with the anchor point and the shape index.
				job = this.call.findShapeNear(anchor2D, height, index);

				if( job != null )
				{
					final String shapeID = this.shapeId;
					final Anchor3DHolder holder = new Anchor3DHolder(shapeID, index);

					// The job is attached after construction, since the holder is built from the
					// shape ID and index only.
					holder.job = job;

					return holder;
				}
				else
				{
					return null;
				}

			default:
				final CallActivity activity1 = (CallActivity)this.call;

				final float[] transform1 = activity1.getTransform();
				final Geometry.Rect rect2 = FlatShape.mapRect(rect, transform1);

				final int index1 = this.index;
				final Trackable point2DJob = this.call.findShapeInRect(rect2, index1);

				if( point2DJob != null )
				{
					final String shapeID = this.shapeId;
					final Point2DHolder holder = new Point2DHolder(shapeID);

					holder.job = point2DJob;

					return holder;
				}
				else
				{
					return null;
				}
		}
	}
}
