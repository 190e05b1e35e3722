/*
 * Stand-in for the Iristick smart-glasses SDK's com.iristick.smartglass.core.camera.CaptureResult
 * (a device SDK that no registry serves). A plain stand-in that lets the app's code run: no
 * glasses are connected unless a test connects them through IristickManager.connect(...); then the
 * SDK's callbacks come as the SDK sends them.
 */
package com.iristick.smartglass.core.camera;

import android.graphics.Point;

import java.util.HashMap;
import java.util.Map;

/** What a capture produced. */
public class CaptureResult {
    public static final class Key<T> {
        final String name;

        Key(String name) {
            this.name = name;
        }
    }

    public static final Key<Point> LASER_POINT_OFFSET = new Key<>("laser.pointOffset");
    public static final Key<Barcode[]> POSTPROCESS_BARCODES = new Key<>("postprocess.barcodes");

    private final Map<Key<?>, Object> values = new HashMap<>();

    <T> void put(Key<T> key, T value) {
        values.put(key, value);
    }

    @SuppressWarnings("unchecked")
    public <T> T get(Key<T> key) {
        return (T) values.get(key);
    }
}
