/*
 * Keeps one cloud speech recognizer for the whole process and starts or stops it. start creates it
 * on first use with the given context, reapplies the full parameter set including the caller's
 * accent, then begins listening with the caller's listener. Until start has run once, stop does
 * nothing and isListening returns false.
 */
package com.nl.keyboard.speech;

import android.content.Context;
import android.os.Environment;

import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.SpeechRecognizer;

public class SpeechHelper {
    /**
     * Created by the first start and kept afterwards; being static, every caller shares it and its
     * listening state.
     */
    private volatile static SpeechRecognizer recognizer;

    /**
     * stop listening
     */
    public static synchronized void stop() {
        if (recognizer != null) {
            recognizer.stopListening();
        }
    }

    /**
     * start listening
     *
     * @param context          context
     * @param accent           accent
     * @param recognizeListener listener
     */
    public static synchronized void start(Context context, String accent, RecognizerListener recognizeListener) {
        if (null == recognizer) {
            recognizer = SpeechRecognizer.createRecognizer(context, null);
        }
        // Runs after the null check because applyParameters dereferences the recognizer.
        applyParameters(accent);
        recognizer.startListening(recognizeListener);
    }

    /**
     * Called only from start once the recognizer exists. Every start sets the same fixed values
     * again, so the accent from the latest call wins; results come back as JSON and audio is saved
     * as a wav file under external storage.
     */
    private static synchronized void applyParameters(String accent) {
        recognizer.setParameter("params", null);
        recognizer.setParameter("engine_type", "cloud");
        recognizer.setParameter("result_type", "json");
        recognizer.setParameter("language", "zh_cn");
        recognizer.setParameter("accent", accent);
        recognizer.setParameter("asr_ptt", "1");
        recognizer.setParameter("vad_bos", "6000");
        recognizer.setParameter("vad_eos", "2000");
        recognizer.setParameter("audio_format", "wav");
        recognizer.setParameter("asr_audio_path", Environment.getExternalStorageDirectory() + "/msc/iat.wav");
    }

    public static boolean isListening() {
        return recognizer != null && recognizer.isListening();
    }
}
