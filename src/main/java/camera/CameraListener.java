package camera;

public interface CameraListener {

    // True once the camera is open.
    void onCameraPermission(boolean granted);

    void onFrame(byte[] frameData);
}
