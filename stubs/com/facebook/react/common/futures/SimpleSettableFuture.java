/*
 * Stand-in for React Native's com.facebook.react.common.futures.SimpleSettableFuture (React
 * Native, which no registry serves as a Java library). A plain stand-in that lets the app's code
 * run: there is no JavaScript engine here. Only what the app calls.
 */
package com.facebook.react.common.futures;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;

/** A future set once by its producer. */
public class SimpleSettableFuture<T> {
    private final CountDownLatch ready = new CountDownLatch(1);
    private T result;

    public void set(T value) {
        if (ready.getCount() == 0) {
            throw new IllegalStateException("Result has already been set!");
        }
        result = value;
        ready.countDown();
    }

    public T get() throws InterruptedException, ExecutionException {
        ready.await();
        return result;
    }
}
