/*
 * Tests the speech key through KeyboardHost: pressing it opens a popup and starts listening, and
 * lifting the finger ends listening and puts the recognized text into the field. The recognizer
 * reads what it hears from the file named by the SpeechRecognizer.UTTERANCE_PROPERTY system
 * property. say writes that file and sets the property, and clearUtterance removes the property
 * after each test. The tests check the popup's prompts, the accent parameter chosen by the active
 * keyboard, the committed text, and the prompts for empty speech and for a missing source.
 */
package com.nl.keyboard.speech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.iflytek.cloud.SpeechRecognizer;
import com.nl.ime.pinyin.PinyinEngine;
import com.nl.keyboard.KeyboardHost;
import com.nl.keyboard.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class SpeechTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @After
    public void clearUtterance() {
        // System properties outlive a test in the same JVM, so leaving this one set would feed the
        // last utterance to later tests.
        System.clearProperty(SpeechRecognizer.UTTERANCE_PROPERTY);
    }

    /** What the user says: the stand-in's microphone. */
    private void say(String words) throws Exception {
        // Writes the words as UTF-8 into the app's cache folder, then names that file in the
        // property the recognizer reads.
        File file = new File(app.getCacheDir(), "utterance.txt");
        FileOutputStream out = new FileOutputStream(file);
        out.write(words.getBytes("UTF-8"));
        out.close();
        System.setProperty(SpeechRecognizer.UTTERANCE_PROPERTY, file.getPath());
    }

    private PopupWindow pressSpeechKey(KeyboardHost host) {
        // Only the press is sent; the popup must already be showing before any finger lifts.
        host.touchKey(MotionEvent.ACTION_DOWN, host.key(-7));
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return popup;
    }

    private static String text(PopupWindow popup, int id) {
        return ((TextView) popup.getContentView().findViewById(id)).getText().toString();
    }

    @Test
    public void tibetanUtteranceLandsInTheField() throws Exception {
        say("བཀྲ་ཤིས་ བདེ་ལེགས།");
        KeyboardHost host = new KeyboardHost(InputType.TYPE_CLASS_TEXT, EditorInfo.IME_ACTION_NONE);
        PopupWindow popup = pressSpeechKey(host);
        assertEquals(app.getString(R.string.speech_speak_tibetan), text(popup, R.id.txt_indicator));
        assertEquals(app.getString(R.string.speech_copyright), text(popup, R.id.txt_copyright));
        assertTrue(SpeechHelper.isListening());
        // A recognizer created here reports the accent the key press set, so this check relies on
        // that parameter being visible to every instance.
        assertEquals("tibetan", SpeechRecognizer.createRecognizer(app, null).getParameter("accent"));

        // the finger lifts anywhere on the keyboard
        host.touchKey(MotionEvent.ACTION_UP, host.key(-7));
        ShadowLooper.idleMainLooper();
        // The space inside the utterance is not in the field; the two words arrive joined.
        assertEquals("བཀྲ་ཤིས་བདེ་ལེགས།", host.text());
        assertFalse(popup.isShowing());
    }

    @Test
    public void chineseUtteranceWithChinesePrompts() throws Exception {
        // Extracts the pinyin engine's files first, because the Chinese keyboard needs them.
        PinyinEngine.extractFiles(app);
        say("你好 世界");
        KeyboardHost host = new KeyboardHost(InputType.TYPE_CLASS_TEXT, EditorInfo.IME_ACTION_NONE);
        host.click(R.id.ic_panel_keyboard);
        host.click(R.id.chinese);
        for (char c : "wo".toCharArray()) {
            host.tap(c);
        }
        PopupWindow popup = pressSpeechKey(host);
        // Pressing the speech key commits the composition from the typed "wo", so the field
        // already holds 我 before any speech arrives.
        assertEquals("我", host.text());
        assertEquals(app.getString(R.string.speech_speak_chinese), text(popup, R.id.txt_indicator));
        assertEquals("mandarin", SpeechRecognizer.createRecognizer(app, null).getParameter("accent"));
        // Lifting the finger at 1,1, away from the key, still ends listening. The result is
        // appended after 我 with its space dropped.
        host.touch(MotionEvent.ACTION_UP, 1, 1);
        assertEquals("我你好世界", host.text());
        host.service.onFinishInput();
    }

    @Test
    public void noSpeechAndNoNetworkShowTheirPromptAndConfirmCloses() throws Exception {
        // An utterance of only spaces counts as no speech: the popup shows the no-speech prompt
        // and a visible confirm button that closes it.
        say("   ");
        KeyboardHost host = new KeyboardHost(InputType.TYPE_CLASS_TEXT, EditorInfo.IME_ACTION_NONE);
        PopupWindow popup = pressSpeechKey(host);
        host.touchKey(MotionEvent.ACTION_UP, host.key(-7));
        assertEquals(app.getString(R.string.speech_no_speech_tibetan), text(popup, R.id.txt_indicator));
        View confirm = popup.getContentView().findViewById(R.id.txt_error);
        assertEquals(View.VISIBLE, confirm.getVisibility());
        assertEquals(app.getString(R.string.speech_confirm_tibetan), text(popup, R.id.txt_error));
        confirm.performClick();
        assertFalse(popup.isShowing());

        // A path with no file behind it yields the no-network prompt instead.
        System.setProperty(SpeechRecognizer.UTTERANCE_PROPERTY, new File(app.getCacheDir(), "none.txt").getPath());
        popup = pressSpeechKey(host);
        // The confirm button is hidden again while listening restarts.
        assertEquals(View.INVISIBLE, popup.getContentView().findViewById(R.id.txt_error).getVisibility());
        host.touchKey(MotionEvent.ACTION_UP, host.key(-7));
        assertEquals(app.getString(R.string.speech_no_network_tibetan), text(popup, R.id.txt_indicator));
        popup.getContentView().findViewById(R.id.txt_error).performClick();
        assertFalse(popup.isShowing());
        // Neither failure wrote anything into the field.
        assertEquals("", host.text());
    }
}
