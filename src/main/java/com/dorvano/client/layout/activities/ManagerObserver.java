/*
 * Observer that reacts to socket connection changes by wrapping the new connected state in a
 * FlagOption with mode 5 and passing it, with a null second argument, to the inherited v.
 */
package com.dorvano.client.layout.activities;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.bridge.FlagOption;
import com.dorvano.core.managers.AppLifecycleManager;
import com.dorvano.core.managers.ChatListener;
import com.jackfelle.jfkit.utilities.BaseObserver;

public final class ManagerObserver extends BaseObserver implements ChatListener
{
	// region Initialization

	public ManagerObserver(@Nullable Object observer)
	{
		super(observer);
	}

	// endregion Initialization

	// region Overrides

	@Override
    public final void onConnectionChanged(@NonNull final AppLifecycleManager manager,
                                          final boolean socketConnected) {
        v(new FlagOption(socketConnected, 5), null);
    }

	// endregion Overrides
}
