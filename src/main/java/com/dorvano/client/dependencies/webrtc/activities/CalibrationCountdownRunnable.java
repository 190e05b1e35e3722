/*
 * Countdown that writes the whole seconds left until an uptime deadline into a TextView every 500
 * ms, reposting itself until the activity has no call session.
 */
package com.dorvano.client.dependencies.webrtc.activities;

import android.os.SystemClock;
import android.widget.TextView;

import utils.BackgroundExecutor;

import java.util.Locale;

public final class CalibrationCountdownRunnable implements Runnable {

    final CallActivity activity;
    final long endTimeMillis;
    final TextView textView;
    /**
     * Must hold one placeholder that takes a string, because the seconds are passed as text.
     */
    final String format;

    public CalibrationCountdownRunnable(WebRtcMeetingActivity activity, long endTimeMillis,
                                 TextView textView, String format) {
        this.activity = activity;
        this.endTimeMillis = endTimeMillis;
        this.textView = textView;
        this.format = format;
    }

    @Override
    public void run() {
        if (CallActivity.getCallSession(activity) == null) {
            return;
        }

        long remainingMillis = endTimeMillis - SystemClock.uptimeMillis();
        // Rounds half up and clamps at zero: 2400 ms shows 2, 2500 shows 3, and a passed deadline
        // shows 0 until the session ends.
        int remainingSeconds = Math.max(0, Math.round((float) remainingMillis / 1000));

        String timeString = Integer.toString(remainingSeconds);
        String text = String.format(Locale.getDefault(), format, timeString);

        textView.setText(text);

        // The only exit from the repeat loop is the session check at the top of run.
        BackgroundExecutor.postDelayed(this, 500L);
    }
}
