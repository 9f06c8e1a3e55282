/*
 * Builds a keyboard from an XML layout and dresses its keys in the current theme. The createKey
 * override gives each key a background, text color and popup text color from the theme, unless
 * that key's own XML attributes already set them. The constructor passes the layout to the base
 * class, then parses the same resource again to read the tibetan flag from its Keyboard tag.
 * createKey also remembers the enter key (code 10) and the shift key (code -1). That lets
 * setActionLabel relabel enter for the editor's action in Tibetan or Chinese text, and lets
 * setShifted swap the shift icon.
 */
package com.nl.keyboard;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.util.Xml;
import android.view.inputmethod.EditorInfo;

import com.nl.keyboard.attr.BaseKeyboard;
import com.nl.theme.constant.ResourceConstant;
import com.nl.theme.util.ResourceUtil;

/**
 * Keyboard whose keys take their backgrounds, icons and text colors from the current theme.
 */
public class LatinKeyboard extends BaseKeyboard {

    /**
     * Captured in createKey by code: 10 for enter and -1 for shift. If a layout holds several keys
     * with one of these codes, the last one created is kept. They stay null when no such key
     * exists, and setActionLabel and setShifted check for that before use.
     */
    private BaseKey shiftKey, enterKey; // Keys we want to do updating on
    /**
     * Set from the Keyboard tag once the base constructor has returned. It stays false when the
     * attribute is missing or parsing throws before the tag is reached.
     */
    private boolean tibetan;

    /**
     * Looked up again on every loadDrawables call, so each new key takes the theme colors current
     * at its creation.
     */
    private ColorStateList keyTextColor, popupTextColor, functionTextColor;
    /**
     * Loaded once, by the first loadDrawables call that finds them null. The same instances are
     * then given to every key that takes the default, so all such keys share one Drawable object.
     */
    private Drawable keyBackground, shiftOnIcon, shiftOffIcon;
    private Drawable functionKeyBackground;

    public LatinKeyboard(Context context, int layoutTemplateResId) {
        super(context, layoutTemplateResId);
        Resources res = context.getResources();
        // try-with-resources closes the parser on every exit path, including when an exception is
        // thrown.
        try (XmlResourceParser parser = res.getXml(layoutTemplateResId)) {
            int event;
            // Every Keyboard start tag in the file is handled, so if there is more than one, the
            // last one decides the tibetan flag.
            while ((event = parser.next()) != XmlResourceParser.END_DOCUMENT) {
                if (event == XmlResourceParser.START_TAG) {
                    if ("Keyboard".equals(parser.getName()))
                        readAttributes(res, parser);
                }
            }
        } catch (Exception e) {
            // A failure is only logged; construction still finishes and tibetan keeps whatever
            // value it had reached.
            Log.e("LatinKeyboard", "Parse error:" + e);
        }
    }

    // Key with themed background, icon and text colors
    public static class LatinKey extends BaseKey {
        public boolean sticky;
        public boolean modifier;
        public boolean repeatable;
        public int keyMode;
        public int previewHeight;
        public int previewOffsetX;
        public int previewOffsetY;
        public Drawable backgroundDrawable;
        public ColorStateList textColor;
        public ColorStateList popupTextColor;

        public LatinKey(Resources res, BaseRow parent, int x, int y, XmlResourceParser parser) {
            super(res, parent, x, y, parser);
            // Reads this key tag's own attributes against the LatinKey styleable; an attribute
            // absent from the tag yields the default passed in each call below.
            TypedArray xa = res.obtainAttributes(Xml.asAttributeSet(parser), R.styleable.LatinKey);
            modifier = xa.getBoolean(R.styleable.LatinKey_latinKeyModifier, false);
            sticky = xa.getBoolean(R.styleable.LatinKey_latinKeySticky, false);
            keyMode = xa.getInteger(R.styleable.LatinKey_latinKeyMode, 0);
            repeatable = xa.getBoolean(R.styleable.LatinKey_latinKeyRepeatable, false);

            // getDimension returns pixels and the cast drops the fraction, so 40.7 becomes 40.
            previewHeight = (int) xa.getDimension(R.styleable.LatinKey_latinKeyPreviewHeight, 0.0f);
            // Both the plain and the parent base are the key's own width, so "25%" and "25%p" give
            // the same result: a 120-pixel-wide key gets an X offset of 30. Y works the same way
            // with the height.
            previewOffsetX = (int) xa.getFraction(R.styleable.LatinKey_latinKeyPreviewOffsetX, width, width, 0.0f);
            previewOffsetY = (int) xa.getFraction(R.styleable.LatinKey_latinKeyPreviewOffsetY, height, height, 0.0f);

            // An unset text color stays null so createKey applies the theme color.
            String textColorString = xa.getString(R.styleable.LatinKey_latinKeyTextColor);
            if (textColorString != null) {
                textColor = ResourceUtil.getColorStateList(textColorString);
            }

            String popupTextColorString = xa.getString(R.styleable.LatinKey_latinKeyPopupTextColor);
            if (popupTextColorString != null) {
                popupTextColor = ResourceUtil.getColorStateList(popupTextColorString);
            }

            String iconString = xa.getString(R.styleable.LatinKey_latinKeyIcon);
            if (iconString != null) {
                // An icon named by latinKeyIcon replaces whatever icon the base key already holds.
                icon = ResourceUtil.getDrawable(iconString);
            }

            String bkgDrawableString = xa.getString(R.styleable.LatinKey_latinKeyBackground);
            if (bkgDrawableString != null) {
                backgroundDrawable = ResourceUtil.getDrawable(bkgDrawableString);
            }

            // Recycled after the last read; xa must not be read after this call.
            xa.recycle();
        }

        /**
         * For such a key, a touch at y = 115 is tested by the base class as y = 105, so the
         * accepted band sits 10 pixels further down the screen than the key's bounds. codes must
         * hold at least one entry here.
         */
        @Override
        public boolean isInside(int x, int y) {
            // Keys with code -3 are hit-tested 10 pixels higher.
            return super.isInside(x, codes[0] == -3 ? y - 10 : y);
        }
    }

    private void readAttributes(Resources res, XmlResourceParser parser) {
        // Only the tibetan attribute is read, defaulting to false when the tag lacks it.
        TypedArray xa = res.obtainAttributes(Xml.asAttributeSet(parser), R.styleable.LatinKeyboard);
        tibetan = xa.getBoolean(R.styleable.LatinKeyboard_tibetan, false);

        xa.recycle();
    }

    /**
     * Runs before each key is built, so the first createKey call loads the theme resources and
     * later calls reuse the cached drawables. The shift icons are loaded only here, so setShifted
     * has icons only after at least one key has been created.
     */
    private void loadDrawables() {
        if (shiftOnIcon == null) {
            shiftOnIcon = ResourceUtil.getDrawable(ResourceConstant.IC_KEY_SHIFT_ON);
        }
        if (shiftOffIcon == null) {
            shiftOffIcon = ResourceUtil.getDrawable(ResourceConstant.IC_KEY_SHIFT_OFF);
        }
        if (keyBackground == null) {
            keyBackground = ResourceUtil.getDrawable(ResourceConstant.BKG_KEY);
        }
        if (functionKeyBackground == null) {
            functionKeyBackground = ResourceUtil.getDrawable(ResourceConstant.BKG_KEY_FUNCTION);
        }
        keyTextColor = ResourceUtil.getColorStateList(ResourceConstant.COLOR_KEY_TEXT);
        functionTextColor = ResourceUtil.getColorStateList(ResourceConstant.COLOR_KEY_FUNCTION_TEXT);
        popupTextColor = ResourceUtil.getColorStateList(ResourceConstant.COLOR_POPUP_CHARACTERS_TEXT);
    }

    // Modifier keys and keys with one of these function codes use the function key style
    private boolean isModifierKey(LatinKey key) {
        // A key counts as a function key if it is flagged latinKeyModifier or its first code is
        // -8, 10, -2, -1 or -5. For example, enter (10) and shift (-1) get the function background
        // and text color.
        int keyCode = key.codes[0];
        return key.modifier || keyCode == -8
                || keyCode == 10
                || keyCode == -2
                || keyCode == -1
                || keyCode == -5;
    }

    @Override
    protected BaseKey createKey(Resources res, BaseRow parent, int x, int y, XmlResourceParser parser) {
        loadDrawables();
        LatinKey key = new LatinKey(res, parent, x, y, parser);
        if (key.codes[0] == 10) {
            enterKey = key;
        }
        if (key.codes[0] == -1) {
            shiftKey = key;
        }
        // Only a key whose XML named no background receives a theme one; function keys get
        // functionKeyBackground and all others get keyBackground.
        if (key.backgroundDrawable == null) {
            if (isModifierKey(key)) {
                key.backgroundDrawable = functionKeyBackground;
            } else {
                key.backgroundDrawable = keyBackground;
            }
        }

        // The same rule applies to text color: a color set in XML wins, otherwise function keys
        // take functionTextColor and the rest take keyTextColor.
        if (key.textColor == null) {
            if (isModifierKey(key)) {
                key.textColor = functionTextColor;
            } else {
                key.textColor = keyTextColor;
            }
        }

        // Popup text color has a single theme default, whatever the kind of key.
        if (key.popupTextColor == null) {
            key.popupTextColor = popupTextColor;
        }

        return key;
    }

    void setActionLabel(Resources res, int imeAction) {
        // If no key with code 10 was created, the call returns without changes.
        if (enterKey == null)
            return;

        // IME_FLAG_NO_ENTER_ACTION is kept in the mask, so an editor that sets it never matches a
        // case. IME_ACTION_SEARCH (3) with the flag becomes 0x40000003 and falls to default,
        // showing the enter icon. IME_ACTION_DONE and IME_ACTION_NONE also reach default.
        switch (imeAction & (EditorInfo.IME_MASK_ACTION | EditorInfo.IME_FLAG_NO_ENTER_ACTION)) {
            case EditorInfo.IME_ACTION_GO:
                // Each action case clears the icon and sets a text label; the Tibetan string is
                // chosen only when the tibetan flag is true.
                enterKey.icon = null;
                enterKey.label = res.getText(!tibetan ? R.string.label_go_key_chinese : R.string.label_go_key_tibetan);
                enterKey.iconPreview = null;
                break;
            case EditorInfo.IME_ACTION_NEXT:
                enterKey.icon = null;
                enterKey.label = res.getText(!tibetan ? R.string.label_next_key_chinese : R.string.label_next_key_tibetan);
                enterKey.iconPreview = null;
                break;
            case EditorInfo.IME_ACTION_SEARCH:
                enterKey.icon = null;
                enterKey.label = res.getText(!tibetan ? R.string.label_search_key_chinese : R.string.label_search_key_tibetan);
                break;
            case EditorInfo.IME_ACTION_SEND:
                enterKey.icon = null;
                enterKey.label = res.getText(!tibetan ? R.string.label_send_key_chinese : R.string.label_send_key_tibetan);
                enterKey.iconPreview = null;
                break;
            default:
                // Restores the enter icon and clears the label, undoing any label that an earlier
                // action set on the same key.
                enterKey.icon = res.getDrawable(R.drawable.ic_key_enter);
                enterKey.label = null;
                break;
        }
    }

    public boolean isTibetan() {
        // Holds the flag read from the Keyboard tag; it is false when the tag lacked it or parsing
        // failed.
        return tibetan;
    }

    @Override
    public boolean setShifted(boolean shiftState) {
        // The icon is swapped only when the base class reports a real change, so asking for the
        // current state again leaves the key alone.
        boolean shiftChanged = super.setShifted(shiftState);
        if (shiftChanged && shiftKey != null) {
            // Update keyboard UI
            shiftKey.icon = shiftState ? shiftOnIcon : shiftOffIcon;
        }
        return shiftChanged;
    }
}
