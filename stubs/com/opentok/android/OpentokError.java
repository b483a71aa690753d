// Stand-in for the video SDK (no cloud, camera or microphone): an error reported through a listener.
package com.opentok.android;

public class OpentokError {

    public enum Domain {
        SessionErrorDomain,
        PublisherErrorDomain,
        SubscriberErrorDomain
    }

    public enum ErrorCode {
        UnknownError(-1),
        ConnectionFailed(1006),
        SessionDisconnected(1010),
        NotConnected(1011),
        SessionIllegalState(1015),
        ConnectionTimedOut(1021),
        ConnectionDropped(1022),
        ConnectionRefused(1023),
        StreamNotFound(1113),
        PublisherUnableToPublish(1500),
        SubscriberWebRTCError(1600);

        private final int code;

        ErrorCode(int code) {
            this.code = code;
        }

        public int getErrorCode() {
            return code;
        }
    }

    private final Domain domain;
    private final ErrorCode code;
    private final String message;
    private final Exception exception;

    public OpentokError(Domain domain, ErrorCode code, String message, Exception exception) {
        this.domain = domain;
        this.code = code;
        this.message = message;
        this.exception = exception;
    }

    /** Without a cause, the exception carries the message. */
    public OpentokError(Domain domain, ErrorCode code, String message) {
        this(domain, code, message, new Exception(message));
    }

    public ErrorCode getErrorCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public Exception getException() {
        return exception;
    }

    public Domain getErrorDomain() {
        return domain;
    }

    @Override
    public String toString() {
        return domain + " " + code + " (" + code.getErrorCode() + "): " + message;
    }
}
