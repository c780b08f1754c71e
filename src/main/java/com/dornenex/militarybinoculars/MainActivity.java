/*
 * Runs a full-screen camera viewfinder that draws the preview through a GPUImage filter chain. The
 * user zooms by dragging a roller, sets exposure, focuses by tap or after the device moves,
 * toggles the torch and a black-and-white look, takes photos, records video, and sees a compass
 * and GPS coordinates. onResume builds the GPUImageView, opens the camera through CameraLoader and
 * installs a filter group: its transform filter scales the image past the camera's own zoom
 * ratios, and its movie writer records. onPause tears this down and saves settings through
 * UserDefaults, which onCreate reads back. Accelerometer movement sets a focus flag that a 500 ms
 * timer acts on, and denied capture or record permissions are retried from
 * onRequestPermissionsResult once granted.
 */
package com.dornenex.militarybinoculars;

import android.Manifest;
import android.animation.Animator;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationProvider;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dornenex.militarybinoculars.utils.CameraLoader;
import com.dornenex.militarybinoculars.utils.FileManager;
import com.dornenex.militarybinoculars.utils.UserDefaults;
import com.dornenex.militarybinoculars.utils.Utilities;
import com.dornenex.militarybinoculars.widgets.Compass;
import com.dornenex.militarybinoculars.widgets.RollerView;
import com.dornenex.militarybinoculars.widgets.VerticalSeekBar;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageMovieWriter;
import jp.co.cyberagent.android.gpuimage.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageTransformFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageView;

public class MainActivity extends AppCompatActivity implements LocationListener, SeekBar.OnSeekBarChangeListener, View.OnClickListener, SensorEventListener {

    /**
     * Upper bound of currentZoom. zoomIn keeps the requested magnification between 1 and this
     * value, and whatever the camera's largest zoom ratio cannot cover is applied as a GPU scale.
     */
    private static final float TOTAL_ZOOM = 35;

    private static final String LastAdShown = "LastAdShown";
    private static final long AdInterval = 5 * 60 * 1000;//5*60*1000 = 5 minutes;

    private android.location.LocationManager locationManager;
    private TextView lonTextView;
    private TextView latTextView;
    private View locationLayout;
    private ImageView btnCapture;
    private ImageView btnRecord;
    private ImageView imgAnim;
    private TextView txtDuration;
    private TextView txtFlash;
    private TimerTask videoTimerTask;
    private TextView txtZoom;
    private View viewAnim;
    private ImageView imgGallery;
    private View layInfo;
    private ToggleButton compassButton;
    private TextView txtInfo;
    private View compassLayout;
    /**
     * Coarse device rotation, always 0, 90 or 270, set by the orientation listener. It is passed
     * to the movie writer when recording starts and to saveToPictures for each photo.
     */
    private int screenDegree = 0;
    /**
     * Seconds counted in the current recording. It is incremented on the video Timer thread and
     * read on the UI thread to format txtDuration.
     */
    private long duration = 0;
    private SensorManager mSensorManager;
    private Sensor mAccel;
    /**
     * Previous accelerometer reading per axis; onSensorChanged compares each new event with these
     * to detect movement.
     */
    private float mLastX = 0, mLastY = 0, mLastZ = 0;
    /**
     * Stays false until the first sensor event, which seeds the last values so the first
     * comparison gives zero change rather than a jump from 0,0,0.
     */
    private boolean mInitialized;
    /**
     * The last filter of the current group. setFilter and setBWFilter replace it each time they
     * run, and startRecording and stopRecording act on whichever instance is current.
     */
    private GPUImageMovieWriter mMovieWriter;

    private Timer timer;
    /**
     * Set by needFocus() and cleared once autoFocus starts a focus pass. Together with
     * lastNeedFocus it makes the timer focus only after the device has stayed still for more than
     * a second.
     */
    private boolean needFocus;
    private long lastNeedFocus;

    /**
     * Last x position of the roller drag. Each move event zooms by the difference from this value
     * and then moves it to the current x.
     */
    private float startX;

    private Compass compass;
    private boolean compassEnabled;


    private File recordFile;
    private int screenWidth;
    private int screenHeight;
    private RelativeLayout layRoot;
    private GPUImageView mGPUImageView;

    public static final int MEDIA_TYPE_IMAGE = 1;
    public static final int MEDIA_TYPE_VIDEO = 2;
    private static final int REQUEST_CAMERA_PERMISSIONS = 100;
    private static final int REQUEST_STORAGE_RECORD_PERMISSIONS = 200;
    private Timer timerVideo;
    private ToggleButton focusButton;

    private CameraLoader cameraLoader;

    private boolean autoFocusEnabled;
    private ImageView btnSwitchCamera;
    private VerticalSeekBar exposureSeekBar;
    private boolean isRecording;
    /**
     * True from a switch-camera tap until the delayed switch has run, so further taps during the
     * rotate animation are ignored.
     */
    private boolean isFlipping;

    private boolean isResumed;
    /**
     * Persisted choice of the grayscale filter. onResume uses it to pick setFilter or setBWFilter,
     * and those two methods keep it in step with the installed group.
     */
    private boolean isBW;

    private ImageView imgFocus;

    private Handler focusHandler = new Handler();
    /**
     * Hides the focus indicator. It is posted one second after a focus result, and touchFocus
     * removes any pending post first so an older hide cannot cut off a newly shown indicator.
     */
    private Runnable focusRunnable = new Runnable() {
        @Override
        public void run() {
            imgFocus.setVisibility(View.GONE);
        }
    };

    private long lastCapture;
    private final Handler handler = new Handler();


    private OrientationEventListener myOrientationEventListener;
    /**
     * First filter of each group; it applies currentScale as a uniform scale matrix. A new one is
     * created with every group, so updateZoom has to run after each rebuild to carry the scale
     * over.
     */
    private GPUImageTransformFilter scaleFilter;
    /**
     * Limits the location permission request to once per activity instance. Without it, every
     * onResume would ask again, including the resume that follows the permission dialog itself.
     */
    private boolean askedForPermissions;

    /**
     * GPU scale factor. It is 1 while the camera's own zoom ratio covers the request, and the
     * leftover factor once currentZoom passes the camera's largest ratio.
     */
    private float currentScale = 1;
    private boolean hasFlash;
    /**
     * Torch state. It is changed only after the camera accepts the new flash mode, so a failed
     * setParameters leaves it, and the button, as they were.
     */
    private boolean isFlashOn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Tablets are locked to landscape, chosen by a boolean resource.
        if (getResources().getBoolean(R.bool.isTablet))
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        // requestWindowFeature has to be called before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_main);

        // Read once; the width and height become the frame size given to the movie writer when
        // recording starts.
        initScreenSize();

        layInfo = findViewById(R.id.layInfo);
        txtInfo = (TextView) findViewById(R.id.txtInfo);
        txtZoom = (TextView) findViewById(R.id.txtZoom);

        focusButton = (ToggleButton) findViewById(R.id.focusButton);
        compassButton = (ToggleButton) findViewById(R.id.compassButton);
        compassLayout = findViewById(R.id.compassLayout);

        txtDuration = (TextView) findViewById(R.id.txtDuration);
        viewAnim = findViewById(R.id.viewAnim);

        layRoot = (RelativeLayout) findViewById(R.id.layRoot);
        imgFocus = (ImageView) findViewById(R.id.imgFocus);

        txtFlash = (TextView) findViewById(R.id.txtFlash);

        btnCapture = (ImageView) findViewById(R.id.btnCapture);
        btnRecord = (ImageView) findViewById(R.id.btnRecord);
        imgGallery = (ImageView) findViewById(R.id.imgGallery);
        imgAnim = (ImageView) findViewById(R.id.imgAnim);

        locationLayout = findViewById(R.id.locationLayout);

        lonTextView = (TextView) findViewById(R.id.lonTextView);
        latTextView = (TextView) findViewById(R.id.latTextView);

        focusButton.setOnClickListener(this);
        compassButton.setOnClickListener(this);
        txtFlash.setOnClickListener(this);
        findViewById(R.id.txtBW).setOnClickListener(this);

        btnCapture.setOnClickListener(this);
        btnRecord.setOnClickListener(this);
        imgGallery.setOnClickListener(this);

        mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        mAccel = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

        // The loader is created here, but the camera is opened only in onResume, after the GPU
        // view exists.
        cameraLoader = new CameraLoader(this);

        btnSwitchCamera = (ImageView) findViewById(R.id.btnSwitchCamera);
        btnSwitchCamera.setOnClickListener(this);

        // With fewer than two cameras the switch button stays in the layout but is invisible.
        if (cameraLoader.NumberOfCameras < 2) {
            btnSwitchCamera.setVisibility(View.INVISIBLE);
        }

        /**
         * screen rotation manager
         */
        myOrientationEventListener = new OrientationEventListener(MainActivity.this, SensorManager.SENSOR_DELAY_NORMAL) {

            @Override
            public void onOrientationChanged(int orientation) {
                // ORIENTATION_UNKNOWN is reported when the device lies flat. The last
                // screenDegree is kept.
                if (orientation == OrientationEventListener.ORIENTATION_UNKNOWN) return;
                // Maps the listener's angle to one of three screen degrees. For example, 100 gives
                // 90, 300 gives 270, and both 200 and 10 give 0, since the 135–225 band and the
                // upright band share 0.
                if (orientation < 315 && orientation >= 45) {
                    if (orientation >= 45 && orientation < 135) {
                        screenDegree = 90;
                    } else if (orientation >= 135 && orientation < 225) {
                        screenDegree = 0;
                    } else if (orientation >= 225 && orientation < 315) {
                        screenDegree = 270;
                    }
                } else {
                    screenDegree = 0;
                }
            }
        };

        hasFlash = getApplicationContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);

        // Recording is removed on devices older than Android 4.3 (API 18), so the record button
        // cannot be tapped there.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            btnRecord.setVisibility(View.GONE);
        }

        // One Timer serves the whole activity life for the recording clock; onDestroy cancels it,
        // and a cancelled Timer cannot take new tasks.
        timerVideo = new Timer();

        final RollerView roller = (RollerView) findViewById(R.id.roll);
        roller.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                try {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        startX = event.getX();
                    } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                        float currentX = event.getX();
                        // Pixel distance moved since the last move event. Because startX is reset
                        // right after, each event adds only its own small delta.
                        float stepX = currentX - startX;
                        startX = event.getX();

                        // Moves under one pixel change nothing, and the event is reported as not
                        // handled.
                        if (Math.abs(stepX) < 1) {
                            return false;
                        }
                        // zoomIn divides the step by 100, so a 50 px drag to the right adds 0.5x
                        // and a drag to the left zooms out.
                        zoomIn(stepX);

                        // The roller graphic turns only while the zoom is strictly between 1 and
                        // TOTAL_ZOOM, so it stops at either limit.
                        if (currentZoom > 1 && currentZoom < TOTAL_ZOOM) {
                            roller.setStep(stepX);
                            roller.invalidate();
                        }

                    }

                } catch (Exception e) {
                    // Any exception on the zoom path is logged, and the touch is still reported as
                    // handled.
                    e.printStackTrace();
                }
                return true;
            }
        });
        exposureSeekBar = (VerticalSeekBar) findViewById(R.id.exposureSeekBar);
        exposureSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                //Progress from 0 to 100
                try {

                    // If getCamera() returns null here, the outer catch absorbs the resulting
                    // NullPointerException and nothing changes.
                    Camera.Parameters parameters = getCamera().getParameters();

                    int min = parameters.getMinExposureCompensation();
                    int max = parameters.getMaxExposureCompensation();

                    int currentValue = parameters.getExposureCompensation();

                    // Spreads progress 0..100 over min..max-1 and then skips 0. With min -12 and
                    // max 12, the span is 23: progress 0 gives -12, progress 47 gives -1, progress
                    // 50 gives -0.5, which truncates to 0 and becomes 1, and progress 100 gives
                    // 11, which becomes 12.
                    int newValue = (int) (min + Math.abs(max - min - 1) * (progress / 100f));

                    /**
                     * steps are evenly distributed
                     * but the 0 value is skipped
                     */
                    if (newValue > -1) {
                        newValue++;
                    }
                    // setParameters is called only when the value actually changes, so small drags
                    // within one step cost no camera call.
                    if (currentValue != newValue && newValue != 0) {
                        parameters.setExposureCompensation(newValue);

                        // Kept in the loader, which updateExposureSeekBar reads back to place the
                        // thumb.
                        cameraLoader.setCurrentExposure(newValue);

                        try {
                            getCamera().setParameters(parameters);
                        } catch (Exception ce) {
                            ce.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        /**
         * UserDefaults
         */
        currentZoom = UserDefaults.getFloat(this, "currentZoom", 1);
        // Restored for completeness; updateZoom recomputes it when setFilter or setBWFilter runs
        // in onResume.
        currentScale = UserDefaults.getFloat(this, "currentScale", 1);


        autoFocusEnabled = UserDefaults.getBoolean(this, "autoFocusEnabled", true);
        compassEnabled = UserDefaults.getBoolean(this, "compassEnabled", true);
        isBW = UserDefaults.getBoolean(this, "isBW", false);

        // The loader restores its own saved state, the counterpart of saveState in
        // saveUserDefaults.
        cameraLoader.restoreState(this);

        focusButton.setChecked(autoFocusEnabled);
        compassButton.setChecked(compassEnabled);

        updateCompassView();


        // Only the service handle is taken here. onResume requests updates from it, and onDestroy
        // removes them.
        locationManager = (android.location.LocationManager) getSystemService(Context.LOCATION_SERVICE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing this listener drops both its GPS and its network registrations at once.
        locationManager.removeUpdates(this);
        timerVideo.cancel();
    }

    /**
     * Save user defaults
     */
    private void saveUserDefaults() {

        // Called from onPause. The keys must match the ones onCreate reads, or saved values fall
        // back to their defaults.
        UserDefaults.putFloat(this, "currentZoom", currentZoom);
        UserDefaults.putFloat(this, "currentScale", currentScale);

        UserDefaults.putBoolean(this, "autoFocusEnabled", autoFocusEnabled);
        UserDefaults.putBoolean(this, "compassEnabled", compassEnabled);
        UserDefaults.putBoolean(this, "isBW", isBW);

        cameraLoader.saveState(this);
    }

    /**
     * Update exposure seek bar value
     */
    private void updateExposureSeekBar() {

        if (cameraLoader.supportExposure()) {

            exposureSeekBar.setVisibility(View.VISIBLE);

            // Runs only after openCamera returned without throwing in onResume, or after
            // switchCamera. Unlike the seek bar listener, this has no try around the camera calls.
            Camera.Parameters parameters = getCamera().getParameters();

            int value = cameraLoader.getCurrentExposure();
            int min = parameters.getMinExposureCompensation();
            int max = parameters.getMaxExposureCompensation();

            // Inverse of the listener's mapping: with min -12, max 12 and a stored value of 0,
            // progress is 12 / 24 * 100 = 50. If max equals min, the float division gives NaN,
            // which casts to 0. setProgress fires the exposure listener with fromUser false, and
            // that listener does not check the flag, so exposure is set again from this progress.
            int progress = (int) (((float) (value - min) / Math.abs(max - min)) * 100);

            exposureSeekBar.setProgress(progress);

        } else {
            exposureSeekBar.setVisibility(View.GONE);
        }


    }

    /**
     * Update compass visibility
     */
    private void updateCompassView() {
        if (compassEnabled) {
            compassLayout.setVisibility(View.VISIBLE);
        } else {
            compassLayout.setVisibility(View.GONE);
        }
    }

    void initGpuImageView() {

        // A new view is built on each resume. onPause pauses it and removes it from the layout.
        mGPUImageView = new GPUImageView(this);

        // Added at index 0, so it sits beneath every overlay control already in layRoot.
        layRoot.addView(mGPUImageView, 0, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        // The loader gets the view before openCamera, which onResume calls right after this
        // method.
        cameraLoader.setGpuImageView(mGPUImageView);

        mGPUImageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Tap-to-focus works only on ACTION_DOWN and only while auto focus is off.
                // Returning false leaves the event for other handlers.
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN && !autoFocusEnabled) {

                    float touchRawX = motionEvent.getRawX();
                    float touchRawY = motionEvent.getRawY();

                    float touchX = motionEvent.getX();
                    float touchY = motionEvent.getY();

                    // The touch ellipse's major and minor axes become the width and height of a
                    // rect centred on the touch in view coordinates. The raw screen point is kept
                    // separately to place the indicator.
                    float touchW = motionEvent.getTouchMajor();
                    float touchH = motionEvent.getTouchMinor();

                    Rect touchRect = new Rect(
                            (int) (touchX - touchW / 2f),
                            (int) (touchY - touchH / 2f),
                            (int) (touchX + touchW / 2f),
                            (int) (touchY + touchH / 2f));


                    touchFocus(touchRect, new Point((int) touchRawX, (int) touchRawY));
                }

                return false;
            }
        });
    }

    /**
     * The group runs its filters in order. The scale comes before the movie writer, so recordings
     * include the digital zoom.
     */
    private void setFilter() {

        List<GPUImageFilter> filters = new LinkedList<GPUImageFilter>();

        scaleFilter = new GPUImageTransformFilter();
        filters.add(scaleFilter);

        mMovieWriter = new GPUImageMovieWriter();
        filters.add(mMovieWriter);

        mGPUImageView.setFilter(new GPUImageFilterGroup(filters));

        // The new scaleFilter starts with no transform, so the current zoom must be applied to it
        // again here.
        updateZoom();

        // Updated so the txtBW toggle and saveUserDefaults see the installed look.
        isBW = false;

    }

    private void setBWFilter() {

        List<GPUImageFilter> filters = new LinkedList<GPUImageFilter>();

        scaleFilter = new GPUImageTransformFilter();
        filters.add(scaleFilter);

        // Saturation 0 sits between scale and writer, so both the preview and recordings come out
        // grayscale.
        filters.add(new GPUImageSaturationFilter(0));

        mMovieWriter = new GPUImageMovieWriter();
        filters.add(mMovieWriter);

        mGPUImageView.setFilter(new GPUImageFilterGroup(filters));

        updateZoom();

        isBW = true;

    }

    @Override
    protected void onPause() {
        super.onPause();

        isResumed = false;

        // The torch is turned off while the camera is still open, since turnOffFlash needs its
        // parameters.
        turnOffFlash();

        mSensorManager.unregisterListener(this);
        // The compass is stopped here and a new one is built in each onResume.
        compass.stop();

        // Stops the 500 ms focus check before the camera is released.
        stopTimer();

        // A running recording is finished and registered before the camera goes away.
        stopRecording();
        cameraLoader.releaseCamera();

        // mGPUImageView is still null if onResume returned at the camera permission check on the
        // first resume.
        if (mGPUImageView != null) {
            mGPUImageView.onPause();
            layRoot.removeView(mGPUImageView);
        }
        myOrientationEventListener.disable();

        saveUserDefaults();
    }

    @Override
    protected void onResume() {
        super.onResume();

        isResumed = true;

        // A new compass is created per resume and matched by stop() in onPause. It starts even if
        // the permission check below then finishes the activity.
        compass = new Compass(this);

        compass.setArrowImageView((ImageView) findViewById(R.id.compassView));
        compass.setAzimuthTextView((TextView) findViewById(R.id.azimuthTextView));
        compass.start();

        imgFocus.setVisibility(View.GONE);

        int permissionCamera = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);

        // Without camera permission the activity hands off to PermissionsActivity and finishes, so
        // nothing below runs.
        if (permissionCamera == PackageManager.PERMISSION_DENIED) {

            //Permission denied
            Intent intent = new Intent(this, PermissionsActivity.class);
            startActivity(intent);
            finish();
            return;
        }

        if (((ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_DENIED) ||
                (ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_DENIED))
                && !askedForPermissions) {

            askedForPermissions = true;

            //first we ask permissions if we don't have them already
            String locationPermissions[] =
                    new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
            // The coordinates panel stays hidden until a fix arrives or a provider reports
            // available or enabled.
            locationLayout.setVisibility(View.GONE);
            // Request code 150 matches no case in onRequestPermissionsResult (FragmentActivity takes
            // only codes below 256). Location results are skipped there anyway.
            ActivityCompat.requestPermissions(MainActivity.this, locationPermissions, REQUEST_CAMERA_PERMISSIONS + 50);

        }

        //then we request location updates, either dialog is shown or if permissions granted location will updates
        try {
            // Updates come at most every 10 s or 100 m per provider. Without location permission,
            // or on a device without that provider, the call throws, which the catch absorbs.
            locationManager.requestLocationUpdates(android.location.LocationManager.GPS_PROVIDER, 10 * 1000, 100, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Same interval and distance as GPS. Both providers feed onLocationChanged, so the
            // latest report from either one sets the text.
            locationManager.requestLocationUpdates(android.location.LocationManager.NETWORK_PROVIDER, 10 * 1000, 100, this);
        } catch (Exception e) {
            e.printStackTrace();
        }


        try {
            // The view must exist before the camera opens. On failure the toast is shown and the
            // filter, timer and sensor setup are skipped, though onPause still runs its teardown.
            initGpuImageView();
            cameraLoader.openCamera();
        } catch (Exception e) {
            Toast.makeText(this, "Failed to open the camera", Toast.LENGTH_LONG).show();
            return;
        }

        updateExposureSeekBar();

        // Restores the saved look. Either path also re-applies the saved zoom.
        if (isBW) setBWFilter(); else setFilter();

        // Without an orientation sensor, screenDegree keeps its last value, which starts at 0.
        if (myOrientationEventListener.canDetectOrientation()) {
            myOrientationEventListener.enable();
        }

        startTimer();

        // Accelerometer events at UI rate drive the movement-based focusing in onSensorChanged.
        mSensorManager.registerListener(this, mAccel, SensorManager.SENSOR_DELAY_UI);

        // Shows the latest saved item's thumbnail without the white flash.
        displayImage(false);

        FileManager.getInstance().initPhotosPaths();
    }

    private void displayImage(boolean showAnim) {

        // A null path leaves whatever thumbnail imgGallery already shows.
        String imagePath = FileManager.getInstance().getLastPhotoUri();
        if (imagePath != null) {
            ImageLoader.getInstance().displayImage(imagePath, imgGallery);
        }

        // The white overlay fades to fully opaque over 200 ms, and onAnimationEnd snaps it back to
        // 0 at once, giving a shutter-flash effect.
        if (showAnim) {

            /**
             * Fade in the white overlay,
             * then hide it again
             */

            viewAnim.animate()
                    .alpha(1f)
                    .setDuration(200)
                    .setInterpolator(new AccelerateInterpolator())
                    .setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animator) {
                        }

                        @Override
                        public void onAnimationEnd(Animator animator) {
                            viewAnim.setAlpha(0);
                        }

                        @Override
                        public void onAnimationCancel(Animator animator) {
                        }

                        @Override
                        public void onAnimationRepeat(Animator animator) {
                        }
                    })
                    .start();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.focusButton:
                // Auto focus and tap-to-focus are exclusive through this flag: the sensor triggers
                // focus only when it is on, and the tap handler acts only when it is off.
                autoFocusEnabled = !autoFocusEnabled;
                focusButton.setChecked(autoFocusEnabled);
                break;

            case R.id.compassButton:
                compassEnabled = !compassEnabled;
                compassButton.setChecked(compassEnabled);
                updateCompassView();
                break;

            case R.id.btnSwitchCamera:
                // Ignores taps while a switch is pending or when no camera is open.
                if (isFlipping) return;
                if (getCamera() == null) return;

                isFlipping = true;

                // The torch is turned off first, because its mode belongs to the camera about to
                // be released.
                if (isFlashOn) {
                    turnOffFlash();
                }

                Animation rotateAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate_animation);
                rotateAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {

                        // Delay image turning a bit ...
                        btnSwitchCamera.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Runs 100 ms after the rotate animation ends. Zoom and exposure
                                // are applied again because the new camera has its own parameters,
                                // and the flag is then cleared to allow another switch.
                                cameraLoader.switchCamera();
                                updateZoom();
                                updateExposureSeekBar();
                                isFlipping = false;
                            }
                        }, 100);

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });

                btnSwitchCamera.startAnimation(rotateAnimation);

                break;

            case R.id.imgGallery:
                Intent intent = new Intent(this, GalleryActivity.class);
                startActivity(intent);
                break;

            case R.id.btnCapture:
                cameraLoader.changeToPhoto();
                capture();
                break;

            case R.id.txtFlash:

                // Devices without a flash only get a toast, and isFlashOn stays false.
                if (!hasFlash) {
                    Toast.makeText(NVApplication.getContext(), "Sorry, your device doesn't support flash light!", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (isFlashOn) {
                    //turn off
                    turnOffFlash();
                } else {
                    //turn on
                    turnOnFlash();
                }

                break;

            case R.id.btnRecord:
                cameraLoader.changeToVideo();
                toggleRecording();
                break;

            case R.id.txtBW:
                // Rebuilding the group also creates a new scale filter and a new movie writer.
                if (isBW) setFilter(); else setBWFilter();
                break;
        }
    }

    /**
     * Turns on flash
     */
    private void turnOnFlash() {
        // Does nothing if the torch is already on. isFlashOn is set only after setParameters
        // succeeds.
        if (isFlashOn) return;

        try {
            Camera.Parameters params = getCamera().getParameters();
            // Torch mode keeps the LED lit continuously, rather than firing only for a picture.
            params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            getCamera().setParameters(params);
            isFlashOn = true;

            toggleButtonImage();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns off flash
     */
    private void turnOffFlash() {

        // Does nothing if the torch is already off, so onPause and camera switching can call this
        // at any time.
        if (!isFlashOn) return;


        try {
            Camera.Parameters params = getCamera().getParameters();
            params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            getCamera().setParameters(params);
            isFlashOn = false;

            toggleButtonImage();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * updates the flash button state
     */
    private void toggleButtonImage() {

        // The selected state picks the button's on or off look.
        txtFlash.setSelected(isFlashOn);
    }

    /**
     * Starts video timer
     */
    void startVideoTimer() {
        // Cancels any running task so only one counts the duration. The count starts from zero
        // here, as a tick that ran during the last stop's reset may have written over it.
        if (videoTimerTask != null) videoTimerTask.cancel();
        duration = 0;

        videoTimerTask = new TimerTask() {
            @Override
            public void run() {
                // Incremented on the Timer's thread. The formatting and view updates are posted to
                // the UI thread.
                duration++;

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // Splits seconds into h:m:s. For example, 3725 gives 1 hour, (3725 - 3600)
                        // / 60 = 2 minutes and 5 seconds, shown as "01:02:05".
                        long hours = duration / 3600;
                        long minutes = (duration - hours * 3600) / 60;
                        long seconds = duration - (hours * 3600 + minutes * 60);


                        String strMinutes = minutes < 10 ? String.format(Locale.US, "0%d", minutes) : String.valueOf(minutes);
                        String strSeconds = seconds < 10 ? String.format(Locale.US, "0%d", seconds) : String.valueOf(seconds);

                        if (hours == 0) {
                            txtDuration.setText("00:" + strMinutes + ":" + strSeconds);
                        } else {
                            txtDuration.setText("0" + hours + ":" + strMinutes + ":" + strSeconds);
                        }

                        //rec animation

                        if (imgAnim.getVisibility() != View.VISIBLE) {
                            imgAnim.setVisibility(View.VISIBLE);
                        } else {
                            imgAnim.setVisibility(View.GONE);
                        }

                    }
                });
            }
        };
        // The first tick comes after one second, then one tick per second.
        timerVideo.schedule(videoTimerTask, 1000, 1000);

    }

    /**
     * Stops video timer
     */
    void stopVideoTimer() {

        // Only resets when a task exists. The clock text goes back to zero and the rec icon is
        // left visible.
        if (videoTimerTask != null) {
            duration = 0;
            txtDuration.setText("00:00:00");
            imgAnim.setVisibility(View.VISIBLE);
            videoTimerTask.cancel();
            videoTimerTask = null;
        }
    }

    /**
     * Captures a photo
     */
    private void capture() {
        //do this only if we have camera permissions
        if (!checkPermissionsForCapture()) return;

        // No camera means nothing to capture.
        if (getCamera() == null) return;

        lastCapture = System.currentTimeMillis();

        // While recording, the picture is taken at once without an autofocus pass.
        if (isRecording) {
            takePicture();
        } else {

            try {

                // Continuous-picture mode is already focusing, so the shot is immediate. Otherwise
                // a single autofocus pass runs, and the picture is taken in its callback whether
                // focus succeeded or not.
                boolean continuousPicture = getCamera().getParameters().getFocusMode().equals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);

                if (continuousPicture) {
                    takePicture();
                } else {
                    getCamera().autoFocus(new Camera.AutoFocusCallback() {
                        @Override
                        public void onAutoFocus(boolean success, Camera camera) {
                            takePicture();
                        }
                    });
                }
            } catch (Exception e) {
                // If reading the focus mode or starting autofocus throws, the picture is still
                // taken, unfocused.
                takePicture();
            }
        }
    }

    /**
     * Starts recording a video
     */
    private void startRecording() {

        //do this only if we have camera permissions
        if (!checkPermissionsForRecord()) return;

        // The permission check comes first. When it fails, the request is made and
        // onRequestPermissionsResult later calls toggleRecording again.
        if (isRecording) return;
        if (getCamera() == null) return;

        // Count 0 gives a VID_<yyyyMMdd_HHmmss>.mp4 file in the app's folder under the public
        // Pictures directory. null means the folder could not be created.
        recordFile = getOutputMediaFile(MEDIA_TYPE_VIDEO, 0);
        if (recordFile == null) {
            Toast.makeText(this, "Unable to start recording. Could not create a file.", Toast.LENGTH_LONG).show();
        } else {
            isRecording = true;
            // The frame size is the screen size read in onCreate, and the rotation is the
            // screenDegree at the moment recording starts.
            mMovieWriter.startRecording(recordFile.getAbsolutePath(), screenWidth, screenHeight, screenDegree);

            // Disabled for the length of the recording; stopRecording enables them again.
            imgGallery.setEnabled(false);
            btnSwitchCamera.setEnabled(false);

            startVideoTimer();
        }
    }

    /**
     * Stops recording a video
     */
    private void stopRecording() {
        if (isRecording) {
            // The flag is cleared first, so a later call, for example from onPause, does nothing.
            isRecording = false;
            mMovieWriter.stopRecording();
            FileManager.getInstance().addVideo(recordFile);
            // A second thumbnail refresh, without the flash, is posted one second later. The
            // immediate call below shows the flash.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    displayImage(false);
                }
            }, 1000);

            displayImage(true);
            stopVideoTimer();

            imgGallery.setEnabled(true);
            btnSwitchCamera.setEnabled(true);

            ContentValues values = new ContentValues();

            values.put(MediaStore.Video.Media.TITLE, getString(R.string.app_name));
            values.put(MediaStore.Video.Media.DESCRIPTION, getString(R.string.app_name));
            values.put(MediaStore.Video.Media.DATE_TAKEN, System.currentTimeMillis());
            // The bucket id is the hashCode of the lower-cased full file path.
            values.put(MediaStore.Video.Media.BUCKET_ID, recordFile.toString().toLowerCase(Locale.US).hashCode());
            values.put(MediaStore.Video.Media.BUCKET_DISPLAY_NAME, recordFile.getName().toLowerCase(Locale.US));
            values.put(MediaStore.Video.Media.DATA, recordFile.getAbsolutePath());

            addToGallery(recordFile, values);
        }
    }

    private void toggleRecording() {
        if (isRecording) {
            stopRecording();
        } else {
            startRecording();
        }
    }

    private void takePicture() {

        // Saves the filtered frame, including zoom and grayscale. The file name is the current
        // time in milliseconds plus .jpg, and the folder name and screenDegree are passed along.
        mGPUImageView.saveToPictures(getString(R.string.folder_name), System.currentTimeMillis() + ".jpg", screenDegree, new GPUImageView.OnPictureSavedListener() {
            @Override
            public void onPictureSaved(File file) {

                // In the save callback, the photo is added to the FileManager list, the thumbnail
                // is refreshed with a flash, and the file is registered with MediaStore.
                FileManager.getInstance().addPhoto(file);

                displayImage(true);

                ContentValues values = new ContentValues();

                values.put(MediaStore.Images.Media.TITLE, getString(R.string.app_name));
                values.put(MediaStore.Images.Media.DESCRIPTION, getString(R.string.app_name));
                values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
                values.put(MediaStore.Images.Media.BUCKET_ID, file.toString().toLowerCase(Locale.US).hashCode());
                values.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, file.getName().toLowerCase(Locale.US));
                values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());

                addToGallery(file, values);
            }
        });
    }

    /**
     * Tries a direct MediaStore insert first, into the images or the videos table by the file's
     * kind. The media scanner is used only when the insert throws.
     */
    private void addToGallery(File file, ContentValues values) {

        // Only an exception from insert clears this flag; the returned Uri is not examined.
        boolean inserted = true;

        try {
            getContentResolver().insert(FileManager.isPhoto(file) ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI : MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        } catch (Exception e1) {
            inserted = false;
        }

        // fall back to the media scanner if the insert failed
        if (!inserted) {
            try {
                // The completion listener is empty; the scan only makes the file visible to other
                // apps.
                MediaScannerConnection.scanFile(this, new String[]{file.getAbsolutePath()}, null,
                        new MediaScannerConnection.OnScanCompletedListener() {
                            @Override
                            public void onScanCompleted(String path, Uri uri) {
                            }
                        });
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }

    private File getOutputMediaFile(int type, int count) {
        // To be safe, you should check that the SDCard is mounted
        // using Environment.getExternalStorageState() before doing this.
        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), getString(R.string.folder_name));

        // This location works best if you want the created images to be shared
        // between applications and persist after your app has been uninstalled.

        // Create the storage directory if it does not exist
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                Log.d("MyCameraApp", "failed to create directory");
                return null;
            }
        }

        // Create a media file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        if (count != 0) {
            // A non-zero count is appended to the seconds-precision stamp, so count 2 turns
            // "..._HHmmss" into "..._HHmmss2".
            timeStamp = timeStamp + count;
        }
        File mediaFile;
        if (type == MEDIA_TYPE_IMAGE) {
            mediaFile = new File(mediaStorageDir.getPath() + File.separator + "IMG_" + timeStamp + ".jpg");
        } else if (type == MEDIA_TYPE_VIDEO) {
            mediaFile = new File(mediaStorageDir.getPath() + File.separator + "VID_" + timeStamp + ".mp4");
        } else {
            // Unknown types return null, as does a failed directory creation; startRecording shows
            // a toast for either.
            return null;
        }

        return mediaFile;
    }


    /**
     * Left empty: the exposure bar gets its own anonymous listener in onCreate instead.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    /**
     * Requested total magnification, from 1 to TOTAL_ZOOM, persisted across launches. updateZoom
     * splits it between the camera's zoom and the GPU scale.
     */
    private float currentZoom = 1;

    public void zoomIn(float step) {

        // For example, a 120 px drag from 2.0 gives 3.2. Values past either limit are clamped.
        currentZoom = currentZoom + step / 100;

        if (currentZoom > TOTAL_ZOOM) {
            currentZoom = TOTAL_ZOOM;
        } else if (currentZoom < 1) {
            currentZoom = 1;
        }

        // Preset so that, if the camera lacks zoom or reading its parameters throws, updateZoom
        // leaves all of the magnification to the GPU scale.
        currentScale = currentZoom;

        updateZoom();

    }

    private void updateZoom() {
        try {
            final Camera.Parameters params = getCamera().getParameters();
            if (params.isZoomSupported()) {

                List<Integer> zoomRatios = params.getZoomRatios();

                // An empty or missing ratio list is treated as a single 1.0x ratio.
                if (zoomRatios == null || zoomRatios.size() == 0) {
                    zoomRatios = new ArrayList<>();
                    zoomRatios.add(100);
                }

                // Picks the camera step at or below the request. Camera zoom ratios are in
                // hundredths, so 150 means 1.5x.
                int currentZoomIndex = getCurrentZoomIndex(zoomRatios);
                int lastZoomIndex = params.getZoom();

                // The camera is told only when the step changes, which avoids a setParameters call
                // on every drag event.
                if (lastZoomIndex != currentZoomIndex) {
                    params.setZoom(currentZoomIndex);
                    getCamera().setParameters(params);
                }

                // Below the last step the camera ratio is used alone. With ratios up to 400 and a
                // request of 1.7, the camera sits at 1.5x and the scale is 1. At the last step the
                // GPU makes up the rest: a request of 10 gives a scale of 10 / 4.0 = 2.5.
                if (currentZoomIndex < zoomRatios.size() - 1) {

                    //we are within zoom ratio bounds

                    currentScale = 1;
                } else {

                    float camZoom = zoomRatios.get(currentZoomIndex) / 100f;
                    currentScale = currentZoom / camZoom;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The 4x4 matrix starts as identity and is scaled equally on every axis before it goes to
        // the transform filter.
        float[] mat = new float[16];

        android.opengl.Matrix.setIdentityM(mat, 0);
        android.opengl.Matrix.scaleM(mat, 0, currentScale, currentScale, currentScale);

        scaleFilter.setTransform3D(mat);


        // Shows the requested zoom to three decimals, however it is split between camera and GPU.
        txtZoom.setText(String.format(Locale.US, "%.3f", currentZoom));
    }

    /**
     * Returns the first i whose pair ratio[i]..ratio[i+1] holds currentZoom, or the last index if
     * none does. With a single ratio the loop does not run and 0 is returned, which is also the
     * last index.
     */
    private int getCurrentZoomIndex(List<Integer> zoomRatios) {
        int currentZoomIndex = 0;
        for (int i = 0; i < zoomRatios.size() - 1; i++) {
            double lowerLevel = zoomRatios.get(i) / 100.0;
            double higherLevel = zoomRatios.get(i + 1) / 100.0;

            if (lowerLevel <= currentZoom && currentZoom <= higherLevel) {
                currentZoomIndex = i;
                break;
            } else {
                currentZoomIndex = zoomRatios.size() - 1;
            }
        }
        return currentZoomIndex;
    }

    private Camera getCamera() {
        return cameraLoader.getCamera();
    }

    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {

        // Acceleration along x, y and z in m/s², as the accelerometer reports it.
        float x = sensorEvent.values[0];
        float y = sensorEvent.values[1];
        float z = sensorEvent.values[2];

        if (!mInitialized) {
            mLastX = x;
            mLastY = y;
            mLastZ = z;

            mInitialized = true;

        }

        float deltaX = Math.abs(mLastX - x);
        float deltaY = Math.abs(mLastY - y);
        float deltaZ = Math.abs(mLastZ - z);

        if (autoFocusEnabled) {
            // A change above 0.5 on any axis between two consecutive events counts as movement and
            // restarts the one-second wait before focusing.
            if (deltaX > 0.5d || deltaY > 0.5d || deltaZ > 0.5d) {
                needFocus();
            }
        }

        mLastX = x;
        mLastY = y;
        mLastZ = z;

    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {

    }

    /**
     * Starts autofocus timer
     */
    private void startTimer() {
        // A single timer at a time; onPause nulls it, so each resume makes a fresh one. It fires
        // at once and then every 500 ms.
        if (timer == null) {
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            long currentTime = new Date().getTime();
                            // Each check runs on the UI thread. For a movement at time t, the
                            // ticks at t+500 and t+1000 skip (not over 1000 ms), and the next tick
                            // focuses.
                            if (needFocus && currentTime - lastNeedFocus > 1000) {
                                autoFocus();
                            }
                        }
                    });
                }
            }, 0, 500);
        }
    }

    private void stopTimer() {
        if (timer != null) {
            // A cancelled Timer cannot be rescheduled, so the field is cleared for startTimer to
            // build a new one.
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Called on movement and after tap-to-focus. Each call moves the one-second wait forward.
     */
    private void needFocus() {
        needFocus = true;
        lastNeedFocus = new Date().getTime();
    }

    private void autoFocus() {

        if (getCamera() == null) return;

        try {

            String focusMode = getCamera().getParameters().getFocusMode();

            // Only auto and macro modes start a focus pass. In other modes needFocus stays set,
            // and the timer keeps checking every 500 ms.
            if (focusMode.equals(Camera.Parameters.FOCUS_MODE_AUTO) || focusMode.equals(Camera.Parameters.FOCUS_MODE_MACRO)) {
                getCamera().autoFocus(new Camera.AutoFocusCallback() {
                    @Override
                    public void onAutoFocus(boolean success, Camera camera) {

                        // The indicator shows success or failure, and the hide is posted one
                        // second later.
                        imgFocus.setImageResource(success ? R.drawable.focus_succeed : R.drawable.focus_failed);
                        focusHandler.postDelayed(focusRunnable, 1000);
                    }
                });

                // Cleared as soon as the pass starts, without waiting for the callback.
                needFocus = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void touchFocus(Rect touchRect, final Point touchPoint) {

        if (getCamera() == null) return;

        try {

            // Cancels any pending hide from an earlier result before the neutral indicator is
            // shown.
            focusHandler.removeCallbacks(focusRunnable);
            imgFocus.setImageResource(R.drawable.focus);

            Camera.Parameters cameraParameters = getCamera().getParameters();

            if (cameraParameters.getMaxNumFocusAreas() != 0) {

                // map view coordinates to the camera's -1000..1000 area space
                Rect focusRect = new Rect();
                // Maps view pixels to the camera's -1000..1000 area space with integer math. In a
                // 1080 px wide view, x 540 maps to 0 and x 1080 maps to 1000. A touch near an edge
                // reaches past that space, so the area is cut to it.
                focusRect.set(touchRect.left * 2000 / mGPUImageView.getWidth() - 1000, touchRect.top * 2000 / mGPUImageView.getHeight() - 1000, touchRect.right * 2000 / mGPUImageView.getWidth() - 1000, touchRect.bottom * 2000 / mGPUImageView.getHeight() - 1000);
                focusRect.intersect(-1000, -1000, 1000, 1000);

                ArrayList<Camera.Area> focusList = new ArrayList<>();
                // 1000 is the highest weight a Camera.Area allows.
                Camera.Area focusArea = new Camera.Area(focusRect, 1000);
                focusList.add(focusArea);

                // Switching to auto mode also lets the timer's autoFocus call run, which happens
                // once needFocus below has waited its second.
                cameraParameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                cameraParameters.setFocusAreas(focusList);

                getCamera().setParameters(cameraParameters);


                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

                // Margins centre the indicator on the raw touch point within the root layout.
                layoutParams.setMargins(touchPoint.x - imgFocus.getWidth() / 2, touchPoint.y - imgFocus.getHeight() / 2, 0, 0);
                imgFocus.setVisibility(View.VISIBLE);
                imgFocus.setLayoutParams(layoutParams);
            }

        } catch (Exception e) {
            e.printStackTrace();
            // On failure the failed image is shown and hidden one second later.
            imgFocus.setImageResource(R.drawable.focus_failed);
            focusHandler.postDelayed(focusRunnable, 1000);
        }

        // Runs even when focus areas are unsupported or an error was caught, so the timer still
        // tries a focus pass.
        needFocus();

    }

    public void initScreenSize() {
        DisplayMetrics metrics = new DisplayMetrics();
        // Size in the orientation at onCreate time, read once.
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;

    }

    private boolean checkPermissionsForCapture() {

        boolean hasStoragePermissions =
                ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        // Requests storage with code 100 and returns false, so capture waits for the result
        // handler to retry.
        if (!hasStoragePermissions) {

            //request permissions
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CAMERA_PERMISSIONS);

            return false;
        } else {
            return true;
        }

    }

    private boolean checkPermissionsForRecord() {

        boolean hasStoragePermissions =
                ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;

        boolean hasRecordPermissions =
                ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
        // Storage and audio are requested together if either is missing, under code 200.
        if (!hasStoragePermissions || !hasRecordPermissions) {

            //request permissions
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO},
                    REQUEST_STORAGE_RECORD_PERMISSIONS);

            return false;
        } else {
            return true;
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // ok turns false if any non-location permission was denied. A cancelled dialog delivers
        // empty arrays, so the loop does not run and ok stays true.
        boolean ok = true;
        for (int i = 0; i < grantResults.length; i++) {

            int grantResult = grantResults[i];
            String permission = permissions[i];

            // Location results are skipped, so a location denial bundled in the same result does
            // not block a capture or recording retry.
            if (permission.equals(Manifest.permission.ACCESS_COARSE_LOCATION) ||
                    permission.equals(Manifest.permission.ACCESS_FINE_LOCATION)) continue;

            if (grantResult != PackageManager.PERMISSION_GRANTED) {
                ok = false;
                break;
            }
        }

        switch (requestCode) {

            case REQUEST_CAMERA_PERMISSIONS:

                if (ok) {
                    // Retried after one second, only if the GPU view exists. capture checks
                    // permission again before doing anything.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (mGPUImageView != null) {
                                capture();

                            }
                        }
                    }, 1000);
                } else {
                    // The info panel explains the denial. Its button, btnTurnOn_Click, opens the
                    // app's settings.
                    txtInfo.setText(getString(R.string.capture_permission));
                    layInfo.setVisibility(View.VISIBLE);
                }
                break;

            case REQUEST_STORAGE_RECORD_PERMISSIONS:

                if (ok) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (mGPUImageView != null) {
                                toggleRecording();

                            }
                        }
                    }, 1000);
                } else {
                    txtInfo.setText(getString(R.string.record_permission));
                    layInfo.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    public void btnTurnOn_Click(View view) {
        layInfo.setVisibility(View.GONE);

        // Opens this app's system details page, where the user can grant the permissions.
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        startActivity(intent);


    }

    @Override
    public void onBackPressed() {
        // Back first closes the info panel, and only then leaves the activity.
        if (layInfo.getVisibility() == View.VISIBLE) {
            layInfo.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }



    @Override
    public void onLocationChanged(Location location) {

        // A fix shows the panel and writes both coordinates from the Utilities converters.
        if (location != null) {
            locationLayout.setVisibility(View.VISIBLE);
            latTextView.setText("LAT: " + Utilities.convertLatitudeToDMS(location.getLatitude()));
            lonTextView.setText("LON: " + Utilities.convertLongitudeToDMS(location.getLongitude()));
        }

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        // Any provider's status drives the one shared panel, so one provider becoming unavailable
        // hides it even while the other still reports.
        if (LocationProvider.AVAILABLE == status) {
            locationLayout.setVisibility(View.VISIBLE);
        } else {
            locationLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onProviderEnabled(String provider) {
        // Shows the panel for whichever provider is enabled; disabling either one hides it.
        locationLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onProviderDisabled(String provider) {
        locationLayout.setVisibility(View.GONE);
    }
}
