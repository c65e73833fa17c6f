/*
 * Base for capture screens. It holds the camera fragment, the capture state and a video encoder,
 * and passes preview frames to the encoder once it is marked ready.
 */
package camera;

import androidx.fragment.app.FragmentActivity;

import video.VideoEncoder;

public abstract class CameraActivity extends FragmentActivity {

    protected CameraFragment cameraFragment;
    protected int captureState;
    protected boolean videoEncoderReady;
    protected VideoEncoder videoEncoder;
    // 1: cancelled by back or close.
    protected int resultCode;

    // Gives the app the outcome and ends the screen.
    protected abstract void onCaptureFinished();

    protected void storeFrame(byte[] frame) {
        if (videoEncoderReady && videoEncoder != null)
            videoEncoder.addFrame(frame);
    }

    /**
     * Needs videoEncoder and cameraFragment set, and a preview size already given to the fragment,
     * or the encoder gets zero.
     */
    protected void prepareVideo() {
        videoEncoder.setFrameSize(cameraFragment.getFrameWidth(), cameraFragment.getFrameHeight());
    }
}
