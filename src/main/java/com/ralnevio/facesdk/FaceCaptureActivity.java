package com.ralnevio.facesdk;

import android.os.Bundle;

import codes.FaceCaptureErrorCode;
import configs.FaceCaptureConfiguration;
import core.Session;
import errors.FaceCaptureError;
import java.lang.ref.WeakReference;
import results.FaceCaptureResponse;

public class FaceCaptureActivity extends BaseCaptureActivity<FaceCaptureConfiguration> {

    private byte[] photo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FaceSdk.getInstance().captureScreen = new WeakReference<>(this);
    }

    @Override
    public void onCameraPermission(boolean granted) {
        if (granted) {
            session = new Session();
            startNewSession();
            frameDone = false;
        }
        super.onCameraPermission(granted);
    }

    @Override
    public void onFaceCaptured(byte[] bitmap, String sessionId) {
        photo = bitmap;
        super.onFaceCaptured(bitmap, sessionId);
    }

    @Override
    protected String getSessionTag() {
        return "face";
    }

    @Override
    protected String getVideoSessionId() {
        return null;
    }

    @Override
    protected boolean isVideoEnabled() {
        return false;
    }

    @Override
    protected void onCaptureFinished() {
        FaceCaptureResponse.Builder response = new FaceCaptureResponse.Builder();
        if (resultCode == 1)
            response.setError(new FaceCaptureError(FaceCaptureErrorCode.CANCELLED));
        else
            response.setPhoto(photo);
        finishWithResult(response.build());
    }
}
