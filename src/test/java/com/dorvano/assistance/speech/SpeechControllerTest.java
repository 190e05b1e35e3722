package com.dorvano.assistance.speech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dorvano.assistance.AssistanceSession;
import com.dorvano.data.TranslationSettings;
import com.jackfelle.jfkit.data.Blocks;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/**
 * Speech input of a call: the session's translation settings set up the voice detector and the
 * recorder, the call's audio reaches both, and the session's state follows the recording.
 */
@RunWith(RobolectricTestRunner.class)
public class SpeechControllerTest {
    /** 20 ms of a loud 16 kHz mono tone, 16-bit little endian. */
    private static byte[] tone() {
        byte[] pcm = new byte[640];
        for (int i = 0; i < 320; i++) {
            short sample = (short) (Math.sin(i / 4.0) * 12000);
            pcm[2 * i] = (byte) sample;
            pcm[2 * i + 1] = (byte) (sample >> 8);
        }
        return pcm;
    }

    @Test
    public void settingsSetUpSpeechAndAudioReachesDetectorAndRecorder() {
        AssistanceSession session = new AssistanceSession();
        SpeechController controller = new SpeechController(session);
        session.setMicActive(true);
        assertNull(controller.getSink());

        session.setTranslationSettings(new TranslationSettings(null, null, true, true));
        assertEquals(SpeechState.READY, session.getSpeechState());
        assertNotNull(controller.getSink());

        // Starting the recorder moves the session on from READY.
        assertTrue(controller.isRecording());
        SpeechState recording = session.getSpeechState();
        assertTrue(recording == SpeechState.RECORDING_AUDIO || recording == SpeechState.CONVERTING_TO_TEXT);

        // The call's audio goes through the sink: the detector hears a voice.
        controller.getSink().onFrame(tone(), 16000, 1, 30, true);
        ShadowLooper.idleMainLooper();
        assertTrue(session.isVoiceDetected());

        // Turning speech off tears both down again.
        session.setTranslationSettings(TranslationSettings.DISABLED);
        assertNull(controller.getSink());
        assertEquals(SpeechState.DISABLED, session.getSpeechState());
    }

    @Test
    public void transcribingWithoutARecorderFails() {
        AssistanceSession session = new AssistanceSession();
        SpeechController controller = new SpeechController(session);
        List<Throwable> errors = new ArrayList<>();

        controller.transcribe(null, new Blocks.Completion<>((success, result, error) -> errors.add(error)));

        assertEquals(1, errors.size());
        assertTrue(errors.get(0) instanceof IllegalStateException);
    }
}
