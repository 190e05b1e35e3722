package com.dorvano.client.dependencies.zxing;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.preference.PreferenceManager;

import com.dorvano.client.dependencies.zxing.camera.CameraManager;

/**
 * Switches the torch on in the dark and off again in bright light while scanning, when the
 * automatic front light preference is set.
 */
public final class AmbientLightManager implements SensorEventListener
{
    public static final String KEY_AUTO_FRONT_LIGHT = "preferences_auto_front_light";

    private static final float TOO_DARK_LUX = 45.0f;
    private static final float BRIGHT_ENOUGH_LUX = 450.0f;

    private final Context mContext;

    private CameraManager mCameraManager = null;

    private Sensor mLightSensor = null;

    public AmbientLightManager(final Context context)
    {
        mContext = context;
    }

    public void start(final CameraManager cameraManager)
    {
        mCameraManager = cameraManager;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        if(!prefs.getBoolean(KEY_AUTO_FRONT_LIGHT, false)) return;

        SensorManager sensorManager = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
        if(sensorManager == null) return;
        mLightSensor = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
        if(mLightSensor != null) sensorManager.registerListener(this, mLightSensor, SensorManager.SENSOR_DELAY_NORMAL);
    }

    public void stop()
    {
        if(mLightSensor != null)
        {
            SensorManager sensorManager = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
            if(sensorManager != null) sensorManager.unregisterListener(this);
            mLightSensor = null;
        }
        mCameraManager = null;
    }

    @Override
    public void onSensorChanged(final SensorEvent event)
    {
        CameraManager cameraManager = mCameraManager;
        if(cameraManager == null) return;
        float lux = event.values[0];
        if(lux <= TOO_DARK_LUX) cameraManager.setTorch(true);
        else if(lux >= BRIGHT_ENOUGH_LUX) cameraManager.setTorch(false);
    }

    @Override
    public void onAccuracyChanged(final Sensor sensor, final int accuracy)
    {
    }
}
