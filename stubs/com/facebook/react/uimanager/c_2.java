// Stands in for a React Native internal (react-native is not served): c_2 is the short name of
// its API 29 helper: k(...) registers an audio recording callback, m(...) unregisters it.
package com.facebook.react.uimanager;

import android.media.AudioManager;
import android.media.AudioRecord;

import java.util.concurrent.Executor;

public final class c_2 {
    private c_2() {
    }

    public static void k(AudioRecord record, Executor executor, AudioManager.AudioRecordingCallback callback) {
        record.registerAudioRecordingCallback(executor, callback);
    }

    public static void m(AudioRecord record, AudioManager.AudioRecordingCallback callback) {
        record.unregisterAudioRecordingCallback(callback);
    }
}
