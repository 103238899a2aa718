package com.evnefen.livenessdetectionsdk.enums;

/**
 * The challenge kinds. FaceDetectionListener checks Smile, Blink (both eyes closed), TurnRight and
 * TurnLeft; Unused1 and Unused2 have no check.
 */
public enum LivenessChallenge {
    Smile,
    Unused1,
    Unused2,
    Blink,
    TurnRight,
    TurnLeft
}
