package com.dornenex.militarybinoculars;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.hardware.Camera;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as Android does: the manifest's launcher intent, with a back camera added.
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

    @SuppressWarnings("unchecked")
    static ActivityController<MainActivity> start(String... permissions) throws Exception {
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
        shadowOf(app()).grantPermissions(permissions);
        Intent intent = launchIntent();
        Class<MainActivity> launcher = (Class<MainActivity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(launcher, intent).setup();
    }
}
