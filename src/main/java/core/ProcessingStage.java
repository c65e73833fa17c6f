/*
 * Engine processing stages; only the normal stage is defined.
 */
package core;

public enum ProcessingStage {
    eFL_ProcessingStage_Normal
}
