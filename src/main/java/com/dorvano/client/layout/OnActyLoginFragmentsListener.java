package com.dorvano.client.layout;

/**
 * Callbacks that the operator's sign-in fragments use to hand user actions to their host.
 */
public interface OnActyLoginFragmentsListener
{
    void onLoginOperator(String email, String password);
    void onRecoverPassword();
    void onSendRecoverPassword(String email, boolean shouldSaveEmailAddress);
}
