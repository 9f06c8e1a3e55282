/*
 * Builds a field activity, starts SoftKeyboard on that field through its InputMethod interface and
 * attaches the service's input view next to the field. It then sets three private
 * InputMethodService flags so onStartInputView runs as if the service's window were shown. The
 * constructor calls startInput, onCreateInputView and onStartInputView in that order. Key touches
 * go through the input view's dispatchTouchEvent at points worked out from key geometry. Each
 * action lays the views out or idles the main looper, so posted work has run before a test reads
 * the field.
 */
package com.nl.keyboard;

import android.app.Activity;
import android.inputmethodservice.InputMethodService;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethod;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.nl.keyboard.attr.BaseKeyboard;
import com.nl.keyboard.view.LatinKeyboardView;
import com.nl.keyboard.view.ParentView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

/**
 * Plays the host for the input method: a text field in an activity, the service started on it
 * as the system starts the current input method, and its input view shown in a window, so that
 * tests touch its keys as a user does.
 */
public class KeyboardHost {
    public final Activity activity;
    public final EditText field;
    public final SoftKeyboard service;
    public final ParentView input;
    public final LatinKeyboardView keys;
    /**
     * Layout that holds the input view; layout() measures its root separately when that root is
     * not the activity's own window.
     */
    private final LinearLayout root;

    public KeyboardHost(int inputType, int imeOptions) throws Exception {
        this(fieldActivity(inputType, imeOptions), null);
    }

    /**
     * The field gets id edit_text, which the main constructor looks up. It is given window focus
     * so the field can take input.
     */
    private static Activity fieldActivity(int inputType, int imeOptions) {
        org.robolectric.android.controller.ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        LinearLayout root = new LinearLayout(controller.get());
        root.setOrientation(LinearLayout.VERTICAL);
        EditText field = new EditText(controller.get());
        field.setId(R.id.edit_text);
        field.setInputType(inputType);
        field.setImeOptions(imeOptions);
        root.addView(field);
        controller.get().setContentView(root);
        controller.windowFocusChanged(true);
        return controller.get();
    }

    /**
     * Starts the keyboard on the activity's field (id edit_text, focused, its window focused) and
     * shows the input view in window, or below the field when window is null.
     */
    public KeyboardHost(Activity activity, LinearLayout window) throws Exception {
        this.activity = activity;
        field = (EditText) activity.findViewById(R.id.edit_text);
        // The field is focused before it creates its input connection.
        field.requestFocus();
        // With no window given, the input view goes into the field's vertical parent, below the
        // field.
        root = window != null ? window : (LinearLayout) field.getParent();

        service = Robolectric.buildService(SoftKeyboard.class).create().get();
        EditorInfo info = new EditorInfo();
        // startInput gets the field's connection together with the EditorInfo the field filled in,
        // so the service sees the field's inputType and imeOptions.
        InputMethod im = (InputMethod) service.onCreateInputMethodInterface();
        im.startInput(field.onCreateInputConnection(info), info);
        input = (ParentView) service.onCreateInputView();
        root.addView(input);
        // The test never shows the service's own window, so these private flags are set by
        // reflection to make the service act as if it were visible.
        for (String shown : new String[]{"mIsInputViewShown", "mDecorViewVisible", "mWindowVisible"}) {
            Field flag = InputMethodService.class.getDeclaredField(shown);
            flag.setAccessible(true);
            flag.setBoolean(service, true);
        }
        service.onStartInputView(info, false);
        keys = (LatinKeyboardView) input.findViewById(R.id.latin_keyboard_view);
        // An initial layout gives the key view a real size before any touch is sent.
        layout();
    }

    public void layout() {
        // Idling first applies posted view changes; the decor view is then laid out at screen
        // width and a height of 960.
        ShadowLooper.idleMainLooper();
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        TestUtil.layout(activity.getWindow().getDecorView(), width, 960);
        View window = root.getRootView();
        // An input view in another window is measured on its own: exactly the screen width, and at
        // most 960 high.
        if (window != activity.getWindow().getDecorView()) {
            window.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(960, View.MeasureSpec.AT_MOST));
            window.layout(0, 0, width, window.getMeasuredHeight());
        }
    }

    public String text() {
        return field.getText().toString();
    }

    /**
     * Only each key's first code is compared. On a miss it throws an AssertionError naming the
     * code, so a test on the wrong layout fails with a clear message.
     */
    public BaseKeyboard.BaseKey key(int code) {
        for (BaseKeyboard.BaseKey key : keys.getKeyboard().getKeys()) {
            if (key.codes[0] == code) {
                return key;
            }
        }
        throw new AssertionError("no key " + code);
    }

    /**
     * Adds up left and top from the view through each parent below input, giving its position in
     * input's coordinates; the view must lie inside input.
     */
    private int[] offset(View view) {
        int x = 0;
        int y = 0;
        for (View v = view; v != input; v = (View) v.getParent()) {
            x += v.getLeft();
            y += v.getTop();
        }
        return new int[]{x, y};
    }

    /**
     * A touch on the keyboard, through the input view, at a point of the key view.
     */
    public void touch(int action, float x, float y) {
        layout();
        int[] at = offset(keys);
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, at[0] + x, at[1] + y, 0);
        input.dispatchTouchEvent(event);
        event.recycle();
        ShadowLooper.idleMainLooper();
    }

    public void touchKey(int action, BaseKeyboard.BaseKey key) {
        // Key x and width are scaled from the keyboard's minimum width to the view's inner width,
        // but y is not. For example, a minimum width of 1000 and an inner width of 720 give a
        // scale of 0.72, so a key centred at x 100 is touched at 72 plus the left padding.
        float scale = (keys.getWidth() - keys.getPaddingLeft() - keys.getPaddingRight()) / (float) keys.getKeyboard().getMinWidth();
        touch(action, keys.getPaddingLeft() + (key.x + key.width / 2f) * scale, keys.getPaddingTop() + key.y + key.height / 2f);
    }

    public void tap(int code) {
        BaseKeyboard.BaseKey key = key(code);
        touchKey(MotionEvent.ACTION_DOWN, key);
        touchKey(MotionEvent.ACTION_UP, key);
    }

    public void tap(char c) {
        tap((int) c);
    }

    public void hold(int code, long millis) {
        BaseKeyboard.BaseKey key = key(code);
        touchKey(MotionEvent.ACTION_DOWN, key);
        // The main looper runs for the given time while the key is down, so long-press and repeat
        // messages posted with delays fire before the release.
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
        touchKey(MotionEvent.ACTION_UP, key);
    }

    public void click(int id) {
        input.findViewById(id).performClick();
        // Laying out after the click applies the resulting changes before the next step.
        layout();
    }
}
