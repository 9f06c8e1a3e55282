package me.grantland.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Build;
import android.text.Editable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.SingleLineTransformationMethod;
import android.text.method.TransformationMethod;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Helper that shrinks the text of a {@link TextView} so that it fits the view's width
 * and line limit. Create one with {@link AutofitHelper#create(TextView)}.
 */
public class AutofitHelper {
    /**
     * Starts false, so the setEnabled(true) call in createWithAttributes registers the listeners.
     */
    private boolean sizeToFit;
    /**
     * Restored when auto-fit is disabled.
     */
    private float originalTextSize;
    private float minTextSize;
    private float maxTextSize;
    private float precision;
    private int maxLines;

    private boolean updatingText;

    private TextPaint textPaint;

    private TextView textView;

    private TextWatcher textWatcher = new AutofitTextWatcher();
    private View.OnLayoutChangeListener layoutChangeListener = new LayoutChangeListener();

    private ArrayList<OnTextSizeChangeListener> textSizeListeners;

    /**
     * Defaults: the minimum is 8 scaled pixels (16 px at scaledDensity 2.0), the maximum is the
     * view's starting size and the precision is 0.5 px. maxLines is read only here.
     */
    private AutofitHelper(TextView textView) {
        final Context context = textView.getContext();
        final Resources res = context.getResources();

        float scaledDensity = res.getDisplayMetrics().scaledDensity;
        this.textView = textView;
        this.textPaint = new TextPaint();
        setOriginalTextSize(textView.getTextSize());
        this.maxLines = getMaxLinesOf(textView);
        this.minTextSize = 8 * scaledDensity;
        this.maxTextSize = originalTextSize;
        this.precision = 0.5f;
    }

    /**
     * Creates a new {@link AutofitHelper}. You must use the instance to do anything.
     *
     * @param textView {@link TextView} that needs auto-fit capabilities
     * @return New {@link AutofitHelper} that gives you access to everything
     */
    public static AutofitHelper create(TextView textView) {
        return createWithAttributes(textView, null, 0);
    }

    public static AutofitHelper createWithAttributes(TextView textView, AttributeSet attrs, int defStyle) {
        AutofitHelper autofit = new AutofitHelper(textView);

        boolean sizeToFit = true;
        // The cast drops the fraction, so 16.8 px becomes 16.
        int minTextSize = (int) autofit.getMinTextSize();
        float precision = autofit.getPrecision();

        if(attrs != null) {
            final Context context = textView.getContext();

            final TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.AutofitTextView, defStyle, 0);

            sizeToFit = ta.getBoolean(R.styleable.AutofitTextView_sizeToFit, true);
            // getDimensionPixelSize converts the attribute to pixels. The current minimum is the
            // default.
            minTextSize = ta.getDimensionPixelSize(R.styleable.AutofitTextView_minTextSize, minTextSize);
            precision = ta.getFloat(R.styleable.AutofitTextView_precision, precision);

            ta.recycle();

            autofit.setMinTextSize(TypedValue.COMPLEX_UNIT_PX, minTextSize)
                    .setPrecision(precision);
        }

        // Runs last, so listeners are added and the first fit happens after the attributes are
        // applied.
        autofit.setEnabled(sizeToFit);

        return autofit;
    }

    /**
     * Binary search for a pixel size between low and high. It stops once the range is narrower
     * than precision, returning low. Example: low 0, high 40, precision 0.5 gives ranges 40, 20,
     * 10, 5, 2.5, 1.25, 0.625, 0.3125, so it stops after seven halvings.
     */
    private static float findFittingTextSize(CharSequence text, TextPaint textPaint, float targetWidth, int targetLines, float low, float high, float precision, DisplayMetrics metrics) {
        float mid = (low + high) / 2.0f;
        int lineCount = 1;
        StaticLayout layout = null;

        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, mid, metrics));

        // A single line needs no layout. Its width is measured below with measureText.
        if (targetLines != 1) {
            layout = new StaticLayout(text, textPaint, (int) targetWidth, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, true);
            lineCount = layout.getLineCount();
        }

        if (lineCount > targetLines) {
            // Means we're still too big and need to recurse lower unless we're close enough
            return (high - low) < precision ? low : findFittingTextSize(text, textPaint, targetWidth, targetLines, low, mid, precision, metrics);
        } else if (lineCount < targetLines) {
            // Means we might be able to increase size
            return findFittingTextSize(text, textPaint, targetWidth, targetLines, mid, high, precision, metrics);
        } else {
            // Lines are correct, but we need to be sure that the widest line fits the width
            float maxLineWidth = 0;
            if (targetLines == 1) {
                maxLineWidth = textPaint.measureText(text, 0, text.length());
            } else {
                for (int i = 0; i < lineCount; i++) {
                    if (layout.getLineWidth(i) > maxLineWidth) {
                        maxLineWidth = layout.getLineWidth(i);
                    }
                }
            }

            if ((high - low) < precision) {
                return low;
            } else if (maxLineWidth > targetWidth) {
                return findFittingTextSize(text, textPaint, targetWidth, targetLines, low, mid, precision, metrics);
            } else if (maxLineWidth < targetWidth) {
                return findFittingTextSize(text, textPaint, targetWidth, targetLines, mid, high, precision, metrics);
            } else {
                return mid;
            }
        }
    }

    /**
     * Line count when the text is wrapped at targetWidth with the given size.
     */
    private static int getLineCountAtSize(CharSequence text, TextPaint textPaint, float size, float targetWidth, DisplayMetrics metrics) {
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, size, metrics));
        StaticLayout layout = new StaticLayout(text, textPaint, (int) targetWidth, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, true);
        return layout.getLineCount();
    }

    /**
     * Sets the largest size, down to precision, that fits the width and line limit, but never
     * below minTextSize.
     */
    private static void autofitText(TextView textView, TextPaint textPaint, float minTextSize, float maxTextSize, int maxLines, float precision) {
        // Nothing to fit without a finite positive line limit
        if(maxLines <= 0 || maxLines == Integer.MAX_VALUE) return;

        // Work out the available space for the text
        // which is the text view's width minus its horizontal padding.
        int targetWidth = textView.getWidth() - textView.getPaddingLeft() - textView.getPaddingRight();
        // The width is 0 before the first layout, and the layout listener calls this again later.
        if (targetWidth <= 0) return;

        CharSequence text = textView.getText();
        TransformationMethod method = textView.getTransformationMethod();
        if (method != null) {
            // Measures the text as displayed, for example after a single-line transformation.
            text = method.getTransformation(text, textView);
        }

        Context context = textView.getContext();
        Resources res = Resources.getSystem();
        DisplayMetrics metrics = null;
        if (context != null) {
            res = context.getResources();
        }
        metrics = res.getDisplayMetrics();

        // Copies the view's paint so font and style match what is drawn.
        textPaint.set(textView.getPaint());
        textPaint.setTextSize(maxTextSize);

        // Start with the highest text size possible and work down from there...
        float size = maxTextSize;

        // If the text fits at the maximum size, the maximum is kept. This also lets the text grow
        // back after it gets shorter.
        if ((maxLines == 1 && textPaint.measureText(text, 0, text.length()) > targetWidth)
                || getLineCountAtSize(text, textPaint, size, targetWidth, metrics) > maxLines) {
            // We only search for a smaller text size
            // if the text doesn't fit into the given width and line limit.
            size = findFittingTextSize(text, textPaint, targetWidth, maxLines, 0, size, precision, metrics);
        }

        // Check if we have gone below minimum text size...
        size = size < minTextSize ? minTextSize : size;

        // Pixel units keep the computed size from being scaled again.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    //<editor-fold desc="Helper methods">
    @SuppressWarnings("ResourceType")
    private static int getMaxLinesOf(TextView textView) {
        // Stays -1 on API levels below 16 without a single-line transformation, and autofitText
        // then does nothing.
        int maxlines = -1;
        final TransformationMethod method = textView.getTransformationMethod();

        if(method != null && method instanceof SingleLineTransformationMethod) {
            maxlines = 1;
        } else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // maxlines is available in API 16+
            maxlines = textView.getMaxLines();
        }

        return maxlines;
    }

    /**
     * Refits only when the value actually changes.
     */
    private void applyMinTextSize(float minTextSize) {
        if(minTextSize != this.minTextSize) {
            this.minTextSize = minTextSize;
            refreshTextSize();
        }
    }

    /**
     * Records the old size so listeners are told only about a real change.
     */
    private void refreshTextSize() {
        float textSize = textView.getTextSize();

        updatingText = true;
        autofitText(textView, textPaint, minTextSize, maxTextSize, maxLines, precision);
        updatingText = false;

        float newTextSize = textView.getTextSize();
        if(newTextSize != textSize) notifyTextSizeChanged(newTextSize, textSize);
    }

    private void setOriginalTextSize(float originalTextSize) {
        if(originalTextSize != this.originalTextSize) {
            this.originalTextSize = originalTextSize;
        }
    }
    //</editor-fold>

    //<editor-fold desc="Public API">
    /**
     * Returns the precision of the threshold at which text resizing should stop.
     *
     * @return The precision of the threshold at which text resizing should stop.
     */
    public float getPrecision() {
        return precision;
    }

    /**
     * Sets the precision for the threshold at which text resizing should stop.
     * For example, if this value is {@code 0.5f},
     * text resizing stops when the threshold is below {@code 0.5f}.
     *
     * @param precision The precision for the threshold at which text resizing should stop.
     */
    public AutofitHelper setPrecision(float precision) {
        // Changing the precision refits at once.
        if(this.precision != precision) {
            this.precision = precision;
            refreshTextSize();
        }

        return this;
    }

    /**
     * Returns the current minimum text size.
     *
     * @return The minimum text size in pixels.
     */
    public float getMinTextSize() {
        return minTextSize;
    }

    /**
     * Sets the lower bound for minimum text size to use when scaling.
     *
     * @param unit The desired dimension unit.
     * @param size The desired size in the given units.
     * @see TypedValue#COMPLEX_UNIT_PX
     * @see TypedValue#COMPLEX_UNIT_DIP
     * @see TypedValue#COMPLEX_UNIT_SP
     */
    public AutofitHelper setMinTextSize(int unit, float size) {
        // Falls back to system resources without a context. The size is converted to pixels before
        // it is stored.
        Context context = textView.getContext();
        Resources res = Resources.getSystem();
        if(context != null) {
            res = context.getResources();
        }

        applyMinTextSize(TypedValue.applyDimension(unit, size, res.getDisplayMetrics()));

        return this;
    }

    /**
     * Sets this helper to be enabled or disabled.
     *
     * @param enabled A flag set indicating whether auto-fit sizing should be enabled or disabled
     */
    public AutofitHelper setEnabled(boolean enabled) {
        // Does nothing when the state is unchanged. Disabling restores originalTextSize.
        if(sizeToFit != enabled) {
            sizeToFit = enabled;

            if(sizeToFit) {
                textView.addTextChangedListener(textWatcher);
                textView.addOnLayoutChangeListener(layoutChangeListener);

                refreshTextSize();
            } else {
                textView.removeTextChangedListener(textWatcher);
                textView.removeOnLayoutChangeListener(layoutChangeListener);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, originalTextSize);
            }
        }

        return this;
    }
    //</editor-fold>

    //<editor-fold desc="Callbacks">

    /**
     * <p>A callback interface used when the text size has been changed
     * by the {@link AutofitHelper}.
     */
    public interface OnTextSizeChangeListener {
        /**
         * <p>Called when the text size has changed.
         *
         * @param textSize The new text size in pixels.
         * @param oldTextSize The old text size in pixels.
         */
        void onTextSizeChange(float textSize, float oldTextSize);
    }

    private void notifyTextSizeChanged(float textSize, float oldTextSize) {
        if(textSizeListeners != null) {
            for(OnTextSizeChangeListener listener : textSizeListeners) {
                listener.onTextSizeChange(textSize, oldTextSize);
            }
        }
    }
    //</editor-fold>

    private class AutofitTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            // Refits on every text change, including ones made in code.
            refreshTextSize();
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Do nothing
        }
    }

    private class LayoutChangeListener implements View.OnLayoutChangeListener {

        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            // Refits on every layout change, which covers width changes.
            refreshTextSize();
        }
    }
}
