/*
 * Shared state of the SDK entry point: flags for initialization and a running capture, the service
 * address, the result callbacks and a weak link to the open capture screen. launchActivity marks a
 * capture as running and starts the screen with the permission and camera status and the
 * configuration as extras; releaseCapture clears that flag and closes the screen if it still
 * exists.
 */
package com.ralnevio.facesdk;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;

import androidx.core.content.ContextCompat;

import callbacks.FaceCaptureCallback;
import callbacks.LivenessCallback;
import configs.BaseConfiguration;
import java.lang.ref.WeakReference;
import listeners.SessionCallback;

public abstract class FaceSdkBase {

    boolean initialized;
    boolean detecting;
    String serviceUrl;
    /**
     * Held weakly so this object does not keep the listener alive.
     */
    WeakReference<SessionCallback> sessionCallback;
    FaceCaptureCallback captureCallback;
    LivenessCallback livenessCallback;
    // Set by the capture screen.
    WeakReference<Activity> captureScreen;

    String getServiceEndpoint() {
        // A null serviceUrl falls back to a fixed default endpoint.
        return serviceUrl != null ? serviceUrl : "https://faceapi.example";
    }

    void launchActivity(Context context, BaseConfiguration configuration, Class<? extends Activity> activityClass) {
        detecting = true;
        Intent intent = new Intent(context, activityClass)
                .putExtra("PermissionGranted", ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA)
                        == PackageManager.PERMISSION_GRANTED)
                .putExtra("AnyCameraAvailable", Camera.getNumberOfCameras() > 0)
                .putExtra("configuration", configuration)
                .putExtra("serviceUrl", serviceUrl);
        // An application or service context needs FLAG_ACTIVITY_NEW_TASK to start an activity.
        if (!(context instanceof Activity))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    void releaseCapture(Context context) {
        detecting = false;
        // The screen may already be gone, leaving the reference empty.
        Activity screen = captureScreen != null ? captureScreen.get() : null;
        if (screen != null)
            screen.finish();
    }
}
