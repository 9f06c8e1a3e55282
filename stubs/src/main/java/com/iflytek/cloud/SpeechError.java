package com.iflytek.cloud;

/**
 * Stand-in for the cloud speech SDK's error: a code and its description.
 */
public class SpeechError extends Exception {
    /** Nothing was said. */
    public static final int ERROR_NO_SPEECH = 10118;
    /** The service could not be reached. */
    public static final int ERROR_NO_NETWORK = 20001;

    private final int errorCode;

    public SpeechError(int errorCode, String description) {
        super(description);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getPlainDescription(boolean withCode) {
        return withCode ? getMessage() + " (" + errorCode + ")" : getMessage();
    }
}
