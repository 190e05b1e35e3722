/*
 * Stand-in for Firebase's com.google.firebase.sessions.FirebaseSessionsRegistrar (firebase-sessions,
 * which no registry serves). Only what the app's code calls.
 */
package com.google.firebase.sessions;

import container.DependencyContainer;

/** Makes the sessions component from the container's dependencies. */
public class FirebaseSessionsRegistrar {
    public final DependencyContainer container;

    public FirebaseSessionsRegistrar(DependencyContainer container) {
        this.container = container;
    }

    public static Object f(DependencyContainer container) {
        return new FirebaseSessionsRegistrar(container);
    }
}
