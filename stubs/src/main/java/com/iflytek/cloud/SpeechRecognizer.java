package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the cloud speech SDK's recognizer, which listens to the microphone and recognizes
 * the speech on a server; neither can be had here. The microphone and the service are replaced by
 * a UTF-8 text file, named by the system property {@value #UTTERANCE_PROPERTY}: its words are the
 * utterance. Listening reports the start of speech and a volume; stopping reports the end of
 * speech, then the words as the SDK's JSON result, one entry per word, the last result flagged.
 * An empty file reports error 10118 (no speech), a missing or unreadable one 20001 (no network).
 */
public class SpeechRecognizer {
    public static final String UTTERANCE_PROPERTY = "speech.utterance.file";

    private static SpeechRecognizer recognizer;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, String> parameters = new HashMap<>();
    private RecognizerListener listener;
    private boolean listening;

    private SpeechRecognizer() {
    }

    /**
     * The context is ignored in this stub, and onInit is called at once with 0.
     */
    public static synchronized SpeechRecognizer createRecognizer(Context context, InitListener initListener) {
        if (recognizer == null) {
            recognizer = new SpeechRecognizer();
        }
        if (initListener != null) {
            initListener.onInit(0);
        }
        return recognizer;
    }

    /**
     * A key "params" with a null value clears every parameter.
     */
    public boolean setParameter(String key, String value) {
        if ("params".equals(key) && value == null) {
            parameters.clear();
        } else {
            parameters.put(key, value);
        }
        return true;
    }

    public String getParameter(String key) {
        return parameters.get(key);
    }

    public int startListening(final RecognizerListener recognizerListener) {
        listener = recognizerListener;
        listening = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listening && listener == recognizerListener) {
                    recognizerListener.onBeginOfSpeech();
                    // The volume is always 10 and the audio bytes are empty, unlike the SDK, which
                    // reports the microphone's measured volume and the recorded data.
                    recognizerListener.onVolumeChanged(10, new byte[0]);
                }
            }
        });
        // Always returns 0 here. The SDK returns an error code when listening cannot start.
        return 0;
    }

    /**
     * Ends listening; the utterance is then recognized and reported. Does nothing when not
     * listening.
     */
    public void stopListening() {
        if (!listening) {
            return;
        }
        listening = false;
        final RecognizerListener target = listener;
        handler.post(new Runnable() {
            @Override
            public void run() {
                target.onEndOfSpeech();
                String words;
                try {
                    words = readUtterance();
                } catch (IOException e) {
                    target.onError(new SpeechError(SpeechError.ERROR_NO_NETWORK, "no network"));
                    return;
                }
                String[] parts = words.trim().isEmpty() ? new String[0] : words.trim().split("\\s+");
                if (parts.length == 0) {
                    target.onError(new SpeechError(SpeechError.ERROR_NO_SPEECH, "no speech"));
                    return;
                }
                // All words arrive in a single result with isLast true, while the SDK may first
                // deliver partial results with isLast false.
                target.onResult(new RecognizerResult(toJson(parts)), true);
            }
        });
    }

    public boolean isListening() {
        return listening;
    }

    private static String readUtterance() throws IOException {
        String path = System.getProperty(UTTERANCE_PROPERTY);
        if (path == null) {
            throw new IOException("no utterance file set");
        }
        InputStream in = new FileInputStream(new File(path));
        try {
            byte[] buffer = new byte[4096];
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            int n;
            while ((n = in.read(buffer)) > 0) {
                bytes.write(buffer, 0, n);
            }
            return new String(bytes.toByteArray(), "UTF-8");
        } finally {
            in.close();
        }
    }

    private static String toJson(String[] words) {
        try {
            JSONArray ws = new JSONArray();
            for (String word : words) {
                JSONObject w = new JSONObject().put("w", word);
                ws.put(new JSONObject().put("cw", new JSONArray().put(w)));
            }
            // The JSON carries only ls, ws, cw and w, unlike the SDK's results, which also hold
            // fields such as sn, bg, ed and sc.
            return new JSONObject().put("ls", true).put("ws", ws).toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
