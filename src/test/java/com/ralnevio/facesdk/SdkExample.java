/*
 * Walks through the SDK once from start to end and prints each result. Steps covered:
 * initialization and the service URL, detection and liveness checks on generated images, then face
 * capture with hints, light, camera swap, back and stop. After those come denied permission,
 * liveness capture with its session answer and stop, and finally no camera. Results that arrive
 * later go on the static answers queue, and await takes them, waiting up to 20 seconds; results
 * given at once are printed directly. FaceSdkTest uses the static helpers through a static import.
 */
package com.ralnevio.facesdk;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.*;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.widget.TextView;

import camera.CameraFragment;
import inputs.LivenessCheckRequest;
import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.concurrent.*;
import listeners.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;
import requests.DetectFacesRequest;

/**
 * The app (and the device) under Robolectric, not a test: it prints what each job gives, with the
 * face service stand-in at the faceServiceUrl setting (README). Run: mvn -q test -Dtest=SdkExample
 */
@RunWith(RobolectricTestRunner.class)
public class SdkExample {

    static final BlockingQueue<Object> answers = new LinkedBlockingQueue<>();
    final Application app = RuntimeEnvironment.getApplication();
    final FaceSdk sdk = FaceSdk.getInstance();
    final ServiceCallback serviceCallback = (request, answer) -> print("  ServiceCallback: " + request + " " + answer);
    final SessionCallback sessionCallback = (session, answer) -> answers.add("SessionCallback: " + answer);

    @Test
    public void run() throws Exception {
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK, "off,torch");
        addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT, "off");
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // Printed at once: before initialize, the capture is refused with an error.
        sdk.startFaceCapture(app, r -> print("Face capture before initialize: " + r.getError()));
        sdk.initialize(null, (ok, error) -> print("initialize(null): " + error));
        sdk.initialize(app, (ok, error) -> answers.add("initialize: " + ok + ", isInitialized " + sdk.isInitialized()));
        // The initialize answer is queued, so await waits for it before the version is printed.
        print(await() + ", version " + sdk.getVersion());
        // The trailing slash shows the SDK dropping it; without the faceServiceUrl property the
        // string becomes null followed by a slash.
        sdk.setServiceUrl(System.getProperty("faceServiceUrl") + "/");
        print("Service URL: " + sdk.getServiceUrl());
        sdk.setCallback(serviceCallback);
        sdk.setSessionCallback(sessionCallback);

        // The square image has a coloured 20x20 square on white; plain is all white, so it has no
        // face and differs from the square only inside those 400 pixels.
        byte[] square = png(0xff2060c0), plain = png(0xffffffff);
        for (byte[] image : Arrays.asList(square, plain, null)) {
            // The null image is refused by the SDK with an error instead of faces.
            sdk.detectFaces(new DetectFacesRequest(image, null, "default"), r -> answers.add("Faces " + r.getFaces() + ", error " + r.getError()));
            print(await());
        }
        for (byte[] second : Arrays.asList(square, plain)) {
            // square with itself shows no motion. square with plain gives, by integer luma, (255 -
            // 106) × 400 / 8000 = 7.45 per pixel, so only that pair is live.
            sdk.startLivenessCheck(new LivenessCheckRequest(Arrays.asList(square, second)), r -> answers.add("Live " + r.isLive()));
            print(await());
        }

        BaseCaptureActivity<?> screen = faceCapture("Face capture");
        // A second start while this capture runs is refused at once, and its error is printed
        // directly.
        sdk.startFaceCapture(app, r -> print("Second face capture: " + r.getError()));
        // Frames at luma 20 and 230 print the hints for a very dark and a very bright frame.
        feed(screen, 20, 230);
        screen.findViewById(R.id.lightButton).performClick();
        // The light button on the starting camera lights the screen, so the window brightness is
        // printed.
        print("Screen light: brightness " + screen.getWindow().getAttributes().screenBrightness);
        feed(screen, 20);
        // After the swap to camera 0, the light button drives the torch instead of the screen.
        screen.findViewById(R.id.swapButton).performClick();
        screen.findViewById(R.id.lightButton).performClick();
        print("Swapped to camera " + screen.cameraId + ", torch on: " + cameraFragment(screen).isFlashOn());
        // Three mid-grey frames let the capture finish; await then prints the photo's size.
        feed(screen, 120, 125, 130);
        print(await());
        faceCapture("Back").onBackPressed();
        print(await());
        screen = faceCapture("Stopped");
        // Prints whether the screen is finishing and what stopFaceCapture left on the queue.
        sdk.stopFaceCapture(app);
        print("stopFaceCapture: finishing " + screen.isFinishing() + ", results " + answers);

        sdk.startFaceCapture(app, r -> answers.add("CAMERA denied after the launch: " + r.getError()));
        // Permission is withdrawn after the capture was started but before its screen opens, so
        // the queued result is the permission error.
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        open(FaceCaptureActivity.class);
        print(await());
        // Opened while still denied, this screen is closed through its close button by
        // closeOnError.
        closeOnError(faceCapture("CAMERA denied"));
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);

        sdk.startLivenessCapture(app, r -> answers.add("Liveness capture: photo " + pngSize(r.getPhoto()) + ", " + r.getError()));
        // Thirteen frames; two lines follow, the capture result and the session answer for its
        // video.
        feed(open(LivenessCaptureActivity.class), 20, 100, 110, 120, 130, 140, 150, 160, 170, 180, 190, 180, 170);
        print(await() + "\n" + await());
        sdk.startLivenessCapture(app, r -> answers.add("Liveness capture stopped: " + r.getError()));
        screen = open(LivenessCaptureActivity.class);
        sdk.stopLivenessCapture(app);
        print("stopLivenessCapture: finishing " + screen.isFinishing() + ", results " + answers);

        // With no camera info left, the next capture has no camera; closeOnError prints whether
        // the error layout shows and then closes it.
        ShadowCamera.clearCameraInfo();
        closeOnError(faceCapture("No camera"));
        print("deinitialize: " + sdk.deinitialize() + ", isInitialized " + sdk.isInitialized());
    }

    BaseCaptureActivity<?> faceCapture(String label) {
        sdk.startFaceCapture(app, r -> answers.add(label + ": photo " + pngSize(r.getPhoto()) + ", " + r.getError()));
        return open(FaceCaptureActivity.class);
    }

    static void closeOnError(Activity screen) throws Exception {
        print("Error layout shown: " + screen.findViewById(R.id.permissionErrorLayout).isShown());
        screen.findViewById(R.id.closeButton).performClick();
        print(await());
    }

    // A camera of the device, with its field of view and flash modes.
    static void addCamera(int id, int facing, String flashModes) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        // Both cameras report a sensor orientation of 270 degrees.
        info.orientation = 270;
        ShadowCamera.addCameraInfo(id, info);
        // The view angles and the flash-mode list are set on the parameters of the opened camera;
        // off,torch gives that camera a torch.
        Camera.Parameters parameters = Camera.open(id).getParameters();
        parameters.set("horizontal-view-angle", "60");
        parameters.set("vertical-view-angle", "45");
        parameters.set("flash-mode-values", flashModes);
    }

    static <T extends Activity> T open(Class<T> type) {
        // Consumes the next intent started on the application, so each open needs a start call
        // before it; with none, intent is null and the next line throws.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // As the platform does, the extras are read with the app's class loader.
        intent.setExtrasClassLoader(type.getClassLoader());
        // setup takes the activity through create, start and resume and makes it visible.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static CameraFragment cameraFragment(BaseCaptureActivity<?> screen) {
        return (CameraFragment) screen.getSupportFragmentManager().findFragmentByTag("cameraFragmentTag");
    }

    // The camera's frames, each of one luma, and the hint shown for each.
    static void feed(BaseCaptureActivity<?> screen, int... lumas) {
        // The fragment's private camera field is read by reflection so frames can be pushed into
        // its preview callback.
        Camera camera = ReflectionHelpers.getField(cameraFragment(screen), "camera");
        for (int luma : lumas) {
            // An NV21 frame of 1280x720 holds 921600 luma bytes followed by 460800 chroma bytes,
            // 1382400 in all.
            byte[] frame = new byte[1280 * 720 * 3 / 2];
            // Only the luma plane is filled; the chroma bytes stay zero.
            Arrays.fill(frame, 0, 1280 * 720, (byte) luma);
            shadowOf(camera).invokePreviewCallback(frame);
            print("  luma " + luma + ": '" + ((TextView) screen.findViewById(R.id.statusText)).getText() + "'");
        }
    }

    // White 100x80, with a 20x20 square of the colour at (40, 30).
    static byte[] png(int color) {
        int[] pixels = new int[100 * 80];
        Arrays.fill(pixels, 0xffffffff);
        // Row-major index y * 100 + x: row 30 fills 3040 to 3059, so the square covers x 40 to 59
        // and y 30 to 49.
        for (int y = 30; y < 50; y++)
            Arrays.fill(pixels, y * 100 + 40, y * 100 + 60, color);
        Bitmap bitmap = Bitmap.createBitmap(100, 80, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, 100, 0, 0, 100, 80);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value of 100 is ignored.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    static String pngSize(byte[] png) {
        // Width and height are read as big-endian ints at offsets 16 and 20, where the PNG header
        // chunk stores them.
        return png == null ? "none" : png.length + " bytes " + ByteBuffer.wrap(png).getInt(16) + "x" + ByteBuffer.wrap(png).getInt(20);
    }

    static Object await() throws Exception {
        // A timeout gives null, which is then printed as null.
        return answers.poll(20, TimeUnit.SECONDS);
    }

    static void print(Object line) {
        System.out.println(line);
    }
}
