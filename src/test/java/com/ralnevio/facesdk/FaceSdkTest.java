/*
 * Robolectric tests of the SDK's public calls, run against a face service in a separate local
 * process. They cover initialization, the service URL, face detection, liveness checks, and the
 * face and liveness capture screens driven by generated camera frames. Each callback puts its
 * result on the shared results queue: a photo, an error code or a value. take reads from that
 * queue and waits up to 20 seconds, giving null on timeout. Before each test, setUp resets the SDK
 * instance and points it at the service. It also adds a back camera with torch and a front camera
 * without one, and grants camera permission.
 */
package com.ralnevio.facesdk;

import static com.ralnevio.facesdk.SdkExample.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.graphics.*;
import android.os.Looper;
import android.widget.TextView;

import callbacks.*;
import codes.*;
import core.*;
import inputs.LivenessCheckRequest;
import java.io.*;
import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.*;
import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import requests.DetectFacesRequest;

@RunWith(RobolectricTestRunner.class)
public class FaceSdkTest {

    /**
     * One service process serves every test in the class; it starts before the first test and is
     * destroyed after the last.
     */
    static Process service;
    static String serviceUrl;
    final Application app = RuntimeEnvironment.getApplication();
    final BlockingQueue<Object> results = new LinkedBlockingQueue<>();
    /**
     * On success the queue gets the photo bytes, on failure only the error code, so an assertion
     * can compare against either.
     */
    final FaceCaptureCallback faceCallback = r -> results.add(r.getError() == null ? r.getPhoto() : r.getError().getCode());
    final LivenessCallback livenessCallback = r -> results.add(r.getError() == null ? r.getPhoto() : r.getError().getCode());
    FaceSdk sdk;

    @BeforeClass
    public static void startService() throws Exception {
        // Runs the service with the JDK's java launcher in single-file source mode. Port 0 lets
        // the operating system choose a free port.
        service = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/FaceServiceStub.java", "0").start();
        // The greedy pattern drops everything up to the last space of the first printed line,
        // leaving the URL the service prints at its end.
        serviceUrl = new BufferedReader(new InputStreamReader(service.getInputStream())).readLine().replaceAll(".* ", "");
    }

    @AfterClass
    public static void stopService() {
        service.destroy();
    }

    @Before
    public void setUp() {
        FaceSdk.instance = null;
        sdk = FaceSdk.getInstance();
        sdk.setServiceUrl(serviceUrl);
        addCamera(0, 0, "off,torch");
        addCamera(1, 1, "off");
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
    }

    /**
     * A result that does not arrive gives null after 20 seconds, and the assertEquals that
     * compares it then fails.
     */
    Object take() throws Exception {
        return results.poll(20, TimeUnit.SECONDS);
    }

    void initialize() throws Exception {
        BlockingQueue<Boolean> done = new LinkedBlockingQueue<>();
        sdk.initialize(app, (ok, error) -> done.add(ok));
        // A null from the poll would be unboxed by assertTrue and throw NullPointerException, so a
        // timeout also fails the test.
        assertTrue(done.poll(20, TimeUnit.SECONDS));
    }

    BaseCaptureActivity<?> startFaceCapture() throws Exception {
        initialize();
        sdk.startFaceCapture(app, faceCallback);
        return open(FaceCaptureActivity.class);
    }

    @Test
    public void initializesOnceAndDeinitializes() throws Exception {
        // The null context is refused first. CoreLoader.loading, set only around the second call,
        // makes that call see an initialization already running. Both codes are queued in this
        // order before any real initialize.
        sdk.initialize(null, (ok, error) -> results.add(error.getCode()));
        CoreLoader.loading = true;
        sdk.initialize(app, (ok, error) -> results.add(error.getCode()));
        CoreLoader.loading = false;
        assertEquals(Arrays.asList(InitErrorCode.CONTEXT_IS_NULL, InitErrorCode.IN_PROGRESS_ALREADY), Arrays.asList(results.toArray()));
        // deinitialize returns false while nothing is initialized and true after a successful
        // initialize.
        assertFalse(sdk.deinitialize());
        initialize();
        assertTrue(sdk.deinitialize());
        assertFalse(sdk.isInitialized());
    }

    @Test
    public void keepsAValidServiceUrlAndHidesTheDefault() {
        // The trailing slash is dropped; an invalid URL, or one equal to the default endpoint,
        // reads back as null while getServiceEndpoint still gives the default.
        sdk.setServiceUrl("https://faces.test/api/");
        assertEquals("https://faces.test/api", sdk.getServiceUrl());
        sdk.setServiceUrl("not a url");
        assertNull(sdk.getServiceUrl());
        assertEquals("https://faceapi.example", sdk.getServiceEndpoint());
        sdk.setServiceUrl("https://faceapi.example");
        assertNull(sdk.getServiceUrl());
    }

    @Test
    public void detectsFacesThroughTheService() throws Exception {
        // The service callback hears the request name detect before the completion gets its boxes.
        sdk.setCallback((request, answer) -> results.add(request));
        sdk.detectFaces(new DetectFacesRequest(png(Color.BLACK), null, "default"), r -> results.add(r.getFaces()));
        assertEquals("detect", take());
        // Rect(40, 30, 60, 50) is the 20x20 square that png draws at x 40 to 59 and y 30 to 49.
        assertEquals(Arrays.asList(new Rect(40, 30, 60, 50)), take());
        sdk.setCallback(null);
        // A one-byte body is not an image, so the service fails and the completion gets
        // REQUEST_FAILED.
        sdk.detectFaces(new DetectFacesRequest(new byte[1], "default", null), r -> results.add(r.getError().getCode()));
        assertEquals(DetectFacesErrorCode.REQUEST_FAILED, take());
        // These three are checked straight from the queue without take, so the SDK must report bad
        // input synchronously and in call order.
        DetectFacesCompletion message = r -> results.add(r.getError().getMessage());
        sdk.detectFaces(null, message);
        sdk.detectFaces(new DetectFacesRequest(null, "default", null), message);
        sdk.detectFaces(new DetectFacesRequest(png(Color.BLACK), null, null), message);
        assertEquals(Arrays.asList("Input request cannot be null", "Image cannot be null",
                "Configuration and scenario cannot be null both"), Arrays.asList(results.toArray()));
    }

    @Test
    public void checksLivenessThroughTheService() throws Exception {
        // Two equal images show no motion. A black square against a plain white image differs in
        // 400 of 8000 pixels by 255, a mean of 12.75, so only the white pair is live.
        for (int color : new int[] {Color.BLACK, Color.WHITE}) {
            sdk.startLivenessCheck(new LivenessCheckRequest(Arrays.asList(png(Color.BLACK), png(color))), r -> results.add(r.isLive()));
            assertEquals(color == Color.WHITE, take());
        }
        // A single image is too few for a check, and that failure arrives as PROCESSING_FAILED.
        sdk.startLivenessCheck(new LivenessCheckRequest(Arrays.asList(png(Color.BLACK))), r -> results.add(r.getError().getCode()));
        assertEquals(LivenessCheckErrorCode.PROCESSING_FAILED, take());
        // poll without a wait shows that a null request is answered synchronously.
        sdk.startLivenessCheck(null, r -> results.add(r.getError().getCode()));
        assertEquals(LivenessCheckErrorCode.PROCESSING_FAILED, results.poll());
    }

    @Test
    public void capturesAPhotoFromFramesAfterTheirHints() throws Exception {
        BaseCaptureActivity<?> screen = startFaceCapture();
        feed(screen, 20);
        // A frame of luma 20 leaves the too-dark hint on the status text.
        assertEquals("Too dark", ((TextView) screen.findViewById(R.id.statusText)).getText().toString());
        // Three mid-grey frames let the capture finish; its photo starts with the first four bytes
        // of the PNG signature.
        feed(screen, 120, 120, 120);
        assertEquals(0x89504e47, ByteBuffer.wrap((byte[]) take()).getInt());
        // Detection is off once the capture has ended.
        assertFalse(sdk.detecting);
    }

    @Test
    public void hintAnimationHoldsItsTextUntilItEnds() throws Exception {
        BaseCaptureActivity<?> screen = startFaceCapture();
        TextView status = screen.findViewById(R.id.statusText);
        ProcessingStage normal = ProcessingStage.eFL_ProcessingStage_Normal;
        // A center-face message with a face rect starts the hint animation; while it runs, the
        // too-dark message does not replace the text.
        screen.onFaceMessage(FaceMessage.eFL_Message_CenterFace, null, 0, 0, null, new RectF(0, 0, 9, 9), normal);
        screen.onFaceMessage(FaceMessage.eFL_Message_TooDark, null, 0, 0, null, null, normal);
        assertEquals("Center your face in the oval", status.getText().toString());
        // Two seconds of main-looper time let the animation end, so the move-back message shows at
        // once and starts a new one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(screen.animationRunning);
        screen.onFaceMessage(FaceMessage.eFL_Message_MoveBack, null, 0, 0, null, null, normal);
        assertEquals("Move back", status.getText().toString());
        assertTrue(screen.animationRunning);
    }

    @Test
    public void guardsTheStartAndEndsCancelledOrDenied() throws Exception {
        // Each step queues one code, in the order asserted below. They are: a null context;
        // liveness before initialize; liveness while face capture runs; back pressed; permission
        // denied after the launch; and close pressed on the permission error screen.
        sdk.startFaceCapture(null, faceCallback);
        sdk.startLivenessCapture(app, livenessCallback);
        BaseCaptureActivity<?> screen = startFaceCapture();
        sdk.startLivenessCapture(app, livenessCallback);
        screen.onBackPressed();
        sdk.startFaceCapture(app, faceCallback);
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        open(FaceCaptureActivity.class);
        sdk.startFaceCapture(app, faceCallback);
        screen = open(FaceCaptureActivity.class);
        assertTrue(screen.findViewById(R.id.permissionErrorLayout).isShown());
        screen.findViewById(R.id.closeButton).performClick();
        assertEquals(Arrays.asList(FaceCaptureErrorCode.CONTEXT_IS_NULL, LivenessErrorCode.NOT_INITIALIZED,
                LivenessErrorCode.IN_PROGRESS_ALREADY, FaceCaptureErrorCode.CANCELLED, FaceCaptureErrorCode.CAMERA_NO_PERMISSION,
                FaceCaptureErrorCode.CANCELLED), Arrays.asList(results.toArray()));
        // An activity built without the SDK's intent and then finished stays finishing through
        // pause and resume.
        var bare = Robolectric.buildActivity(FaceCaptureActivity.class).setup();
        bare.get().finish();
        assertTrue(bare.pause().resume().get().isFinishing());
    }

    @Test
    public void lightsTheScreenOrTheTorchAndSwapsCameras() throws Exception {
        BaseCaptureActivity<?> screen = startFaceCapture();
        screen.findViewById(R.id.lightButton).performClick();
        // On the starting camera, which lists no torch, the light button turns the face area
        // overlay white.
        assertEquals(Color.WHITE, screen.faceAreaView.getOverlayColor());
        // After the swap to camera 0, which lists torch, the same button turns the camera's flash
        // on.
        screen.findViewById(R.id.swapButton).performClick();
        screen.findViewById(R.id.lightButton).performClick();
        assertEquals(0, screen.cameraId);
        assertTrue(cameraFragment(screen).isFlashOn());
    }

    @Test
    public void capturesLivenessAndSendsItsVideoOrStops() throws Exception {
        initialize();
        sdk.setSessionCallback((session, answer) -> results.add(answer));
        sdk.startLivenessCapture(app, livenessCallback);
        // Twelve frames whose luma rises and then falls give a photo.
        feed(open(LivenessCaptureActivity.class), 100, 110, 120, 130, 140, 150, 160, 170, 180, 190, 200, 190);
        assertTrue(take() instanceof byte[]);
        // The session callback then gets the service's answer for the recorded video, which
        // counted all twelve frames.
        assertEquals(12, new JSONObject((String) take()).getInt("frames"));
        sdk.startLivenessCapture(app, livenessCallback);
        BaseCaptureActivity<?> screen = open(LivenessCaptureActivity.class);
        // Stopping from outside finishes the screen, turns detection off and queues no result or
        // session answer.
        sdk.stopLivenessCapture(app);
        assertTrue(screen.isFinishing());
        assertFalse(sdk.detecting);
        assertTrue(results.isEmpty());
    }
}
