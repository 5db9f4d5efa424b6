/*
 * Detects device shakes with the accelerometer, using static state shared across the app.
 * isSupported stores the context and sensor manager, and startListening registers one static
 * sensor listener, re-registering it if it is already running. stopListening unregisters that
 * listener and drops the callback. Each reading is turned into a g-force, and readings of 2.2 g or
 * more fire shakingTriggered at most once per second.
 */
package com.zendatro.android.skill.Classes;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.SystemClock;

public class AccelerometerManager {

    public interface IAccelerometerListener {
        void shakingTriggered();
    }

    /**
     * Magnitude, in multiples of Earth gravity, that a reading must reach to count as a shake.
     */
    private static final float SHAKE_THRESHOLD_G = 2.2f;
    /**
     * Minimum gap in milliseconds between two reported shakes.
     */
    private static final long SHAKE_INTERVAL_MS = 1000;

    private static Context aContext;
    private static SensorManager sensorManager;
    private static IAccelerometerListener listener;
    private static boolean running = false;
    /**
     * -1 means no shake yet, so the first strong reading always fires.
     */
    private static long lastShake = -1;

    private static final SensorEventListener sensorEventListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            // Readings with fewer than three axes are ignored.
            if (event.values != null && event.values.length >= 3)
                onAcceleration(event.values[0], event.values[1], event.values[2]);
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    public static boolean isSupported(Context context) {
        aContext = context;
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        return sensorManager != null && sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) != null;
    }

    public static boolean isListening() {
        return running;
    }

    /**
     * Falls back to the context saved by isSupported when no manager is cached; without either
     * one, or without an accelerometer, nothing is registered and running is left unchanged.
     */
    public static void startListening(IAccelerometerListener accelerometerListener) {
        if (sensorManager == null && aContext != null)
            sensorManager = (SensorManager) aContext.getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager == null) return;
        Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (sensor == null) return;
        // Unregisters the previous registration so a second start does not add a duplicate.
        if (running) sensorManager.unregisterListener(sensorEventListener);
        listener = accelerometerListener;
        lastShake = -1;
        // running reflects whether the registration succeeded.
        running = sensorManager.registerListener(sensorEventListener, sensor, SensorManager.SENSOR_DELAY_GAME);
    }

    public static void stopListening() {
        running = false;
        listener = null;
        if (sensorManager != null) sensorManager.unregisterListener(sensorEventListener);
    }

    private static void onAcceleration(float x, float y, float z) {
        // Total acceleration divided by standard gravity: a device at rest reading (0, 0, 9.81)
        // gives about 1.0 g, while (15, 15, 9.81) gives about 2.4 g and counts as a shake.
        double g = Math.sqrt(x * x + y * y + z * z) / SensorManager.GRAVITY_EARTH;
        if (g < SHAKE_THRESHOLD_G) return;
        long now = SystemClock.elapsedRealtime();
        // E.g. shakes at 0 ms and 600 ms: the second is dropped, while one at 1000 ms is reported.
        if (lastShake >= 0 && now - lastShake < SHAKE_INTERVAL_MS) return;
        lastShake = now;
        if (listener != null) listener.shakingTriggered();
    }
}
