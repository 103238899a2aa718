package com.evnefen.livenessdetectionsdk.enums;

/**
 * The challenge kinds. FaceDetectionListener switches on the ordinal: 0 smile, 3 both eyes
 * closed, 4 head turned right, 5 head turned left; 1 and 2 have no check.
 */
public enum LivenessChallenge {
    Smile,
    Unused1,
    Unused2,
    Blink,
    TurnRight,
    TurnLeft
}
