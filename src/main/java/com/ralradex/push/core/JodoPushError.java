package com.ralradex.push.core;

/**
 * Error reported by the push client: a code (1000 init, 1001 pass-through, 1002 alias, 1003 tags,
 * 1005 no pass-through provider, 1006 init refused, or the HTTP code) and its message.
 */
public class JodoPushError {

    private final int errorCode;
    private final String errorMessage;

    public JodoPushError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    @Override
    public String toString() {
        return "JodoPushError{" +
                "errorCode=" + errorCode +
                ", errorMessage='" + errorMessage + '\'' +
                '}';
    }
}
