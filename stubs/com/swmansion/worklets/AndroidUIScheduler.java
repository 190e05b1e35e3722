/*
 * Stand-in for react-native-worklets' com.swmansion.worklets.AndroidUIScheduler (which no
 * registry serves as a Java library). A plain stand-in: no native worklet runtime is behind it.
 */
package com.swmansion.worklets;

/** Runs worklets on the UI thread. */
public class AndroidUIScheduler {
    /** The UI-thread trigger, which runs the native UI queue: there is none here. */
    public static void a(AndroidUIScheduler scheduler) {
    }
}
