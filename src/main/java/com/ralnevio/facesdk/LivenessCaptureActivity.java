/*
 * Liveness capture screen with video, using a random video session id per screen. Recording stops
 * when a face is detected. On finishing, the liveness callback receives a photo or a cancellation
 * error, and the shared FaceSdk instance's callback and running flag are cleared before the screen
 * closes.
 */
package com.ralnevio.facesdk;

import callbacks.LivenessCallback;
import codes.LivenessErrorCode;
import configs.LivenessConfiguration;
import errors.LivenessError;
import java.util.UUID;
import results.LivenessResponse;

public class LivenessCaptureActivity extends BaseCaptureActivity<LivenessConfiguration> {

    private final String videoSessionId = UUID.randomUUID().toString();
    private byte[] photo;

    @Override
    public void onFaceDetected(String sessionId, byte[] photo, String template) {
        this.photo = photo;
        // videoEncoder must be set by the time a face is detected.
        videoEncoder.stopEncoding();
        super.onFaceDetected(sessionId, photo, template);
    }

    @Override
    protected String getSessionTag() {
        return "liveness";
    }

    @Override
    protected String getVideoSessionId() {
        return videoSessionId;
    }

    @Override
    protected boolean isVideoEnabled() {
        return true;
    }

    @Override
    protected void onCaptureFinished() {
        LivenessResponse.Builder response = new LivenessResponse.Builder();
        if (resultCode == 1)
            response.setError(new LivenessError(LivenessErrorCode.CANCELLED));
        else
            response.setPhoto(photo);
        FaceSdkBase sdk = FaceSdk.getInstance();
        LivenessCallback callback = sdk.livenessCallback;
        if (callback != null)
            callback.onResult(response.build());
        // Cleared so this callback hears at most one result per capture.
        sdk.livenessCallback = null;
        sdk.detecting = false;
        finish();
    }
}
