package com.iflytek.cloud;

/**
 * Stand-in for the cloud speech SDK's result: the recognized words as the SDK's JSON text.
 */
public class RecognizerResult {
    private final String resultString;

    public RecognizerResult(String resultString) {
        this.resultString = resultString;
    }

    public String getResultString() {
        return resultString;
    }
}
