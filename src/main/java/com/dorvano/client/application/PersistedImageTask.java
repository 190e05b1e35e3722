package com.dorvano.client.application;

/**
 * Skin texts read back from persistence.
 */
public final class PersistedImageTask extends ImageTask
{
}
