package com.dorvano.client.layout;

/**
 * The expert home screen as its bindings and adapters see it.
 */
public interface ExpertViewModel
{
}
