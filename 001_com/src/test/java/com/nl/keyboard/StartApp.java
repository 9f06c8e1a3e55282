/*
 * Drives the app through its first-run path under Robolectric and writes a PNG of each screen it
 * reaches, printing each file's path. The one test method plays both the user and the host: it
 * starts the launcher screen, sets the enabled and default input method itself, follows each
 * activity the app starts, and types on the keyboard through KeyboardHost. All three save
 * overloads end in write, which owns the output folder. The steps must run in the shown order,
 * because each screen is reached from the state the one before left behind.
 */
package com.nl.keyboard;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import android.content.Context;
import android.provider.Settings;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import com.nl.keyboard.ui.FontActivity;
import com.nl.keyboard.ui.GuideActivity;
import com.nl.keyboard.ui.HelpActivity;
import com.nl.keyboard.ui.InputTestActivity;
import com.nl.keyboard.ui.SettingActivity;
import com.nl.keyboard.ui.SoundActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;

/**
 * The start: runs the app under Robolectric as its user starts it and saves a PNG of each screen
 * it shows, printing the paths. Not part of the test run; the README says how to start it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class StartApp {
    /**
     * Folder for the PNGs: the screens.dir system property if set, otherwise target/screens,
     * resolved against the working directory.
     */
    private static final File OUT = new File(System.getProperty("screens.dir", "target/screens"));

    static void save(View view, String name) throws Exception {
        // Runs pending main-thread work first, so the view draws its settled state.
        ShadowLooper.idleMainLooper();
        // A zero width means nothing has laid the view out yet. It is then sized to exactly 540
        // pixels wide and at most 960 tall, which is the hdpi pixel size of the 360 by 640 dp
        // screen in the class's Config (360 × 1.5 and 640 × 1.5).
        if (view.getWidth() == 0) {
            view.measure(View.MeasureSpec.makeMeasureSpec(540, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(960, View.MeasureSpec.AT_MOST));
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        }
        // The bitmap takes the view's own laid-out size, so a view measured above gives an image
        // no taller than 960 pixels.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        write(bitmap, name);
    }

    private static void write(Bitmap bitmap, String name) throws Exception {
        // Creates the folder on first use; a later screen with the same name replaces the earlier
        // file.
        OUT.mkdirs();
        File file = new File(OUT, name + ".png");
        FileOutputStream out = new FileOutputStream(file);
        // PNG is lossless, so the quality argument of 100 has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("screen: " + file.getAbsolutePath());
    }

    static void save(Activity activity, String name) throws Exception {
        // Draws the decor view, so the shot is the whole window rather than the content view
        // alone.
        save(activity.getWindow().getDecorView(), name);
    }

    @Test
    public void start() throws Exception {
        // Starts from the intent the launcher would use, so the first screen shot is whichever
        // activity the manifest makes the entry point.
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, launcher).setup().get();
        // The guide checks the keyboard's state when it gains focus. This call, and the one after
        // the host state is set below, act as the window gaining focus.
        guide.onWindowFocusChanged(true);
        save(guide, "guide");

        // the host: the user enables the keyboard and picks it, as the guide asks
        InputMethodManager imm = (InputMethodManager) guide.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Enabling registers this package's SoftKeyboard as the only enabled input method. Writing
        // DEFAULT_INPUT_METHOD as package/class then marks it as picked.
        org.robolectric.Shadows.shadowOf(imm).setEnabledInputMethodInfoList(Collections.singletonList(
                new InputMethodInfo(guide.getPackageName(), SoftKeyboard.class.getName(), "Keyboard", null)));
        Settings.Secure.putString(guide.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD,
                guide.getPackageName() + "/" + SoftKeyboard.class.getName());
        // With both steps done, regaining focus makes the guide start the next screen, whose
        // intent is read back from the shadow application.
        guide.onWindowFocusChanged(true);
        Intent next = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();

        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class, next).setup().get();
        android.support.v7.widget.RecyclerView themes = TestUtil.list(setting, R.id.recycler_view);
        // a theme not installed yet: the host's installer installs it, then it applies
        TestUtil.row(themes, 0).performClick();
        TestUtil.playInstaller(setting, org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        TestUtil.layout(setting);
        save(setting, "settings_themes");
        setting.findViewById(R.id.setting).performClick();
        // Advances the main looper's clock two seconds, so delayed work from switching tabs has
        // run before the page is laid out and drawn.
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        TestUtil.layout(setting);
        save(setting, "settings_other");

        // These screens are built without intents. list waits until each RecyclerView has its
        // adapter, then lays the screen out so the rows appear in the shot.
        SoundActivity sound = Robolectric.buildActivity(SoundActivity.class).setup().get();
        TestUtil.list(sound, R.id.recycler_view);
        save(sound, "sound");
        FontActivity font = Robolectric.buildActivity(FontActivity.class).setup().get();
        TestUtil.list(font, R.id.recycler_view);
        save(font, "font");
        save(Robolectric.buildActivity(HelpActivity.class).setup().get(), "help");
        save(Robolectric.buildActivity(InputTestActivity.class).setup().get(), "input_test");

        // the keyboard on the input test field, in the input method's own window
        org.robolectric.android.controller.ActivityController<InputTestActivity> test =
                Robolectric.buildActivity(InputTestActivity.class).setup().windowFocusChanged(true);
        // A bare activity supplies the input method's window. KeyboardHost puts the keyboard's
        // view into this LinearLayout, while typing goes to the input test activity, which holds
        // window focus.
        Activity imeWindow = Robolectric.buildActivity(Activity.class).setup().get();
        android.widget.LinearLayout window = new android.widget.LinearLayout(imeWindow);
        imeWindow.setContentView(window);
        final KeyboardHost keyboard = new KeyboardHost(test.get(), window);
        keyboard.tap('ཀ');
        keyboard.tap('ི');
        save(keyboard, "keyboard_tibetan");
        // Each change of language takes two clicks: the keyboard panel button, then the language
        // entry.
        keyboard.click(R.id.ic_panel_keyboard);
        keyboard.click(R.id.english);
        keyboard.tap('h');
        keyboard.tap('i');
        save(keyboard, "keyboard_english");
        keyboard.tap(-2);
        save(keyboard, "keyboard_symbols");

        keyboard.tap(-2);
        keyboard.click(R.id.ic_panel_keyboard);
        keyboard.click(R.id.chinese);
        // The letters are tapped one by one, and the shot is taken after the whole sequence, so it
        // shows the composing state.
        for (char c : "nihao".toCharArray()) {
            keyboard.tap(c);
        }
        save(keyboard, "keyboard_chinese_composing");
        keyboard.tap(' ');
        keyboard.click(R.id.ic_panel_keyboard);
        keyboard.click(R.id.chinese_t9);
        for (char c : "64426".toCharArray()) {
            keyboard.tap(c);
        }
        save(keyboard, "keyboard_t9_options");
        keyboard.tap(-8);
        keyboard.click(R.id.ic_panel_emoji);
        save(keyboard, "panel_emoji");
        keyboard.click(R.id.ic_panel_theme);
        ShadowLooper.idleMainLooper();
        // The theme panel fills its list asynchronously; waitFor polls until the panel's
        // RecyclerView has an adapter before saving.
        TestUtil.waitFor(new java.util.concurrent.Callable<Boolean>() {
            public Boolean call() {
                return ((android.support.v7.widget.RecyclerView) keyboard.input.findViewById(R.id.theme_view)
                        .findViewById(R.id.recycler_view)).getAdapter() != null;
            }
        });
        save(keyboard, "panel_theme");
        keyboard.click(R.id.ic_panel_setting);
        save(keyboard, "panel_setting");
    }

    /**
     * The app's window with the input method's window over its bottom, as a user sees them.
     */
    static void save(KeyboardHost keyboard, String name) throws Exception {
        // Lays the keyboard out first, so the input view's width and height are known.
        keyboard.layout();
        View app = keyboard.activity.getWindow().getDecorView();
        View ime = keyboard.input;
        int width = ime.getWidth();
        // The image is always 640 pixels tall. With a keyboard 300 pixels tall, for example, the
        // app is given the top 340 pixels and the keyboard the rest.
        int height = 640;
        // the app's window is resized to the space above the keyboard
        app.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height - ime.getHeight(), View.MeasureSpec.EXACTLY));
        app.layout(0, 0, width, height - ime.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        app.draw(canvas);
        // Moves the origin down to where the app's area ends, so the input view is drawn directly
        // beneath it.
        canvas.translate(0, height - ime.getHeight());
        ime.draw(canvas);
        write(bitmap, name);
    }
}
