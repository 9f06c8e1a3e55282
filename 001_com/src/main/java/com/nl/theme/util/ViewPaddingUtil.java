/*
 * Copies a view's four paddings into a Rect and writes a Rect back, so a getPadding result passed
 * to setPadding restores them.
 */
package com.nl.theme.util;

import android.graphics.Rect;
import android.view.View;

public class ViewPaddingUtil {
    public static Rect getPadding(View view) {
        return new Rect(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(), view.getPaddingBottom());
    }

    public static void setPadding(View view, Rect padding) {
        view.setPadding(padding.left, padding.top, padding.right, padding.bottom);
    }
}
