package inputs;

import java.util.List;

/**
 * Encoded images (PNG or JPEG) of one face.
 */
public class LivenessCheckRequest {

    private final List<byte[]> images;

    public LivenessCheckRequest(List<byte[]> images) {
        this.images = images;
    }

    public List<byte[]> getImages() {
        return images;
    }
}
