/*
 * Keeps the latest accelerometer and magnetometer readings. Once both have arrived, each event
 * that yields a rotation matrix becomes a heading from 0 to 359, shown by both views. Both views
 * must be set before start, and stop removes this listener from both sensors.
 */
package com.dornenex.militarybinoculars.widgets;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * From the accelerometer and the magnetic field sensor: turns the arrow against the heading, so
 * that it points north, and writes the heading in whole degrees.
 */
public class Compass implements SensorEventListener {

    private final SensorManager sensorManager;
    private ImageView arrowImageView;
    private TextView azimuthTextView;

    private final float[] gravity = new float[3];
    private final float[] geomagnetic = new float[3];
    /**
     * The flags stay set after stop, so after a restart the old readings are used until new ones
     * arrive.
     */
    private boolean hasGravity;
    private boolean hasGeomagnetic;

    public Compass(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    public void setArrowImageView(ImageView arrowImageView) {
        this.arrowImageView = arrowImageView;
    }

    public void setAzimuthTextView(TextView azimuthTextView) {
        this.azimuthTextView = azimuthTextView;
    }

    public void start() {
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_UI);
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD), SensorManager.SENSOR_DELAY_UI);
    }

    public void stop() {
        sensorManager.unregisterListener(this);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            System.arraycopy(event.values, 0, gravity, 0, 3);
            hasGravity = true;
        } else if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
            System.arraycopy(event.values, 0, geomagnetic, 0, 3);
            hasGeomagnetic = true;
        }

        float[] rotation = new float[9];
        // getRotationMatrix fails, for example in free fall, when gravity is too weak to give a
        // direction; the views then keep their last heading.
        if (!hasGravity || !hasGeomagnetic || !SensorManager.getRotationMatrix(rotation, null, gravity, geomagnetic)) {
            return;
        }
        float[] orientation = new float[3];
        SensorManager.getOrientation(rotation, orientation);

        // orientation[0] is in radians from -π to π, and adding 360 before % 360 maps it to
        // 0..359. Example: -90.4° rounds to -90, then 270 % 360 = 270, and the arrow turns by
        // -270.
        int azimuth = ((int) Math.round(Math.toDegrees(orientation[0])) + 360) % 360;
        arrowImageView.setRotation(-azimuth);
        azimuthTextView.setText(azimuth + "°");
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
