/*
 * Robolectric tests of the main screen's media paths: taking a photo, recording a video with its
 * running duration, the refusals of storage or microphone and the info panel they open, and the
 * gallery list. Each test starts MainActivity through Launcher and acts by clicking views or by
 * feeding onRequestPermissionsResult by hand. It then checks the files in the Pictures subfolder,
 * the FileManager singleton and the inserts recorded by the content resolver. Work that finishes
 * later is awaited by idling the looper or by polling with Launcher.waitFor before asserting.
 */
package com.dornenex.militarybinoculars;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.dornenex.militarybinoculars.utils.FileManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MediaTest {

    /**
     * Permission names passed to Launcher.start and compared with the requests the activity makes.
     */
    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    private static final String MICROPHONE = Manifest.permission.RECORD_AUDIO;

    /**
     * The Pictures subfolder named by R.string.folder_name, rebuilt in setUp, where every test
     * looks for saved photos and videos.
     */
    private File folder;

    @Before
    public void setUp() {
        // Registered before each test so the started activity has a camera 0 to open.
        Launcher.addCamera(0);
        folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                Launcher.app().getString(R.string.folder_name));
    }

    @Test
    public void captureSavesAPhotoAndShowsItsThumbnail() throws Exception {
        MainActivity activity = Launcher.start(STORAGE).get();
        ImageView imgGallery = (ImageView) activity.findViewById(R.id.imgGallery);
        // Kept so the later check can tell that the thumbnail was replaced rather than left as the
        // first drawable.
        Drawable placeholder = imgGallery.getDrawable();

        activity.findViewById(R.id.btnCapture).performClick();
        // Firing the autofocus callback with success lets the capture go on, and idling then runs
        // the saved-picture listener, which GPUImageView posts to the main looper.
        shadowOf(Launcher.camera(activity)).invokeAutoFocusCallback(true, Launcher.camera(activity));
        Launcher.idle();

        File[] photos = folder.listFiles();
        assertEquals(1, photos.length);
        // Photo names are digits only, such as 12345.jpg, unlike the VID_ names of videos.
        assertTrue(photos[0].getName().matches("\\d+\\.jpg"));
        assertEquals("file://" + photos[0].getAbsolutePath(), FileManager.getInstance().getLastPhotoUri());
        // The photo is also inserted into the media store under the images content URI.
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                shadowOf(activity.getContentResolver()).getInsertStatements().get(0).getUri());
        // The thumbnail may change only after idling returns, so poll until it differs from the
        // placeholder.
        Launcher.waitFor(() -> imgGallery.getDrawable() != placeholder);
        assertNotSame(placeholder, imgGallery.getDrawable());
    }

    @Test
    public void captureWithoutStorageAsksAndARefusalSaysWhy() throws Exception {
        // No permissions are passed here, so the capture click has to ask for storage first.
        MainActivity activity = Launcher.start().get();

        activity.findViewById(R.id.btnCapture).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(STORAGE, request.requestedPermissions[0]);
        // Robolectric records the request but never answers it, so the denial is delivered by hand
        // with the same code and names.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});

        // A refusal makes the info panel visible with the reason specific to capture.
        assertEquals(android.view.View.VISIBLE, activity.findViewById(R.id.layInfo).getVisibility());
        assertEquals(activity.getString(R.string.capture_permission), Launcher.text(activity, R.id.txtInfo));
    }

    @Test
    public void recordTwiceSavesAVideoAndCountsTheDuration() throws Exception {
        // Recording is given both storage and microphone.
        MainActivity activity = Launcher.start(STORAGE, MICROPHONE).get();

        activity.findViewById(R.id.btnRecord).performClick();
        // The video file exists as soon as recording starts; its name is VID_, eight digits, an
        // underscore, six digits and .mp4.
        File video = folder.listFiles()[0];
        assertTrue(video.getName().matches("VID_\\d{8}_\\d{6}\\.mp4"));
        // The gallery button stays disabled while recording and is enabled again on stop.
        assertFalse(activity.findViewById(R.id.imgGallery).isEnabled());
        // The duration reads HH:MM:SS and ticks once a second; waiting for each change and then
        // checking the exact value shows it goes 00:00:00, 00:00:01, 00:00:02 with no tick
        // skipped.
        Launcher.waitFor(() -> !Launcher.text(activity, R.id.txtDuration).equals("00:00:00"));
        assertEquals("00:00:01", Launcher.text(activity, R.id.txtDuration));
        Launcher.waitFor(() -> !Launcher.text(activity, R.id.txtDuration).equals("00:00:01"));
        assertEquals("00:00:02", Launcher.text(activity, R.id.txtDuration));

        // The second click on the same button stops the recording.
        activity.findViewById(R.id.btnRecord).performClick();

        // The stopped video is first in FileManager's list and is inserted under the video content
        // URI.
        assertEquals(video, FileManager.getInstance().getFiles().get(0));
        assertEquals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                shadowOf(activity.getContentResolver()).getInsertStatements().get(0).getUri());
        // Stopping resets the duration and enables the gallery and camera switch again.
        assertEquals("00:00:00", Launcher.text(activity, R.id.txtDuration));
        assertTrue(activity.findViewById(R.id.imgGallery).isEnabled());
        assertTrue(activity.findViewById(R.id.btnSwitchCamera).isEnabled());
    }

    @Test
    public void recordWithoutMicrophoneSaysWhyOnRefusal() throws Exception {
        MainActivity activity = Launcher.start(STORAGE).get();

        activity.findViewById(R.id.btnRecord).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The results line up with requestedPermissions: storage granted, microphone denied, so
        // the message must be the one for recording.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});

        assertEquals(activity.getString(R.string.record_permission), Launcher.text(activity, R.id.txtInfo));
    }

    @Test
    public void pauseWhileRecordingKeepsTheVideoAndResetsTheScreen() throws Exception {
        ActivityController<MainActivity> controller = Launcher.start(STORAGE, MICROPHONE);
        MainActivity activity = controller.get();
        activity.findViewById(R.id.btnRecord).performClick();
        // Real time passes so that at least one duration tick is due before the pause, and idling
        // runs it.
        Thread.sleep(1500);
        Launcher.idle();

        // Pausing mid-recording must keep the video, and resuming must show the idle screen.
        controller.pause();
        controller.resume();

        assertEquals(folder.listFiles()[0], FileManager.getInstance().getFiles().get(0));
        assertEquals("00:00:00", Launcher.text(activity, R.id.txtDuration));
        assertTrue(activity.findViewById(R.id.imgGallery).isEnabled());
        assertTrue(activity.findViewById(R.id.btnSwitchCamera).isEnabled());
    }

    @Test
    public void infoPanelOpensTheAppSettingsAndBackClosesItFirst() throws Exception {
        // Reaches the info panel the same way as the capture refusal test.
        MainActivity activity = Launcher.start().get();
        activity.findViewById(R.id.btnCapture).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});

        // The first back press only hides the info panel; only the second one finishes the
        // activity.
        activity.onBackPressed();
        assertEquals(android.view.View.GONE, activity.findViewById(R.id.layInfo).getVisibility());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());

        ((ViewGroup) activity.findViewById(R.id.layInfo)).getChildAt(1).performClick();
        // The info panel's second child, clicked just above, opens this package's details page in
        // system settings.
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals(Uri.fromParts("package", activity.getPackageName(), null), settings.getData());
    }

    @Test
    public void galleryListsPhotosAndVideosNewestFirstAndOpensOne() throws Exception {
        // Three empty files get modification times 1000000, 2000000 and 3000000 ms, so 2.jpg is
        // newest and 1.jpg oldest.
        folder.mkdirs();
        String[] names = {"1.jpg", "VID_1.mp4", "2.jpg"};
        for (int i = 0; i < names.length; i++) {
            File file = new File(folder, names[i]);
            file.createNewFile();
            file.setLastModified(1000000L * (i + 1));
        }
        MainActivity activity = Launcher.start().get();
        // At start the newest photo, 2.jpg, becomes the last photo URI.
        assertEquals("file://" + new File(folder, "2.jpg").getAbsolutePath(), FileManager.getInstance().getLastPhotoUri());

        activity.findViewById(R.id.imgGallery).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(GalleryActivity.class.getName(), intent.getComponent().getClassName());
        // Robolectric only records the started intent, so it is fed to a new GalleryActivity by
        // hand.
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, intent).setup().get();
        ListView list = (ListView) gallery.findViewById(R.id.listGallery);

        assertEquals(3, list.getCount());
        // Newest first by modification time, with photos and videos mixed in one list.
        String[] newestFirst = {"2.jpg", "VID_1.mp4", "1.jpg"};
        for (int i = 0; i < 3; i++) {
            assertEquals(newestFirst[i], ((File) list.getItemAtPosition(i)).getName());
        }
        // Position 1 is the video, which opens with ACTION_VIEW, its file URI and the video/mp4
        // type.
        list.performItemClick(null, 1, 1);
        Intent view = shadowOf(gallery).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.fromFile(new File(folder, "VID_1.mp4")), view.getData());
        assertEquals("video/mp4", view.getType());
    }
}
