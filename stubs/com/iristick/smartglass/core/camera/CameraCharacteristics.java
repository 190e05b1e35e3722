/*
 * Stand-in for the Iristick smart-glasses SDK's
 * com.iristick.smartglass.core.camera.CameraCharacteristics (a device SDK that no registry
 * serves). A plain stand-in that lets the app's code run: no glasses are connected unless a test
 * connects them through IristickManager.connect(...); then the SDK's callbacks come as the SDK
 * sends them.
 */
package com.iristick.smartglass.core.camera;

import android.graphics.Point;

import java.util.HashMap;
import java.util.Map;

/** What a headset camera can do. */
public class CameraCharacteristics {
    public static final class Key<T> {
        final String name;

        Key(String name) {
            this.name = name;
        }
    }

    /** The frame sizes a camera delivers. */
    public static class StreamConfigurationMap {
        private final Point[] sizes;

        StreamConfigurationMap(Point[] sizes) {
            this.sizes = sizes;
        }

        public Point[] getSizes(int format) {
            return sizes.clone();
        }
    }

    public static final Key<int[]> CONTROL_AF_AVAILABLE_MODES = new Key<>("control.afAvailableModes");
    public static final Key<int[]> CONTROL_AE_AVAILABLE_MODES = new Key<>("control.aeAvailableModes");
    public static final Key<Float> SCALER_MAX_ZOOM = new Key<>("scaler.maxZoom");
    public static final Key<StreamConfigurationMap> SCALER_STREAM_CONFIGURATION_MAP = new Key<>("scaler.streamConfigurationMap");

    private final Map<Key<?>, Object> values = new HashMap<>();

    public CameraCharacteristics(int[] afModes, int[] aeModes, float maxZoom, Point[] sizes) {
        values.put(CONTROL_AF_AVAILABLE_MODES, afModes);
        values.put(CONTROL_AE_AVAILABLE_MODES, aeModes);
        values.put(SCALER_MAX_ZOOM, maxZoom);
        values.put(SCALER_STREAM_CONFIGURATION_MAP, new StreamConfigurationMap(sizes));
    }

    @SuppressWarnings("unchecked")
    public <T> T get(Key<T> key) {
        return (T) values.get(key);
    }

    public <T> T get(Key<T> key, T defaultValue) {
        T value = get(key);
        return value != null ? value : defaultValue;
    }
}
