package com.dorvano.client.layout.adapters.viewholders.chat.room;

import com.dorvano.client.databinding.FrameBinding;

import g0.n2_2;
import g0.w0_2;

import java.util.ArrayList;
import java.util.List;

import x.b1_2;
import x.m1_2;
import x.r0_2;

import xf.ab;
import xf.af_2;

/**
 * The mode decides what the source is. 0 is an r.a_2 applied to the frame layout, 1 a j1.d_2
 * listener, and any other value an m1_2 session.
 */
public final class SessionCallbackFunction implements r.a_2 {
    public final int mode;
    public final Object source;

    public SessionCallbackFunction(int mode, Object source) {
        this.mode = mode;
        this.source = source;
    }

    @Override
    public final Object apply(Object arg) {
        switch (mode) {
            case 0: {
                FrameBinding binding = (FrameBinding) arg;
                return (MessageContentViewHolder) ((r.a_2) source).apply(binding.frameLayout);
            }
            case 1: {
                j1.d_2 listener = (j1.d_2) source;
                Void unused = (Void) arg;
                listener.b(j1.i_2.STREAMING);
                return null;
            }
            default: {
                m1_2 session = (m1_2) source;
                Void unused = (Void) arg;
                b1_2 queue = session.e;
                // Runs only while j is 2 and sets it to 3, so a repeated call does nothing.
                if (session.j == 2) {
                    List<w0_2> stage1 = session.i.b();
                    ArrayList<n2_2> stage2 = new ArrayList<>();
                    for (w0_2 child : stage1) {
                        boolean isInstance = child instanceof n2_2;
                        // Each surface is checked with af_2.a before the cast, and the cast fails
                        // for any child that is not an n2_2.
                        af_2.a("Surface must be SessionProcessorSurface", isInstance);
                        n2_2 surface = (n2_2) child;
                        stage2.add(surface);
                    }
                    // h must be built before it is passed to a.g, and j must reach 3 before the
                    // stored g config and k are applied.
                    session.h = new r0_2(queue, stage2);
                    ab.a("ProcessingCaptureSession", "== onCaptureSessinStarted (id = " + session.o + ")");
                    session.a.g(session.h);
                    session.j = 3;
                    g0.l2_2 config = session.g;
                    if (config != null) {
                        session.g(config);
                    }
                    if (session.k != null) {
                        session.e(session.k);
                        // k is cleared after use, so it is applied only once.
                        session.k = null;
                    }
                }
                return null;
            }
        }
    }
}
