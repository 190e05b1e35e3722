package com.dorvano.client.layout;

/**
 * The host of a sign-in screen, handed to its binding and fragments.
 */
public interface SignInPresenter
{
}
