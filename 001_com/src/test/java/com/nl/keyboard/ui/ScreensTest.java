/*
 * Exercises the settings screens under Robolectric by clicking their views. It checks the activity
 * each click starts, the settings stored through AppSettings, and the state applied to
 * SoundFeedback and TypefaceUtil. Started activities are read back one at a time from the shadow
 * application, so each test checks them in the order they were started. The guide test plays the
 * host by setting the enabled and default input method itself and calling onWindowFocusChanged as
 * the window regains focus. The theme test holds the app's new-thread work on a TestScheduler, so
 * it can post events while the theme list is still loading and then release the load.
 */
package com.nl.keyboard.ui;

import static com.nl.keyboard.TestUtil.list;
import static com.nl.keyboard.TestUtil.row;
import static com.nl.keyboard.TestUtil.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.nl.keyboard.R;
import com.nl.keyboard.event.KeyboardHiddenEvent;
import com.nl.keyboard.settings.AppSettings;
import com.nl.keyboard.ui.fragment.ThemeFragment;
import com.nl.theme.event.ThemeListChangedEvent;
import com.nl.theme.util.ResourceUtil;
import com.nl.theme.util.SoundFeedback;
import com.nl.theme.util.ThemeUtil;
import com.nl.theme.util.TypefaceUtil;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.concurrent.Callable;

import rx.plugins.RxJavaHooks;
import rx.schedulers.TestScheduler;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Takes the oldest started-activity intent not yet read, or null when none is left.
     */
    private Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    private static boolean flag(String name) throws Exception {
        // Reads a private static boolean of SoundFeedback by reflection; the null target works
        // because the field is static.
        Field field = SoundFeedback.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.getBoolean(null);
    }

    @Test
    public void settingsHoldAfterRestart() throws Exception {
        AppSettings.setVibrationEnabled(app, true);
        AppSettings.setSoundEnabled(app, false);
        AppSettings.setFontName(app, TypefaceUtil.boldFontName);
        // Calling onCreate again replays app start, which must load the stored vibration, sound
        // and font choices into the classes that apply them.
        app.onCreate();
        assertTrue(flag("vibrateEnabled"));
        assertFalse(flag("soundEnabled"));
        assertSame(Typeface.DEFAULT_BOLD, TypefaceUtil.getTypeface());
    }

    @Test
    public void guideFollowsTheSystemSteps() throws Exception {
        final GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        guide.onWindowFocusChanged(true);
        // Tapping the first step sends the user to the system input method settings.
        guide.findViewById(R.id.layout_enable_keyboard).performClick();
        assertEquals(Settings.ACTION_INPUT_METHOD_SETTINGS, nextStarted().getAction());

        // the host: the user enables the keyboard in the system settings
        InputMethodInfo info = new InputMethodInfo("com.nl.keyboard", "com.nl.keyboard.SoftKeyboard", "Keyboard", null);
        InputMethodManager imm = (InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE);
        shadowOf(imm).setEnabledInputMethodInfoList(Collections.singletonList(info));
        // Once the keyboard is in the enabled list, the guide finishes and starts itself again.
        // This happens asynchronously, so the test polls until the guide is finishing.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return guide.isFinishing();
            }
        });
        assertEquals(GuideActivity.class.getName(), nextStarted().getComponent().getClassName());

        GuideActivity second = Robolectric.buildActivity(GuideActivity.class).setup().get();
        second.onWindowFocusChanged(true);
        // In the restarted guide the enable step is disabled as done, and the select step becomes
        // available.
        assertFalse(second.findViewById(R.id.layout_enable_keyboard).isEnabled());
        assertTrue(second.findViewById(R.id.layout_select_keyboard).isEnabled());

        // the host: the user picks the keyboard in the picker
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD,
                "com.nl.keyboard/com.nl.keyboard.SoftKeyboard");
        // With the default input method set, regaining focus makes the guide start SettingActivity
        // and finish.
        second.onWindowFocusChanged(true);
        assertEquals(SettingActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(second.isFinishing());
        // the settings screen takes the focus: it is not started twice
        second.onWindowFocusChanged(false);
        // Losing focus afterwards must not start SettingActivity a second time.
        assertNull(nextStarted());
    }

    @Test
    public void settingsPagesFollowTabsAndSwipes() {
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // The pager has the id logo and holds two pages, with the themes page first.
        ViewPager pager = (ViewPager) activity.findViewById(R.id.logo);
        View themeTab = activity.findViewById(R.id.theme);
        View settingTab = activity.findViewById(R.id.setting);
        assertEquals(2, pager.getAdapter().getCount());
        assertTrue(themeTab.isSelected());

        // A tab click moves the pager, and moving the pager moves the tab selection, so the two
        // stay in step both ways.
        settingTab.performClick();
        assertEquals(1, pager.getCurrentItem());
        assertTrue(settingTab.isSelected());
        assertFalse(themeTab.isSelected());

        pager.setCurrentItem(0);
        assertTrue(themeTab.isSelected());
        assertFalse(settingTab.isSelected());

        // The floating button opens the input test screen.
        activity.findViewById(R.id.fab).performClick();
        assertEquals(InputTestActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void otherSettingsRowsOpenTheirScreens() {
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        activity.findViewById(R.id.setting).performClick();
        // The second page's rows can be found only after the tab switch has run on the main
        // looper.
        ShadowLooper.idleMainLooper();
        // rows and screens are parallel arrays: each row must start the screen at the same index.
        int[] rows = {R.id.help, R.id.sound, R.id.font};
        Class<?>[] screens = {HelpActivity.class, SoundActivity.class, FontActivity.class};
        for (int i = 0; i < rows.length; i++) {
            activity.findViewById(rows[i]).performClick();
            assertEquals(screens[i].getName(), nextStarted().getComponent().getClassName());
        }
        // Share goes through a chooser that wraps an ACTION_SEND intent carrying share_text.
        activity.findViewById(R.id.share).performClick();
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(app.getString(R.string.share_text), send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void themePageListsBundledThemesInTwoColumns() throws Exception {
        // theme events that arrive while the list still loads
        TestScheduler loader = new TestScheduler();
        // From here on, every new-thread task waits on loader, so the theme list stays unloaded
        // while the events arrive.
        com.nl.keyboard.TestUtil.holdNewThreads(loader);
        SettingActivity activity;
        try {
            activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
            com.nl.keyboard.TestUtil.layout(activity);
            // The event and ResourceUtil.init both arrive before the list exists. EventBus logs
            // under its own tag when a subscriber throws, and no such log may name ThemeFragment.
            EventBus.getDefault().post(new ThemeListChangedEvent());
            ResourceUtil.init(app);
            for (ShadowLog.LogItem log : ShadowLog.getLogsForTag("EventBus")) {
                assertFalse(log.msg, log.msg.startsWith("Could not dispatch") && log.msg.contains(ThemeFragment.class.getName()));
            }
            // Releases the held load so the list can fill.
            loader.triggerActions();
        } finally {
            // Resets the hook even when the test fails, so later tests get real threads.
            RxJavaHooks.reset();
        }
        RecyclerView grid = list(activity, R.id.recycler_view);
        // Themes are shown in two columns, with one item for each theme ThemeUtil lists.
        assertEquals(2, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertEquals(ThemeUtil.listThemes(app).size(), grid.getAdapter().getItemCount());
    }

    @Test
    public void helpShowsTextAndGoesBack() {
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        help.findViewById(R.id.back).performClick();
        assertTrue(help.isFinishing());
    }

    @Test
    public void soundTogglesAndChoiceAreStoredAndApplied() throws Exception {
        SoundActivity sound = Robolectric.buildActivity(SoundActivity.class).setup().get();
        View vibration = sound.findViewById(R.id.vibration);
        View soundToggle = sound.findViewById(R.id.sound);
        // By default vibration is off and sound is on. Each click flips one of them, stores the
        // new value and applies it.
        assertFalse(vibration.isSelected());
        assertTrue(soundToggle.isSelected());

        vibration.performClick();
        soundToggle.performClick();
        assertTrue(AppSettings.isVibrationEnabled(app));
        assertFalse(AppSettings.isSoundEnabled(app));
        assertTrue(flag("vibrateEnabled"));
        assertFalse(flag("soundEnabled"));

        RecyclerView list = list(sound, R.id.recycler_view);
        // The list has three click sounds; the second row's label is the setting_sound text
        // followed by -2.
        assertEquals(3, list.getAdapter().getItemCount());
        TextView second = (TextView) row(list, 1);
        assertEquals(app.getString(R.string.setting_sound) + "-2", second.getText().toString());
        assertTrue(((TextView) row(list, 0)).isSelected());

        second.performClick();
        // Picking row 1 stores click_2.mp3 and makes it SoundFeedback's current sound.
        assertEquals("click_2.mp3", AppSettings.getSound(app));
        Field current = SoundFeedback.class.getDeclaredField("currentSoundName");
        current.setAccessible(true);
        assertEquals("click_2.mp3", current.get(null));
        // Laying the screen out again rebinds the rows, so the selection moves from row 0 to row
        // 1.
        com.nl.keyboard.TestUtil.layout(sound);
        assertTrue(((TextView) row(list, 1)).isSelected());
        assertFalse(((TextView) row(list, 0)).isSelected());
        // Making a choice also opens the input test screen.
        assertEquals(InputTestActivity.class.getName(), nextStarted().getComponent().getClassName());
    }


    @Test
    public void fontRowsShowTheirTypefaceAndChoiceApplies() throws Exception {
        FontActivity font = Robolectric.buildActivity(FontActivity.class).setup().get();
        RecyclerView list = list(font, R.id.recycler_view);
        // There is one row per font name, and row 1 is drawn in Typeface.DEFAULT_BOLD.
        assertEquals(TypefaceUtil.getFontNames().length, list.getAdapter().getItemCount());
        TextView bold = (TextView) row(list, 1);
        assertSame(Typeface.DEFAULT_BOLD, bold.getTypeface());

        // Clicking the row stores boldFontName, and TypefaceUtil applies it at once.
        bold.performClick();
        assertEquals(TypefaceUtil.boldFontName, AppSettings.getFontName(app));
        assertSame(Typeface.DEFAULT_BOLD, TypefaceUtil.getTypeface());
        com.nl.keyboard.TestUtil.layout(font);
        assertTrue(row(list, 1).isSelected());
        assertEquals(InputTestActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void inputTestClosesOnActionTapOutsideOrCollapse() {
        // Each way of closing finishes the activity, so each case starts from a fresh one. The
        // field has focus from the start.
        InputTestActivity test = Robolectric.buildActivity(InputTestActivity.class).setup().get();
        EditText field = (EditText) test.findViewById(R.id.edit_text);
        assertTrue(field.isFocused());
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertTrue(test.isFinishing());

        test = Robolectric.buildActivity(InputTestActivity.class).setup().get();
        // A click on the root layout, outside the field, closes the screen.
        test.findViewById(R.id.activity_input_test).performClick();
        assertTrue(test.isFinishing());

        test = Robolectric.buildActivity(InputTestActivity.class).setup().get();
        // The screen is finishing only after the main looper idles following the hidden-keyboard
        // event.
        EventBus.getDefault().post(new KeyboardHiddenEvent());
        ShadowLooper.idleMainLooper();
        assertTrue(test.isFinishing());
    }
}
