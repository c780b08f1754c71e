/*
 * Robolectric tests of the camera permission gate and of settings kept across a restart. The first
 * test follows MainActivity finishing into PermissionsActivity and back again once the camera is
 * granted. The second changes zoom, focus, compass, black and white, camera and exposure, destroys
 * the activity and checks that a new one shows them all again. The third toggles black and white
 * twice. The private fields isBW, cameraLoader and the preview's filter are read by reflection, so
 * renaming them breaks these tests.
 */
package com.dornenex.militarybinoculars;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.ToggleButton;

import com.dornenex.militarybinoculars.utils.CameraLoader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Before
    public void setUp() {
        Launcher.addCamera(0);
    }

    @Test
    public void withoutCameraPermissionThePermissionScreenAsksForIt() throws Exception {
        // Built with no permissions, the activity finishes at once and starts PermissionsActivity.
        MainActivity main = Launcher.build().setup().get();
        assertTrue(main.isFinishing());
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(PermissionsActivity.class.getName(), intent.getComponent().getClassName());
        PermissionsActivity activity = Robolectric.buildActivity(PermissionsActivity.class, intent).setup().get();

        activity.findViewById(R.id.btnAllow).performClick();
        String[] requested = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.CAMERA, requested[0]);

        // Request code 1 is passed directly; a denial keeps the screen open, while a grant
        // finishes it and starts MainActivity.
        activity.onRequestPermissionsResult(1, requested, new int[]{PackageManager.PERMISSION_DENIED});
        assertFalse(activity.isFinishing());

        activity.onRequestPermissionsResult(1, requested, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(activity.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void settingsComeBackAfterARestart() throws Exception {
        // A second camera with id 1 gives the switch button a camera to change to.
        Launcher.addCamera(1);
        ActivityController<MainActivity> controller = Launcher.start();
        MainActivity activity = controller.get();
        // Dragging the roll from 100 to 350 is expected to show zoom 3.500 after the restart.
        Launcher.drag(activity.findViewById(R.id.roll), 100, 350);
        activity.findViewById(R.id.focusButton).performClick();
        activity.findViewById(R.id.compassButton).performClick();
        activity.findViewById(R.id.txtBW).performClick();
        activity.findViewById(R.id.btnSwitchCamera).performClick();
        // Advances the main looper one second so work posted by the camera switch runs before
        // exposure is set.
        shadowOf(activity.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        ((SeekBar) activity.findViewById(R.id.exposureSeekBar)).setProgress(100);
        // Full teardown, so the second start can only show what was kept.
        controller.pause().stop().destroy();

        activity = Launcher.start().get();

        assertEquals("3.500", Launcher.text(activity, R.id.txtZoom));
        assertFalse(((ToggleButton) activity.findViewById(R.id.focusButton)).isChecked());
        assertFalse(((ToggleButton) activity.findViewById(R.id.compassButton)).isChecked());
        assertEquals(View.GONE, activity.findViewById(R.id.compassLayout).getVisibility());
        assertTrue((Boolean) ReflectionHelpers.getField(activity, "isBW"));
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        // Exposure progress 100 is expected to give compensation 6, both in the loader and in the
        // camera parameters.
        assertEquals(6, ((CameraLoader) ReflectionHelpers.getField(activity, "cameraLoader")).getCurrentExposure());
        assertEquals(6, Launcher.camera(activity).getParameters().getExposureCompensation());
    }

    @Test
    public void blackAndWhiteControlSwitchesTheFilter() throws Exception {
        MainActivity activity = Launcher.start().get();
        // The preview is layRoot's first child, and its private filter field holds the filter now
        // applied.
        View preview = ((RelativeLayout) activity.findViewById(R.id.layRoot)).getChildAt(0);
        Object colour = ReflectionHelpers.getField(preview, "filter");

        activity.findViewById(R.id.txtBW).performClick();
        assertTrue((Boolean) ReflectionHelpers.getField(activity, "isBW"));
        Object grey = ReflectionHelpers.getField(preview, "filter");
        // Each toggle installs a new filter object, checked by identity and not by content.
        assertNotSame(colour, grey);

        activity.findViewById(R.id.txtBW).performClick();
        assertFalse((Boolean) ReflectionHelpers.getField(activity, "isBW"));
        assertNotSame(grey, ReflectionHelpers.getField(preview, "filter"));
    }
}
