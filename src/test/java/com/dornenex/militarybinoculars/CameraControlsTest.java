/*
 * Robolectric tests that launch the app through Launcher with back camera 0 and check how
 * MainActivity's controls reach the camera. They cover the zoom roller, exposure bar, flash,
 * camera switch, tap and movement focus, and pause and resume. Camera state is read through
 * Launcher.camera, which returns CameraLoader's open camera, so a closed camera reads as null.
 * Settings that change how a camera opens are made on Launcher.parameters before start.
 */
package com.dornenex.militarybinoculars;

import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CameraControlsTest {

    @Before
    public void setUp() {
        // Launching opens a camera, so camera 0 is added before each test.
        Launcher.addCamera(0);
    }

    @Test
    public void rollerDragZoomsWithTheCameraStepsUpTo35x() throws Exception {
        Camera.Parameters parameters = Launcher.parameters(0);
        parameters.set("zoom-supported", "true");
        // Ratios are in hundredths: 1.0, 1.5, 2.0, 3.0 and 4.0 times, at indices 0 to 4.
        parameters.set("zoom-ratios", "100,150,200,300,400");
        parameters.set("max-zoom", 4);
        MainActivity activity = Launcher.start().get();
        View roll = activity.findViewById(R.id.roll);

        // A 250 px drag is expected to give 3.5x; the camera then gets index 3, ratio 3.0, the
        // largest listed ratio not above it.
        Launcher.drag(roll, 100, 350);
        assertEquals("3.500", Launcher.text(activity, R.id.txtZoom));
        assertEquals(3, Launcher.camera(activity).getParameters().getZoom());

        // A far drag must stop at 35x on screen while the camera stays at its last index, 4.
        Launcher.drag(roll, 0, 10000);
        assertEquals("35.000", Launcher.text(activity, R.id.txtZoom));
        assertEquals(4, Launcher.camera(activity).getParameters().getZoom());

        // Dragging back past the start must floor at 1x and index 0.
        Launcher.drag(roll, 10000, 0);
        assertEquals("1.000", Launcher.text(activity, R.id.txtZoom));
        assertEquals(0, Launcher.camera(activity).getParameters().getZoom());
    }

    @Test
    public void zoomWithoutCameraZoomStillShowsInTheText() throws Exception {
        MainActivity activity = Launcher.start().get();

        // 200 px gives 3.0x; together with 250 px giving 3.5x above, both fit 1x plus one step per
        // 100 px.
        Launcher.drag(activity.findViewById(R.id.roll), 100, 300);

        assertEquals("3.000", Launcher.text(activity, R.id.txtZoom));
    }

    @Test
    public void exposureBarSetsTheCameraCompensation() throws Exception {
        MainActivity activity = Launcher.start().get();
        SeekBar bar = (SeekBar) activity.findViewById(R.id.exposureSeekBar);
        assertEquals(View.VISIBLE, bar.getVisibility());

        // The bar's ends are expected to reach the ends of the camera's compensation range, -6 and
        // 6.
        bar.setProgress(0);
        assertEquals(-6, Launcher.camera(activity).getParameters().getExposureCompensation());
        bar.setProgress(100);
        assertEquals(6, Launcher.camera(activity).getParameters().getExposureCompensation());
    }

    @Test
    public void exposureBarIsHiddenForACameraWithoutCompensation() throws Exception {
        Camera.Parameters parameters = Launcher.parameters(0);
        // A range of 0 to 0 makes CameraLoader.supportExposure return false.
        parameters.set("min-exposure-compensation", 0);
        parameters.set("max-exposure-compensation", 0);

        MainActivity activity = Launcher.start().get();

        assertEquals(View.GONE, activity.findViewById(R.id.exposureSeekBar).getVisibility());
    }

    @Test
    public void flashTurnsTheTorchOnAndOff() throws Exception {
        // Declaring the flash feature is what lets the click reach the camera; the next test
        // leaves it out.
        shadowOf(Launcher.app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        MainActivity activity = Launcher.start().get();
        View txtFlash = activity.findViewById(R.id.txtFlash);

        txtFlash.performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, Launcher.camera(activity).getParameters().getFlashMode());
        assertTrue(txtFlash.isSelected());

        txtFlash.performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, Launcher.camera(activity).getParameters().getFlashMode());
        assertFalse(txtFlash.isSelected());
    }

    @Test
    public void flashWithoutTheFeatureOnlyShowsAToast() throws Exception {
        MainActivity activity = Launcher.start().get();
        View txtFlash = activity.findViewById(R.id.txtFlash);

        txtFlash.performClick();

        assertNotNull(ShadowToast.getTextOfLatestToast());
        // The flash mode is expected to stay at the value the camera opened with.
        assertEquals(Camera.Parameters.FLASH_MODE_AUTO, Launcher.camera(activity).getParameters().getFlashMode());
        assertFalse(txtFlash.isSelected());
    }

    @Test
    public void switchCameraOpensTheOtherCameraAfterTheTurn() throws Exception {
        // Added before start, because CameraLoader reads the camera count once, when it is built.
        Launcher.addCamera(1);
        MainActivity activity = Launcher.start().get();
        Camera first = Launcher.camera(activity);

        activity.findViewById(R.id.btnSwitchCamera).performClick();
        // The looper is moved on a second so the delayed switch has run.
        shadowOf(activity.getMainLooper()).idleFor(1, TimeUnit.SECONDS);

        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertTrue(shadowOf(first).isReleased());
        // switchCamera releases first and then opens (0 + 1) % 2 = 1, so a new Camera object is
        // expected.
        assertNotSame(first, Launcher.camera(activity));
    }

    @Test
    public void switchCameraIsHiddenWithOneCamera() throws Exception {
        MainActivity activity = Launcher.start().get();

        // INVISIBLE, not GONE, is expected.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.btnSwitchCamera).getVisibility());
    }

    @Test
    public void tapOnThePreviewFocusesThereWithAutoFocusOff() throws Exception {
        MainActivity activity = Launcher.start().get();
        activity.findViewById(R.id.focusButton).performClick();
        // Forcing FIXED shows that the tap itself sets AUTO again.
        Launcher.camera(activity).getParameters().setFocusMode(Camera.Parameters.FOCUS_MODE_FIXED);
        // The preview is expected to be layRoot's first child.
        View preview = ((RelativeLayout) activity.findViewById(R.id.layRoot)).getChildAt(0);

        preview.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));

        Camera.Parameters parameters = Launcher.camera(activity).getParameters();
        assertEquals(Camera.Parameters.FOCUS_MODE_AUTO, parameters.getFocusMode());
        assertEquals(1, parameters.getFocusAreas().size());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.imgFocus).getVisibility());
    }

    @Test
    public void movementFocusesAboutASecondLaterWithAutoFocusOn() throws Exception {
        ShadowSensorManager sensors = Launcher.sensors();
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        sensors.addSensor(accelerometer);
        MainActivity activity = Launcher.start().get();
        Camera camera = Launcher.camera(activity);

        // Two accelerometer readings 1 m/s² apart on x are sent as the movement.
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{0, 0, 9.8f}).build());
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{1, 0, 9.8f}).build());
        Launcher.idle();
        // No focus may start at once; waitFor then lets up to five seconds of real time pass for
        // the delayed request.
        assertFalse(shadowOf(camera).hasRequestedAutoFocus());

        Launcher.waitFor(() -> shadowOf(camera).hasRequestedAutoFocus());
        assertTrue(shadowOf(camera).hasRequestedAutoFocus());
    }

    @Test
    public void pauseReleasesTheCameraAndSensorsAndResumeOpensItAgain() throws Exception {
        ShadowSensorManager sensors = Launcher.sensors();
        sensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        ActivityController<MainActivity> controller = Launcher.start();
        MainActivity activity = controller.get();
        Camera camera = Launcher.camera(activity);

        controller.pause();
        assertTrue(shadowOf(camera).isReleased());
        // releaseCamera nulls the field, so the loader reports no camera.
        assertNull(Launcher.camera(activity));
        // No sensor listener may remain registered.
        assertTrue(sensors.getListeners().isEmpty());

        controller.resume();
        assertTrue(shadowOf(Launcher.camera(activity)).isPreviewing());
        // On resume the preview is expected back at index 0, with viewAnim right above it at 1.
        assertEquals(1, ((RelativeLayout) activity.findViewById(R.id.layRoot)).indexOfChild(activity.findViewById(R.id.viewAnim)));
    }
}
