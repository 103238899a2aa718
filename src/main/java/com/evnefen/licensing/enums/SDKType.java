/*
 * Enumerates four SDK kinds; their ordinals follow declaration order, starting at 0.
 */
package com.evnefen.licensing.enums;

public enum SDKType {
    Identity,
    Biometrics,
    Decipher,
    Digitize,
}
