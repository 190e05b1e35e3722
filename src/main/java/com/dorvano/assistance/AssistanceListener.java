package com.dorvano.assistance;

import com.dorvano.assistance.speech.SpeechState;
import com.dorvano.data.TranslationSettings;

/**
 * Hears the status of an assistance session. Each flag has its own callback; the empty defaults
 * let a listener follow only what it needs.
 */
public interface AssistanceListener {
    /** The microphone went live (true) or was muted (false). */
    default void onAssistantEnabled(AssistanceSession assistant, boolean enabled) {}

    /** The other side started or stopped speaking. */
    default void onAssistantSpeakingChanged(AssistanceSession assistant, boolean speaking) {}

    /** Speech playback started or stopped. */
    default void onAssistantActiveChanged(AssistanceSession assistant, boolean active) {}

    /** A translation started or ended. */
    default void onAssistantReadyChanged(AssistanceSession assistant, boolean ready) {}

    /** A chat message started or ended sending. */
    default void onAssistantMuteChanged(AssistanceSession assistant, boolean mute) {}

    default void onAssistantVoiceDetectedChanged(AssistanceSession assistant, boolean detected) {}

    default void onAssistantVideoActiveChanged(AssistanceSession assistant, boolean active) {}

    default void onAssistantVideoEnabledChanged(AssistanceSession assistant, boolean enabled) {}

    default void onAssistantSettingsChanged(AssistanceSession assistant, TranslationSettings settings) {}

    default void onSpeechStateChanged(AssistanceSession assistant, SpeechState state, SpeechState previous) {}

    default void onViewportRatioChanged(AssistanceSession assistant, float ratio, float previous) {}
}
