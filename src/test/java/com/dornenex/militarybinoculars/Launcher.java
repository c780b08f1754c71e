package com.dornenex.militarybinoculars;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.dornenex.militarybinoculars.utils.CameraLoader;
import com.dornenex.militarybinoculars.utils.FileManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as Android does: the manifest's launcher intent, through Robolectric.
 */
class Launcher {

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static void addCamera(int id) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = id == 0 ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(id, info);
    }

    static Intent launchIntent() {
        return app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
    }

    /**
     * The parameters that the camera with this id will open with.
     */
    static Camera.Parameters parameters(int id) {
        return Camera.open(id).getParameters();
    }

    /**
     * The launcher activity, not yet created. A new app process starts with no FileManager.
     */
    @SuppressWarnings("unchecked")
    static ActivityController<MainActivity> build() throws Exception {
        ReflectionHelpers.setStaticField(FileManager.class, "instance", null);
        Intent intent = launchIntent();
        Class<MainActivity> launcher = (Class<MainActivity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(launcher, intent);
    }

    /**
     * The launcher activity, resumed, with the camera permission and these granted.
     */
    static ActivityController<MainActivity> start(String... permissions) throws Exception {
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
        shadowOf(app()).grantPermissions(permissions);
        return build().setup();
    }

    static Camera camera(MainActivity activity) {
        return ((CameraLoader) ReflectionHelpers.getField(activity, "cameraLoader")).getCamera();
    }

    static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static void drag(View view, float fromX, float toX) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, toX, 10, 0));
    }

    static ShadowSensorManager sensors() {
        return shadowOf((SensorManager) app().getSystemService(Context.SENSOR_SERVICE));
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Lets real time pass for the app's timers and threads, running the main looper, until the
     * condition holds or five seconds are over.
     */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 50 && !condition.call(); i++) {
            Thread.sleep(100);
            idle();
        }
    }
}
