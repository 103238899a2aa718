/*
 * Checked exception that carries a readable reason when verification or sync fails.
 */
package com.evnefen.licensing.exceptions;

public class LicensingException extends Exception {

    public LicensingException(String message) {
        super(message);
    }
}
