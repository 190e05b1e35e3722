package com.dorvano.persistence;

import com.jackfelle.jfkit.utilities.Lazy;

/**
 * Observer of the persisted storage (PersistenceStore.addObserver). Every change is sent to every
 * observer, so each callback does nothing unless an observer overrides it; the Lazy values hold the
 * new and the old value, read only when asked for.
 */
public interface PersistenceTarget
{
	default void onStorageChanged()
	{
	}

	default void onStorageRefreshed()
	{
	}

	default void onPrimary(Lazy newValue, Lazy oldValue)
	{
	}

	default void onSecondary(Lazy newValue, Lazy oldValue)
	{
	}

	default void fetchData(Lazy value)
	{
	}

	default void updateData(Lazy value)
	{
	}

	default void onStoreLoaded(Lazy value)
	{
	}

	default void onStoreUpdated(Lazy newValue, Lazy oldValue)
	{
	}

	default void onStoreCleared()
	{
	}

	default void onAccountChanged(Lazy newValue, Lazy oldValue)
	{
	}

	default void onProfileChanged(Lazy newValue, Lazy oldValue)
	{
	}

	default void onPermissionChanged(boolean granted)
	{
	}

	default void setPayAllowed(boolean allowed)
	{
	}
}
