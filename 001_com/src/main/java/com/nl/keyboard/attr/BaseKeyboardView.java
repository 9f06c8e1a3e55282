/*
 * Measures itself from the keyboard's size, scales keys horizontally to fit its width, draws them
 * and runs a small touch state machine. ACTION_DOWN finds the key under the finger with keyAt,
 * marks it pressed and calls onPress. The speech key then reports at once, a repeatable key sends
 * at once and then on a timer, and a key with popup characters arms a long-press timer. ACTION_UP
 * cancels the timers and, unless the press was already used, sends the key or reports a swipe,
 * then calls onRelease. currentKey, consumed and the popup fields are shared between these steps
 * and the two runnables.
 */
package com.nl.keyboard.attr;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.nl.keyboard.LatinKeyboard;
import com.nl.theme.util.TypefaceUtil;

/**
 * Draws a BaseKeyboard and turns touches into OnKeyboardActionListener calls. Each key is drawn
 * with the background, icon or label and text colour that its LatinKey carries from the theme.
 * Repeatable keys repeat while held, and a long press on a key with popup characters shows them in
 * a row above the key until one is picked or the popup is closed.
 */
public class BaseKeyboardView extends View {

    public interface OnKeyboardActionListener {
        void onPress(int primaryCode);

        void onRelease(int primaryCode);

        void onKey(int primaryCode, int[] keyCodes);

        void onText(CharSequence text);

        void swipeLeft();

        void swipeRight();

        void swipeDown();

        void swipeUp();

        /**
         * The speech key (code -7) reports this when pressed, instead of onKey.
         */
        void onSpeechClicked(int primaryCode);
    }

    /**
     * Compared with a key's first code on press.
     */
    public static final int KEYCODE_SPEECH = -7;
    /**
     * Delays in milliseconds: the first repeat comes 400 ms after the press and then one every 50
     * ms, and a popup opens after 500 ms held.
     */
    private static final int REPEAT_START_DELAY = 400;
    private static final int REPEAT_INTERVAL = 50;
    private static final int LONG_PRESS_TIMEOUT = 500;
    /**
     * Drawable states passed to backgrounds, icons and text colours: pressed, or the empty set for
     * normal.
     */
    private static final int[] PRESSED_STATE = {android.R.attr.state_pressed};
    private static final int[] NORMAL_STATE = {};

    private BaseKeyboard keyboard;
    private OnKeyboardActionListener listener;
    private boolean proximityCorrection;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect bounds = new Rect();
    /**
     * Posts the runnables to the main thread, where touch events are delivered too, so both touch
     * handling and the runnables read and write the same fields on one thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final int keyTextSize;
    private final int labelTextSize;
    private final int keyTextColor;
    private final Drawable keyBackground;

    private BaseKeyboard.BaseKey currentKey;
    private float downX;
    private float downY;
    /**
     * Set once the current press has produced its output (speech, repeat or popup), so ACTION_UP
     * must not send the key again.
     */
    private boolean consumed;

    /**
     * The key whose popup is showing, or null. popupX and popupY are in keyboard coordinates, and
     * popupPressed is the highlighted index or -1.
     */
    private BaseKeyboard.BaseKey popupKey;
    private String popupCharacters;
    private int popupX;
    private int popupY;
    private int popupPressed = -1;

    private final Runnable repeatRunnable = new Runnable() {
        @Override
        public void run() {
            // Re-posts itself while currentKey is set. cancelTimers removes the pending post;
            // clearing currentKey alone would only stop it at its next run.
            if (currentKey != null) {
                sendKey(currentKey);
                handler.postDelayed(this, REPEAT_INTERVAL);
            }
        }
    };

    private final Runnable longPressRunnable = new Runnable() {
        @Override
        public void run() {
            // Checks again that the held key has popup characters, since currentKey may have
            // changed since the post. Setting consumed keeps the key's own code from being sent on
            // release.
            if (currentKey != null && currentKey.popupCharacters != null && currentKey.popupCharacters.length() > 0) {
                openPopup(currentKey);
                consumed = true;
            }
        }
    };

    public BaseKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // keyPreviewAttrs indices are 2 key background, 3 text size for one-char labels, 4 text
        // size for longer labels and 5 text colour; the sizes default to 20 sp and 14 sp.
        TypedArray a = context.obtainStyledAttributes(attrs, StyleableAttrs.Attributes.keyPreviewAttrs);
        float sp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 1, getResources().getDisplayMetrics());
        keyBackground = a.getDrawable(2);
        keyTextSize = a.getDimensionPixelSize(3, (int) (20 * sp));
        labelTextSize = a.getDimensionPixelSize(4, (int) (14 * sp));
        keyTextColor = a.getColor(5, Color.BLACK);
        a.recycle();
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setOnKeyboardActionListener(OnKeyboardActionListener listener) {
        this.listener = listener;
    }

    /**
     * Clears the popup, timers and held key first, so nothing left from the old keyboard fires
     * against the new one. requestLayout follows because the measured size comes from the
     * keyboard.
     */
    public void setKeyboard(BaseKeyboard keyboard) {
        closeKeyboard();
        cancelTimers();
        currentKey = null;
        this.keyboard = keyboard;
        requestLayout();
        invalidate();
    }

    public BaseKeyboard getKeyboard() {
        return keyboard;
    }

    /**
     * Redraws only when the state actually changed, since drawKey upper-cases single-char labels
     * by it.
     */
    public boolean setShifted(boolean shifted) {
        if (keyboard != null && keyboard.setShifted(shifted)) {
            invalidate();
            return true;
        }
        return false;
    }

    public boolean isShifted() {
        return keyboard != null && keyboard.isShifted();
    }

    public void setProximityCorrectionEnabled(boolean enabled) {
        proximityCorrection = enabled;
    }

    public boolean isPopupShowing() {
        return popupKey != null;
    }

    /**
     * Closes the popup characters, if open.
     */
    public void closeKeyboard() {
        if (popupKey != null) {
            popupKey = null;
            popupCharacters = null;
            popupPressed = -1;
            invalidate();
        }
    }

    /**
     * The height always follows the keyboard plus padding. The width is the spec's size for
     * EXACTLY and AT_MOST, and the keyboard's minimum width only when the spec is unspecified.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (keyboard == null) {
            setMeasuredDimension(getPaddingLeft() + getPaddingRight(), getPaddingTop() + getPaddingBottom());
            return;
        }
        int width = keyboard.getMinWidth() + getPaddingLeft() + getPaddingRight();
        if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            width = MeasureSpec.getSize(widthMeasureSpec);
        }
        setMeasuredDimension(width, keyboard.getHeight() + getPaddingTop() + getPaddingBottom());
    }

    /**
     * Keys are laid out for the display width; a narrower view scales them horizontally.
     */
    private float scaleX() {
        // For example, keys laid out on 1080 pixels and shown in 540 inner pixels give 0.5.
        // Heights are never scaled.
        int inner = getWidth() - getPaddingLeft() - getPaddingRight();
        if (keyboard == null || keyboard.getMinWidth() == 0 || inner <= 0) {
            return 1f;
        }
        return inner / (float) keyboard.getMinWidth();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (keyboard == null) {
            return;
        }
        float sx = scaleX();
        for (BaseKeyboard.BaseKey key : keyboard.getKeys()) {
            // x and width are scaled and rounded; y and height are used as laid out.
            int left = getPaddingLeft() + Math.round(key.x * sx);
            int top = getPaddingTop() + key.y;
            int width = Math.round(key.width * sx);
            drawKey(canvas, key, left, top, width, key.height, key.pressed);
        }
        if (popupKey != null) {
            drawPopup(canvas, sx);
        }
    }

    private void drawKey(Canvas canvas, BaseKeyboard.BaseKey key, int left, int top, int width, int height, boolean pressed) {
        // A LatinKey's own background replaces the shared one, and its text colours are used when
        // it has them.
        Drawable background = keyBackground;
        ColorStateList textColor = null;
        if (key instanceof LatinKeyboard.LatinKey) {
            LatinKeyboard.LatinKey latinKey = (LatinKeyboard.LatinKey) key;
            if (latinKey.backgroundDrawable != null) {
                background = latinKey.backgroundDrawable;
            }
            textColor = latinKey.textColor;
        }
        int[] state = pressed ? PRESSED_STATE : NORMAL_STATE;
        // Inset by one pixel on each side, which leaves 2 pixels between keys that touch.
        drawBackground(canvas, background, state, left + 1, top + 1, width - 2, height - 2);
        if (key.icon != null) {
            Drawable icon = key.icon;
            icon.setState(state);
            // The icon is drawn square, no larger than its intrinsic width and at least 8 pixels
            // smaller than the key's shorter side. A 108 by 150 key with a 64-pixel icon draws it
            // at 64, centred 22 pixels in from the left.
            int size = Math.min(Math.min(width, height) - 8, Math.max(icon.getIntrinsicWidth(), 1));
            int l = left + (width - size) / 2;
            int t = top + (height - size) / 2;
            icon.setBounds(l, t, l + size, t + size);
            icon.draw(canvas);
        } else if (key.label != null) {
            String label = key.label.toString();
            // Only one-char labels follow shift; longer labels also use the smaller labelTextSize.
            if (isShifted() && label.length() == 1) {
                label = label.toUpperCase();
            }
            drawLabel(canvas, label, textColor, state, label.length() > 1 ? labelTextSize : keyTextSize, left, top, width, height);
        }
    }

    /**
     * The popup characters, one key each in a row from popupX, with the popup key's background and
     * popup text colour.
     */
    private void drawPopup(Canvas canvas, float sx) {
        Drawable background = keyBackground;
        ColorStateList textColor = null;
        if (popupKey instanceof LatinKeyboard.LatinKey) {
            // For a LatinKey the popup takes its backgroundDrawable and popupTextColor. A null
            // background means only the labels are drawn.
            background = ((LatinKeyboard.LatinKey) popupKey).backgroundDrawable;
            textColor = ((LatinKeyboard.LatinKey) popupKey).popupTextColor;
        }
        int width = Math.round(popupKey.width * sx);
        int top = getPaddingTop() + popupY;
        for (int i = 0; i < popupCharacters.length(); i++) {
            // Cell i starts i key widths to the right of popupX and is scaled like the keys; the
            // row is drawn at popupY with no vertical scaling.
            int left = getPaddingLeft() + Math.round((popupX + i * popupKey.width) * sx);
            int[] state = i == popupPressed ? PRESSED_STATE : NORMAL_STATE;
            drawBackground(canvas, background, state, left, top, width, popupKey.height);
            drawLabel(canvas, String.valueOf(popupCharacters.charAt(i)), textColor, state, keyTextSize, left, top, width, popupKey.height);
        }
    }

    private static void drawBackground(Canvas canvas, Drawable background, int[] state, int left, int top, int width, int height) {
        if (background != null) {
            background.setState(state);
            background.setBounds(left, top, left + width, top + height);
            background.draw(canvas);
        }
    }

    private void drawLabel(Canvas canvas, String label, ColorStateList colors, int[] state, int size, int left, int top, int width, int height) {
        // Colours come from the ColorStateList for the given state. keyTextColor is used when
        // there is no list and when no state matches.
        paint.setColor(colors != null ? colors.getColorForState(state, keyTextColor) : keyTextColor);
        paint.setTextSize(size);
        paint.setTypeface(TypefaceUtil.getTypeface());
        paint.getTextBounds(label, 0, label.length(), bounds);
        // The baseline sits half the text bounds' height below the key's centre: a 150-pixel key
        // with 40-pixel text bounds puts it 95 pixels down.
        canvas.drawText(label, left + width / 2f, top + (height + bounds.height()) / 2f, paint);
    }

    private void openPopup(BaseKeyboard.BaseKey key) {
        popupKey = key;
        popupCharacters = key.popupCharacters.toString();
        int count = popupCharacters.length();
        int inner = keyboard.getMinWidth();
        // Clamped so the whole row fits the keyboard: minimum width 1080, key x 1000 and width 108
        // with three characters give 1080 - 324 = 756. popupY is one key height above the key, or
        // 0 on the top row.
        popupX = Math.max(0, Math.min(key.x, inner - count * key.width));
        popupY = Math.max(0, key.y - key.height);
        popupPressed = -1;
        // The key is shown as released while the popup is up.
        key.pressed = false;
        invalidate();
    }

    private int popupIndexAt(int x, int y) {
        // The x < popupX test is needed because integer division rounds toward zero. Without it, x
        // 700 with popupX 756 would give index 0.
        if (y < popupY || y >= popupY + popupKey.height || x < popupX) {
            return -1;
        }
        // With popupX 756 and width 108, x 900 gives (900 - 756) / 108 = 1.
        int index = (x - popupX) / popupKey.width;
        return index < popupCharacters.length() ? index : -1;
    }

    private BaseKeyboard.BaseKey keyAt(int x, int y) {
        if (keyboard == null) {
            return null;
        }
        // The first match in list order wins, which decides the key where edge flags make touch
        // areas overlap.
        for (BaseKeyboard.BaseKey key : keyboard.getKeys()) {
            if (key.isInside(x, y)) {
                return key;
            }
        }
        return null;
    }

    private void sendKey(BaseKeyboard.BaseKey key) {
        if (listener == null) {
            return;
        }
        // Output text, when a key has it, is sent instead of its codes. Otherwise codes[0] is the
        // primary code and the whole array is passed along.
        if (key.text != null) {
            listener.onText(key.text);
        } else {
            listener.onKey(key.codes[0], key.codes);
        }
    }

    private void cancelTimers() {
        handler.removeCallbacks(repeatRunnable);
        handler.removeCallbacks(longPressRunnable);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (keyboard == null) {
            return false;
        }
        // Maps the touch back into keyboard coordinates: with scale 0.5 and no padding, x 300
        // becomes 600. y is only shifted by the padding.
        int x = Math.round((event.getX() - getPaddingLeft()) / scaleX());
        int y = Math.round(event.getY() - getPaddingTop());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Raw view coordinates are kept for swipe detection, which compares them with the
                // view's own size.
                downX = event.getX();
                downY = event.getY();
                consumed = false;
                // While a popup shows, a new press only highlights a popup cell, and currentKey is
                // left as it was.
                if (popupKey != null) {
                    popupPressed = popupIndexAt(x, y);
                    invalidate();
                    return true;
                }
                currentKey = keyAt(x, y);
                if (currentKey == null) {
                    return true;
                }
                currentKey.pressed = true;
                invalidate();
                int code = currentKey.codes[0];
                if (listener != null) {
                    listener.onPress(code);
                }
                // Each branch decides what release will do. Speech and repeat set consumed at
                // once. A popup key is sent on release unless the long press fires first, and so
                // is any other key.
                if (code == KEYCODE_SPEECH) {
                    consumed = true;
                    if (listener != null) {
                        listener.onSpeechClicked(code);
                    }
                } else if (currentKey.repeatable) {
                    consumed = true;
                    sendKey(currentKey);
                    handler.postDelayed(repeatRunnable, REPEAT_START_DELAY);
                } else if (currentKey.popupCharacters != null && currentKey.popupCharacters.length() > 0) {
                    handler.postDelayed(longPressRunnable, LONG_PRESS_TIMEOUT);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (popupKey != null) {
                    int index = popupIndexAt(x, y);
                    if (index != popupPressed) {
                        popupPressed = index;
                        invalidate();
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
                cancelTimers();
                // Taken for every release except the one ending the press that opened the popup. A
                // lift on a cell sends that character as a one-code key. A lift off the popup with
                // no held key closes it without sending anything.
                if (popupKey != null && (currentKey == null || currentKey != popupKey || !consumed)) {
                    int index = popupIndexAt(x, y);
                    if (index >= 0 && listener != null) {
                        int picked = popupCharacters.charAt(index);
                        listener.onKey(picked, new int[]{picked});
                    }
                    if (index >= 0 || currentKey == null) {
                        closeKeyboard();
                    }
                    currentKey = null;
                    popupPressed = -1;
                    invalidate();
                    return true;
                }
                if (popupKey != null) {
                    // the finger that opened the popup lifted: the popup stays for a pick
                    currentKey.pressed = false;
                    currentKey = null;
                    invalidate();
                    return true;
                }
                if (currentKey != null) {
                    BaseKeyboard.BaseKey key = currentKey;
                    key.pressed = false;
                    currentKey = null;
                    invalidate();
                    // A press that produced nothing yet is sent only if the stroke was not a
                    // swipe.
                    if (!consumed && !detectSwipe(event.getX() - downX, event.getY() - downY)) {
                        sendKey(key);
                    }
                    // onRelease follows every press that found a key, even when nothing was sent.
                    if (listener != null) {
                        listener.onRelease(key.codes[0]);
                    }
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                // Cancel releases the key without sending anything and leaves an open popup in
                // place.
                cancelTimers();
                if (currentKey != null) {
                    currentKey.pressed = false;
                    currentKey = null;
                    invalidate();
                }
                return true;
            default:
                return true;
        }
    }

    /**
     * A stroke longer than half the keyboard's width (or height) is a swipe.
     */
    private boolean detectSwipe(float dx, float dy) {
        if (listener == null) {
            return false;
        }
        // The horizontal test runs first and needs a mostly sideways stroke. On a 1080-pixel-wide
        // view, dx -600 and dy 100 pass (600 > 540 and 100 < 300) and report swipeLeft.
        if (Math.abs(dx) > getWidth() / 2f && Math.abs(dy) < Math.abs(dx) / 2) {
            if (dx > 0) {
                listener.swipeRight();
            } else {
                listener.swipeLeft();
            }
            return true;
        }
        if (Math.abs(dy) > getHeight() / 2f && Math.abs(dx) < Math.abs(dy) / 2) {
            if (dy > 0) {
                listener.swipeDown();
            } else {
                listener.swipeUp();
            }
            return true;
        }
        return false;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Removes pending runnables so that none fire after the view leaves the window.
        cancelTimers();
        closeKeyboard();
    }
}
