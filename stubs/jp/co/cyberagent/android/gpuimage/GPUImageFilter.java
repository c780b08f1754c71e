/*
 * Stand-in for the GPUImage GL renderer, which is not rebuilt here (no served package has the
 * members this app calls): only what MainActivity and CameraLoader call.
 */
package jp.co.cyberagent.android.gpuimage;

/**
 * A filter of the preview. The stand-in renders none.
 */
public class GPUImageFilter {
}
