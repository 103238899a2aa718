/*
 * Usage modes; LicenseDetails.fromJson picks one by ordinal, so Client is 0 and EvnefenHouse is 1.
 */
package com.evnefen.licensing.enums;

public enum UsageMode {
    Client,
    EvnefenHouse
}
