/*
 * Robolectric tests of the first launch: the application class, the GPUImageView placed as
 * layRoot's first child, the 1.000 zoom, the location request, and orientation, which is left
 * unspecified by default and locked to landscape on sw600dp screens.
 */
package com.dornenex.militarybinoculars;

import android.Manifest;
import android.content.pm.ActivityInfo;
import android.widget.RelativeLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import jp.co.cyberagent.android.gpuimage.GPUImageView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() {
        Launcher.addCamera(0);
    }

    @Test
    public void launcherIntentShowsThePreviewBehindTheControls() throws Exception {
        MainActivity activity = Launcher.start().get();

        assertTrue(activity.getApplication() instanceof NVApplication);
        RelativeLayout layRoot = (RelativeLayout) activity.findViewById(R.id.layRoot);
        // Being child 0 puts the preview behind the later children in drawing order.
        assertTrue(layRoot.getChildAt(0) instanceof GPUImageView);
        assertEquals("1.000", Launcher.text(activity, R.id.txtZoom));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.getRequestedOrientation());
        // Location is asked for once at the start.
        assertEquals(Manifest.permission.ACCESS_COARSE_LOCATION, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void tabletIsLockedToLandscape() throws Exception {
        MainActivity activity = Launcher.start().get();

        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
    }
}
