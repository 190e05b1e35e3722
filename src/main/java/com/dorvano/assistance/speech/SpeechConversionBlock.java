/*
 * Runs as the success step of a text-to-speech request. When invoked, it logs the conversion and
 * gives SpeechController.startPlayback, with the captured file, time value and callback, to
 * BackgroundExecutor instead of starting playback inline.
 */
package com.dorvano.assistance.speech;

import app.dispatch.Logger2;
import app.runtime.TaskRunnable;
import utils.BackgroundExecutor;

import com.jackfelle.jfkit.data.Blocks;

import java.io.File;

// Runs once the text to speech conversion has finished and hands the result file on.
public final class SpeechConversionBlock implements Blocks.Block{
    public final SpeechController owner;
    public final File file;
    public final TaskRunnable callback;
    public final long startTime;

    public SpeechConversionBlock(SpeechController speechController, File file, long startTime, TaskRunnable taskRunnable) {
        this.owner = speechController;
        this.file = file;
        this.startTime = startTime;
        this.callback = taskRunnable;
    }

    @Override
    public final void b() {
        SpeechController speechController = this.owner;
        Logger2.info(speechController, "Text to speech conversion executed.");
        File file = this.file;
        // The fields are copied into locals so the lambda captures these values rather than the
        // block itself.
        long startTime = this.startTime;
        TaskRunnable callback = this.callback;
        BackgroundExecutor.run(() -> SpeechController.startPlayback(speechController, file, startTime, callback));
    }
}
