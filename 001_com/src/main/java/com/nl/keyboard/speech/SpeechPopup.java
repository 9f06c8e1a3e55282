/*
 * Shows a popup over the keyboard view that runs one voice recognition session and types what was
 * said. showAtLocation resets the view, empties the buffer and starts the shared recognizer with
 * an accent picked from the keyboard's input language. A touch up, or a cancel while showing, on
 * the parent view stops recording. Partial results are parsed and appended to resultBuffer until
 * the last one arrives; the joined text is then committed to the keyboard and the popup closes. On
 * error the popup switches to an error state and stays until the confirm text is tapped.
 */
package com.nl.keyboard.speech;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.nl.keyboard.R;
import com.nl.keyboard.SoftKeyboard;
import com.nl.keyboard.type.KeyboardTypes;
import com.nl.keyboard.view.ParentView;
import com.nl.theme.util.TypefaceUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class SpeechPopup extends PopupWindow {
    private final SoftKeyboard keyboard;
    private final TextView indicatorText;
    private final ImageView midIndicator;
    private final ImageView errorIndicator;
    private final TextView errorText;
    private final TextView copyrightText;
    private final View contentView;
    /**
     * Holds the text of each partial result in the current session; emptied when showing starts
     * and again after the last result is committed.
     */
    private final StringBuilder resultBuffer = new StringBuilder();

    private final ParentView.TouchListener touchListener = new ParentView.TouchListener() {
        @Override
        public void onTouched(MotionEvent event) {
            // A cancel only counts while the popup is showing. Stopping ends recording, but the
            // recognizer can still deliver results afterwards.
            if ((isShowing() && event.getAction() == MotionEvent.ACTION_CANCEL) || event.getAction() == MotionEvent.ACTION_UP) {
                // The wait prompt replaces the indicator only if recording was still running, so
                // an error message already on screen is left in place.
                if (SpeechHelper.isListening()) {
                    indicatorText.setText(getWaitPrompt());
                }
                SpeechHelper.stop();
            }
        }
    };

    public SpeechPopup(SoftKeyboard keyboard, ParentView view) {
        super(keyboard);
        this.keyboard = keyboard;
        this.contentView = LayoutInflater.from(keyboard).inflate(R.layout.layout_speech, null);
        this.indicatorText = this.contentView.findViewById(R.id.txt_indicator);
        this.midIndicator = this.contentView.findViewById(R.id.img_indicator_mid);
        this.errorIndicator = this.contentView.findViewById(R.id.img_indicator_error);
        this.errorText = this.contentView.findViewById(R.id.txt_error);
        this.copyrightText = this.contentView.findViewById(R.id.txt_copyright);
        this.errorText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SpeechPopup.this.dismiss();
            }
        });
        setContentView(this.contentView);
        // Width and height are copied from the view at construction, so the view must already be
        // laid out; later size changes are not followed.
        setWidth(view.getWidth());
        setHeight(view.getHeight());
        setOutsideTouchable(true);
        setTouchable(true);
        setBackgroundDrawable(null);
        // Registering on the parent view lets a finger lift anywhere on it end the recording.
        view.addListener(this.touchListener);
    }

    /**
     * Maps the input language to the recognizer accent: CHINESE and ENGLISH give mandarin, any
     * other language gives tibetan.
     */
    private String getAccent() {
        String result;
        switch (this.keyboard.getInputLanguage()) {
            case CHINESE:
                result = "mandarin";
                break;
            case ENGLISH:
                result = "mandarin";
                break;
            default:
                result = "tibetan";
                break;
        }
        return result;
    }

    private void showError(String error) {
        this.errorText.setText(error);
        this.errorText.setVisibility(View.VISIBLE);
        this.errorIndicator.setVisibility(View.VISIBLE);
        this.midIndicator.setVisibility(View.INVISIBLE);
        this.copyrightText.setVisibility(View.INVISIBLE);
    }

    private void showNormalState() {
        this.errorText.setVisibility(View.INVISIBLE);
        this.errorIndicator.setVisibility(View.INVISIBLE);
        this.midIndicator.setVisibility(View.VISIBLE);
        this.copyrightText.setVisibility(View.VISIBLE);
    }

    private String getSpeakPrompt() {
        // Each prompt getter picks the Tibetan string only when the input language is TIBETAN and
        // the Chinese one otherwise, and reads it on every call so a language switch shows up at
        // once.
        return this.keyboard.getResources().getString(this.keyboard.getInputLanguage() == KeyboardTypes.Language.TIBETAN ? R.string.speech_speak_tibetan : R.string.speech_speak_chinese);
    }

    private String getWaitPrompt() {
        return this.keyboard.getResources().getString(this.keyboard.getInputLanguage() == KeyboardTypes.Language.TIBETAN ? R.string.speech_wait_tibetan : R.string.speech_wait_chinese);
    }

    private String getConfirmPrompt() {
        return this.keyboard.getResources().getString(this.keyboard.getInputLanguage() == KeyboardTypes.Language.TIBETAN ? R.string.speech_confirm_tibetan : R.string.speech_confirm_chinese);
    }

    private String getNoSpeechPrompt() {
        return this.keyboard.getResources().getString(this.keyboard.getInputLanguage() == KeyboardTypes.Language.TIBETAN ? R.string.speech_no_speech_tibetan : R.string.speech_no_speech_chinese);
    }

    private String getNoNetworkPrompt() {
        return this.keyboard.getResources().getString(this.keyboard.getInputLanguage() == KeyboardTypes.Language.TIBETAN ? R.string.speech_no_network_tibetan : R.string.speech_no_network_chinese);
    }

    private String getCopyrightText() {
        return this.keyboard.getResources().getString(R.string.speech_copyright);
    }

    private RecognizerListener recognizerListener = new RecognizerListener() {
        @Override
        public void onVolumeChanged(int volume, byte[] data) {
            // Volume updates keep arriving while recording, so the speak prompt is set again on
            // each one.
            indicatorText.setText(getSpeakPrompt());
        }

        @Override
        public void onBeginOfSpeech() {
            indicatorText.setText(getSpeakPrompt());
        }

        @Override
        public void onEndOfSpeech() {
            indicatorText.setText(getWaitPrompt());
        }

        @Override
        public void onResult(RecognizerResult results, boolean isLast) {
            String result = parseResult(results.getResultString());
            resultBuffer.append(result);
            if (isLast) {
                result = resultBuffer.toString();
                // Cleared before the commit so the next session starts from an empty buffer.
                resultBuffer.setLength(0);
                keyboard.commitText(result);
                dismiss();
            }
        }

        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
        }

        @Override
        public void onError(SpeechError error) {
            Log.d("SpeechPopup", "error:" + error.getPlainDescription(true));
            String errorText = error.getPlainDescription(true);
            // No speech and no network show their own prompts; any other code shows the
            // recognizer's own description. The popup stays open until the confirm text is tapped.
            if (error.getErrorCode() == SpeechError.ERROR_NO_SPEECH) {
                errorText = getNoSpeechPrompt();
            } else if (error.getErrorCode() == SpeechError.ERROR_NO_NETWORK) {
                errorText = getNoNetworkPrompt();
            }
            indicatorText.setText(errorText);
            // The indicator carries the error message, while errorText becomes the confirm control
            // that the constructor wired to dismiss the popup.
            showError(getConfirmPrompt());
        }

        // Joins the first candidate word of each ws entry, read from cw[0].w. Example:
        // {"ws":[{"cw":[{"w":"ni"}]},{"cw":[{"w":"hao"}]}]} gives "nihao". On any parse failure
        // the words read so far are kept and the rest dropped, so a bad fragment adds only a
        // prefix or nothing.
        private String parseResult(String results) {
            StringBuilder ret = new StringBuilder();
            try {
                JSONArray array = new JSONObject(new JSONTokener(results)).getJSONArray("ws");
                for (int i = 0; i < array.length(); i++) {
                    ret.append(array.getJSONObject(i).getJSONArray("cw").getJSONObject(0).getString("w"));
                }
            } catch (Exception e) {
                Log.e("SpeechPopup", e.getMessage());
            }
            return ret.toString();
        }
    };


    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
        showNormalState();
        this.resultBuffer.setLength(0);
        this.copyrightText.setText(getCopyrightText());
        SpeechHelper.start(this.keyboard, getAccent(), recognizerListener);
        TypefaceUtil.applyTypeface(this.contentView);
    }
}
