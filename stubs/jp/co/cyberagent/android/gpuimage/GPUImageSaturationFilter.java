/*
 * Stand-in for the GPUImage GL renderer, which is not rebuilt here (no served package has the
 * members this app calls): only what MainActivity and CameraLoader call.
 */
package jp.co.cyberagent.android.gpuimage;

public class GPUImageSaturationFilter extends GPUImageFilter {

    private final float saturation;

    public GPUImageSaturationFilter(float saturation) {
        this.saturation = saturation;
    }
}
