/*
 * Wraps another f0_2 body, forwarding i() and l(), while v() hands out a ProgressSource over the
 * wrapped body's own v(). Reading therefore passes through that source, which emits progress
 * events; includeChunk tells it whether those events carry the text that was read.
 */
package app.blob.progress;

import com.facebook.react.bridge.ReactApplicationContext;

import mo.b_2;
import mo.m_2;

import wn.f0_2;
import wn.u_2;

public final class ProgressBody extends f0_2 {
    public final String taskId;
    public final ReactApplicationContext reactContext;
    public final f0_2 body;
    public final boolean includeChunk;

    public ProgressBody(ReactApplicationContext context, String taskId, f0_2 body, boolean includeChunk) {
        this.reactContext = context;
        this.taskId = taskId;
        this.body = body;
        this.includeChunk = includeChunk;
    }

    @Override
    public final long i() {
        return this.body.i();
    }

    @Override
    public final u_2 l() {
        return this.body.l();
    }

    @Override
    public final m_2 v() {
        return b_2.d(new ProgressSource(this, this.body.v()));
    }

}
