/*
 * Checked exception carrying a message and, optionally, the cause it wraps.
 */
package com.valnenor.dropsend.app.exception;

public class DropsendException extends Exception {
    public DropsendException(String s) {
        super(s);
    }

    public DropsendException(String s, Throwable throwable) {
        super(s, throwable);
    }
}
