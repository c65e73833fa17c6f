/*
 * Runs a camera-driven face capture screen. onCreate picks a camera, adds the camera and UI
 * fragments, and builds an ApiClient; once onCameraPermission is granted, startNewSession sets up
 * the FaceDetector session, the oval overlay and, when enabled, a video encoder. While frameDone
 * is false, onFrame passes frames to the detector. Detector callbacks then drive the hint text,
 * the sector display and the animations, and the animationRunning flag, cleared by
 * AnimationEndListener, keeps a running hint animation from being replaced. Completion, back press
 * or close reset or release the detector and end through onCaptureFinished.
 */
package com.ralnevio.facesdk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.RectF;
import android.hardware.Camera;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import callbacks.FaceCaptureCallback;

import camera.CameraActivity;
import camera.CameraFragment;
import camera.CameraListener;

import codes.CameraErrorCode;
import codes.FaceCaptureErrorCode;

import com.ralnevio.facesdk.animation.AnimationSurfaceView;
import com.ralnevio.facesdk.view.FaceAreaView;

import configs.BaseConfiguration;

import core.ApiClient;
import core.Detector;
import core.DeviceParams;
import core.FaceDetector;
import core.FaceMessage;
import core.FaceQuality;
import core.FaceStatus;
import core.ProcessingStage;
import core.ScreenRegion;
import core.Session;
import core.SessionDescriptor;

import errors.FaceCaptureError;

import java.io.File;
import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.HashMap;

import listeners.ServiceCallback;
import listeners.SessionCallback;

import logging.Logger;

import res.Dimens;
import res.Ids;
import res.Layouts;
import res.Strings;

import results.FaceCaptureResponse;

import ui.BaseUiFragment;
import ui.DefaultUiFragment;

import video.VideoEncoder;

/**
 * Activity with video capture and basic UI.
 */
public abstract class BaseCaptureActivity<T extends BaseConfiguration> extends CameraActivity
        implements CameraListener, BaseUiFragment.Listener,
        FaceDetector.Listener {
    
    /**
     * Moved vertically in startNewSession so the face ovals sit near the top margin.
     */
    protected View overlayView;
    
    /**
     * Recolored by setLight to match the oval view's overlay color when the screen serves as the
     * light.
     */
    protected View backgroundView;
    
    /**
     * -1 means no camera is chosen yet; onCreate then takes the first front-facing camera, and
     * onSwapCamera steps the id downward with wrap-around.
     */
    protected int cameraId = -1;
    
    protected int cameraCount;
    
    protected int detectorState = 0;
    
    /**
     * Sector number reported with an encoded video, read when encoding starts.
     */
    protected int sector = 1;
    
    /**
     * While true, onFrame drops frames before they reach the detector. It starts true, so nothing
     * is processed until a granted onCameraPermission clears it; resetCapture and onSwapCamera set
     * it again.
     */
    protected boolean frameDone = true;
    
    /**
     * Counts frames dropped while frameDone is true, so that only the first five are logged;
     * onFrame zeroes it once a frame gets through.
     */
    protected int ignoredFrames = 0;
    
    /**
     * Window brightness saved in onResume and restored in onPause; setLight also passes it to the
     * UI fragment.
     */
    protected float originalBrightness;
    
    /**
     * Set only when the camera has no flash and the screen serves as the light; isReadyToCapture
     * reads it.
     */
    protected boolean lightOn;
    
    /**
     * Main-thread handler; onDestroy removes every callback and message posted to it.
     */
    protected Handler mainHandler = new Handler(Looper.getMainLooper());
    
    protected Detector detectorModule;
    
    protected Session session;
    
    protected boolean finishRequested;
    
    protected T configuration;
    
    /**
     * Last target sector from the detector; ordinal 7 in onFaceMessage animates this sector.
     */
    private int targetSector;
    
    protected FaceAreaView faceAreaView;
    
    private AnimationSurfaceView animationView;
    
    /**
     * Package-private so that AnimationEndListener can clear it; while it is true, onFaceMessage
     * leaves the status text and the animations untouched.
     */
    boolean animationRunning;
    
    /**
     * Maps a session id to the path of an encoded video that onVideoEncoded held back.
     */
    protected HashMap<String, String> pendingVideos;
    private View hintView;
    private ApiClient apiClient;
    
    /**
     * Close-button handler on the permission error layout, routed to closeCapture.
     */
    private void onCloseClicked(View view) {
        closeCapture();
    }
    
    /**
     * Receives the session id and sector captured when encoding started. Example: with video
     * disabled and no entry for the session, the path is stored in pendingVideos; with video
     * enabled it uploads at once through sendLivenessVideo.
     */
    private void onVideoEncoded(String sessionId, int sector, int format, String video) {
        Logger.log("Encoding finished, output file: " + video);
        String queuedVideo = pendingVideos.get(sessionId);
        // Queue the video unless it can be sent now
        if (!isVideoEnabled() && (queuedVideo == null || !queuedVideo.equals(sessionId))) {
            Logger.log("Put video to queue");
            pendingVideos.put(sessionId, video);
        } else {
            sendLivenessVideo(video, sector);
        }
    }
    
    BaseUiFragment uiFragment;
    
    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.log("onCreate in parent activity");
        super.onCreate(savedInstanceState);
        // The SDK gets only a weak reference, so it can reach this screen without keeping it
        // alive.
        FaceSdk.getInstance().captureScreen = new WeakReference<>(this);
        pendingVideos = new HashMap<>();
        
        // setForceDarkAllowed exists only from API 29, hence the version check; false stops the
        // system from darkening this window's views automatically.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
            getWindow().getDecorView().getRootView().setForceDarkAllowed(false);
        
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(Layouts.activityCapture);
        Intent intent = getIntent();
        if (intent != null) {
            // A missing extra defaults to true, so an intent without it goes on. The early return
            // skips the rest of setup and leaves only the permission error layout visible.
            boolean permission = intent.getBooleanExtra("PermissionGranted", true);
            if (!permission) {
                showPermissionError(CameraErrorCode.CAMERA_NO_PERMISSION);
                return;
            }
            boolean anyCameraAvailable = intent.getBooleanExtra("AnyCameraAvailable", true);
            if (!anyCameraAvailable) {
                showPermissionError(CameraErrorCode.CAMERA_NOT_AVAILABLE);
                return;
            }
            // Without a configuration, cameraId stays -1 and the front-camera search below runs.
            configuration = intent.getParcelableExtra("configuration");
            if (configuration != null) {
                cameraId = configuration.getCameraId();
            }
        }
        cameraCount = Camera.getNumberOfCameras();
        // Takes the first front-facing camera; if none exists, cameraId stays -1 and is passed on
        // as it is.
        if (cameraId == -1) {
            for (int i = 0; i < cameraCount; i++) {
                Camera.CameraInfo info = new Camera.CameraInfo();
                Camera.getCameraInfo(i, info);
                if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    cameraId = i;
                    break;
                }
            }
        }
        
        faceAreaView = findViewById(Ids.faceAreaView);
        faceAreaView.setBackgroundOverlayTransparent(false);
        
        FragmentManager fm = getSupportFragmentManager();
        // Fragments are looked up by tag first, so any the fragment manager restored after
        // recreation are reused instead of added twice.
        cameraFragment = (CameraFragment) fm.findFragmentByTag("cameraFragmentTag");
        uiFragment = (BaseUiFragment) fm.findFragmentByTag("uiTag");
        
        if (cameraFragment == null) {
            cameraFragment = new CameraFragment();
            DeviceParams.cameraId = cameraId;
    
            Bundle bundle = new Bundle();
            bundle.putInt("cameraID", cameraId);
            cameraFragment.setArguments(bundle);
            
            fm.beginTransaction()
                    .add(Ids.cameraContainer, cameraFragment, "cameraFragmentTag")
                    .commit();
        }
        
        if (uiFragment == null) {
            if (configuration != null && configuration.getUiFragmentClass() != null) {
                try {
                    // The configured class needs a public no-argument constructor; any reflection
                    // failure is logged, and the code below falls back to DefaultUiFragment.
                    uiFragment = configuration.getUiFragmentClass().getConstructor().newInstance();
                } catch (NoSuchMethodException | IllegalAccessException | InstantiationException | InvocationTargetException e) {
                    Logger.error(e);
                }
            }
            
            if (uiFragment == null) {
                uiFragment = new DefaultUiFragment();
            }
            
            Bundle bundle = new Bundle();
            // The help text animation stays on unless a configuration turns it off.
            bundle.putBoolean("showHelpTextAnimation", configuration == null || configuration.isHelpTextAnimationEnabled());
            uiFragment.setArguments(bundle);
            
            fm.beginTransaction()
                    .add(Ids.uiContainer, uiFragment, "uiTag")
                    .commit();
        }
        
        detectorModule = new FaceDetector(getApplicationContext(), this);
        
        captureState = 0;
        cameraFragment.setAutoFocus(true);
        // Requests a 1280x720 preview with three frame buffers and autofocus on.
        cameraFragment.setPreviewSize(1280, 720);
        cameraFragment.setBufferCount(3);
        
        overlayView = findViewById(Ids.overlayLayout);
        backgroundView = findViewById(Ids.backgroundView);
        
        TextView errorTextView = findViewById(Ids.errorText);
        hintView = findViewById(Ids.hintView);
        if (configuration != null && !configuration.isHintVisible()) {
            hintView.setVisibility(View.GONE);
        }
        
        animationView = findViewById(Ids.animationView);
        animationView.setZOrderOnTop(true);
        
        // Whenever an intent exists it overrides the SDK's URL; if the intent has no serviceUrl
        // extra, getStringExtra returns null and the fixed default below is used.
        // FaceSdk.getServiceUrl reports that same default as unset.
        String serviceUrl = FaceSdk.getInstance().serviceUrl;
        if (intent != null) {
            serviceUrl = intent.getStringExtra("serviceUrl");
        }
        if (serviceUrl == null) {
            serviceUrl = "https://faceapi.example";
        }
        
        ApiClient.Builder builder = new ApiClient.Builder(serviceUrl);
        // FaceSdk keeps these callbacks weakly; get() yields null once a listener has been
        // collected, and that null goes to the builder.
        WeakReference<ServiceCallback> cb = FaceSdk.getInstance().callback;
        if (cb != null) {
            builder.setServiceCallback(cb.get());
        }
        WeakReference<SessionCallback> scb = FaceSdk.getInstance().sessionCallback;
        if (scb != null) {
            builder.setSessionCallback(scb.get());
        }
        apiClient = builder.build();
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops every pending runnable so that none runs against a destroyed activity.
        mainHandler.removeCallbacksAndMessages(null);
        
        if (detectorModule != null) {
            detectorModule.release();
        }
    }
    
    @Override
    protected void onPause() {
        Logger.log("onPause in base activity");
        super.onPause();
        
        if (animationView != null)
            animationView.stop();
        
        // Restores the brightness saved in onResume, undoing any change made for the screen light.
        WindowManager.LayoutParams layout = getWindow().getAttributes();
        layout.screenBrightness = originalBrightness;
        getWindow().setAttributes(layout);
    }
    
    @Override
    protected void onResume() {
        Logger.log("onResume in base activity");
        // finish() sets finishRequested, so coming back to an activity that asked to finish closes
        // it again.
        super.onResume();
        if (finishRequested)
            finish();
        else {
            Logger.log("screen brightness");
            originalBrightness = getWindow().getAttributes().screenBrightness;
        }
    }
    
    /**
     * Tag sent with each frame to the detector in onFrame.
     */
    protected abstract String getSessionTag();
    
    /**
     * Video session id sent with each uploaded video.
     */
    protected abstract String getVideoSessionId();
    
    @Override
    public void onCameraPermission(boolean granted) {
        // Once the camera runs, a session starts, recorded where video is enabled, and frames go
        // to the detector.
        if (granted) {
            // videoEncoderReady must be set before startNewSession, which returns before creating
            // an encoder when it is false. frameDone is cleared last, once the session exists, so
            // onFrame then starts feeding the detector.
            session = new Session();
            videoEncoderReady = isVideoEnabled();
            startNewSession();
            frameDone = false;
        }
        if (!granted) {
            // A refusal reports CAMERA_NO_PERMISSION to the capture callback and finishes; the
            // button setup below still runs.
            finishWithResult(new FaceCaptureResponse.Builder()
                    .setError(new FaceCaptureError(FaceCaptureErrorCode.CAMERA_NO_PERMISSION))
                    .build());
            
            detectorModule.release();
            
            uiFragment.setStatusText(getString(Strings.errorNoCameraPermission));
        }
        
        // A back camera without flash hides the light button entirely; the front camera keeps its
        // space but leaves it invisible; any other case follows the configuration.
        if (cameraFragment.getCameraFacing() == Camera.CameraInfo.CAMERA_FACING_BACK && !cameraFragment.hasFlash()) {
            uiFragment.setLightButtonVisibility(View.GONE);
        } else if (cameraFragment.getCameraFacing() == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            uiFragment.setFrontCamera(true);
            uiFragment.setLightButtonVisibility(View.INVISIBLE);
        } else {
            uiFragment.setLightButtonVisibility(configuration == null || configuration.isLightButtonVisible() ? View.VISIBLE : View.INVISIBLE);
        }
        uiFragment.setSwapButtonVisibility(configuration != null && configuration.isSwapButtonVisible() ? View.VISIBLE : View.INVISIBLE);
        uiFragment.setOvalRect(faceAreaView.getOvalRectF());
    }
    
    @Override
    public void onFaceCaptured(byte[] photo, String sessionId) {
        // Stops frame processing before onCaptureFinished so no further frames reach the detector.
        resetCapture();
        onCaptureFinished();
    }
    
    protected void resetCapture() {
        // Setting frameDone makes onFrame drop later frames; setting videoEncoderReady false keeps
        // a later startNewSession from creating an encoder.
        frameDone = true;
        detectorModule.reset();
        videoEncoderReady = false;
    }
    
    @Override
    public void onBackPressed() {
        // Ends with resultCode 1, the same code closeCapture sets, after the SDK capture and the
        // detector are released.
        FaceSdk.getInstance().releaseCapture(this);
        if (detectorModule != null) {
            detectorModule.release();
        }
        resultCode = 1;
        onCaptureFinished();
    }
    
    @Override
    public void onLightChanged(boolean lightState) {
        setLight(lightState);
    }
    
    @Override
    public void onSwapCamera() {
        Logger.log("Click on swap button in parent activity");
        // The new camera starts with the light off and without front-camera mode, and frameDone
        // pauses detection during the switch.
        uiFragment.setFrontCamera(false);
        setLight(false);
        
        // Cycles downward with wrap-around: with 2 cameras, 1 goes to 0, and 0 goes to -1 and then
        // to 1.
        cameraId--;
        
        if (cameraId < 0) {
            cameraId = cameraCount - 1;
        }
        
        frameDone = true;
        
        cameraFragment.switchCamera(cameraId);
    }
    
    /**
     * With a flash, the torch is toggled. Otherwise the screen acts as the light: the oval view's
     * light state changes and the background takes its overlay color.
     */
    private void setLight(boolean lightState) {
        if (cameraFragment.hasFlash()) {
            cameraFragment.setFlashEnabled(lightState);
        } else {
            lightOn = lightState;
            
            uiFragment.setScreenBrightness(originalBrightness);
            faceAreaView.setLightState(lightState);
            backgroundView.setBackgroundColor(faceAreaView.getOverlayColor());
        }
    }

    protected void showPermissionError(CameraErrorCode error) {
        // Shows the error layout and wires its close button to closeCapture.
        View permissionError = findViewById(Ids.permissionErrorLayout);
        permissionError.setVisibility(View.VISIBLE);
        permissionError.findViewById(Ids.closeButton).setOnClickListener(this::onCloseClicked);
    }
    
    @Override
    public void onFaceDetected(String sessionId, byte[] photo, String template) {
        Logger.log("Face detection completed");
        // Stops the animation and clears hold-still before the reset, then hides the camera and UI
        // containers in favor of the result container.
        animationView.stop();
        
        faceAreaView.setFaceHoldStill(false);
        
        resetCapture();
        showResultView();
        
        onCaptureFinished();
    }
    
    /**
     * Decides whether startNewSession may create an encoder and whether finished videos upload at
     * once or are queued.
     */
    protected abstract boolean isVideoEnabled();

    protected void showResultView() {
        findViewById(Ids.uiContainer).setVisibility(View.INVISIBLE);
        findViewById(Ids.cameraContainer).
                setVisibility(View.INVISIBLE);
        findViewById(Ids.resultContainer).setVisibility(View.VISIBLE);
    
    }

    @Override
    public boolean isReadyToCapture() {
        // Ready when either light source is on: the screen light or the camera flash.
        return lightOn || cameraFragment.isFlashOn();
    }

    protected void finishWithResult(FaceCaptureResponse result) {
        Logger.log("Notify client and finish activity");
        
        FaceSdkBase sdk = FaceSdk.getInstance();
        FaceCaptureCallback callback = sdk.captureCallback;
        
        // The callback is cleared right after it is used, so a second call here finds none;
        // setting detecting false lets FaceSdk start a new capture.
        if (callback != null) {
            callback.onResult(result);
        }
        
        sdk.captureCallback = null;
        sdk.detecting = false;
        
        finish();
    }

    protected void stopVideo() {
        animationView.stop();
    }
    
    public void onTargetSectorChanged(int t) {
        // A new target clears sector progress and the sector animation before the new target is
        // drawn.
        faceAreaView.resetSectors();
        animationView.reset();
        Logger.log("Target sector changed from " + targetSector + " to " + t);
        targetSector = t;
        faceAreaView.setTargetSector(targetSector);
    }
    
    public void onFaceMessage(FaceMessage msg,
                              FaceQuality qualityProps,
                              float progress,
                              int sectorsCount,
                              FaceStatus.Result.Check.State status,
                              RectF rect,
                              ProcessingStage stage) {
        // While a hint animation runs, text and animation changes are skipped, but quality,
        // progress and sector count below are still updated.
        if (!animationRunning) {
            // Stays empty for a null message or an ordinal with no hint, which clears the status
            // text.
            String statusText = "";
            if (msg != null) {
                int animationSector = 0;
                boolean sphere = false;
                // The message ordinal selects the hint text
                switch (msg.ordinal()) {
                    case 1:
                        statusText = getString(Strings.hintCenterFace);
                        break;
                    case 2:
                        statusText = getString(Strings.hintSector);
                        // Ordinal 2 animates the current sector count as a sphere; ordinal 7
                        // animates the target sector instead.
                        animationSector = sectorsCount;
                        sphere = true;
                        break;
                    case 3:
                        statusText = getString(Strings.hintMoveBack);
                        break;
                    case 4:
                        statusText = getString(Strings.hintMoveCloser);
                        break;
                    case 5:
                        statusText = getString(Strings.hintBright);
                        break;
                    case 6:
                        statusText = getString(Strings.hintDark);
                        break;
                    case 7:
                        statusText = getString(Strings.hintTargetSector);
                        animationSector = targetSector;
                        break;
                    default:
                        break;
                }
                
                // The message ordinal selects the animation
                switch (msg.ordinal()) {
                    case 1:
                        // The hint animation needs a face rectangle and the normal processing
                        // stage; its return value sets animationRunning until AnimationEndListener
                        // clears it.
                        if (rect != null && stage == ProcessingStage.eFL_ProcessingStage_Normal) {
                            animationRunning = faceAreaView.startHintAnimation(rect, msg, new AnimationEndListener(this));
                        }
                        break;
                    case 2:
                    case 7:
                        faceAreaView.showSectors();
                        animationView.startAnimation(animationSector, sphere);
                        break;
                    case 3:
                    case 4:
                        // The move-back and move-closer hints animate only in the normal stage.
                        if (stage == ProcessingStage.eFL_ProcessingStage_Normal) {
                            animationRunning = faceAreaView.startHintAnimation(rect, msg, new AnimationEndListener(this));
                        }
                        break;
                    default:
                        // Every other ordinal, including 0, 5 and 6, resets the sector display,
                        // and the hold-still cue shows only for the HoldStill message.
                        if (msg == FaceMessage.eFL_Message_HoldStill) {
                            faceAreaView.showHoldStill();
                        } else {
                            faceAreaView.hideHoldStill();
                        }
                        faceAreaView.resetSectors();
                        animationView.reset();
                        break;
                }
            }
            uiFragment.setStatusText(statusText);
        }
        
        uiFragment.setQuality(qualityProps);
        faceAreaView.setProgress(progress);
        faceAreaView.setCurrSector(sectorsCount);
    }
    
    protected void startNewSession() {
        Logger.log("Called start new session");
        // Starts the detector session with frame size, orientation, a front-facing flag, screen
        // brightness, battery percentage and field of view. The cast requires detectorModule to be
        // the FaceDetector that onCreate creates.
        SessionDescriptor des = ((FaceDetector) detectorModule).startSession(
                session,
                cameraFragment.getFrameWidth(),
                cameraFragment.getFrameHeight(),
                cameraFragment.getOrientation(),
                cameraFragment.getCameraFacing() == Camera.CameraInfo.CAMERA_FACING_FRONT,
                DeviceParams.getScreenBrightness(getApplicationContext()),
                ((BatteryManager) getApplicationContext().getSystemService(Context.BATTERY_SERVICE))
                        .getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY),
                cameraFragment.getHorizontalFov(),
                cameraFragment.getVerticalFov(), null);
        
        // Scale factors from frame to view pixels: a 1080x1920 view over a 720x1280 frame gives
        // 1.5 for both.
        float scale = (float) cameraFragment.getViewWidth() / cameraFragment.getFrameWidth();
        float scaleH = (float) cameraFragment.getViewHeight() / cameraFragment.getFrameHeight();
        
        faceAreaView.setScreens(des.screens, scaleH, scale,
                cameraFragment.getViewHeight(),
                cameraFragment.getViewWidth());
        faceAreaView.setStage(ProcessingStage.eFL_ProcessingStage_Normal);
        
        // The descriptor must hold at least two screens. The animation view takes screen 1's
        // halfSize doubled, so halfSize (200, 250) gives a 400x500 view.
        ScreenRegion screen = des.screens.get(1);
        
        ViewGroup.LayoutParams animatorLP = animationView.getLayoutParams();
        animatorLP.height = screen.halfSize.y * 2;
        animatorLP.width = screen.halfSize.x * 2;
        
        animationView.setLayoutParams(animatorLP);
        animationView.setNumSectors(des.numSectors);
        
        RectF oval = FaceAreaView.computeOvalRect(faceAreaView, des.screens.get(0), scaleH, scale,
                cameraFragment.getViewHeight(),
                cameraFragment.getViewWidth());
        RectF secondOval = FaceAreaView.computeOvalRect(faceAreaView, des.screens.get(1), scaleH, scale,
                cameraFragment.getViewHeight(),
                cameraFragment.getViewWidth());
        
        // Centers the taller of the two ovals, then lifts it by the top margin: a 1600-pixel view,
        // a 1000-pixel oval and a 40-pixel margin give padding 260, so the overlay moves to y =
        // -260.
        float height = Math.max(oval.height(), secondOval.height());
        float verticalPadding = (faceAreaView.getHeight() - height) / 2;
        verticalPadding -= getResources().getDimension(Dimens.ovalTopMargin);
        overlayView.setY((float) -Math.floor(verticalPadding));

        faceAreaView.setupSectors(des.numSectors, des.sectorLayout);
        faceAreaView.setNumSectors(des.numSectors);
        faceAreaView.setRotation(cameraFragment.getOrientation() / 90);
        
        // Without video, session setup ends here and no encoder is created.
        if (!videoEncoderReady) {
            Logger.log("Video encoder is not initialized");
            return;
        }
        
        // Encoder output goes to FaceVideo under the app's files directory.
        videoEncoder = new VideoEncoder(this, isVideoEnabled(), new File(getFilesDir(), "FaceVideo").getPath());
        prepareVideo();
        
        startVideoEncoding();
        
    }
    
    private void startVideoEncoding() {
        Logger.log("Start encoding video");
        
        // Sector and session id are copied when encoding starts, so the completion callback
        // reports those values even if the fields change before encoding ends.
        final int s = sector;
        final String sid = session != null ? session.id : null;
        videoEncoder.startEncoding((format, video) -> onVideoEncoded(sid, s, format, video));
    }

    protected void sendLivenessVideo(String video, int sector) {
        Logger.log("Send liveness video");
        File videoFile = new File(video);
        // A missing output file ends the call with no upload.
        if (!videoFile.exists())
            return;
        
        String sid = session != null ? session.id : null;
        String vsid = getVideoSessionId();
        // Video width and height come from the current encoder.
        apiClient.uploadVideo(videoFile, videoEncoder.getVideoWidth(), videoEncoder.getVideoHeight(), sid, vsid, sector);
    }
    
    @Override
    public void onSectorChanged(byte[] photo, int targetSector) {
        Logger.log("Processing state changed");
        // Unlike onTargetSectorChanged, this updates the target without resetting the sector
        // display or the animation.
        faceAreaView.setFaceHoldStill(false);
        
        this.targetSector = targetSector;
        faceAreaView.setTargetSector(targetSector);
    }
    
    @Override
    public void onFrame(byte[] frameData) {
        // Every frame is stored first, including frames dropped below.
        storeFrame(frameData);
        
        if (frameDone) {
            // Logs only the first five dropped frames in a row; the counter resets when a frame is
            // accepted.
            if (ignoredFrames++ < 5)
                Logger.log("onFrame: Preview frame when completed already, ignoring");
            return;
        }
        
        ignoredFrames = 0;
        
        // Frames that arrive while the detector is busy are dropped, not queued.
        if (detectorModule.isBusy())
            return;
        
        // A frame that fails to convert is skipped. An accepted frame is converted again from a
        // copy made with Arrays.copyOf, and that buffer goes to the detector with the subclass's
        // session tag.
        if (cameraFragment.convertFrame(frameData) == null)
            return;
        
        Logger.log("onFrame: put frame to Face Detector Module");
        ByteBuffer bb = cameraFragment.convertFrame(Arrays.copyOf(frameData, frameData.length));
        detectorModule.processFrame(getApplicationContext(), bb, getSessionTag());
    }
    
    @Override
    public void finish() {
        super.finish();
        // Set after super.finish() so that a later onResume finishes again.
        finishRequested = true;
    }
    
    @Override
    public void closeCapture() {
        Logger.log("Called click on close button in parent activity");
        // resultCode 1, as onBackPressed also sets.
        resultCode = 1;
        
        if (detectorModule != null) {
            detectorModule.release();
        }
        
        onCaptureFinished();
    }
}
