/*
 * Observer callback for a changed frame source; ignored by default.
 */
package com.dorvano.assistance.speech;

import com.dorvano.assistance.VideoFrameListener;

public interface SpeechObserver {
    default void onSourceChanged(SpeechController controller, VideoFrameListener source) {}
}
