package com.dorvano.client.application;

import app.dispatch.Logger2;

import com.jackfelle.jfkit.data.Blocks;

import java.util.Locale;

public final class AppSkinUninstallBlock
		implements Blocks.Block
{
	@Override
	public final void b()
	{
		// Read before update runs with null values. Nothing is logged when no company code
		// was set.
		String companyCode = AppSkinManager.getCompanyCode();

		AppSkinManager.update(null, false, null, false, null, null);

		if (companyCode != null)
		{
			Object[] objArray = new Object[1];
			objArray[0] = companyCode;
			Logger2.infoTagged("AppSkin", String.format(
					Locale.US,
					"App skin uninstalled. [companyCode = '%s']",
					objArray));
		}
	}
}
