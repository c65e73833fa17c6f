/*
 * Empty settings for a liveness check, made by its Builder.
 */
package configs;

public class LivenessCheckConfiguration {

    public static class Builder {
        public LivenessCheckConfiguration build() {
            return new LivenessCheckConfiguration();
        }
    }
}
