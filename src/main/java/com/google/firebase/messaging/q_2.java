/*
 * Builds a shared encoder registry once, at class load, mapping three classes to their object
 * encoders, with an empty value-encoder map and a default fallback.
 */
package com.google.firebase.messaging;

import java.util.HashMap;

import encoders.EncoderRegistry;

public abstract class q_2 {
    public static final EncoderRegistry a;

    static {
        HashMap objectEncoders = new HashMap<>();
        HashMap valueEncoders = new HashMap<>();
        objectEncoders.put(q_2.class, c_2.a);
        valueEncoders.remove(q_2.class);
        objectEncoders.put(reporting.EventRecord.class, b_2.a);
        valueEncoders.remove(reporting.EventRecord.class);
        objectEncoders.put(reporting.EventExtension.class, a_2.a);
        valueEncoders.remove(reporting.EventExtension.class);
        // The registry gets copies of both maps, so later changes to the local maps would not
        // reach it.
        a = new EncoderRegistry(new HashMap(objectEncoders), new HashMap(valueEncoders), fallback.DefaultEncoder.DEFAULT);
    }
}
