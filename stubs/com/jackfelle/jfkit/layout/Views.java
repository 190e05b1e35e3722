// Stands in for the JFKit library (com.jackfelle.jfkit), which no registry serves: written from the app's callers.
package com.jackfelle.jfkit.layout;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.jackfelle.jfkit.data.Geometry;

public final class Views
{
	private Views() {}

	public static void removeViewFromParent(View view) {
		if (view == null)
			return;
		ViewParent parent = view.getParent();
		if (parent instanceof ViewGroup)
			((ViewGroup) parent).removeView(view);
	}

	/** The view's frame in its parent's coordinates. */
	public static Geometry.Rect getViewBounds(View view) {
		return getViewBounds(view, false);
	}

	/** The view's frame in its parent's coordinates, or on the screen when onScreen is set. */
	public static Geometry.Rect getViewBounds(View view, boolean onScreen) {
		float x = view.getX();
		float y = view.getY();
		if (onScreen) {
			int[] location = new int[2];
			view.getLocationOnScreen(location);
			x = location[0];
			y = location[1];
		}
		return new Geometry.Rect(new Geometry.Point(x, y), new Geometry.Size(view.getWidth(), view.getHeight()));
	}

	public static int getViewVisibilityFromGoneBoolean(boolean gone) {
		return gone ? View.GONE : View.VISIBLE;
	}
}
