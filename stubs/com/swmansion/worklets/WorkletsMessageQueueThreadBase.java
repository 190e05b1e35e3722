/*
 * Stand-in for react-native-worklets' com.swmansion.worklets.WorkletsMessageQueueThreadBase
 * (software mansion's library, which no registry serves as a Java library). Only what the app's
 * code calls.
 */
package com.swmansion.worklets;

/** The worklets' message queue thread. */
public abstract class WorkletsMessageQueueThreadBase {
    /** The queue's exception handler: an exception on the queue thread is rethrown unchecked. */
    public static void a(Exception exception) {
        throw new RuntimeException(exception);
    }
}
