/*
 * Records microphone PCM for speech-to-text and sends it, wrapped as a WAV file, to a server for
 * transcription. Audio frames arrive through onFrame; while capture is off they are kept as
 * timestamped chunks, so that once capture starts up to one second of audio heard just before the
 * start is put ahead of the recording. startRecording clears the PCM buffer and turns capture on;
 * stopAndTranscribe then turns it off, takes the accumulated PCM, adds a WAV header,
 * Base64-encodes it and sends it with the expert or customer credentials, reporting failures
 * through the completion. Changes to the running, capturing and converting flags are reported to a
 * weakly held controller.
 */
package com.dorvano.assistance.speech;

import android.text.TextUtils;
import android.util.Base64;

import com.dorvano.assistance.ActionBlock;
import com.dorvano.assistance.VideoFrameListener;
import com.dorvano.core.managers.CustomerCoreManager;
import com.dorvano.core.managers.ExpertCoreManager;
import com.dorvano.data.Customer;
import com.dorvano.data.Expert;
import com.dorvano.data.Language;
import com.dorvano.data.SpeechRecognitionRequest;
import com.dorvano.persistence.PersistenceStore;
import com.dorvano.roots.AudioComponent;
import com.jackfelle.jfkit.data.Blocks;
import com.jackfelle.jfkit.data.Error;
import com.jackfelle.jfkit.utilities.Utilities;

import app.chat.requests.CustomerNetworkManager;
import app.chat.requests.ExpertNetworkManager;
import app.chat.requests.HttpSendBlock;

import app.dispatch.Logger2;

import tasks.ComponentTask;

import utils.BackgroundExecutor;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import audio.RecorderKt;

public final class SpeechRecorder extends AudioComponent implements VideoFrameListener
{
    public static final String SOURCE_NAME = "SpeechRecorder";

    /**
     * Error codes passed to completions together with SOURCE_NAME; all of them are negative.
     */
    public static final int ERROR_NO_AUDIO = -1;
    public static final int ERROR_MISSING_ACCOUNT = -2;
    public static final int ERROR_INVALID_STATE = -3;
    public static final int ERROR_WAV_CONVERSION = -4;

    private static final int SAMPLE_RATE = 16000;
    private static final int CHANNEL_COUNT = 1;
    /**
     * Length of the pre-roll window, 1000 ms; chunks buffered while idle that are older than this
     * are dropped rather than put ahead of the recording.
     */
    private static final long PENDING_WINDOW_MS = TimeUnit.SECONDS.toMillis(1L);

    /**
     * Chunks kept while capture is off, added in arrival order so their timestamps ascend; the
     * eviction loop in onFrame relies on that order to stop at the first recent chunk.
     */
    private final List<AudioChunk> bufferedChunks = new ArrayList<>();
    /**
     * Pool of reset chunks that are reused so that idle frames do not each allocate a new chunk.
     */
    private final List<AudioChunk> recycledChunks = new ArrayList<>();
    /**
     * PCM of the current recording; appendPcm and the snapshot in stopAndTranscribe both lock on
     * this object.
     */
    private final ByteArrayOutputStream pcmBuffer = new ByteArrayOutputStream();

    private WeakReference<SpeechMarker> listenerRef;
    /**
     * Volatile because onFrame reads it to choose between appending and pre-buffering, while
     * start, stop and abort change it.
     */
    private volatile boolean capturing;
    private boolean converting;
    /**
     * Set by startRecording and cleared in this class only by abortRecording; stopAndTranscribe
     * leaves it set.
     */
    private boolean running;

    //
    // Builds a 44-byte RIFF/WAVE header for 16-bit mono PCM at 16 kHz.
    //
    public static byte[] createWAVHeader(final int dataSize)
    {
        // 44 bytes in all: 12 for the RIFF descriptor, 24 for the fmt chunk and 8 for the data
        // chunk header, written little-endian as RIFF requires.
        final ByteBuffer buffer = ByteBuffer.allocate(44);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        buffer.put("RIFF".getBytes());
        // The RIFF size counts everything after its own 8 bytes, which is the 36 remaining header
        // bytes plus the data, so one second of audio (dataSize 32000) gives 32036.
        buffer.putInt(dataSize + 36);
        buffer.put("WAVE".getBytes());
        buffer.put("fmt ".getBytes());
        // The fmt chunk body is 16 bytes long, and format tag 1 means uncompressed PCM.
        buffer.putInt(16);
        buffer.putShort((short) 1);
        buffer.putShort((short) CHANNEL_COUNT);
        buffer.putInt(SAMPLE_RATE);
        // Byte rate is 16000 samples/s × 1 channel × 2 bytes = 32000; the block align that follows
        // is 1 × 2 = 2 bytes per sample frame.
        buffer.putInt(32000);
        buffer.putShort((short) 2);
        buffer.putShort((short) 16);
        buffer.put("data".getBytes());
        // Size of the PCM payload alone, which the caller writes directly after this header.
        buffer.putInt(dataSize);
        return buffer.array();
    }

    // region Overrides

    @Override
    public void onFrame(final byte data[], final int frameSize, final int bufferSize, final int rate,
                        final boolean signed)
    {
        // While capturing, any pre-roll chunks are flushed into the PCM buffer first, so that they
        // come before the current frame.
        if (capturing) {
            if (!bufferedChunks.isEmpty()) {
                //
                // Add buffered audio chunks in the last N milliseconds.
                //
                final Iterator<AudioChunk> iterator = bufferedChunks.iterator();
                // Example: with a 1000 ms window and the clock at 10 000 ms, the boundary is 9 000
                // ms; chunks stamped at 9 000 ms or later are appended and older ones are dropped.
                final long boundary = System.currentTimeMillis() - PENDING_WINDOW_MS;

                while (iterator.hasNext()) {
                    final AudioChunk chunk = iterator.next();
                    final long timestamp = chunk.getTimestamp();

                    if (timestamp >= boundary) {
                        final byte[] chunkData = chunk.getData();
                        final int chunkSize = chunk.getSampleCount();
                        final int chunkRate = chunk.getType();

                        appendPcm(chunkData, chunkSize, chunkRate);
                    }

                    // Every chunk leaves the buffer whether or not it was appended, and nothing is
                    // buffered while capturing, so only the first captured frame does this flush.
                    iterator.remove();

                    chunk.reset();
                    recycledChunks.add(chunk);
                }
            }

            appendPcm(data, frameSize, bufferSize);
        } else {
            //
            // Add current audio chunk to audio chunks to be added before audio capture starts.
            //
            final long timestamp = System.currentTimeMillis();
            AudioChunk chunk = null;

            // A pooled chunk is taken first; stale chunks are evicted only when the pool is empty,
            // so the buffer may hold chunks older than the window until then.
            if (!recycledChunks.isEmpty()) {
                chunk = recycledChunks.remove(0);
            }

            if (chunk == null) {
                if (!bufferedChunks.isEmpty()) {
                    final Iterator<AudioChunk> iterator = bufferedChunks.iterator();
                    final long boundary = timestamp - PENDING_WINDOW_MS;

                    // Evicts from the oldest end and stops at the first chunk inside the window,
                    // which relies on the timestamps ascending.
                    while (iterator.hasNext()) {
                        final AudioChunk chunk2 = iterator.next();

                        if (chunk2.getTimestamp() >= boundary) {
                            break;
                        }

                        iterator.remove();

                        chunk2.reset();
                        recycledChunks.add(chunk2);
                    }
                }

                if (!recycledChunks.isEmpty()) {
                    chunk = recycledChunks.remove(0);
                }

                // A new chunk is allocated only when the pool is empty and no chunk was old enough
                // to evict.
                if (chunk == null) {
                    chunk = new AudioChunk();
                }
            }

            // The arrival time stored here is what the flush later compares against the window
            // boundary.
            chunk.setValues(timestamp, frameSize, bufferSize, data);
            bufferedChunks.add(chunk);
        }
    }

    @Override
    public String getName() { return SOURCE_NAME; }

    // endregion Overrides

    public boolean startRecording()
    {
        // Returns false without touching the buffer if the recorder is already running.
        if (running) {
            Logger2.logWarning(this, "Recorder already started.");
            return false;
        }

        setRunning(true);
        Logger2.logInfo(this, "Recorder started.");

        // The buffer is cleared before capture is turned on, so leftover samples are not mixed in
        // and the next onFrame flushes the pre-roll into an empty buffer.
        pcmBuffer.reset();
        setCapturing(true);
        return true;
    }

    public void stopAndTranscribe(final Language language, final Blocks.Completion<String> completion)
    {

        // Both invalid states fail the completion at once with ERROR_INVALID_STATE and nothing is
        // sent; running but not capturing is the state left by an earlier stop.
        if (!running) {
            Logger2.logWarning(this, "Recorder already stopped.");
            completion.executeWithError(new Error(ERROR_INVALID_STATE, SOURCE_NAME, "Recorder already stopped.", null),
                    false);
        }
        else if (!capturing) {
            Logger2.logWarning(this, "Recorder already stopping.");
            completion.executeWithError(new Error(ERROR_INVALID_STATE, SOURCE_NAME, "Recorder already stopping.", null),
                    false);
        } else {
            // Capture is turned off before the snapshot, so frames that arrive afterwards go to
            // the pre-roll buffer instead of this recording.
            setCapturing(false);
            Logger2.logDebug(this, "Recording phase completed.");

            final ActionBlock actionBlock = new ActionBlock(1, this);
            final ByteArrayOutputStream buffer = pcmBuffer;
            final byte[] pcmData;

            // The samples are taken and the buffer emptied in one step with respect to appendPcm.
            synchronized (buffer) {
                pcmData = buffer.toByteArray();
                buffer.reset();
            }

            // An empty snapshot, for example when no frame arrived after startRecording, fails
            // with ERROR_NO_AUDIO.
            if (pcmData.length == 0) {
                Logger2.logError(this,
                        "Aborting speech-to-text conversion: no audio samples have been recorded.");

                completion.executeWithError(new Error(ERROR_NO_AUDIO, SOURCE_NAME, null, null), false);
                actionBlock.b();
            } else {
                final int pcmSize = pcmData.length;
                final ByteArrayOutputStream stream = new ByteArrayOutputStream();
                // Example: 32000 bytes of PCM give 32044 bytes of WAV.
                final byte[] wavData = convertToWAV(pcmData, pcmSize, stream);

                // On a failed conversion the recorded samples are discarded.
                if (wavData == null) {
                    //
                    // Task failed.
                    //
                    Logger2.logError(this,
                            "Aborting speech-to-text conversion: failed to convert audio PCM16 to WAV.");

                    completion.executeWithError(new Error(ERROR_WAV_CONVERSION, SOURCE_NAME, null, null), false);
                    actionBlock.b();
                } else {
                    // NO_WRAP keeps the Base64 text on one line, with no newline characters.
                    final String b64 = Base64.encodeToString(wavData, Base64.NO_WRAP);
                    final SpeechRecognitionRequest speech = new SpeechRecognitionRequest(b64, language);
                    // This flag is set only on this path, after the audio checks have passed; the
                    // error paths above never set it.
                    setConverting(true);

                    // Errors for missing credentials below go through taskBlock, whose handlers
                    // are built around the caller's completion.
                    Blocks.Completion<Object> taskBlock = new Blocks.Completion<>(
                            new ResponseHandler(
                                    0,
                                    completion
                            ),
                            new ResponseHandler(
                                    1,
                                    completion
                            ),
                            new TaskBlock(this, 1, actionBlock)
                    );

                    // Expert mode authenticates with the expert's user name and web token, and
                    // customer mode with the active customer's code and web token; any missing or
                    // empty value fails with ERROR_MISSING_ACCOUNT before a request is built.
                    if (PersistenceStore.isExpertModeActive()) {
                        final ExpertCoreManager coreManager = ExpertCoreManager.getInstance();
                        final Expert expert = coreManager.getExpert();

                        if (expert == null) {
                            Logger2.logWarning(this, "Aborting speech-to-text conversion: missing " +
                                    "expert.");

                            taskBlock.executeWithError(new Error(ERROR_MISSING_ACCOUNT, SOURCE_NAME, "Missing expert.", null),
                                    false);
                        } else {
                            final String email = expert.userName;

                            if (TextUtils.isEmpty(email)) {
                                Logger2.logWarning(this,
                                        "Aborting speech-to-text conversion: missing expert email.");

                                taskBlock.executeWithError(new Error(ERROR_MISSING_ACCOUNT, SOURCE_NAME, "Missing expert " +
                                        "email.", null), false);
                            } else {
                                final String webToken = expert.webToken;

                                if (TextUtils.isEmpty(webToken)) {
                                    Logger2.logWarning(this,
                                            "Aborting speech-to-text conversion: missing expert " +
                                            "webToken.");

                                    taskBlock.executeWithError(new Error(ERROR_MISSING_ACCOUNT, SOURCE_NAME, "Missing " +
                                            "expert webToken.", null), false);
                                } else {
                                    final ExpertNetworkManager networkManager =
                                            (ExpertNetworkManager) coreManager.getNetworkManager();
                                    // The last argument depends on the mode: 1 here and 0 on the
                                    // customer path.
                                    final HttpSendBlock sendBlock = new HttpSendBlock(email, webToken,
                                            speech, taskBlock, 1);

                                    // The request goes to the network manager's executor together
                                    // with a handler that forwards to taskBlock.
                                    networkManager.getExecutor().execute(sendBlock, new ResponseHandler(
                                            1,
                                            taskBlock
                                    ));
                                }
                            }
                        }
                    } else {
                        final CustomerCoreManager coreManager = CustomerCoreManager.getInstance();
                        final Customer customer = coreManager.getActiveCustomer();

                        if (customer == null) {
                            Logger2.logWarning(this, "Aborting speech-to-text conversion: " +
                                    "missing customer.");

                            taskBlock.executeWithError(new Error(ERROR_MISSING_ACCOUNT, SOURCE_NAME, "Missing customer.",
                                    null), false);
                        } else {
                            final String code = customer.code;

                            if (TextUtils.isEmpty(code)) {
                                Logger2.logWarning(this,
                                        "Aborting speech-to-text conversion: missing customer code.");

                                taskBlock.executeWithError(new Error(ERROR_MISSING_ACCOUNT, SOURCE_NAME, "Missing " +
                                        "customer code.", null), false);
                            } else {
                                final String webToken = customer.webToken;

                                if (TextUtils.isEmpty(webToken)) {
                                    Logger2.logWarning(this,
                                            "Aborting speech-to-text conversion: missing customer " +
                                            "webToken.");

                                    taskBlock.executeWithError(new Error(ERROR_MISSING_ACCOUNT, SOURCE_NAME, "Missing " +
                                            "customer webToken.", null), false);
                                } else {
                                    final CustomerNetworkManager networkManager =
                                            (CustomerNetworkManager) coreManager.getNetworkManager();
                                    final HttpSendBlock sendBlock = new HttpSendBlock(code, webToken, speech,
                                            taskBlock, 0);

                                    networkManager.getExecutor().execute(sendBlock, new ResponseHandler(
                                            1,
                                            taskBlock
                                    ));
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    public void abortRecording()
    {
        // Unlike stopAndTranscribe, this reports invalid states only in the log; on success it
        // discards the recorded samples and clears running, so startRecording can then succeed
        // again.
        if (!running) {
            Logger2.logWarning(this, "Recorder already stopped.");
        }
        else if (!capturing) {
            Logger2.logWarning(this, "Recorder already stopping.");
        } else {
            setCapturing(false);
            Logger2.logDebug(this, "Recording phase aborted.");

            pcmBuffer.reset();

            setRunning(false);
            Logger2.logInfo(this, "Recorder stopped.");
        }
    }

    /**
     * Appends one frame under the pcmBuffer lock, so it cannot interleave with the
     * snapshot-and-reset in stopAndTranscribe.
     */
    public void appendPcm(final byte[] pcmData, final int rate, final int bufferSize)
    {
        try {
            synchronized (pcmBuffer) {
                RecorderKt.append(pcmData, rate, bufferSize, pcmBuffer);
            }
        }
        catch (IOException e) {
            final int length = pcmData.length;
            Logger2.logWarning(this, "Failed to record data. [data.length = '" + length + "']");

            BackgroundExecutor.execute(new ComponentTask(16, this));
        }
    }

    /**
     * Returns the header and the PCM as one array, or null if either write throws; the stream is
     * reset after a successful copy.
     */
    private byte[] convertToWAV(final byte[] pcmData, final int pcmSize, final ByteArrayOutputStream stream)
    {
        try {
            // The header's data size is pcmSize, which the caller sets to pcmData.length.
            stream.write(createWAVHeader(pcmSize));
            stream.write(pcmData);
        }
        catch (IOException e) {
            Logger2.logWarning(this, "Failed to write PCM data to WAV stream. [pcmData.length = '" + pcmSize
                    + "']");
            return null;
        }

        final byte[] wavData = stream.toByteArray();
        stream.reset();
        return wavData;
    }

    /**
     * The controller is notified only on a real change, so repeated calls with the same value are
     * silent; nothing is notified when unwrapping listenerRef yields null.
     */
    public void setCapturing(final boolean capturing)
    {
        if (this.capturing != capturing) {
            this.capturing = capturing;

            final SpeechController controller = (SpeechController) Utilities.unwrapObject(listenerRef);

            if (controller != null) {
                controller.onRecorderActiveChanged(this, capturing);
            }
        }
    }

    /**
     * Uses the same change-only notification as setCapturing, reported through onRecorderIdle.
     */
    public void setConverting(final boolean converting)
    {
        if (this.converting != converting) {
            this.converting = converting;

            final SpeechController controller = (SpeechController) Utilities.unwrapObject(listenerRef);

            if (controller != null) {
                controller.onRecorderIdle(this, converting);
            }
        }
    }

    /**
     * The controller is held weakly, so the recorder does not keep it reachable, and callbacks
     * stop once it is collected.
     */
    public void setListener(final SpeechController controller)
    {
        listenerRef = Utilities.weakWrapObject(controller);
    }

    /**
     * Uses the same change-only notification, reported through onRecorderReady.
     */
    public void setRunning(final boolean running)
    {
        if (this.running != running) {
            this.running = running;

            final SpeechController controller = (SpeechController) Utilities.unwrapObject(listenerRef);

            if (controller != null) {
                controller.onRecorderReady(this, running);
            }
        }
    }

    // region Instance Accessible Properties

    public boolean isRunning() {
        return running;
    }

    // endregion Instance Accessible Properties
}
