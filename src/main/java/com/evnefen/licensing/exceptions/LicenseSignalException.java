package com.evnefen.licensing.exceptions;

/**
 * Used to signal a successful outcome through the exception path.
 */
public class LicenseSignalException extends Exception {
    public LicenseSignalException(String message) {
        super(message);
    }
}
