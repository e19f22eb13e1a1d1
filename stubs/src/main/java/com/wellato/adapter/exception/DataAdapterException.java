// Stand-in for the host framework's type of this name, written from the adapter's calls to it.
package com.wellato.adapter.exception;

/**
 * The checked exception that an adapter's operations report their failures with.
 */
public class DataAdapterException extends Exception {

    private static final long serialVersionUID = 1L;

    private final String errorCode;

    public DataAdapterException(String message) {
        this(message, (Throwable) null);
    }

    public DataAdapterException(String message, Throwable cause) {
        super(message, cause);
        this.errorCode = null;
    }

    public DataAdapterException(String errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }
}
