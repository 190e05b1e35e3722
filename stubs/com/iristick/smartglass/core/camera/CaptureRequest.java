/*
 * Stand-in for the Iristick smart-glasses SDK's com.iristick.smartglass.core.camera.CaptureRequest
 * (a device SDK that no registry serves). A plain stand-in that lets the app's code run: no
 * glasses are connected unless a test connects them through IristickManager.connect(...); then the
 * SDK's callbacks come as the SDK sends them.
 */
package com.iristick.smartglass.core.camera;

import android.graphics.Point;
import android.view.Surface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The settings of a capture and the surfaces it fills. */
public class CaptureRequest {
    public static final class Key<T> {
        final String name;

        Key(String name) {
            this.name = name;
        }
    }

    public static final Key<Float> SCALER_ZOOM = new Key<>("scaler.zoom");
    public static final Key<Point> SCALER_OFFSET = new Key<>("scaler.offset");
    public static final Key<Integer> CONTROL_AE_MODE = new Key<>("control.aeMode");
    public static final Key<Integer> CONTROL_AF_MODE = new Key<>("control.afMode");
    public static final Key<Integer> FORMAT = new Key<>("format");
    public static final Key<Integer> POSTPROCESS_MODE = new Key<>("postprocess.mode");

    final int template;
    final Map<Key<?>, Object> values;
    final List<Surface> targets;

    private CaptureRequest(int template, Map<Key<?>, Object> values, List<Surface> targets) {
        this.template = template;
        this.values = values;
        this.targets = targets;
    }

    @SuppressWarnings("unchecked")
    public <T> T get(Key<T> key) {
        return (T) values.get(key);
    }

    public static final class Builder {
        private final int template;
        private final Map<Key<?>, Object> values = new HashMap<>();
        private final List<Surface> targets = new ArrayList<>();

        Builder(int template) {
            this.template = template;
        }

        public void addTarget(Surface surface) {
            targets.add(surface);
        }

        public <T> void set(Key<T> key, T value) {
            values.put(key, value);
        }

        public CaptureRequest build() {
            return new CaptureRequest(template, new HashMap<>(values), new ArrayList<>(targets));
        }
    }
}
