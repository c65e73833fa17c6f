/*
 * Face capture settings. The CREATOR rebuilds one from a parcel through readFrom, and the Builder
 * sets the camera id and the switch flag on a single instance.
 */
package configs;

import android.os.Parcel;

public class FaceCaptureConfiguration extends BaseConfiguration {

    public static final Creator<FaceCaptureConfiguration> CREATOR = new Creator<FaceCaptureConfiguration>() {
        public FaceCaptureConfiguration createFromParcel(Parcel in) {
            return new FaceCaptureConfiguration().readFrom(in);
        }

        public FaceCaptureConfiguration[] newArray(int size) {
            return new FaceCaptureConfiguration[size];
        }
    };

    public static class Builder {

        private final FaceCaptureConfiguration configuration = new FaceCaptureConfiguration();

        public Builder setCameraSwitchEnabled(boolean enabled) {
            configuration.cameraSwitchEnabled = enabled;
            return this;
        }

        public Builder setCameraId(int cameraId) {
            configuration.cameraId = cameraId;
            return this;
        }

        public FaceCaptureConfiguration build() {
            // Returns the builder's own instance, so setters called after build still change the
            // built object.
            return configuration;
        }
    }
}
