/*
 * Stand-in for React Native's com.facebook.react.bridge.queue.MessageQueueThreadImpl (React
 * Native, which no registry serves as a Java library). A plain stand-in that lets the app's code
 * run: there is no JavaScript engine here. Only what the app calls.
 */
package com.facebook.react.bridge.queue;

import android.os.Looper;

import com.facebook.react.common.futures.SimpleSettableFuture;

/** A thread with a message queue. */
public class MessageQueueThreadImpl {
    public static final class Companion {
        private Companion() {
        }

        /** The body of a new queue thread: prepares its looper, hands it over, then loops. */
        public static void a(SimpleSettableFuture<Looper> looperFuture) {
            Looper.prepare();
            looperFuture.set(Looper.myLooper());
            Looper.loop();
        }
    }
}
