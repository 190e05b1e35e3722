package com.dorvano.client.dependencies.webrtc.fragments;

/**
 * The screen that hosts an assistance HUD fragment and takes its events.
 */
public interface AssistanceFragmentHost extends EventSubscriber, WorkflowBlock {
}
