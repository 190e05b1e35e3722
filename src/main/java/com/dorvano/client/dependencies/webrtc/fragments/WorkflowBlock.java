package com.dorvano.client.dependencies.webrtc.fragments;

/**
 * A HUD listener that can open the expert's screens (gallery, operator alerts) for the HUD.
 */
public interface WorkflowBlock {
}
