/*
 * Contract between the WebRTC layer and the call screen. Shape lookups return a Trackable job for
 * a point, a pair of points, a rectangle or a list of anchors. Point conversion and anchor
 * resolution run asynchronously and report through a completion. Setters cover audio, speaker,
 * local video, remote media, recording and the shape index. Anchor3DResultBlock uses the indexed
 * lookups and casts the implementation to CallActivity, so implementations reached that way must
 * be activities.
 */
package com.dorvano.client.dependencies.webrtc;

import com.dorvano.assistance.AssistanceSession;
import com.jackfelle.jfkit.data.Blocks;
import com.jackfelle.jfkit.data.Geometry;

import trackables.Trackable;

import java.util.ArrayList;

public interface CallControl
{
	public abstract void applyTransform(float[] transform, float scaleX, float scaleY);

	public abstract void convertPointAsync(Geometry.Point point, Blocks.Completion completion);

	public abstract Trackable findShapeAt(Geometry.Point point);

	public abstract Trackable findShapeAtPoint(Geometry.Point point);

	public abstract Trackable findShapeBetween(Geometry.Point srcPoint, Geometry.Point dstPoint);

	/**
	 * Anchor3DResultBlock treats a null Trackable from these lookups as "no lookup started".
	 */
	public abstract Trackable findShapeInRect(Geometry.Rect rect, int index);

	/**
	 * The height comes from the mapped rectangle in Anchor3DResultBlock and is passed with the
	 * anchor point and shape index.
	 */
	public abstract Trackable findShapeNear(Geometry.Point anchorPt, float height, int index);

	public abstract Trackable findShapesInList(ArrayList anchors);

	public abstract void resolveAnchorAsync(Geometry.Point anchorPt, Blocks.Completion completion);

	public abstract Trackable updateShapeLabel(Trackable job, String label, Integer status);

	public void releaseResources();

	public void setAssistanceSession(AssistanceSession session);

	public void setAudioMuted(AssistanceContext client, boolean isAudioMuted);

	public void setLocalVideo(boolean show);

	public void setRemoteEnabled(AssistanceContext client, boolean enabled);

	public void setRecording(boolean isRecording);

	public void setShapeIndex(AssistanceContext client, int newIndex);

	public void setSpeakerOn(boolean enable);

	public void startCall();
}
