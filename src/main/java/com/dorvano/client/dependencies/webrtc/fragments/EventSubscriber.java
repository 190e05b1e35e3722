package com.dorvano.client.dependencies.webrtc.fragments;

/**
 * Takes the events of an assistance HUD's toolbar items (AssistanceFragment.getListener()).
 */
public interface EventSubscriber {
}
