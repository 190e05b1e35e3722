/*
 * Sets the session's speech state to READY. Kind 0 does not set it directly but resubmits itself
 * as kind 1 to BackgroundExecutor, so the state change happens in a later run.
 */
package com.dorvano.client.dependencies.webrtc.fragments;

import com.dorvano.assistance.AssistanceSession;
import com.dorvano.assistance.speech.SpeechState;
import utils.BackgroundExecutor;

public final class SpeechStateRunnable implements Runnable {

  public final AssistanceSession controller;

  public final int kind;

  /**
   * Any kind other than 0 sets the state directly when run.
   */
  public SpeechStateRunnable(AssistanceSession controller, int kind) {
    this.kind = kind;
    this.controller = controller;
  }

  @Override
  public final void run() {
    switch(kind){
      case 0:
        BackgroundExecutor.execute(new SpeechStateRunnable(controller, 1));

        break;
      default:
        controller.setSpeechState(SpeechState.READY);
    }
  }
}
