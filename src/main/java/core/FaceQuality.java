package core;

public class FaceQuality {

    // Mean luma of the frame, 0 to 255.
    public final int brightness;

    public FaceQuality(int brightness) {
        this.brightness = brightness;
    }
}
