/*
 * Types on each layout through KeyboardHost. The tests cover Tibetan and English letters with
 * one-shot shift, the -2 layout with digits and symbols, and password fields opening English. They
 * also cover language switching by key and by panel, the enter key's wording and action, delete
 * and its repeat, collapse and Back, long-press popups, and sound and vibration on each press.
 * Every test builds its own hosts. The feedback test reads private static fields of SoundFeedback
 * and the shadow SoundPool's played list by reflection.
 */
package com.nl.keyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.SoundPool;
import android.os.Vibrator;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethod;
import android.widget.TextView;

import com.nl.keyboard.settings.AppSettings;
import com.nl.keyboard.type.KeyboardTypes;
import com.nl.keyboard.ui.InputTestActivity;
import com.nl.theme.util.SoundFeedback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSoundPool;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class KeyboardTest {
    private static final int TEXT = InputType.TYPE_CLASS_TEXT;

    private static LatinKeyboard keyboard(KeyboardHost host) {
        return (LatinKeyboard) host.keys.getKeyboard();
    }

    @Test
    public void tibetanLettersOneShotShiftAndSymbols() throws Exception {
        KeyboardHost host = new KeyboardHost(TEXT, EditorInfo.IME_ACTION_NONE);
        // The default keyboard for a plain text field is Tibetan.
        assertTrue(keyboard(host).isTibetan());
        host.tap('ཀ');
        host.tap('ི');
        assertEquals("ཀི", host.text());

        // Shift (-1) lasts for one letter: after 'ྐ' it clears, and 'ཁ' comes out unshifted.
        host.tap(-1);
        assertTrue(host.keys.getKeyboard().isShifted());
        host.tap('ྐ');
        assertEquals("ཀིྐ", host.text());
        assertFalse(host.keys.getKeyboard().isShifted());
        host.tap('ཁ');
        assertEquals("ཀིྐཁ", host.text());

        // The -2 key brings up the layout holding '༡', where shift reaches '༁'; a second -2
        // returns to the letters.
        host.tap(-2);
        host.tap('༡');
        host.tap(-1);
        host.tap('༁');
        host.tap(-2);
        host.tap('ག');
        assertEquals("ཀིྐཁ༡༁ག", host.text());
    }

    @Test
    public void englishShiftSymbolsAndDigitsAsKeyEvents() throws Exception {
        KeyboardHost host = new KeyboardHost(TEXT, EditorInfo.IME_ACTION_NONE);
        host.click(R.id.ic_panel_keyboard);
        host.click(R.id.english);
        host.tap('h');
        host.tap(-1);
        host.tap('i');
        host.tap(-1);
        host.tap('o');
        assertEquals("hIo", host.text());

        final List<Integer> keyEvents = new ArrayList<>();
        // The listener records key-down codes and returns false, so the events still reach the
        // field.
        host.field.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    keyEvents.add(keyCode);
                }
                return false;
            }
        });
        host.tap(-2);
        host.tap('7');
        host.tap('@');
        host.tap(-1);
        host.tap('€');
        host.tap(-2);
        host.tap('k');
        assertEquals("hIo7@€k", host.text());
        // The first key event the field sees is KEYCODE_7, so the digit goes out as a key event.
        assertEquals(Integer.valueOf(KeyEvent.KEYCODE_7), keyEvents.get(0));
    }

    @Test
    public void passwordFieldOpensEnglish() throws Exception {
        // The password variation opens English instead of the default Tibetan.
        KeyboardHost host = new KeyboardHost(TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, EditorInfo.IME_ACTION_NONE);
        assertEquals(KeyboardTypes.Language.ENGLISH, host.service.getInputLanguage());
        host.tap('q');
        assertEquals("q", host.text());
    }

    @Test
    public void languageKeyAndKeyboardPanelSwitchAndMark() throws Exception {
        KeyboardHost host = new KeyboardHost(TEXT, EditorInfo.IME_ACTION_NONE);
        host.click(R.id.ic_panel_keyboard);
        assertEquals(View.VISIBLE, host.input.findViewById(R.id.keyboard_view).getVisibility());
        assertTrue(host.input.findViewById(R.id.tibetan).isSelected());

        host.click(R.id.english);
        // Picking a layout closes the keyboard panel again.
        assertEquals(View.GONE, host.input.findViewById(R.id.keyboard_view).getVisibility());
        // The -9 key switches between English and Chinese, in both directions.
        host.tap(-9);
        assertEquals(KeyboardTypes.Language.CHINESE, host.service.getInputLanguage());
        host.tap(-9);
        assertEquals(KeyboardTypes.Language.ENGLISH, host.service.getInputLanguage());

        int[] ids = {R.id.chinese, R.id.chinese_t9, R.id.tibetan};
        int[] layouts = {R.xml.chinese, R.xml.chinese_t9, R.xml.tibetan};
        for (int i = 0; i < ids.length; i++) {
            // The icon is clicked three times: to open the panel and pick, to reopen it and check
            // that only the picked layout is marked, and to close it before the keys are counted.
            host.click(R.id.ic_panel_keyboard);
            host.click(ids[i]);
            host.click(R.id.ic_panel_keyboard);
            for (int id : ids) {
                assertEquals(id == ids[i], host.input.findViewById(id).isSelected());
            }
            host.click(R.id.ic_panel_keyboard);
            // A fresh LatinKeyboard built from the same XML gives the expected key count.
            int keyCount = new LatinKeyboard(RuntimeEnvironment.getApplication(), layouts[i]).getKeys().size();
            assertEquals(keyCount, host.keys.getKeyboard().getKeys().size());
        }
    }

    @Test
    public void enterShowsTheActionInTheLayoutsWordingAndPerformsIt() throws Exception {
        KeyboardHost host = new KeyboardHost(TEXT, EditorInfo.IME_ACTION_SEARCH);
        final List<Integer> actions = new ArrayList<>();
        host.field.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                actions.add(actionId);
                return true;
            }
        });
        Context context = RuntimeEnvironment.getApplication();
        // The enter key shows the search action as text, in the wording of the layout's language,
        // and has no icon. The English keyboard uses the label_search_key_chinese string.
        assertEquals(context.getString(R.string.label_search_key_tibetan), host.key(10).label.toString());
        assertNull(host.key(10).icon);
        host.tap(10);
        assertEquals(Integer.valueOf(EditorInfo.IME_ACTION_SEARCH), actions.get(0));

        host.click(R.id.ic_panel_keyboard);
        host.click(R.id.english);
        assertEquals(context.getString(R.string.label_search_key_chinese), host.key(10).label.toString());

        // With no action, the enter key shows an icon and sends KEYCODE_ENTER as a key event.
        KeyboardHost plain = new KeyboardHost(TEXT, EditorInfo.IME_ACTION_NONE);
        final List<Integer> keys = new ArrayList<>();
        plain.field.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                keys.add(keyCode);
                return true;
            }
        });
        assertNotNull(plain.key(10).icon);
        plain.tap(10);
        assertEquals(Integer.valueOf(KeyEvent.KEYCODE_ENTER), keys.get(0));

        // a multi-line field has no enter action: enter starts a new line on each keyboard
        KeyboardHost lines = new KeyboardHost(TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE, EditorInfo.IME_ACTION_UNSPECIFIED);
        lines.tap('ཀ');
        lines.tap(10);
        lines.click(R.id.ic_panel_keyboard);
        lines.click(R.id.english);
        lines.tap('a');
        lines.tap(10);
        lines.click(R.id.ic_panel_keyboard);
        lines.click(R.id.chinese);
        lines.tap(10);
        // Each layout's enter adds one "\n": after "ཀ", after "a", and once more on Chinese with
        // nothing composing.
        assertEquals("ཀ\na\n\n", lines.text());
    }

    @Test
    public void deleteDeletesAndRepeatsWhileHeldAndHardwareDeleteDeletes() throws Exception {
        KeyboardHost host = new KeyboardHost(TEXT, EditorInfo.IME_ACTION_NONE);
        // Twelve letters leave enough text for the held delete to repeat on.
        for (int i = 0; i < 12; i++) {
            host.tap('ཀ');
        }
        host.tap(-5);
        assertEquals(11, host.text().length());
        // Holding for 600 ms must remove at least two more characters than the single tap, taking
        // the length from 11 to below 10.
        host.hold(-5, 600);
        int left = host.text().length();
        assertTrue(left < 10);
        // A hardware delete sent to onKeyDown is handled and removes one character once the looper
        // has run.
        assertTrue(host.service.onKeyDown(KeyEvent.KEYCODE_DEL, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL)));
        ShadowLooper.idleMainLooper();
        assertEquals(left - 1, host.text().length());

        // with a hardware keyboard the input view is never created
        SoftKeyboard bare = Robolectric.buildService(SoftKeyboard.class).create().get();
        EditorInfo info = new EditorInfo();
        ((InputMethod) bare.onCreateInputMethodInterface()).startInput(host.field.onCreateInputConnection(info), info);
        assertTrue(bare.onKeyDown(KeyEvent.KEYCODE_DEL, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL)));
        ShadowLooper.idleMainLooper();
        assertEquals(left - 2, host.text().length());
    }

    @Test
    public void collapseClosesPanelsHidesAndClosesTheInputTest() throws Exception {
        // The input test screen is opened first, so the test can check that collapsing the
        // keyboard finishes it.
        InputTestActivity test = Robolectric.buildActivity(InputTestActivity.class).setup().get();
        KeyboardHost host = new KeyboardHost(TEXT, EditorInfo.IME_ACTION_NONE);
        host.click(R.id.ic_panel_setting);
        assertEquals(View.VISIBLE, host.input.findViewById(R.id.setting_view).getVisibility());
        // Collapse closes the open panel and deselects its icon; the test screen finishes only
        // after the main looper runs.
        host.click(R.id.ic_panel_collapse);
        assertEquals(View.GONE, host.input.findViewById(R.id.setting_view).getVisibility());
        assertFalse(host.input.findViewById(R.id.ic_panel_setting).isSelected());
        ShadowLooper.idleMainLooper();
        assertTrue(test.isFinishing());

        // Back without a popup closes the panels too
        host.click(R.id.ic_panel_emoji);
        assertEquals(View.VISIBLE, host.input.findViewById(R.id.emojis_view).getVisibility());
        // With no popup open, Back closes the open panel.
        host.service.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(View.GONE, host.input.findViewById(R.id.emojis_view).getVisibility());
    }

    @Test
    public void longPressOpensPopupCharactersAndBackOnlyClosesThePopup() throws Exception {
        KeyboardHost host = new KeyboardHost(TEXT, EditorInfo.IME_ACTION_NONE);
        host.click(R.id.ic_panel_keyboard);
        host.click(R.id.english);
        // Holding for 700 ms is long enough to open the popup.
        host.hold('e', 700);
        assertTrue(host.keys.isPopupShowing());

        // the popup row sits above the key: the second character
        com.nl.keyboard.attr.BaseKeyboard.BaseKey e = host.key('e');
        // The x lies one and a half key widths right of the key's left edge. The y is half a key
        // height into the row above, clamped at 0 when the key is in the top row.
        float x = host.keys.getPaddingLeft() + e.x + e.width * 1.5f;
        float y = host.keys.getPaddingTop() + Math.max(0, e.y - e.height) + e.height / 2f;
        host.touch(MotionEvent.ACTION_DOWN, x, y);
        host.touch(MotionEvent.ACTION_UP, x, y);
        assertEquals("é", host.text());
        assertFalse(host.keys.isPopupShowing());

        host.hold('e', 700);
        // With the popup and the theme panel both open, Back closes only the popup and leaves the
        // panel visible.
        host.click(R.id.ic_panel_theme);
        assertTrue(host.service.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(host.keys.isPopupShowing());
        assertEquals(View.VISIBLE, host.input.findViewById(R.id.theme_view).getVisibility());
    }

    @Test
    public void eachPressPlaysTheChosenSoundAndVibrates() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        AppSettings.setSound(context, "click_3.mp3");
        AppSettings.setVibrationEnabled(context, true);
        // The settings are saved first, and running onCreate again makes the application apply the
        // chosen sound and vibration.
        RuntimeEnvironment.getApplication().onCreate();
        Field current = SoundFeedback.class.getDeclaredField("currentSoundName");
        current.setAccessible(true);
        assertEquals("click_3.mp3", current.get(null));

        Field poolField = SoundFeedback.class.getDeclaredField("soundPool");
        poolField.setAccessible(true);
        // The shadow's played list is private, so it is read by reflection; its size before the
        // tap lets the test count only new plays.
        final Object shadow = shadowOf((SoundPool) poolField.get(null));
        final Field played = shadow.getClass().getDeclaredField("playedSounds");
        played.setAccessible(true);
        final int before = ((List<?>) played.get(shadow)).size();

        KeyboardHost host = new KeyboardHost(TEXT, EditorInfo.IME_ACTION_NONE);
        host.tap('ཀ');
        // The test polls until a new playback appears.
        TestUtil.waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return ((List<?>) played.get(shadow)).size() > before;
            }
        });
        Field loaded = SoundFeedback.class.getDeclaredField("soundId");
        loaded.setAccessible(true);
        List<?> playbacks = (List<?>) played.get(shadow);
        int playedId = ((ShadowSoundPool.Playback) playbacks.get(playbacks.size() - 1)).soundId;
        assertNotEquals(-1, playedId);
        // The last playback must use the id SoundFeedback loaded for the chosen sound, not -1.
        assertEquals(loaded.get(null), playedId);
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        TestUtil.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(vibrator).getPattern() != null;
            }
        });
        // In a vibration pattern, index 1 is the first on-duration, so each press vibrates for 20
        // ms.
        assertEquals(20, shadowOf(vibrator).getPattern()[1]);
    }
}
