/*
 * One handler object serves several callback interfaces, and each method casts the stored fragment
 * to the type it needs. g ends a SpeechDialogFragment's countdown through onTimerFinished. i
 * passes the throwable to a SpeechFailureReporter run on BackgroundExecutor for an
 * AssistanceFragment. The fragment given at construction must match the callback actually used.
 */
package com.dorvano.client.dependencies.webrtc.fragments;

import android.os.CountDownTimer;

import androidx.fragment.app.Fragment;

import com.jackfelle.jfkit.data.Blocks;
import com.jackfelle.jfkit.utilities.Observers;
import com.jackfelle.jfkit.utilities.Timers;

import utils.BackgroundExecutor;

public final class SpeechTimeoutHandler implements Observers.NotificationBlock,
        Blocks.FailureBlock,
        Timers.OnFinishBlock {
  public final Fragment fragment;

  public SpeechTimeoutHandler(Fragment fragment) {
    this.fragment = fragment;
  }

  public SpeechTimeoutHandler(AssistanceFragment fragment, boolean flag, boolean otherFlag) {
    this.fragment = fragment;
  }

  @Override
  public void a_5(Object objDataSource) {
      // This notification requires no action.
  }

	@Override
	public void g(CountDownTimer timer) {
		SpeechDialogFragment.onTimerFinished((SpeechDialogFragment) this.fragment);
	}

  @Override
  public void i(Throwable error) {
    // Reporting goes through BackgroundExecutor rather than running here directly.
    final var fragment = (AssistanceFragment) this.fragment;
    BackgroundExecutor.execute(new SpeechFailureReporter(fragment, error));
  }
}
