/*
 * Face capture screen without video. It keeps the photo handed to onFaceCaptured and, on
 * finishing, sends a response with that photo or a cancellation error through finishWithResult.
 */
package com.ralnevio.facesdk;

import codes.FaceCaptureErrorCode;
import configs.FaceCaptureConfiguration;
import errors.FaceCaptureError;
import results.FaceCaptureResponse;

public class FaceCaptureActivity extends BaseCaptureActivity<FaceCaptureConfiguration> {

    private byte[] photo;

    @Override
    public void onFaceCaptured(byte[] photo, String sessionId) {
        this.photo = photo;
        super.onFaceCaptured(photo, sessionId);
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
        // A cancel wins even if a photo arrived; without a cancel the photo may still be null if
        // none came.
        if (resultCode == 1)
            response.setError(new FaceCaptureError(FaceCaptureErrorCode.CANCELLED));
        else
            response.setPhoto(photo);
        finishWithResult(response.build());
    }
}
