package core;

/**
 * The engine's hint for a frame; the capture screen reads the ordinals.
 */
public enum FaceMessage {
    eFL_Message_None,
    eFL_Message_CenterFace,
    eFL_Message_Sector,
    eFL_Message_MoveBack,
    eFL_Message_MoveCloser,
    eFL_Message_TooBright,
    eFL_Message_TooDark,
    eFL_Message_TargetSector,
    eFL_Message_HoldStill
}
