package views;

import android.view.View;

/**
 * Finding views inside a layout.
 */
public final class ViewFinder
{
	/**
	 * The view with the given id in the tree of root, or null.
	 */
	public static <T extends View> T find(View root, int id)
	{
		return root.findViewById(id);
	}

	private ViewFinder()
	{
	}
}
