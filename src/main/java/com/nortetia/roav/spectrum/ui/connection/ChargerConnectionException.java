/*
 * Checked exception that carries only a message string.
 */
package com.nortetia.roav.spectrum.ui.connection;

public class ChargerConnectionException extends Exception {
    public ChargerConnectionException(String message) {
        super(message);
    }
}
