package com.dorvano.client.dependencies.webrtc.fragments;

/**
 * The screen a SpeechDialogFragment reports to. The dialog hands its result and its closing to
 * the call screen that implements this (a CallActivity).
 */
public interface SpeechDialogListener {
}
