/*
 * Drives the keyboard as a user would, through KeyboardHost on a plain text field. It covers full
 * pinyin and T9 composing, candidate picks and predictions, and the emoji, theme, setting and
 * keyboard panels above the keys. Each test extracts the pinyin engine's files before the host is
 * built and ends the input session afterwards. The helpers read views inside the host's input
 * view. Every read of the candidate list first lays the views out, because the RecyclerView binds
 * rows only for positions that have been laid out.
 */
package com.nl.keyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.emojicon.emoji.Nature;
import android.view.inputmethod.EditorInfo;
import android.widget.GridView;
import android.widget.TextView;

import com.nl.ime.pinyin.PinyinEngine;
import com.nl.keyboard.ui.FontActivity;
import com.nl.keyboard.ui.HelpActivity;
import com.nl.keyboard.ui.SoundActivity;
import com.nl.theme.constant.ResourceConstant;
import com.nl.theme.util.ResourceUtil;
import com.nl.theme.util.TypefaceUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;

import rx.plugins.RxJavaHooks;
import rx.schedulers.TestScheduler;

@RunWith(RobolectricTestRunner.class)
public class ChineseAndPanelsTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private KeyboardHost host;

    @Before
    public void start() throws Exception {
        // The engine's files are extracted for the app before the service starts on the field.
        PinyinEngine.extractFiles(app);
        host = new KeyboardHost(InputType.TYPE_CLASS_TEXT, EditorInfo.IME_ACTION_NONE);
    }

    @After
    public void finish() {
        // Ends the input session the host started, after every test.
        host.service.onFinishInput();
    }

    /**
     * The layout buttons sit in the keyboard panel, so the panel icon is clicked first to open it.
     */
    private void use(int keyboardId) {
        host.click(R.id.ic_panel_keyboard);
        host.click(keyboardId);
    }

    private void type(String keys) {
        for (char c : keys.toCharArray()) {
            host.tap(c);
        }
    }

    /**
     * The strip holds the composing text, the candidate list and a close button; it is hidden
     * while nothing is composed or predicted.
     */
    private View strip() {
        return host.input.findViewById(R.id.candidate_view);
    }

    private RecyclerView candidates() {
        // Layout runs first so that scrolls and data changes are applied before rows are read.
        host.layout();
        return (RecyclerView) strip().findViewById(R.id.recycler_view);
    }

    private TextView candidate(int position) {
        // findViewHolderForAdapterPosition returns null for a position that is not laid out, so
        // this throws for an unbound position, including -1.
        return (TextView) candidates().findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Each position is scrolled to before it is read, and candidate() lays the list out again, so
     * words past the first screenful are bound too. When nothing matches it returns -1, and a
     * following candidate(-1) then fails.
     */
    private int indexOf(String word) {
        RecyclerView list = candidates();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            if (candidate(i).getText().toString().equals(word)) {
                return i;
            }
        }
        return -1;
    }

    private ViewGroup leftPanel() {
        return (ViewGroup) host.input.findViewById(R.id.left_panel);
    }

    @Test
    public void fullPinyinComposesPicksAndPredicts() {
        use(R.id.chinese);
        type("nihao");
        assertEquals(View.VISIBLE, strip().getVisibility());
        TextView composing = (TextView) strip().findViewById(R.id.composing_text);
        assertEquals("nihao", composing.getText().toString());
        // The composing view shows the letters as typed, and the first candidate is the whole-word
        // match for them.
        TextView first = candidate(0);
        assertEquals("你好", first.getText().toString());
        // The first two characters carry a StyleSpan, which sets the candidate's text apart in
        // style.
        assertTrue(((Spanned) first.getText()).getSpans(0, 2, StyleSpan.class).length > 0);

        // Picking commits the word and turns the strip into a prediction list with a close button.
        // Closing it hides the whole strip.
        first.performClick();
        assertEquals("你好", host.text());
        assertEquals(View.VISIBLE, strip().findViewById(R.id.close).getVisibility());
        assertTrue(candidates().getAdapter().getItemCount() > 0);
        strip().findViewById(R.id.close).performClick();
        assertEquals(View.GONE, strip().getVisibility());

        type("zhong");
        // Space commits the first candidate for the pending letters, so "zhong" adds "中".
        host.tap(' ');
        assertEquals("你好中", host.text());

        // a word whose syllables split the letters otherwise than longest first
        type("keneng");
        // Taking the longest syllable first would split the letters as ken+eng; the expected word
        // needs ke+neng.
        assertEquals("可能", candidate(0).getText().toString());
    }

    @Test
    public void tappedPredictionsCommitInTurn() {
        use(R.id.chinese);
        type("lianxi");
        // Each pick commits its word and refills the list with predictions that follow it. So "我们"
        // is found among the predictions after "联系", and "的" among those after "我们".
        candidate(indexOf("联系")).performClick();
        candidate(indexOf("我们")).performClick();
        assertEquals("联系我们", host.text());
        candidate(indexOf("的")).performClick();
        assertEquals("联系我们的", host.text());
    }

    @Test
    public void enterCommitsTheLettersAsTyped() {
        use(R.id.chinese);
        type("beijing");
        // Enter with letters pending commits the raw letters instead of a candidate.
        host.tap(10);
        assertEquals("beijing", host.text());
        type("nih");
        // Picking "你" for "nih" uses up only "ni" and leaves "h" composing. Enter then commits the
        // picked word followed by the raw rest: "你h".
        candidate(indexOf("你")).performClick();
        host.tap(10);
        assertEquals("beijing你h", host.text());
    }

    @Test
    public void partialPickEnterDeleteAndDirectKeys() {
        use(R.id.chinese);
        type("nih");
        // A partial pick sends nothing to the field yet; the composing view shows the picked word
        // followed by the letters still left.
        candidate(indexOf("你")).performClick();
        assertEquals("", host.text());
        assertEquals("你h", ((TextView) strip().findViewById(R.id.composing_text)).getText().toString());
        // The first delete removes "h". The second undoes the pick and leaves "ni" composing,
        // which enter then commits as letters.
        host.tap(-5);
        host.tap(-5);
        host.tap(10);
        assertEquals("ni", host.text());

        type("ta");
        // The first two deletes remove the composing "a" and "t". With nothing left composing, the
        // third delete reaches the field and turns "ni" into "n".
        host.tap(-5);
        host.tap(-5);
        host.tap(-5);
        assertEquals("n", host.text());

        type("wo");
        // The full-width comma first commits the default word for "wo" and then itself. Shift (-1)
        // in turn commits "们" for "men", so the next letter goes straight to the field in upper
        // case.
        host.tap('，');
        type("men");
        host.tap(-1);
        host.tap('a');
        assertEquals("n我，们A", host.text());
    }

    @Test
    public void leavingChineseOrOpeningEmojiCommitsTheDefaultWord() {
        use(R.id.chinese);
        type("women");
        // The language key (-9) commits the default word for the pending letters before it
        // switches. The second press returns to Chinese, and opening the emoji panel commits "他"
        // for "ta" the same way.
        host.tap(-9);
        assertEquals("我们", host.text());
        host.tap(-9);
        type("ta");
        host.click(R.id.ic_panel_emoji);
        assertEquals("我们他", host.text());
    }

    @Test
    public void t9OptionColumnNarrowsAndClearClears() {
        use(R.id.chinese_t9);
        // Before anything is typed, the T9 layout shows its left column with 15 children; the
        // first one commits a full-width comma straight away.
        assertEquals(View.VISIBLE, host.input.findViewById(R.id.left_scroll).getVisibility());
        assertEquals(15, leftPanel().getChildCount());
        leftPanel().getChildAt(0).performClick();
        assertEquals("，", host.text());

        // On a phone keypad these digits cover the letters of n-i-h-a-o, so "你好" must be among the
        // candidates.
        type("64426");
        assertTrue(indexOf("你好") >= 0);
        // Options sit at the even indices with one view between each pair, so n children hold
        // (n+1)/2 options; for example, 7 children give 4 options at 0, 2, 4 and 6.
        int options = (leftPanel().getChildCount() + 1) / 2;
        int ni = -1;
        for (int i = 0; i < options; i++) {
            if ("ni".equals(((TextView) leftPanel().getChildAt(2 * i)).getText().toString())) {
                ni = i;
            }
        }
        assertTrue(ni >= 0);
        int all = candidates().getAdapter().getItemCount();
        // Choosing the "ni" spelling keeps only candidates for that spelling, so the list shrinks
        // and the composing text starts with it.
        leftPanel().getChildAt(2 * ni).performClick();
        assertTrue(candidates().getAdapter().getItemCount() < all);
        assertTrue(((TextView) strip().findViewById(R.id.composing_text)).getText().toString().startsWith("ni"));

        // The -8 key drops the pending digits: the strip hides and the column returns to its 15
        // starting children.
        host.tap(-8);
        assertEquals(View.GONE, strip().getVisibility());
        assertEquals(15, leftPanel().getChildCount());
        // Typing after the clear composes again and leaves the committed comma as it was.
        type("64");
        assertEquals("，", host.text());
        assertEquals(View.VISIBLE, strip().getVisibility());
    }

    @Test
    public void emojiPanelCommitsDeletesAndCloses() {
        host.click(R.id.ic_panel_emoji);
        View panel = host.input.findViewById(R.id.emojis_view);
        assertEquals(View.VISIBLE, panel.getVisibility());
        // The back tab that shows matches the keyboard in use: the Tibetan one by default, the
        // Chinese one after switching to Chinese.
        assertEquals(View.VISIBLE, panel.findViewById(R.id.emojis_tab_back_tibetan).getVisibility());
        host.layout();
        ViewGroup pager = (ViewGroup) panel.findViewById(R.id.emojis_pager);
        // The pager's children are one grid per emoji page; the grid whose first item is the same
        // object as Nature.DATA[0] is found by identity, without assuming page order.
        for (int i = 0; i < pager.getChildCount(); i++) {
            GridView grid = (GridView) pager.getChildAt(i);
            if (grid.getAdapter().getItem(0) == Nature.DATA[0]) {
                grid.getChildAt(0).performClick();
            }
        }
        assertEquals(Nature.DATA[0].getEmoji(), host.text());
        long now = android.os.SystemClock.uptimeMillis();
        View backspace = panel.findViewById(R.id.emojis_backspace);
        // Actions 0 and 1 are ACTION_DOWN and ACTION_UP, so backspace gets a raw down-then-up
        // touch at the same instant. The layout that follows idles the main looper before the text
        // is read.
        backspace.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, 0, 1, 1, 0));
        backspace.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, 1, 1, 1, 0));
        host.layout();
        assertEquals("", host.text());
        panel.findViewById(R.id.emojis_tab_back_tibetan).performClick();
        assertEquals(View.GONE, panel.getVisibility());

        use(R.id.chinese);
        host.click(R.id.ic_panel_emoji);
        assertEquals(View.VISIBLE, panel.findViewById(R.id.emojis_tab_back_chinese).getVisibility());
        assertEquals(View.GONE, panel.findViewById(R.id.emojis_tab_back_tibetan).getVisibility());
    }

    @Test
    public void themePanelInstallsAndAppliesThemes() throws Exception {
        host.click(R.id.ic_panel_theme);
        final RecyclerView themes = (RecyclerView) host.input.findViewById(R.id.theme_view).findViewById(R.id.recycler_view);
        // The theme list gets its adapter only once its load completes, so the test polls until it
        // is set.
        TestUtil.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return themes.getAdapter() != null;
            }
        });
        host.layout();
        assertEquals(2, themes.getAdapter().getItemCount());
        // The key text color is recorded before the install, so the test can show that the theme
        // switch recolors existing keys.
        int before = ((LatinKeyboard.LatinKey) host.key('ཀ')).textColor.getDefaultColor();
        TestUtil.row(themes, 1).performClick();
        // Clicking the second theme starts an installer activity; playInstaller carries that
        // intent through until the new theme package is current.
        TestUtil.playInstaller(app, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        assertEquals("com.nl.theme2", ResourceUtil.getThemePackageName());
        int after = ((LatinKeyboard.LatinKey) host.key('ཀ')).textColor.getDefaultColor();
        assertNotEquals(before, after);
        // After the switch, keys take their color from the current theme's key text color, and the
        // theme panel closes.
        assertEquals(ResourceUtil.getColorStateList(ResourceConstant.COLOR_KEY_TEXT).getDefaultColor(), after);
        assertEquals(View.GONE, host.input.findViewById(R.id.theme_view).getVisibility());
    }

    @Test
    public void settingPanelStartsScreensSharesAndFollowsTheFont() {
        int[] rows = {R.id.help, R.id.sound, R.id.font};
        Class<?>[] screens = {HelpActivity.class, SoundActivity.class, FontActivity.class};
        View panel = host.input.findViewById(R.id.setting_view);
        for (int i = 0; i < rows.length; i++) {
            // The setting panel is opened again before each row click.
            host.click(R.id.ic_panel_setting);
            panel.findViewById(rows[i]).performClick();
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
            // These screens start from the service's context, which is not an activity, so they
            // need FLAG_ACTIVITY_NEW_TASK to start at all.
            assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        }
        panel.findViewById(R.id.share).performClick();
        // Share goes through a chooser, so the user picks the target app.
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());

        TypefaceUtil.setFontName(TypefaceUtil.boldFontName);
        host.layout();
        // After the font name changes, a layout pass is enough for the help row's text view to
        // show the bold typeface.
        assertSame(Typeface.DEFAULT_BOLD, ((TextView) ((ViewGroup) panel.findViewById(R.id.help)).getChildAt(1)).getTypeface());
    }

    @Test
    public void panelIconsToggleWithAtMostOneSelected() {
        int[] icons = {R.id.ic_panel_keyboard, R.id.ic_panel_theme, R.id.ic_panel_emoji, R.id.ic_panel_setting};
        int[] panels = {R.id.keyboard_view, R.id.theme_view, R.id.emojis_view, R.id.setting_view};
        // For each icon, only that icon is selected and only its own panel is visible; every other
        // panel is GONE.
        for (int i = 0; i < icons.length; i++) {
            host.click(icons[i]);
            for (int j = 0; j < icons.length; j++) {
                assertEquals(i == j, host.input.findViewById(icons[j]).isSelected());
                assertEquals(i == j ? View.VISIBLE : View.GONE, host.input.findViewById(panels[j]).getVisibility());
            }
        }
        // Clicking the selected setting icon again deselects it and hides its panel, which leaves
        // no icon selected.
        host.click(R.id.ic_panel_setting);
        assertFalse(host.input.findViewById(R.id.ic_panel_setting).isSelected());
        assertEquals(View.GONE, host.input.findViewById(R.id.setting_view).getVisibility());
    }

    @Test
    public void panelsWorkAgainOnceTheInputViewIsAttachedAgain() {
        ViewGroup window = (ViewGroup) host.input.getParent();
        TestScheduler loader = new TestScheduler();
        // Background work from new threads is routed to the test scheduler, so the theme list's
        // load runs only when triggered.
        TestUtil.holdNewThreads(loader);
        View input;
        try {
            input = host.service.onCreateInputView();
        } finally {
            // The hook is reset in finally, so only work scheduled while the view is created is
            // held, even if creation throws.
            RxJavaHooks.reset();
        }
        // The new input view takes the host's place in the same window.
        window.removeView(host.input);
        window.addView(input);
        // detached while its theme list loads, then attached again
        window.removeView(input);
        // The held load runs while the view is detached. Idling the main looper then delivers its
        // result before the view is attached again.
        loader.triggerActions();
        ShadowLooper.idleMainLooper();
        window.addView(input);

        int[] icons = {R.id.ic_panel_keyboard, R.id.ic_panel_theme, R.id.ic_panel_setting};
        int[] panels = {R.id.keyboard_view, R.id.theme_view, R.id.setting_view};
        // Once attached again, each icon must still open its panel, and the theme list must have
        // received its adapter.
        for (int i = 0; i < icons.length; i++) {
            input.findViewById(icons[i]).performClick();
            assertEquals(View.VISIBLE, input.findViewById(panels[i]).getVisibility());
        }
        assertNotNull(((RecyclerView) input.findViewById(R.id.theme_view).findViewById(R.id.recycler_view)).getAdapter());
        window.removeView(input);
    }
}
