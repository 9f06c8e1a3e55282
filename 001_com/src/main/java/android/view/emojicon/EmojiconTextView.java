/*
 * A TextView that passes every text it is given through EmojiconHandler.addEmojis before showing
 * it. The emoji size, start and length come from the Emojicon styleable attributes, or from the
 * current text size when no attributes are given. The text size is then set to the emoji size in
 * pixels, and the text is set again so the constructor's text is processed with these values.
 */
package android.view.emojicon;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

public class EmojiconTextView extends TextView {
    private int emojiconSize;
    /**
     * Defaults to -1, matching the attribute default below; the value is passed to addEmojis
     * unchanged.
     */
    private int emojiconTextLength = -1;
    private int emojiconTextStart = 0;

    public EmojiconTextView(Context context) {
        super(context);
        applyAttributes(null);
    }

    public EmojiconTextView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        applyAttributes(attributeSet);
    }

    public EmojiconTextView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        applyAttributes(attributeSet);
    }

    /**
     * Field initializers run only after the superclass constructor, which may already have called
     * setText with size, start and length all 0. Setting the text again here, once the values are
     * final, processes that text again with them.
     */
    private void applyAttributes(AttributeSet attributeSet) {
        if (attributeSet == null) {
            this.emojiconSize = (int) getTextSize();
        } else {
            TypedArray typedArray = getContext().obtainStyledAttributes(attributeSet, R.styleable.Emojicon);
            // When the attribute is absent, the size falls back to the current text size, which is
            // the same value the no-attribute branch uses.
            this.emojiconSize = ((int) typedArray.getDimension(R.styleable.Emojicon_emojiconSize, getTextSize()));
            this.emojiconTextStart = typedArray.getInteger(R.styleable.Emojicon_emojiconTextStart, 0);
            this.emojiconTextLength = typedArray.getInteger(R.styleable.Emojicon_emojiconTextLength, -1);
            typedArray.recycle();
        }
        setTextSize(TypedValue.COMPLEX_UNIT_PX, this.emojiconSize);
        setText(getText());
    }

    /**
     * The new size is used only by later setText calls; neither the current text nor the text size
     * is refreshed.
     */
    public void setEmojiconSize(int emojiconSize) {
        this.emojiconSize = emojiconSize;
    }

    @Override
    public void setText(CharSequence text, TextView.BufferType bufferType) {
        // The text is wrapped in a SpannableStringBuilder so that addEmojis can add spans to it
        // before the superclass stores it.
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        EmojiconHandler.addEmojis(getContext(), builder, this.emojiconSize, this.emojiconTextStart, this.emojiconTextLength);
        super.setText(builder, bufferType);
    }
}
