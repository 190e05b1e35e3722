/*
 * Stand-in for React Native's com.facebook.react.bridge.queue.QueueThreadExceptionHandler (React
 * Native, which no registry serves as a Java library). A plain stand-in that lets the app's code
 * run: there is no JavaScript engine here.
 */
package com.facebook.react.bridge.queue;

/** Handles an exception thrown on a message queue thread. */
public interface QueueThreadExceptionHandler {
    void handleException(Exception e);
}
