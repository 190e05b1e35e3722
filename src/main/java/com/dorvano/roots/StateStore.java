package com.dorvano.roots;

/**
 * One of the application's stores, as handed out by the application (AppStateProvider).
 */
public interface StateStore
{
}
