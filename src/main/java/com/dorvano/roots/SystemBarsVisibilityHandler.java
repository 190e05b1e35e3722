package com.dorvano.roots;

import android.view.WindowInsetsController;

import com.jackfelle.jfkit.data.Blocks;

/**
 * Shows or hides the given system bar types through a window's insets controller.
 */
public final class SystemBarsVisibilityHandler implements Blocks.BlockWithObject<WindowInsetsController>
{
	public final boolean hidden;
	public final int types;

	public SystemBarsVisibilityHandler(boolean hidden, int types)
	{
		this.hidden = hidden;
		this.types = types;
	}

	@Override
	public void a_5(WindowInsetsController controller)
	{
		if (this.hidden)
		{
			controller.hide(this.types);
		}
		else
		{
			controller.show(this.types);
		}
	}
}
