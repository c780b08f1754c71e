package com.dornenex.militarybinoculars;

import android.content.pm.ActivityInfo;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import jp.co.cyberagent.android.gpuimage.GPUImageView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
        assertTrue(layRoot.getChildAt(0) instanceof GPUImageView);
        assertEquals("1.000", ((TextView) activity.findViewById(R.id.txtZoom)).getText().toString());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.getRequestedOrientation());
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void tabletIsLockedToLandscape() throws Exception {
        MainActivity activity = Launcher.start().get();

        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
    }
}
