/*
 * Passes reads through to the wrapped source and reports progress for the body's task. Each B call
 * forwards up to 8192 bytes into sink and keeps a running total of the positive read counts. It
 * emits a "ReactNativeBlobUtilProgress" event when o_2.G0 holds an l_2 entry for the task,
 * body.i() is non-zero, and that entry's a method accepts bytesRead divided by body.i().
 */
package app.blob.progress;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.nio.charset.Charset;

import mo.c0;
import mo.e0_2;
import mo.k_2;
import mo.m_2;

import wn.f0_2;

import z6.l_2;
import z6.o_2;

public final class ProgressSource implements c0 {
    public final ProgressBody info;
    public final m_2 source;

    public long bytesRead = 0;

    public ProgressSource(ProgressBody info, m_2 source) {
        this.info = info;
        this.source = source;
    }

    @Override
    public final e0_2 b() {
        return null;
    }

    @Override
    public final long B(k_2 sink, long byteCount) {
        final String taskId = info.taskId;
        final f0_2 body = info.body;

        // The request size is fixed at 8192, whatever byteCount asks for.
        long read = this.source.B(sink, 8192L);
        bytesRead += read > 0 ? read : 0;

        l_2 config = (l_2) o_2.G0.get(taskId);
        if (config != null && body.i() != 0 && config.a((float) bytesRead / body.i())) {
            WritableMap args = Arguments.createMap();
            args.putString("taskId", taskId);
            args.putString("written", String.valueOf(bytesRead));
            args.putString("total", String.valueOf(body.i()));
            // Without includeChunk the event still carries a "chunk" key, set to empty text; with
            // it, the key holds sink's contents decoded in the platform default charset.
            String chunk = "";
            if (info.includeChunk) {
                chunk = sink.clone().w(Charset.defaultCharset());
            }
            args.putString("chunk", chunk);
            info.reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                    .emit("ReactNativeBlobUtilProgress", args);
        }

        return read;
    }

    @Override
    public final void close() {
    }
}
