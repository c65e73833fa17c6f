/*
 * Liveness capture settings, rebuilt from a parcel by the CREATOR through readFrom. The Builder
 * sets only the switch flag, so the camera id stays -1.
 */
package configs;

import android.os.Parcel;

public class LivenessConfiguration extends BaseConfiguration {

    public static final Creator<LivenessConfiguration> CREATOR = new Creator<LivenessConfiguration>() {
        public LivenessConfiguration createFromParcel(Parcel in) {
            return new LivenessConfiguration().readFrom(in);
        }

        public LivenessConfiguration[] newArray(int size) {
            return new LivenessConfiguration[size];
        }
    };

    public static class Builder {

        private final LivenessConfiguration configuration = new LivenessConfiguration();

        public Builder setCameraSwitchEnabled(boolean enabled) {
            configuration.cameraSwitchEnabled = enabled;
            return this;
        }

        public LivenessConfiguration build() {
            // Repeated build calls on one builder return the same instance.
            return configuration;
        }
    }
}
