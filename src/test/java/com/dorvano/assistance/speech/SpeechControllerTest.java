package com.dorvano.assistance.speech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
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
    public void aStoppedPlaybackLeavesItsFileClosed() throws IOException {
        byte[] pcm = tone();
        ByteBuffer wav = ByteBuffer.allocate(44 + pcm.length).order(ByteOrder.LITTLE_ENDIAN);
        wav.put("RIFF".getBytes()).putInt(36 + pcm.length).put("WAVEfmt ".getBytes()).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(16000).putInt(32000)
                .putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(pcm.length).put(pcm);
        File file = File.createTempFile("voice", ".wav");
        file.deleteOnExit();
        Files.write(file.toPath(), wav.array());
        SpeechController controller = new SpeechController(new AssistanceSession());

        SpeechController.startPlayback(controller, file, 0, null);
        controller.stopPlayback();

        // No descriptor of this process still points at the file.
        Path path = file.toPath().toRealPath();
        try (var descriptors = Files.list(Paths.get("/proc/self/fd"))) {
            assertFalse(descriptors.anyMatch(fd -> {
                try { return Files.readSymbolicLink(fd).equals(path); } catch (IOException e) { return false; }
            }));
        }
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
