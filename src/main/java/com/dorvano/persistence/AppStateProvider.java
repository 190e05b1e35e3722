package com.dorvano.persistence;

import com.dorvano.roots.CacheStore;
import com.dorvano.roots.SessionStore;
import com.dorvano.roots.StateStore;
import com.dorvano.roots.SyncScheduler;
import com.dorvano.roots.VaultFactory;

/**
 * What the application tells of its state: its lifecycle flags, its stores and its settings.
 */
public interface AppStateProvider
{
	void markStarted();

	void markResumed();

	StateStore getStateStore();

	SessionStore getSessionStore();

	CacheStore getCacheStore();

	VaultFactory getVaultFactory();

	SyncScheduler getSyncScheduler();

	boolean isArCoreEnabled();
}
