/*
 * Shows one camera's preview on a SurfaceView through the old Camera API, opening it once the view
 * is laid out after resume and releasing it on pause. Each NV21 preview frame goes to the host
 * activity, which must implement CameraListener, and the same buffer is then handed back to the
 * camera for reuse. The preview size, autofocus and buffer count are read only when the camera
 * opens, so set them before onResume or before switchCamera. hasFlash and isFlashOn report false
 * with no open camera; setFlashEnabled and the field-of-view getters need one open.
 */
package camera;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.List;
import logging.Logger;

/**
 * The preview of the "cameraID" camera, whose NV21 frames go to the activity, a CameraListener.
 */
public class CameraFragment extends Fragment implements Camera.PreviewCallback {

    private Camera camera;
    private int cameraId;
    private boolean autoFocus;
    private int frameWidth;
    private int frameHeight;
    private int bufferCount = 1;
    private SurfaceView preview;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A missing argument reads as 0, and a negative id such as -1 is clamped to camera 0.
        cameraId = Math.max(0, requireArguments().getInt("cameraID"));
        preview = new SurfaceView(requireContext());
        return preview;
    }

    // The camera opens once the preview is laid out.
    @Override
    public void onResume() {
        super.onResume();
        preview.post(() -> {
            // If the fragment was paused before this runs, the camera stays closed, so onPause's
            // release is not undone.
            if (isResumed())
                openCamera();
        });
    }

    @Override
    public void onPause() {
        releaseCamera();
        super.onPause();
    }

    private void openCamera() {
        CameraListener listener = (CameraListener) requireActivity();
        // Without permission the listener hears false and no camera is opened, so camera stays
        // null.
        if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            listener.onCameraPermission(false);
            return;
        }
        camera = Camera.open(cameraId);
        Camera.Parameters parameters = camera.getParameters();
        // The size from setPreviewSize is used as given, without checking it against the camera's
        // supported sizes.
        parameters.setPreviewSize(frameWidth, frameHeight);
        parameters.setPreviewFormat(ImageFormat.NV21);
        // Continuous video focus is set only when requested and listed by the camera; otherwise
        // the default focus mode stays.
        if (autoFocus && parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO))
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
        camera.setParameters(parameters);
        try {
            camera.setPreviewDisplay(preview.getHolder());
        } catch (IOException e) {
            // A failed display hookup is only logged, and the preview is still started.
            Logger.error(e);
        }
        for (int i = 0; i < bufferCount; i++)
            camera.addCallbackBuffer(new byte[frameWidth * frameHeight * 3 / 2]);
        camera.setPreviewCallbackWithBuffer(this);
        camera.startPreview();
        // True is reported only after the preview has started.
        listener.onCameraPermission(true);
    }

    private void releaseCamera() {
        // With no open camera this does nothing; nulling the field makes the flash queries report
        // false.
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        ((CameraListener) requireActivity()).onFrame(data);
        camera.addCallbackBuffer(data);
    }

    public void switchCamera(int id) {
        // The new id is used as given, with the current size, focus and buffer settings.
        releaseCamera();
        cameraId = id;
        openCamera();
    }

    // Null when it is not a whole frame.
    public ByteBuffer convertFrame(byte[] frame) {
        // Wraps the array without copying; for 640x480 any array shorter than 460800 bytes gives
        // null.
        return frame.length < frameWidth * frameHeight * 3 / 2 ? null : ByteBuffer.wrap(frame);
    }

    public void setAutoFocus(boolean autoFocus) {
        this.autoFocus = autoFocus;
    }

    public void setPreviewSize(int width, int height) {
        frameWidth = width;
        frameHeight = height;
    }

    public void setBufferCount(int count) {
        bufferCount = count;
    }

    private Camera.CameraInfo cameraInfo() {
        // Read fresh for the current cameraId on every call, so it follows switchCamera.
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        return info;
    }

    public int getCameraFacing() {
        return cameraInfo().facing;
    }

    public int getOrientation() {
        return cameraInfo().orientation;
    }

    public boolean hasFlash() {
        List<String> modes = camera != null ? camera.getParameters().getSupportedFlashModes() : null;
        // Only torch mode counts; a camera without flash lists no modes and gives false.
        return modes != null && modes.contains(Camera.Parameters.FLASH_MODE_TORCH);
    }

    public void setFlashEnabled(boolean enabled) {
        Camera.Parameters parameters = camera.getParameters();
        parameters.setFlashMode(enabled ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
        camera.setParameters(parameters);
    }

    public boolean isFlashOn() {
        return camera != null && Camera.Parameters.FLASH_MODE_TORCH.equals(camera.getParameters().getFlashMode());
    }

    public float getHorizontalFov() {
        return camera.getParameters().getHorizontalViewAngle();
    }

    public float getVerticalFov() {
        return camera.getParameters().getVerticalViewAngle();
    }

    public int getFrameWidth() {
        return frameWidth;
    }

    public int getFrameHeight() {
        return frameHeight;
    }

    public int getViewWidth() {
        // Zero until the view has been laid out.
        return preview.getWidth();
    }

    public int getViewHeight() {
        return preview.getHeight();
    }
}
