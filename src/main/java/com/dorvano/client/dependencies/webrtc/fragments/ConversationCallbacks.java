/*
 * Declares what a host must do for an assistance fragment: update the UI, send and clear messages,
 * mute, switch assistance modes and follow start and stop. SendTextBlock calls sendMessage only
 * with non-empty text.
 */
package com.dorvano.client.dependencies.webrtc.fragments;

import com.dorvano.assistance.AssistanceMode;

public interface ConversationCallbacks {
    void hideControls();

    void showError(String text);

    void setMuted(boolean muted);

    void sendMessage(String text);

    void refreshView();

    void clearInput();

    void switchAssistance(AssistanceFragment fragment, AssistanceMode mode, boolean active);

    void onStart();

    void onStop();

    void onFragmentReady(AssistanceFragment fragment);

    void showTitle(String text);

    AssistanceMode getAssistanceMode();
}
