/*
 * Nests the PASSED or FAILED state of a check result.
 */
package core;

public final class FaceStatus {
    public static final class Result {
        public static final class Check {
            public enum State {
                PASSED,
                FAILED
            }
        }
    }
}
