package com.ixravel.liquidumnativeads.exception;

/**
 * Thrown when the ad server answers without a native ad.
 */
public class NoFillException extends Exception {
    public NoFillException() {
        // The message is always "No fill", and no cause is attached.
        super("No fill");
    }
}
