/*
 * Checked exception that carries an integer error code next to its message, read back through
 * getErrorCode.
 */
package com.alderel.scsk;

public class ScskResultException extends Exception {

    private final int errorCode;

    public ScskResultException(String message, int errorCode) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
