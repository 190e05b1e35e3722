package com.dorvano.roots;

import android.view.Window;
import android.view.WindowInsetsController;

import com.jackfelle.jfkit.data.Blocks;

/**
 * Gives a window's status bars the light appearance (dark icons) or takes it away.
 */
public final class WindowAppearanceHandler implements Blocks.BlockWithObject<Window>
{
	public final boolean lightStatusBars;

	public WindowAppearanceHandler(boolean lightStatusBars)
	{
		this.lightStatusBars = lightStatusBars;
	}

	@Override
	public void a_5(Window window)
	{
		WindowInsetsController controller = window.getInsetsController();
		if (controller == null)
		{
			return;
		}
		int appearance = WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS;
		controller.setSystemBarsAppearance(this.lightStatusBars ? appearance : 0, appearance);
	}
}
