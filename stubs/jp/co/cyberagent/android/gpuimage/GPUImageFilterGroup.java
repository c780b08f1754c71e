/*
 * Stand-in for the GPUImage GL renderer, which is not rebuilt here (no served package has the
 * members this app calls): only what MainActivity and CameraLoader call.
 */
package jp.co.cyberagent.android.gpuimage;

import java.util.List;

public class GPUImageFilterGroup extends GPUImageFilter {

    private final List<GPUImageFilter> filters;

    public GPUImageFilterGroup(List<GPUImageFilter> filters) {
        this.filters = filters;
    }
}
