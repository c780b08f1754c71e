/*
 * Wraps the legacy Camera API for one activity. openCamera opens the stored id, sets auto focus
 * and the stored exposure, works out the preview rotation and hands the camera to the
 * GPUImageView, which must be set first. switchCamera releases the camera and opens the next id.
 * The id and exposure persist through UserDefaults, and restoreState must run before openCamera
 * for them to apply.
 */
package com.dornenex.militarybinoculars.utils;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;

import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImageView;

/**
 * Opens, switches and releases the camera that the GPUImageView shows, and keeps its id and
 * exposure compensation.
 */
public class CameraLoader {

    public int NumberOfCameras;

    private final Activity activity;
    private GPUImageView gpuImageView;
    private Camera camera;
    private int currentCameraId = 0;
    private int currentExposure = 0;

    public CameraLoader(Activity activity) {
        this.activity = activity;
        // Read once here, so every camera must exist before construction; switchCamera cycles
        // through ids 0 to this count minus one.
        NumberOfCameras = Camera.getNumberOfCameras();
    }

    public Camera getCamera() {
        return camera;
    }

    public void setGpuImageView(GPUImageView gpuImageView) {
        this.gpuImageView = gpuImageView;
    }

    /**
     * Opens the current camera id and hands it to the GPUImageView. Throws when the camera cannot
     * be opened.
     */
    public void openCamera() {
        camera = Camera.open(currentCameraId);

        Camera.Parameters parameters = camera.getParameters();
        // MainActivity's own auto-focus and capture only focus in AUTO or MACRO mode.
        List<String> focusModes = parameters.getSupportedFocusModes();
        if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
        }
        if (supportExposure()) {
            parameters.setExposureCompensation(currentExposure);
        }
        camera.setParameters(parameters);

        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(currentCameraId, info);
        // The rotation constants 0 to 3 become 0 to 270 degrees. Example: a back camera mounted at
        // 90 on a display turned to 90 gives (90 - 90 + 360) % 360 = 0; a front camera at 270
        // gives (270 + 90) % 360 = 0.
        int degrees = activity.getWindowManager().getDefaultDisplay().getRotation() * 90;
        boolean front = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
        // A front camera's image is mirrored, so the display rotation is added, not subtracted.
        int orientation = front ? (info.orientation + degrees) % 360 : (info.orientation - degrees + 360) % 360;

        gpuImageView.setUpCamera(camera, orientation, front, false);
    }

    public void releaseCamera() {
        // The null check lets this run twice or before any open; clearing the field makes
        // getCamera return null while closed.
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    public void switchCamera() {
        releaseCamera();
        // With two cameras, id 1 becomes (1 + 1) % 2 = 0.
        currentCameraId = (currentCameraId + 1) % NumberOfCameras;
        openCamera();
    }

    /**
     * Reads the open camera's parameters, so a camera must be open. A range of 0 to 0 means no
     * compensation.
     */
    public boolean supportExposure() {
        Camera.Parameters parameters = camera.getParameters();
        return parameters.getMinExposureCompensation() != 0 || parameters.getMaxExposureCompensation() != 0;
    }

    public int getCurrentExposure() {
        return currentExposure;
    }

    /**
     * Only stores the value; openCamera applies it on its next open.
     */
    public void setCurrentExposure(int currentExposure) {
        this.currentExposure = currentExposure;
    }

    public void changeToPhoto() {
        setRecordingHint(false);
    }

    public void changeToVideo() {
        setRecordingHint(true);
    }

    private void setRecordingHint(boolean hint) {
        // The hint is not kept, so a newly opened camera does not get it.
        if (camera == null) return;
        Camera.Parameters parameters = camera.getParameters();
        parameters.setRecordingHint(hint);
        camera.setParameters(parameters);
    }

    public void saveState(Context context) {
        UserDefaults.putInt(context, "currentCameraId", currentCameraId);
        UserDefaults.putInt(context, "currentExposure", currentExposure);
    }

    public void restoreState(Context context) {
        currentCameraId = UserDefaults.getInt(context, "currentCameraId", 0);
        currentExposure = UserDefaults.getInt(context, "currentExposure", 0);
    }
}
