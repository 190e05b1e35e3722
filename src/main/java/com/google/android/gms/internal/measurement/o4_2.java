package com.google.android.gms.internal.measurement;

/**
 * Holds two values for its users: b and c. A React host keeps its state tracker in b and its
 * lifecycle state in c; a background task's owner keeps its lifecycle in c.
 */
public class o4_2 implements g0.ResultSource {
    public Object b;
    public Object c;
}
