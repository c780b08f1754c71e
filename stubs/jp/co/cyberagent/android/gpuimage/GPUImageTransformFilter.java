/*
 * Stand-in for the GPUImage GL renderer, which is not rebuilt here (no served package has the
 * members this app calls): only what MainActivity and CameraLoader call.
 */
package jp.co.cyberagent.android.gpuimage;

public class GPUImageTransformFilter extends GPUImageFilter {

    private float[] transform3D;

    public void setTransform3D(float[] transform3D) {
        this.transform3D = transform3D;
    }
}
