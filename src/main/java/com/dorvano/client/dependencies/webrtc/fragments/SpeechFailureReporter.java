/*
 * Reports a speech recording failure when run. An Error for which a(-3, "SpeechRecorder") holds is
 * only logged as a warning. Any other throwable is logged as an error, moves the session from
 * CONVERTING_TO_TEXT back to READY, and then shows the conversion error title and stops the
 * conversation callbacks when they exist.
 */
package com.dorvano.client.dependencies.webrtc.fragments;

import com.dorvano.client.R;
import com.dorvano.assistance.AssistanceSession;
import com.dorvano.assistance.speech.SpeechState;
import app.dispatch.Logger2;
import com.jackfelle.jfkit.utilities.Utilities;

public final class SpeechFailureReporter implements Runnable {

  public final AssistanceFragment fragment;

  public final Throwable error;

  public SpeechFailureReporter(AssistanceFragment fragment, Throwable throwable) {
    this.fragment = fragment;
    this.error = throwable;
  }

  @Override
  public final void run() {
    var runExceptionError =
            Utilities.castOrNull(com.jackfelle.jfkit.data.Error.class, this.error);

    // This branch returns early, so the speech state and the callbacks are left untouched.
    if (runExceptionError != null && runExceptionError.a(-3, "SpeechRecorder")) {
      Logger2.warning(fragment, "Failed to stop speech recorder.");
      return;
    }

    final AssistanceFragment fragment = this.fragment;

    Logger2.error(fragment, "Speech recording failed.");

    AssistanceSession assistance = fragment.assistanceSession;

    // Only the converting state is reset; any other state the session is in is kept.
    if (assistance.getSpeechState() == SpeechState.CONVERTING_TO_TEXT) {
      assistance.setSpeechState(SpeechState.READY);
    }

    final ConversationCallbacks conversationCallbacks = fragment.getConversationCallbacks();

    // With no conversation callbacks the failure is only logged and no error is shown.
    if (conversationCallbacks != null) {
      conversationCallbacks.showTitle(fragment.getString(R.string.stt_conversion_error));
      conversationCallbacks.onStop();
    }
  }
}
