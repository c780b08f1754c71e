/*
 * Robolectric tests for MainActivity's compass and location overlays and for the degree, minute
 * and second text that Utilities builds. Sensor readings and location fixes are pushed through
 * Robolectric's shadow managers. The expected strings are traced by hand through Compass and
 * Utilities.
 */
package com.dornenex.militarybinoculars;

import android.Manifest;
import android.content.Context;
import android.hardware.Sensor;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.View;

import com.dornenex.militarybinoculars.utils.Utilities;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CompassLocationTest {

    @Before
    public void setUp() {
        // Launching opens camera 0, so one is added before each test.
        Launcher.addCamera(0);
    }

    @Test
    public void compassShowsTheHeadingAndItsButtonHidesIt() throws Exception {
        ShadowSensorManager sensors = Launcher.sensors();
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        Sensor magnetic = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
        sensors.addSensor(accelerometer);
        sensors.addSensor(magnetic);
        MainActivity activity = Launcher.start().get();

        // Lying flat, its top pointing east: north, where the field points, is along -x.
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{0, 0, 9.81f}).build(), accelerometer);
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(magnetic, new float[]{-20, 0, -40}).build(), magnetic);

        // Compass turns a heading of 90 into the text 90° and an arrow rotation of -90; the
        // tolerance allows for float rounding.
        assertEquals("90°", Launcher.text(activity, R.id.azimuthTextView));
        assertEquals(-90f, activity.findViewById(R.id.compassView).getRotation(), 0.01f);

        View compassLayout = activity.findViewById(R.id.compassLayout);
        // The button toggles the layout between GONE and VISIBLE.
        activity.findViewById(R.id.compassButton).performClick();
        assertEquals(View.GONE, compassLayout.getVisibility());
        activity.findViewById(R.id.compassButton).performClick();
        assertEquals(View.VISIBLE, compassLayout.getVisibility());
    }

    @Test
    public void locationShowsDegreesMinutesSecondsUntilTheProviderIsOff() throws Exception {
        ShadowLocationManager locations = shadowOf((LocationManager) Launcher.app().getSystemService(Context.LOCATION_SERVICE));
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Both location permissions are granted along with the camera's.
        MainActivity activity = Launcher.start(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION).get();
        View locationLayout = activity.findViewById(R.id.locationLayout);

        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(48.8583);
        location.setLongitude(-2.2945);
        locations.simulateLocation(location);
        Launcher.idle();
        assertEquals(View.VISIBLE, locationLayout.getVisibility());
        // 48.8583 × 36000 = 1758898.8, rounded to 1758899 tenths of a second: 48°, then the
        // remainder 30899 gives 51' and 299 tenths, 29.9". 2.2945 gives 82602 tenths: 2°, 17',
        // 40.2", and W because the value is negative.
        assertEquals("LAT: 48°51'29.9\" N", Launcher.text(activity, R.id.latTextView));
        assertEquals("LON: 2°17'40.2\" W", Launcher.text(activity, R.id.lonTextView));

        // Updates come at most every 10 s.
        shadowOf(activity.getMainLooper()).idleFor(11, TimeUnit.SECONDS);
        location.setLatitude(-33.8688);
        location.setLongitude(151.2093);
        // The same Location object is reused with new coordinates and the current clock as its
        // time.
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        locations.simulateLocation(location);
        Launcher.idle();
        // 33.8688 gives 1219277 tenths: 33°, 52', 7.7", S; 151.2093 gives 5443535 tenths: 151°,
        // 12', 33.5", E.
        assertEquals("LAT: 33°52'7.7\" S", Launcher.text(activity, R.id.latTextView));
        assertEquals("LON: 151°12'33.5\" E", Launcher.text(activity, R.id.lonTextView));

        // Turning the provider off must hide the location layout.
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        Launcher.idle();
        assertEquals(View.GONE, locationLayout.getVisibility());
    }

    @Test
    public void secondsThatRoundUpCarryIntoTheMinutes() {
        // 10.999999 × 36000 = 395999.96, rounded to 396000, which is exactly 11° with no 60.0
        // seconds; 0 is not below zero, so it gets E.
        assertEquals("11°0'0.0\" N", Utilities.convertLatitudeToDMS(10.999999));
        assertEquals("0°0'0.0\" E", Utilities.convertLongitudeToDMS(0));
    }
}
