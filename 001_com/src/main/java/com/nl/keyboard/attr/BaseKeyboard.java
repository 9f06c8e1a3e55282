/*
 * Reads a keyboard layout XML once, in the constructor, into a flat list of keys with pixel
 * positions. Sizes cascade: the Keyboard tag sets defaults, each Row may override them, and each
 * Key may override its row's. loadKeyboard moves a pen right by each key's gap and width and down
 * by each row's height and gap, and records the widest row as the minimum width. BaseKeyboardView
 * draws the keys and hit-tests them with isInside. Subclasses can supply their own row and key
 * types through createRow and createKey.
 */
package com.nl.keyboard.attr;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.util.Xml;

import java.util.ArrayList;
import java.util.List;

/**
 * A keyboard read from a Keyboard/Row/Key XML layout. Key sizes and gaps are pixels or fractions
 * of the display width ("10%p"); each key takes its codes, label, icon, popup characters, output
 * text, repeat and edge flags from the framework's keyboard attributes, read through
 * StyleableAttrs by index.
 */
public class BaseKeyboard {
    private static final String TAG = "BaseKeyboard";

    /**
     * Edge bits. A key gets its row's flags ORed with its own, and isInside widens the touch area
     * on each edge that is set.
     */
    public static final int EDGE_LEFT = 0x01;
    public static final int EDGE_RIGHT = 0x02;
    public static final int EDGE_TOP = 0x04;
    public static final int EDGE_BOTTOM = 0x08;

    private int defaultWidth;
    private int defaultHeight;
    private int defaultHorizontalGap;
    private int defaultVerticalGap;
    private boolean shifted;
    private int totalWidth;
    private int totalHeight;
    /**
     * Screen size in pixels, read once; fractional sizes are taken of these.
     */
    private final int displayWidth;
    private final int displayHeight;
    private final List<BaseKey> keys = new ArrayList<>();

    /**
     * Default sizes of the keys of one row, read from the Row tag or taken from the keyboard.
     */
    public static class BaseRow {
        public int defaultWidth;
        public int defaultHeight;
        public int defaultHorizontalGap;
        public int verticalGap;
        public int rowEdgeFlags;
        final BaseKeyboard parent;

        public BaseRow(Resources res, BaseKeyboard parent, XmlResourceParser parser) {
            this.parent = parent;
            TypedArray a = res.obtainAttributes(Xml.asAttributeSet(parser), StyleableAttrs.Attributes.keyboardAttrs);
            // A size the Row tag leaves out comes from the keyboard's current default, so a Row
            // inherits the values of the Keyboard tag read before it.
            defaultWidth = getDimensionOrFraction(a, 0, parent.displayWidth, parent.defaultWidth);
            defaultHeight = getDimensionOrFraction(a, 1, parent.displayHeight, parent.defaultHeight);
            defaultHorizontalGap = getDimensionOrFraction(a, 2, parent.displayWidth, parent.defaultHorizontalGap);
            verticalGap = getDimensionOrFraction(a, 3, parent.displayHeight, parent.defaultVerticalGap);
            a.recycle();
            a = res.obtainAttributes(Xml.asAttributeSet(parser), StyleableAttrs.Attributes.rowAttrs);
            // Row edge flags come from a second attribute set, rowAttrs, at index 0; every key in
            // the row starts from them.
            rowEdgeFlags = a.getInt(0, 0);
            a.recycle();
        }
    }

    /**
     * One key: its codes, what it shows, where it sits and how big it is.
     */
    public static class BaseKey {
        public int[] codes;
        public CharSequence label;
        public Drawable icon;
        public Drawable iconPreview;
        public int width;
        public int height;
        public int gap;
        public int x;
        public int y;
        public boolean pressed;
        public CharSequence text;
        public CharSequence popupCharacters;
        public int edgeFlags;
        public boolean repeatable;
        private final BaseKeyboard keyboard;

        public BaseKey(Resources res, BaseRow parent, int x, int y, XmlResourceParser parser) {
            keyboard = parent.parent;
            edgeFlags = parent.rowEdgeFlags;
            this.x = x;
            this.y = y;
            TypedArray a = res.obtainAttributes(Xml.asAttributeSet(parser), StyleableAttrs.Attributes.keyboardAttrs);
            // Width, height and gap fall back to the row's defaults.
            width = getDimensionOrFraction(a, 0, keyboard.displayWidth, parent.defaultWidth);
            height = getDimensionOrFraction(a, 1, keyboard.displayHeight, parent.defaultHeight);
            gap = getDimensionOrFraction(a, 2, keyboard.displayWidth, parent.defaultHorizontalGap);
            a.recycle();
            // The gap sits to the left of the key. With pen x 0 and gap 10, the key starts at 10,
            // and loadKeyboard then moves the pen to 10 plus the key's width.
            this.x += gap;

            a = res.obtainAttributes(Xml.asAttributeSet(parser), StyleableAttrs.Attributes.keyAttrs);
            TypedValue codesValue = new TypedValue();
            // codes may be a single number or a comma list in a string. Any other type leaves
            // codes null, which the fallbacks below handle.
            a.getValue(0, codesValue);
            if (codesValue.type == TypedValue.TYPE_INT_DEC || codesValue.type == TypedValue.TYPE_INT_HEX) {
                codes = new int[]{codesValue.data};
            } else if (codesValue.type == TypedValue.TYPE_STRING) {
                codes = parseCodes(codesValue.string.toString());
            }
            // Indices into keyAttrs are 2 popup characters, 3 edge flags, 6 repeat, 7 preview
            // icon, 8 output text, 9 label and 10 icon.
            popupCharacters = a.getText(2);
            edgeFlags |= a.getInt(3, 0);
            repeatable = a.getBoolean(6, false);
            iconPreview = a.getDrawable(7);
            text = a.getText(8);
            label = a.getText(9);
            icon = a.getDrawable(10);
            a.recycle();
            if (iconPreview != null) {
                // Each drawable gets its intrinsic bounds here; the view sets its own bounds when
                // it draws.
                iconPreview.setBounds(0, 0, iconPreview.getIntrinsicWidth(), iconPreview.getIntrinsicHeight());
            }
            if (icon != null) {
                icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
            }
            // Without codes, the first char of the label becomes the code, so a key labelled "q"
            // sends 'q'. With neither codes nor a label, codes is {0}.
            if (codes == null && !TextUtils.isEmpty(label)) {
                codes = new int[]{label.charAt(0)};
            }
            if (codes == null) {
                codes = new int[]{0};
            }
        }

        /**
         * Keys on an edge also take touches beyond that edge.
         */
        public boolean isInside(int x, int y) {
            boolean leftEdge = (edgeFlags & EDGE_LEFT) > 0;
            boolean rightEdge = (edgeFlags & EDGE_RIGHT) > 0;
            boolean topEdge = (edgeFlags & EDGE_TOP) > 0;
            boolean bottomEdge = (edgeFlags & EDGE_BOTTOM) > 0;
            // A set edge flag drops the bound on that side. For a left-edge key at x 10 with width
            // 108, a touch at x 3 still passes, since only x < 118 is required.
            return (x >= this.x || (leftEdge && x <= this.x + this.width))
                    && (x < this.x + this.width || (rightEdge && x >= this.x))
                    && (y >= this.y || (topEdge && y <= this.y + this.height))
                    && (y < this.y + this.height || (bottomEdge && y >= this.y));
        }

        /**
         * Splits on commas and trims each part, so "97, 98" gives {97, 98}. A part that isn't a
         * decimal integer makes parseInt throw, and that ends loadKeyboard's parse.
         */
        static int[] parseCodes(String value) {
            String[] parts = value.split(",");
            int[] values = new int[parts.length];
            for (int i = 0; i < parts.length; i++) {
                values[i] = Integer.parseInt(parts[i].trim());
            }
            return values;
        }
    }

    public BaseKeyboard(Context context, int xmlLayoutResId) {
        Resources res = context.getResources();
        displayWidth = res.getDisplayMetrics().widthPixels;
        displayHeight = res.getDisplayMetrics().heightPixels;
        // These defaults apply until a Keyboard tag is read: a tenth of the display width for both
        // width and height.
        defaultWidth = displayWidth / 10;
        defaultHeight = defaultWidth;
        loadKeyboard(res, res.getXml(xmlLayoutResId));
    }

    /**
     * The hook for subclasses that make their own kind of key.
     */
    protected BaseKey createKey(Resources res, BaseRow parent, int x, int y, XmlResourceParser parser) {
        return new BaseKey(res, parent, x, y, parser);
    }

    protected BaseRow createRow(Resources res, XmlResourceParser parser) {
        return new BaseRow(res, this, parser);
    }

    /**
     * Builds keys in document order. inKey and inRow let one END_TAG handler tell a Key's end from
     * a Row's, since a Key's end comes before its Row's.
     */
    private void loadKeyboard(Resources res, XmlResourceParser parser) {
        boolean inKey = false;
        boolean inRow = false;
        int x = 0;
        int y = 0;
        BaseKey key = null;
        BaseRow row = null;
        try {
            int event;
            while ((event = parser.next()) != XmlResourceParser.END_DOCUMENT) {
                if (event == XmlResourceParser.START_TAG) {
                    String tag = parser.getName();
                    if ("Keyboard".equals(tag)) {
                        parseKeyboardAttributes(res, parser);
                    } else if ("Row".equals(tag)) {
                        inRow = true;
                        x = 0;
                        row = createRow(res, parser);
                    } else if ("Key".equals(tag) && row != null) {
                        inKey = true;
                        key = createKey(res, row, x, y, parser);
                        keys.add(key);
                    }
                } else if (event == XmlResourceParser.END_TAG) {
                    if (inKey) {
                        inKey = false;
                        // The pen moves past this key's gap and width, and the running maximum
                        // over all rows becomes totalWidth.
                        x += key.gap + key.width;
                        totalWidth = Math.max(totalWidth, x);
                    } else if (inRow) {
                        inRow = false;
                        // Rows advance by the row's default height, not by the heights of its
                        // keys.
                        y += row.verticalGap + row.defaultHeight;
                    }
                }
            }
        } catch (Exception e) {
            // A parse error ends reading. The keys read so far stay, and the height is still
            // computed.
            Log.e(TAG, "Parse error: " + e);
        }
        // One vertical gap is taken off for the last row: four rows 150 high with gap 10 give y
        // 640 and a height of 630.
        totalHeight = y - defaultVerticalGap;
    }

    private void parseKeyboardAttributes(Resources res, XmlResourceParser parser) {
        TypedArray a = res.obtainAttributes(Xml.asAttributeSet(parser), StyleableAttrs.Attributes.keyboardAttrs);
        defaultWidth = getDimensionOrFraction(a, 0, displayWidth, displayWidth / 10);
        // Here the height default is 50 pixels, not the constructor's tenth of the display width.
        defaultHeight = getDimensionOrFraction(a, 1, displayHeight, 50);
        defaultHorizontalGap = getDimensionOrFraction(a, 2, displayWidth, 0);
        defaultVerticalGap = getDimensionOrFraction(a, 3, displayHeight, 0);
        a.recycle();
    }

    /**
     * A dimension becomes whole pixels, and a fraction is taken of base and rounded, so "10%p" on
     * a 1080-pixel display gives 108. An absent value or any other type gives defValue.
     */
    static int getDimensionOrFraction(TypedArray a, int index, int base, int defValue) {
        TypedValue value = a.peekValue(index);
        if (value == null) {
            return defValue;
        }
        if (value.type == TypedValue.TYPE_DIMENSION) {
            return a.getDimensionPixelOffset(index, defValue);
        } else if (value.type == TypedValue.TYPE_FRACTION) {
            return Math.round(a.getFraction(index, base, base, defValue));
        }
        return defValue;
    }

    /**
     * Returns the live list, not a copy; the view iterates it to draw and to hit-test.
     */
    public List<BaseKey> getKeys() {
        return keys;
    }

    public int getHeight() {
        return totalHeight;
    }

    public int getMinWidth() {
        return totalWidth;
    }

    /**
     * Returns true when the state changed.
     */
    public boolean setShifted(boolean shiftState) {
        if (shifted != shiftState) {
            shifted = shiftState;
            return true;
        }
        return false;
    }

    public boolean isShifted() {
        return shifted;
    }
}
