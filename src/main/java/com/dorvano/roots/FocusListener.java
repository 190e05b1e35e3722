package com.dorvano.roots;

/**
 * The ringing service that the ringing notifications are posted for; the application provides it.
 */
public interface FocusListener
{
}
