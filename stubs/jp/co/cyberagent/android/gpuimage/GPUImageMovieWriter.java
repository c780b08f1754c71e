/*
 * Stand-in for the GPUImage GL renderer, which is not rebuilt here (no served package has the
 * members this app calls): only what MainActivity and CameraLoader call.
 */
package jp.co.cyberagent.android.gpuimage;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Records the filtered preview. The stand-in encodes no frames: startRecording creates the file
 * and stopRecording closes it.
 */
public class GPUImageMovieWriter extends GPUImageFilter {

    private FileOutputStream output;

    public void startRecording(String path, int width, int height, int degree) {
        try {
            output = new FileOutputStream(path);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void stopRecording() {
        if (output == null) return;
        try {
            output.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        output = null;
    }
}
