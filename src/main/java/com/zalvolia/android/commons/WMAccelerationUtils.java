/*
 * Turns accelerometer samples into shake callbacks. enable registers this object with the
 * SensorManager at UI rate, onSensorChanged compares each sample's magnitude with gravity, and
 * disable unregisters it. Pair enable with disable so the sensor is not left running after the
 * caller stops caring.
 */
package com.zalvolia.android.commons;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Listens to the accelerometer while enabled and reports a shake: an acceleration of more than
 * SHAKE_THRESHOLD times gravity, at most once per SHAKE_INTERVAL_MS.
 */
public class WMAccelerationUtils implements SensorEventListener {

    public interface AccelerationEventsListener {
        void onPhoneShaked();
    }

    private static final float SHAKE_THRESHOLD = 2.5f;
    private static final long SHAKE_INTERVAL_MS = 1000;

    private final SensorManager sensorManager;
    private final AccelerationEventsListener listener;
    /**
     * Starts at 0, so the first strong sample after construction is always reported.
     */
    private long lastShake = 0;

    public WMAccelerationUtils(Context ctx, AccelerationEventsListener listener) {
        this.sensorManager = (SensorManager) ctx.getSystemService(Context.SENSOR_SERVICE);
        this.listener = listener;
    }

    public void enable() {
        // With no sensor service or no accelerometer, enable does nothing and no shake is ever
        // reported.
        Sensor sensor = sensorManager != null ? sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) : null;
        if (sensor != null) {
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);
        }
    }

    public void disable() {
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];
        // The magnitude is divided by standard gravity, so a phone at rest reading (0, 0, 9.81)
        // gives about 1, and a shake needs more than about 24.5 m/s².
        double g = Math.sqrt(x * x + y * y + z * z) / SensorManager.GRAVITY_EARTH;
        long now = System.currentTimeMillis();
        if (g > SHAKE_THRESHOLD && now - lastShake > SHAKE_INTERVAL_MS) {
            lastShake = now;
            listener.onPhoneShaked();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
