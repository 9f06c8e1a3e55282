/*
 * Robolectric tests for the emoji panel as inflated from the keyboard layout: tab paging, emoji
 * taps, backspace repeat, locale back buttons, the remembered page and emoji size in text.
 * inflatePanel builds every panel the same way and wires all three listeners into the clicks list,
 * so each test reads taps from that one list in arrival order. JUnit makes a new test object per
 * test, so the list starts empty.
 */
package android.view.emojicon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.emojicon.emoji.Emojicon;
import android.view.emojicon.emoji.Nature;
import android.widget.GridView;

import com.nl.keyboard.TestUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class EmojiconsViewTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Emojicons from the emoji listener, and the strings backspace and cancel from the other two.
     */
    private final List<Object> clicks = new ArrayList<>();

    private EmojiconsView inflatePanel() {
        // attached to a window, as the keyboard's window holds it
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        View keyboard = LayoutInflater.from(host).inflate(com.nl.keyboard.R.layout.softkeyboard, null);
        host.setContentView(keyboard);
        EmojiconsView panel = (EmojiconsView) keyboard.findViewById(com.nl.keyboard.R.id.emojis_view);
        panel.setVisibility(View.VISIBLE);
        // Layout gives the pager a size so its page grids are built and can be clicked.
        TestUtil.layout(panel, 480, 320);
        panel.setOnEmojiconClickedListener(new EmojiconGridView.OnEmojiconClickedListener() {
            public void onEmojiconClicked(Emojicon emojicon) {
                clicks.add(emojicon);
            }

            public void onEmojiconTextClicked(CharSequence text) {
            }
        });
        panel.setOnEmojiconBackspaceClickedListener(new EmojiconsView.OnEmojiconBackspaceClickedListener() {
            public void onBackspaceClicked(View view) {
                clicks.add("backspace");
            }
        });
        panel.setOnEmojiconCancelClickedListener(new EmojiconsView.OnEmojiconCancelClickedListener() {
            public void onCancelClicked(View view) {
                clicks.add("cancel");
            }
        });
        return panel;
    }

    /**
     * The unqualified R is this test package's, which holds the panel's own ids; keyboard
     * resources are named with com.nl.keyboard.R.
     */
    private static ViewPager pager(EmojiconsView panel) {
        return (ViewPager) panel.findViewById(R.id.emojis_pager);
    }

    @Test
    public void fourPagesFollowTheirTabsAndAnEmojiTapReachesTheListener() {
        EmojiconsView panel = inflatePanel();
        ViewPager pager = pager(panel);
        assertEquals(4, pager.getAdapter().getCount());
        // with no recents page a new panel starts on the first page
        assertEquals(0, pager.getCurrentItem());

        // Tabs follow page order, so the third tab moves to page index 2 and marks itself
        // selected.
        panel.findViewById(R.id.emojis_tab_3_objects).performClick();
        assertEquals(2, pager.getCurrentItem());
        assertTrue(panel.findViewById(R.id.emojis_tab_3_objects).isSelected());
        panel.findViewById(R.id.emojis_tab_2_nature).performClick();
        // Laying out again after the nature tab makes the pager build that page's grid among its
        // children.
        TestUtil.layout(panel, 480, 320);

        GridView grid = null;
        // Pager children are not in page order, so the nature grid is found by its first item
        // being Nature.DATA[0].
        for (int i = 0; i < pager.getChildCount(); i++) {
            GridView page = (GridView) pager.getChildAt(i);
            if (page.getAdapter().getItem(0) == Nature.DATA[0]) {
                grid = page;
            }
        }
        // The tap must reach the listener as the very same object, hence assertSame.
        grid.getChildAt(0).performClick();
        assertSame(Nature.DATA[0], clicks.get(0));
    }

    @Test
    public void backspaceClicksOnPressAndRepeatsWhileHeld() {
        EmojiconsView panel = inflatePanel();
        View backspace = panel.findViewById(R.id.emojis_backspace);
        long now = SystemClock.uptimeMillis();
        // A press alone gives one backspace at once.
        backspace.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        assertEquals(1, clicks.size());
        // Idling the main looper 1200 ms runs the posted repeats, giving more than two backspaces
        // in all.
        ShadowLooper.idleMainLooper(1200, TimeUnit.MILLISECONDS);
        int held = clicks.size();
        assertTrue(held > 2);
        backspace.dispatchTouchEvent(MotionEvent.obtain(now, now + 1200, MotionEvent.ACTION_UP, 5, 5, 0));
        // After the release, 500 more idle milliseconds must add none.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertEquals(held, clicks.size());
    }

    @Test
    public void localeShowsOneBackButtonThatCancels() {
        EmojiconsView panel = inflatePanel();
        View tibetan = panel.findViewById(R.id.emojis_tab_back_tibetan);
        View chinese = panel.findViewById(R.id.emojis_tab_back_chinese);
        // Each locale shows only its own back button.
        panel.setLocale(KeyboardLocale.LOCALE_TIBETAN);
        assertEquals(View.VISIBLE, tibetan.getVisibility());
        assertEquals(View.GONE, chinese.getVisibility());
        tibetan.performClick();
        panel.setLocale(KeyboardLocale.LOCALE_CHINESE);
        assertEquals(View.GONE, tibetan.getVisibility());
        assertEquals(View.VISIBLE, chinese.getVisibility());
        chinese.performClick();
        // Both back buttons reach the cancel listener, so there are two entries.
        assertEquals(2, clicks.size());
        assertEquals("cancel", clicks.get(1));
    }

    @Test
    public void aNewPanelOpensOnThePageLastShown() {
        // A second, separately inflated panel starts on page 3, so the last page outlives the
        // panel object.
        pager(inflatePanel()).setCurrentItem(3);
        assertEquals(3, pager(inflatePanel()).getCurrentItem());
    }

    @Test
    public void textViewShowsEmojiAtTheEmojiSize() {
        // Qualifiers are set before inflating, so the view and the expected emoji_size are both
        // read at xhdpi.
        RuntimeEnvironment.setQualifiers("xhdpi");
        EmojiconTextView view = (EmojiconTextView) LayoutInflater.from(context).inflate(R.layout.emojicon_item, null);
        // The emoji follows two plain letters, so its one size span must start at index 2.
        view.setText("ab" + Nature.DATA[1].getEmoji());
        Spanned text = (Spanned) view.getText();
        AbsoluteSizeSpan[] spans = text.getSpans(0, text.length(), AbsoluteSizeSpan.class);
        assertEquals(1, spans.length);
        assertEquals(2, text.getSpanStart(spans[0]));
        int size = context.getResources().getDimensionPixelSize(com.nl.keyboard.R.dimen.emoji_size);
        assertEquals(size, spans[0].getSize());
        assertEquals(size, view.getTextSize(), 0);
    }
}
