package requests;

/**
 * An encoded image (PNG or JPEG), with the service's configuration or scenario name for it.
 */
public class DetectFacesRequest {

    private final byte[] image;
    private final String configuration;
    private final String scenario;

    public DetectFacesRequest(byte[] image, String configuration, String scenario) {
        this.image = image;
        this.configuration = configuration;
        this.scenario = scenario;
    }

    public byte[] getImage() {
        return image;
    }

    public String getConfiguration() {
        return configuration;
    }

    public String getScenario() {
        return scenario;
    }
}
