/*
 * Performs a speech-related UI step on a CallActivity using one piece of text. Type 0 shows the
 * editable recording result dialog, type 1 hands the text to handleSpeechText, type 2 shows it as
 * a notice, and any other type shows it as a long toast.
 */
package com.dorvano.client.dependencies.webrtc.activities;

import android.os.Bundle;
import android.widget.Toast;

import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.dorvano.assistance.speech.SpeechState;
import com.dorvano.client.dependencies.webrtc.fragments.SpeechDialogFragment;

import java.util.concurrent.TimeUnit;

public final class SpeechResultRunnable implements Runnable {

    public final int type;
    public final CallActivity activity;
    public final String text;

    public SpeechResultRunnable(CallActivity callActivity, String text, int type) {
        this.type = type;
        this.activity = callActivity;
        this.text = text;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.type) {
            case 0:
                // The dialog's timeout is passed in milliseconds, so 5 seconds becomes 5000.
                long millis = TimeUnit.SECONDS.toMillis(5L);
                SpeechDialogFragment speechDialogFragment = new SpeechDialogFragment();
                CallActivity callActivity = this.activity;
                // The activity is the dialog's listener, and the arguments mark the dialog as
                // editable and as the sender's own text.
                speechDialogFragment.setListener(callActivity);
                Bundle bundle = new Bundle();
                bundle.putBoolean("isEditable", true);
                bundle.putBoolean("isSender", true);
                bundle.putString("text", this.text);
                bundle.putLong("timeout", millis);
                speechDialogFragment.K0(bundle);
                // Replace any result dialog already shown and commit the transaction at once.
                FragmentManager fragmentManager = callActivity.getSupportFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                Fragment existing = fragmentManager.findFragmentByTag("SpeechRecordingResultDialog");
                if (existing != null) {
                    transaction.remove(existing);
                }
                transaction.add(speechDialogFragment, "SpeechRecordingResultDialog");
                // commitNow adds the dialog synchronously, so it is in place before the speech
                // controller switches to DISPLAYING_RESULT. commitNow throws if the fragment
                // manager has already saved its state.
                transaction.commitNow();
                callActivity.speechController.setState(SpeechState.DISPLAYING_RESULT);
                return;
            case 1:
                this.activity.handleSpeechText(this.text);
                return;
            case 2:
                this.activity.showNotice(this.text);
                return;
            default:
                CallActivity callActivity2 = this.activity;
                // 1 is Toast.LENGTH_LONG.
                Toast.makeText(callActivity2, this.text, 1).show();
                return;
        }
    }
}
