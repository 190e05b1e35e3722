package com.dorvano.client.dependencies.webrtc.fragments;

/**
 * A control of the assistance screen whose label is refreshed once the fragment's queued work for
 * it has run (OperationAnimationListener queues it; FragmentTask kind 0 then binds it).
 */
public interface ActionHandler
{
}
