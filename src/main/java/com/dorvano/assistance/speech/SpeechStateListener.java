/*
 * Marker interface with no methods; VoiceDetector casts it to SpeechController.
 */
package com.dorvano.assistance.speech;

public interface SpeechStateListener {}
