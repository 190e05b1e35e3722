/*
 * Pulls data from the wrapped body into the download file, up to 8192 bytes per call, and reports
 * progress to JavaScript as "ReactNativeBlobUtilProgress" events. Each B call reads from
 * state.body.a(), writes what it got to state.outputStream and adds the count to the shared
 * bytesWritten. It then looks up the task's l_2 entry in o_2.G0 and emits only when that entry's a
 * method accepts the current fraction. close shuts the shared file stream.
 */
package app.blob.progress;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.io.IOException;

import mo.c0;
import mo.e0_2;
import mo.k_2;

import z6.l_2;
import z6.o_2;

public final class FileDownloadSource implements c0 {
    public final FileDownloadBody state;

    public FileDownloadSource(FileDownloadBody state) {
        this.state = state;
    }

    @Override
    public final e0_2 b() {
        return null;
    }

    @Override
    public final long B(k_2 sink, long byteCount) throws IOException {
        try {
            byte[] bytes = new byte[8192];
            long bytesRead = state.body.a().read(bytes, 0, 8192);
            // Only positive counts are added, so a -1 end marker never lowers the total.
            state.bytesWritten += bytesRead > 0 ? bytesRead : 0;
            if (bytesRead > 0) {
                state.outputStream.write(bytes, 0, (int) bytesRead);
            } else {
                // finished is set only when i() reports -1 and the read hit the end; with a known
                // total, the fraction alone tracks completion.
                if (state.i() == -1 && bytesRead == -1) {
                    state.finished = true;
                }
            }
            l_2 config = (l_2) o_2.G0.get(state.taskId);
            if (state.i() != 0
                    && config != null) {
                // With a known total, 4096 of 16384 bytes gives 0.25; with i() at -1 the fraction
                // is 0 until finished, then 1. A zero i() skips this block, so nothing is divided
                // by zero.
                float fraction = state.i() != -1 ? (float) state.bytesWritten / state.i() : (state.finished ? 1 : 0);
                if(config.a(fraction)) {
                    if (state.i() != -1) {
                        emitProgress(state.bytesWritten, state.i(), state.taskId);
                    } else {
                        if(!state.finished) {
                            // Before the end of a stream whose i() is -1, written is sent as 0 and
                            // total as -1; at the end both carry the final byte count.
                            emitProgress(0, state.i(), state.taskId);
                        } else {
                            emitProgress(state.bytesWritten, state.bytesWritten, state.taskId);
                        }
                    }
                }
            }
            // Any exception, including one from the file write, reaches the reader as an
            // IOException, so a failed download is not taken for the end of the stream.
            return bytesRead;
        } catch (Exception e) {
            throw e instanceof IOException ? (IOException) e : new IOException(e);
        }
    }

    public final void emitProgress(long bytesWritten, long totalBytes, String taskId) {
        WritableMap args = Arguments.createMap();
        args.putString("taskId", taskId);
        args.putString("written", String.valueOf(bytesWritten));
        args.putString("total", String.valueOf(totalBytes));
        state.reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit("ReactNativeBlobUtilProgress", args);
    }

    @Override
    public final void close() throws IOException {
        state.outputStream.close();
    }
}
