/*
 * Turns a color resource's XML into a ColorStateList. createFromXml moves the parser onto the root
 * tag, createFromXmlInner checks that it is a selector, and inflate reads each item. One
 * AttributeSet built over the parser is reused for every item, because it reports the attributes
 * of whichever tag the parser is on. Each item's color is scaled by its alpha multiplier and
 * paired with a state spec built from its other attributes, and the pairs keep their XML order.
 */
package android.support.v7.content.res;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.v4.graphics.ColorUtils;
import android.support.v7.appcompat.R;
import android.util.AttributeSet;
import android.util.StateSet;
import android.util.Xml;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Builds a ColorStateList from a "selector" element whose direct "item" children each give a
 * color, an optional alpha multiplier and any number of state attributes.
 */
final class AppCompatColorStateListInflater {
    private static int modulateColorAlpha(int color, float alphaMod) {
        // Scales the color's own alpha rather than replacing it. For example, alpha 255 with a
        // multiplier of 0.5 gives 127.5, which rounds to 128.
        int alpha = Math.round(Color.alpha(color) * alphaMod);
        // Only the alpha byte is replaced; red, green and blue stay as they were.
        return ColorUtils.setAlphaComponent(color, alpha);
    }

    /**
     * The parser is advanced with next() before anything is checked, so it must sit before the
     * root tag; a parser already on the selector would skip past it.
     */
    public static ColorStateList createFromXml(Resources resources, XmlPullParser parser, Resources.Theme theme)
            throws IOException, XmlPullParserException {
        // Built before the parser moves; it stays bound to the parser, so inflate later reads each
        // item's attributes through it as the parser reaches that item.
        AttributeSet attributeSet = Xml.asAttributeSet(parser);
        int type;
        // Skips leading non-tag events until the first start tag or the end of the document.
        do {
            type = parser.next();
        } while ((type != XmlPullParser.START_TAG) && (type != XmlPullParser.END_DOCUMENT));
        // Reaching the end of the document without any start tag means the XML is empty.
        if (type != XmlPullParser.START_TAG)
            throw new XmlPullParserException("No start tag found");
        return createFromXmlInner(resources, parser, attributeSet, theme);
    }

    private static ColorStateList createFromXmlInner(Resources resources, XmlPullParser parser, AttributeSet attributeSet, Resources.Theme theme)
            throws IOException, XmlPullParserException {
        String name = parser.getName();
        // Only a "selector" root is accepted; any other root tag is rejected with its position in
        // the file.
        if (!name.equals("selector"))
            throw new XmlPullParserException(parser.getPositionDescription() + ": invalid color state list tag " + name);
        return inflate(resources, parser, attributeSet, theme);
    }

    /**
     * The caller must recycle the returned TypedArray.
     */
    private static TypedArray obtainAttributes(Resources resources, Resources.Theme theme, AttributeSet attributeSet, int[] attrs) {
        // With no theme, theme attribute references in an item cannot be resolved, so only plain
        // resource values are read.
        if (theme == null)
            return resources.obtainAttributes(attributeSet, attrs);
        return theme.obtainStyledAttributes(attributeSet, attrs, 0, 0);
    }

    /**
     * Walks the selector's children in document order. ColorStateList matches specs in this same
     * order, so an earlier item wins over a later one.
     */
    private static ColorStateList inflate(Resources resources, XmlPullParser parser, AttributeSet attributeSet, Resources.Theme theme)
            throws IOException, XmlPullParserException {
        int count = 0;
        // Items must sit exactly one level below the selector; tags nested deeper are skipped.
        int innerDepth = 1 + parser.getDepth();
        // Starts with room for 20 items, and colorList is sized to match so both arrays share
        // indices.
        int[][] stateSpecList = new int[20][];
        int[] colorList = new int[stateSpecList.length];
        for (; ; ) {
            int type = parser.next();
            if (type == XmlPullParser.END_DOCUMENT)
                break;
            int depth = parser.getDepth();
            // An end tag shallower than the items means the selector has closed.
            if ((depth < innerDepth) && (type == XmlPullParser.END_TAG))
                break;
            if ((type != XmlPullParser.START_TAG) ||
                    (depth > innerDepth) ||
                    (!parser.getName().equals("item")))
                continue;
            // Reads color and alpha for the item tag the parser is on, resolving theme references
            // when a theme was given.
            TypedArray typedArray = obtainAttributes(resources, theme, attributeSet, R.styleable.ColorStateListItem);
            // An item without a color falls back to this fixed default instead of failing.
            int baseColor = typedArray.getColor(R.styleable.ColorStateListItem_android_color, Color.MAGENTA);
            float alphaMod = 1.0F;
            // The framework's android:alpha takes precedence over the library alpha attribute when
            // both are present.
            if (typedArray.hasValue(R.styleable.ColorStateListItem_android_alpha))
                alphaMod = typedArray.getFloat(R.styleable.ColorStateListItem_android_alpha, 1.0F);
            else if (typedArray.hasValue(R.styleable.ColorStateListItem_alpha))
                alphaMod = typedArray.getFloat(R.styleable.ColorStateListItem_alpha, 1.0F);
            typedArray.recycle();
            int stateCount = 0;
            int attributeCount = attributeSet.getAttributeCount();
            // Sized for every attribute, which is the most states this item can have; the unused
            // slots are trimmed below.
            int[] stateSpec = new int[attributeCount];
            for (int index = 0; index < attributeCount; index++) {
                int stateResId = attributeSet.getAttributeNameResource(index);
                // The color and alpha attributes are not states, so they stay out of the state
                // spec.
                if ((stateResId == android.R.attr.color) || (stateResId == android.R.attr.alpha) || (stateResId == R.attr.alpha))
                    continue;
                // a false state is stored as the negated attribute id
                if (!attributeSet.getAttributeBooleanValue(index, false))
                    stateResId = -stateResId;
                // For example, state_pressed="true" adds the pressed id and state_enabled="false"
                // adds its negation, so the spec means pressed and not enabled.
                stateSpec[stateCount++] = stateResId;
            }
            // Cuts the spec down to the stateCount entries actually filled.
            stateSpec = StateSet.trimStateSet(stateSpec, stateCount);
            // An item with only color and alpha gets an empty spec, which matches every state, so
            // it serves as the default for states that no earlier item matched.
            int color = modulateColorAlpha(baseColor, alphaMod);
            // count is the number of filled slots, and colorList and stateSpecList are kept in
            // step by index.
            colorList = GrowingArrayUtils.append(colorList, count, color);
            stateSpecList = GrowingArrayUtils.append(stateSpecList, count, stateSpec);
            // Incremented only after both appends, so count always names the next free index in
            // both arrays.
            count++;
        }
        // Exactly count entries are copied, so a selector with no items yields an empty list.
        int[] colors = new int[count];
        int[][] stateSpecs = new int[count][];
        System.arraycopy(colorList, 0, colors, 0, count);
        System.arraycopy(stateSpecList, 0, stateSpecs, 0, count);
        // The specs and colors are handed over in item order.
        return new ColorStateList(stateSpecs, colors);
    }
}
