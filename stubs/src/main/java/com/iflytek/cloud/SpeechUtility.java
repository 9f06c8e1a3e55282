package com.iflytek.cloud;

import android.content.Context;

/**
 * Stand-in for the cloud speech SDK's entry point (SpeechUtility), which cannot be had here. It
 * only keeps the parameters the app starts it with; recognition is SpeechRecognizer's.
 */
public class SpeechUtility {
    private static SpeechUtility utility;
    private final String params;

    private SpeechUtility(String params) {
        this.params = params;
    }

    public static synchronized SpeechUtility createUtility(Context context, String params) {
        utility = new SpeechUtility(params);
        return utility;
    }
}
