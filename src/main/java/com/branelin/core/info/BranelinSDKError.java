/*
 * Error value carrying a client code and message, an error domain with its own code and message,
 * and an optional Throwable. Instances are created only through Builder, whose constructor makes
 * the object at once. Every setter and alias writes straight into that object, and build() returns
 * it, so setters called after build() still change an error already handed out. toString joins the
 * fields into one line.
 */
package com.branelin.core.info;

import com.base.IPublic;

import java.util.Locale;

/**
 * @description: SDK的错误码，由各个环节的不同错误生成
 */

public class BranelinSDKError implements IPublic {

    /**
     * Domain strings for errorDomain; setErrorDomain accepts any string, these included.
     */
    public static class ErrorDomain {
        public static final String CLIENT_DOMAIN = "SDKErrorDomainSDKClient";

        public static final String SERVER_DOMAIN = "SDKErrorDomainSDKServer";

        public static final String SYSTEM_DOMAIN = "SDKErrorDomainSDKSystem";
    }



    private String errorDomain;
    /**
     * Stays 0 when no domain code is set, so 0 also means unset.
     */
    private int domainCode;
    private String domainMessage; // domain error message
    /**
     * Taken from the constructor and replaced only by Builder.setClientCode; none of the aliases
     * changes it.
     */
    private int clientCode;
    private String clientMessage;
    private Throwable exception;




    private BranelinSDKError(int clientCode) {
        this.clientCode = clientCode;
    }

    public static class Builder {

        /**
         * The single instance that every call on this builder changes; it is created in the
         * constructor, so build() never returns null.
         */
        BranelinSDKError error = null;
        public Builder(int clientCode) {
            this.error = new BranelinSDKError(clientCode);
        }

        public Builder setClientMessage(String clientMessage) {
            error.clientMessage = clientMessage;
            return this;
        }

        public Builder setDomainMessage(String serverMessage) {
            error.domainMessage = serverMessage;
            return this;
        }

        public Builder setErrorDomain(String domain) {
            error.errorDomain = domain;
            return this;
        }

        public Builder setDomainCode(int code) {
            error.domainCode = code;
            return this;
        }

        public Builder setException(Throwable exception) {
            error.exception = exception;
            return this;
        }

        /**
         * Returns the same object each time, not a copy, so building twice from one builder gives
         * one shared error.
         */
        public BranelinSDKError build() {
            return error;
        }

        // The same setters under the other names that callers use.
        public Builder reason(String message) {
            // reason through setErrorName are seven aliases for setClientMessage; whichever runs
            // last sets the message.
            return setClientMessage(message);
        }

        public Builder message(String message) {
            return setClientMessage(message);
        }

        public Builder setMessage(String message) {
            return setClientMessage(message);
        }

        public Builder clientMessage(String message) {
            return setClientMessage(message);
        }

        public Builder setDescription(String message) {
            return setClientMessage(message);
        }

        public Builder setReason(String message) {
            return setClientMessage(message);
        }

        public Builder setErrorName(String message) {
            return setClientMessage(message);
        }

        public Builder domain(String domain) {
            // domain and setDomain both set errorDomain.
            return setErrorDomain(domain);
        }

        public Builder setDomain(String domain) {
            return setErrorDomain(domain);
        }

        public Builder serverCode(int code) {
            // serverCode through setUnderlyingErrorCode are five aliases for setDomainCode; none
            // of them changes clientCode.
            return setDomainCode(code);
        }

        public Builder domainCode(int code) {
            return setDomainCode(code);
        }

        public Builder errorCode(int code) {
            return setDomainCode(code);
        }

        public Builder setExtraCode(int code) {
            return setDomainCode(code);
        }

        public Builder setUnderlyingErrorCode(int code) {
            return setDomainCode(code);
        }

        public Builder errorMessage(String message) {
            // errorMessage through setDetailMessage are six aliases for setDomainMessage.
            return setDomainMessage(message);
        }

        public Builder serverMessage(String message) {
            return setDomainMessage(message);
        }

        public Builder domainMessage(String message) {
            return setDomainMessage(message);
        }

        public Builder detail(String message) {
            return setDomainMessage(message);
        }

        public Builder setUnderlyingErrorMessage(String message) {
            return setDomainMessage(message);
        }

        public Builder setDetailMessage(String message) {
            return setDomainMessage(message);
        }

        public Builder cause(Throwable exception) {
            // cause, setCause and setUnderlyingException all set exception.
            return setException(exception);
        }

        public Builder setCause(Throwable exception) {
            return setException(exception);
        }

        public Builder setUnderlyingException(Throwable exception) {
            return setException(exception);
        }

        public Builder setClientCode(int clientCode) {
            // Overrides the code given to the constructor.
            error.clientCode = clientCode;
            return this;
        }
    }

    public static Builder newBuilder(int clientCode) {

        return new Builder(clientCode);
    }

    public int getClientCode() {
        return clientCode;
    }

    public String getClientMessage() {
        return clientMessage;
    }

    public int getDomainCode() {
        return domainCode;
    }

    public String getDomainMessage() {
        return domainMessage;
    }

    public String getErrorDomain() {
        return errorDomain;
    }

    public Throwable getException() {
        return exception;
    }

    @Override
    public String toString() {
        // The last slot shows exception.toString() when an exception is set, otherwise
        // domainMessage. %s prints unset strings as "null", and %d digits follow the default
        // locale. With only code 4 and message "bad param", the result is "Error: bad param (code:
        // 4, domain: null, domainCode: 0, domainMsg: null)".
        return String.format(
                Locale.getDefault(),
                "Error: %s (code: %d, domain: %s, domainCode: %d, domainMsg: %s)",
                clientMessage,
                clientCode,
                errorDomain,
                domainCode,
                exception != null ? exception.toString() : domainMessage
        );
    }
}
